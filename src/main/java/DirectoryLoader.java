/**
 * Lists one folder for FileBrowser, off the UI thread.
 */
final class DirectoryLoader extends Thread {
    private FileBrowser browser;
    private String path;

    DirectoryLoader(FileBrowser browser, String path) {
        this.browser = browser;
        this.path = path;
    }

    public void run() {
        // The browser's Up hands the parent without its trailing slash, and appends entry names
        // to the path it gets back.
        String dir = path.endsWith("/") ? path : path + "/";
        try {
            FileAccess folder = FileOpener.openConnection(dir);
            String[] entries = FileListing.toArray(folder.list());
            folder.close();

            // Entries and path are set before the refresh; on failure the browser keeps its old
            // listing.
            FileBrowser.setEntries(browser, entries);
            FileBrowser.setCurrentPath(browser, dir);
            FileBrowser.refreshList(browser);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
