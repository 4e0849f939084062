/*
 * A command-line validator that loads each bridge profile XML file from a given file or directory
 * tree and exits with status 0 only if every profile passes. A shared BufferedLogEventHandler,
 * registered with MIRLogger, collects log events while a profile loads. After each profile those
 * events go to stderr if it had errors or warnings, and the buffer is then cleared. When an "ids"
 * directory sits next to the profile path, each profile is paired with the same-named file in a
 * mirrored ids tree. The profile's entity IDs are then compared with that file, and its property,
 * link role and group names must be listed there.
 */
package MITI.sdk.profiles.generators;

import MITI.MIRException;
import MITI.messages.MIRProfiler.PRFLR;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileGroup;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.MIRProfileProperty;
import MITI.sdk.profiles.impl.MIRProfileId;
import MITI.server.services.common.LogEvent;
import MITI.util.log.BufferedLogEventHandler;
import MITI.util.log.LogEventHandler;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Application for validating bridge profiles.
 */
public class ValidateProfile {

	/**
	 * Shared by every loadProfile call, which clears it after each profile so events never carry
	 * over between profiles.
	 */
	private static BufferedLogEventHandler handler = new BufferedLogEventHandler();
	
	/**
	 * Resolved against the working directory when no argument is given.
	 */
	private static final String GEN_PROFILES_DIR = "../../../../MIMB/sdk/Profiles/profiles/";
	
	
	/**
	 * Loads the profiles in the given file or directory and, when an "ids" directory
	 * exists next to it, checks the profile IDs against it.
	 */
	public static void main(String[] args) throws MIRException, IOException {
		MIRLogger.init(new LogEventHandler[]{handler});
		File profiledir = null;
		if (args.length>0)
			profiledir = new File(args[0]);
		else
			profiledir = new File(GEN_PROFILES_DIR);
		if (!profiledir.exists()){
			System.err.println("Profile does not exist:" + profiledir.getCanonicalPath());
			System.exit(-1);
			return;
		}
		System.out.println("Processing: " +  profiledir.getCanonicalPath());
		
		// Resolved as the sibling "ids" directory of the profile path. A null value turns off
		// every ID check below.
		File profileIdsDir = new File(profiledir, "../ids");
		if (!profileIdsDir.exists() || !profileIdsDir.isDirectory())
			profileIdsDir = null; // don't check for IDs
		
		boolean ok = processDirectory(profiledir, profileIdsDir);
		System.exit(ok?0:-1);
	}
	
	
	/**
	 * Each subdirectory is paired with the same-named subdirectory of idsdir, and only ".xml"
	 * files are loaded. The non-short-circuit &= keeps processing after a failure, so every file
	 * is still reported while any single failure makes the result false.
	 */
	private static boolean processDirectory(File profldir, File idsdir) {
		// iterate through all profiles within the dir
		boolean ok = true;
		if (profldir.isDirectory()) {
			for (File file : profldir.listFiles()) {
				if (file.isDirectory()) {
					ok &= processDirectory(new File(profldir, file.getName()), idsdir==null?null:new File(idsdir, file.getName()));
				}
				if (file.getName().endsWith(".xml")) {
					ok &= loadProfile(new File(profldir, file.getName()), idsdir==null?null:new File(idsdir, file.getName()));
				}
			}
		} else {
			ok &= loadProfile(profldir, idsdir);
		}
		return ok;
	}

	private static boolean loadProfile(File profile, File idsfile) {
		// The profile skipped by name below counts as passing.
		boolean ok = true;
		// don't verify the Meta Integration profile
		if (profile.getName().equals("Meta Integration.xml"))
			return ok;

		boolean warnings = false;
		Exception exception = null;
		try {
			// always load the Profile to see if all properties/links/etc are correct
			MIRProfile mirProfile = MIRProfile.load(profile);
			// Errors make the result fail. Warnings only cause the log to be printed and leave the
			// result unchanged.
			ok &= !mirProfile.isErrorsInProfile;
			warnings |= mirProfile.isWarningsInProfile;
			
			// check for profile IDs
			if (idsfile!=null && idsfile.exists()){
				HashMap<String, Integer> entity_ids = new HashMap<>();
				HashMap<String, Integer> property_ids = new HashMap<>();
				HashMap<String, Integer> link_ids = new HashMap<>();
				HashMap<String, Integer> group_ids = new HashMap<>();
				
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(idsfile);
				Element rootElement = document.getDocumentElement();
				int profileId = Integer.parseInt(rootElement.getAttribute("id"));
				
				// getElementsByTagName searches all descendants. A repeated name keeps the ID of
				// its last occurrence.
				NodeList entities = rootElement.getElementsByTagName("Entity");
				for (int i=0; i<entities.getLength(); i++) {
					final Element entElem = (Element) entities.item(i);
					final String name = entElem.getAttribute("name");
					final int id = Integer.parseInt(entElem.getAttribute("id"));
					entity_ids.put(name, id);
				}
				NodeList properties = rootElement.getElementsByTagName("Property");
				for (int i=0; i<properties.getLength(); i++) {
					final Element propElem = (Element) properties.item(i);
					final String name = propElem.getAttribute("name");
					final int id = Integer.parseInt(propElem.getAttribute("id"));
					property_ids.put(name, id);
				}
				NodeList links = rootElement.getElementsByTagName("Link");
				for (int i=0; i<links.getLength(); i++) {
					final Element linkElem = (Element) links.item(i);
					final String name = linkElem.getAttribute("name");
					final int id = Integer.parseInt(linkElem.getAttribute("id"));
					link_ids.put(name, id);
				}
				NodeList groups = rootElement.getElementsByTagName("Group");
				for (int i=0; i<groups.getLength(); i++) {
					final Element group = (Element) groups.item(i);
					final String name = group.getAttribute("name");
					final int id = Integer.parseInt(group.getAttribute("id"));
					group_ids.put(name, id);
				}
				
				// check all the IDs that are defined in the profile
				for (MIRProfileEntity entity : mirProfile.getProfileEntities()) {
					// Only entity IDs are compared by value, after combining the profile ID with
					// the entity's local ID. Properties, link role names and groups only need
					// their name to appear in the ids file, and links with an empty role name are
					// not checked.
					Integer id = entity_ids.get(entity.getName());
					if (id==null){
						ok = false;
						PRFLR.ERR_IN_PROFILE.log(mirProfile.getName(), "Missing id for entity: " + entity.getName());
					} else {
						if (MIRProfileId.getId(profileId, id) != entity.getId()){
							ok = false;
							PRFLR.ERR_IN_PROFILE.log(mirProfile.getName(), "Id mismatch for entity: " + entity.getName());
						}
					}
					if (entity.getProfileAttributes()!=null){
						for (MIRProfileProperty ppa : entity.getProfileAttributes()) {
							if (!property_ids.containsKey(ppa.getName())){
								ok = false;
								PRFLR.ERR_IN_PROFILE.log(mirProfile.getName(), "Missing id for property: " + ppa.getName());
							}
						}
					}
					if (entity.getProfileLinks()!=null){
						for (MIRProfileLink profileLink : entity.getProfileLinks()) {
							if (!profileLink.getRoleName().isEmpty() && !link_ids.containsKey(profileLink.getRoleName())){
								ok = false;
								PRFLR.ERR_IN_PROFILE.log(mirProfile.getName(), "Missing id for link role name: " + profileLink.getRoleName());
							}
						}
					}
					if (entity.getGroups()!=null) {
						for (MIRProfileGroup group : entity.getProfileGroups()) {
							if (!group_ids.containsKey(group.getName())){
								ok = false;
								PRFLR.ERR_IN_PROFILE.log(mirProfile.getName(), "Missing id for group: " + group.getName());
							}
						}
					}
				}
			}
			
			
		} catch (MIRException | IOException | ParserConfigurationException | SAXException e) {
			ok = false;
			exception = e;
		}

		// Buffered events are printed for failed profiles and for profiles with warnings, followed
		// by any caught exception's stack trace.
		if (!ok || warnings) {
			// print errors
			for (LogEvent event : handler.getEvents()) {
				System.err.println(event.toString());
				System.err.flush();
			}
			if (exception!=null)
				exception.printStackTrace();
		}
		handler.clear();
		return ok;
	}
}
