/*
 * Plays the story from the main menu through its first chapter into a stage. It then ends the
 * stage to return to the story and plays the next chapter back to the items. Along the way it
 * checks the stage's setup and the progress saved in the record store.
 */
package exterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qrj.script.ScriptCommand;
import com.qrj.script.ScriptEngine;
import com.qrj.tool.Util;
import game.GameScreen;

import org.junit.Test;

public class StoryTest {

    /** Plays the story screen, turning each dialog page, until it hands over. */
    static void play(MainMenu menu) {
        // Capped at 3000 steps; stops once another scene takes over or the menu leaves story mode
        // 5.
        for (int i = 0; i < 3000 && Device.scene() == menu && menu.mode == 5; i++) {
            if (menu.dialogVisible && i % 3 == 0) {
                Device.press(Device.FIRE);
            } else {
                Device.frames(1);
            }
        }
    }

    @Test
    public void storyPlaysToItsStageAndTheWonChapterIsSavedAndPlayed() throws Exception {
        Device.start();
        // Progress 0 is saved first, so the story starts at the first chapter.
        Util.record[0] = 0;
        Util.saveRecord();
        MainMenu menu = Device.menu(1);
        Device.choose(menu, 0);
        assertEquals(5, menu.mode);
        play(menu);
        Device.frames(1);
        assertTrue(Device.scene() instanceof GameScreen);
        // The chapter opens a stage in mode 1 at level 70, with 1000 in scores[1] and three
        // different seats.
        assertEquals(1, GameScreen.mode);
        assertEquals(70, GameScreen.level);
        assertEquals(1000, GameScreen.scores[1]);
        assertTrue(GameScreen.seatOne != GameScreen.seatTwo && GameScreen.seatTwo != GameScreen.seatThree
                && GameScreen.seatOne != GameScreen.seatThree);

        // Setting scores[2] to 0 with state 3 ends the stage; after 17 frames, FIRE and one more
        // frame bring the story back.
        GameScreen.scores[2] = 0;
        GameScreen.setScreenState(3);
        Device.frames(17);
        Device.press(Device.FIRE);
        Device.frames(1);
        assertSame(menu, Device.scene());
        assertEquals(5, menu.mode);
        // Cleared in memory first, so reading 1 back proves the win was stored.
        Util.record[0] = 0;
        Util.loadRecord();
        assertEquals(1, Util.record[0]);

        play(menu);
        assertEquals(0, menu.mode);
        // Set to 1 first, so reading 0 back proves the record was stored again after the second
        // chapter.
        Util.record[0] = 1;
        Util.loadRecord();
        assertEquals(0, Util.record[0]);

        // The chapters showed bubble 3 (5.png, 60 high); a later bubble command shows its own image.
        assertEquals(60, menu.bubbleImage.getHeight());
        // Command 14, handed straight to the menu's handler, replaces the bubble image.
        ScriptEngine.handler.execute(new ScriptCommand(14, new String[] {"1"}));
        assertEquals(40, menu.bubbleImage.getHeight());
    }
}
