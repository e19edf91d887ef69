/*
 * Stores a plist dictionary as a sorted map from key to node. The typed getters all go through
 * lookup, which also resolves dotted paths into nested dictionaries.
 */
package plist.model;

import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * A Map containing PListObjects
 * 
 */
public class PlistDict extends PlistObject
{
    /**
     * The TreeMap keeps keys sorted, so toString lists them alphabetically, and put with a null
     * key throws NullPointerException.
     */
    protected Map<String, PlistObject> entries = new TreeMap<String, PlistObject>();

    public PlistDict()
    {
        setType(PlistType.DICT);
    }

    public Map<String, PlistObject> getEntries()
    {
        return entries;
    }

    public PlistString getString(String key)
    {
        return lookup(key);
    }

    public PlistArray getArray(String key)
    {
        return lookup(key);
    }

    public PlistInteger getInteger(String key)
    {
        return lookup(key);
    }

    /**
     * Resolves a dot separated key path through nested dictionaries.
     */
    public <E extends PlistObject> E lookup(String key)
    {
        E result = null;

        StringTokenizer tokens = new StringTokenizer(key, ".");
        if (tokens.hasMoreTokens())
        {
            Map<String, PlistObject> entries = this.entries;
            while (tokens.hasMoreTokens())
            {
                // Each token goes one level deeper. The first token that maps to a non-dictionary,
                // or to nothing, ends the walk with that value, so "general.time_zone" returns the
                // node stored under time_zone inside the general dictionary.
                result = (E)entries.get(tokens.nextToken());
                if (result instanceof PlistDict)
                {
                    entries = ((PlistDict)result).getEntries();
                }
                else
                {
                    return result;
                }
            }
        }
        // Reached when the key has no tokens or every token named a dictionary. In that case the
        // whole key, dots included, is looked up in this dictionary's own map.
        result = (E)entries.get(key);
        return result;
    }

    public void put(String key, PlistObject obj)
    {
        entries.put(key, obj);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = entries.keySet();
        for (String key : keys)
        {
            sb.append("key=").append(key).append(entries.get(key).toString());
        }

        return sb.toString();
    }

}
