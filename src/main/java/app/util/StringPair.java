package app.util;

/**
 * The language argument is accepted but not stored.
 */
public class StringPair {
    private String second;
    private String first;

    public StringPair(String toFindString, String replacementString, String language) {
        this.first = toFindString;
        this.second = replacementString;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
