package MITI.sdk;

public class MIRAssociationType
{
	/** Returns the owner type name and the link name, as "Owner_Link". */
	public static String toString(short linkId)
	{
		MIRMetaLink link = MIRMetaLink.getByID(linkId);
		return link.getOwner().getName() + "_" + link.getName();
	}
}
