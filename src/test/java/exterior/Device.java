package exterior;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;

/**
 * Test helper: sets MicroEmulator's headless 240x320 device up in this JVM, as its Headless runner
 * does (in-memory RecordStore), and drives GameCanvas one frame at a time.
 */
public class Device {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    public static GameCanvas canvas;

    public static synchronized void start() throws Exception {
        // Set up once per JVM, so later calls keep the first device and canvas; synchronized so
        // two callers cannot both set it up.
        if (canvas != null) {
            return;
        }
        // The runner's emulator is private and is read by reflection.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common common = (Common) field.get(new Headless());
        // "--rms memory" keeps RecordStore data in memory, so saved records never reach the disk.
        common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                Class.forName("org.microemu.device.j2se.J2SEDevice"));
        canvas = new GameCanvas(new GameMIDlet());
    }

    /** Presses a key (held for the frames that follow until release) and runs one frame. */
    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        // This frame runs while the key is down.
        canvas.frame();
        canvas.keyReleased(keyCode);
    }

    /** Holds a key down (0 lets it go), as the keypad does. */
    public static void hold(int keyCode) {
        if (keyCode == 0) {
            canvas.keyReleased(0);
        } else {
            canvas.keyPressed(keyCode);
        }
    }

    /** The program is hidden, as by a call coming in. */
    public static void hide() {
        canvas.hideNotify();
    }

    public static com.qrj.tool.Scene scene() {
        return canvas.scene;
    }

    /** The main menu, opened on the given screen as GameScreen opens it. */
    public static MainMenu menu(int startMode) {
        MainMenu.startMode = startMode;
        // The new scene takes over during a frame, so one frame runs before the menu is returned.
        canvas.setNextScene(1);
        canvas.frame();
        return (MainMenu) canvas.scene;
    }

    /** Slides the main menu to an item and chooses it. */
    public static void choose(MainMenu menu, int item) {
        // Each RIGHT press plus 5 frames makes 6 frames, enough for one slide to finish (see
        // MainMenuTest).
        while (menu.focusIndex != item) {
            press(RIGHT);
            frames(5);
        }
        press(FIRE);
    }

    /** The screen's pixel at (x, y). */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        // Reads the buffer, which holds what the last frame drew.
        canvas.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.frame();
        }
    }
}
