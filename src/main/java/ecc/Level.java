/*
 * Four levels, each fixed to an integer code from 0 to 3 that getBits returns; VALUES lists them
 * indexed by that code.
 */
package ecc;

public enum Level {
    L(1),
    M(0),
    Q(3),
    H(2);
    private final int bits;

    private static final Level[] VALUES = {M, L, H, Q};

    Level(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
