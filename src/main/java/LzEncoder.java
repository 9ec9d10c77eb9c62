/**
 * Compresses byte input with LZ77 string matching over a 64 KiB sliding window, passing literals,
 * back-references and block boundaries to a BlockWriter and keeping a checksum of the raw input.
 * Callers hand over a buffer with setInput, then call deflate until needsInput is true. setLevel
 * picks the tuning values and one of three compressor functions: 0 copies data into stored blocks,
 * 1 writes the longest match found at each position at once, and 2 defers each choice by one byte
 * to see whether the next position matches longer. Hash chains in head and prev find earlier
 * positions whose first three bytes share a hash.
 */
final class LzEncoder implements Encoder {
    /**
     * The caller's buffer from setInput, kept by reference and read between inputPos and inputEnd;
     * it must stay unchanged until needsInput is true.
     */
    private byte inputBuffer[];
    private int inputPos;
    private int inputEnd;
    private InputSource input;
    private BlockWriter output;
    private Checksum checksum;
    private long totalIn;

    /**
     * Two 32768-byte halves: new data fills toward the top, and slideWindow moves the upper half
     * down once strStart gets within 262 bytes of the end.
     */
    private byte window[];
    private int matchStart;
    /**
     * Length of the current match. 2 means none, since real matches are at least 3 bytes. In lazy
     * mode it also holds the previous length that a new match must beat.
     */
    private int matchLength;
    /**
     * True when the byte at strStart - 1 was scanned in lazy mode but not yet written, because the
     * next position might start a longer match.
     */
    private boolean pendingLiteral;
    /**
     * Window offset of the first byte not yet handed to a flushed block.
     */
    private int blockStart;
    /**
     * Position of the current string; it starts at 1 so that 0 in head and prev can mean an empty
     * chain.
     */
    private int strStart;
    /**
     * Bytes loaded in the window at or after strStart that are not yet encoded.
     */
    private int lookahead;

    /**
     * head maps a 15-bit hash to the latest position with that hash, and prev maps position &
     * 0x7fff to the position before it in the same chain. Positions are stored in shorts and read
     * back with & 0xffff, so values up to 65535 fit.
     */
    private short head[], prev[];
    private int hashValue;

    /**
     * Compressor function taken from COMPR_FUNC by setLevel: 0 stored, 1 greedy, 2 lazy; any other
     * value makes deflate throw Error.
     */
    private int comprFunc;
    /**
     * Strategy 2 turns matching off, so every byte becomes a literal; in lazy mode strategy 1
     * discards every match of up to 5 bytes.
     */
    private int strategy;
    /**
     * When the match to beat is already this long, longestMatch walks only a quarter of the chain.
     */
    private int maxLazy;
    /**
     * In greedy mode, the inner positions of matches longer than this are not inserted into the
     * hash table.
     */
    private int goodLength;
    /**
     * A match of this length ends the chain walk early.
     */
    private int niceLength;
    /**
     * Upper bound on the chain links visited in one search.
     */
    private int maxChainLength;

    LzEncoder(InputSource inputSource) {
        input = inputSource;
        output = new BlockWriter(input);
        checksum = new Checksum();
        window = new byte[65536];
        head = new short[32768];
        prev = new short[32768];
        strStart = 1;
        blockStart = strStart;
    }

    /**
     * Starts a new stream but leaves the chosen level, the strategy and any input not yet consumed
     * as they are.
     */
    public void reset() {
        output.reset();
        checksum.reset();
        strStart = 1;
        blockStart = strStart;
        lookahead = 0;
        totalIn = 0;
        pendingLiteral = false;
        // 2 marks that no previous match is pending for the lazy mode.
        matchLength = 2;

        // Clearing the tables keeps new data from matching positions of earlier data.
        for (int i = 0; i < 32768; i++) {
            head[i] = 0;
        }
        for (int i = 0; i < 32768; i++) {
            prev[i] = 0;
        }
    }

    /**
     * Only restarts the checksum; the window, tables and output stay as they are.
     */
    public void flushChecksum() {
        checksum.reset();
    }

    public int getChecksum() {
        // Casts the long checksum value to int, keeping its low 32 bits.
        return (int) checksum.getValue();
    }

    /**
     * Sets the compression strategy.
     */
    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    /**
     * Sets the parameters of the given level and switches the compressor
     * function, flushing pending data of the previous one.
     */
    public void setLevel(int level) {
        // level indexes the parameter tables directly, so it must be a valid index for all of
        // them.
        this.maxLazy = MAX_LAZY[level];
        this.goodLength = GOOD_LENGTH[level];
        this.niceLength = NICE_LENGTH[level];
        this.maxChainLength = MAX_CHAIN[level];
        if (COMPR_FUNC[level] != this.comprFunc) {
            switch (this.comprFunc) {
                case 0:
                    if (strStart > blockStart) {
                        output.flushStoredBlock(window, blockStart,
                                strStart - blockStart, false);
                        blockStart = strStart;
                    }
                    // The stored mode inserts no strings, so the hash is seeded from the two bytes
                    // at strStart before a matching mode takes over.
                    updateHash();
                    break;
                case 1:
                    if (strStart > blockStart) {
                        output.flushBlock(window, blockStart,
                                strStart - blockStart, false);
                        blockStart = strStart;
                    }
                    break;
                case 2:
                    // In lazy mode the byte before strStart may still be awaiting its choice; it
                    // is written now as a literal.
                    if (pendingLiteral) {
                        output.writeLiteral(window[strStart - 1] & 0xff);
                    }
                    if (strStart > blockStart) {
                        output.flushBlock(window, blockStart,
                                strStart - blockStart, false);
                        blockStart = strStart;
                    }
                    pendingLiteral = false;
                    matchLength = 2;
                    break;
            }
            this.comprFunc = COMPR_FUNC[level];
        }
    }

    /**
     * Initializes the hash value from the two bytes at strStart.
     */
    private void updateHash() {
        hashValue = (window[strStart] << 5) ^ window[strStart + 1];
    }

    /**
     * Inserts the string at strStart in the hash table and returns the
     * previous position with the same hash.
     * <pre>
     *      hashValue = ((hashValue &lt;&lt; 5) ^ window[strStart + 2]) &amp; 0x7fff
     * </pre>
     */
    private int insertString() {
        int c = window[strStart + 2];
        // The & 0x7fff keeps the hash within the 32768 head slots.
        int hash = ((hashValue << 5) ^ c) & 0x7fff;
        int match = head[hash];
        // The old chain head becomes this position's predecessor, linking the new string in front
        // of the chain.
        prev[strStart & 0x7fff] = (short) match;
        head[hash] = (short) strStart;
        hashValue = hash;
        // Masking reads the short as unsigned, giving back positions up to 65535; 0 means there is
        // no earlier string.
        return match & 0xffff;
    }

    /**
     * Slides the window down by 32768 bytes and adjusts the hash tables.
     */
    private void slideWindow() {
        // Callers slide only when strStart is near the top, so the bytes still in use lie in the
        // upper half.
        System.arraycopy(window, 32768, window, 0, 32768);
        matchStart -= 32768;
        strStart -= 32768;
        blockStart -= 32768;

        for (int i = 0; i < 32768; i++) {
            int m = head[i] & 0xffff;
            // Entries that pointed into the discarded lower half become 0, the empty marker; e.g.
            // 40000 becomes 7232 and 20000 becomes 0.
            head[i] = m >= 32768 ? (short) (m - 32768) : 0;
        }

        for (int i = 0; i < 32768; i++) {
            int m = prev[i] & 0xffff;
            prev[i] = m >= 32768 ? (short) (m - 32768) : 0;
        }
    }

    /**
     * Sets matchStart to the longest match starting at the given string and
     * matchLength to its length, limited by the lookahead. Matches not longer
     * than the previous match length are discarded.
     *
     * @param curMatch the head of the matching chain.
     * @return whether a match of at least 3 bytes was found
     */
    private boolean longestMatch(int curMatch) {
        int chainLength = this.maxChainLength;
        int niceLength = this.niceLength;
        int scan = this.strStart;
        // best starts at the end of the current match, so only strictly longer matches are taken;
        // in lazy mode matchLength still holds the previous step's match.
        int best = this.strStart + this.matchLength;
        int bestLength = Math.max(this.matchLength, 2);
        // 32506 is 32768 minus 262, the farthest distance allowed; chain positions at or below
        // limit are not followed.
        int limit = Math.max(this.strStart - 32506, 0);

        // A match is capped at 258 bytes, so scanning stops at strStart + 257.
        int strEnd = scan + 258 - 1;
        // The bytes at the current best end are compared first, because a mismatch there cheaply
        // rules out a longer match.
        byte scan_end1 = this.window[best - 1];
        byte scan_end = this.window[best];

        // If the previous match already reaches maxLazy, only a quarter of the chain is searched.
        if (bestLength >= this.maxLazy) {
            chainLength >>= 2;
        }

        // A match can't run past the loaded data, so the early-exit length is capped by lookahead.
        if (niceLength > this.lookahead) {
            niceLength = this.lookahead;
        }

        do {
            if (this.window[curMatch + bestLength] == scan_end &&
                    this.window[curMatch + bestLength - 1] == scan_end1 &&
                    this.window[curMatch] == this.window[scan] &&
                    this.window[curMatch + 1] == this.window[scan + 1]) {
                /* The end of the string is checked only after every 8th comparison. */
                int match = curMatch + 2;
                scan += 2;

                // With every byte equal, scan moves from strStart + 2 in steps of 8 and stops at
                // strStart + 258, exactly the 258-byte cap. On a mismatch, scan rests on the first
                // differing byte, so scan - strStart is the match length.
                while (this.window[++scan] == this.window[++match] &&
                        this.window[++scan] == this.window[++match] &&
                        this.window[++scan] == this.window[++match] &&
                        this.window[++scan] == this.window[++match] &&
                        this.window[++scan] == this.window[++match] &&
                        this.window[++scan] == this.window[++match] &&
                        this.window[++scan] == this.window[++match] &&
                        this.window[++scan] == this.window[++match] && scan < strEnd);


                if (scan > best) {
                    this.matchStart = curMatch;
                    best = scan;
                    bestLength = scan - this.strStart;
                    if (bestLength >= niceLength) {
                        break;
                    }

                    scan_end1 = this.window[best - 1];
                    scan_end = this.window[best];
                }
                // scan is reset so that the next chain entry is compared from strStart again.
                scan = this.strStart;
            }
        } while ((curMatch = (prev[curMatch & 0x7fff] & 0xffff)) > limit && --chainLength != 0);

        // Bytes past lookahead may be stale window contents, so the length is clamped to the
        // loaded data.
        this.matchLength = Math.min(bestLength, this.lookahead);
        return this.matchLength >= 3;
    }


    public boolean deflate(boolean flush, boolean finish) {
        boolean progress;
        do {
            /* Fill the window as much as possible. */
            if (strStart >= 65536 - 262) {
                slideWindow();
            }

            while (lookahead < 262 && inputPos < inputEnd) {
                // Free room above the loaded bytes; e.g. strStart 1000 with lookahead 50 leaves
                // 64486 bytes.
                int more = 65536 - lookahead - strStart;

                if (more > inputEnd - inputPos) {
                    more = inputEnd - inputPos;
                }

                System.arraycopy(inputBuffer, inputPos, window, strStart + lookahead, more);
                // The checksum covers the raw input in the order it enters the window.
                checksum.update(inputBuffer, inputPos, more);
                inputPos += more;
                totalIn += more;
                lookahead += more;
            }

            if (lookahead >= 3) {
                updateHash();
            }

            /* A flush only applies once all input has been consumed. */
            boolean canFlush = flush && inputPos == inputEnd;

            switch (comprFunc) {
                case 0:
                    if (!canFlush && lookahead == 0) {
                        progress = false;
                    } else {
                        /* Take all buffered input into the stored block. */
                        strStart += lookahead;
                        lookahead = 0;

                        /* Check if block should be flushed */

                        int storedLength = strStart - blockStart;
                        // The block stays open while it is under MAX_BLOCK_SIZE and no flush is
                        // due. A block that starts in the lower half is also closed at 32506
                        // bytes: since 32768 + 32506 = 65274 = 65536 - 262, strStart stays under
                        // the slide point, where slideWindow would move blockStart below 0.
                        if (storedLength < MAX_BLOCK_SIZE
                                && (blockStart >= 32768 || storedLength < 32506)
                                && !canFlush) {
                            progress = true;
                        } else {
                            // A block flushed for its size while input remains is not the last.
                            boolean lastBlock = finish && canFlush;
                            // Only MAX_BLOCK_SIZE bytes go out; the rest stays in the window from
                            // the advanced blockStart for the next pass.
                            if (storedLength > MAX_BLOCK_SIZE) {
                                storedLength = MAX_BLOCK_SIZE;
                                lastBlock = false;
                            }
                            output.flushStoredBlock(window, blockStart, storedLength, lastBlock);
                            blockStart += storedLength;
                            progress = !lastBlock;
                        }
                    }
                    break;

                case 1:
                    // Without a flush, matching waits until 262 bytes are loaded, so any match of
                    // up to 258 bytes, plus the bytes that seed the next hash, lies fully in the
                    // window.
                    if (lookahead >= 262 || canFlush) {
                        /* Process the input block. */
                        while (true) {
                            /* Wait for more input unless flushing. */
                            if (lookahead < 262 && !canFlush) {
                                progress = true;
                                break; // needsInput
                            }
                            /* If the lookahead is exhausted, write the block. */

                            if (lookahead == 0) {
                                // With all data encoded, the open block is written and marked last
                                // only when finish is set. deflate then reports no progress so
                                // that the caller supplies more input.
                                output.flushBlock(
                                        window, blockStart,
                                        strStart - blockStart, finish);

                                blockStart = strStart;
                                progress = false;
                                break;
                            }

                            /* Insert the string window[strStart .. strStart+2] in the
                             * dictionary, and set hashHead to the head of the hash chain:
                             */

                            int hashHead;
                            if (strStart > 65536 - 262) {
                                slideWindow();
                            }
                            // A chain head of 0 means there is no earlier string; strategy 2 skips
                            // matching, and heads farther than 32506 bytes are out of reach.
                            if (lookahead >= 3 &&
                                    (hashHead = insertString()) != 0 &&
                                    strategy != 2 &&
                                    strStart - hashHead <= 32506 &&
                                    longestMatch(hashHead)) {

                                /* longestMatch sets matchStart */
                                boolean full = output.writeMatch(strStart - matchStart, matchLength);

                                lookahead -= matchLength;

                                /* Insert new strings in the hash table only if the match length
                                 * is not too large.
                                 */
                                if (matchLength <= goodLength && lookahead >= 3) {
                                    // Inserts each later position of the match so that future
                                    // strings can find it. For a 4-byte match the loop advances 3
                                    // times and the step after it once more, 4 in all.
                                    while (--matchLength > 0) {
                                        strStart++;
                                        insertString();
                                    }
                                    strStart++;
                                } else {
                                    // Long matches are skipped without being hashed; only the hash
                                    // at the new strStart is reseeded.
                                    strStart += matchLength;
                                    if (lookahead >= 2) {
                                        updateHash();
                                    }
                                }

                                matchLength = 2;
                                // When writeMatch reports that its buffer is not full, the isFull
                                // check below is skipped and the next position is scanned.
                                if (!full) {
                                    continue;
                                }
                            } else {
                                /* No match found */
                                output.writeLiteral(window[strStart] & 0xff);
                                strStart++;
                                lookahead--;
                            }

                            // A full output buffer ends the block at strStart; it is the last
                            // block only when finishing with nothing left to encode.
                            if (output.isFull()) {
                                int len = strStart - blockStart;

                                boolean lastBlock = finish && (lookahead == 0);

                                output.flushBlock(window,
                                        blockStart, len, lastBlock);
                                progress = !lastBlock;
                                blockStart += len;
                                break;
                            }
                        }

                    } else {
                        progress = false;
                    }
                    break;

                case 2:
                    if (lookahead >= 262 || canFlush) {
                        /* Process the input block. */
                        do {
                            /* Wait for more input unless flushing. */
                            if (lookahead < 262 && !canFlush) {
                                progress = true;
                                break; // needsInput
                            }

                            /* If the lookahead is exhausted, write the block. */

                            if (lookahead == 0) {

                                // The deferred byte must be written before the block closes, or it
                                // would be dropped.
                                if (pendingLiteral) {
                                    output.writeLiteral(window[strStart - 1] & 0xff);
                                }
                                pendingLiteral = false;
                                output.flushBlock(window, blockStart,
                                        strStart - blockStart, finish);

                                blockStart = strStart;
                                progress = false;
                                break; // needsInput
                            }

                            if (strStart >= 65536 - 262) {
                                slideWindow();
                            }

                            // The previous step's match is saved, because longestMatch overwrites
                            // matchStart and matchLength.
                            int prevMatch = matchStart;
                            int prevLength = matchLength;

                            if (lookahead >= 3) {
                                int hashHead = insertString();

                                // When a found match is too weak to keep, matchLength is set back
                                // to 2, so the previous match or a literal wins.
                                if (strategy != 2 &&
                                        hashHead != 0 &&
                                        strStart - hashHead <= 32506 &&
                                        longestMatch(hashHead) &&
                                        matchLength <= 5 &&
                                        (strategy == 1 ||
                                                (matchLength == 3 && strStart - matchStart > 4096))) {

                                    /* Discard short matches: all of them with strategy 1,
                                     * otherwise 3-byte matches that are far away.
                                     */
                                    matchLength = 2;
                                }
                            }

                            /* If there was a match at the previous step and the current
                             * match is not better, output the previous match:
                             */
                            if (prevLength >= 3 && matchLength <= prevLength) {
                                /* prevMatchLength >= 3 && matchLength <= prevMatchLength
                                 */

                                output.writeMatch(strStart - 1 - prevMatch, prevLength);

                                /* Insert in hash table all strings up to the end of the match.
                                 * strStart-1 and strStart are already inserted.
                                 */
                                prevLength -= 2;
                                // For a 5-byte match that began at strStart - 1, prevLength
                                // becomes 3. The loop runs 3 times and the step after it once
                                // more, so strStart ends 4 ahead, just past the match.
                                do {
                                    strStart++;
                                    lookahead--;
                                    // Near the end of the data fewer than 3 bytes remain, which is
                                    // too few to hash.
                                    if (lookahead >= 3) {
                                        insertString();
                                    }
                                } while (--prevLength > 0);
                                strStart++;
                                lookahead--;
                                // The match began at the deferred byte and absorbed it, so nothing
                                // is pending.
                                pendingLiteral = false;
                                matchLength = 2;

                            } else {
                                /* There is no previous match to compare with, wait for
                                 * the next step to decide.
                                 */
                                if (pendingLiteral) {
                                    // The earlier deferred byte found no match to start, so it
                                    // goes out as a literal and the current byte takes its place
                                    // as pending.
                                    output.writeLiteral(window[strStart - 1] & 0xff);
                                }
                                pendingLiteral = true;
                                strStart++;
                                lookahead--;
                            }

                            if (output.isFull()) {
                                int len = strStart - blockStart;
                                // A pending byte is not yet written, so it stays out of this block
                                // and starts the next one.
                                if (pendingLiteral) {
                                    len--;
                                }
                                boolean lastBlock = finish &&
                                        lookahead == 0 &&
                                        !pendingLiteral;

                                output.flushBlock(
                                        window, blockStart, len, lastBlock);
                                blockStart += len;
                                progress = !lastBlock;
                                break;
                            }
                        } while (true);

                    } else {
                        progress = false;
                    }
                    break;
                default:
                    throw new Error();
            }
        } while (input.isFlushed() && progress);
        return progress;
    }


    public void setInput(byte[] buf, int off, int len) {
        // New input is refused while the old buffer still has unread bytes, because only one
        // buffer is tracked.
        if (inputPos < inputEnd) {
            throw new IllegalStateException("Old input was not completely processed");
        }

        int end = off + len;

        /* The check also handles integer wrap around. */
        if (0 > off || off > end || end > buf.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        inputBuffer = buf;
        inputPos = off;
        inputEnd = end;
    }

    public boolean needsInput() {
        return inputEnd == inputPos;
    }
}
