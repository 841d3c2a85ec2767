/*
 * Drives GameScreen through the simulated Device by pressing keys and stepping frames, then checks
 * the static state that GameScreen and GameFlow expose: screenState, scores, seats, level and the
 * current player. Device.start runs once for the whole class, so every test shares one device and
 * one set of static fields. Most tests open a fresh table through table() and reach the dealt
 * state through deal(), which the other scenarios build on.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qrj.tool.Util;
import exterior.Device;
import exterior.MainMenu;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameScreenTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Starts the shared device once, before any test, because table() and the menu tests need
        // its canvas.
        Device.start();
    }

    /** Opens the table as the menu does, in this mode. */
    static GameScreen table(int mode) {
        GameScreen.setSeats(0, 1, 2);
        GameScreen.setLevel(69);
        GameScreen.setMode(mode);
        // The scene request only takes effect on the next frame, so one frame is stepped before
        // the new scene is read.
        Device.canvas.setNextScene(2);
        Device.frames(1);
        return (GameScreen) Device.scene();
    }

    /** Side cards, then a key deals, and the deal is shown. */
    static void deal() {
        Device.frames(10);
        Device.press(Device.FIRE);
        assertEquals(1, GameScreen.screenState);
        Device.frames(52);
        assertEquals(2, GameScreen.screenState);
    }

    @Test
    public void freeModePickerSpinsAndOpensTheTable() {
        MainMenu menu = Device.menu(1);
        Device.choose(menu, 1);
        // Choosing entry 1 of this menu leaves it in mode 3, the picker the next steps spin.
        assertEquals(3, menu.mode);
        int first = menu.curIndex;
        // After UP, the front entry is unchanged for the first 3 frames and has moved by one after
        // 8 frames in all, wrapping over five entries, so a first of 4 turns to 0.
        Device.press(Device.UP);
        Device.frames(3);
        assertEquals(first, menu.frontIndex);
        Device.frames(5);
        assertEquals((first + 1) % 5, menu.frontIndex);
        Device.press(Device.DOWN);
        Device.frames(8);
        assertEquals(first, menu.frontIndex);
        // FIRE keeps the menu on screen for 5 more frames; the table replaces it only on the
        // sixth.
        Device.press(Device.FIRE);
        Device.frames(5);
        assertSame(menu, Device.scene());
        Device.frames(1);
        assertTrue(Device.scene() instanceof GameScreen);
        assertEquals(0, GameScreen.mode);
        // The picked entry takes seat one, and the other two seats come out distinct from it and
        // from each other.
        assertEquals(first, GameScreen.seatOne);
        assertTrue(GameScreen.seatTwo != first && GameScreen.seatThree != first && GameScreen.seatTwo != GameScreen.seatThree);
        assertTrue(GameScreen.level >= 69 && GameScreen.level <= 72);
    }

    @Test
    public void aWholeRoundIsBidPlayedScoredAndDealtAgain() {
        GameScreen screen = table(0);
        deal();
        boolean refused = false;
        boolean single = true;
        // The cap of 20000 steps makes a stuck round fail on the asserts below instead of hanging;
        // the loop ends once screenState reaches 3.
        for (int i = 0; i < 20000 && GameScreen.screenState != 3; i++) {
            if (screen.bidding && !screen.dirty) {
                Device.press(Device.UP);
                Device.press(Device.FIRE);
            } else if (screen.cardSelected != null && !screen.dirty && GameScreen.screenState == 2) {
                int count = GameFlow.players[0].cardCount();
                if (!refused) {
                    // the first and the last card make no move
                    Device.press(Device.UP);
                    Device.press(screen.selectedIndex == 0 ? Device.LEFT : Device.RIGHT);
                    while (screen.selectedIndex != 0 && screen.selectedIndex != count - 1) {
                        Device.press(Device.RIGHT);
                    }
                    Device.press(Device.UP);
                    Device.press(Device.FIRE);
                    // Frames are stepped until the screen is no longer dirty, so the checks below
                    // see the settled result.
                    while (screen.dirty) {
                        Device.frames(1);
                    }
                    // The refused play leaves player 0 to move with the same card count and a card
                    // still selected.
                    assertEquals(0, GameFlow.currentPlayer);
                    assertEquals(count, GameFlow.players[0].cardCount());
                    assertTrue(screen.cardSelected != null);
                    refused = true;
                } else {
                    // Plays alternate between UP then FIRE and FIRE alone.
                    if (single) {
                        Device.press(Device.UP);
                    }
                    Device.press(Device.FIRE);
                    single = !single;
                }
            } else {
                Device.frames(1);
            }
        }
        assertTrue(refused);
        assertEquals(3, GameScreen.screenState);
        // The three scores must still add up to 60000 after scoring, and player 0's score must
        // differ from 20000.
        assertEquals(0, GameScreen.scores[0] + GameScreen.scores[1] + GameScreen.scores[2] - 60000);
        assertNotEquals(20000, GameScreen.scores[0]);
        // After 17 frames, FIRE starts the next deal: state 0 with 17 cards in player 0's hand.
        Device.frames(17);
        Device.press(Device.FIRE);
        assertEquals(0, GameScreen.screenState);
        assertEquals(17, GameFlow.players[0].cardCount());
    }

    @Test
    public void bombEffectPlaysToItsLastFrameThenTheTableGoesOn() {
        GameScreen screen = table(0);
        deal();
        GameFlow.lastMover = 1;
        // With player 1 as last mover, showMove(9) switches to state 4 until the effect's last
        // frame, which is size minus one frames later.
        screen.showMove(9);
        assertEquals(4, GameScreen.screenState);
        Device.frames(screen.effectSprite.size() - 1);
        assertEquals(2, GameScreen.screenState);
    }

    @Test
    public void holdingZeroShowsTheScoreTable() {
        table(0);
        deal();
        // The panel pixel is sampled first so the check after release can prove the table went
        // away.
        int panel = Device.pixel(120, 125);
        // 48 is the key code of the digit 0; after two frames the pixel shows image 54 at (100,
        // 5), compared on its low 24 bits because getRGB also returns alpha.
        Device.hold(48);
        Device.frames(2);
        int[] rgb = new int[1];
        Util.loadImage(54).getRGB(rgb, 0, 1, 100, 5, 1, 1);
        assertEquals(rgb[0] & 0xffffff, Device.pixel(120, 125));
        Device.hold(0);
        Device.frames(1);
        assertEquals(panel, Device.pixel(120, 125));
    }

    @Test
    public void pauseMenuGoesBackHelpsSwitchesSoundAndLeaves() {
        GameScreen screen = table(0);
        // SOFT1 opens state 7, and SOFT2 leaves it after four UP moves; each move is given 4
        // frames before the next key.
        Device.press(Device.SOFT1);
        assertEquals(7, GameScreen.screenState);
        for (int i = 0; i < 4; i++) {
            Device.press(Device.UP);
            Device.frames(4);
        }
        Device.press(Device.SOFT2);
        assertEquals(0, GameScreen.screenState);
        // Hiding the device reopens state 7, and FIRE on the first entry goes back to state 0.
        Device.hide();
        assertEquals(7, GameScreen.screenState);
        Device.press(Device.FIRE);
        assertEquals(0, GameScreen.screenState);

        Device.hide();
        Device.press(Device.DOWN);
        Device.frames(4);
        Device.press(Device.FIRE);
        assertEquals(8, GameScreen.screenState);
        Device.press(Device.DOWN);
        assertEquals(1, screen.helpScroll);
        Device.press(Device.FIRE);
        assertEquals(7, GameScreen.screenState);
        Device.press(Device.DOWN);
        Device.frames(4);
        Device.press(Device.FIRE);
        assertFalse(Util.soundOn);
        Device.press(Device.FIRE);
        assertTrue(Util.soundOn);
        Device.press(Device.DOWN);
        Device.frames(4);
        Device.press(Device.FIRE);
        Device.frames(1);
        assertEquals(0, ((MainMenu) Device.scene()).mode);
    }

    @Test
    public void aTableLeftWithItsBidMenuOpenIsNotCarriedIntoTheNext() {
        GameScreen screen = table(0);
        // A bid menu left open on one table must not carry its bidding flag into the next table()
        // call.
        screen.getBid();
        assertTrue(screen.bidding);
        assertFalse(table(0).bidding);
    }

    @Test
    public void storyStagesGoOnWhileBothOpponentsHavePointsAndEndWhenThePlayerHasNone() {
        // With 100 points each the stage goes on to state 0; once player 0 has 0 points it ends in
        // state 9, and 61 frames later the main menu is back in mode 0.
        GameScreen.initScores(100, 100, 100);
        table(1);
        GameScreen.setScreenState(3);
        Device.frames(17);
        Device.press(Device.FIRE);
        assertEquals(0, GameScreen.screenState);
        GameScreen.scores[0] = 0;
        GameScreen.setScreenState(3);
        Device.frames(17);
        Device.press(Device.FIRE);
        assertEquals(9, GameScreen.screenState);
        Device.frames(61);
        assertEquals(0, ((MainMenu) Device.scene()).mode);
    }
}
