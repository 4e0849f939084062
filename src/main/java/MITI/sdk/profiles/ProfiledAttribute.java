package MITI.sdk.profiles;

import MITI.server.services.common.mir.AttributeValue;

/**
 * An attribute value as a profile shows it. A UDP that the profile does not name comes after the properties.
 */
public class ProfiledAttribute extends AttributeValue
{
	private int profilePosition = Integer.MAX_VALUE;
	private String displayName;
	private boolean readOnly;
	private boolean udp;

	public ProfiledAttribute(AttributeValue attributeValue)
	{
		super(attributeValue, attributeValue.getValue());
	}

	public int getProfilePosition()
	{
		return profilePosition;
	}

	public void setProfilePosition(int profilePosition)
	{
		this.profilePosition = profilePosition;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public void setUdp(boolean udp)
	{
		this.udp = udp;
	}
}
