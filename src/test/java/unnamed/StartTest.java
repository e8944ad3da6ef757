/*
 * Runs the MIDlet through the host from menu to exit. Entry 0 starts the game, whose loop runs the
 * /main scripts and shows the game canvas. Entry 1 ends the MIDlet, so the bridge no longer
 * reports it as current.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host runs the MIDlet; start loads /main and runs the game; exit ends it. */
public class StartTest {

    @Test
    public void startShowsMenuThenRunsGameAndExitEnds() throws Exception {
        Host.start();
        Host.await("menu shown", () -> Host.display().getCurrent() == GameScreen.menu);

        GameScreen.menu.setSelectedIndex(0, true);
        GameScreen.menu.commandAction(List.SELECT_COMMAND, GameScreen.menu);
        Host.await("loop runs the /main scripts", () -> GameScreen.frameTable[0] != null && GameScreen.frameTable[0].counter > 3);
        Host.await("game shown", () -> Host.display().getCurrent() == Host.game);
        // By then the first meter's current value has risen above 0.
        assertTrue(((Meter)GameScreen.meters[0]).current > 0);

        GameScreen.menu.setSelectedIndex(1, true);
        GameScreen.menu.commandAction(List.SELECT_COMMAND, GameScreen.menu);
        assertNotSame(Host.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
