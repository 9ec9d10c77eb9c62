/*
 * Shows the main menu, built once, and handles its commands: Exit ends the MIDlet, the first item
 * opens the path screen and the second opens the about screen. The menu, commands and screens live
 * in static fields and are created on first use, so every visit reuses the same objects.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class Navigator implements CommandListener {
    private static List menu;
    private static Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private static MenuAction aboutScreen;
    /**
     * One path screen for the whole run, since PathScreen.pathField is static.
     */
    private static EmbedAction pathScreen;

    static void showMenu() {
        if (menu == null) {
            menu = new List("MiniHalo", List.IMPLICIT);
            menu.append("Embed Textbox", null);
            menu.append("About", null);
            menu.addCommand(exitCommand);
            // Any instance serves as listener, since every field it reads is static.
            menu.setCommandListener(new Navigator());
        }
        MiniHalo.display.setCurrent(menu);
    }

    static void showPathScreen() {
        if (pathScreen == null) {
            pathScreen = new PathScreen();
        }
        pathScreen.show();
    }

    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            MiniHalo.instance.notifyDestroyed();
        } else if (c == List.SELECT_COMMAND) {
            // Index 0 is "Embed Textbox", appended first.
            if (menu.getSelectedIndex() == 0) {
                showPathScreen();
            } else {
                if (aboutScreen == null) {
                    aboutScreen = new AboutScreen();
                }
                aboutScreen.show();
            }
        }
    }
}
