/*
 * Produces a CSV describing each entity of one loaded profile: its name, an icon file if one
 * exists, and several yes/no flags. When the class loads, the static block sorts every concrete
 * element type into the ignore set and the debug-only set. generateIconsFile then looks up each
 * entity's element type in those sets and runs two more type checks for each row.
 */
package MITI.sdk.profiles.generators;

import MITI.MIRException;
import MITI.sdk.MIRElementType;
import MITI.sdk.MIRMetaClass;
import MITI.sdk.MIR_Object;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashSet;

/**
 * Generates the Meta Integration icon CSV file
 */
public class GenerateIconsFile
{
	/**
	 * Filled once by the static block and only read afterwards; a type can be in both sets.
	 */
	private static HashSet<Short> ignoreTypes = new HashSet<Short>();
	private static HashSet<Short> debugOnlyTypes = new HashSet<Short>();
	
	static
	{
		// Scans element type numbers 0 to 356 and skips numbers with no metaclass or an abstract
		// one, so only concrete types can enter either set.
		for (short i=0; i<357; i++)
		{
			MIRMetaClass md = MIRMetaClass.getByElementType(i);
			if (md != null && !md.isAbstract())
			{
				// Check debug only types 
				if (MIR_Object.isInstanceOf(md.getID(), (short) 19) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 27) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 54) || 
						MIR_Object.isInstanceOf(md.getID(), (short) 56) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 53) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 62) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 63) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 151) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 76) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 78) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 197) || 
						MIR_Object.isInstanceOf(md.getID(), (short) 262) || 
						MIR_Object.isInstanceOf(md.getID(), (short) 98) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 112) || 
						MIR_Object.isInstanceOf(md.getID(), (short) 113) || 
						MIR_Object.isInstanceOf(md.getID(), (short) 110) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 117) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 69) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 70) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 71) ||
						MIR_Object.isInstanceOf(md.getID(), (short) 317))
				{
					debugOnlyTypes.add(md.getID());	
				}
				
				// Check Ignore types
				if (MIR_Object.isInstanceOf(md.getID(), (short) 330) ||
					MIR_Object.isInstanceOf(md.getID(), (short) 175) ||
					(MIR_Object.isInstanceOf(md.getID(), (short) 58) && !MIR_Object.isInstanceOf(md.getID(), (short) 158) 
						&& !MIR_Object.isInstanceOf(md.getID(), (short) 31)) ||
					MIR_Object.isInstanceOf(md.getID(), (short) 202) || 
					MIR_Object.isInstanceOf(md.getID(), (short) 204) || 
					MIR_Object.isInstanceOf(md.getID(), (short) 311) )
				{
					ignoreTypes.add(md.getID());	
				}
			}
		}
	}
	
	public void generateIconsFile(String path) throws FileNotFoundException, MIRException
	{
		File file = new File(path + "../IconFile.csv");
		System.out.print("Writing icos file to: " + file.getAbsolutePath());
		
		// The finally block closes the stream even when loading the profile fails.
		PrintStream out = new PrintStream(file);
		try
		{
			out.println("Element Type, Icon, Ignore, Debug, isFeature, isClassifier");

			File mimb = new File(path + "/" + "Meta Integration Original" + ".xml");
			MIRProfile profile = MIRProfile.load(mimb);
		
			for (MIRProfileEntity entity: profile.getProfileEntities())
			{
				StringBuilder line = new StringBuilder();
				line.append(entity.getName()).append(",");
	
				// The icon cell holds a file name only when a .gif named after the element type
				// exists; otherwise it is empty, which keeps the column positions fixed.
				String iconName = MIRElementType.getName(entity.getElementType()) + ".gif";
				File iconFile = new File(path + "/Meta Integration/" + iconName);
				if (iconFile.exists())
					line.append(iconFile.getName()).append(",");
				else
					line.append("").append(",");

				// Each cell is followed by a comma, so every row ends with a trailing comma.
				if (ignoreTypes.contains(entity.getElementType()))
					line.append("yes").append(",");
				else
					line.append("no").append(",");

				if (debugOnlyTypes.contains(entity.getElementType()))
					line.append("yes").append(",");
				else
					line.append("no").append(",");
			
				// These last two flags come from direct type checks, not from the precomputed
				// sets.
				if (MIR_Object.isInstanceOf(entity.getElementType(), (short) 77))
					line.append("yes").append(",");
				else
					line.append("no").append(",");
			
				if (MIR_Object.isInstanceOf(entity.getElementType(), (short) 75))
					line.append("yes").append(",");
				else
					line.append("no").append(",");

				out.println(line);
			}
		}
		finally
		{
			out.close();
		}
	}
}
