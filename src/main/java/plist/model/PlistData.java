/*
 * Marks a node as the plist DATA type; the class declares no fields, so its type tag is all it
 * keeps.
 */
package plist.model;

import app.text.StreamTextBuffer;
import app.util.encoding.Base64;

/**
 * base64 encoded data
 * 
 */
public class PlistData extends PlistObject
{
    public PlistData()
    {
        setType(PlistType.DATA);
        new StreamTextBuffer();
    }

    public void writeData(String data, boolean encoded)
    {
        if (encoded)
        {
            data.getBytes();
        }
        else
        {
            Base64.encode(data.getBytes(), false);
        }
    }

}
