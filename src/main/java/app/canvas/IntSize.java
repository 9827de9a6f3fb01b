package app.canvas;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A width and height pair with value equality.
 */
public final class IntSize {
    public int width;
    public int height;

    public IntSize() {
        this(0, 0, 3, null);
    }

    /**
     * Mask bit 1 zeroes width and bit 2 zeroes height. The no-argument constructor passes 3,
     * giving 0x0.
     */
    public IntSize(int width, int height, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : width, (mask & 2) != 0 ? 0 : height);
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
        if (!(obj instanceof IntSize)) {
            return false;
        }
        IntSize other = (IntSize) obj;
        return this.width == other.width && this.height == other.height;
    }

    public int hashCode() {
        // Example: 2x3 hashes to 2 * 31 + 3 = 65.
        return (this.width * 31) + this.height;
    }

    public String toString() {
        return "Size(width=" + this.width + ", height=" + this.height + ")";
    }
}
