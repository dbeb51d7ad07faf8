package unnamed;

import org.kxml2.io.KXmlParser;

/**
 kXML2's pull parser, with attributes read by getAttribute(namespace, name).
 */
public class XmlParser extends KXmlParser
{
    public String getAttribute(String namespace, String name)
    {
        return getAttributeValue(namespace, name);
    }
}
