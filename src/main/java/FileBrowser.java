/*
 * Lets the user walk the device file system in an implicit list and write the chosen drive, folder
 * or file path into the path screen's text field. The list opens on the drive roots. Opening a
 * folder starts a DirectoryLoader thread, given this browser and the path. The static accessors
 * let outside code swap the entries and the path, then redraw the list. A current path equal to
 * the literal "/" marks the drive list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FileBrowser extends List implements Runnable, CommandListener {

    /**
     * Stays empty if listing roots failed, so the browser still opens, with no drives.
     */
    private String[] roots = new String[0];
    /**
     * Names shown in the list; the open command treats names that end in a slash as folders and
     * all others as files.
     */
    private String[] entries = null;
    private String currentPath = "/";

    private Command selectCommand = new Command("Select", Command.OK, 0);
    private Command openCommand = new Command("Open", Command.OK, 0);
    private Command upCommand = new Command("On a", Command.CANCEL, 1);
    private Command cancelCommand = new Command("Cancel", Command.BACK, 1);

    private FileListing lister = new FileListing();

    public FileBrowser(String title) {
        super(title, List.IMPLICIT);

        try {
            roots = FileOpener.listRoots();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        entries = roots;
        rebuild();

        addCommand(selectCommand);
        addCommand(openCommand);
        addCommand(upCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    private void rebuild() {
        deleteAll();
        setTitle(currentPath == "/" ? "Select a drive:" : currentPath);

        for (int i = 0; i < entries.length; i++) {
            append(entries[i], null);
        }
    }

    public void commandAction(Command c, Displayable s) {
        // An empty folder has no selection, and Up and Cancel must still work there.
        String selected = size() == 0 ? "" : getString(getSelectedIndex());
        System.out.println("cmd:" + c.getLabel());

        if (c == selectCommand) {
            if (currentPath == "/") {
                // At the drive list the chosen drive is added to the path, e.g. "/" and "C:/" give
                // "/C:/". That path ends in ":/", so the field gets the path alone and not the
                // drive twice.
                currentPath += selected;
            }

            Navigator.showPathScreen();
            if (currentPath.endsWith(":/")) {
                PathScreen.pathField.setString(currentPath);
            } else {
                PathScreen.pathField.setString(currentPath + selected);
            }
        } else if (c == List.SELECT_COMMAND || c == openCommand) {
            // Folders load on a separate thread; anything else counts as a file and goes straight
            // to the path screen.
            if (selected.endsWith("/")) {
                openDirectory(currentPath + selected);
            }
            if (!selected.endsWith("/")) {
                Navigator.showPathScreen();
                PathScreen.pathField.setString(currentPath + selected);
            }
        }

        if (currentPath != "/" && c == upCommand) {
            // Checks whether the path is a single drive: for "/C:/" the inner part "C:" has no
            // slash, so Up returns to the saved roots instead of loading a folder.
            if (currentPath.substring(1, currentPath.length() - 1).indexOf("/") == -1) {
                entries = roots;
                currentPath = "/";
                rebuild();
            } else {
                // Drops the trailing slash, then cuts at the last remaining slash to reach the
                // parent.
                currentPath = currentPath.substring(0, currentPath.length() - 1);
                int i = StringSearch.lastIndexOf(currentPath, "/");
                currentPath = i == -1 ? currentPath : currentPath.substring(0, i);

                openDirectory(currentPath);
            }
        }

        if (c == cancelCommand) {
            Navigator.showPathScreen();
        }
    }

    public void run() {
        MiniHalo.display.setCurrent(this);

        // A fresh browser sits at the drive list, which the constructor already filled, so only a
        // non-root path needs reloading.
        if (currentPath != "/") {
            openDirectory(currentPath);
        }
    }

    private void openDirectory(String path) {
        new DirectoryLoader(this, path).start();
    }

    static void setEntries(FileBrowser browser, String[] entries) {
        browser.entries = entries;
    }

    static String[] getEntries(FileBrowser browser) {
        return browser.entries;
    }

    static void setCurrentPath(FileBrowser browser, String currentPath) {
        browser.currentPath = currentPath;
    }

    static String getCurrentPath(FileBrowser browser) {
        return browser.currentPath;
    }

    static void refreshList(FileBrowser browser) {
        browser.rebuild();
    }
}
