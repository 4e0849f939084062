package MITI.sdk;

/**
 * An object of a model.
 */
public class MIR_Object
{
	/** True when the element type is the ancestor type or one of its subclasses. */
	public static boolean isInstanceOf(short elementType, short ancestorType)
	{
		MIRMetaClass metaClass = MIRMetaClass.getByElementType(elementType);
		return metaClass != null && metaClass.isSubClassOf(ancestorType);
	}
}
