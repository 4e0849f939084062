/*
 * Checks the mpath parser against the meta model: attributes and links resolve only on the given
 * class or its ancestors, a link path is followed part by part from the class each part reaches,
 * and a parsed condition matches values and prints back to its own text.
 */
package MITI.sdk.mpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.sdk.MIRElementType;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.Condition;
import MITI.server.services.common.mir.LinkIdentifier;
import MITI.server.services.common.mir.ObjectIdentifier;

import org.junit.jupiter.api.Test;

class ParserTest
{
	private static final short CLASS = MIRElementType.getByName("Class");
	private static final short MODEL = MIRElementType.getByName("Model");

	@Test
	void attributesParseOnTheClassAndItsAncestorsOnly()
	{
		assertEquals(174, Parser.parseAttribute(CLASS, "@Name").getId());
		assertEquals("@NativeType", Parser.parseAttribute(CLASS, "@NativeType").toMPath());
		assertNull(Parser.parseAttribute(MODEL, "@NativeType"));
		assertNull(Parser.parseAttribute(CLASS, "@Unknown"));
		// Without the leading @ the text is not read as an attribute.
		assertNull(Parser.parseAttribute(CLASS, "Name"));
	}

	@Test
	void linksFollowEachPartFromTheClassReachedSoFar()
	{
		assertNull(Parser.parseLink(MIRElementType.getByName("Package"), "Feature"));
		// Model reaches Package, but Feature is not a link of that class, so the whole path fails.
		assertNull(Parser.parseLink(MODEL, "Package/Feature"));

		LinkIdentifier link = Parser.parseLink(MODEL, "Package/Classifier");
		assertEquals("Package/Classifier", link.toMPath());
		assertEquals(MIRElementType.getByName("Classifier"), link.destinationElementType());

		LinkIdentifier reverse = link.reverseLink();
		// Reversing takes each link's reverse in the opposite order: Package/Classifier walks back
		// as OwnerPackage then OwnerModel, ending at Model.
		assertEquals("OwnerPackage/OwnerModel", reverse.toMPath());
		assertEquals(MODEL, reverse.destinationElementType());
		assertEquals(link, reverse.reverseLink());
		assertEquals("Feature", Parser.parseLink(CLASS, "Feature").toMPath()); // a link of the superclass Classifier
	}

	@Test
	void conditionsMatchTheLiteralAndRoundTrip()
	{
		Condition condition = Parser.parseCondition(CLASS, "@NativeType='TABLE'");
		AttributeValue table = new AttributeValue(Parser.parseAttribute(CLASS, "@NativeType"), "TABLE");
		// Built from the first value, so it names the same attribute with another value.
		AttributeValue view = new AttributeValue(table, "VIEW");
		assertTrue(condition.match(new AttributeValue[] { table }));
		assertFalse(condition.match(new AttributeValue[] { view }));
		assertFalse(condition.match(new AttributeValue[0]));

		assertEquals("@NativeType='TABLE'", condition.toMPath());
		assertEquals(condition, Parser.parseCondition(CLASS, condition.toMPath()));
		// The literal must be quoted.
		assertNull(Parser.parseCondition(CLASS, "@NativeType=TABLE"));
		assertNull(Parser.parseCondition(CLASS, "@Unknown='TABLE'"));
		// An attribute identified by an object prints as @UDP with that object's model and object
		// ids.
		assertEquals("@UDP(1,9)='Sales team'", new Condition(new AttributeIdentifier(new ObjectIdentifier(1, 9)), "Sales team").toString());
	}
}
