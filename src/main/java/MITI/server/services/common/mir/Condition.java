package MITI.server.services.common.mir;

import java.util.Objects;

/**
 * A condition on an object: the value of an attribute equals a literal.
 */
public class Condition
{
	private final AttributeIdentifier attribute;
	private final String value;

	public Condition(AttributeIdentifier attribute, String value)
	{
		this.attribute = attribute;
		this.value = value;
	}

	/** The attribute the condition reads. */
	public AttributeIdentifier getAttribute()
	{
		return attribute;
	}

	/** True when the values hold the attribute with the literal value. */
	public boolean match(AttributeValue[] values)
	{
		if (values != null)
			for (AttributeValue attributeValue : values)
				if (attribute.equals(attributeValue))
					return value.equals(attributeValue.getValue());
		return false;
	}

	public String toMPath()
	{
		return attribute.toMPath() + "='" + value + "'";
	}

	@Override
	public String toString()
	{
		return toMPath();
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Condition))
			return false;
		Condition other = (Condition) o;
		return attribute.equals(other.attribute) && value.equals(other.value);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(attribute, value);
	}
}
