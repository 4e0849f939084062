package MITI.server.services.common.mir;

import MITI.sdk.MIRMetaAttribute;

import java.util.Objects;

/**
 * Identifies an attribute of the metamodel, or a user-defined property (UDP) by the PropertyType object that defines it.
 */
public class AttributeIdentifier implements Comparable<AttributeIdentifier>
{
	private final short id;
	private final ObjectIdentifier udpDefinition;

	public AttributeIdentifier(short id)
	{
		this.id = id;
		this.udpDefinition = null;
	}

	/** The identifier of the UDP that the given PropertyType object defines. */
	public AttributeIdentifier(ObjectIdentifier udpDefinition)
	{
		// -1 is only a placeholder; a UDP is told apart by udpDefinition, never by this id.
		this.id = -1;
		this.udpDefinition = udpDefinition;
	}

	protected AttributeIdentifier(AttributeIdentifier identifier)
	{
		this.id = identifier.id;
		this.udpDefinition = identifier.udpDefinition;
	}

	public short getId()
	{
		return id;
	}

	/** The PropertyType object that defines the UDP, null for a metamodel attribute. */
	public ObjectIdentifier getUdpDefinition()
	{
		return udpDefinition;
	}

	/** The mpath of the attribute (@Name), or for a UDP, @UDP(model id,object id) of its PropertyType object. */
	public String toMPath()
	{
		// For example, the PropertyType object (1,9) gives @UDP(1,9).
		if (_isUdp())
			return "@UDP(" + udpDefinition.getModelId() + "," + udpDefinition.getObjectId() + ")";
		return "@" + MIRMetaAttribute.getByID(id).getName();
	}

	public boolean _isUdp()
	{
		return udpDefinition != null;
	}

	public boolean _isReadOnly()
	{
		// A UDP is never read-only.
		return !_isUdp() && MIRMetaAttribute.getByID(id).isReadOnly();
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof AttributeIdentifier))
			return false;
		AttributeIdentifier other = (AttributeIdentifier) o;
		// Metamodel attributes compare by id alone, since both have a null udpDefinition. UDPs are
		// equal only if they name the same PropertyType object.
		return id == other.id && Objects.equals(udpDefinition, other.udpDefinition);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id, udpDefinition);
	}

	@Override
	public int compareTo(AttributeIdentifier o)
	{
		// All UDPs share id -1, so they sort together by id first.
		if (id != o.id)
			return Short.compare(id, o.id);
		// At equal id, a metamodel attribute comes before a UDP; UDPs are then ordered by their
		// PropertyType object.
		if (udpDefinition == null || o.udpDefinition == null)
			return udpDefinition == null ? (o.udpDefinition == null ? 0 : -1) : 1;
		return udpDefinition.compareTo(o.udpDefinition);
	}
}
