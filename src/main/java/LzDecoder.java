import java.io.IOException;

/**
 * DEFLATE (RFC 1951) decoder for the entries of a jar or zip: stored, fixed and dynamic Huffman
 * blocks.
 */
final class LzDecoder {
    /**
     * The order in which a dynamic block sends the code lengths of its code length code.
     */
    private static final int[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2,
            14, 1, 15};

    private byte[] in;
    private int pos;
    private int bitBuffer;
    private int bitCount;
    private byte[] out;
    private int outPos;

    /**
     * A Huffman code as RFC 1951 section 3.2.2 builds it: how many codes each length has, and the
     * symbols in code order.
     */
    private short[] lengthCount = new short[16];
    /**
     * 288 literal/length symbols and 30 distance symbols.
     */
    private short[] lengthSymbol = new short[288];
    private short[] distCount = new short[16];
    private short[] distSymbol = new short[30];

    private LzDecoder(byte[] in, int offset, int size) {
        this.in = in;
        this.pos = offset;
        // Sized from the entry's declared size; output past it throws
        // ArrayIndexOutOfBoundsException.
        this.out = new byte[size];
    }

    /**
     * Decodes the stream at offset in data into size bytes.
     */
    static byte[] inflate(byte[] data, int offset, int size) throws IOException {
        LzDecoder decoder = new LzDecoder(data, offset, size);
        boolean last;
        do {
            // BFINAL, then BTYPE, lowest bits first.
            last = decoder.bits(1) == 1;
            int type = decoder.bits(2);
            if (type == 0) {
                decoder.stored();
            } else if (type == 1) {
                decoder.fixed();
                decoder.codes();
            } else if (type == 2) {
                decoder.dynamic();
                decoder.codes();
            } else {
                throw new IOException("Bad block type");
            }
        } while (!last);
        // A stream that ends short of size fails here.
        if (decoder.outPos != size) {
            throw new IOException("Wrong size");
        }
        return decoder.out;
    }

    private int bits(int need) {
        int value = bitBuffer;
        while (bitCount < need) {
            // Reading past the input throws ArrayIndexOutOfBoundsException.
            value |= (in[pos++] & 0xff) << bitCount;
            bitCount += 8;
        }
        // Fewer than 8 bits are ever left over, all from the byte before pos.
        bitBuffer = value >>> need;
        bitCount -= need;
        // need 0 returns 0 without reading, for codes with no extra bits.
        return value & ((1 << need) - 1);
    }

    private void stored() {
        // The length starts on a byte; the bits left in this one are dropped.
        bitBuffer = 0;
        bitCount = 0;
        int length = (in[pos] & 0xff) | (in[pos + 1] & 0xff) << 8;
        // Steps over LEN and the NLEN after it.
        pos += 4;
        System.arraycopy(in, pos, out, outPos, length);
        pos += length;
        outPos += length;
    }

    private void fixed() {
        // Fixed code lengths per RFC 1951 section 3.2.6.
        byte[] lengths = new byte[288 + 30];
        for (int i = 0; i < 288; i++) {
            lengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
        }
        for (int i = 288; i < lengths.length; i++) {
            lengths[i] = 5;
        }
        build(lengthCount, lengthSymbol, lengths, 0, 288);
        build(distCount, distSymbol, lengths, 288, 30);
    }

    private void dynamic() throws IOException {
        // HLIT, HDIST and HCLEN.
        int lengthCodes = bits(5) + 257;
        int distCodes = bits(5) + 1;
        int codeLengthCodes = bits(4) + 4;
        // One array for both codes, since a repeat may run from the literal lengths into the
        // distance ones.
        byte[] lengths = new byte[lengthCodes + distCodes];
        // Code lengths not sent stay 0, meaning unused.
        byte[] codeLengths = new byte[19];
        for (int i = 0; i < codeLengthCodes; i++) {
            codeLengths[ORDER[i]] = (byte) bits(3);
        }
        // Borrows the literal tables, which build overwrites below once the lengths are read.
        build(lengthCount, lengthSymbol, codeLengths, 0, 19);

        int i = 0;
        while (i < lengths.length) {
            int symbol = decode(lengthCount, lengthSymbol);
            if (symbol < 16) {
                lengths[i++] = (byte) symbol;
                continue;
            }
            // 16 repeats the previous length 3 to 6 times, 17 and 18 give runs of zeros.
            byte repeated = 0;
            int times;
            if (symbol == 16) {
                if (i == 0) {
                    throw new IOException("No length to repeat");
                }
                repeated = lengths[i - 1];
                times = 3 + bits(2);
            } else if (symbol == 17) {
                times = 3 + bits(3);
            } else {
                // 17 gives 3 to 10 zeros, 18 gives 11 to 138.
                times = 11 + bits(7);
            }
            while (times-- > 0) {
                // A run past the end of lengths throws ArrayIndexOutOfBoundsException.
                lengths[i++] = repeated;
            }
        }
        build(lengthCount, lengthSymbol, lengths, 0, lengthCodes);
        build(distCount, distSymbol, lengths, lengthCodes, distCodes);
    }

    private static void build(short[] count, short[] symbol, byte[] lengths, int offset, int n) {
        for (int i = 0; i < 16; i++) {
            count[i] = 0;
        }
        for (int i = 0; i < n; i++) {
            // count[0] tallies unused symbols; start and decode begin at length 1, so it is
            // ignored.
            count[lengths[offset + i]]++;
        }
        // Where the symbols of each length start in code order.
        int[] start = new int[16];
        // Lengths 2, 1, 3, 3 for A, B, C, D give count 1, 1, 2 at lengths 1 to 3 and start 0, 1,
        // 2.
        for (int length = 1; length < 15; length++) {
            start[length + 1] = start[length] + count[length];
        }
        for (int i = 0; i < n; i++) {
            if (lengths[offset + i] != 0) {
                // Within a length symbols keep ascending order, so the example orders B, A, C, D:
                // codes 0, 10, 110, 111.
                symbol[start[lengths[offset + i]]++] = (short) i;
            }
        }
    }

    /**
     * Reads one code, its bits sent from the highest.
     */
    private int decode(short[] count, short[] symbol) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int length = 1; length < 16; length++) {
            code |= bits(1);
            // code lies among this length's count[length] codes, which begin at first.
            if (code - count[length] < first) {
                return symbol[index + code - first];
            }
            index += count[length];
            first = (first + count[length]) << 1;
            code <<= 1;
        }
        // No code within 15 bits.
        throw new IOException("Bad code");
    }

    private void codes() throws IOException {
        int symbol;
        while ((symbol = decode(lengthCount, lengthSymbol)) != 256) {
            if (symbol < 256) {
                out[outPos++] = (byte) symbol;
                continue;
            }
            symbol -= 257;
            // Symbols 286 and 287 run past the tables and throw.
            int length = BlockWriter.LENGTH_BASE[symbol] + bits(BlockWriter.LENGTH_EXTRA[symbol]);
            symbol = decode(distCount, distSymbol);
            int distance = BlockWriter.DIST_BASE[symbol] + bits(BlockWriter.DIST_EXTRA[symbol]);
            // A match may not reach before the entry's first byte.
            if (distance > outPos) {
                throw new IOException("Distance too far back");
            }
            // Byte by byte, since a match may overlap the bytes it copies.
            for (int i = 0; i < length; i++) {
                out[outPos] = out[outPos - distance];
                outPos++;
            }
        }
    }
}
