/*
 * Node for the boolean true keyword; it carries only its TRUE type tag.
 */
package plist.model;

/**
 * keyword true
 */
public class PlistTrue extends PlistObject
{
    public PlistTrue()
    {
        setType(PlistType.TRUE);
    }
}
