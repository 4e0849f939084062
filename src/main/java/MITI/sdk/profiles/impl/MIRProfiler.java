package MITI.sdk.profiles.impl;

import MITI.MIRException;
import MITI.bridges.profiles.ProfileIds;
import MITI.messages.MIRProfiler.PRFLR;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileGroup;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.MIRProfileProperty;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.SimpleAttributeComparator;
import MITI.sdk.profiles.SimpleLinkComparator;
import MITI.sdk.profiles.impl.memory.MemoryDataProvider;
import MITI.sdk.util.MIRSdkUtil;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.LinkedObject;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.common.mir.ProfiledObjectDefinition;
import MITI.util.ArrayUtil;
import MITI.util.XmlUtil;
import MITI.util.config.MimbConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class provides methods to apply Model Profiles on objects and navigate through objects.
 */
public class MIRProfiler
{
    public static final String DEFAULT_PROFILE_NAME = "Meta Integration";
    public static final String MITI_PROFILE_ORIGINAL_NAME = "Meta Integration Original";
    private static final String MITI_PROFILE_REPOSITORY = "Repository";
    private static final String MITI_PROFILE_SEMANTIC_MAPPING = "Meta Integration Semantic Mapping";

    public static boolean isMetaIntegrationProfile(String profileName) {
        // A null name throws NullPointerException. One additional literal name is also treated as
        // a Meta Integration profile.
        return profileName.equals(DEFAULT_PROFILE_NAME) ||
               profileName.equals(MITI_PROFILE_ORIGINAL_NAME) ||
               profileName.equals(MITI_PROFILE_SEMANTIC_MAPPING) ||
               profileName.equals(MITI_PROFILE_REPOSITORY) ||
               profileName.equals("SAP BusinessObjects Metadata Manager");
    }

    /**
     * This collection is static and shared by all instances. loadProfiles() replaces it, and
     * loadProfiles(File) adds to it.
     */
    private static ProfileCollection profiles          = new ProfileCollection();
    // attribute identifier of the object name
    private static AttributeIdentifier DEFAULT_NAME_ATTRIBUTE=new AttributeIdentifier((short) 174);

    /**
     * Load all profiles found under [MIMB_HOME]/conf/MIRProfiles/profiles.
     */
    public static void loadProfiles() {
        final ProfileCollection newProfiles=new ProfileCollection();
        File profileDir = new File(MimbConfiguration.getMimbHome(), "conf/MIRProfiles/profiles");
        if ( !profileDir.exists() ) {
            // A missing profile directory is fatal, since no profiles could be loaded at all.
            throw new IllegalStateException(PRFLR.PROFILE_DIRECTORY_NOT_FOUND.getMessage(profileDir.getAbsolutePath()));
        }
        try {
            Files.walkFileTree(profileDir.toPath(), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    final String name = file.getFileName().toString();
                    // The suffix test here is case-sensitive, and "include" directories are not
                    // skipped, unlike loadProfiles(File).
                    if (name.endsWith(".xml")) {
                        newProfiles.addProfile(MIRProfile.load(Files.newInputStream(file, StandardOpenOption.READ)));
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch(IOException e) {
            // Any I/O error, including one while reading a single file, aborts the entire load.
            throw new IllegalStateException(PRFLR.PROFILE_DIRECTORY_NOT_FOUND.getMessage(profileDir.getAbsolutePath()), e);
        }
        // The shared collection is replaced only after the whole walk succeeds. A failed load
        // leaves the previously loaded profiles in place.
        profiles=newProfiles;
    }

    public static void loadProfiles(File profileXmlFile) throws MIRException {
        if (profileXmlFile.isDirectory()) {
            // Directories named "include", in any letter case and at any depth, are skipped.
            if (!"include".equalsIgnoreCase(profileXmlFile.getName())) {
                for (File f : profileXmlFile.listFiles()) {
                    loadProfiles(f);
                }
            }
        } else if (profileXmlFile.isFile() && profileXmlFile.getName().toLowerCase().endsWith(".xml")) {
                // Unlike loadProfiles(), this adds to the live collection instead of building a
                // new one.
                profiles.addProfile(MIRProfile.load(profileXmlFile));
        }
    }

    public static String loadProfile(int profileId) throws MIRException {
        String profileName=null;
        File profileIds = new File(MimbConfiguration.getMimbHome(), "conf/MIRProfiles/ids/profileIds.xml");
        try(FileInputStream fis=new FileInputStream(profileIds) ) {
            Element doc=XmlUtil.getDocumentBuilder().parse(fis).getDocumentElement();
            for (Element elem : XmlUtil.getChildElements(doc, "Profile")) {
                // Ids are compared as decimal text, so an attribute "07" does not match profile id
                // 7. The first matching entry wins.
                if (String.valueOf(profileId).equals(elem.getAttribute("id"))) {
                    profileName=elem.getAttribute("name");
                    break;
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new MIRException(e.getMessage(),e);
        }
        if (profileName!=null) {
            // The name maps to a path, for example "Foo (Bar)" becomes
            // "conf/MIRProfiles/profiles/Foo/Bar.xml".
            File file = new File(MimbConfiguration.getMimbHome(),
                    "conf/MIRProfiles/profiles/" +
                            profileName.replace(" (", "/").replace(")", "") +  ".xml");
            // If no such file or directory exists, nothing is loaded, yet the name is still
            // returned.
            loadProfiles(file);
        }
        return profileName;
    }

    /**
     * Returns the profile id for the given profile name.
     * 
     * @param profileName
     *            The profile name.
     * @return The profile id.
     */
    public static int getProfileId(String profileName) throws MIRException {
        MIRProfile profile=profiles.getProfile(profileName);
        if ( profile!=null ) {
            return profile.getProfileId();
        }
        // An unknown name yields the Meta Integration id rather than an error.
        return ProfileIds.META_INTEGRATION;
    }

    /**
     * Returns a list of profile names.
     * 
     * @return A list of profile names.
     */
    public static String[] getProfileNames(){
        return profiles.getProfileNames();
    }

    /**
     * Returns the profile for the given profile name.
     * 
     * @param profileName
     *            The profile name.
     * @return The profile.
     */
    public static MIRProfile getProfile(String profileName) {
        // An unknown name falls back to the default profile. The method throws only if that
        // default is also missing.
        MIRProfile profile=profiles.getProfile(profileName);
        if ( profile==null ) {
            profile=profiles.getProfile(DEFAULT_PROFILE_NAME);
        }
        if ( profile==null ) {
            throw new IllegalStateException(PRFLR.PROFILE_NOT_FOUND.getMessage(profileName));
        }

        // A profile that loaded with errors yields null, and every caller treats null as "no
        // result".
        if (profile.isErrorsInProfile()) {
            System.err.println("Failed to load profile " + profileName);
            return null;
        }
        return profile;
    }

    /**
     * Returns TRUE if the given profile name exists
     * 
     * @param profileName
     *            the profile name that will be checked if exists a profile for
     * @return TRUE if the given profile name exists
     */
    public static boolean existsProfile(String profileName) {
        return profiles.getProfile(profileName) != null;
    }

    public MIRProfiler(DataProvider dataProvider) {
        this.dataProvider=dataProvider;
    }

    /**
     * Apply the given profile on the model object.
     * 
     * @param definition
     *            The model object.
     * @param profileName
     *            The profile name.
     * @return The profiled model object attributes.
     * @throws MIRException
     */
    public ProfiledAttribute[] get(ObjectDefinition definition, String profileName) throws MIRException {
        Map<ProfiledObject, ProfiledAttribute[]> profiledDefinitions = get(new ObjectDefinition[] { definition }, profileName, true);
        // Null is returned unless exactly one object was profiled; for example, a group node or a
        // type with no entity yields an empty map.
        if ( profiledDefinitions==null || profiledDefinitions.size()!= 1 ) {
            return null;
        }
        return profiledDefinitions.values().iterator().next();
    }

    /**
     * Apply the given profile on the model objects, excluding the model
     * attributes
     * 
     * @param definitions
     *            The model objects, cannot be null or empty array
     * @param profileName
     *            The profile name, cannot be null or empty
     * @return The List of profiled objects
     * @throws MIRException
     */
    public Map<ProfiledObject, ProfiledAttribute[]> shallowGet(ObjectDefinition[] definitions, String profileName) throws MIRException {
        return get(definitions, profileName, false);
    }

    /**
     * Apply the given profile on the model objects.
     * 
     * @param definitions
     *            The model objects, cannot be null or empty array
     * @param profileName
     *            The profile name, cannot be null or empty
     * @return The List of profiled objects and their attributes
     * @throws MIRException
     */
    public Map<ProfiledObject, ProfiledAttribute[]> get(ObjectDefinition[] definitions, String profileName) throws MIRException {
        return get(definitions, profileName, true);
    }

    /**
     * Apply the given profile on the model object.
     * 
     * @param definition
     *            The model object. Cannot be null.
     * @param profileName
     *            The profile name. Cannot be null or empty
     * @return If the given arguments are correct (in range/type) returns the
     *         profiled object, otherwise returns null
     * @throws MIRException
     */
    public ProfiledObject getObject(ObjectDefinition definition, String profileName) throws MIRException {
        if (definition == null)
            return null;
        Map<ProfiledObject, ProfiledAttribute[]> res = get(new ObjectDefinition[] { definition }, profileName, false);
        // Attributes are not loaded, and any result other than exactly one object gives null.
        return res != null && res.size() == 1 ? res.keySet().iterator().next() : null;
    }

    /**
     * Apply the given profile on the model objects.
     * 
     * @param definition
     *            The parent model object.
     * @param profileName
     *            The profile name.
     * @return The profiled child model objects of given parent model object.
     * @throws MIRException
     */
    public Set<ProfiledObject> list(ObjectDefinition definition, String profileName) throws MIRException {
        // A group node lists the objects under its links, and a plain object lists its non-empty
        // groups plus its own links.
        String groupName=getGroupName(definition);
        if ( groupName!=null ) {
            return listGroup(definition, groupName, profileName, false);
        }
        return listEntity(definition, profileName);
    }

    private String getGroupName(ObjectDefinition definition) {
        if ( definition instanceof ProfiledObjectDefinition) {
            return ((ProfiledObjectDefinition) definition).getGroupName();
        }
        return null;
    }

    private Set<ProfiledObject> listGroup(ObjectDefinition definition, String groupName, String profileName, boolean checkIfNumRelationLinks) throws MIRException {
        MIRProfile profile=getProfile(profileName);
        if ( profile==null ) return null;
        MIRProfileEntity entity=getProfileEntityByObjId(profile, definition);
        if (entity==null ) return null;
        Map<String, MIRProfileGroup> groups = entity.getGroups();
        if ( groups==null ) return null;
        MIRProfileGroup group = groups.get(groupName);
        if ( group==null ) {
            return null;
        }
        // The comparator decides identity, so linked objects it considers equal appear only once.
        Set<ProfiledObject> profiledList=new TreeSet<>(new SimpleLinkComparator());
        ObjectDefinition relObjectFrame=new ObjectDefinition(definition);
        MIRProfileLink[] links=group.getProfileLinks();
        if ( links!=null ) {
            listLinks(relObjectFrame, profile, links, profiledList, checkIfNumRelationLinks);
        }
        return profiledList;
    }

    /**
     * Get profiled parent object definitions in bottom up order
     * 
     * @param definition
     *            The model object
     * @param profileName
     *            The profile name
     * @return The list of parent objects in bottom up order using the given
     *         profile, null is profile name is wrong
     * @throws MIRException
     */
    public ProfiledObject[] getObjectPath(ObjectDefinition definition, String profileName) throws MIRException {
        return getObjectPath(definition, dataProvider.getRoot(definition), profileName);
    }

    /**
     * Get profiled parent object definitions in bottom up order
     * @param definition
     *            The model object
     * @param rootId
     *            The root object id
     * @param profileName
     *            The profile name
     * @return The list of parent objects in bottom up order using the given
     *         profile, null is profile name is wrong
     * @throws MIRException
     */
    public ProfiledObject[] getObjectPath(ObjectDefinition definition, ObjectIdentifier rootId, String profileName)
            throws MIRException {
        MIRProfile profile = getProfile(profileName);
        if (profile == null) {
            return null;
        }
        // Entries go in with add, which appends to the top of the Stack in the same way push does.
        Stack<ProfiledObject> parents = new Stack<>();
        ProfiledObjectDefinition startFrame = definition instanceof ProfiledObjectDefinition ?
                                               new ProfiledObjectDefinition((ProfiledObjectDefinition) definition) :
                                               new ProfiledObjectDefinition(definition);
        // create an object definition for root and set its type, type is needed to find the right profile
        ProfiledObjectDefinition endFrame = new ProfiledObjectDefinition(rootId, dataProvider.getObjectType(rootId));
        // Any failure on the way up makes the whole path null.
        if (!computeParentPath(startFrame,endFrame, profile, parents)) {
            return null;
        }
        // The path must end at the requested root; if the walk stopped at any other object, the
        // result is null rather than a partial path.
        if (!rootId.equals(parents.peek().getObjectDefinition())) {
            return null;
        }
        // The start object was added first and each parent after it, so popping yields the root
        // first and the start object last. For a path start, parent, root this returns [root,
        // parent, start].
        ProfiledObject[] data=new ProfiledObject[parents.size()];
        for (int i = 0; i < data.length; i++) {
            data[i]=parents.pop();
        }
        return data;
    }

    private DataProvider dataProvider=null;

    /**
     * Compute the path from startFrame to endFrame. If there are more than 1 paths the first one found is picked.
     * 
     * @param startFrame
     * @param endFrame
     * @param mainProfile
     * @param parentStack
     */
    private boolean computeParentPath(ProfiledObjectDefinition startFrame,
                                      ProfiledObjectDefinition endFrame,
                                      MIRProfile mainProfile,
                                      List<ProfiledObject> parentStack) throws MIRException {
        // The profile may change at a top-level model boundary and then applies to every ancestor
        // above it.
        MIRProfile profile = mainProfile;

        // create profiledObject for startFrame. First find for it a matching entity
        MIRProfileEntity startFrameEntity = getProfileEntityByObjId(profile, startFrame);
        if (startFrameEntity == null) {
            return false;
        }
        ProfiledObject startFrameProfiledObj = null;
        String groupName = getGroupName(startFrame);
        if ( groupName!=null ) {
            MIRProfileGroup group = startFrameEntity.getGroups()==null ? null : startFrameEntity.getGroups().get(groupName);
            if (group==null)
                return false;
            startFrameProfiledObj = buildGroupProfiledObject(startFrame, group);
        } else {
            startFrameProfiledObj = buildProfiledObject(startFrame, startFrameEntity, null);
        }

        // The start object is recorded before the end test, so the path includes both ends. When
        // start equals end, the path has exactly one element.
        parentStack.add(startFrameProfiledObj);
        if (endFrame.equals(startFrame)) {
            return true;
        }

        List<ProfiledObjectDefinition> parents = listParents(startFrame, endFrame, startFrameEntity, profile);
        if (parents == null || parents.size()==0 ) {
            return false;
        }
        // A single parent shares the caller's list. With several parents, each one is tried on its
        // own list, and only the first branch that reaches endFrame is merged. A failed branch
        // therefore leaves no partial entries behind.
        if ( parents.size()==1 ) {
            ProfiledObjectDefinition parent = parents.get(0);
            // Only a non-group, top-level model object switches to the parent's auto profile,
            // excluding type 286, and only when the current profile is not a Meta Integration one.
            // The multi-parent branch below always keeps the current profile.
            if (groupName==null && MIRSdkUtil.isTopLevelModelType(startFrame.getObjectType()) && startFrame.getObjectType()!=286 &&
                    !isMetaIntegrationProfile(profile.getName())) {
                profile = getProfile(dataProvider.getAutoProfile(parent));
                if (profile == null) {
                    return false;
                }
            }
            return computeParentPath(parent, endFrame, profile, parentStack);
        }
        for (ProfiledObjectDefinition parent : parents) {
            List<ProfiledObject> parentStack2 = new ArrayList<>();
            if (computeParentPath(parent, endFrame, profile, parentStack2)) {
                parentStack.addAll(parentStack2);
                return true;
            }
        }
        return false;
    }

    /**
     * This method will return possible parents of model object
     * that are on path to "endFrame" object, using the given profile
     * 
     * @param startFrame
     * @param endFrame
     * @param entity
     * @param profile
     * @return Empty list or null if nothing found
     * @throws MIRException
     */
    private List<ProfiledObjectDefinition> listParents(ProfiledObjectDefinition startFrame,
                                                       ProfiledObjectDefinition endFrame,
                    MIRProfileEntity entity,
                    MIRProfile profile) throws MIRException {
        List<ProfiledObjectDefinition> parents=new ArrayList<>();
        // A group node's parent is the same object without the group name.
        if ( getGroupName(startFrame)!=null ) {
            ProfiledObjectDefinition parentFrame = new ProfiledObjectDefinition(startFrame);
            parentFrame.setGroupName(null);
            parents.add(parentFrame);
        } else if ( MIRSdkUtil.isTopLevelModelType(startFrame.getObjectType()) ) {
            // Top-level model objects find their parent through the internal content id between
            // start and end. No id means no parent path.
            ObjectIdentifier root = dataProvider.getInternalContentId(startFrame, endFrame);
            if (root == null) {
                return null;
            }
            ObjectDefinition rootFrame = dataProvider.get(root, new AttributeIdentifier[0]);
            parents.add(new ProfiledObjectDefinition(rootFrame));
        } else {
            LinkedObject[] profiledParents = dataProvider.list(startFrame, entity.getLinks(true), entity.getListAttributes(false, true));
            if (profiledParents!=null) {
                for (LinkedObject profiledParent : profiledParents) {
                    // skip linked objects that have no entity in this profile
                    MIRProfileEntity profiledParentEntity=getProfileEntity(profile, profiledParent.getObject());
                    // Linked objects that no entity of this profile matches are skipped.
                    if ( profiledParentEntity==null ) continue;
                    MIRProfileLink parentLink=entity.getParentProfileLink(profiledParent.getLinkIdentifier(), profiledParentEntity);
                    if ( parentLink!=null ) {
                        // A parent link owned by a group makes the parent the group node on the
                        // linked object, not the object itself.
                        if ( parentLink.getOwnerGroup()!=null ) {
                            ProfiledObjectDefinition parentFrame=new ProfiledObjectDefinition(profiledParent.getObject());
                            parentFrame.setGroupName(parentLink.getOwnerGroup().getName());
                            parents.add(new ProfiledObjectDefinition(parentFrame));
                        } else {
                            // Without an owner group, the linked object counts as a parent only if
                            // the parent's entity links back to this entity with a child link.
                            MIRProfileLink childLink = profiledParentEntity.getProfileLink(parentLink.getLinkIdentifier().reverseLink(), entity);
                            if (childLink != null && childLink.isChildLinkType()) {
                                parents.add(new ProfiledObjectDefinition(profiledParent.getObject()));
                            }
                        }
                    }
                }
            }
        }
        return parents;
    }

    private Map<ProfiledObject, ProfiledAttribute[]> get(ObjectDefinition[] definitions, String profileName, boolean loadReadAttributes) throws MIRException {
        MIRProfile profile = getProfile(profileName);
        if (profile == null)
            return null;

        Map<ProfiledObject, ProfiledAttribute[]> profiledDefinitions = new TreeMap<>();
        for (ObjectDefinition nextDefinition : definitions) {
            String groupName = getGroupName(nextDefinition);
            // Group nodes have no attributes of their own, so they are left out of the result map.
            if (groupName != null) {
                // could not get a group using get method
                continue;
            }
            MIRProfileEntity[] entities = profile.getProfileEntities(nextDefinition.getObjectType());
            if (entities == null || entities.length == 0) {
                continue;
            }
            AttributeIdentifier[] requestedAttributes=profile.getAttributes(entities, false);
            // The attributes requested by every candidate entity for this type are fetched first,
            // because getProfileEntity evaluates entity conditions against the object's attribute
            // values.
            ObjectDefinition definition=dataProvider.get(nextDefinition, requestedAttributes);
            if (definition==null) {
                continue;
            }
            MIRProfileEntity entity=getProfileEntity(profile, definition);
            if (entity==null) {
                continue;
            }
            ProfiledObject pmrDefinition=buildProfiledObject(definition, entity, null);
            if (pmrDefinition==null) {
                continue;
            }
            ProfiledAttribute[] profiledAttributes=null;
            // apply attribute filter for pmr attribute definitions
            TreeSet<ProfiledAttribute> sortedAttributes=new TreeSet<>(new SimpleAttributeComparator());
            MIRProfileProperty[] profileProperties=entity.getProfileAttributes();
            if ( loadReadAttributes && profileProperties!=null ) {
                for (MIRProfileProperty profileProperty : profileProperties) {
                    AttributeIdentifier attrId = profileProperty.getAttributeIdentifier();
                    ProfiledAttribute av=new ProfiledAttribute(new AttributeValue(attrId, profileProperty.getDefaultValue()));
                    av.setProfilePosition(profileProperty.getPosition());
                    av.setDisplayName(profileProperty.getName());
                    av.setReadOnly(attrId._isReadOnly());
                    // The value is read for the requested definition. If none exists, the
                    // profile's default value set above remains.
                    AttributeValue attrValue=dataProvider.getAttributeValue(nextDefinition, attrId);
                    if (attrValue!=null) {
                        av.setValue(attrValue.getValue());
                    }
                    // Non-UDP attributes are always listed, even with only the default value. UDPs
                    // are listed only when a value exists.
                    if ( !attrId._isUdp() || attrValue!=null ) {
                        // add a UDP attribute only if it has a value
                        sortedAttributes.add(av);
                    }
                }
                // add the UDPs to the displayed list
                for (AttributeValue atv : definition.getAttributes()) {
                    if ( !atv._isUdp() ) continue;
                    if ( entity.getProfileAttribute(atv)!=null ) continue;
                    // verify if the UDP was defined on profiled object
                    ObjectDefinition udpDefinition = ((MemoryDataProvider) dataProvider).getUdpDefinition(definition, atv);
                    // A UDP not declared in the profile is shown only if its defining object
                    // itself resolves to an entity in the same profile. getObject loads no
                    // attributes, so this cannot recurse back here.
                    if (udpDefinition != null && getObject(udpDefinition, profileName) != null) {
                        ProfiledAttribute relAttr = new ProfiledAttribute(atv);
                        relAttr.setUdp(true);
                        sortedAttributes.add(relAttr);
                    }
                }

            }
            // An object with no listed attributes maps to null, which is always the case for
            // shallowGet.
            if ( sortedAttributes.size()>0 ) {
                profiledAttributes=sortedAttributes.toArray(new ProfiledAttribute[sortedAttributes.size()]);
            }
            profiledDefinitions.put(pmrDefinition, profiledAttributes);
        }
        return profiledDefinitions;
    }

    private Set<ProfiledObject> listEntity(ObjectDefinition definition, String profileName) throws MIRException {
        MIRProfile profile=getProfile(profileName);
        if ( profile==null ) return null;
        MIRProfileEntity entity=getProfileEntityByObjId(profile, definition);
        if ( entity==null ) return null;
        Set<ProfiledObject> profiledList = new TreeSet<>(new SimpleLinkComparator());
        Map<String, MIRProfileGroup> groups = entity.getGroups();
        if (groups != null) {
            // add all groups that have links towards lower level objects. A group without links will not be displayed
            for (MIRProfileGroup group : groups.values()) {
                // Passing true makes listGroup stop at the first child found. A group node is
                // added only when at least one linked object matches.
                Set<ProfiledObject> subList = listGroup(definition, group.getName(), profileName, true);
                if ( subList!=null && subList.size()>0 ) {
                    profiledList.add(buildGroupProfiledObject(definition, group));
                }
            }
        }
        MIRProfileLink[] links=entity.getProfileLinks();
        if ( links!=null ) {
            listLinks(definition, profile, links, profiledList, false);
        }
        return profiledList;
    }

    /**
     * Create profiled objects for the linked objects
     * 
     * @param parentObject
     *            the parent object
     * @param profile
     *            profile to be used for parent and children
     * @param links
     *            the links arrow (link and children definitions)
     * @param profiledList
     *            the result object
     * @param checkIfNumRelationLinks
     * @throws MIRException
     */
    private void listLinks(ObjectDefinition parentObject, MIRProfile profile, MIRProfileLink[] links, Set<ProfiledObject> profiledList,
                           boolean checkIfNumRelationLinks) throws MIRException {
        for (MIRProfileLink link : links) {
                LinkedObject[] linkedObjects = dataProvider.list(parentObject, link.getLinkIdentifier(), link.getOrderBy());
                if (linkedObjects != null) {
                    // load the extra attributes needed by the child entities of this link
                    getExtraProperties(linkedObjects, profile, link, false);
                    for (LinkedObject linkedObject : linkedObjects) {
                        MIRProfileEntity linkedObjectEntity = getProfileEntity(profile, linkedObject.getObject());
                        // object may be placed under multiple links; test if the object match the child entities defined for this link
                        if (linkedObjectEntity == null || !link.containsChild(linkedObjectEntity)) {
                            continue;
                        }
                        ProfiledObject pmrObjectDefinition = buildProfiledObject(linkedObject.getObject(), linkedObjectEntity, link);
                        if (pmrObjectDefinition != null) {
                            profiledList.add(pmrObjectDefinition);
                            if (checkIfNumRelationLinks) {
                                // This return ends the whole listing, not just the current link.
                                // With checkIfNumRelationLinks set, the set holds at most one
                                // object and serves only as a non-empty test.
                                return;
                            }
                        }
                    }
                } // if
        } // for...links
    }

    private ProfiledObject buildGroupProfiledObject(ObjectDefinition definition, MIRProfileGroup group) throws MIRException {
        ProfiledObject profiledObject = new ProfiledObject();
        // create a copy for each group to allow definition to be used multiple times
        ProfiledObjectDefinition profiledObjectDef = new ProfiledObjectDefinition(definition);
        profiledObjectDef.setObjectName(group.getName());
        profiledObjectDef.setGroupName(group.getName());
        profiledObject.setObjectDefinition(profiledObjectDef);
        profiledObject.setIconName(group.getIcon());
        profiledObject.setProfilePosition(group.getPosition());
        profiledObject.setEntityName(group.getOwner().getName());
        return profiledObject;
    }

    private MIRProfileEntity getProfileEntityByObjId(MIRProfile profile, ObjectDefinition definition) throws MIRException {
        MIRProfileEntity[] entities = profile.getProfileEntities(definition.getObjectType());
        if (entities == null || entities.length == 0) {
            return null;
        }
        AttributeIdentifier[] requestedAttributes = profile.getAttributes(entities, false);
        ObjectDefinition definition2 = dataProvider.get(definition, requestedAttributes);
        if (definition2 == null) {
            return null;
        }
        MIRProfileEntity entity = getProfileEntity( profile, definition2);
        if ( entity!=null ) {
            // This changes the caller's definition: its name becomes the name chosen by the
            // matched entity.
            definition.setObjectName(getObjectName(entity, definition2));
        }
        return entity;
    }

    private void getExtraProperties(LinkedObject[] linkedObjects, MIRProfile profile, MIRProfileLink link, boolean sensitiveReferenceOnly) throws MIRException {
        if (linkedObjects != null) {
            Map<ObjectDefinition, ObjectDefinition> frames = new TreeMap<>();
            Set<AttributeIdentifier> extraAttributes = new TreeSet<>();

            AttributeIdentifier identifiers[] = null;

            MIRProfileEntity linkedEntities[] = link.getAllChildren();
            if (linkedEntities != null) {
                identifiers = profile.getAttributes(linkedEntities, sensitiveReferenceOnly);
                if (identifiers != null && identifiers.length > 0) {
                    for (AttributeIdentifier attrIdent : identifiers) {
                        extraAttributes.add(attrIdent);
                    }
                    // add definitions to get
                    for (LinkedObject child : linkedObjects) {
                        frames.put(child.getObject(), child.getObject());
                    }
                }
            } // if

            // read properties for identified objects
            if (frames.size() > 0) {
                // Equal children share one map entry, so each distinct object is fetched once with
                // the union of attributes needed by all child entities of the link.
                ObjectDefinition[] linkedObjectArray = dataProvider.get(frames.values().toArray(new ObjectDefinition[frames.size()]), extraAttributes
                                .toArray(new AttributeIdentifier[extraAttributes.size()]));
                for (ObjectDefinition linkedObject : linkedObjectArray) {
                    ObjectDefinition definitionFrame = frames.get(linkedObject);
                    if (definitionFrame != null) {
                        definitionFrame._addAttributes(linkedObject.getAttributes());
                    }
                }
                // add attributes to child frame
                for (LinkedObject item : linkedObjects) {
                    ObjectDefinition child = item.getObject();
                    ObjectDefinition definitionFrame = frames.get(child);
                    // For equal children, the map keeps the first key but the last value put. The
                    // fetched attributes went onto that value, so every other equal child receives
                    // them here.
                    if (definitionFrame != null && definitionFrame != child) {
                        child.setAttributes(definitionFrame.getAttributes());
                    }
                } // for
            }
        } // if
    }

    private MIRProfileEntity getProfileEntity(MIRProfile profile, ObjectDefinition object) throws MIRException {
        MIRProfileEntity[] entities = profile.getProfileEntities(object.getObjectType());
        if (entities == null)
            return null;

        MIRProfileEntity baseEntity = null;
        MIRProfileEntity specializedEntity = null;

        // find the best entity where to store this object
        short objectType = object.getObjectType();
        AttributeValue[] objectValues = object.getAttributes();
        for (MIRProfileEntity entity : entities) {
            if (entity.getElementType() == objectType && entity.matchCondition(objectValues)) {
                if (entity.getCondition() != null) {
                    // Two entities with conditions matching the same object are a profile error.
                    // Among entities without a condition, the last match wins.
                    if (specializedEntity != null) {
                        throw new MIRException(PRFLR.MORE_THAN_ONE_ENTITY_MATCHES.getMessage(object.toString(),
                                        ArrayUtil.toString(Arrays.asList(entities)), profile.getName()));
                    }
                    specializedEntity = entity;
                } else {
                    baseEntity = entity;
                }
            }
        }

        // if an entity with matching condition does not exist the entity without condition is used.
        return (specializedEntity != null) ? specializedEntity : baseEntity;
    }

    public static ProfiledObject buildProfiledObject(ObjectDefinition object, MIRProfileEntity entity, MIRProfileLink link) {
        return buildProfiledObject(new ProfiledObject(), object, entity, link);
    }

    /**
     * Populate profiledObject with information came from object, entity and link
     * @param profiledObject
     * @param object
     * @param entity
     * @param link
     * @return the profiled object
     */
    private static ProfiledObject buildProfiledObject(ProfiledObject profiledObject, ObjectDefinition object, MIRProfileEntity entity,
                    MIRProfileLink link) {
        profiledObject.getObjectDefinition().setModelId(object.getModelId());
        profiledObject.getObjectDefinition().setObjectId(object.getObjectId());
        profiledObject.getObjectDefinition().setObjectName(getObjectName(entity, object));
        profiledObject.getObjectDefinition().setObjectType(object.getObjectType());
        profiledObject.setEntityName(entity.getName());
        profiledObject.setIconName(entity.getIcon());
        // An entity with neither links nor groups produces an object marked empty.
        profiledObject.setEmpty(entity.getLinkCount() == 0 && entity.getGroupCount() == 0);
        if (link != null) {
            profiledObject.setLinkId(link.getLinkIdentifier());
            profiledObject.setLinkType(link.getType());
            profiledObject.setAssociationDisplayName(link.getRoleName());
            profiledObject.setAssociationGroupName(link.getGroupName());
            profiledObject.setProfilePosition(link.getPosition());
        }
        else
            profiledObject.setLinkType((byte) 3);
        if (object.getAttributes() == null)
            return profiledObject;

        for (AttributeValue attributeValue : object.getAttributes()) {
            // Empty or missing values are ignored. Only the link's order-by attribute sets the
            // data position.
            if (attributeValue.getValue() == null || attributeValue.getValue().length() == 0) {
                continue;
            }
            if (link != null) {
                if (attributeValue.equals(link.getOrderBy())) {
                    profiledObject.setDataPosition(attributeValue);
                }
            }
        } // for

        return profiledObject;
    }

    private static String getObjectName(MIRProfileEntity entity, ObjectDefinition object) {
        AttributeIdentifier profileNameId = entity.getAttributeByName("Name");
        // A profile that names its object with a different attribute takes the name from that
        // attribute. If the object lacks that value, its own name is kept.
        if (!DEFAULT_NAME_ATTRIBUTE.equals(profileNameId)){
            AttributeValue attributeValue=object.getAttributeValue(profileNameId);
            if (attributeValue!=null) {
                return attributeValue.getValue();
            }
        }
        return object.getObjectName();
    }

    /**
     * Returns the parent object, based on given profile object definition, and root object definition
     * 
     * @param startFrame the object which's parent is requested
     * @param rootFrame the object representing model root
     * @param profileName the profile name requested.
     * @param loadAttributes
     * @return The parent or null
     */
    public ProfiledObject getParent(ObjectDefinition startFrame, ObjectDefinition rootFrame, String profileName,boolean loadAttributes) throws MIRException {
        MIRProfile profile = getProfile(profileName);
        if (profile == null) {
            return null;
        }
        // The model root has no parent.
        if (startFrame.equals(rootFrame)) {
            // for top level model element return null
            return null;
        }
        ProfiledObjectDefinition firstFrame = startFrame instanceof ProfiledObjectDefinition ?
                                                    new ProfiledObjectDefinition((ProfiledObjectDefinition) startFrame) :
                                                    new ProfiledObjectDefinition(startFrame);
        ProfiledObjectDefinition lastFrame = rootFrame instanceof ProfiledObjectDefinition ?
                                                    new ProfiledObjectDefinition((ProfiledObjectDefinition) rootFrame) :
                                                    new ProfiledObjectDefinition(rootFrame);
        MIRProfileEntity firstEntity = getProfileEntityByObjId(profile, firstFrame);
        if (firstEntity == null) {
            // cannot identify entity
            return null;
        }

        List<ProfiledObjectDefinition> parents = listParents(firstFrame, lastFrame, firstEntity, profile);
        if (parents != null) {
            for (ProfiledObjectDefinition parent : parents) {
                // profile will be changed if is needed
                MIRProfile parentProfile = profile;
                // special treatment for top level model elements: use the auto profile of the parent
                if (MIRSdkUtil.isTopLevelModelType(startFrame.getObjectType()) && startFrame.getObjectType()!=286 &&
                        !isMetaIntegrationProfile(profileName)) {
                    parentProfile = getProfile(dataProvider.getAutoProfile(parent));
                    if (parentProfile==null) continue;
                }
                MIRProfileEntity parentEntity = getProfileEntityByObjId(parentProfile, parent);
                if ( parentEntity==null ) continue;

                ProfiledObject parentKey=null;
                String groupName = getGroupName(parent);
                if ( groupName!=null ) {
                    MIRProfileGroup group = parentEntity.getGroups()==null ? null : parentEntity.getGroups().get(groupName);
                    if ( group==null ) continue;
                    parentKey = buildGroupProfiledObject(parent, group);
                }
                // A group parent is returned as its group node. With loadAttributes, the group's
                // object is fetched again and built from its entity instead.
                if (parentKey!=null) {
                    if (loadAttributes) {
                        return buildProfiledObject(dataProvider.get(parentKey.getObjectDefinition(), null), parentEntity, null);
                    }
                    return parentKey;
                }
                // Only the first parent whose entity resolves is used; later parents are never
                // considered.
                return buildProfiledObject(parent, parentEntity, null);
            }
        }
        return null;
    }

    /**
     * Find ProfiledObject in same profile.
     * 
     * @param profileName the profile where to search for entity name
     * @param profiledObject the profiledObject on which the extra information is requested.
     * @return
     */
    public MIRProfileEntity getProfileEntity(String profileName,ProfiledObject profiledObject) throws MIRException {
        MIRProfile profile = getProfile(profileName);
        if ( profile!=null ) {
            // When the entity name is known, it is looked up directly, which avoids a data fetch.
            if ( profiledObject.getEntityName()!=null ) {
                return profile.getProfileEntity(profiledObject.getEntityName());
            }
            return getProfileEntityByObjId(profile, profiledObject.getObjectDefinition());
        }
        return null;
    }

    /**
     * Returns the profile entity for the given entity id, looked up in the profile the id belongs to
     * 
     * @param objectTypeId
     * @return MIRProfileEntity or null if was not found
     */
    public static MIRProfileEntity getProfileEntity(int objectTypeId) {
        MIRProfile profile=getProfile(MIRProfileId.getProfileId(objectTypeId));
        if ( profile!=null ) {
            return profile.getProfileEntityById(objectTypeId);
        }
        return null;
    }

    public static MIRProfile getProfile(int profileId) {
        return profiles.getProfile(profileId);
    }
}
