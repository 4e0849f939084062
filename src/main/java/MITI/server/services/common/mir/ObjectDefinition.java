package MITI.server.services.common.mir;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An object with its type, its name and the values of some of its attributes.
 */
public class ObjectDefinition extends ObjectIdentifier
{
	private short objectType;
	private String objectName;
	private AttributeValue[] attributes = new AttributeValue[0];

	public ObjectDefinition(int modelId, int objectId, short objectType, String objectName)
	{
		super(modelId, objectId);
		this.objectType = objectType;
		this.objectName = objectName;
	}

	public ObjectDefinition(ObjectDefinition definition)
	{
		this(definition.getModelId(), definition.getObjectId(), definition.objectType, definition.objectName);
		attributes = definition.attributes.clone();
	}

	public short getObjectType()
	{
		return objectType;
	}

	public void setObjectType(short objectType)
	{
		this.objectType = objectType;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	/** The attribute values, never null. */
	public AttributeValue[] getAttributes()
	{
		return attributes;
	}

	public void setAttributes(AttributeValue[] attributes)
	{
		this.attributes = attributes == null ? new AttributeValue[0] : attributes;
	}

	/** Adds the values, replacing those of the same attributes. */
	public void _addAttributes(AttributeValue[] values)
	{
		List<AttributeValue> merged = new ArrayList<AttributeValue>(Arrays.asList(values));
		for (AttributeValue attribute : attributes)
			if (!merged.contains(attribute))
				merged.add(attribute);
		attributes = merged.toArray(new AttributeValue[merged.size()]);
	}

	/** The value of the attribute, null when the object has none or the identifier is null. */
	public AttributeValue getAttributeValue(AttributeIdentifier identifier)
	{
		for (AttributeValue attribute : attributes)
			if (attribute.equals(identifier))
				return attribute;
		return null;
	}
}
