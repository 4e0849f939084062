package MITI.sdk.profiles.impl;

import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.LinkIdentifier;
import MITI.server.services.common.mir.LinkedObject;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;

/**
 * The model objects that MIRProfiler applies the profiles to.
 */
public interface DataProvider
{
    /** The top object above the object, following the owner links. */
    ObjectIdentifier getRoot(ObjectDefinition definition);

    short getObjectType(ObjectIdentifier identifier);

    /** The name of the profile of the model the object belongs to. */
    String getAutoProfile(ObjectDefinition definition);

    /** The object that holds the model. */
    ObjectIdentifier getInternalContentId(ObjectDefinition model, ObjectDefinition root);

    /** The object with (at least) the given attributes, or null. */
    ObjectDefinition get(ObjectIdentifier identifier, AttributeIdentifier[] attributes);

    ObjectDefinition[] get(ObjectDefinition[] definitions, AttributeIdentifier[] attributes);

    /** The objects reached from the object through the link. */
    LinkedObject[] list(ObjectDefinition definition, LinkIdentifier link, AttributeIdentifier orderBy);

    /** The objects reached from the object through each of the links, with (at least) the given attributes. */
    LinkedObject[] list(ObjectDefinition definition, LinkIdentifier[] links, AttributeIdentifier[] attributes);

    AttributeValue getAttributeValue(ObjectDefinition definition, AttributeIdentifier attribute);
}
