package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Fires commands through a screen's real listener, as a key press on the phone does;
 * MicroEmulator keeps the command lists package-private.
 */
public final class Keys {
    public static void press(Displayable screen, String label) {
        // The screen's own listener gets the command, as it would from a key press.
        screen.getCommandListener().commandAction(find(screen.getCommands(), label), screen);
    }

    /** Chooses an entry of an IMPLICIT list. */
    public static void choose(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                // An IMPLICIT list reports a choice as SELECT_COMMAND; the entry is selected first
                // so the listener sees which one.
                list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + list.getTitle());
    }

    private static Command find(Vector commands, String label) {
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            // The first command with a matching label is used; no match fails the test.
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        throw new AssertionError("no command " + label);
    }
}
