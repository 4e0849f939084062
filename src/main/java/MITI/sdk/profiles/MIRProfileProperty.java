package MITI.sdk.profiles;

import MITI.sdk.MIRMetaAttribute;
import MITI.server.services.common.mir.AttributeIdentifier;

/**
 * A property of an entity: an attribute shown under a name. Creating it adds it to its entity.
 */
public class MIRProfileProperty
{
	private final AttributeIdentifier attributeIdentifier;
	private final int position;
	/**
	 * Null until setName is called; the constructor never sets it.
	 */
	private String name;

	public MIRProfileProperty(AttributeIdentifier attributeIdentifier, MIRProfileEntity entity)
	{
		this.attributeIdentifier = attributeIdentifier;
		// Read before addProperty, so the position is the count before this property joins: 0 for
		// the first, 1 for the second.
		this.position = entity.getAttributeCount();
		entity.addProperty(this);
	}

	public AttributeIdentifier getAttributeIdentifier()
	{
		return attributeIdentifier;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return attributeIdentifier.toMPath();
	}

	public int getPosition()
	{
		return position;
	}

	/** The default value of the attribute in the metamodel, null for a UDP. */
	public String getDefaultValue()
	{
		return attributeIdentifier._isUdp() ? null : MIRMetaAttribute.getByID(attributeIdentifier.getId()).getDefaultValue();
	}
}
