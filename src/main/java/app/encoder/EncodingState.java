package app.encoder;

import app.common.AdBanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Immutable search state. Each step returns a new state and leaves tokens linked back to earlier
 * ones, so several states can share one history.
 */
final class EncodingState {

    static final EncodingState START = new EncodingState(ExtraShow.EMPTY, 0, 0, 0);

    // The current mode of the encoding (or the mode to which we'll return if
    // we're in Binary Shift mode).
    private final int mode;
    // If non-zero, the number of most recent bytes that we're in Binary Shift mode.
    private final int byteCount;
    /**
     * Total bits needed so far, including any Binary Shift bytes not yet written as a token.
     */
    private final int bitCount;
    /**
     * Header cost of the open Binary Shift: 0 with no bytes, 10 for up to 31 bytes, 20 for up to
     * 62 and 21 beyond that.
     */
    private final int binaryShiftCost;
    private final ExtraShow tokens;

    private EncodingState(ExtraShow tokens, int mode, int byteCount, int bitCount) {
        this.tokens = tokens;
        this.mode = mode;
        this.byteCount = byteCount;
        this.bitCount = bitCount;
        // Create binary shift cost.  This must be set at this point
        // so it will be available for calculation in isBetterThan.
        int deltaBitCount =
                byteCount <= 0 ? 0 : byteCount <= 31 ? 10 : byteCount <= 62 ? 20 : 21;
        this.binaryShiftCost = deltaBitCount;
    }

    /**
     * Adds one byte in Binary Shift mode, returning the new state. Latches back to mode 0
     * first when in mode 2 or 4, and ends the shift once it reaches its maximum length.
     */
    EncodingState advance(int index) {
        ExtraShow tokens = this.tokens;
        int mode = this.mode;
        int bitCount = this.bitCount;
        if (this.mode == 4 || this.mode == 2) {
            // Table entries hold the bit length in the high 16 bits and the code in the low 16
            // bits.
            int latch = FavoritesAd.LATCH_TABLE[mode][0];
            int latchMode = latch >> 16;
            tokens = tokens.add(latch & 0xffff, latchMode);
            bitCount += latchMode;
            mode = 0;
        }

        // Opening a shift costs 18 bits (header plus one byte). Byte 32 adds 18 and byte 63 adds 9
        // because the header grows. Every other byte adds 8.
        int deltaBitCount = byteCount == 0 ? 18 : byteCount == 31 ? 18 : byteCount == 62 ? 9 : 8;
        EncodingState state = new EncodingState(tokens, mode, byteCount + 1, bitCount + deltaBitCount);
        // Passing index + 1 makes the closed range include the byte just added.
        if (state.byteCount == 2078) {
            // Capped out
            return state.endBinaryShift(index + 1);
        }
        return state;
    }

    /**
     * Shifts to the given mode for a single value written in 5 bits; the current
     * mode stays the same.
     */
    EncodingState shiftTo(int shift, int value) {
        ExtraShow tokens = this.tokens;

        int latch = FavoritesAd.SHIFT_TABLE[mode][shift];
        // Mode 2 codes are 4 bits wide. Every other mode uses 5.
        int latchMode = mode == 2 ? 4 : 5;
        // Shift to 'shift' mode, and output 'value' in 5 bits.
        tokens = tokens.add(latch, latchMode);
        tokens = tokens.add(value, 5);
        // byteCount resets to 0, so any open Binary Shift must already be ended.
        return new EncodingState(tokens, mode, 0, bitCount + latchMode + 5);
    }

    EncodingState endBinaryShift(int index) {
        if (byteCount == 0) {
            return this;
        }
        // The range covers the last byteCount bytes before index. For example, index 10 with 3
        // bytes covers bytes 7 to 9.
        ExtraShow tokens = this.tokens.addBinaryShift(index - byteCount, byteCount);
        return new EncodingState(tokens, mode, 0, bitCount);
    }

    /**
     * Add the given value to the current state in the given mode.  Returns the new state.
     */
    EncodingState latchTo(int below, int divide) {
        int bitCount = this.bitCount;
        ExtraShow tokens = this.tokens;
        int mode = this.mode;

        // Latch to the given mode, if not the same
        if (below != mode) {
            int latch = FavoritesAd.LATCH_TABLE[mode][below];
            int latchMode = latch >> 16;
            tokens = tokens.add(latch & 0xffff, latchMode);
            bitCount += latchMode;
        }

        // Output the value in the latch encoding
        int latch = below == 2 ? 4 : 5;
        tokens = tokens.add(divide, latch);
        return new EncodingState(tokens, below, 0, bitCount + latch);
    }

    /**
     * Appends an ECI: shifts to mode 4 with value 0, then writes the number of
     * digits in 3 bits and each digit in 4 bits. A negative value writes only a
     * zero length.
     */
    EncodingState appendEci(int eciValue) {
        EncodingState latch = shiftTo(4, 0);
        ExtraShow tokens = latch.tokens;
        // The 3-bit digit count. For example, 26 has two digits and costs 3 + 2×4 = 11 bits.
        int latchCount = 3;

        if (eciValue < 0) {
            tokens = tokens.add(0, 3);

        } else if (eciValue <= 999999) {
            byte[] m = Integer.toString(eciValue).getBytes(StandardCharsets.ISO_8859_1);

            tokens = tokens.add(m.length, 3);

            for (byte bite : m) {
                tokens = tokens.add(bite - '.', 4);
                latchCount += 4;
            }

        } else {
            throw new IllegalArgumentException("ECI code must be between 0 and 999999");
        }

        // The result stays in this state's mode with no open Binary Shift.
        return new EncodingState(tokens, mode, 0, this.bitCount + latchCount);
    }

    /**
     * Returns true if this state, latched to the mode of "that", needs no more
     * bits than "that".
     */
    boolean isBetterThan(EncodingState that) {
        int that_pair = FavoritesAd.LATCH_TABLE[this.mode][that.mode];
        int that_pair_modes = that_pair >> 16;

        // This state is charged the cost of latching to the other state's mode.
        int mySize = this.bitCount + that_pair_modes;
        if (this.byteCount < that.byteCount) {
            // Charge the header this state still owes to reach the other state's shift length.
            mySize += that.binaryShiftCost - this.binaryShiftCost;
        } else if (this.byteCount > that.byteCount) {
            if (that.byteCount > 0) {
                // The other state is partway into a shift that this state has moved past.
                mySize += 10;
            }
        }
        return mySize <= that.bitCount;
    }

    int getByteCount() {
        return this.byteCount;
    }

    int getBitCount() {
        return this.bitCount;
    }

    int getMode() {
        return this.mode;
    }

    @Override
    public String toString() {
        // mode indexes MODE_NAMES, so it must stay within the table.
        return String.format("%s bits=%d bytes=%d", FavoritesAd.MODE_NAMES[mode], bitCount, byteCount);
    }

    AdBanner encode(byte[] bytes) {
        // Any open Binary Shift is closed at the end of the input first.
        EncodingState endState = endBinaryShift(bytes.length);
        List<ExtraShow> bigRed = new ArrayList<>();
        ExtraShow token = endState.tokens;
        while (token != null) {
            bigRed.add(token);
            token = token.getPrevious();
        }
        AdBanner array = new AdBanner();

        // Tokens are linked from last to first, so append them in reverse
        for (int i = bigRed.size() - 1; i >= 0; i--) {
            bigRed.get(i).appendTo(array, bytes);
        }
        return array;
    }
}
