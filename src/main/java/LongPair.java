public final class LongPair {

    // A 2-D vector of 16.16 fixed point values

    public long x;
    public long y;

    public LongPair() {
    }

    public final void set(LongPair other) {
        x = other.x;
        y = other.y;
    }

    public final void copyFrom(LongPair other) {
        set(other);
    }

    public final void setXY(long newX, long newY) {
        x = newX;
        y = newY;
    }

    /**
     * this += v * scale
     */
    public final void addScaled(LongPair v, long scale) {
        x += FixedMath.multiply(v.x, scale);
        y += FixedMath.multiply(v.y, scale);
    }

    /**
     * this = a - b
     */
    public final void setDifference(LongPair a, LongPair b) {
        x = a.x - b.x;
        y = a.y - b.y;
    }

    public final long dot(LongPair other) {
        return FixedMath.multiply(x, other.x) + FixedMath.multiply(y, other.y);
    }

    // cosine of the angle between two unit vectors
    public final long ratio(LongPair other) {
        // This equals the cosine only when both vectors have unit length.
        return dot(other);
    }

    public final void normalize() {
        // Squaring 16.16 values gives 32.32, whose root is back in 16.16; (3, 4) gives 5 * 65536.
        // Components beyond about 46340 units overflow the square.
        long length = (long) Math.sqrt(x * x + y * y);
        // A zero vector stays zero rather than dividing by zero.
        if (length == 0L) {
            return;
        }
        x = FixedMath.divide(x, length);
        y = FixedMath.divide(y, length);
    }

    /**
     * Writes the perpendicular (y, -x) into out; this stays unchanged.
     */
    public final void rotate(LongPair out) {
        // y is held first so that rotate(this) still reads the old x.
        long newX = y;
        out.y = -x;
        out.x = newX;
    }
}
