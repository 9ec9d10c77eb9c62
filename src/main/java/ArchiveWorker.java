/*
 * Reads the whole archive at path into memory, walks its central directory and writes each entry
 * into a folder named after the archive, keeping entry names and DOS times in archive order. Only
 * after unpacking does it start a search of that folder's .class files that replaces SEARCH with
 * REPLACEMENT, with onFile counting changed files in processedCount. When the search ends, a
 * ProcessedAlert is given this worker. buildJar reads the entries back in the same order and
 * writes a new zip over path, so it relies on the folder, names and times that run sets.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Unpacks the chosen jar or zip beside it, has its class files patched, and packs it again over
 * the chosen file.
 */
final class ArchiveWorker extends Thread implements SearchListener {
    /**
     * A class file's constant pool keeps each name's length, so the replacement is as long.
     */
    static final String SEARCH = "javax/microedition/lcdui/TextBox";
    /**
     * Both are 32 bytes, so replacing one with the other moves no other byte of a class file.
     */
    static final String REPLACEMENT = "embed/textbox/lcdui/EmbedTextBox";

    private String path;
    /**
     * Where the entries are unpacked: the archive's path without its extension, ending with "/".
     */
    private String folder;
    /**
     * The entries' names and DOS times, in the archive's order.
     */
    private Vector names = new Vector();
    /**
     * Indexed like names, one per central record.
     */
    private int[] times;
    int processedCount;

    ArchiveWorker(String path) {
        this.path = path;
    }

    public void run() {
        try {
            FileAccess archive = FileOpener.openConnection(path);
            byte[] zip = archive.read();
            archive.close();

            int dot = path.lastIndexOf('.');
            // A dot counts only after the last slash: "/E:/app.jar" gives "/E:/app/", and
            // "/E:/v1.0/app" gives "/E:/v1.0/app/".
            folder = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "/";
            unpack(zip);
        } catch (Exception e) {
            System.out.println(e.toString());
            // Returning here starts no search, so a failed read or unpack patches no class file.
            return;
        }
        new SearchThread(folder, ".class", SEARCH, REPLACEMENT, this).start();
    }

    private void unpack(byte[] zip) throws IOException {
        // The end record is the last thing in the file, followed only by its comment.
        int end = zip.length - 22;
        // 22 bytes is an end record with no comment; stepping back skips over any comment until
        // the signature matches.
        while (readInt(zip, end) != 0x06054b50) {
            end--;
        }
        // Offset 10 holds the total entry count, and offset 16 the central directory's start.
        int count = readShort(zip, end + 10);
        int entry = readInt(zip, end + 16);
        times = new int[count];
        makeFolder(folder);

        for (int i = 0; i < count; i++) {
            // Central record fields: method at 10, DOS time at 12, uncompressed size at 24, name
            // length at 28, local header offset at 42, and the name at 46.
            int method = readShort(zip, entry + 10);
            times[i] = readInt(zip, entry + 12);
            int size = readInt(zip, entry + 24);
            int nameLength = readShort(zip, entry + 28);
            int local = readInt(zip, entry + 42);
            String name = new String(zip, entry + 46, nameLength, "UTF-8");
            // The next record starts past the 46 fixed bytes, the name, the extra field and the
            // comment.
            entry += 46 + nameLength + readShort(zip, entry + 30) + readShort(zip, entry + 32);
            names.addElement(name);

            // Makes each parent first: "a/b/C.class" gives folder+"a/", then folder+"a/b/".
            for (int j = name.indexOf('/'); j != -1; j = name.indexOf('/', j + 1)) {
                makeFolder(folder + name.substring(0, j + 1));
            }
            if (name.endsWith("/")) {
                continue;
            }

            // The local header's name and extra field may differ in length from the central one.
            int start = local + 30 + readShort(zip, local + 26) + readShort(zip, local + 28);
            byte[] content;
            if (method == 0) {
                content = new byte[size];
                System.arraycopy(zip, start, content, 0, size);
            } else if (method == 8) {
                content = LzDecoder.inflate(zip, start, size);
            } else {
                throw new IOException("Unknown method " + method + ": " + name);
            }
            write(folder + name, content);
        }
    }

    private static void makeFolder(String dir) throws IOException {
        FileAccess access = FileOpener.openConnection(dir);
        if (!access.exists()) {
            access.mkdir();
        }
        access.close();
    }

    private static void write(String file, byte[] data) throws IOException {
        FileAccess access = FileOpener.openConnection(file);
        OutputStream out = access.openOutputStream();
        out.write(data, 0, data.length);
        out.close();
        access.close();
    }

    public void onFile(String file, String search, String replacement) {
        if (FileReplacer.replaceInFile(file, search, replacement)) {
            processedCount++;
        }
    }

    public void onSearchFinished() {
        new ProcessedAlert(this).start();
    }

    /**
     * Packs the unpacked entries, read back from the folder, over the chosen file: each file
     * deflated, with no data descriptors.
     */
    void buildJar() {
        try {
            InputSource buffer = new InputSource();
            LzEncoder encoder = new LzEncoder(buffer);
            encoder.setLevel(6);
            ByteArrayOutputStream jar = new ByteArrayOutputStream();
            ByteArrayOutputStream central = new ByteArrayOutputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();

            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.elementAt(i);
                byte[] nameBytes = name.getBytes("UTF-8");
                int method = 0;
                int crc = 0;
                int size = 0;
                // Folder entries stay method 0, with crc, size and data all empty.
                data.reset();
                if (!name.endsWith("/")) {
                    FileAccess file = FileOpener.openConnection(folder + name);
                    byte[] content = file.read();
                    file.close();

                    encoder.reset();
                    encoder.setInput(content, 0, content.length);
                    boolean more;
                    do {
                        // Both flags are set on each call, and buffer is drained after each pass,
                        // until deflate reports that the last block is written.
                        more = encoder.deflate(true, true);
                        buffer.flushTo(data);
                    } while (more);
                    method = 8;
                    crc = encoder.getChecksum();
                    size = content.length;
                }

                byte[] compressed = data.toByteArray();
                // Where this local header starts; it is stored in the entry's central record.
                int offset = jar.size();
                writeInt(jar, 0x04034b50);
                writeHeader(jar, method, times[i], crc, compressed.length, size, nameBytes.length);
                jar.write(nameBytes, 0, nameBytes.length);
                jar.write(compressed, 0, compressed.length);

                writeInt(central, 0x02014b50);
                // Version made by, which the local header lacks.
                writeShort(central, 20);
                writeHeader(central, method, times[i], crc, compressed.length, size, nameBytes.length);
                // Comment length, disk, internal and external attributes.
                writeShort(central, 0);
                writeShort(central, 0);
                writeShort(central, 0);
                writeInt(central, 0);
                writeInt(central, offset);
                central.write(nameBytes, 0, nameBytes.length);
            }

            int centralStart = jar.size();
            byte[] directory = central.toByteArray();
            jar.write(directory, 0, directory.length);
            writeInt(jar, 0x06054b50);
            // This disk and the directory's disk, both 0.
            writeInt(jar, 0);
            writeShort(jar, names.size());
            writeShort(jar, names.size());
            writeInt(jar, central.size());
            writeInt(jar, centralStart);
            writeShort(jar, 0);

            // The new jar is written over the chosen file from its start.
            write(path, jar.toByteArray());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * The fields that the local header and the central directory share, up to the extra field's
     * length.
     */
    private static void writeHeader(ByteArrayOutputStream out, int method, int time, int crc,
            int compressed, int size, int nameLength) {
        writeShort(out, 20);
        // Flags 0 leave the data descriptor bit clear, so crc and sizes stand in the header
        // itself.
        writeShort(out, 0);
        writeShort(out, method);
        writeInt(out, time);
        writeInt(out, crc);
        writeInt(out, compressed);
        writeInt(out, size);
        writeShort(out, nameLength);
        // Extra length 0, so a local header is 30 bytes plus the name.
        writeShort(out, 0);
    }

    private static int readShort(byte[] data, int at) {
        // Little-endian: bytes 0x50, 0x4b read as 0x4b50.
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
    }

    private static int readInt(byte[] data, int at) {
        return readShort(data, at) | readShort(data, at + 2) << 16;
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Only the low 8 bits of each write are kept, so 20 becomes 0x14, 0x00.
        out.write(value);
        out.write(value >> 8);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }
}
