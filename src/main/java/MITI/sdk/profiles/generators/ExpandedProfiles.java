/*
 * Turns each raw profile XML file in a directory into an expanded profile file. The DOM is
 * preprocessed, written to a temporary file, loaded as a MIRProfile and checked for errors. Its
 * entity icons are then verified, and the profile is printed to a profiles folder beside the input
 * directory. A failure in one file is reported, and the loop moves on to the next.
 */
package MITI.sdk.profiles.generators;

import MITI.MIRException;
import MITI.sdk.MIRElementType;
import MITI.sdk.MIR_Object;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.ProfilePreProcessor;
import MITI.util.XmlUtil;
import MITI.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ExpandedProfiles
{
	/**
	 * Only .xml files directly inside profilesDir are processed; subdirectories are not searched.
	 */
	public static void run(File profilesDir) throws MIRException, MalformedURLException	
	{
		File [] children = profilesDir.listFiles();
		for (File child: children)
		{
			if (child.isFile() && child.getName().endsWith(".xml"))
				generateFile(child);
		}
	}

	private static void generateFile(File profilePath) throws MIRException, MalformedURLException
	{
		// Both folders are siblings of the input file's directory. For base/gen-profiles/X.xml,
		// the output goes to base/profiles/<profile name>.xml and icons are looked up under
		// base/icons.
		File profilesDir = new File(profilePath.getParentFile().getParentFile(), "profiles");
		File iconsDir = new File(profilePath.getParentFile().getParentFile(), "icons");
		
		System.out.println("Loading profile from: " + profilePath.getName());
		try
		{
			DocumentBuilder builder = XmlUtil.getDocumentBuilder();
			Document doc = builder.parse(profilePath);
			
			Element profileRoot = doc.getDocumentElement();
			
			ProfilePreProcessor preprocessor = new ProfilePreProcessor(profilePath, profileRoot);
			preprocessor.run();
			
			StringBuffer content = new StringBuffer();
			XmlUtil.printXml(profileRoot, content);
			
			// The preprocessed DOM is written as UTF-8 to a temporary file because MIRProfile.load
			// reads from a file; the temporary file is deleted right after loading.
			File tmpProfile = File.createTempFile("tmp", ".xml"); 
			FileUtil.writeContent(tmpProfile, content.toString(), FileUtil.UTF8);
		
			MIRProfile profile = MIRProfile.load(tmpProfile);
			tmpProfile.delete();
			// A profile flagged with errors at load time is not printed; the flag is checked again
			// after printing.
			if (profile.isErrorsInProfile)
			{
				System.out.println("Errors in profile: " + profile.getName());
				return;
			}

			for (MIRProfileEntity entity: profile.getProfileEntities())
			{
				// Entities whose element type passes this instance check get no icon verification.
				if (!MIR_Object.isInstanceOf(entity.getElementType(), (short) 58))
				{
					String iconFile = entity.getIcon() == null ? "" : entity.getIcon();
					verifyIconFile(entity, iconFile, iconsDir);
				}
			}
			
			File out = new File(profilesDir, profile.getName() + ".xml");
			profile.printProfile(out);
			
			if (profile.isErrorsInProfile)
				System.out.println("Errors in profile: " + profile.getName() + "; ");
		}
		catch(MIRException | ParserConfigurationException | SAXException | IOException ex)
		{
			System.out.println("Errors in profile: " + profilePath.getName() + "; " + ex.getMessage());
		}
	}
	
	private static void verifyIconFile(MIRProfileEntity entity, String iconStr, File iconsDir)
	{
		if (iconStr != null)
		{
			MIRProfile profile = entity.getProfile();
			
			// A named icon is looked up in the profile's own icon folder. An empty one falls back
			// to a default named after the element type plus ".png" in a shared folder, and only a
			// missing default is reported.
			if (iconStr.length() > 0)
			{
				File iconFile = new File(iconsDir, profile.getName() + "/" + iconStr);
				if (!iconFile.exists())
				{
				}
			}
			else
			{
				String baseIcon = MIRElementType.toString(entity.getElementType()) + ".png";
				File defaultIcon = new File(iconsDir, "Meta Integration/" + baseIcon);
				if (!defaultIcon.exists())
				{
					System.err.println("Missing default icon: " + baseIcon);
				}
			}
		}
	}
}
