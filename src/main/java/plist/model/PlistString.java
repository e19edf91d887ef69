/*
 * String node whose text lives in a StreamTextBuffer; setValue calls resetBuffer and appends to
 * what it returns, and getValue turns getBuffer into a String.
 */
package plist.model;

import app.text.StreamTextBuffer;

/**
 * a text string
 */
public class PlistString extends PlistObject
{
    protected StreamTextBuffer text;

    public PlistString()
    {
        setType(PlistType.STRING);
        text = new StreamTextBuffer();
    }

    public String getValue()
    {
        return text.getBuffer().toString();
    }

    public void setValue(String value)
    {
        text.resetBuffer().append(value);
    }
}
