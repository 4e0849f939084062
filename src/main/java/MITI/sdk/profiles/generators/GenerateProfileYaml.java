/*
 * Writes one YAML literals file per profile, mapping keys such as entity_<id> to quoted names.
 * main checks the base directory and starts processDirectory, which walks the ids tree. For each
 * id file it passes the same relative path under the profiles tree to loadProfile, which reads the
 * id file's XML and writes four commented sections through printYamlObject. The literals folder is
 * flat, so every output file sits directly in it, however deeply its id file is nested.
 */
package MITI.sdk.profiles.generators;

import MITI.MIRException;
import MITI.util.log.BufferedLogEventHandler;
import MITI.util.log.LogEventHandler;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The GenerateProfileYaml generates the YAML literals files for the profiles
 */
public class GenerateProfileYaml 
{
	/**
	 * Registered in main as the logger's only handler, before any other work.
	 */
	private static BufferedLogEventHandler handler = new BufferedLogEventHandler();
	
	private final static String GEN_PROFILES_DIR = "../../../../MIMB/sdk/Profiles";
	
	public static void main(String[] args) throws MIRException, IOException 
	{
		MIRLogger.init(new LogEventHandler [] {handler});
	
		File profilesDir = null;
		
		if (args.length > 0)
			profilesDir = new File(args[0]);
		else 
			profilesDir = new File(GEN_PROFILES_DIR);
		
		if (!profilesDir.exists())
		{
			System.err.println("Profiles directory does not exist:" + profilesDir.getCanonicalPath());
			System.exit(-1);
			return;
		}
		
		// profiles, ids and literals are expected as subfolders of the base directory.
		File out = new File(profilesDir, "profiles");
		File ids = new File(profilesDir, "ids");
		File literals = new File(profilesDir, "literals");
	
		System.out.println("Processing: " + profilesDir.getCanonicalPath());
		
		processDirectory(out, ids, literals);
		
		// Exits with status 0 once the walk ends, because errors in single files are only printed.
		System.exit(0);
	}

	/**
	 * Walk the profile id files (in ids) together with the corresponding profile files (in profiles)
	 * and generate a yaml file (profile_id.yaml) in the literals directory for each of them.
	 */
	private static void processDirectory(File profileFile, File idFile, File literalsDir)
	{
		if (idFile.isDirectory())
		{
			for (File idChild: idFile.listFiles())
			{
				// A subdirectory of the ids tree maps to the same-named subdirectory of the
				// profiles tree, which need not exist; loadProfile checks whether the profile file
				// exists.
				if (idChild.isDirectory())
				{
					String subdir = idChild.getName();
					
					// Recurse into the directory
					processDirectory(new File(profileFile, subdir), new File(idFile, subdir), literalsDir);
				}
				// Files in the ids tree that do not end in .xml are ignored.
				if (idChild.getName().endsWith(".xml"))
				{
					loadProfile(new File(profileFile, idChild.getName()), new File(idFile, idChild.getName()), literalsDir);
				}
			}
		}
		else
		{
			// Lets a single id file be passed at the top level instead of a directory.
			loadProfile(profileFile, idFile, literalsDir);
		}
	}

	private static void loadProfile(File profileFile, File idFile, File literalsDir)
	{
		
		// Only the file name is compared, so a file with this name is skipped in any subfolder.
		if ("profileIds.xml".equals(idFile.getName())) // Skip the file with all profile ids
			return;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off before parsing.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(idFile);
	    	
	    	Element profileRoot = doc.getDocumentElement();
	    	int profileId = Integer.parseInt(profileRoot.getAttribute("id"));
	    	File yamlFile = new File(literalsDir, "profile_" + profileId + ".yaml");
	    	
	    	// For ids above 100 whose profile file is gone, the YAML file is removed instead of
	    	// regenerated; ids up to 100 are written even without a profile file.
	    	if (profileId > 100 && !profileFile.exists()) // skip deleted profiles 
	    	{
	    		yamlFile.delete();
	    		return;
	    	}
	    	
	    	// Overwrites any existing file for this id.
	    	PrintStream out = new PrintStream(new FileOutputStream(yamlFile));
	    	
	    	out.println("# Literals for the profile " + profileRoot.getAttribute("name"));
	    	
	    	out.println("# Entities");
	    	// getElementsByTagName returns all matching descendants in document order, so nested
	    	// elements are included as well as direct children.
	    	NodeList nodeList = profileRoot.getElementsByTagName("Entity");
	    	for (int i=0; i<nodeList.getLength(); i++)
	    	{
	    		Element item = (Element)nodeList.item(i);
	    		printYamlObject(out, "entity", item);
	    	}

	    	out.println("# Properties");
	    	nodeList = profileRoot.getElementsByTagName("Property");
	    	for (int i=0; i<nodeList.getLength(); i++)
	    	{
	    		Element item = (Element)nodeList.item(i);
	    		printYamlObject(out, "property", item);
	    	}

	    	out.println("# Links");
	    	nodeList = profileRoot.getElementsByTagName("Link");
	    	for (int i=0; i<nodeList.getLength(); i++)
	    	{
	    		Element item = (Element)nodeList.item(i);
	    		printYamlObject(out, "link", item);
	    	}

	    	out.println("# Groups");
	    	nodeList = profileRoot.getElementsByTagName("Group");
	    	for (int i=0; i<nodeList.getLength(); i++)
	    	{
	    		Element item = (Element)nodeList.item(i);
	    		printYamlObject(out, "group", item);
	    	}
	    	
	    	out.flush();
	    	out.close();
		}
		catch(Exception ex)
		{
			System.err.println("Error in " + idFile.getName());
			ex.printStackTrace();
		}
	}
	
	private static void printYamlObject(PrintStream out, String prefix, Element item)
	{
		// A deprecated element is left out only when its attribute is exactly "true".
		if (!"true".equals(item.getAttribute("deprecated")))
		{
			String name = item.getAttribute("name");
			// Backslashes are doubled before quotes are escaped; in the other order, the backslash
			// added before each quote would be doubled as well. For example, a"b\c becomes
			// a\"b\\c.
			name = name.replace ("\\", "\\\\");
			name = name.replace ("\"", "\\\"");
			
			// For an entity with id 7 named Col "A", the line is entity_7: "Col \"A\"".
			out.println(prefix + "_" + item.getAttribute("id") + ": \"" + name + "\"");
		}
	}
}
