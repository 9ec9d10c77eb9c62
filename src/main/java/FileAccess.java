import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The program's handle on one file or folder of the phone, as FileOpener opens it.
 */
public interface FileAccess {
    /**
     * The folder's entries; sub-folders end with "/".
     */
    Enumeration list() throws IOException;

    /**
     * makeFolder calls mkdir only when this is false.
     */
    boolean exists();

    /**
     * ArchiveWorker passes folder paths ending with "/".
     */
    void mkdir() throws IOException;

    /**
     * The whole file.
     */
    byte[] read() throws IOException;

    /**
     * Writes the file from its start, creating it when it is not there.
     */
    OutputStream openOutputStream() throws IOException;

    /**
     * Every caller closes the handle right after reading, listing or writing.
     */
    void close() throws IOException;
}
