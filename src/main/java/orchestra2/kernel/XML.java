/*
 * Thin helpers over DOM: getAttributeValue gives the empty string for a missing attribute, per
 * Element.getAttribute.
 */
package orchestra2.kernel;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Small helpers for the DOM of the concert file.
 */
public class XML
{

	public static String getAttributeValue(Element e, String name)
	{
		return e.getAttribute(name);
	}

	public static String getChildText(Element e, String name)
	{
		// Only direct children are searched; the first element with that name gives its trimmed
		// text, and null is returned when none matches.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
			{
				return n.getTextContent().trim();
			}
		}
		return null;
	}

	public static Document createDomDocumentFromReader(Reader r) throws ReadException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(r));
		}
		catch (Exception e)
		{
			// Any parser or configuration exception is rethrown as a ReadException carrying only
			// its message.
			throw new ReadException(e.getMessage());
		}
	}
}
