package app.connection;

/**
 * Set of bit flags packed in an int; bit indexes 0 to 31.
 */
public class BitMask {
    public int mask;

    public void setBit(int bit) {
        this.mask |= (1 << bit);
    }

    public void clearBit(int bit) {
        this.mask &= ~(1 << bit);
    }

    public boolean isEmpty() {
        return mask == 0;
    }
}
