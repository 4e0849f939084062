/*
 * Compares two sets of profile files and reports each difference as a warning on the console and,
 * when an output directory is given, as a CSV row. compare loads both sides into maps keyed by
 * profile id. For each old profile that has a new counterpart it calls compareProfiles, which
 * matches entities by id and passes each pair to compareEntities. compareEntities matches
 * properties by name and, optionally, links by path, and sends every difference through
 * compareStrings and printWarning. The three writer fields are shared state: compareProfiles opens
 * them per profile, the comparison methods write through them, and they are closed and reset to
 * null before the next profile.
 */
package MITI.sdk.profiles.generators;

import MITI.MIRException;
import MITI.bridges.profiles.ProfileIds;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.MIRProfileProperty;
import MITI.util.csv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class CompareProfiles
{
	/**
	 * printWarning drops any message that equals one of these strings exactly, before writing or
	 * printing it. For example "Missing old property: Model Id" is dropped, but the same text with
	 * a trailing space is still reported.
	 */
	private static String []IGNORED_WARNINGS = new String [] {"Missing old property: Model Id","Missing old property: Object Id","Missing old property: Element Type",
		"Found new property: Bridge Name","Found new property: Bridge Version","Found new property: Encoding","Found new property: Format Name","Found new property: Format Version",
		"Found new property: Source","Found new property: Tool Name","Found new property: Tool Version","Found new property: Vendor Name"
	};

	/**
	 * Root for the per-profile CSV folders; when null, warnings go only to the console.
	 */
	private File outputDir;
	/**
	 * Non-null only while compareProfiles runs with an output directory and the file opened;
	 * printWarning skips the CSV row when the writer it is given is null.
	 */
	private CSVWriter entityOutput = null;
	private CSVWriter propertyOutput = null;
	private CSVWriter linkOutput = null;
	/**
	 * When false, compareEntities skips the whole link section.
	 */
	private boolean compareLinks;

	/**
	 * Command line utility 
	 */
	public static void main(String[] args)
	{
		String oldDirectory = "";
		String newDirectory = "";
		
		if (args.length == 0) {
			System.err.println("Usage: CompareProfiles OldDirectory NewDirectory [WithLinks] [OutputDirectory]");
			System.err.println("OldDirectory: directory or file path to the old (reference) profile(s)");
			System.err.println("NewDirectory: directory or file path to the new (updated) profile(s)");
			System.err.println("WithLinks: Optional boolean (true/false) to compare links (default=true)");
			System.err.println("OutputDirectory: Optional path to output directory where to generate csv files");
			System.exit(-1);
			return;
		}
		
		if (args.length >= 1)
			oldDirectory = args[0];
		
		if (args.length >= 2)
			newDirectory = args[1];
		
		File old = new File(oldDirectory);
		File theNew = new File(newDirectory);
		
		if (!old.exists())
		{
			System.err.println("OldDirectory does not exist:" + old.getPath());
			System.exit(-1);
			return;
		}
		
		if (!theNew.exists())
		{
			System.err.println("NewDirectory does not exist:" + theNew.getPath());
			System.exit(-1);
			return;
		}
		
		// Links are compared unless the third argument is exactly "false"; "False" or "no" still
		// leave this true.
		boolean withLinks = true;
		if (args.length >= 3 && args[2].equals("false"))
		{
			withLinks = false;
		}
		
		File outputDir = null;
		
		// Without a fourth argument outputDir stays null, so all warnings go only to standard
		// output.
		if (args.length >= 4)
		{
			String out = args[3];
			outputDir = new File(out);
		}

		new CompareProfiles(withLinks, outputDir).compare(old, theNew);
	}
	
	public CompareProfiles(boolean compareLinks, File outputDir)
	{
		this.compareLinks = compareLinks;
		this.outputDir = outputDir;
	}

	public void compare(File oldProfilePath, File newProfilePath)
	{
		// Both maps are keyed by profile id, so if two files under one path share an id, the one
		// loaded last replaces the earlier one.
		TreeMap<Integer, MIRProfile> oldProfiles = loadProfiles(oldProfilePath, new TreeMap<Integer, MIRProfile>());
		TreeMap<Integer, MIRProfile> newProfiles = loadProfiles(newProfilePath, new TreeMap<Integer, MIRProfile>());

		// Old profiles with any of these ids are never compared, whatever the new side holds.
		Set<Integer> skipProfiles = new HashSet<Integer>();

		skipProfiles.add(ProfileIds.META_INTEGRATION); // Existing profile for Meta Integration
		skipProfiles.add(ProfileIds.META_INTEGRATION__CONFIGURATION);
		skipProfiles.add(ProfileIds.META_INTEGRATION__GLOSSARY);
		skipProfiles.add(ProfileIds.META_INTEGRATION__DATA_MAPPING);
		skipProfiles.add(ProfileIds.META_INTEGRATION__SEMANTIC_MAPPING);
		skipProfiles.add(ProfileIds.META_INTEGRATION__PHYSICAL_DATA_MODEL);
		skipProfiles.add(ProfileIds.META_INTEGRATION__LOGICAL_DATA_MODEL);
		skipProfiles.add(ProfileIds.META_INTEGRATION__DATASET_MODEL);
		
		skipProfiles.add(ProfileIds.SAP_BUSINESSOBJECTS_DATA_INTEGRATOR);
		skipProfiles.add(ProfileIds.SAP_BUSINESSOBJECTS_METADATA_MANAGER);
		skipProfiles.add(ProfileIds.SAS_ENTERPRISE_BI_SERVER);

		// Only old profiles drive this loop. An old profile with no new counterpart, and a new
		// profile with no old one, both produce no output.
		for (MIRProfile oldProfile: oldProfiles.values())
		{
			if (skipProfiles.contains(oldProfile.getProfileId()))
				continue;
		
			MIRProfile newProfile = newProfiles.get(oldProfile.getProfileId());
			
			if (newProfile != null)
			{
				compareProfiles(oldProfile, newProfile);
			}
		}
	}

	/**
	 * Recurses through directories and adds every loadable file to result, which is both filled
	 * and returned. A file that fails to load is reported and skipped; a path that is neither a
	 * file nor a directory adds nothing.
	 */
	private TreeMap<Integer, MIRProfile> loadProfiles(File profilePath, TreeMap<Integer, MIRProfile> result)
	{
		if (profilePath.isFile())
		{
			try
			{
				MIRProfile profile = MIRProfile.load(profilePath);
				result.put(profile.getProfileId(), profile);
			}
			catch(MIRException ex)
			{
				System.out.println("Error loading profile from: " + profilePath.getPath());
			}
		}
		else if (profilePath.isDirectory())
		{
			File [] children = profilePath.listFiles();
			for (File child: children)
			{
				loadProfiles(child, result);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null when the file cannot be opened, so warnings for that category then go only to
	 * the console.
	 */
	private CSVWriter openWriter(File file)
	{
		CSVWriter writer = null;
		try
		{
			writer = new CSVWriter(new FileWriter(file));
		}
		catch(IOException ex)
		{
			System.out.println("Error opening output file: " + file.getPath());
		}
		
		return writer;
		
	}
	
	/**
	 * Accepts null, so callers can close all three writers without checking which ones opened.
	 */
	private void closeWriter(CSVWriter writer)
	{
		if (writer != null)
		{
			try
			{
				writer.close();
			}
			catch(IOException ex)
			{
				System.out.println("Error closing output file");
			}
		}
	}
	
	/**
	 * Deletes a category file that is zero bytes long after its writer was closed, so empty CSV
	 * files are not left behind.
	 */
	private void removeEmptyFile(File file)
	{
		if (file != null)
		{
			if (file.exists() && file.length() == 0)
			{
				file.delete();
			}
		}
	}
	
	private void compareProfiles(MIRProfile oldProfile, MIRProfile newProfile)
	{
		System.out.println("\n\n-----------------------------------------------");
		System.out.println("Comparing profile: " + oldProfile.getName());
		
		File outputProfileDir = null;
		File entityOutputFile = null;
		File propertyOutputFile = null;
		File linkOutputFile = null;
		if (outputDir != null)
		{
			// Each profile gets a folder named after the old profile, holding Entities.csv,
			// Properties.csv and Links.csv.
			outputProfileDir = new File(outputDir, oldProfile.getName());
			if (!outputProfileDir.exists())
			{
				outputProfileDir.mkdirs();
			}

			entityOutputFile = new File(outputProfileDir, "Entities.csv");
			propertyOutputFile = new File(outputProfileDir, "Properties.csv");
			linkOutputFile = new File(outputProfileDir, "Links.csv");
			
			entityOutput = openWriter(entityOutputFile);
			propertyOutput = openWriter(propertyOutputFile);
			linkOutput = openWriter(linkOutputFile);
		}

		// Records the new entities that paired with an old one, so the second loop can report the
		// rest as new.
		Set<MIRProfileEntity> matched = new HashSet<MIRProfileEntity>();

		// Compare the old entities with the new entities
		for (MIRProfileEntity oldEntity: oldProfile.getProfileEntities())
		{
			boolean found = false;
			// Every new entity with an equal id is compared, so duplicate ids on the new side give
			// one comparison per duplicate; found only records that at least one matched.
			for (MIRProfileEntity newEntity: newProfile.getProfileEntities())
			{
				if (oldEntity.getId() == newEntity.getId())
				{
					matched.add(newEntity);
				
					found = true;
					compareEntities(oldEntity, newEntity);
				}
			}
			
			if (!found)
			{
				// Reported with the old profile and entity ids, since there is no new entity to
				// cite.
				printWarning(entityOutput, oldProfile, oldEntity, "Missing old entity: " + oldEntity.toString());
			}
		}
		
		// Report all unassigned entities in newProfile
		for (MIRProfileEntity newEntity: newProfile.getProfileEntities())
		{
			if (!matched.contains(newEntity))
			{
				// New-side warnings carry the new profile and entity ids.
				printWarning(entityOutput, newProfile, newEntity, "New entity found: " + newEntity.toString());
			}
		}
		
		if (this.outputDir != null)
		{
			// Each writer is set to null after closing, so later printWarning calls, including
			// those for a profile compared without output, never reach a closed writer.
			closeWriter(entityOutput);
			entityOutput = null;
			closeWriter(propertyOutput);
			propertyOutput = null;
			closeWriter(linkOutput);
			linkOutput = null;
			
			// Closing must come first so the file lengths checked here are final.
			removeEmptyFile(entityOutputFile);
			removeEmptyFile(propertyOutputFile);
			removeEmptyFile(linkOutputFile);
			
			// The profile folder is deleted only when it holds no files, meaning none of the three
			// categories produced output.
			if (outputProfileDir.listFiles().length == 0)
				outputProfileDir.delete();
		}
	}

	private void compareEntities(MIRProfileEntity oldEntity, MIRProfileEntity newEntity)
	{
		System.out.println("Comparing entity: " + oldEntity.toString());
		
		// Name and icon differences go to the entity CSV; property path differences below go to
		// the property CSV, and link differences to the link CSV.
		compareStrings(entityOutput, oldEntity.getProfile(), oldEntity, oldEntity.getName(), newEntity.getName(), "Name");
		compareStrings(entityOutput, oldEntity.getProfile(), oldEntity, oldEntity.getIcon(), newEntity.getIcon(), "Icon");
		
		Set<MIRProfileProperty> matchedNewProperties = new HashSet<MIRProfileProperty>();

		// Compare old properties
		for (MIRProfileProperty oldProperty: oldEntity.getProfileAttributes())
		{
			boolean found = false;
			
			// Properties pair by exact name, and then only their paths are compared.
			for (MIRProfileProperty newProperty: newEntity.getProfileAttributes())
			{
				if (oldProperty.getName().equals(newProperty.getName()))
				{
					compareStrings(propertyOutput, oldEntity.getProfile(), oldEntity, oldProperty.getPath(), newProperty.getPath(), "Property '" + oldProperty.getName() + "' path");
					found = true;
					matchedNewProperties.add(newProperty);
				}
			}
			if (!found)
			{
				// This message passes through IGNORED_WARNINGS, so the listed expected absences
				// never appear.
				printWarning(propertyOutput, oldEntity.getProfile(), oldEntity, "Missing old property: " + oldProperty.getName());
			}
		}

		// Print new properties
		for (MIRProfileProperty newProperty: newEntity.getProfileAttributes())
		{
			if (!matchedNewProperties.contains(newProperty))
			{
				printWarning(propertyOutput, newEntity.getProfile(), newEntity, "Found new property: " + newProperty.getName());
			}
		}
		
		if (compareLinks)
		{
			Set<MIRProfileLink> matchedLinks = new HashSet<MIRProfileLink>();
			
			// Compare Links
			if (oldEntity.getProfileLinks() != null)
			{
				for (MIRProfileLink oldLink: oldEntity.getProfileLinks())
				{
					
					boolean found = false;
					
					if (newEntity.getProfileLinks() != null)
					{
						for (MIRProfileLink newLink: newEntity.getProfileLinks())
						{
							// Links pair by path, and then only their role names are compared; the
							// message is labelled with the old role name.
							if (oldLink.getPath().equals(newLink.getPath())) 
							{
								compareStrings(linkOutput, oldEntity.getProfile(), oldEntity, oldLink.getRoleName(), newLink.getRoleName(), "Link '" + oldLink.getRoleName() + "' name");
								
								found = true;
								matchedLinks.add(newLink);
							}
						}
					}
					if (!found)
					{
						printWarning(linkOutput, oldEntity.getProfile(), oldEntity, "Missing old link: " + oldLink.getPath());
					}
				}
			}
		
			// print unassigned
			if (newEntity.getProfileLinks() != null)
			{
				for (MIRProfileLink newLink: newEntity.getProfileLinks())
				{
					if (!matchedLinks.contains(newLink))
					{
						printWarning(linkOutput, newEntity.getProfile(), newEntity, "Found new link: " + newLink.getPath());
					}
				}
			}
		}
	}
	
	/**
	 * Null-aware comparison that warns and returns false when the values differ, and returns true
	 * otherwise; two nulls count as equal. For example, old "Table" and new null give: is
	 * different: "Table" != "null". Callers ignore the return value.
	 */
	private boolean compareStrings(CSVWriter out, MIRProfile profile, MIRProfileEntity entity, String oldValue, String newValue, String message)
	{
		if (oldValue == null)
		{
			if (newValue == null)
			{
				return true;
			}
			else
			{
				// oldValue is null here, so the message shows "null" for the old side.
				printWarning(out, profile, entity, message + " is different: \"" + oldValue + "\" != \"" + newValue + "\"");
				return false;
			}
		}
		else
		{
			if (!oldValue.equals(newValue))
			{
				printWarning(out, profile, entity, message + " is different: \"" + oldValue + "\" != \"" + newValue + "\"");
				return false;
			}
		}
		
		return true;
	}
	
	private void printWarning(CSVWriter writer, MIRProfile profile, MIRProfileEntity entity, String message)
	{
		// Filtering comes first, so an ignored message reaches neither the CSV nor the console.
		for (String ignored: IGNORED_WARNINGS)
		{
			if (ignored.equals(message))
				return;
		}
		
		if (writer != null)
		{
			// Each CSV row has three columns: profile id, entity id and message.
			String profileId = String.valueOf(profile.getProfileId());
			String entityId = String.valueOf(entity.getId());
			writer.writeNext(new String []{profileId, entityId, message});
		}

		
		// Every warning that is not ignored is printed, with or without a writer; for profile 12
		// and entity 34 this gives "****** 12,34," followed by the message.
		String warning = String.format("****** %d,%d,%s", profile.getProfileId(), entity.getId(), message);
		System.out.println(warning);
	}
}
