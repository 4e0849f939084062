package MITI.server.services.common.mir;

/**
 * The value of an attribute of an object. It is equal to its attribute identifier.
 */
public class AttributeValue extends AttributeIdentifier
{
	private String value;

	public AttributeValue(AttributeIdentifier identifier, String value)
	{
		super(identifier);
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
