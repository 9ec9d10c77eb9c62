import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * FileAccess over JSR-75; the path is as FileBrowser builds it, e.g. "/E:/games/x.jar".
 */
final class FileConnectionAccess implements FileAccess {
    private FileConnection conn;

    FileConnectionAccess(String path) {
        // Opened here, so that a denied permission prompt reaches FileOpener's retry.
        try {
            // On failure conn stays null, and every later call throws NullPointerException, which
            // the callers' catch-alls take.
            conn = (FileConnection) Connector.open("file://" + path);
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    public Enumeration list() throws IOException {
        return conn.list();
    }

    public boolean exists() {
        return conn.exists();
    }

    public void mkdir() throws IOException {
        conn.mkdir();
    }

    public byte[] read() throws IOException {
        // The whole file is held in memory; fileSize is cast to int.
        byte[] data = new byte[(int) conn.fileSize()];
        DataInputStream in = conn.openDataInputStream();
        try {
            // readFully keeps reading until the array is full, where a single read may return
            // fewer bytes.
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    public OutputStream openOutputStream() throws IOException {
        // A phone's stream does not cut an existing file, so a shorter content would keep the old
        // tail.
        if (conn.exists()) {
            conn.truncate(0);
        } else {
            conn.create();
        }
        return conn.openOutputStream();
    }

    public void close() throws IOException {
        conn.close();
    }
}
