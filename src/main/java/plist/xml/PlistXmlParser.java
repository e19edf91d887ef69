package plist.xml;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Runs a SAX parse of an XML plist and hands every event to the handler.
 */
public class PlistXmlParser
{
    /**
     * Must be set before parse is called; every SAX event of the parse goes to this handler.
     */
    private DefaultHandler handler;

    public DefaultHandler getHandler()
    {
        return handler;
    }

    public void setHandler(DefaultHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Malformed XML is reported as IllegalStateException; the handler keeps what was read before
     * the error.
     */
    public void parse(InputStream is) throws IOException
    {
        try
        {
            // A fresh factory and parser are made on each call. The default factory is not
            // namespace-aware, so handlers should read element names from qName.
            SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
        }
        catch (SAXException e)
        {
            // Both checked parser exceptions are wrapped as unchecked; an IOException from the
            // stream still propagates as is.
            throw new IllegalStateException(e);
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
