/*
 * Holds four int constants; because they are compile-time constants, classes that read them hold
 * copies.
 */
package app.res;

public final class ResIdsSet {

    public static final int firstId = 2131886095;
    public static final int secondId = 2131886571;
    public static final int thirdId = 2131886583;
    public static final int fourthId = 2131886584;

}
