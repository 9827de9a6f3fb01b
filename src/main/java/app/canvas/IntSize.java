/*
 * Holds a mutable integer width and height with value equality: two instances with the same
 * dimensions are equal and hash alike, and toString prints both.
 */
package app.canvas;

public final class IntSize {
    public int width;
    public int height;

    /**
     * 0x0.
     */
    public IntSize() {
        this(0, 0);
    }

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null and for any other size type, so equals(null) returns false.
        if (!(obj instanceof IntSize)) {
            return false;
        }
        IntSize other = (IntSize) obj;
        return this.width == other.width && this.height == other.height;
    }

    public int hashCode() {
        // Example: 2x3 hashes to 2*31+3 = 65.
        return (this.width * 31) + this.height;
    }

    public String toString() {
        return "Size(width=" + this.width + ", height=" + this.height + ")";
    }
}
