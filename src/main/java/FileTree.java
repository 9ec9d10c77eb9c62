import java.util.Vector;

final class FileTree {
    private static Vector found = new Vector();
    private static String[] files = new String[0];

    /**
     * Keeps the files under dir, sub-folders included, whose names end with pattern, as
     * "file://" URLs.
     */
    static void search(String dir, String pattern) {
        found.removeAllElements();
        walk(dir, pattern);
        files = new String[found.size()];
        found.copyInto(files);
    }

    private static void walk(String dir, String pattern) {
        try {
            FileAccess folder = FileOpener.openConnection(dir);
            String[] names = FileListing.toArray(folder.list());
            folder.close();
            for (int i = 0; i < names.length; i++) {
                if (names[i].endsWith("/")) {
                    // dir must end with "/": sub-folder names carry their own slash, so the joined
                    // path is again a folder.
                    walk(dir + names[i], pattern);
                } else if (names[i].endsWith(pattern)) {
                    found.addElement("file://" + dir + names[i]);
                }
            }
        } catch (Exception e) {
            // A folder that cannot be listed is skipped, and the walk goes on with its siblings.
            System.out.println(e.toString());
        }
    }

    static String[] getFiles() {
        return files;
    }
}
