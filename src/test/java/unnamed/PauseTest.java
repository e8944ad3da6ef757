/*
 * Takes one game session through the host's pause and resume. A pause at the menu is harmless. In
 * game, pauseApp shows the pause screen, stops the player and freezes tickCount. startApp restarts
 * the ticks, but the scripts wait for a key. A frame lasting over two seconds raises the pause
 * screen without the host. The last step holds the game thread's monitor so that pause and resume
 * both happen before the loop can wait.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The host's pause stops the loop and the music behind the pause screen; a key resumes; so does lag. */
public class PauseTest {

    @Test
    public void theHostsPauseStopsTheLoopAKeyResumesAndALongFramePauses() throws Exception {
        Host.start();
        // Provides the /950 resource that the player plays below.
        Host.midi(950);
        MIDletAccess host = MIDletBridge.getMIDletAccess(Host.midlet);
        // A pause and resume at the menu leave the game to start as usual.
        host.pauseApp();
        host.startApp();
        GameScreen.menu.setSelectedIndex(0, true);
        GameScreen.menu.commandAction(List.SELECT_COMMAND, GameScreen.menu);
        Host.await("loop runs", () -> GameScreen.frameTable[0] != null && GameScreen.frameTable[0].counter > 2);
        GameScreen.player.play("/950");
        GameScreen.player.start();

        host.pauseApp();
        assertTrue(GameScreen.showPauseScreen);
        assertFalse(GameScreen.player.isPlaying());
        // The first sleep lets the loop settle into its paused state; tickCount must then stay put
        // over the next 100 ms.
        Thread.sleep(100);
        long ticks = GameScreen.tickCount;
        Thread.sleep(100);
        assertEquals(ticks, GameScreen.tickCount);

        host.startApp();
        Host.await("loop resumes", () -> GameScreen.tickCount > ticks + 2);
        // Ticks run again, but script frame 0's counter stays fixed until a key is pressed, since
        // the pause screen still shows.
        int counter = GameScreen.frameTable[0].counter;
        Thread.sleep(100);
        assertEquals(counter, GameScreen.frameTable[0].counter);
        Host.game.keyPressed(GameScreen.config[5]);
        Host.await("a key resumes", () -> GameScreen.frameTable[0].counter > counter);
        assertFalse(GameScreen.showPauseScreen);
        assertTrue(GameScreen.player.isPlaying());

        GameScreen.config[38] = 1;
        Actor slow = new Actor() {
            private boolean slept;

            public void update() {
                if (!slept) {
                    slept = true;
                    try {
                        // A single update sleeping 2.1 s makes one frame exceed the 2 s that the
                        // await below names.
                        Thread.sleep(2100);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        slow.sprite = new SpriteDef(1, new short[] {1, 1, 0}, 0);
        Actor.attach(slow);
        Host.await("a frame over 2 s pauses", () -> GameScreen.showPauseScreen);

        // A resume that comes after the loop saw the pause, before it began to wait, wakes it.
        Thread loop = Host.game.gameThread;
        synchronized (loop) {
            host.pauseApp();
            // BLOCKED inside run means the loop is stopped on this monitor; startApp is called
            // before the monitor is released, so the resume comes before the loop's wait begins.
            Host.await("the loop reaches its wait", () -> loop.getState() == Thread.State.BLOCKED
                    && "run".equals(loop.getStackTrace()[0].getMethodName()));
            host.startApp();
        }
        long ticks2 = GameScreen.tickCount;
        Host.await("the loop runs on", () -> GameScreen.tickCount > ticks2 + 2);
    }
}
