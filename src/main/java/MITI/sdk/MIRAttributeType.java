package MITI.sdk;

public class MIRAttributeType
{
	/** Returns the owner type name and the attribute name, as "Owner_Attribute". */
	public static String toString(short attributeId)
	{
		MIRMetaAttribute attribute = MIRMetaAttribute.getByID(attributeId);
		return attribute.getOwner().getName() + "_" + attribute.getName();
	}
}
