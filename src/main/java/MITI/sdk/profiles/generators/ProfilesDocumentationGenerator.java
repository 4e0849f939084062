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
import java.util.Set;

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
			String ids[] = MIRProfiler.getProfileNames();
			for (String id : ids) {
				MIRProfile profile = MIRProfiler.getProfile(id);
				printProfile(root, profile);
			}

			// write profile entities properties
			for (String id : ids) {
				MIRProfile profile = MIRProfiler.getProfile(id);
				MIRProfileEntity [] entities = profile.getProfileEntities();
				for (MIRProfileEntity entity : entities) {
					printEntityProperties(root, profile, entity);
				}
			}
			
			// write links for profile entities
			for (String id : ids) {
				MIRProfile profile = MIRProfiler.getProfile(id);
				MIRProfileEntity [] entities = profile.getProfileEntities();
				for (MIRProfileEntity entity : entities) {
					printEntityLinks(root, profile, entity);
				}
			}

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
		if (outputStream instanceof FileOutputStream) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void printProfile(Element root, MIRProfile profile) {
		Element edd = root.getOwnerDocument().createElement("Profile");
		edd.setAttribute("profileId", String.valueOf(profile.getProfileId()));
		edd.setAttribute("profileName", profile.getName());
		root.appendChild(edd);
	}

	private static void printEntityProperties(Element root, MIRProfile profile, MIRProfileEntity entity) {
		Element edd = root.getOwnerDocument().createElement("Entity");
		edd.setAttribute("profileId", String.valueOf(profile.getProfileId()));
		edd.setAttribute("entityId", String.valueOf(entity.getId()));
		edd.setAttribute("entityName", entity.getName());
		edd.setAttribute("entityElementType", MIRElementType.getName(entity.getElementType()));
		Condition condition = entity.getCondition();
		edd.setAttribute("entityCondition", condition != null ? condition.toString() : "");
		root.appendChild(edd);

		MIRProfileProperty[] props = entity.getProfileAttributes();
		for (MIRProfileProperty prop : props) {
			printProperty(edd, prop);
		}
	}

	private static void printEntityLinks(Element root, MIRProfile profile, MIRProfileEntity entity) {
		Map groups = entity.getGroups();
		MIRProfileGroup group;
		MIRProfileLink[] links;
		if (groups != null) {
			for (String group_id : (Set<String>) groups.keySet()) {
				group = (MIRProfileGroup) groups.get(group_id);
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
		Element edd = root.getOwnerDocument().createElement("Link");
		String groupName = group != null ? group.getName() : "";
		int groupPosition = group != null ? group.getPosition() : 0;
		edd.setAttribute("profileId", String.valueOf(profile.getProfileId()));
		edd.setAttribute("entityId", String.valueOf(entity.getId()));
		edd.setAttribute("groupName", groupName);
		edd.setAttribute("groupPosition", String.valueOf(groupPosition));
		edd.setAttribute("linkPath", String.valueOf(link.getPath()));
		edd.setAttribute("linkRoleName", link.getRoleName());
		edd.setAttribute("linkGroupName", link.getGroupName());
		edd.setAttribute("linkType", link.getType() == 3 ? "AGGREGATION" : "REFERENCE");
		edd.setAttribute("linkPosition", String.valueOf(link.getPosition()));
		StringBuffer children = new StringBuffer();
		for (MIRProfileEntity child : link.getChildren()) {
			if (children.length() > 0)
				children.append(",");
			children.append(child.getName());
		}
		edd.setAttribute("linkChildrenEntities", children.toString());
		root.appendChild(edd);
	}

	private static void printProperty(Element edd, MIRProfileProperty prop) {
		Element e = edd.getOwnerDocument().createElement("Property");
		e.setAttribute("propertyPath", String.valueOf(prop.getPath()));
		e.setAttribute("propertyName", prop.getName());
		e.setAttribute("propertyPosition", String.valueOf(prop.getPosition()));
		edd.appendChild(e);
	}
}
