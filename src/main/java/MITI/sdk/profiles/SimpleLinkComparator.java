package MITI.sdk.profiles;

import MITI.server.services.common.mir.AttributeValue;

import java.util.Comparator;

/**
 * Orders the children of an object: by the position of their link or group in the profile, then by the
 * value of the link's orderBy attribute (as numbers when both are), by name, and last by object.
 */
public class SimpleLinkComparator implements Comparator<ProfiledObject>
{
	private static final Comparator<String> NAMES = Comparator.nullsFirst(Comparator.<String>naturalOrder());

	@Override
	public int compare(ProfiledObject a, ProfiledObject b)
	{
		int result = Integer.compare(a.getProfilePosition(), b.getProfilePosition());
		if (result == 0)
			result = compareDataPositions(a.getDataPosition(), b.getDataPosition());
		if (result == 0)
			result = NAMES.compare(a.getObjectDefinition().getObjectName(), b.getObjectDefinition().getObjectName());
		return result != 0 ? result : a.compareTo(b);
	}

	private static int compareDataPositions(AttributeValue a, AttributeValue b)
	{
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		try
		{
			return Double.compare(Double.parseDouble(a.getValue()), Double.parseDouble(b.getValue()));
		}
		catch (NumberFormatException e)
		{
			return a.getValue().compareTo(b.getValue());
		}
	}
}
