package app.util;

/**
 * Section letters for fast scrolling through alphabetical lists.
 */
public class Alphabets {
    /**
     * Index 0 is the space, so A sits at index 1 and there are 27 sections.
     */
    public static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
}
