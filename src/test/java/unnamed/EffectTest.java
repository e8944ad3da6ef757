/*
 * Tests effects spawned by scripts and by GameScreen.spawnEffect. setUp rebuilds the world,
 * empties the effect list and clears the scene. Effects are checked by list size, sprite frame and
 * loop count, owner links, and pixels of Host.hud, which draws the anchors and effects together.
 * Spawn rows come from Host's config: row 0 is single and leaves after a loop, row 1 is repeatable
 * and kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Effects spawn, update, draw under or over the anchors, leave, trigger and have owners. */
public class EffectTest {

    @Before
    public void setUp() throws Exception {
        Host.loadWorld();
        GameScreen.effects.removeAllElements();
        Scene.clear();
    }

    private static Effect effect(int i) {
        return (Effect)GameScreen.effects.elementAt(i);
    }

    @Test
    public void scriptsSpawnEffectsThatUpdateDrawAndLeave() throws Exception {
        // An actor in slot 2 at (92, 4), inside the panel that anchor 0 shows at the top centre
        // once made visible.
        Host.game.placeActor(new short[] {1, 2, 1, 92, 4, 0});
        GameScreen.anchors[0].setVisible(true);
        Host.load("fx", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, new int[] {2, 0}, 38, 0),
                Host.ins(1, new int[] {2, 1}, 38, 0),
                Host.ins(1, new int[] {2, 2}, 38, 1, 0, 2, 1),
                Host.ins(1, new int[] {2, 3}, 49, 31, 2, 0),
                Host.ins(1, new int[] {2, 4}, 50, 1)});
        GameScreen.updateScripts();
        assertEquals(1, GameScreen.effects.size());
        // Under the panel, beside it in its own colour.
        Image image = Host.hud();
        // 0x202060 is colour entry 3, the panel fill, seen at (92, 4) over the row-0 effect.
        assertEquals(0x202060, Host.pixel(image, 92, 4));
        assertEquals(Host.RED, Host.pixel(image, 82, 4));

        // A single-instance effect spawned again restarts its loop, so it is not removed.
        GameScreen.updateEffects();
        GameScreen.updateEffects();
        assertEquals(1, effect(0).sprite.loopCount);
        // The {2, 1} instruction spawns the same effect again. One update after the restart its
        // frame is 1, not an end-of-loop removal.
        GameScreen.updateScripts();
        GameScreen.updateEffects();
        assertEquals(1, GameScreen.effects.size());
        assertEquals(1, effect(0).sprite.frame);

        // The third update spawns a second effect with slot 2 as owner, linked both ways.
        GameScreen.updateScripts();
        assertSame(GameScreen.objects[2], effect(1).owner);
        assertSame(effect(1), GameScreen.objects[2].effects.elementAt(0));
        // Over the panel, on its owner.
        assertEquals(Host.RED, Host.pixel(Host.hud(), 92, 4));

        GameScreen.updateEffects();
        assertEquals(1, effect(1).sprite.frame);
        // The {2, 3} instruction sets the owned effect's frame from 1 back to 0.
        GameScreen.updateScripts();
        assertEquals(0, effect(1).sprite.frame);
        // This updateEffects call ends the row-0 effect's loop. The one left is type 1, which the
        // {2, 4} instruction then removes.
        GameScreen.updateEffects();
        assertEquals(1, GameScreen.effects.size());
        assertEquals(1, effect(0).type);
        GameScreen.updateScripts();
        assertEquals(0, GameScreen.effects.size());
    }

    @Test
    public void aMissingSpriteSpawnsNothingAndRemovalTakesOnlyTheFirstOfAType() {
        // Two effects of type 1 with second arguments 0 and 1; removal takes the first, so the one
        // left has sprite.current 1.
        GameScreen.spawnEffect(1, 0);
        GameScreen.spawnEffect(1, 1);
        GameScreen.removeEffect(1);
        assertEquals(1, GameScreen.effects.size());
        assertEquals(1, effect(0).sprite.current);
        // With no sprite at index 1, spawnEffect returns null.
        GameScreen.sprites[1] = null;
        assertNull(GameScreen.spawnEffect(1, 0));
    }
}
