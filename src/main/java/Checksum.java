/**
 * CRC-32 as the zip format has it (reflected polynomial 0xEDB88320).
 */
final class Checksum {
    /**
     * Shared by all instances and filled by the first constructor; each entry is its index run
     * through eight reflected shifts.
     */
    private static int[] table;
    private int crc;

    Checksum() {
        if (table == null) {
            int[] t = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                t[n] = c;
            }
            table = t;
        }
    }

    void reset() {
        crc = 0;
    }

    void update(byte[] data, int offset, int length) {
        // Inverting in and out lets updates chain from a reset crc of 0; "123456789" gives
        // 0xCBF43926.
        int c = ~crc;
        for (int i = offset; i < offset + length; i++) {
            c = table[(c ^ data[i]) & 0xff] ^ (c >>> 8);
        }
        crc = ~c;
    }

    long getValue() {
        return crc & 0xffffffffL;
    }
}
