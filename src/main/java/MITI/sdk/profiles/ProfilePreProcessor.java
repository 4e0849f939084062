package MITI.sdk.profiles;

import MITI.MIRException;
import MITI.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Expands a profile source in place: each {@code <Include file="F"/>} is replaced by the children
 * of the root of F (F relative to the including file), then each {@code <Include name="N"/>} by the
 * children of {@code <Define name="N">}, recursively. The Defines are dropped.
 */
public class ProfilePreProcessor
{
	private final File file;
	private final Element root;
	private final HashMap<String, Element> defines = new HashMap<String, Element>();

	public ProfilePreProcessor(File file, Element root)
	{
		this.file = file;
		this.root = root;
	}

	public void run() throws MIRException
	{
		includeFiles(root, file);

		NodeList nl = root.getElementsByTagName("Define");
		for (int i = nl.getLength() - 1; i >= 0; i--)
		{
			Element define = (Element) nl.item(i);
			defines.put(define.getAttribute("name"), define);
			define.getParentNode().removeChild(define);
		}

		NodeList includes = root.getElementsByTagName("Include");
		while (includes.getLength() > 0)
		{
			Element include = (Element) includes.item(0);
			Element define = defines.get(include.getAttribute("name"));
			if (define == null)
				throw new MIRException("Unknown include name: " + include.getAttribute("name"));
			replace(include, define);
		}
	}

	private static void includeFiles(Element element, File base) throws MIRException
	{
		NodeList includes = element.getElementsByTagName("Include");
		for (int i = includes.getLength() - 1; i >= 0; i--)
		{
			Element include = (Element) includes.item(i);
			if (!include.hasAttribute("file"))
				continue;

			File included = new File(base.getParentFile(), include.getAttribute("file"));
			Element includedRoot;
			try
			{
				includedRoot = XmlUtil.getDocumentBuilder().parse(included).getDocumentElement();
			}
			catch (ParserConfigurationException | SAXException | IOException e)
			{
				throw new MIRException("Cannot include the file '" + included.getPath() + "': " + e.getMessage(), e);
			}
			includeFiles(includedRoot, included);
			replace(include, includedRoot);
		}
	}

	/** Replaces the element by copies of the children of the source. */
	private static void replace(Element element, Element source)
	{
		for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling())
			element.getParentNode().insertBefore(element.getOwnerDocument().importNode(child, true), element);
		element.getParentNode().removeChild(element);
	}
}
