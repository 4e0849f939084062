package MITI.sdk;

/**
 * A link of a meta class: 3 an aggregation, 2 its reverse (to the owner), 0 and 1 a reference and its reverse.
 * The name of a link is its role followed by the name of its destination class.
 */
public class MIRMetaLink
{
	private final short id;
	private final String name;
	private final byte type;
	private final MIRMetaClass owner;
	private final MIRMetaClass destination;
	private MIRMetaLink reverse;

	private MIRMetaLink(int id, String name, byte type, MIRMetaClass owner, MIRMetaClass destination)
	{
		this.id = (short) id;
		this.name = name;
		this.type = type;
		this.owner = owner;
		this.destination = destination;
		owner.ownLinks.add(this);
		MIRMetaClass.LINKS.put(this.id, this);
	}

	static void create(int id, String name, byte type, MIRMetaClass owner, MIRMetaClass destination,
			int reverseId, String reverseName, byte reverseType)
	{
		MIRMetaLink link = new MIRMetaLink(id, name, type, owner, destination);
		link.reverse = new MIRMetaLink(reverseId, reverseName, reverseType, destination, owner);
		link.reverse.reverse = link;
	}

	/** Returns the link of the given id, or null. */
	public static MIRMetaLink getByID(short id)
	{
		return MIRMetaClass.LINKS.get(id);
	}

	public short getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public byte getType()
	{
		return type;
	}

	public MIRMetaClass getOwner()
	{
		return owner;
	}

	public MIRMetaClass getDestinationMetaClass()
	{
		return destination;
	}

	public MIRMetaLink getReverse()
	{
		return reverse;
	}
}
