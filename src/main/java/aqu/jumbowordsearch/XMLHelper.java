package aqu.jumbowordsearch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the puzzle, pack_info and saved-progress XML files with the DOM parser.
 */
public class XMLHelper {
    /**
     * Parses the stream, closes it and returns the root element, or null when it can't be read.
     */
    public static Element getXMLFromFile(final InputStream in) {
        try (InputStream stream = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
        }
        catch (Exception exc) {
            return null;
        }
    }

    public static Element getXMLFromFile(final File file) {
        try {
            return getXMLFromFile(new FileInputStream(file));
        }
        catch (IOException exc) {
            return null;
        }
    }

    public static String getNodeText(final Element parent, final String name) {
        return getUniqueElement(parent, name).getTextContent().trim();
    }

    public static int getNodeInt(final Element parent, final String name) {
        return Integer.parseInt(getNodeText(parent, name));
    }

    public static long getNodeLong(final Element parent, final String name) {
        return Long.parseLong(getNodeText(parent, name));
    }

    /**
     * The first child element of that name; the files hold only one.
     */
    public static Element getUniqueElement(final Element parent, final String name) {
        return getChildrenByName(parent, name).get(0);
    }

    public static ArrayList<Element> getChildrenByName(final Element parent, final String name) {
        final ArrayList<Element> children = new ArrayList<>();
        final NodeList nodes = parent.getChildNodes();
        for(int x = 0; x < nodes.getLength(); x++) {
            final Node node = nodes.item(x);
            if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
                children.add((Element)node);
            }
        }
        return children;
    }
}
