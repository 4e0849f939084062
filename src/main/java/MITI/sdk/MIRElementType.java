package MITI.sdk;

/**
 * The element types: the ids of the meta classes.
 */
public class MIRElementType
{
	/** Returns the element type of the class with that name, or -1. */
	public static short getByName(String name)
	{
		for (short i = 0; i < 357; i++)
		{
			MIRMetaClass metaClass = MIRMetaClass.getByElementType(i);
			if (metaClass != null && metaClass.getName().equals(name))
				return i;
		}
		return -1;
	}

	public static String getName(short elementType)
	{
		MIRMetaClass metaClass = MIRMetaClass.getByElementType(elementType);
		return metaClass == null ? null : metaClass.getName();
	}

	public static String toString(short elementType)
	{
		return getName(elementType);
	}

	/** Returns the Java class of the objects of the element type, or null for an unknown type. */
	public static Class<?> getJavaClass(short elementType)
	{
		return MIRMetaClass.getByElementType(elementType) == null ? null : MIR_Object.class;
	}
}
