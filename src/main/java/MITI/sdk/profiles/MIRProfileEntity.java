package MITI.sdk.profiles;

import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.Condition;
import MITI.server.services.common.mir.LinkIdentifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * An entity of a profile: the objects of a class (narrowed by a condition) with the properties,
 * links and groups that show them.
 */
public class MIRProfileEntity
{
	private final String name;
	private final short elementType;
	private final MIRProfile profile;
	private final int id;
	private final int localId;
	private String icon;
	private String searchGroup;
	private boolean excluded;
	private String contentProfile;
	private Condition condition;
	private final ArrayList<MIRProfileProperty> properties = new ArrayList<MIRProfileProperty>();
	private final ArrayList<MIRProfileLink> links = new ArrayList<MIRProfileLink>();
	private final LinkedHashMap<String, MIRProfileGroup> groups = new LinkedHashMap<String, MIRProfileGroup>();
	private final ArrayList<MIRProfileLink> parentLinks = new ArrayList<MIRProfileLink>();

	public MIRProfileEntity(String name, short elementType, MIRProfile profile, int id, int localId)
	{
		this.name = name;
		this.elementType = elementType;
		this.profile = profile;
		this.id = id;
		this.localId = localId;
	}

	/** Orders the entities as the profile declares them. */
	public static Comparator<MIRProfileEntity> getComparator()
	{
		return Comparator.comparingInt(entity -> entity.localId);
	}

	public String getName()
	{
		return name;
	}

	public short getElementType()
	{
		return elementType;
	}

	public MIRProfile getProfile()
	{
		return profile;
	}

	public int getId()
	{
		return id;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon == null || icon.isEmpty() ? null : icon;
	}

	public String getSearchGroup()
	{
		return searchGroup;
	}

	public void setSearchGroup(String searchGroup)
	{
		this.searchGroup = searchGroup;
	}

	public void setExcluded(boolean excluded)
	{
		this.excluded = excluded;
	}

	public String getContentProfile()
	{
		return contentProfile;
	}

	public void setContentProfile(String contentProfile)
	{
		this.contentProfile = contentProfile;
	}

	public Condition getCondition()
	{
		return condition;
	}

	public void setCondition(Condition condition)
	{
		this.condition = condition;
	}

	/** True when the entity has no condition or the values match it. */
	public boolean matchCondition(AttributeValue[] values)
	{
		return condition == null || condition.match(values);
	}

	void addProperty(MIRProfileProperty property)
	{
		properties.add(property);
	}

	public int getAttributeCount()
	{
		return properties.size();
	}

	public MIRProfileProperty[] getProfileAttributes()
	{
		return properties.toArray(new MIRProfileProperty[properties.size()]);
	}

	public MIRProfileProperty getProfileAttribute(AttributeIdentifier attributeIdentifier)
	{
		for (MIRProfileProperty property : properties)
			if (property.getAttributeIdentifier().equals(attributeIdentifier))
				return property;
		return null;
	}

	/** The attribute shown by the property of that name, or null. */
	public AttributeIdentifier getAttributeByName(String propertyName)
	{
		for (MIRProfileProperty property : properties)
			if (propertyName.equals(property.getName()))
				return property.getAttributeIdentifier();
		return null;
	}

	/** The attributes shown by the properties. */
	public AttributeIdentifier[] getAttributes()
	{
		AttributeIdentifier[] attributes = new AttributeIdentifier[properties.size()];
		for (int i = 0; i < attributes.length; i++)
			attributes[i] = properties.get(i).getAttributeIdentifier();
		return attributes;
	}

	/** The attributes that the condition reads. */
	public AttributeIdentifier[] getConditionAttributes()
	{
		return condition == null ? new AttributeIdentifier[0] : new AttributeIdentifier[] { condition.getAttribute() };
	}

	public void addLink(MIRProfileLink link)
	{
		links.add(link);
	}

	/** The links of the entity that are not in a group. */
	public MIRProfileLink[] getProfileLinks()
	{
		return links.toArray(new MIRProfileLink[links.size()]);
	}

	public int getLinkCount()
	{
		return links.size();
	}

	public void addGroup(MIRProfileGroup group)
	{
		groups.put(group.getName(), group);
	}

	public Map<String, MIRProfileGroup> getGroups()
	{
		return groups;
	}

	public MIRProfileGroup[] getProfileGroups()
	{
		return groups.values().toArray(new MIRProfileGroup[groups.size()]);
	}

	public int getGroupCount()
	{
		return groups.size();
	}

	/** Registers a link of another entity that lists this entity among its children. */
	public void addParentLink(MIRProfileLink link)
	{
		parentLinks.add(link);
	}

	/**
	 * With parents, the links that lead up to the parents (the reverse of the parent links);
	 * else the links of the entity, those in its groups included.
	 */
	public LinkIdentifier[] getLinks(boolean parents)
	{
		LinkedHashSet<LinkIdentifier> result = new LinkedHashSet<LinkIdentifier>();
		for (MIRProfileLink link : parents ? parentLinks : getAllLinks())
			result.add(parents ? link.getLinkIdentifier().reverseLink() : link.getLinkIdentifier());
		return result.toArray(new LinkIdentifier[result.size()]);
	}

	/** The attributes to read on the parent entities (with parents) or the child entities. */
	public AttributeIdentifier[] getListAttributes(boolean onlyNonConditionAttributes, boolean parents)
	{
		LinkedHashSet<MIRProfileEntity> entities = new LinkedHashSet<MIRProfileEntity>();
		for (MIRProfileLink link : parents ? parentLinks : getAllLinks())
		{
			if (parents)
				entities.add(link.getOwner());
			else
				for (MIRProfileEntity child : link.getChildren())
					entities.add(child);
		}
		return profile.getAttributes(entities.toArray(new MIRProfileEntity[entities.size()]), onlyNonConditionAttributes);
	}

	/** The parent link of the parent entity that the up link walks back. */
	public MIRProfileLink getParentProfileLink(LinkIdentifier upLink, MIRProfileEntity parentEntity)
	{
		for (MIRProfileLink link : parentLinks)
			if (link.getOwner() == parentEntity && link.getLinkIdentifier().reverseLink().equals(upLink))
				return link;
		return null;
	}

	/** The link of this entity, out of groups, that holds the child and that the up link walks back. */
	public MIRProfileLink getProfileLink(LinkIdentifier upLink, MIRProfileEntity child)
	{
		for (MIRProfileLink link : links)
			if (link.containsChild(child) && link.getLinkIdentifier().reverseLink().equals(upLink))
				return link;
		return null;
	}

	private ArrayList<MIRProfileLink> getAllLinks()
	{
		ArrayList<MIRProfileLink> all = new ArrayList<MIRProfileLink>(links);
		for (MIRProfileGroup group : groups.values())
			for (MIRProfileLink link : group.getProfileLinks())
				all.add(link);
		return all;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
