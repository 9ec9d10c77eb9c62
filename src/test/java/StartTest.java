/*
 * Exercises the main menu of the running MIDlet: exiting and restarting it, opening About and
 * going back, the path screen's help, and the refusal of a short path. menu() shows the menu
 * through Navigator and waits for the screen titled "MiniHalo". Phone.await matches screens by
 * title, and Keys fires their commands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Keys;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static List menu() throws Exception {
        Navigator.showMenu();
        return (List) Phone.await("MiniHalo");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MiniHalo running = MiniHalo.instance;
        Keys.press(menu(), "Exit");
        // After Exit, the bridge no longer holds the instance captured before. restart brings the
        // menu back so that later tests on the shared emulator still have a running MIDlet.
        assertNotSame(running, MIDletBridge.getCurrentMIDlet());
        Phone.restart();
        Phone.await("MiniHalo");
    }

    @Test
    public void aboutOpensFromTheMenuAndGoesBack() throws Exception {
        Keys.choose(menu(), "About");
        Displayable about = Phone.await("Software Information:");
        Keys.press(about, "Back");
        Phone.await("MiniHalo");
    }

    @Test
    public void pathScreenHelpAndBack() throws Exception {
        Keys.choose(menu(), "Embed Textbox");
        Displayable path = Phone.await("Select file target:");
        Keys.press(path, "Help");
        // The help form has no title.
        Displayable help = Phone.await(null);
        assertEquals(HelpForm.class, help.getClass());
        Keys.press(help, "Back");
        Keys.press(Phone.await("Select file target:"), "Back");
        Phone.await("MiniHalo");
    }

    @Test
    public void shortPathIsRefused() throws Exception {
        Keys.choose(menu(), "Embed Textbox");
        Displayable path = Phone.await("Select file target:");
        // The path is written straight into the field before OK is pressed, and the MIDlet must
        // answer with a "Tips" alert whose text starts with "Invalid path".
        PathScreen.pathField.setString("/E:/a.j");
        Keys.press(path, "OK");
        Displayable tip = Phone.await("Tips");
        assertTrue(((Alert) tip).getString().startsWith("Invalid path"));
    }
}
