package MITI.sdk.profiles.Validator;

import MITI.sdk.MIRMetaClass;

public class MIRValidUtils
{
	/** True for a concrete class of the metamodel. */
	public static boolean isValidClass(short elementType)
	{
		MIRMetaClass metaClass = MIRMetaClass.getByElementType(elementType);
		return metaClass != null && !metaClass.isAbstract();
	}
}
