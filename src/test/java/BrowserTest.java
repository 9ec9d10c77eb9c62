/*
 * Drives the file browser opened from the path screen of the emulated phone, over a folder tree
 * made once on drive E:. Each test starts with browse(), steps into folders with open(), which
 * waits for the listing titled with that folder's path, and then checks either the path written
 * back into PathScreen.pathField or the screen it returns to. Phone.start returns early once the
 * emulator runs, so this class shares one phone with the others.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Keys;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // mkdirs makes games and games/sub in one call, and it must run first so that x.jar has a
        // parent folder to be created in.
        new File(Phone.drive, "games/sub").mkdirs();
        new File(Phone.drive, "games/x.jar").createNewFile();
        // A folder with no entries, to check that the browser's commands still work on an empty
        // listing.
        new File(Phone.drive, "empty").mkdirs();
    }

    private static List browse() throws Exception {
        Navigator.showPathScreen();
        Keys.press(Phone.await("Select file target:"), "Browse");
        return (List) Phone.await("Select a drive:");
    }

    private static void awaitPath(String path) throws Exception {
        Phone.await("Select file target:");
        // The field can be filled after the screen appears, so this polls up to 100 times at 50 ms
        // (about 5 seconds). The assertion after the loop reports the last value if it never
        // matches.
        for (int i = 0; i < 100 && !path.equals(PathScreen.pathField.getString()); i++) {
            Thread.sleep(50);
        }
        assertEquals(path, PathScreen.pathField.getString());
    }

    /** Opens an entry and waits for the folder's listing. */
    private static void open(List browser, String entry, String path) throws Exception {
        Keys.choose(browser, entry);
        Phone.await(path);
    }

    @Test
    public void choosingAFileReturnsItsPath() throws Exception {
        List browser = browse();
        // Listing titles carry a leading slash, so the entry "E:/" opens the screen "/E:/".
        open(browser, "E:/", "/E:/");
        open(browser, "games/", "/E:/games/");
        Keys.choose(browser, "x.jar");
        awaitPath("/E:/games/x.jar");
    }

    @Test
    public void upGoesBackToTheDrives() throws Exception {
        List browser = browse();
        open(browser, "E:/", "/E:/");
        open(browser, "games/", "/E:/games/");
        open(browser, "sub/", "/E:/games/sub/");
        // Each "On a" press climbs one level: /E:/games/sub/ to /E:/games/, then /E:/, then the
        // drive list.
        Keys.press(browser, "On a");
        Phone.await("/E:/games/");
        Keys.press(browser, "On a");
        Phone.await("/E:/");
        Keys.press(browser, "On a");
        Phone.await("Select a drive:");

        // Selects E:/ by hand and fires "Select" rather than choose(), so that the command route
        // is used. Picking a drive returns "/E:/" itself.
        for (int i = 0; i < browser.size(); i++) {
            browser.setSelectedIndex(i, browser.getString(i).equals("E:/"));
        }
        Keys.press(browser, "Select");
        awaitPath("/E:/");
    }

    @Test
    public void upAndCancelWorkInAnEmptyFolder() throws Exception {
        List browser = browse();
        open(browser, "E:/", "/E:/");
        open(browser, "empty/", "/E:/empty/");
        Keys.press(browser, "On a");
        Phone.await("/E:/");
        open(browser, "empty/", "/E:/empty/");
        // Cancel from inside a folder returns to the path screen, not to the drive list.
        Keys.press(browser, "Cancel");
        Phone.await("Select file target:");
    }
}
