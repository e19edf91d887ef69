/*
 * Node for the boolean false keyword; it carries only its FALSE type tag.
 */
package plist.model;

/**
 * keyword false
 * 
 */
public class PlistFalse extends PlistObject
{
    public PlistFalse()
    {
        setType(PlistType.FALSE);
    }
}
