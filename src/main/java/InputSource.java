import java.io.ByteArrayOutputStream;

/**
 * The compressed output that BlockWriter writes and the caller empties, bits packed from the
 * lowest as DEFLATE wants them.
 */
final class InputSource {
    static final int SIZE = 65536;

    private byte[] buffer = new byte[SIZE];
    private int end;
    private int bits;
    private int bitCount;

    void reset() {
        end = 0;
        bits = 0;
        bitCount = 0;
    }

    void writeBits(int value, int count) {
        // value must have no bits at or above count, or they spill into the next field; at most 7
        // + 16 bits are held.
        bits |= value << bitCount;
        bitCount += count;
        while (bitCount >= 8) {
            // No bounds check: callers empty the buffer before SIZE bytes collect.
            buffer[end++] = (byte) bits;
            bits >>>= 8;
            bitCount -= 8;
        }
    }

    /**
     * Pads the last byte with zero bits.
     */
    void alignToByte() {
        if (bitCount > 0) {
            buffer[end++] = (byte) bits;
        }
        bits = 0;
        bitCount = 0;
    }

    void writeBytes(byte[] data, int offset, int length) {
        System.arraycopy(data, offset, buffer, end, length);
        end += length;
    }

    /**
     * True when every whole byte has been taken; fewer than 8 bits may still wait.
     */
    boolean isFlushed() {
        return end == 0;
    }

    void flushTo(ByteArrayOutputStream out) {
        out.write(buffer, 0, end);
        end = 0;
    }
}
