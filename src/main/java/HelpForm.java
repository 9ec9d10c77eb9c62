/*
 * Shows a short help form for the path screen, reusing that screen's font and its Back command
 * object, and goes back to the path screen when that command is chosen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

final class HelpForm extends Form implements CommandListener {
    private PathScreen owner;

    public HelpForm(PathScreen pathScreen, String title) {
        super(null);

        this.owner = pathScreen;

        StringItem helpItem = new StringItem("Embed Textbox:",
                "Sample Software Studio:\nstudio.example");
        helpItem.setFont(pathScreen.font);
        append(helpItem);

        addCommand(PathScreen.getBackCommand(owner));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        // Compared by identity, which works because the very same Command instance was added in
        // the constructor.
        if (c == PathScreen.getBackCommand(owner)) {
            Navigator.showPathScreen();
        }
    }
}
