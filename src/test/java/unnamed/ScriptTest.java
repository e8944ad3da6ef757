/*
 * Exercises the script engine through GameScreen.updateScripts, one call per frame. Each test
 * loads script sets with Host.load, each script being a header row followed by Host.ins lines that
 * pair a condition with an action. It then checks registers, frame counters or events. setUp
 * clears the lower scripts and resets the game state, so no script set from an earlier test is
 * still running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** The script engine, the registers and the events. */
public class ScriptTest {

    /**
     * The condition that always holds, named for lines that run with no condition.
     */
    private static final int[] NONE = Host.ALWAYS;

    @Before
    public void setUp() throws Exception {
        Host.start();
        GameScreen.clearLowerScripts();
        Game.resetState();
    }

    private static int reg(int i) {
        return GameScreen.registers[i];
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameScreen.updateScripts();
        }
    }

    @Test
    public void scriptsRunConditionsJumpsAndWaitsEachFrame() throws Exception {
        Host.load("s1", new String[0], new int[][] {{200, 0, 4, 0},
                Host.ins(1, new int[] {2, 0}, 42, 1, 10, 5),
                Host.ins(1, new int[] {1, 1}, 42, 3, 11, 1),
                Host.ins(0, NONE, 35, 7, 1),
                Host.ins(0, NONE, 42, 1, 12, 9),
                Host.ins(1, new int[] {2, 0}, 58, 7, 20, 2),
                Host.ins(0, NONE, 42, 3, 13, 1),
                // A wait that ends at once (a scroll at speed 0) leaves nothing to resume.
                Host.ins(0, NONE, 58, 3, 0, 0, 0)},
                // A block times its nested wait from the wait's own start.
                new int[][] {{204, 0, 4, 0}, Host.ins(1, new int[] {2, 0}, 42, 1, 21, 5), Host.ins(0, NONE, 58, 8, 1),
                        Host.ins(0, NONE, 58, 7, 21, 2), Host.ins(0, NONE, 42, 3, 22, 1)});
        // After one frame only the first-frame setter has run: register 10 is 5 and the line after
        // the timed wait has not added to register 13.
        frames(1);
        assertEquals(5, reg(10));
        assertEquals(0, reg(13));
        frames(3);
        assertEquals(1, reg(13));
        frames(2);
        assertEquals(1, reg(11));
        assertEquals(0, reg(12));
        // By frame 6 register 13 is 3 and script 200's counter is 3; register 12 is never set, so
        // its line never runs.
        assertEquals(3, reg(13));
        assertEquals(3, GameScreen.frameTable[200].counter);
        // Script 204 ends with register 21 at 2 and register 22 at 1, so the line after its block
        // ran once.
        assertEquals(2, reg(21));
        assertEquals(1, reg(22));
    }

    @Test
    public void aWaitOnAnotherScriptEndsWhenItYieldsAndHaltStopsAScript() throws Exception {
        Host.load("s2", new String[0],
                new int[][] {{201, 0, 0, 0}, Host.ins(0, NONE, 42, 3, 15, 1), Host.ins(0, NONE, 59, 3)},
                new int[][] {{202, 0, 4, 0}, Host.ins(1, new int[] {2, 0}, 58, 1, 201), Host.ins(0, NONE, 42, 3, 14, 1)},
                new int[][] {{203, 0, 4, 0}, Host.ins(0, NONE, 42, 3, 16, 1), Host.ins(0, NONE, 59, 2)});
        // In frame one, script 201 yields, which ends script 202's wait, so 202 adds to register
        // 14 in that same frame.
        frames(1);
        assertEquals(1, reg(15));
        assertEquals(1, reg(14));
        frames(2);
        // Script 203 halts after one pass, so register 16 stays 1 over three frames.
        assertEquals(1, reg(16));
        // The wait ended at once, so it is not run again out of its condition.
        assertEquals(1, reg(15));
    }

    @Test
    public void aLevelLoadsAsTheSecondarySetAndClears() throws Exception {
        Host.write("301", Host.scriptSet(new String[0], new int[][] {{210, 0, 4, 1}, Host.ins(0, NONE, 42, 3, 17, 1)}));
        // Script 211 loads set 301, written just above, as the secondary set in the first frame.
        Host.load("s3", new String[0], new int[][] {{211, 0, 4, 0}, Host.ins(1, new int[] {2, 0}, 45, 8, 1, 301)});
        frames(1);
        assertNotNull(GameScreen.frameTable[210]);
        assertEquals(1, GameScreen.lowerFlagged.length);
        // Script 210 from the new set runs in the same frame, and lowerFlagged has one entry.
        assertEquals(1, reg(17));
        // Clearing removes the secondary set's scripts from frameTable and drops its strings.
        GameScreen.clearLowerScripts();
        assertNull(GameScreen.frameTable[210]);
        assertNull(GameScreen.stringsSecondary);
    }

    @Test
    public void unknownConditionsNeverMatchAndUnknownActionsPass() throws Exception {
        // A block (action 58 [8, 1]) waits until its one nested action has passed.
        Host.load("s4", new String[0], new int[][] {{240, 0, 4, 0},
                Host.ins(99, NONE, 42, 1, 80, 1), Host.ins(0, NONE, 58, 8, 1), Host.ins(0, NONE, 99),
                Host.ins(0, NONE, 42, 1, 81, 1)});
        frames(3);
        // The line with condition 99 never runs, so register 80 stays 0, while action 99 inside
        // the block passes and lets register 81 be set.
        assertEquals(0, reg(80));
        assertEquals(1, reg(81));
    }

    @Test
    public void registerArithmeticRangesSlotsClampsConstantsAndReset() throws Exception {
        GameScreen.registers[99] = 1;
        Host.load("s5", new String[0], new int[][] {{220, 0, 4, 0},
                Host.ins(0, NONE, 34),
                Host.ins(0, NONE, 42, 1, 30, 6, 31, 4),
                Host.ins(0, NONE, 42, 2, 32, 30),
                Host.ins(0, NONE, 42, 3, 30, 1),
                Host.ins(0, NONE, 42, 4, 31, 3),
                Host.ins(0, NONE, 42, 5, 31, 4),
                Host.ins(0, NONE, 42, 7, 40, 3, 9),
                Host.ins(0, NONE, 42, 8, 44, 1, 2),
                Host.ins(0, NONE, 56, 1, 50, 3, 5),
                Host.ins(0, NONE, 56, 1, 50, 3, 6),
                Host.ins(0, NONE, 56, 3, 50, 3, 5),
                Host.ins(0, NONE, 57, 1, 60, 10, 15),
                Host.ins(0, NONE, 57, 1, 60, 10, 15),
                Host.ins(0, NONE, 57, 2, 61, 3, -2),
                Host.ins(0, NONE, 46, 1, 62),
                Host.ins(0, NONE, 46, 2, 63)});
        // The reset line comes first; otherwise it would wipe the registers set after it in the
        // same frame, as it clears register 99.
        frames(1);
        assertEquals(0, reg(99));
        assertEquals(7, reg(30));
        // Register 32 holds 6, register 30's value before the later add took it to 7, so the lines
        // run in order within one frame.
        assertEquals(6, reg(32));
        assertEquals(3, reg(31));
        assertEquals(9, reg(42));
        // The range line sets registers 40 to 42 to 9 and leaves register 43 at 0.
        assertEquals(0, reg(43));
        assertEquals(2, reg(45));
        assertEquals(6, reg(50));
        assertEquals(0, reg(51));
        // Running the same line twice leaves register 60 at 15, not a larger value.
        assertEquals(15, reg(60));
        assertEquals(-2, reg(61));
        assertEquals(19, reg(62));
        assertEquals(21, reg(63));
    }

    @Test
    public void eventsRunTheScriptsOfAnIdWithTheirArguments() throws Exception {
        Host.load("s6", new String[0],
                new int[][] {{230, 7, 1, 0}, Host.ins(8, new int[] {2, 1, 42}, 42, 1, 70, 1),
                        Host.ins(8, new int[] {2, 0, 0}, 42, 3, 71, 1)},
                new int[][] {{232, 8, 1, 0}, Host.ins(0, NONE, 42, 1, 72, 1)},
                new int[][] {{231, 0, 4, 0}, Host.ins(1, new int[] {2, 1}, 53, 19, 7)},
                new int[][] {{234, 9, 1, 0}, Host.ins(0, NONE, 42, 3, 75, 1), Host.ins(0, NONE, 53, 19, 9)});
        GameScreen.dispatchEvent((byte)7, 0, 42, 0);
        // dispatchEvent runs script 230 at once, before any frame: both of its lines fire with
        // argument 42.
        assertEquals(1, reg(70));
        assertEquals(1, reg(71));
        // Script 232 waits for id 8, so event 7 leaves register 72 at 0.
        assertEquals(0, reg(72));
        frames(2);
        // Within the two frames, script 231 dispatches id 7 again, so register 71 reaches 2.
        assertEquals(2, reg(71));
        // An event that dispatches itself runs until the queue of eight is full.
        GameScreen.dispatchEvent((byte)9, 0, 0, 0);
        assertEquals(8, reg(75));
    }

    @Test
    public void dispatchKeysLetsAPressMadeDuringUpdateReachScripts() throws Exception {
        // With inUpdate set, the key press is held back from the scripts.
        GameScreen.inUpdate = true;
        Host.game.keyPressed(GameScreen.config[5]);
        Host.load("s7", new String[0], new int[][] {{233, 0, 4, 0},
                Host.ins(2, new int[] {3, 1}, 42, 1, 73, 1),
                Host.ins(0, NONE, 53, 6),
                Host.ins(2, new int[] {3, 1}, 42, 1, 74, 1)});
        frames(1);
        assertEquals(0, reg(73));
        // The first check misses the press and leaves register 73 at 0; the middle line passes
        // held keys on, so the same condition then sets register 74.
        assertEquals(1, reg(74));
    }
}
