/*
 * Shows a credits form in a bold, small system font and returns to the main menu when Back is
 * pressed. The form and its Back command are built once in the constructor. Each call to show
 * refills the form and makes it current on the shared display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AboutScreen implements MenuAction, CommandListener {
    private Form form;
    private Command backCommand;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public AboutScreen() {
        form = new Form(null);
        backCommand = new Command("Back", Command.BACK, 1);

        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public void show() {
        // Clears the earlier items first, so calling show again does not stack a second copy of
        // the text.
        form.deleteAll();
        form.setTitle("Software Information:");

        StringItem aboutItem = new StringItem("Embed Textbox", "\n" + "Sample Software Studio:\r\n" + "studio.example\r\n" + "Original:\r\n" + "Author One\r\n" + "QQ: 10000001\r\n" + "Review:\r\n" + "Reviewer Two\r\n" + "QQ: 10000002\r\n" + "Mail: reviewer@mail.example\n" + "Translated by Translator Three @ forum.example. . .");
        aboutItem.setFont(font);
        form.append(aboutItem);

        MiniHalo.display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand)
            Navigator.showMenu();
    }
}
