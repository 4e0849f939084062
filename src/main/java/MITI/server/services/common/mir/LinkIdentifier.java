package MITI.server.services.common.mir;

import MITI.sdk.MIRMetaLink;

import java.util.Arrays;

/**
 * Identifies a link path: the meta links followed one after the other.
 */
public class LinkIdentifier
{
	private final short[] linkIds;

	public LinkIdentifier(short... linkIds)
	{
		this.linkIds = linkIds;
	}

	public LinkPart[] getAssociations()
	{
		LinkPart[] parts = new LinkPart[linkIds.length];
		for (int i = 0; i < linkIds.length; i++)
			parts[i] = new LinkPart(linkIds[i]);
		return parts;
	}

	/** The element type reached at the end of the path. */
	public short destinationElementType()
	{
		return MIRMetaLink.getByID(linkIds[linkIds.length - 1]).getDestinationMetaClass().getID();
	}

	public String toMPath()
	{
		StringBuilder path = new StringBuilder();
		for (short linkId : linkIds)
		{
			if (path.length() > 0)
				path.append('/');
			path.append(MIRMetaLink.getByID(linkId).getName());
		}
		return path.toString();
	}

	/** The path walked back: the reverse links in the opposite order. */
	public LinkIdentifier reverseLink()
	{
		short[] reverse = new short[linkIds.length];
		for (int i = 0; i < linkIds.length; i++)
			reverse[i] = MIRMetaLink.getByID(linkIds[linkIds.length - 1 - i]).getReverse().getID();
		return new LinkIdentifier(reverse);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof LinkIdentifier && Arrays.equals(linkIds, ((LinkIdentifier) o).linkIds);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(linkIds);
	}
}
