package plist.model;

/**
 * floating point
 */
public class PlistReal extends PlistObject
{
    public PlistReal()
    {
        setType(PlistType.REAL);
    }

    public void setValue(String val)
    {
        // Whitespace is trimmed first; text that cannot be parsed throws NumberFormatException.
        new Float(Float.parseFloat(val.trim()));
    }

}
