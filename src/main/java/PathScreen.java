/*
 * Shows the form where the user types or browses to a jar or zip path, then starts an
 * ArchiveWorker thread on that path. The path field is public and static, so FileBrowser writes
 * the chosen path into it without holding this screen; each constructor call replaces it. OK
 * checks the path length before starting the worker, Help opens HelpForm, and Back returns to the
 * menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PathScreen implements EmbedAction, CommandListener, ItemCommandListener {

    public static TextField pathField;
    private Form form;

    private Command okCommand = new Command("OK", Command.OK, 0);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command helpCommand = new Command("Help", Command.OK, 3);
    private Command browseCommand = new Command("Browse", Command.ITEM, 0);

    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public PathScreen() {
        form = new Form("Select file target:");
        pathField = new TextField("Select jar or zip file", null, 100, TextField.ANY);
        StringItem studioItem = new StringItem(null, "\nSample Software Studio:\nstudio.example");
        studioItem.setFont(font);
        form.append(pathField);
        // On the form, since MicroEmulator offers no command of a focused text field.
        form.addCommand(browseCommand);
        pathField.setItemCommandListener(this);
        form.append(studioItem);
        form.addCommand(backCommand);
        form.addCommand(okCommand);
        form.addCommand(helpCommand);

        form.setCommandListener(this);
    }

    public void show() {
        MiniHalo.display.setCurrent(form);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            Navigator.showMenu();
        }

        if (c == okCommand) {
            // Paths shorter than 9 characters are rejected with an error alert shown for 3000 ms,
            // after which the form returns.
            if (pathField.getString().length() < 9) {
                Alert alert = new Alert("Tips", "Invalid path, check and try again",
                                null, AlertType.ERROR);
                alert.setTimeout(3000);
                MiniHalo.display.setCurrent(alert);
            } else {
                new ArchiveWorker(pathField.getString()).start();
            }
        }

        if (c == helpCommand) {
            MiniHalo.display.setCurrent(new HelpForm(this, null));
        }

        if (c == browseCommand) {
            // pathField is a TextField, so this call resolves to the Item overload below and both
            // Browse routes share one handler.
            commandAction(c, pathField);
        }
    }

    public void commandAction(Command c, Item item) {
        if (c == browseCommand) {
            // Each Browse builds a new browser at the drive list; its run method makes it current
            // on the new thread.
            new Thread(new FileBrowser(null)).start();
        }
    }

    /**
     * Lets HelpForm reuse the same Back command instance, which its listener compares by identity.
     */
    static Command getBackCommand(PathScreen pathScreen) {
        return pathScreen.backCommand;
    }
}
