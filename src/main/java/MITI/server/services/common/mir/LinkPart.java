package MITI.server.services.common.mir;

/**
 * One link of a link path.
 */
public class LinkPart
{
	private final short associationType;

	public LinkPart(short associationType)
	{
		this.associationType = associationType;
	}

	/** The id of the meta link. */
	public short getAssociationType()
	{
		return associationType;
	}
}
