/*
 * Opens MainMenu on the shared headless device and drives it through Device with key presses and
 * single frames. It checks the menu's mode, focused item, labels and scroll, and the pixels on
 * screen. Each test opens the menu afresh: start mode 0 runs the opening first, and start mode 1
 * goes straight to the items. The frame counts pin the menu's timings, such as when the opening
 * ends and how long a slide takes.
 */
package exterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qrj.tool.Util;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Device.start();
    }

    /** Whether the screen holds this colour, give or take the font's smoothing, in the rectangle. */
    static boolean shows(int rgb, int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                int p = Device.pixel(i, j);
                // Sums the differences of the three channels, and under 48 counts as a match. For
                // example, 0xf0f010 against yellow 0xffff00 gives 15 + 15 + 16 = 46. Pixels are
                // masked to 24 bits, so p >> 16 is the red channel alone.
                if (Math.abs((p >> 16) - (rgb >> 16)) + Math.abs((p >> 8 & 255) - (rgb >> 8 & 255))
                        + Math.abs((p & 255) - (rgb & 255)) < 48) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void openingHandsOverToTheMenuWhichSlidesBothWays() {
        MainMenu menu = Device.menu(0);
        // The opening lasts 22 frames: the menu is still in mode 0 after 21 and shows the items
        // (mode 1) after the 22nd.
        Device.frames(21);
        assertEquals(0, menu.mode);
        Device.frames(1);
        assertEquals(1, menu.mode);
        int item = menu.focusIndex;
        // A slide takes more than four frames, counting the press frame, and is done by the sixth.
        // The six items wrap, so two steps left from item + 1 land on item + 5 mod 6.
        Device.press(Device.RIGHT);
        Device.frames(3);
        assertEquals(item, menu.focusIndex);
        Device.frames(2);
        assertEquals((item + 1) % 6, menu.focusIndex);
        Device.press(Device.LEFT);
        Device.frames(5);
        Device.press(Device.LEFT);
        Device.frames(5);
        assertEquals((item + 5) % 6, menu.focusIndex);
    }

    @Test
    public void soundItemSwitchesItsLabelAndTheMusic() {
        MainMenu menu = Device.menu(1);
        // Choosing item 2 turns the sound off and changes its label on the next frame. FIRE again,
        // on the same item, turns both back.
        Device.choose(menu, 2);
        Device.frames(1);
        assertFalse(Util.soundOn);
        assertEquals("\u58F0\u97F3 \u5173", menu.menuItems[2]);
        Device.press(Device.FIRE);
        Device.frames(1);
        assertTrue(Util.soundOn);
        assertEquals("\u58F0\u97F3 \u5F00", menu.menuItems[2]);
    }

    @Test
    public void helpShowsItsTextScrollsAndGoesBack() {
        MainMenu menu = Device.menu(1);
        Device.choose(menu, 3);
        Device.frames(1);
        assertEquals(2, menu.mode);
        // Help (mode 2) draws black text in this area.
        assertTrue(shows(0x000000, 15, 60, 198, 30));
        // Each press scrolls one line, so down, down, up leaves the scroll at 1.
        Device.press(Device.DOWN);
        Device.press(Device.DOWN);
        Device.press(Device.UP);
        assertEquals(1, menu.scrollY);
        for (int i = 0; i < 50; i++) {
            Device.press(Device.DOWN);
        }
        // Scrolling stops at the line count less half the visible lines: with 30 lines and 10
        // visible, it stops at 25.
        assertEquals(menu.helpBox.getLineCount() - menu.helpBox.getVisibleLines() / 2, menu.scrollY);
        // FIRE leaves help. The second FIRE, on the same item, is followed by SOFT2, and the menu
        // ends back in mode 1 with the scroll at 0.
        Device.press(Device.FIRE);
        assertEquals(1, menu.mode);
        Device.press(Device.FIRE);
        Device.press(Device.SOFT2);
        assertEquals(1, menu.mode);
        assertEquals(0, menu.scrollY);
    }

    @Test
    public void aboutShowsItsLinesAndABlinkingBackLabel() {
        MainMenu menu = Device.menu(1);
        Device.choose(menu, 4);
        Device.frames(1);
        assertEquals(4, menu.mode);
        // About (mode 4) shows white lines here. Its back label at the bottom right switches
        // between white and yellow from one frame to the next.
        assertTrue(shows(0xffffff, 21, 160, 200, 16));
        boolean white = shows(0xffffff, 200, 300, 38, 18);
        Device.frames(1);
        assertTrue(shows(white ? 0xffff00 : 0xffffff, 200, 300, 38, 18));
        // FIRE is ignored in About; only SOFT2 leaves it.
        Device.press(Device.FIRE);
        assertEquals(4, menu.mode);
        Device.press(Device.SOFT2);
        assertEquals(1, menu.mode);
    }

    @Test
    public void exitEndsTheProgram() {
        MainMenu menu = Device.menu(1);
        // running is set by hand because no frame loop is started here. The exit takes effect one
        // frame after the choice, not on the press itself.
        Device.canvas.running = true;
        Device.choose(menu, 5);
        assertTrue(Device.canvas.running);
        Device.frames(1);
        assertFalse(Device.canvas.running);
    }
}
