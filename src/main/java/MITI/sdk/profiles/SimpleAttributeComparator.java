package MITI.sdk.profiles;

import java.util.Comparator;

/**
 * Orders attributes by their position in the profile, then by attribute.
 */
public class SimpleAttributeComparator implements Comparator<ProfiledAttribute>
{
	@Override
	public int compare(ProfiledAttribute a, ProfiledAttribute b)
	{
		int result = Integer.compare(a.getProfilePosition(), b.getProfilePosition());
		return result != 0 ? result : a.compareTo(b);
	}
}
