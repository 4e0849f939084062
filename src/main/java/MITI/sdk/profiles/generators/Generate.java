/*
 * Regenerates profiles in two steps: it writes two generated include files under
 * gen-profiles/include in the base directory, then expands every profile in gen-profiles through
 * ExpandedProfiles.run.
 */
package MITI.sdk.profiles.generators;

import MITI.MIRException;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

public class Generate
{
	private static final String PROFILES_DIR = "../../../sdk/Profiles";
	
	public static void main(String[] args) throws FileNotFoundException, MIRException, MalformedURLException
	{
		// The first argument, if present, replaces the relative default base directory.
		String baseDir = args.length > 0 ? args[0] : PROFILES_DIR;
		
		File destDir = new File(baseDir, "gen-profiles");

		System.out.println("Generating Meta Integration profiles: " + destDir);
		
		generateDefinitions(destDir);
		
		// Generate expanded profiles
		ExpandedProfiles.run(destDir);
	}
	
	private static void generateDefinitions(File destDir)
	{
		try
		{
			ProfileDefinitions definitions = new ProfileDefinitions();
			
			File definitionsFile = new File(destDir, "include/MIRGeneratedDefinitions.xml");
			definitions.printProfileDefinitions(definitionsFile);
	
			File entitiesFile = new File(destDir, "include/MIRGeneratedEntities.xml");
			definitions.printProfileEntities(entitiesFile);
		}
		catch(Exception ex)
		{
			// Any failure here ends the process with status 1, so profiles are never expanded from
			// incomplete definitions.
			ex.printStackTrace();
			System.exit(1);
		}

	}
}
