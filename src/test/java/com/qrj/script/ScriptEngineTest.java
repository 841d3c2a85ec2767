/*
 * Drives ScriptEngine one update at a time through a handler that records every command it is
 * handed and acts on jumps, dialogs and loads as the menu does. It then checks which commands the
 * bundled scripts hand over and in what order. The engine and its handler are static, so play
 * swaps this test's handler in and restore puts the earlier one back.
 */
package com.qrj.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ScriptEngineTest {

    /**
     * Every command handed to execute, in order; play checks that it grows by exactly one per
     * frame.
     */
    List<ScriptCommand> handed = new ArrayList<>();
    /** The command that a jump or a load has named to come next, and how many of those came. */
    ScriptCommand expected;
    int named;
    /** MainMenu installs its handler only while none is set, so the one found is put back. */
    CommandHandler before = ScriptEngine.handler;

    @After
    public void restore() {
        ScriptEngine.stop();
        ScriptEngine.setHandler(before);
    }

    /** Acts as MainMenu's handler does on the commands that drive the engine. */
    void execute(ScriptCommand c) {
        // After a jump or a load, the very next command must be the same object that was named, so
        // the engine resumes where it was told.
        if (expected != null) {
            assertSame(expected, c);
            expected = null;
            named++;
        }
        handed.add(c);
        // Command 0 jumps to the index in its first argument, and the command at that index must
        // come next.
        if (c.id == 0) {
            ScriptEngine.jump(c.getInt(0));
            expected = ScriptEngine.commands[c.getInt(0)];
        } else if (c.id == 3) {
            ScriptEngine.setWaiting(true);
        } else if (c.id == 15) {
            // Command 15 loads the script named by its first argument plus .xml, and that script's
            // first command must come next.
            ScriptEngine.load(c.getString(0) + ".xml");
            expected = ScriptEngine.commands[0];
        } else if (c.id > 19) {
            System.err.println("unknown command: " + c.id);
        }
    }

    /** Runs a script to its end, one command a frame; each dialog holds it until released. */
    void play(String name) {
        ScriptEngine.setHandler(this::execute);
        ScriptEngine.load(name);
        while (ScriptEngine.running) {
            int n = handed.size();
            // Each frame hands over exactly one command, and the engine waits exactly when that
            // command was a dialog (id 3).
            ScriptEngine.update();
            assertEquals(n + 1, handed.size());
            assertEquals(handed.get(n).id == 3, ScriptEngine.waiting);
            if (ScriptEngine.waiting) {
                // Two more frames while waiting hand over nothing; only then is the dialog
                // released.
                ScriptEngine.update();
                ScriptEngine.update();
                assertEquals(n + 1, handed.size());
                ScriptEngine.setWaiting(false);
            }
            // Fails a script that never ends, once about 100 commands have come.
            assertTrue(n < 100);
        }
        int n = handed.size();
        // Once stopped, an update hands over nothing, even with waiting cleared.
        ScriptEngine.setWaiting(false);
        ScriptEngine.update();
        assertEquals(n, handed.size());
    }

    ScriptCommand last() {
        return handed.get(handed.size() - 1);
    }

    @Test
    public void theFirstChapterJumpsLoadsItsSequelAndStopsOnEnteringTheStage() {
        play("0.xml");
        // Two commands were reached through a jump or a load.
        assertEquals(2, named);
        boolean[] seen = new boolean[20];
        for (ScriptCommand c : handed) {
            seen[c.id] = true;
            assertFalse(c.id == 3 && c.getString(1).contains("跳过"));
        }
        // Across the first chapter and its sequel, every id below 20 appears except 10, which the
        // second chapter ends on.
        for (int id = 0; id < 20; id++) {
            assertEquals("command " + id, id != 10, seen[id]);
        }
        // The run ends on command 8, with 0 as its first argument and two different values from 1
        // to 4 after it.
        assertEquals(8, last().id);
        assertEquals(0, last().getInt(0));
        int a = last().getInt(1);
        int b = last().getInt(2);
        assertTrue(a != b && a > 0 && b > 0 && a <= 4 && b <= 4);
    }

    @Test
    public void theSecondChapterReturnsToTheMenu() {
        play("1.xml");
        assertEquals(10, last().id);
    }

    @Test
    public void anUnknownCommandIsSkippedAndAnUnreadableScriptLeavesTheEngineStopped() {
        play("u.xml");
        // u.xml hands over two commands, the unknown 42 and then one whose first argument is 60,
        // and then ends.
        assertEquals(2, handed.size());
        assertEquals(42, handed.get(0).id);
        assertEquals(60, handed.get(1).getInt(0));
        // Loading a file that cannot be read leaves the engine stopped and with no commands.
        ScriptEngine.load("missing.xml");
        assertFalse(ScriptEngine.running);
        assertNull(ScriptEngine.commands);
    }
}
