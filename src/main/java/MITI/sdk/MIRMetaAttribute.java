/*
 * Describes one attribute of a meta class by its id, name, owning class, read-only flag and
 * default value. The constructor adds the attribute to its owner's own attributes and to the
 * shared id map, and that is how getByID and MIRMetaClass.getAttributes find it.
 */
package MITI.sdk;

/**
 * An attribute of a meta class.
 */
public class MIRMetaAttribute
{
	private final short id;
	private final String name;
	private final MIRMetaClass owner;
	private final boolean readOnly;
	private final String defaultValue;

	MIRMetaAttribute(short id, String name, MIRMetaClass owner, boolean readOnly, String defaultValue)
	{
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.readOnly = readOnly;
		this.defaultValue = defaultValue;
		owner.ownAttributes.add(this);
		MIRMetaClass.ATTRIBUTES.put(id, this);
	}

	/** Returns the attribute of the given id, or null. */
	public static MIRMetaAttribute getByID(short id)
	{
		return MIRMetaClass.ATTRIBUTES.get(id);
	}

	public short getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public MIRMetaClass getOwner()
	{
		return owner;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}
}
