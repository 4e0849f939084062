/*
 * Returns the MIMB_HOME environment variable, or the working directory when it is unset or empty.
 */
package MITI.util.config;

public class MimbConfiguration
{
	public static String getMimbHome()
	{
		String home = System.getenv("MIMB_HOME");
		if (home != null && !home.isEmpty())
			return home;
		return System.getProperty("user.dir");
	}
}
