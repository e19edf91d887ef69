/*
 * Base node that stores the type tag each subclass sets in its constructor; callers branch on
 * getType before casting.
 */
package plist.model;

import java.io.Serializable;

/**
 * base class for plist types
 * 
 */
public class PlistObject implements Cloneable, Serializable
{
    private PlistType type;

    public PlistType getType()
    {
        return type;
    }

    public void setType(PlistType type)
    {
        this.type = type;
    }

}
