import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MiniHalo extends MIDlet {
    /**
     * Static so that every screen can show itself without a reference to the MIDlet.
     */
    public static Display display;
    static MiniHalo instance;

    protected void startApp() {
        // Set before the menu shows, so Exit can reach notifyDestroyed.
        instance = this;
        display = Display.getDisplay(this);
        // startApp can run again after a pause; the menu is built once and only shown again.
        Navigator.showMenu();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
