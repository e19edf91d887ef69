package plist.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import plist.model.PlistArray;
import plist.model.PlistData;
import plist.model.PlistDate;
import plist.model.PlistDict;
import plist.model.PlistFalse;
import plist.model.PlistInteger;
import plist.model.PlistObject;
import plist.model.PlistReal;
import plist.model.PlistRoot;
import plist.model.PlistString;
import plist.model.PlistTrue;

/**
 * Builds the plist.model objects from the SAX events of an XML plist.
 */
public class PlistBinaryHandler extends DefaultHandler
{
    /**
     * Stays null until the first value element ends or the first dict or array starts; getPlist
     * exposes it as it stands.
     */
    private PlistRoot plist;
    /**
     * The open dict and array elements, innermost first.
     */
    private Deque<PlistObject> containers = new ArrayDeque<PlistObject>();
    /**
     * The last key element read. It stays set until the next key element, so every value put into
     * a dict takes the most recent key.
     */
    private String key;
    /**
     * SAX may deliver one element's text in several characters calls, so the pieces are collected
     * here until the element ends.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * Null until the first value element has started.
     */
    public PlistRoot getPlist()
    {
        return plist;
    }

    /**
     * The plist DOCTYPE names an external DTD; it is not fetched.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
    {
        // The empty source keeps the parser from opening the DTD's system id. Parsing goes on with
        // no declarations from it.
        return new InputSource(new StringReader(""));
    }

    /**
     * Dicts and arrays are created at their start tag. Every other value is built at its end tag,
     * once its text is complete.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // Cleared at every start tag, so a leaf element's text is only what came after its own
        // start. Whitespace between tags is dropped here too.
        text.setLength(0);
        if (qName.equals("dict"))
        {
            PlistDict dict = new PlistDict();
            // Added before it is pushed, so it goes into the enclosing container and not into
            // itself.
            add(dict);
            containers.push(dict);
        }
        else if (qName.equals("array"))
        {
            PlistArray array = new PlistArray();
            add(array);
            containers.push(array);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        String value = text.toString();
        if (qName.equals("dict") || qName.equals("array"))
        {
            // Only closes the container, which was already added at its start tag.
            containers.pop();
        }
        else if (qName.equals("key"))
        {
            key = value;
        }
        else if (qName.equals("string"))
        {
            PlistString string = new PlistString();
            string.setValue(value);
            add(string);
        }
        else if (qName.equals("integer"))
        {
            PlistInteger integer = new PlistInteger();
            integer.setValue(value);
            add(integer);
        }
        else if (qName.equals("real"))
        {
            PlistReal real = new PlistReal();
            real.setValue(value);
            add(real);
        }
        else if (qName.equals("date"))
        {
            PlistDate date = new PlistDate();
            date.setValue(value);
            add(date);
        }
        else if (qName.equals("data"))
        {
            PlistData data = new PlistData();
            // Leading and trailing whitespace around the element's text is stripped before it is
            // handed over.
            data.writeData(value.trim(), true);
            add(data);
        }
        else if (qName.equals("true"))
        {
            add(new PlistTrue());
        }
        else if (qName.equals("false"))
        {
            add(new PlistFalse());
        }
    }

    /**
     * The first value becomes the root; later ones go into the innermost open dict under the last
     * key read, or at the end of the innermost open array.
     */
    private void add(PlistObject value)
    {
        // Null when no dict or array is open. A value that arrives after the root then matches no
        // branch and is dropped.
        PlistObject parent = containers.peek();
        if (plist == null)
        {
            plist = new PlistRoot(value);
        }
        else if (parent instanceof PlistDict)
        {
            ((PlistDict)parent).put(key, value);
        }
        else if (parent instanceof PlistArray)
        {
            ((PlistArray)parent).add(value);
        }
    }
}
