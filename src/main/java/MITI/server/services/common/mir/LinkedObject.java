/*
 * Pairs an object with the link path that reached it, so a caller listing linked objects knows
 * which link produced each one.
 */
package MITI.server.services.common.mir;

/**
 * An object reached through a link.
 */
public class LinkedObject
{
	private final ObjectDefinition object;
	private final LinkIdentifier linkIdentifier;

	public LinkedObject(ObjectDefinition object, LinkIdentifier linkIdentifier)
	{
		this.object = object;
		this.linkIdentifier = linkIdentifier;
	}

	public ObjectDefinition getObject()
	{
		return object;
	}

	public LinkIdentifier getLinkIdentifier()
	{
		return linkIdentifier;
	}
}
