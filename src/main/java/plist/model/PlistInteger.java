/*
 * Integer node whose value stays null until setValue parses trimmed text; non-numeric text throws
 * NumberFormatException.
 */
package plist.model;

/**
 * integer value
 * 
 */
public class PlistInteger extends PlistObject
{
    protected Integer value;

    public PlistInteger()
    {
        setType(PlistType.INTEGER);
    }

    public Integer getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = new Integer(Integer.parseInt(value.trim()));
    }
}
