/*
 * Provides small DOM helpers: a default document builder, a lookup of the direct child elements
 * with a given tag, and serialization of an element to text.
 */
package MITI.util;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtil
{
	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	/**
	 * Only direct children are scanned, not deeper descendants, and the tag must equal the node
	 * name exactly, including any prefix.
	 */
	public static List<Element> getChildElements(Element parent, String tag)
	{
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName()))
				result.add((Element) n);
		return result;
	}

	public static void printXml(Element element, StringBuffer out)
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The transformer's own declaration is suppressed so that the fixed UTF-8 declaration
			// added below appears exactly once, followed by a newline.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			// The text goes into the caller's buffer, appended after whatever it already holds.
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append(writer.toString());
		}
		catch (TransformerException e)
		{
			// A transform failure becomes an unchecked exception that keeps the original as its
			// cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
