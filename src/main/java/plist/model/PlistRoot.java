package plist.model;

/**
 * a parsed plist document, holding its top-level object
 */
public class PlistRoot
{
    private PlistObject root;

    public PlistRoot(PlistObject root)
    {
        this.root = root;
    }

    public PlistObject getRoot()
    {
        return root;
    }
}
