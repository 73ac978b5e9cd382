/*
 * Keeps up to 32 flags as the bits of one int; setBit(3) ORs in 8.
 */
package app.connection;

public class BitMask {
    public int bits;

    public void setBit(int bit) {
        this.bits |= (1 << bit);
    }

    public void clearBit(int bit) {
        this.bits &= ~(1 << bit);
    }

    public boolean isEmpty() {
        return bits == 0;
    }
}
