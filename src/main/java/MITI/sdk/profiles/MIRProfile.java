/*
 * Reads a profile XML document into named entities that carry properties, links and groups, and
 * can write the profile back out as XML. The constructor parses the stream, and loadProfile then
 * walks the Entity elements twice. The first pass creates entities and their properties. The
 * second pass builds links and groups, which name other entities and so need them all to exist.
 * After that the root entity is resolved, and buildPaths gives each child entity its parent links.
 * Entities are indexed by lower-cased name, by id and by element type. Problems are logged and
 * raise isErrorsInProfile or isWarningsInProfile instead of throwing, so callers check those flags
 * after loading.
 */
package MITI.sdk.profiles;

import MITI.MIRException;
import MITI.messages.MIRProfiler.PRFLR;
import MITI.sdk.MIRElementType;
import MITI.sdk.MIRMetaClass;
import MITI.sdk.MIRMetaLink;
import MITI.sdk.mpath.Parser;
import MITI.sdk.profiles.Validator.MIRValidUtils;
import MITI.sdk.profiles.impl.MIRProfileId;
import MITI.sdk.profiles.impl.MIRProfiler;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.Condition;
import MITI.server.services.common.mir.LinkIdentifier;
import MITI.server.services.common.mir.LinkPart;
import MITI.util.XmlUtil;
import MITI.util.log.MIRLogger;
import MITI.util.text.MessageLiteral;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class MIRProfile
{
	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

  /**
   * Returns the profile id.
   * @return profile id int
   */
  public int getProfileId()
  {
    return profileId;
  }

	public int getEntityCount()
	{
		// entities stays null until loadProfile or addProfileEntity creates it, so an unloaded
		// profile counts zero.
		if (entities == null)
			return 0;

		return entities.size();
	}

	public MIRProfileEntity[] getProfileEntities()
	{
		// Returns null for an unloaded profile; otherwise a new array in the order of
		// MIRProfileEntity's comparator, not hash order.
		if (entities == null)
			return null;

		TreeSet<MIRProfileEntity> sortedEntities = new TreeSet<MIRProfileEntity>(MIRProfileEntity.getComparator());
		sortedEntities.addAll(entities.values());

		return sortedEntities.toArray(new MIRProfileEntity[sortedEntities.size()]);
	}

	public static MIRProfile load(File profile) throws MIRException
	{
		try
		{
			// try-with-resources closes the file after parsing. Only opening or closing failures
			// become a MIRException; parse errors are logged by the constructor and show up in
			// isErrorsInProfile.
			try (InputStream is = new FileInputStream(profile))
			{
				return new MIRProfile(is);
			}
		}
		catch (IOException e)
		{
			throw new MIRException(e.getMessage(), e);
		}
	}

	public static MIRProfile load(InputStream profile)
	{
		// A null stream gives a null profile rather than an error.
		if (profile == null)
			return null;

		return new MIRProfile(profile);
	}

	/**
	 * Keyed by lower-cased entity name, so getProfileEntity lookups ignore case.
	 */
	private HashMap<String, MIRProfileEntity> entities = null;
	/**
	 * When several entities share an id, addProfileEntity keeps the one without a condition here.
	 */
	private HashMap<Integer, MIRProfileEntity> idToEntity = new HashMap<Integer, MIRProfileEntity>();
	/**
	 * Indexed by element type, with one slot for each type from 0 to 356; a slot is null while no
	 * entity of that type exists.
	 */
	private ArrayList<TreeSet<MIRProfileEntity>> sortedEntitiesByType = null;
	private String name = null;
	private String path = null;
	/**
	 * Set by the handle methods during loading and printing; they are never cleared.
	 */
	public boolean isErrorsInProfile;
	public boolean isWarningsInProfile;
	/**
	 * Read from the root "id" attribute and combined with each entity id through
	 * MIRProfileId.getId for profiles that are not meta integration profiles.
	 */
	private int profileId = 0;

  /**
   * The entity from which each path shall start.
   */
  private MIRProfileEntity rootProfileEntity;

	/**
	 * Any exception, including a SAX parse error or a NumberFormatException from a missing or
	 * non-numeric id, is caught and logged, leaving a partly loaded object instead of throwing.
	 */
	private MIRProfile(InputStream profile)
	{
		try
		{
			DocumentBuilder builder = XmlUtil.getDocumentBuilder();
			Document document = builder.parse(profile);
			Element e = document.getDocumentElement();
			loadProfile(e);
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}

	private void loadProfile(Element e) throws MIRException
	{
		// name is set before anything can fail, so later error messages and ignoredProfile can use
		// it.
		name = e.getAttribute("name");
		PRFLR.LOADING_PROFILE.log(name);
    profileId = Integer.parseInt(e.getAttribute("id"));
		entities = new HashMap<String, MIRProfileEntity>();

		// getElementsByTagName returns every descendant Entity element in document order, not only
		// direct children.
		NodeList nl = e.getElementsByTagName("Entity");
		for (int i = 0; i < nl.getLength(); i++)
			loadProfileEntity((Element) nl.item(i), true);

		// Links and groups refer to entities by name, so they are built only after the first pass
		// has added every valid entity. An entity that links to one defined later in the file
		// still resolves.
		for (int i = 0; i < nl.getLength(); i++)
			loadProfileGroupsAndLinks((Element) nl.item(i));

    // An absent or unknown profileModel is logged as an error, and loading continues with a null
    // root.
    String rootStr = e.getAttribute("profileModel");
    rootProfileEntity = getProfileEntity(rootStr);

    if (rootProfileEntity == null)
    {
      handleError(PRFLR.ROOT_ENTITY_DOES_NOT_EXIST.getMessage(rootStr));
    }

    // Runs last because it needs every link and group to be attached already.
    buildPaths();
	}

  /** Fills out the links between entities. Has to be called once the profile is fully loaded. */
  private void buildPaths() throws MIRException
  {
    // Only child-type links are mirrored, whether held directly by the entity or inside one of its
    // groups. Each child entity records the link as a parent link, so the graph can be walked in
    // both directions.
    Collection<MIRProfileEntity> profEntities = entities.values();
    for (MIRProfileEntity profEntity : profEntities)
    {
      MIRProfileLink[] links = profEntity.getProfileLinks();
      if (links != null)
      {
        for (MIRProfileLink val : links)
        {
          if (val.isChildLinkType())
          {
            MIRProfileEntity[] destEntities = val.getChildren();
            for (MIRProfileEntity entity : destEntities)
            {
              entity.addParentLink(val);
            }
          }
        }
      }
      MIRProfileGroup[] mirGroups = profEntity.getProfileGroups();
      if (mirGroups != null)
      {
        for (MIRProfileGroup currentGroup : mirGroups)
        {
          MIRProfileLink[] groupLinks = currentGroup.getProfileLinks();
          if (groupLinks != null)
          {
            for (MIRProfileLink link : groupLinks)
            {
              if (link.isChildLinkType())
              {
                MIRProfileEntity[] destEntities = link.getChildren();
                for (MIRProfileEntity entity : destEntities)
                {
                  entity.addParentLink(link);
                }
              }
            }
          }
        }
      }
    }
  }

	/**
	 * Each check below that fails with an error returns early, and the entity is then never added,
	 * so its links and groups are skipped in the second pass. Checks that only warn, and the
	 * missing profileName error, let it continue.
	 */
	private void loadProfileEntity(Element e, boolean isContentProfile) throws MIRException
	{
		String entityName = e.getAttribute("name");
		if (entityName == null || entityName.length() == 0)
		{
			handleError(e, "", "name", PRFLR.ERR_INVALID_ATTRIBUTE_ON_ENTITY);
			return;
		}

		// Duplicate names are reported only for profiles that are not ignored. For ignored
		// profiles the later entity is still dropped, because addProfileEntity keeps the first one
		// of each name.
		MIRProfileEntity profileEntity = getProfileEntity(entityName);
		if ((profileEntity != null) && !ignoredProfile())
		{
			handleError(e, entityName, "name", PRFLR.ERR_INVALID_ATTRIBUTE_ON_ENTITY_DUPLICATE);
			return;
		}

		String className = e.getAttribute("class");
		if (className == null || className.length() == 0)
		{
			handleError(e, entityName, "class", PRFLR.ERR_INVALID_ATTRIBUTE_ON_ENTITY);
			return;
		}

		// The class attribute must name a concrete meta class; an unknown or abstract one rejects
		// the entity.
		MIRMetaClass metaClass = MIRMetaClass.getByElementType(MIRElementType.getByName(className));
		if (metaClass == null || metaClass.isAbstract())
		{
			handleError(e, entityName, "class", PRFLR.ERR_INVALID_ATTRIBUTE_ON_ENTITY);
			return;
		}

    // One more than the number of entities accepted so far. For example, with three accepted the
    // next one gets 4, and rejected entities use up no number.
    int entityId = entities.size() + 1;
    int profileEntityId = -1;
    // For the system profiles the entity id is the id of the meta class representing the entity.
		if (MIRProfiler.isMetaIntegrationProfile(name))
    {
      // Here the id is the meta class id, so entities of the same class share one id, and
      // idToEntity decides between them.
      profileEntityId = metaClass.getID();
    }
    else
    {
			// An empty id attribute falls back to the running entityId. A non-numeric value throws
			// NumberFormatException, which ends the whole load in the constructor's handler.
			String profileEntityIdStr = e.getAttribute("id");
			profileEntityId = MIRProfileId.getId(profileId, profileEntityIdStr.isEmpty() ? entityId : Integer.parseInt(profileEntityIdStr));
    }

    profileEntity = new MIRProfileEntity(entityName, metaClass.getID(), this, profileEntityId, entityId);

		profileEntity.setIcon(e.getAttribute("icon"));
		profileEntity.setSearchGroup(e.getAttribute("searchGroup"));
		// Only the exact string "true" excludes an entity; a missing attribute or any other
		// spelling leaves it included.
		profileEntity.setExcluded("true".equals(e.getAttribute("exclude")));

		// Entities of subclasses of meta class 159 take a profileName. Without one, an error is
		// logged when isContentProfile is set (loadProfile always passes true), but the entity is
		// still loaded.
		if (metaClass.isSubClassOf((short) 159) )
		{
			if (e.hasAttribute("profileName"))
				profileEntity.setContentProfile(e.getAttribute("profileName"));
			else if (isContentProfile)
				handleError(e, entityName, "profileName", PRFLR.ERR_INVALID_ATTRIBUTE_ON_ENTITY);
		}

		// DOM returns an empty string for an absent attribute, so the length test is what detects
		// "no condition". The condition is parsed against the entity's own element type, and a
		// parse failure rejects the entity.
		String entityCondition = e.getAttribute("condition");
		if (entityCondition != null && entityCondition.length() != 0)
		{
			Condition condition = Parser.parseCondition(profileEntity.getElementType(), entityCondition);

			if (condition != null)
				profileEntity.setCondition(condition);
			else
			{
				handleError(e, entityName, "condition", PRFLR.ERR_INVALID_ATTRIBUTE_ON_ENTITY);
				return;
			}
		}

		// Only direct Property children are read here; Link and Group children are left to
		// loadProfileGroupsAndLinks.
		NodeList nl = e.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++)
		{
			Node child = nl.item(i);
			if (child instanceof Element)
			{
				Element attrNode = (Element) child;
				String tagName = attrNode.getTagName();

				if (tagName.equals("Property"))
					loadProfileAttribute(profileEntity, attrNode);
			}
		}

		// An entity with no properties is always rejected. One without a "Name" property is
		// rejected unless the profile is ignored.
		if (profileEntity.getAttributeCount() == 0)
		{
			handleError(e, profileEntity.getName(), "", PRFLR.ERR_MISSING_ATTR);
			return;
		}
		else if (profileEntity.getAttributeByName("Name") == null && !ignoredProfile())
		{
			handleError(e, profileEntity.getName(), "Name", PRFLR.ENTITY_NO_NAME_ATTRIBUTE);
			return;
		}

		// An invalid class only warns, and the entity is still added.
		if (!MIRValidUtils.isValidClass(profileEntity.getElementType()) && !ignoredProfile())
		{
			handleWarning(e, profileEntity.getName(), "class", PRFLR.ERR_INVALID_ATTRIBUTE_ON_ENTITY);
		}

		// If an accepted entity of the same element type has an equal condition, or both have
		// none, the new entity is dropped. It is dropped even for ignored profiles, where no
		// warning is logged.
		MIRProfileEntity[] sameProfileEntities = getProfileEntities(metaClass.getElementType());
		if (sameProfileEntities != null)
		{
			for (MIRProfileEntity pe : sameProfileEntities)
			{
				if ((pe.getCondition() == null && profileEntity.getCondition() == null)
						|| (pe.getCondition() != null && pe.getCondition().equals(profileEntity.getCondition())))
				{
					if (!ignoredProfile())
					{
						handleWarning(PRFLR.WARN_DUPLICATE_ENTITY_WITH_SAME_CONDITION.getMessage(profileEntity.getName(),
																																										 pe.getName()));
					}

					return;
				}
			}
		}

		// Only from here is the entity visible to lookups and to the second pass.
		addProfileEntity(profileEntity);
	}

	/**
	 * Repeats the name check of the first pass, so a nameless Entity is reported twice. An entity
	 * rejected in the first pass is not found and its children are skipped without a message.
	 */
	private void loadProfileGroupsAndLinks(Element e) throws MIRException
	{
		String entityName = e.getAttribute("name");
		if (entityName == null || entityName.length() == 0)
		{
			handleError(e, "", "name", PRFLR.ERR_INVALID_ATTRIBUTE_ON_ENTITY);
			return;
		}

		MIRProfileEntity entity = getProfileEntity(entityName);
		if (entity == null)
			return;

		// One counter is shared by Link and Group children, so positions follow document order
		// across both. For example, Link, Group, Link get 0, 1 and 2, and a link that fails to
		// load takes no position.
		int linkIndex = 0;
		NodeList nl = e.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++)
		{
			Node child = nl.item(i);
			if (child instanceof Element)
			{
				Element attrNode = (Element) child;
				String tagName = attrNode.getTagName();

				if (tagName.equals("Link"))
				{
					MIRProfileLink link = loadProfileLink(entity, null, attrNode);
					if (link != null)
						link.setPosition(linkIndex++);
				}
				else if (tagName.equals("Group"))
				{
					MIRProfileGroup group = loadProfileGroup(entity, attrNode);
					if (group != null)
						group.setPosition(linkIndex++);
				}
			}
		}
	}

  /**
   * Profile names that, like meta integration profiles, skip duplicate and several validity
   * reports; ignoredProfile matches them exactly, case included.
   */
  static HashSet<String> ignoredProfilesForWarnings = new HashSet<String>();
  static
  {
    ignoredProfilesForWarnings.add("Data Dictionary");
    ignoredProfilesForWarnings.add("Data Modeling");
    ignoredProfilesForWarnings.add("IDEF1X Data Model");
    ignoredProfilesForWarnings.add("RDBMS Relational Database");
    ignoredProfilesForWarnings.add("UML Object Model");
    ignoredProfilesForWarnings.add("XML Schema");
    ignoredProfilesForWarnings.add("SAP BusinessObjects Metadata Manager");
    ignoredProfilesForWarnings.add("Microsoft Excel");
    ignoredProfilesForWarnings.add("Cobol Copybook");

    // init java class for profiles
    for (short i = 0; i < 357; ++i)
    {
      // The returned value is discarded; the call runs once for each type number below 357, the
      // same bound used for sortedEntitiesByType.
      MIRElementType.getJavaClass(i);
    }
  }

  /**
   * Depends on name, so it gives meaningful results only after loadProfile has read the root
   * element.
   */
  private boolean ignoredProfile()
  {
    return MIRProfiler.isMetaIntegrationProfile(getName()) || ignoredProfilesForWarnings.contains(getName());
  }

  /**
   * A Property without a path is skipped without a message. One whose path fails to parse, or that
   * repeats an earlier property's identifier or name, logs an error and is not created.
   */
  private void loadProfileAttribute(MIRProfileEntity profileEntity, Element attrNode) throws MIRException
	{
		String name = attrNode.getAttribute("name");
		String attrPath = attrNode.getAttribute("path");
		if (attrPath == null || attrPath.length() == 0)
			return;

		AttributeIdentifier attributeIdentifier = Parser.parseAttribute(profileEntity.getElementType(), attrPath);
		if (attributeIdentifier == null)
		{
			handleError(attrNode, profileEntity.getName(), name, PRFLR.ERR_INVALID_PATH_ON_ATTRIBUTE);
			return;
		}

		if (profileEntity.getProfileAttribute(attributeIdentifier) != null)
		{
			handleError(attrNode, profileEntity.getName(), name, PRFLR.ERR_DUPLICATE_ATTR);
			return;
		}
		else if (profileEntity.getAttributeByName(name) != null)
		{
			handleError(attrNode, profileEntity.getName(), name, PRFLR.ERR_DUPLICATE_ATTR);
			return;
		}

		// Nothing in this method stores the property; it only receives the owning entity through
		// its constructor.
		MIRProfileProperty profileAttr = new MIRProfileProperty(attributeIdentifier, profileEntity);
		profileAttr.setName(name);
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so an absent attribute, which DOM
	 * returns as an empty string, gives false.
	 */
	private MIRProfileGroup loadProfileGroup(MIRProfileEntity profileEntity, Element groupNode)
			throws MIRException
	{
		String name = groupNode.getAttribute("name");
		String icon = groupNode.getAttribute("icon");
		String showWhenHasChildrenStr = groupNode.getAttribute("showWhenHasChildren");
		boolean showWhenHasChildren = false;

		if (showWhenHasChildrenStr != null)
		{
			showWhenHasChildren = Boolean.parseBoolean(showWhenHasChildrenStr);
		}

		// A repeated group name is only reported, not rejected. The second group is still built
		// and added, and for ignored profiles it is not even reported.
		if (profileEntity.getGroups() != null && profileEntity.getGroups().get(name) != null && !ignoredProfile())
		{
			handleError(groupNode, profileEntity.getName(), name, PRFLR.ERR_INVALID_GROUP);
		}

		MIRProfileGroup profileGroup = new MIRProfileGroup(profileEntity, name, icon, showWhenHasChildren);

		// Link positions inside a group start again at 0, separate from the entity-level counter;
		// only Link children are read.
		int linkIndex = 0;
		NodeList nl = groupNode.getChildNodes();

		for (int j = 0; j < nl.getLength(); j++)
		{
			Node groupChild = nl.item(j);
			if (groupChild instanceof Element)
			{
				Element linkNode = (Element) groupChild;
				String tagName = linkNode.getTagName();

				if (tagName.equals("Link"))
				{
					MIRProfileLink link = loadProfileLink(profileEntity, profileGroup, linkNode);
					if (link != null)
						link.setPosition(linkIndex++);
				}
			}
		}

		// The group is attached after its links so it is complete when added.
		profileEntity.addGroup(profileGroup);
		return profileGroup;
	}

	private MIRProfileLink loadProfileLink(MIRProfileEntity profileEntity, MIRProfileGroup profileGroup, Element linkNode)
			throws MIRException
	{
		// Messages for grouped links name the entity and group joined by a colon.
		String entityName = profileEntity.getName();
		if (profileGroup != null)
			entityName += ":" + profileGroup.getName();

		String roleName = linkNode.getAttribute("roleName");

		// Falls back to the "name" attribute when roleName is empty.
		if (roleName.isEmpty())
			roleName = linkNode.getAttribute("name"); // keep the old attribute name for backwards compatibility.

		String linkGroupName = linkNode.getAttribute("groupName");
		String mPath = linkNode.getAttribute("path");
		
		// A semicolon-separated list of child entity names, used to infer the link when no path is
		// given and passed on to the link.
		String entities = linkNode.getAttribute("entities"); // children names
		
		String isAggregation = linkNode.getAttribute("isAggregation");
		// Aggregation is enabled by "true" in any letter case.
		boolean isAggregationLink = isAggregation != null && isAggregation.compareToIgnoreCase("true") == 0;
		
		// Without a path, the meta link is inferred from the child types. With exactly one
		// candidate, its name becomes the path. With none, an error is logged. With several, all
		// candidate names are logged and the link is dropped.
		if (mPath == null || mPath.length() == 0)
		{
			// Try backwards compatibility
			HashSet<MIRMetaLink> possibleLinks = getMIRLinks(profileEntity, entities, isAggregationLink);
			if(possibleLinks.size() == 1)
				mPath = possibleLinks.iterator().next().getName();
			else if(possibleLinks.size() == 0 )
			{
				handleError(linkNode, entityName, "[" + mPath + "] to [" + entities + "]", PRFLR.ERR_INVALID_LINK);
				return null;
			}
			else 
			{
				String[] possibleMPathsArray = new String[possibleLinks.size()];
				int i = 0;
				for(MIRMetaLink link : possibleLinks)
					possibleMPathsArray[i++] = link.getName();
				// Sets the flag itself, as handleError would, because this message also lists the
				// children and the candidate link names.
				isErrorsInProfile = true;
				PRFLR.ERR_MULTIPLE_LINKS_POSSIBLE.log(MIRLogger.getLogger(), entityName, entities, Arrays.toString(possibleMPathsArray));
				return null;
			}
		}

		LinkIdentifier li = Parser.parseLink(profileEntity.getElementType(), mPath);

		if (li == null)
		{
			handleError(linkNode, entityName, mPath, PRFLR.ERR_INVALID_LINK);
			return null;
		}

		// Any association type below zero other than -2 and -7 logs an error, but the link is
		// still created.
		for (LinkPart lp : li.getAssociations())
		{
			if (lp.getAssociationType() < 0 && lp.getAssociationType() != -2 && lp.getAssociationType() != -7)
			{
				handleError(linkNode, entityName, mPath, PRFLR.ERR_INVALID_LINK);
			}
		}

    // A link is attached to its group when it has one, otherwise directly to the entity.
    MIRProfileLink profileLink = new MIRProfileLink(li, profileEntity, profileGroup, entities);

    // printProfileLink later writes isAggregation as true when getType() returns 3.
    profileLink.setType(isAggregationLink);

		if (profileGroup != null)
			profileGroup.addLink(profileLink);
		else
			profileEntity.addLink(profileLink);

		profileLink.setRoleName(roleName);
		profileLink.setGroupName(linkGroupName);

		String orderBy = linkNode.getAttribute("orderBy");

		if (orderBy != null && orderBy.length() != 0)
		{
			AttributeIdentifier orderByAI = null;

			// An orderBy starting with "@" is resolved against the link's destination element
			// type, any other against the owning entity's type. If it fails to parse, an error is
			// logged and the order is set to null.
			if (orderBy.startsWith("@"))
			{
				orderByAI = Parser.parseAttribute(profileLink.getLinkIdentifier().destinationElementType(), orderBy);
			}
			else
			{
				orderByAI = Parser.parseAttribute(profileEntity.getElementType(), orderBy);
			}

			if (orderByAI == null)
			{
				handleError(linkNode, entityName, orderBy, PRFLR.ERR_INVALID_PATH_ON_ATTRIBUTE);
			}

			profileLink.setOrderBy(orderByAI);
		}

		return profileLink;
	}
	
	/**
	 * Collects the meta links of the entity's class whose destination meta class is a superclass
	 * of every listed child type. Names that match no entity are ignored. If none match,
	 * childTypes is empty and every link of the requested kind qualifies.
	 */
	private HashSet<MIRMetaLink> getMIRLinks(MIRProfileEntity profileEntity, String childEntities, boolean isAggregation)
	{
		HashSet<MIRMetaLink> mirMetaLinksMatches = new HashSet<MIRMetaLink>();
		short elementType = profileEntity.getElementType();
		
		HashSet<Short> childTypes = new HashSet<Short>(); /* expected MIR children */
		
		// String.split drops trailing empty strings, so "A;B;" yields the two names A and B.
		String[] entityChildren = childEntities.split(";");
		for(String eName : entityChildren)
		{
			MIRProfileEntity currChild = getProfileEntity(eName);
			if(currChild != null)
				childTypes.add(currChild.getElementType());
		}
		
		/* collect the links whose destination accepts all the children types */
		MIRMetaClass parentMetaClass = MIRMetaClass.getByElementType(elementType);
		for(int i=0; i<parentMetaClass.getLinkCount(); i++)
    {
			MIRMetaLink newLink = parentMetaClass.getLink(i);
			
			// Type 2 links are never candidates. Type 3 links are kept only for aggregation, and
			// other types only when aggregation is off.
			if(newLink.getType() == 2)
				continue;
			
			if(newLink.getType() == 3 && !isAggregation)			
				continue;
			
			if(newLink.getType() != 3 && isAggregation)			
				continue;
			
			// Stays true only if the destination accepts each child type. For example, children of
			// types x and y need both isSuperClassOf(x) and isSuperClassOf(y).
			boolean haveChildOfSameType = true;
			for(Short childType : childTypes)
			{
		    MIRMetaClass childMetaClass = newLink.getDestinationMetaClass();
 
		    if(!childMetaClass.isSuperClassOf(childType))
		    {
		    	haveChildOfSameType = false;
		    }
			}
			if(haveChildOfSameType)
				mirMetaLinksMatches.add(newLink);
		}
		
		return mirMetaLinksMatches;
	}

  /**
   * One entry per entity in comparator order, so a type repeats when several entities share it.
   */
  public short[] getAllObjectTypes()
  {
    MIRProfileEntity[] profileEntities = getProfileEntities();
    if (profileEntities == null)
    {
      return null;
    }

    short[] elementTypes = new short[profileEntities.length];
    for (int i = 0; i < profileEntities.length; i++)
    {
      elementTypes[i] = profileEntities[i].getElementType();
    }

    return elementTypes;

  }

  /**
   * Returns null for an unloaded profile and an empty array for a type with no entities. Otherwise
   * it keeps comparator order but moves the first unconditioned entity to the end. For example, E1
   * with no condition followed by E2 and E3 with conditions gives E2, E3, E1.
   */
  public MIRProfileEntity[] getProfileEntities(short elementType)
  {
    if (entities == null || entities.isEmpty())
    {
      return null;
    }
    // From the sorted array of entities by type, return an array of entities with that element type.
    TreeSet<MIRProfileEntity> tmp = sortedEntitiesByType.get(elementType);
    if (tmp != null)
    {
      int count = tmp.size();
      MIRProfileEntity defaultCondition = null;
      MIRProfileEntity[] result = new MIRProfileEntity[count];
      int i = 0;

      Iterator<MIRProfileEntity> it = tmp.iterator();
      while (it.hasNext())
      {
        // Only the first unconditioned entity is moved; any later one keeps its place among the
        // others.
        MIRProfileEntity currentEntity = it.next();
        // If we don't have a condition in this entity, then this is possibly the default condition.
        if (currentEntity.getCondition() == null && defaultCondition == null)
        {
          defaultCondition = currentEntity;
        }
        else
        {
          // If we already have an entity of this type, but there is no condition on it,
          // it shall be the last one tested because it is the one that is always true as a condition.
          result[i++] = currentEntity;
        }
      }
      
      // If we had a defaultCondition, add it at the end of the array list.
      if (defaultCondition != null)
      {
        result[i++] = defaultCondition;
      }

      return result;
    }

    // If we don't have any entity defined with that type, return an empty array of entities.
    return new MIRProfileEntity[0];
  }

	public AttributeIdentifier[] getAttributes(short elementType, boolean onlyNonConditionAttributes)
	{
		MIRProfileEntity[] typedEntities = getProfileEntities(elementType);
		return getAttributes(typedEntities, onlyNonConditionAttributes);
	}

	/**
	 * Returns null only for a null argument; an empty array gives an empty result.
	 */
	public AttributeIdentifier[] getAttributes(MIRProfileEntity[] typedEntities, boolean onlyNonConditionAttributes)
	{
		if (typedEntities == null)
			return null;

		HashSet<AttributeIdentifier> hashSet = new HashSet<AttributeIdentifier>();

		for (MIRProfileEntity pe : typedEntities)
		{
			// true takes each entity's getAttributes() and false its getConditionAttributes().
			AttributeIdentifier[] ais = onlyNonConditionAttributes ? pe.getAttributes() : pe.getConditionAttributes();

			if (ais != null)
				hashSet.addAll(Arrays.asList(ais));

			// Each entity's "Name" attribute is added unless its id is 174. The set merges
			// attributes shared by several entities, so the array order is unspecified.
			AttributeIdentifier nameAi = pe.getAttributeByName("Name");
			if (nameAi != null && nameAi.getId() != 174)
				hashSet.add(nameAi);
		}

		return hashSet.toArray(new AttributeIdentifier[hashSet.size()]);
	}

	protected void handleException(Exception e)
	{
		isErrorsInProfile = true;

		if (e instanceof SAXParseException)
		{
			SAXParseException spe = (SAXParseException) e;
			// A parse failure happens before loadProfile sets name, so the variant without the
			// profile name is used then.
			if (name != null)
				PRFLR.ERR_SAX_PARSER_FILE.log(spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage(), name);
			else
				PRFLR.ERR_SAX_PARSER.log(spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage());
		}
		else
		{
			PRFLR.ERR_IN_PROFILE.log(MIRLogger.getLogger(), e, getName(), e.getMessage());
		}
	}

	protected void handleWarning(String warning)
	{
		isWarningsInProfile = true;

		PRFLR.WARN_IN_PROFILE.log(MIRLogger.getLogger(), getName(), warning);
	}

	protected void handleWarning(Element node, String entityName, String attrName, MessageLiteral message)
	{
		isWarningsInProfile = true;

		String s = message.getMessage(attrName, entityName);
		PRFLR.WARN_IN_PROFILE.log(MIRLogger.getLogger(), getName(), s);
	}

	protected void handleError(String error)
	{
		isErrorsInProfile = true;

		PRFLR.ERR_IN_PROFILE.log(MIRLogger.getLogger(), getName(), error);
	}

	protected void handleError(Element node, String entityName, String attrName, MessageLiteral message)
	{
		isErrorsInProfile = true;

		String s = message.getMessage(attrName, entityName);
		PRFLR.ERR_IN_PROFILE.log(MIRLogger.getLogger(), getName(), s);
	}

	/**
	 * Creates the maps on first use. An entity whose name matches an existing one, ignoring case,
	 * is ignored entirely, so the first one of a name wins.
	 */
	public void addProfileEntity(MIRProfileEntity newProfileEntity)
	{
		if (entities == null)
			entities = new HashMap<String, MIRProfileEntity>();

		if (sortedEntitiesByType == null)
		{
			// Filled with 357 nulls so that set(elementType) works for types 0 to 356; any other
			// type throws IndexOutOfBoundsException.
			sortedEntitiesByType = new ArrayList<TreeSet<MIRProfileEntity>>(357);
			for (int i = 0; i < 357; i++)
			{
				sortedEntitiesByType.add(null);
			}
		}

		if (getProfileEntity(newProfileEntity.getName()) == null)
		{
			entities.put(newProfileEntity.getName().toLowerCase(), newProfileEntity);
      // An unconditioned entity replaces one with a condition, but never the other way round. For
      // example, with id 5, conditioned A then unconditioned B leaves B, and a later conditioned C
      // still leaves B.
      MIRProfileEntity oldProfileEntity = idToEntity.get(newProfileEntity.getId());
      // We use the entity with no condition as the default one.
      if (oldProfileEntity == null || oldProfileEntity.getCondition() != null)
      {
        idToEntity.put(newProfileEntity.getId(), newProfileEntity);
      }

      TreeSet<MIRProfileEntity> tmp = sortedEntitiesByType.get(newProfileEntity.getElementType());
      if (tmp == null)
      {
        tmp = new TreeSet<MIRProfileEntity>(MIRProfileEntity.getComparator());
        sortedEntitiesByType.set(newProfileEntity.getElementType(), tmp);
      }

      // A TreeSet drops an entity that its comparator treats as equal to one already present.
      tmp.add(newProfileEntity);
		}
	}

	public boolean isErrorsInProfile()
	{
		return isErrorsInProfile;
	}

	/**
	 * Writes the root element, then every entity in comparator order. On any exception it prints
	 * the stack trace, sets isErrorsInProfile, and closes and deletes the partly written file.
	 */
	public void printProfile(File profile_out)
	{
		PrintStream ps = null;
		try
		{
			ps = new PrintStream(new FileOutputStream(profile_out));

			ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			ps.println("<Profile name=\"" + name + "\" id=\"" + profileId +"\""  + " profileModel=\"" + 
					getRootProfileEntity().getName() + "\"" +
					" xsi:noNamespaceSchemaLocation=\"profile.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");

			MIRProfileEntity[] entities = getProfileEntities();
			for (MIRProfileEntity pe : entities)
				printProfileEntity(ps, pe);

			ps.println("</Profile>");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isErrorsInProfile = true;
			if (ps != null)
			{
				ps.close();
				profile_out.delete();
			}
		}
		finally
		{
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * Optional attributes are written only when present. Properties come first, then direct links
	 * at two tabs, then groups whose links use three tabs.
	 */
	public static void printProfileEntity(PrintStream ps, MIRProfileEntity pe)
	{
		ps.print("\t<Entity " + "name=\"" + pe.getName() + "\" id=\"" + pe.getId() + "\" class=\"" + MIRElementType.getName(pe.getElementType()) + "\"");
		if(pe.getContentProfile() != null)
			ps.print(" profileName=\"" + pe.getContentProfile() + "\"");
		if (pe.getCondition() != null)
			ps.print(" condition=\"" + pe.getCondition().toMPath() + "\"");
		if (pe.getIcon() != null)
			ps.print(" icon=\"" + pe.getIcon() + "\"");
		ps.println(">");

    MIRProfileProperty[] profileAttributes = pe.getProfileAttributes();
    if (profileAttributes != null)
		for (MIRProfileProperty pa : profileAttributes)
			printProfileProperty(ps, pa);

		MIRProfileLink[] links = pe.getProfileLinks();
		if (links != null)
			for (MIRProfileLink pl : links)
				printProfileLink(ps, pl, 2);

		MIRProfileGroup[] groups = pe.getProfileGroups();
		if (groups != null)
			for (MIRProfileGroup pg : groups)
				printProfileGroup(ps, pg);

		ps.println("\t</Entity>");
	}

	private static void printProfileGroup(PrintStream ps, MIRProfileGroup pg)
	{
		String icon = pg.getIcon();
		if (icon != null && icon.length() > 0)
			ps.println("\t\t<Group name=\"" + pg.getName() + "\" icon=\"" + icon + "\">");
		else
			ps.println("\t\t<Group name=\"" + pg.getName() + "\">");

		MIRProfileLink[] links = pg.getProfileLinks();
		if (links != null)
			for (MIRProfileLink pl : links)
				printProfileLink(ps, pl, 3);

		ps.println("\t\t</Group>");
	}

	private static void printProfileProperty(PrintStream ps, MIRProfileProperty pa)
	{
		ps.println("\t\t<Property name=\"" + pa.getName() + "\" path=\"" + pa.getAttributeIdentifier().toMPath() + "\"/>");
	}

	/**
	 * A link without children is not written at all. Child-type links list each child name
	 * followed by ";", for example "A;B;", and isAggregation is "true" only when getType() is 3.
	 */
	private static void printProfileLink(PrintStream ps, MIRProfileLink pl, int tabs)
	{
		String roleName = "";
		if (pl.getRoleName() != null)
			roleName = " roleName=\"" + pl.getRoleName() + "\"";

		String orderBy = "";
		if (pl.getOrderBy() != null)
			orderBy = " orderBy=\"" + pl.getOrderBy().toMPath() + "\"";

		String entities = "";
		
		MIRProfileEntity[] children = pl.getChildren();
		
		if(children != null && children.length > 0)
		{
			if(pl.isChildLinkType())
			{
				for(MIRProfileEntity pe : children)
				{
					entities += pe.getName() + ";";
				}
			}
			
			for (int i = 0; i < tabs; i++)
				ps.print("\t");

			ps.println("<Link path=\"" + pl.getLinkIdentifier().toMPath()
																							+ "\"" + roleName + (entities.isEmpty() ? "" : " entities=\"" + entities + "\"") + orderBy + " isAggregation=\"" 
																							+ (pl.getType() ==3 ? "true" : "false") + "\"/>");
		}

	}

  /** Gets the profile attribute name for a given attribute identifier. */
  public HashSet<String> getProfilePropertyNames(AttributeIdentifier attributeIdentifier)
  {
    // Several entities can name the same attribute differently, so every distinct name used for
    // this identifier is returned.
    HashSet<String> result = new HashSet<String>();
    Collection<MIRProfileEntity> profEntities = entities.values();
    for (MIRProfileEntity profileEntity : profEntities)
    {
      MIRProfileProperty profProp = profileEntity.getProfileAttribute(attributeIdentifier);
      if (profProp != null)
      {
        result.add(profProp.getName());
      }
    }
    return result;
  }

  /**
   * Lower-cases the name to match the keys that addProfileEntity stores.
   */
  public MIRProfileEntity getProfileEntity(String entityName)
  {
    return entities.get(entityName.toLowerCase());
  }

  public MIRProfileEntity getProfileEntityById(int id)
  {
    // For ids shared by several entities, this is the one addProfileEntity kept, preferring the
    // entity without a condition.
    return idToEntity.get(id);
  }

  public MIRProfileEntity getRootProfileEntity()
  {
    return rootProfileEntity;
  }

  public void setRootProfileEntity(MIRProfileEntity profileEntity)
  {
    this.rootProfileEntity = profileEntity;
  }

	/**
	 * True as soon as any entity has a non-empty search group; an absent attribute reads back as
	 * an empty string and does not count.
	 */
	public boolean hasSearchGroup()
	{
		for (MIRProfileEntity pe : entities.values())
			if (pe.getSearchGroup() != null && !pe.getSearchGroup().isEmpty())
				return true;

		return false;
	}
}
