/*
 * Opens file access and lists the file-system roots, first checking by reflection that the
 * optional file API classes exist. Both methods retry in an endless loop while the platform throws
 * SecurityException for a denied permission. A missing API makes openConnection return null and
 * makes listRoots pass ClassNotFoundException to its caller.
 */
import javax.microedition.io.file.FileSystemRegistry;

public final class FileOpener {

    private static FileListing converter = new FileListing();

    public static FileAccess openConnection(String path) {
        /* Ask again as long as the user denies access. */
        do {
            try {
                Class.forName("javax.microedition.io.file.FileSystemRegistry");

                return new FileConnectionAccess(path);
            } catch (ClassNotFoundException cnfe) {
                return null;
            } catch (SecurityException se) {
                System.out.println("Open" + path + "The selection of 'No'!!");
            }
        } while (true);
    }

    public static String[] listRoots() throws ClassNotFoundException {
        /* Ask again as long as the user denies access. */
        do {
            try {
                Class.forName("javax.microedition.io.file.FileSystemRegistry");
                return FileListing.toArray(FileSystemRegistry.listRoots());
            } catch (SecurityException se) {
                System.out.println("Open the root directory not chosen!!");
            }
        } while (true);

    }
}
