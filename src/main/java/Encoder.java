/**
 * A DEFLATE (RFC 1951) compressor, and its tuning per level 0 to 9.
 */
interface Encoder {
    /**
     * zlib's configuration table, indexed by level.
     */
    int[] GOOD_LENGTH = {0, 4, 4, 4, 4, 8, 8, 8, 32, 32};
    int[] MAX_LAZY = {0, 4, 5, 6, 4, 16, 16, 32, 128, 258};
    int[] NICE_LENGTH = {0, 8, 16, 32, 16, 32, 128, 128, 258, 258};
    int[] MAX_CHAIN = {0, 4, 8, 32, 16, 32, 128, 256, 1024, 4096};
    /**
     * 0 stores, 1 emits every match at once, 2 matches lazily.
     */
    int[] COMPR_FUNC = {0, 1, 1, 1, 2, 2, 2, 2, 2, 2};
    /**
     * The longest stored block; with its header it fits InputSource's buffer.
     */
    int MAX_BLOCK_SIZE = InputSource.SIZE - 6;

    /**
     * level indexes the tables above, so it must lie in 0 to 9.
     */
    void setLevel(int level);

    void reset();

    void setInput(byte[] buf, int off, int len);

    /**
     * Returns false once the last block is written, or when more input is needed.
     */
    boolean deflate(boolean flush, boolean finish);

    /**
     * ArchiveWorker stores this as the entry's CRC-32 of the input since reset.
     */
    int getChecksum();
}
