/**
 * The screen where the user picks the jar or zip to patch.
 */
public interface EmbedAction {
    /**
     * Navigator calls this every time the first menu item is chosen.
     */
    void show();
}
