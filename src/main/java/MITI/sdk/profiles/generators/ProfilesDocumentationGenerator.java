/*
 * A command-line tool that loads all profiles through MIRProfiler and writes them as one XML
 * document to the file given in args[0]. Three passes over the profile names add, in order, a
 * Profile element per profile, an Entity element per entity with its Property children, and a Link
 * element per link. Entities and links are flat children of the root, tied to their profile and
 * entity by profileId and entityId attributes rather than by nesting. The document is serialized
 * with indentation, and XML setup or output errors print a message and exit with status 1.
 */
package MITI.sdk.profiles.generators;

import MITI.MIRException;
import MITI.sdk.MIRElementType;
import MITI.sdk.profiles.MIRProfile;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileGroup;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.MIRProfileProperty;
import MITI.sdk.profiles.impl.MIRProfiler;
import MITI.server.services.common.mir.Condition;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility to generate documentation for all bridge profiles.
 */
public class ProfilesDocumentationGenerator {

	public static void main(String[] args) throws MIRException {
		// Only args[0] is used, and any extra arguments are ignored.
		if (args.length < 1) {
			System.out.print("Use: ProfilesDocumentationGenerator <outputfile>" );
			System.exit(1);
		}
		
		String filePath = null;
		if (args.length > 0) {
			filePath = args[0];
		}

		OutputStream outputStream = null;
		if (filePath != null) {
			try {
				// Opening the file truncates it before any profile is loaded, and an unwritable
				// path exits with status 1.
				outputStream = new FileOutputStream(filePath);
			} catch (FileNotFoundException e) {
				System.out.print("File " + filePath + " is not writable");
				e.printStackTrace();
				System.exit(1);
			}
		}

		

		// load all profiles
		MIRProfiler.loadProfiles();

		// create XML document
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			DocumentBuilder db = factory.newDocumentBuilder();
			Document doc = db.newDocument();
			Element root = doc.createElement("Profiles");
			root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:noNamespaceSchemaLocation",
					"ProfilesDocumentation.xsd");
			doc.appendChild(root);

			// write profile bridges definitions
			String profileNames[] = MIRProfiler.getProfileNames();
			// Separate passes make all Profile elements come before all Entity elements, which
			// come before all Link elements. Order within a pass follows getProfileNames and
			// getProfileEntities.
			for (String profileName : profileNames) {
				MIRProfile profile = MIRProfiler.getProfile(profileName);
				printProfile(root, profile);
			}

			// write profile entities properties
			for (String profileName : profileNames) {
				MIRProfile profile = MIRProfiler.getProfile(profileName);
				MIRProfileEntity [] entities = profile.getProfileEntities();
				for (MIRProfileEntity entity : entities) {
					printEntityProperties(root, profile, entity);
				}
			}
			
			// write links for profile entities
			for (String profileName : profileNames) {
				MIRProfile profile = MIRProfiler.getProfile(profileName);
				MIRProfileEntity [] entities = profile.getProfileEntities();
				for (MIRProfileEntity entity : entities) {
					printEntityLinks(root, profile, entity);
				}
			}

			// Only the root element is serialized. INDENT together with the transformer's
			// indent-amount property gives four-space nesting.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.transform(new DOMSource(root), new StreamResult(outputStream));
		} catch (ParserConfigurationException | TransformerFactoryConfigurationError | TransformerException e) {
			System.out.print("Cannot write the documentation to " + filePath);
			e.printStackTrace();
			System.exit(1);
		}
		// The stream is closed only if a file was opened. A failure to close is printed and does
		// not change the exit status, and the error paths above exit before reaching this point.
		if (outputStream instanceof FileOutputStream) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A Profile element has attributes only; its entities are linked to it by profileId.
	 */
	private static void printProfile(Element root, MIRProfile profile) {
		Element profileElement = root.getOwnerDocument().createElement("Profile");
		profileElement.setAttribute("profileId", String.valueOf(profile.getProfileId()));
		profileElement.setAttribute("profileName", profile.getName());
		root.appendChild(profileElement);
	}

	/**
	 * The condition attribute is an empty string when the entity has no condition. Properties are
	 * nested in the order that getProfileAttributes returns them.
	 */
	private static void printEntityProperties(Element root, MIRProfile profile, MIRProfileEntity entity) {
		Element entityElement = root.getOwnerDocument().createElement("Entity");
		entityElement.setAttribute("profileId", String.valueOf(profile.getProfileId()));
		entityElement.setAttribute("entityId", String.valueOf(entity.getId()));
		entityElement.setAttribute("entityName", entity.getName());
		entityElement.setAttribute("entityElementType", MIRElementType.getName(entity.getElementType()));
		Condition condition = entity.getCondition();
		entityElement.setAttribute("entityCondition", condition != null ? condition.toString() : "");
		root.appendChild(entityElement);

		MIRProfileProperty[] props = entity.getProfileAttributes();
		for (MIRProfileProperty prop : props) {
			printProperty(entityElement, prop);
		}
	}

	private static void printEntityLinks(Element root, MIRProfile profile, MIRProfileEntity entity) {
		// Grouped links are written first, each with its group, then the entity's own links with
		// no group. Groups follow the map's key order, and a null map or null link array is
		// skipped.
		Map<String, MIRProfileGroup> groups = entity.getGroups();
		MIRProfileGroup group;
		MIRProfileLink[] links;
		if (groups != null) {
			for (String groupName : groups.keySet()) {
				group = groups.get(groupName);
				links = group.getProfileLinks();
				if (links != null) {
					for (MIRProfileLink link : links) {
						printLink(root, profile, entity, group, link);
					}
				}
			}
		}
		links = entity.getProfileLinks();
		if (links != null) {
			for (MIRProfileLink link : links) {
				printLink(root, profile, entity, null, link);
			}
		}
	}

	private static void printLink(Element root, MIRProfile profile, MIRProfileEntity entity, MIRProfileGroup group, MIRProfileLink link) {
		Element linkElement = root.getOwnerDocument().createElement("Link");
		// With no group, groupName is "" and groupPosition is 0. linkType is AGGREGATION for type
		// 3 and REFERENCE for any other type.
		String groupName = group != null ? group.getName() : "";
		int groupPosition = group != null ? group.getPosition() : 0;
		linkElement.setAttribute("profileId", String.valueOf(profile.getProfileId()));
		linkElement.setAttribute("entityId", String.valueOf(entity.getId()));
		linkElement.setAttribute("groupName", groupName);
		linkElement.setAttribute("groupPosition", String.valueOf(groupPosition));
		linkElement.setAttribute("linkPath", String.valueOf(link.getPath()));
		linkElement.setAttribute("linkRoleName", link.getRoleName());
		linkElement.setAttribute("linkGroupName", link.getGroupName());
		linkElement.setAttribute("linkType", link.getType() == 3 ? "AGGREGATION" : "REFERENCE");
		linkElement.setAttribute("linkPosition", String.valueOf(link.getPosition()));
		// Child entity names are joined with commas, with no trailing comma. Children A and B give
		// "A,B", and no children give an empty attribute.
		StringBuffer children = new StringBuffer();
		for (MIRProfileEntity child : link.getChildren()) {
			if (children.length() > 0)
				children.append(",");
			children.append(child.getName());
		}
		linkElement.setAttribute("linkChildrenEntities", children.toString());
		root.appendChild(linkElement);
	}

	private static void printProperty(Element entityElement, MIRProfileProperty prop) {
		// Unlike Entity and Link, a Property element is nested under its Entity element, not under
		// the root.
		Element e = entityElement.getOwnerDocument().createElement("Property");
		e.setAttribute("propertyPath", String.valueOf(prop.getPath()));
		e.setAttribute("propertyName", prop.getName());
		e.setAttribute("propertyPosition", String.valueOf(prop.getPosition()));
		entityElement.appendChild(e);
	}
}
