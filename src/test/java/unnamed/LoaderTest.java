package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: scripts start a ResourceLoader, a ResourceTask and load a named script set. */
public class LoaderTest {

    private static int[][] counting(int scriptId) {
        return new int[][] {{scriptId, 0, 4, 1}, Host.ins(0, Host.ALWAYS, 42, 3, 90, 1)};
    }

    @Test
    public void scriptsLoadSetsShowTheGameAndReloadTheConfig() throws Exception {
        Host.start();
        int[] settings = Host.settings();
        settings[47] = 33;
        Host.write("tconfig2", Host.config(settings));
        Host.write("ld1", Host.scriptSet(new String[0], counting(300)));
        Host.write("ld2", Host.scriptSet(new String[0], counting(301)));
        Host.write("ld3", Host.scriptSet(new String[0], counting(302)));
        Host.write("hooks", Host.scriptSet(new String[] {"/ld1/", "/tconfig2", "/ld2", "/ld3"},
                new int[][] {{299, 0, 4, 0},
                    Host.ins(1, new int[] {2, 0}, 52, 2, 0, 0),
                    Host.ins(1, new int[] {2, 2}, 51, 2, 3),
                    Host.ins(1, new int[] {2, 3}, 49, 2, 1, 2)}));
        Host.game.loadAnimations("/hooks", true);
        GameScreen.updateSprites();

        Host.await("loader shows the game", () -> Host.display().getCurrent() == Host.game);
        Host.await("named set loads", () -> GameScreen.frameTable[302] != null);
        Host.await("task reloads", () -> GameScreen.frameTable[301] != null && GameScreen.config[47] == 33);
        Host.await("loop runs the reloaded set", () -> GameScreen.frameTable[301].counter > 2);
        assertEquals(300, GameScreen.frameTable[300].scriptId);
        assertEquals(7, Game.widgets.length);
    }
}
