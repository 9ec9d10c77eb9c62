/**
 * Buffers the literals and matches of one block and writes them as a DEFLATE block with the
 * fixed Huffman codes of RFC 1951 section 3.2.6.
 */
final class BlockWriter {
    /**
     * At 31 bits for the longest match, a full block still fits InputSource's buffer.
     */
    private static final int SYMBOLS = 16384;

    /**
     * RFC 1951 section 3.2.5: the first length of codes 257 to 285 and its extra bits, the first
     * distance of codes 0 to 29 and its extra bits. LzDecoder reads them too.
     */
    static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    static final int[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
            7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};

    private InputSource out;
    /**
     * A distance of 0 marks a literal, whose byte is then in lengths.
     */
    private short[] distances = new short[SYMBOLS];
    /**
     * For a match, 3 to 258.
     */
    private short[] lengths = new short[SYMBOLS];
    private int count;

    BlockWriter(InputSource out) {
        this.out = out;
    }

    void reset() {
        count = 0;
        out.reset();
    }

    void writeLiteral(int literal) {
        distances[count] = 0;
        lengths[count++] = (short) literal;
    }

    /**
     * Returns whether the block is now full.
     */
    boolean writeMatch(int distance, int length) {
        // A distance of 32768 is stored as the short -32768 and read back with & 0xffff.
        distances[count] = (short) distance;
        lengths[count++] = (short) length;
        return isFull();
    }

    boolean isFull() {
        // writeLiteral does not check this, so callers must flush a full block before writing
        // again.
        return count >= SYMBOLS;
    }

    /**
     * Writes the buffered symbols; the window is not read, so offset may be negative after a
     * slide.
     */
    void flushBlock(byte[] window, int offset, int length, boolean last) {
        // BFINAL, then BTYPE 01: fixed codes.
        out.writeBits(last ? 3 : 2, 3);
        for (int i = 0; i < count; i++) {
            int distance = distances[i] & 0xffff;
            if (distance == 0) {
                writeCode(lengths[i]);
                continue;
            }
            // find scans from the top, so 258 gets code 28 (symbol 285) with no extra bits; length
            // 20 gets code 12 (symbol 269), 2 extra bits holding 1.
            int code = find(LENGTH_BASE, lengths[i]);
            writeCode(257 + code);
            out.writeBits(lengths[i] - LENGTH_BASE[code], LENGTH_EXTRA[code]);
            code = find(DIST_BASE, distance);
            // Distance codes are 5 bits; reversed because writeBits sends from the lowest bit and
            // Huffman codes go from the highest.
            out.writeBits(reverse(code, 5), 5);
            // Extra bits are plain numbers and go lowest bit first, unreversed.
            out.writeBits(distance - DIST_BASE[code], DIST_EXTRA[code]);
        }
        // End of block.
        writeCode(256);
        count = 0;
        if (last) {
            // Only the last block pads; others leave the next block to start mid-byte.
            out.alignToByte();
        }
    }

    void flushStoredBlock(byte[] window, int offset, int length, boolean last) {
        // BFINAL, then BTYPE 00; LEN and NLEN start on a byte.
        out.writeBits(last ? 1 : 0, 3);
        out.alignToByte();
        out.writeBits(length, 16);
        // NLEN is LEN's one's complement.
        out.writeBits(~length & 0xffff, 16);
        out.writeBytes(window, offset, length);
    }

    /**
     * Writes a literal/length symbol with its fixed code, sent from its highest bit.
     */
    private void writeCode(int symbol) {
        if (symbol < 144) {
            // 0 to 143: 8 bits from 0x30; 144 to 255: 9 bits from 0x190; 256 to 279: 7 bits from
            // 0; 280 to 287: 8 bits from 0xC0.
            out.writeBits(reverse(0x30 + symbol, 8), 8);
        } else if (symbol < 256) {
            out.writeBits(reverse(0x190 + symbol - 144, 9), 9);
        } else if (symbol < 280) {
            out.writeBits(reverse(symbol - 256, 7), 7);
        } else {
            out.writeBits(reverse(0xc0 + symbol - 280, 8), 8);
        }
    }

    /**
     * The last code whose first value is not above value.
     */
    private static int find(int[] bases, int value) {
        // value must be at least bases[0], 3 for lengths and 1 for distances.
        int code = bases.length - 1;
        while (bases[code] > value) {
            code--;
        }
        return code;
    }

    /**
     * Reverses the low length bits: reverse(0b00011, 5) is 0b11000.
     */
    private static int reverse(int code, int length) {
        int reversed = 0;
        for (int i = 0; i < length; i++) {
            reversed = (reversed << 1) | (code & 1);
            code >>>= 1;
        }
        return reversed;
    }
}
