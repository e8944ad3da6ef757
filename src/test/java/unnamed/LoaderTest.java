/*
 * Starts the game from the menu, then a loader on /hooks/ whose scripts start a secondary loader
 * on /ld1/, reload the config from /tconfig2, run a task on /ld2 and load /ld3 by name. /ld2 in
 * turn starts a loader on /ld4/. Each set holds one counting script on its own register, so a
 * rising register shows that set ran.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Scripts in the running game start a ResourceLoader, a ResourceTask and load a named script set. */
public class LoaderTest {

    /** A script that adds 1 to a register each frame. */
    private static int[][] counting(int scriptId, int register) {
        return new int[][] {{scriptId, 0, 4, 1}, Host.ins(0, Host.ALWAYS, 42, 3, register, 1)};
    }

    @Test
    public void scriptsLoadSetsAndReloadTheConfigWhileTheGameRuns() throws Exception {
        Host.start();
        int[] settings = Host.settings();
        // 33 is written only into tconfig2, so config[47] reading 33 at the end shows the reload
        // happened.
        settings[47] = 33;
        Host.write("tconfig2", Host.config(settings));
        Host.write("ld1", Host.scriptSet(new String[0], counting(300, 90)));
        Host.write("ld3", Host.scriptSet(new String[0], counting(302, 92)));
        Host.write("ld4", Host.scriptSet(new String[0], counting(303, 93)));
        // The primary set that the task loads starts a loader for another primary set.
        Host.write("ld2", Host.scriptSet(new String[] {"/ld4/"}, counting(301, 91),
                new int[][] {{304, 0, 4, 0}, Host.ins(1, new int[] {2, 2}, 52, 2, 0, 1)}));
        Host.write("hooks", Host.scriptSet(new String[] {"/ld1/", "/tconfig2", "/ld2", "/ld3"},
                new int[][] {{299, 0, 4, 0},
                    Host.ins(1, new int[] {2, 0}, 52, 2, 0, 0),
                    Host.ins(1, new int[] {2, 2}, 51, 2, 3),
                    Host.ins(1, new int[] {2, 4}, 49, 2, 1, 2)}));
        // Menu entry 0 starts the game; the loader is started only once the game canvas is
        // current.
        GameScreen.menu.setSelectedIndex(0, true);
        GameScreen.menu.commandAction(List.SELECT_COMMAND, GameScreen.menu);
        Host.await("game shown", () -> Host.display().getCurrent() == Host.game);
        GameScreen.startLoader("/hooks/", true);

        Host.await("the secondary loader's set runs", () -> GameScreen.registers[90] > 0);
        Host.await("the named set runs", () -> GameScreen.registers[92] > 0);
        Host.await("the task's set runs", () -> GameScreen.registers[91] > 0);
        // The /ld4/ counter must pass 2, so its script keeps running across frames after the
        // nested loader brings it in.
        Host.await("the primary loader's set runs", () -> GameScreen.registers[93] > 2);
        assertEquals(33, GameScreen.config[47]);
        assertEquals(7, Game.widgets.length);
        // The config reload must leave the game running, with no pause screen.
        assertFalse(GameScreen.showPauseScreen);
    }
}
