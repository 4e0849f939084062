/*
 * Turns mpath text into metamodel ids by looking names up on the meta class of an element type.
 * parseLink walks a "/" path one step at a time, and each step is looked up on the destination
 * class of the step before. For example, "Package/Classifier" from Model yields link 3 and then
 * link 7.
 */
package MITI.sdk.mpath;

import MITI.sdk.MIRMetaAttribute;
import MITI.sdk.MIRMetaClass;
import MITI.sdk.MIRMetaLink;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.Condition;
import MITI.server.services.common.mir.LinkIdentifier;

/**
 * Parses the mpath of attributes (@Name), links (Link or Link/Link) and conditions (@Attribute='literal')
 * for a class. Each method returns null when the text does not parse for that class.
 */
public class Parser
{
	public static AttributeIdentifier parseAttribute(short elementType, String path)
	{
		MIRMetaClass metaClass = MIRMetaClass.getByElementType(elementType);
		// The path must start with "@", and an element type with no meta class gives null.
		if (metaClass == null || !path.startsWith("@"))
			return null;

		MIRMetaAttribute attribute = metaClass.getAttributeByName(path.substring(1));
		return attribute == null ? null : new AttributeIdentifier(attribute.getID());
	}

	public static LinkIdentifier parseLink(short elementType, String path)
	{
		MIRMetaClass metaClass = MIRMetaClass.getByElementType(elementType);
		String[] names = path.split("/");
		short[] linkIds = new short[names.length];
		for (int i = 0; i < names.length; i++)
		{
			MIRMetaLink found = null;
			// When several links of the class share a name, the last one in getLinks order is
			// kept, so an own link wins over an inherited one.
			if (metaClass != null)
				for (MIRMetaLink link : metaClass.getLinks())
					if (link.getName().equals(names[i]))
						found = link;
			if (found == null)
				return null;

			linkIds[i] = found.getID();
			// The next name is resolved on the class this link leads to.
			metaClass = found.getDestinationMetaClass();
		}
		return new LinkIdentifier(linkIds);
	}

	public static Condition parseCondition(short elementType, String text)
	{
		// The text is split at the first '=', so "@Name='a=b'" gives the value a=b.
		int equals = text.indexOf('=');
		if (equals < 0)
			return null;

		String literal = text.substring(equals + 1).trim();
		// The literal needs at least two characters, so a lone "'" fails and "''" gives an empty
		// value.
		if (literal.length() < 2 || !literal.startsWith("'") || !literal.endsWith("'"))
			return null;

		AttributeIdentifier attribute = parseAttribute(elementType, text.substring(0, equals).trim());
		return attribute == null ? null : new Condition(attribute, literal.substring(1, literal.length() - 1));
	}
}
