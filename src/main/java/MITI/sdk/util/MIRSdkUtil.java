package MITI.sdk.util;

import MITI.sdk.MIRElementType;

public class MIRSdkUtil
{
	/** True for the type of the top-level model objects. */
	public static boolean isTopLevelModelType(short elementType)
	{
		return "Model".equals(MIRElementType.getName(elementType));
	}
}
