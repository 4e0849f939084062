/*
 * Writes two XML profile files from the MIR metamodel, looking up a metaclass for each element
 * type code from 0 to 356. printProfileEntities writes an Entity for each concrete metaclass.
 * printProfileDefinitions writes a Define for each metaclass, holding the properties and links
 * that class owns. Defines are written parent-first: a class is written only once its parent is
 * null or no longer pending. Property and link names come from the full attribute and association
 * type names, with the owner's element type name cut from the front and, for links, the
 * destination's name cut from the end.
 */
package MITI.sdk.profiles.generators;

import MITI.sdk.MIRAssociationType;
import MITI.sdk.MIRAttributeType;
import MITI.sdk.MIRElementType;
import MITI.sdk.MIRMetaAttribute;
import MITI.sdk.MIRMetaClass;
import MITI.sdk.MIRMetaLink;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.LinkIdentifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;

public class ProfileDefinitions {

	/**
	 * Abstract metaclasses and codes with no metaclass are skipped. Any failure, including opening
	 * the file, is rethrown as IllegalStateException, and try-with-resources closes the stream.
	 */
	public void printProfileEntities(File file) {
		try (PrintStream out = new PrintStream(new FileOutputStream(file))) {
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<Profile xsi:noNamespaceSchemaLocation=\"profile.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		
			for (short i=0; i < 357; i++){
				MIRMetaClass mc = MIRMetaClass.getByElementType(i);
				if (mc==null || mc.isAbstract()){
					continue;
				}
				String entity = MIRElementType.toString(mc.getElementType());
				out.println("\t<Entity name=\"" + entity + "\" class=\"" +mc.getName()+ "\">");
				// Includes the Define of the same name that printProfileDefinitions writes for
				// this metaclass.
				out.println("\t\t<Include name=\"" + mc.getName() + "\"/>");
				out.println("\t</Entity>");
			}
			out.println("</Profile>");
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	
	/**
	 * Unlike printProfileEntities, abstract metaclasses are kept here, because concrete classes
	 * Include them as parents.
	 */
	public void printProfileDefinitions(File file) {
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(file));
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.println("<Profile xsi:noNamespaceSchemaLocation=\"profile.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");

			// HashSet iteration order is unspecified, so the order of siblings in the output is
			// not fixed by this code.
			HashSet<MIRMetaClass> classes = new HashSet<MIRMetaClass>();

			for (short i = 0; i < 357; i++) {
				MIRMetaClass mc = MIRMetaClass.getByElementType(i);
				if (mc != null)
					classes.add(mc);
			}

			// print parents before their children
			while (!classes.isEmpty()) {
				Iterator<MIRMetaClass> iter = classes.iterator();
				// Each pass writes and removes every class whose parent is null or already
				// removed. iter.remove keeps the iterator valid while the set shrinks.
				while (iter.hasNext()) {
					MIRMetaClass mc = iter.next();
					MIRMetaClass p = mc.getParent();
					if (p == null || !classes.contains(p)) {
						printProfileEntityDefinitions(out, mc);
						iter.remove();
					}
				}
			}

			out.println("</Profile>");
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		} finally {
			if (out != null)
				out.close();
		}
	}

	private void printProfileEntityDefinitions(PrintStream out, MIRMetaClass mirmc) {
		out.println("\t<Define name=\"" + mirmc.getName() + "\">");
		if (mirmc.getParent() != null) {
			out.println("\t\t<Include name=\"" + mirmc.getParent().getName() + "\"/>");
		}

		// set of properties
		for (MIRMetaAttribute amc : mirmc.getAttributes()) {
			if (amc.getOwner() == mirmc) {
				printProfileProperty(out, amc);
			}
		}

		// Links are written grouped by type: type 3 first (marked isAggregation="true"), then 0,
		// then 1. Links of any other type are not written, and ID 809 is excluded below.
		byte[] order = {3, 0, 1};
				
		// set of links
		for (byte type : order) {
			for (MIRMetaLink lmc : mirmc.getLinks()) {
				if (lmc.getType() != type)
					continue;
				if (lmc.getOwner() == mirmc && lmc.getID() != 809)
					printProfileLink(out, lmc);
			}
		}
		
		out.println("\t</Define>");
	}

	private void printProfileProperty(PrintStream out, MIRMetaAttribute amc) {
		// Drops the owner's element type name plus one separator character. For example, a
		// 5-character owner name removes the first 6 characters.
		String name = MIRAttributeType.toString(amc.getID());
		int index = MIRElementType.toString(amc.getOwner().getID()).length();
		name = name.substring(index + 1);

		out.println("\t\t<Property path=\"" + getMPath(amc) + "\" name=\"" + capitalizeAcronyms(name) + "\"/>");
	}

	private String capitalizeAcronyms(String name) {
		// Matching ignores case and applies anywhere in the name, so "SqlUrlText" becomes
		// "SQLURLText".
		name = name.replaceAll("[sS][qQ][lL]", "SQL");
		name = name.replaceAll("[uU][rR][lL]", "URL");

		return name;
	}

	private void printProfileLink(PrintStream out, MIRMetaLink lmc) {
		// Strips the owner name plus one character from the front, then the destination name's
		// length from the end. For example, a 20-character name with a 5-character owner and a
		// 6-character destination keeps characters 6 to 13. The name attribute is omitted when
		// nothing is left, and orderBy is added only when the destination has a Position
		// attribute.
		String name = MIRAssociationType.toString(lmc.getID());
		int index = MIRElementType.toString(lmc.getOwner().getID()).length();
		name = name.substring(index + 1);
		index = MIRElementType.toString(lmc.getDestinationMetaClass().getID()).length();
		name = name.substring(0, name.length() - index);
		
		MIRMetaAttribute posAmc = lmc.getDestinationMetaClass().getAttributeByName("Position");

		out.println("\t\t<Link path=\"" + getMPath(lmc) + "\""
				+ (!name.isEmpty()?" name=\"" + name.trim() + "\"":"")
				+ (posAmc!=null?" orderBy=\"" + getMPath(posAmc) + "\"":"")
				+ " isAggregation=\"" + (lmc.getType() == 3?"true":"false") + "\"/>");
	}

	private String getMPath(MIRMetaAttribute amc) {
		// The path text comes from the identifier built from the meta ID.
		AttributeIdentifier id = new AttributeIdentifier(amc.getID());
		return id.toMPath();
	}

	private String getMPath(MIRMetaLink lmc) {
		LinkIdentifier id = new LinkIdentifier(lmc.getID());
		return id.toMPath();
	}
}
