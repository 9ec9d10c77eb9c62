/**
 * A screen that the main menu opens.
 */
public interface MenuAction {
    /**
     * Navigator makes one instance on first choice and calls show on it each time.
     */
    void show();
}
