/*
 * Checks the project's deflate code against the JDK in both directions. roundTrip compresses with
 * LzEncoder, inflates the result with java.util.zip.Inflater, and compares the bytes, the end of
 * the stream and the checksum. decode compresses with the JDK Deflater, reads the first block's
 * type from the header, and expands the stream with LzDecoder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.Test;

public class DeflateTest {

    /** Compresses as buildJar does and checks it against the JDK's inflater and CRC32. */
    private static void roundTrip(byte[] input, int level) throws Exception {
        InputSource buffer = new InputSource();
        LzEncoder encoder = new LzEncoder(buffer);
        encoder.setLevel(level);
        encoder.reset();
        encoder.setInput(input, 0, input.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean more;
        do {
            // The loop runs until deflate reports no more output. The buffer is drained after
            // every call, so the chunks reach out in order.
            more = encoder.deflate(true, true);
            buffer.flushTo(out);
        } while (more);

        // With nowrap set to true, the inflater reads a bare deflate stream with no zlib header or
        // Adler checksum. The CRC is checked separately below.
        java.util.zip.Inflater inflater = new java.util.zip.Inflater(true);
        inflater.setInput(out.toByteArray());
        byte[] result = new byte[input.length];
        int n = 0;
        // A single inflate call may return only part of the data, so this loops until the input
        // length is reached or the stream ends.
        while (n < input.length && !inflater.finished()) {
            n += inflater.inflate(result, n, input.length - n);
        }
        assertEquals("level " + level, input.length, n);
        assertArrayEquals("level " + level, input, result);
        // With the result array exactly full, the inflater may not have read the end of the last
        // block yet. One more call lets it do so, and finished() is true only if the encoder
        // closed the stream with a final block.
        inflater.inflate(new byte[1]);
        assertEquals("level " + level + " ends its stream", true, inflater.finished());
        CRC32 crc = new CRC32();
        crc.update(input);
        // getValue gives an unsigned 32-bit long, which is cast to int to match getChecksum; for
        // example 0xFFFFFFFF becomes -1.
        assertEquals((int) crc.getValue(), encoder.getChecksum());
    }

    @Test
    public void compressesMoreThanTheWindowAtEachMode() throws Exception {
        // Text with repeats and random runs, so that matches, literals and slides all happen.
        Random random = new Random(1);
        // The 200 KiB input alternates 4096-byte stretches. For example, i = 5000 gives 5000 /
        // 4096 = 1, which is odd, so that byte is random.
        byte[] input = new byte[200 * 1024];
        for (int i = 0; i < input.length; i++) {
            input[i] = (i / 4096) % 2 == 0 ? (byte) ("abcdefgh".charAt(random.nextInt(8)))
                    : (byte) random.nextInt(256);
        }
        roundTrip(input, 0);
        roundTrip(input, 1);
        roundTrip(input, 6);
    }

    @Test
    public void emptyInputGivesAnEmptyStream() throws Exception {
        // Even with no bytes, the output must be a complete stream that inflates to nothing and
        // reports its end.
        roundTrip(new byte[0], 0);
        roundTrip(new byte[0], 6);
    }

    @Test
    public void decoderReadsStoredFixedAndDynamicBlocks() throws Exception {
        byte[] text = new byte[40000];
        for (int i = 0; i < text.length; i++) {
            // Takes character i % 7 of the numbered phrase; for example, i = 9 picks index 2 of
            // "the quick brown fox 9", which is 'e'.
            text[i] = (byte) ("the quick brown fox " + i).charAt(i % 7);
        }
        byte[] small = "hello hello hello".getBytes("ISO-8859-1");
        // Level 0 stores, level 1 on a few bytes takes the fixed codes, level 9 on text the
        // dynamic ones; the first block's type is checked so that each kind is read.
        assertArrayEquals(small, decode(small, 0, 0));
        assertArrayEquals(small, decode(small, 1, 1));
        assertArrayEquals(text, decode(text, 9, 2));
    }

    private static byte[] decode(byte[] input, int level, int blockType) throws Exception {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(level, true);
        deflater.setInput(input);
        deflater.finish();
        byte[] buffer = new byte[input.length + 100];
        deflater.deflate(buffer);
        // Bit 0 of the first byte is the final-block flag and bits 1 to 2 hold the block type: 0
        // stored, 1 fixed, 2 dynamic. For example, a first byte of 0x05 gives (5 >> 1) & 3 = 2.
        assertEquals(blockType, (buffer[0] >> 1) & 3);
        return LzDecoder.inflate(buffer, 0, input.length);
    }
}
