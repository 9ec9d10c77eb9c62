import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts MiniHalo once on MicroEmulator's headless device, with a phone file system holding the
 * drives C: and E: in a temporary folder.
 */
final class Phone {
    static File drive;
    private static Common emulator;

    static synchronized void start() throws Exception {
        // Every test class calls this; only the first call builds the emulator.
        if (emulator != null) {
            return;
        }
        File home = Files.createTempDirectory("phone").toFile();
        File root = new File(home, ".microemulator/filesystem");
        new File(root, "C:").mkdirs();
        drive = new File(root, "E:");
        drive.mkdirs();
        // Set before the emulator is created, so its file system finds C: and E: under this home.
        System.setProperty("user.home", home.getPath());

        // Headless keeps its Common in a private field; it is read so the tests can start the
        // MIDlet themselves.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        emulator = (Common) field.get(new Headless());
        emulator.initParams(new ArrayList(Arrays.asList("--usesystemclassloader",
                "--impl", "org.microemu.cldc.file.FileSystem", "MiniHalo")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                        true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    /** Starts the MIDlet again after it has ended. */
    static void restart() {
        emulator.initMIDlet(true);
    }

    /** Waits for the display to show a screen of the given title. */
    static Displayable await(String title) throws InterruptedException {
        // 200 polls at 50 ms, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            Displayable current = MiniHalo.display == null ? null : MiniHalo.display.getCurrent();
            // String.valueOf turns a null title into "null", so await(null) matches a screen
            // without a title.
            if (current != null && String.valueOf(title).equals(String.valueOf(current.getTitle()))) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen " + title + ", but "
                + (MiniHalo.display == null ? null : MiniHalo.display.getCurrent()));
    }
}
