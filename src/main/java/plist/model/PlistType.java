package plist.model;

/**
 * the element types of a plist
 */
public enum PlistType
{
    DICT, ARRAY, STRING, INTEGER, REAL, TRUE, FALSE, DATE, DATA
}
