/*
 * Holds a whole model in memory for the profiler. Callers register objects by model id and object
 * id, link them through metamodel link ids, and set the profile name of each model. Every link is
 * stored together with its reverse, so owner lookups and path walks work from either end. Reads
 * ignore the requested attribute lists because each stored object already carries all its values,
 * and they return new ObjectDefinitions built from the stored ones.
 */
package MITI.sdk.profiles.impl.memory;

import MITI.sdk.MIRMetaLink;
import MITI.sdk.profiles.impl.DataProvider;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.LinkIdentifier;
import MITI.server.services.common.mir.LinkPart;
import MITI.server.services.common.mir.LinkedObject;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A model held in memory, filled by its caller: the objects with all their values, and the links between them.
 */
public class MemoryDataProvider implements DataProvider
{
    /**
     * Attribute 174 is Name on ModelObject in the metamodel table, so its value is served from the
     * object name.
     */
    private static final AttributeIdentifier NAME_ATTRIBUTE = new AttributeIdentifier((short) 174);

    private final Map<ObjectIdentifier, ObjectDefinition> objects = new HashMap<>();
    /**
     * Per object, then per meta link id, the targets in insertion order; repeated addLink calls
     * keep duplicate entries.
     */
    private final Map<ObjectIdentifier, Map<Short, List<ObjectIdentifier>>> links = new HashMap<>();
    private final Map<Integer, String> autoProfiles = new HashMap<>();

    public void addObject(ObjectDefinition definition) {
        objects.put(key(definition), definition);
    }

    /** Links the two objects through the meta link, and back through its reverse. */
    public void addLink(ObjectIdentifier from, short link, ObjectIdentifier to) {
        targets(from, link).add(key(to));
        // The reverse entry lets getOwner find an owner when only the aggregation was added. For
        // example, adding Package link 3 from a model also records OwnerModel link 4 from the
        // package back to that model.
        targets(to, MIRMetaLink.getByID(link).getReverse().getID()).add(key(from));
    }

    /** Sets the profile of the objects of the model. */
    public void setAutoProfile(int modelId, String profileName) {
        autoProfiles.put(modelId, profileName);
    }

    /** The PropertyType object that defines the UDP. */
    public ObjectDefinition getUdpDefinition(ObjectDefinition definition, AttributeIdentifier udp) {
        return get(udp.getUdpDefinition(), null);
    }

    @Override
    public ObjectIdentifier getRoot(ObjectDefinition definition) {
        ObjectIdentifier root = key(definition);
        // Climbs owner links until an object has none. From an attribute, the path runs through
        // OwnerClassifier, OwnerPackage, OwnerModel and OwnerFolder to the class, package, model
        // and folder, and the topmost is returned. An object with no owner is its own root.
        for (ObjectIdentifier owner = getOwner(root); owner != null; owner = getOwner(owner)) {
            root = owner;
        }
        return root;
    }

    @Override
    public short getObjectType(ObjectIdentifier identifier) {
        return objects.get(key(identifier)).getObjectType();
    }

    @Override
    public String getAutoProfile(ObjectDefinition definition) {
        return autoProfiles.get(definition.getModelId());
    }

    @Override
    public ObjectIdentifier getInternalContentId(ObjectDefinition model, ObjectDefinition root) {
        // The root is not consulted; the result is the model's own owner, which is its folder when
        // the model was linked under one.
        return getOwner(model);
    }

    @Override
    public ObjectDefinition get(ObjectIdentifier identifier, AttributeIdentifier[] attributes) {
        ObjectDefinition definition = objects.get(key(identifier));
        return definition == null ? null : new ObjectDefinition(definition);
    }

    @Override
    public ObjectDefinition[] get(ObjectDefinition[] definitions, AttributeIdentifier[] attributes) {
        List<ObjectDefinition> result = new ArrayList<>();
        for (ObjectDefinition definition : definitions) {
            // Objects that are not found are dropped, so the result can be shorter than the input
            // and positions need not match.
            ObjectDefinition found = get(definition, attributes);
            if (found != null) {
                result.add(found);
            }
        }
        return result.toArray(new ObjectDefinition[result.size()]);
    }

    @Override
    public LinkedObject[] list(ObjectDefinition definition, LinkIdentifier link, AttributeIdentifier orderBy) {
        List<ObjectIdentifier> reached = Collections.singletonList(key(definition));
        // Each association of the link is one hop applied to every object reached so far. A link
        // with parts 3 then 7, starting from a model, yields the classifiers of all its packages.
        for (LinkPart part : link.getAssociations()) {
            List<ObjectIdentifier> next = new ArrayList<>();
            for (ObjectIdentifier identifier : reached) {
                next.addAll(targets(identifier, part.getAssociationType()));
            }
            reached = next;
        }
        LinkedObject[] result = new LinkedObject[reached.size()];
        for (int i = 0; i < result.length; i++) {
            // orderBy is not applied; objects come in link-insertion order, hop by hop.
            result[i] = new LinkedObject(get(reached.get(i), null), link);
        }
        return result;
    }

    @Override
    public LinkedObject[] list(ObjectDefinition definition, LinkIdentifier[] links, AttributeIdentifier[] attributes) {
        List<LinkedObject> result = new ArrayList<>();
        for (LinkIdentifier link : links) {
            // Results are concatenated in the order of the links array.
            Collections.addAll(result, list(definition, link, null));
        }
        return result.toArray(new LinkedObject[result.size()]);
    }

    @Override
    public AttributeValue getAttributeValue(ObjectDefinition definition, AttributeIdentifier attribute) {
        ObjectDefinition stored = objects.get(key(definition));
        if (NAME_ATTRIBUTE.equals(attribute)) {
            return new AttributeValue(attribute, stored.getObjectName());
        }
        return stored.getAttributeValue(attribute);
    }

    /** The object that owns the object through its owner link (type 2), or null. */
    private ObjectIdentifier getOwner(ObjectIdentifier identifier) {
        Map<Short, List<ObjectIdentifier>> objectLinks = links.get(key(identifier));
        if (objectLinks != null) {
            for (Map.Entry<Short, List<ObjectIdentifier>> entry : objectLinks.entrySet()) {
                // Only owner links (type 2) count, and only the first target of the first
                // non-empty one met is returned.
                if (MIRMetaLink.getByID(entry.getKey()).getType() == 2 && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
        }
        return null;
    }

    private List<ObjectIdentifier> targets(ObjectIdentifier from, short link) {
        // Creates empty entries on demand, so read paths such as list also leave empty lists in
        // the map.
        return links.computeIfAbsent(key(from), k -> new HashMap<>()).computeIfAbsent(link, k -> new ArrayList<>());
    }

    /** The plain identifier, so that a definition or a group of an object finds the object. */
    private static ObjectIdentifier key(ObjectIdentifier identifier) {
        return new ObjectIdentifier(identifier.getModelId(), identifier.getObjectId());
    }
}
