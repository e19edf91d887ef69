/*
 * Floating-point node whose value stays null until setValue trims and parses text; unparsable text
 * throws NumberFormatException.
 */
package plist.model;

/**
 * floating point
 */
public class PlistReal extends PlistObject
{
    protected Float value;

    public PlistReal()
    {
        setType(PlistType.REAL);
    }

    public void setValue(String val)
    {
        this.value = new Float(Float.parseFloat(val.trim()));
    }

    public Float getValue()
    {
        return value;
    }

}
