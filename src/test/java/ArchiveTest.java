/*
 * Runs the patcher end to end through Phone and Keys. A jar built with java.util.zip under
 * Phone.drive is named on the path screen and OK is pressed; the test then waits for the "Tips"
 * alert and the return to the path screen before reading the rewritten jar back. Entries must come
 * back in the same order, class files with SEARCH replaced by REPLACEMENT and all others byte for
 * byte. Further tests check that a missing archive leaves no folder or jar behind, and that
 * FileReplacer keeps a 60 KB file whole.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Keys;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArchiveTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** A class-like file: the magic, bytes 0x80 to 0xFF, and the name when given, also past 50 KB. */
    private static byte[] classBytes(String name, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE});
        while (out.size() < size) {
            // Filler bytes stay in 0x80 to 0xFF, none of them ASCII, so SEARCH appears only where
            // it is written: at size 4 and, in larger files, again at 50004.
            if (name != null && out.size() % 50000 == 4) {
                out.write(name.getBytes("ISO-8859-1"));
            }
            out.write(0x80 + out.size() % 128);
        }
        return out.toByteArray();
    }

    private static byte[] replaced(byte[] data) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so this is a byte-wise replace.
        return new String(data, "ISO-8859-1").replace(ArchiveWorker.SEARCH, ArchiveWorker.REPLACEMENT)
                .getBytes("ISO-8859-1");
    }

    private static Map<String, byte[]> entries(File jar) throws Exception {
        // Insertion order keeps the zip's entry order for the order check.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try (ZipFile zip = new ZipFile(jar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                try (InputStream in = zip.getInputStream(entry)) {
                    entries.put(entry.getName(), in.readAllBytes());
                }
            }
        }
        return entries;
    }

    @Test
    public void okPatchesTheClassesOfAJar() throws Exception {
        Map<String, byte[]> original = new LinkedHashMap<String, byte[]>();
        original.put("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\n".getBytes("ISO-8859-1"));
        original.put("a/", new byte[0]);
        original.put("a/First.class", classBytes(ArchiveWorker.SEARCH, 80000));
        original.put("Second.class", classBytes(ArchiveWorker.SEARCH, 600));
        // This file holds no SEARCH, and the png is not a .class file, which leaves two entries to
        // be counted.
        original.put("Plain.class", classBytes(null, 3000));
        original.put("a/icon.png", classBytes(ArchiveWorker.SEARCH, 2000));
        File jar = new File(Phone.drive, "app.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            for (Map.Entry<String, byte[]> e : original.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                if (e.getKey().endsWith(".png")) {
                    // One stored entry, as zip tools keep images.
                    CRC32 crc = new CRC32();
                    crc.update(e.getValue());
                    // A stored entry needs its size and crc set before putNextEntry; deflated
                    // entries get data descriptors instead, so the worker must take sizes from the
                    // central directory.
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(e.getValue().length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(e.getValue());
            }
        }

        Navigator.showPathScreen();
        PathScreen.pathField.setString("/E:/app.jar");
        Keys.press(Phone.await("Select file target:"), "OK");
        Alert done = (Alert) Phone.await("Tips");
        // Two files: First.class and Second.class hold SEARCH, Plain.class does not, and icon.png
        // is not searched.
        assertEquals("Processed, handled2Files", done.getString());
        Phone.await("Select file target:");

        Map<String, byte[]> patched = entries(jar);
        assertEquals(new ArrayList<String>(original.keySet()), new ArrayList<String>(patched.keySet()));
        for (String name : original.keySet()) {
            byte[] expected = name.endsWith(".class") ? replaced(original.get(name)) : original.get(name);
            assertArrayEquals(name, expected, patched.get(name));
        }
    }

    @Test
    public void aMissingFileChangesNothing() throws Exception {
        Navigator.showPathScreen();
        PathScreen.pathField.setString("/E:/none.jar");
        Keys.press(Phone.await("Select file target:"), "OK");
        // No alert appears on failure, so the test waits a fixed time before checking that nothing
        // was made.
        Thread.sleep(500);
        assertFalse(new File(Phone.drive, "none").exists());
        assertFalse(new File(Phone.drive, "none.jar").exists());
        Phone.await("Select file target:");
    }

    @Test
    public void replacerKeepsEveryByteOfALargeFile() throws Exception {
        // 60 KB puts a second copy of SEARCH at 50004, past the 50 KB mark.
        byte[] data = classBytes(ArchiveWorker.SEARCH, 60 * 1024);
        File file = new File(Phone.drive, "Big.class");
        Files.write(file.toPath(), data);
        FileReplacer.replaceInFile("file:///E:/Big.class", ArchiveWorker.SEARCH, ArchiveWorker.REPLACEMENT);
        assertArrayEquals(replaced(data), Files.readAllBytes(file.toPath()));
    }
}
