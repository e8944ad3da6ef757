/*
 * Drives the game's key and pointer handlers and checks what GameScreen then reports: which slots
 * are held, the action code, the last direction and the combo. Every test starts from Host.start
 * with config[38] cleared and the input state reset. A slot is pressed through the key code
 * configured for it, which key(slot) reads from config.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Keys map to slots, the action code, the direction history and combos; touch presses keys. */
public class InputTest {

    private Game game;

    @Before
    public void setUp() throws Exception {
        Host.start();
        game = Host.game;
        GameScreen.config[38] = 0;
        // Runs after config[38] is cleared, so each test begins with no slot held and an empty
        // direction history.
        GameScreen.resetInput();
    }

    private static int key(int slot) {
        return GameScreen.config[slot];
    }

    @Test
    public void keysAndTouchPressSlotsThatScriptsTest() throws Exception {
        Host.loadConfig(Host.settings());
        // Arrow keys come as negative codes and are folded.
        game.keyPressed(-key(10));
        assertTrue(GameScreen.isKeyDown(10));
        assertEquals(GameScreen.bitMasks[10], GameScreen.getActionCode());
        // getLastKey gives the direction of the newest held direction key, 0 for slot 10, and -1
        // once none is held.
        assertEquals(0, GameScreen.getLastKey());
        game.keyReleased(-key(10));
        assertFalse(GameScreen.isKeyDown(10));
        assertEquals(-1, GameScreen.getLastKey());

        // The touch region {10..40, 20..60} presses slot 2; its edge does not count.
        game.pointerPressed(10, 30);
        assertFalse(GameScreen.isKeyDown(2));
        game.pointerPressed(20, 30);
        assertTrue(GameScreen.isKeyDown(2));
        // The two scripts differ only in the first value of their condition; while the pointer
        // holds slot 2, both must fire on the next update and set registers 50 and 51 to 1.
        Host.load("keys", new String[0], new int[][] {{1, 0, 4, 0},
                Host.ins(2, new int[] {2, 2, 1}, 42, 1, 50, 1),
                Host.ins(2, new int[] {1, 2, 1}, 42, 1, 51, 1)});
        GameScreen.updateScripts();
        assertEquals(1, GameScreen.registers[50]);
        assertEquals(1, GameScreen.registers[51]);
        // A release far outside the region still lets go of the slot that the press took.
        game.pointerReleased(0, 0);
        assertFalse(GameScreen.isKeyDown(2));
    }

    @Test
    public void twinKeysCountOnceInTheHistory() {
        game.keyPressed(key(2));
        game.keyPressed(key(10));
        game.keyReleased(key(2));
        // Slots 2 and 10 both give direction 0 and are kept once: releasing slot 2 while slot 10
        // is down still reports 0, and only releasing both gives -1.
        assertEquals(0, GameScreen.getLastKey());
        game.keyReleased(key(10));
        assertEquals(-1, GameScreen.getLastKey());
    }

    @Test
    public void releasingADirectionFallsBackToTheNewestStillHeld() {
        game.keyPressed(key(2));
        game.keyPressed(key(6));
        game.keyPressed(key(8));
        // Slot 8, pressed last, gives 2; releasing the older slot 6 changes nothing, and releasing
        // slot 8 falls back to slot 2's 0.
        assertEquals(2, GameScreen.getLastKey());
        game.keyReleased(key(6));
        assertEquals(2, GameScreen.getLastKey());
        game.keyReleased(key(8));
        assertEquals(0, GameScreen.getLastKey());
        // Slot 2 is still held: the history is up, left, right, down.
        game.keyPressed(key(4));
        game.keyPressed(key(6));
        game.keyPressed(key(8));
        game.keyReleased(key(6));
        assertEquals(2, GameScreen.getLastKey());
        game.keyReleased(key(8));
        // With slots 2 and 4 held and slot 4 newer, releasing slot 8 falls back to slot 4's
        // direction, 3.
        assertEquals(3, GameScreen.getLastKey());
    }

    @Test
    public void aRepeatedActionWithinTheComboTimeIsACombo() {
        GameScreen.tickCount = 100;
        game.keyPressed(key(5));
        GameScreen.tickCount = 105;
        game.keyPressed(key(5));
        // Slot 5 pressed twice, 5 ticks apart, gives a combo equal to its mask; a different action
        // clears it, and slot 7 again after 95 more ticks is too late to count.
        assertEquals(GameScreen.bitMasks[5], GameScreen.getCombo());
        game.keyPressed(key(7));
        assertEquals(0, GameScreen.getCombo());
        GameScreen.tickCount = 200;
        game.keyPressed(key(7));
        assertEquals(0, GameScreen.getCombo());
    }

    @Test
    public void softKeysOnlyGiveAnActionWhileConfig38IsSet() {
        GameScreen.config[38] = 1;
        // With config[38] set, slot 15's key adds its mask to the action code without marking the
        // slot held.
        game.keyPressed(key(15));
        assertFalse(GameScreen.isKeyDown(15));
        assertEquals(GameScreen.bitMasks[15], GameScreen.getActionCode());
    }
}
