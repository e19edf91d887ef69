/*
 * Holds an int width and height that are set only in the constructor; equality, the hash code and
 * the "WxH" text all come from both values, so equal sizes can serve as map keys.
 */
package app.barcode;

/**
 * Simply encapsulates a width and height.
 */
public final class Dimension {

    private int width;
    private int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Dimension) {
            Dimension d = (Dimension) other;
            return this.width == d.width && this.height == d.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Weighting width makes swapped sizes hash apart: 3x4 gives 98143, while 4x3 gives 130855.
        return this.width * 32713 + this.height;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}
