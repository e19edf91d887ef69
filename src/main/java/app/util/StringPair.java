/*
 * Holds two strings given to the constructor and returns them through getFirst and getSecond.
 */
package app.util;

public class StringPair {
    private String second;
    private String first;

    public StringPair(String first, String second, String language) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
