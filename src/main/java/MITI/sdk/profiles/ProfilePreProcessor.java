package MITI.sdk.profiles;

import MITI.MIRException;
import MITI.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Expands a profile source in place: each {@code <Include file="F"/>} is replaced by the child elements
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
		for (Element define : elements(nl))
		{
			defines.put(define.getAttribute("name"), define);
			define.getParentNode().removeChild(define);
		}

		includeDefines(root);
	}

	private void includeFiles(Element element, File base) throws MIRException
	{
		for (Element child : elements(element.getChildNodes()))
		{
			if (!child.getTagName().equals("Include") || !child.hasAttribute("file"))
			{
				includeFiles(child, base);
				continue;
			}

			File included = new File(base.getParentFile(), child.getAttribute("file"));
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
			for (Element node : elements(includedRoot.getChildNodes()))
				element.insertBefore(element.getOwnerDocument().importNode(node, true), child);
			element.removeChild(child);
		}
	}

	private void includeDefines(Element element) throws MIRException
	{
		for (Element child : elements(element.getChildNodes()))
		{
			if (child.getTagName().equals("Include"))
				replace(child);
			else
				includeDefines(child);
		}
	}

	private void replace(Element include) throws MIRException
	{
		String name = include.getAttribute("name");
		Element define = defines.get(name);
		if (define == null)
			throw new MIRException("Unknown include name: " + name);

		Node parent = include.getParentNode();
		for (Element node : elements(define.getChildNodes()))
		{
			Element copy = (Element) parent.getOwnerDocument().importNode(node, true);
			parent.insertBefore(copy, include);
			if (copy.getTagName().equals("Include"))
				replace(copy);
			else
				includeDefines(copy);
		}
		parent.removeChild(include);
	}

	private static List<Element> elements(NodeList nl)
	{
		List<Element> result = new ArrayList<Element>();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i) instanceof Element)
				result.add((Element) nl.item(i));
		return result;
	}
}
