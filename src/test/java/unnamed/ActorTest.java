/*
 * Tests for actors and the camera, run in the hosted game. Each test rebuilds the world through
 * Host, then loads a script set or places actors directly. It steps the game with
 * GameScreen.updateScripts, updateActors or Game.update, and checks slots, registers, draw buckets
 * and the Scene position. setUp clears actors, scene, game state and input first, so no test sees
 * another's actors or key presses. Mirroring is checked by reading pixels back from a rendered 176
 * x 220 frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Actors and the camera. */
public class ActorTest {

    /**
     * Empty condition arguments, for instructions whose condition type takes none.
     */
    private static final int[] NONE = Host.ALWAYS;
    /**
     * Condition arguments for the instructions these tests expect on the first script update.
     * Later updates are targeted with {2, 1}, {2, 2} and so on, as the asserts after each
     * updateScripts call show.
     */
    private static final int[] FIRST = {2, 0};
    /**
     * Colour of the right half of the test frame, so reading it left of centre shows a mirrored
     * draw.
     */
    private static final int BLUE = 0x0000FF;

    /**
     * loadWorld must come first: it starts the host and reloads the config that the other resets
     * work on.
     */
    @Before
    public void setUp() throws Exception {
        Host.loadWorld();
        GameScreen.actors.removeAllElements();
        Scene.clear();
        Game.resetState();
        Game.controlEnabled = true;
        GameScreen.resetInput();
    }

    private static int reg(int i) {
        return GameScreen.registers[i];
    }

    private static Actor actor(int slot) {
        return GameScreen.objects[slot];
    }

    /** The colour drawn 6 px left of the actor's centre in a frame of the game. */
    private static int leftOf(Actor actor) {
        // 176 x 220 is the screen size given in Host.settings.
        Image image = Image.createImage(176, 220);
        Host.game.render(image.getGraphics());
        // The frame is 16 px wide, so 6 px left of centre falls in its left 8 columns whichever
        // way it faces.
        return Host.pixel(image, actor.x - 6, actor.y);
    }

    @Test
    public void scriptsPlaceMoveAnimateFaceAndTestActors() throws Exception {
        // Animation 1's frame: red on the left, blue on the right.
        int[] rgb = new int[16 * 16];
        // The pixels are row-major with width 16, so i % 16 is the column: columns 0 to 7 red, 8
        // to 15 blue.
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = i % 16 < 8 ? Host.RED : BLUE;
        }
        // Replaces the all-red image 902 that loadWorld wrote, so only drawings using it show two
        // colours.
        GameScreen.images[902] = Image.createRGBImage(rgb, 16, 16, false);
        // The header {100, 0, 4, 0} is scriptId, id, flags and flagged, as Host.scriptSet writes
        // them.
        Host.load("a1", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, FIRST, 49, 1, 2, 1, 50, 60, 0),
                Host.ins(1, FIRST, 49, 1, 3, 1, 10, 10, 0),
                Host.ins(1, FIRST, 53, 10, 3, 5),
                Host.ins(1, FIRST, 49, 3, 2, 5, -10),
                Host.ins(1, FIRST, 53, 9, 3, 100, 100),
                Host.ins(1, FIRST, 49, 5, 2, 3),
                Host.ins(1, FIRST, 49, 7, 2, 1),
                Host.ins(1, FIRST, 54, 1, 0, 40, 40, 30, 30),
                Host.ins(13, new int[] {7, 2, 0, 1}, 42, 1, 90, 1),
                Host.ins(13, new int[] {1, 2, 55, 50, 1}, 42, 1, 91, 1),
                Host.ins(13, new int[] {6, 2, 3, 1}, 42, 1, 92, 1),
                Host.ins(13, new int[] {5, 2, 1}, 42, 1, 93, 1),
                Host.ins(1, new int[] {2, 1}, 49, 9, 2, 60, 50, 0),
                Host.ins(1, new int[] {2, 1}, 51, 1, 3, 0)});
        GameScreen.updateScripts();
        // After one update, slot 2 holds an Animator, and slots 2 and 3 are the head and tail of
        // draw bucket 0.
        assertTrue(actor(2) instanceof Animator);
        assertSame(actor(2), GameScreen.drawBuckets[0][0]);
        assertSame(actor(3), GameScreen.drawBuckets[0][1]);
        assertEquals(55, actor(2).x);
        assertEquals(50, actor(2).y);
        assertEquals(100, actor(3).x);
        assertEquals(1, actor(2).sprite.current);
        // Each register that a passing condition sets is 1, so a sum of 3 means three conditions
        // held. Register 92 staying 0 means the fourth failed.
        assertEquals(3, reg(90) + reg(91) + reg(93));
        assertEquals(0, reg(92));
        // Facing left draws mirrored; walking right with facing on turns it back.
        assertEquals(BLUE, leftOf(actor(2)));

        // The second update runs the {2, 1} instructions: x goes from 55 to 56 and the left of
        // centre turns red again.
        GameScreen.updateScripts();
        assertEquals(56, actor(2).x);
        assertEquals(Host.RED, leftOf(actor(2)));
        // At speed 100, the first updateActors call ends at (20, 0) and the second at (20, 20),
        // after which path is null.
        actor(3).setSpeed(100);
        GameScreen.updateActors();
        assertEquals(20, actor(3).x);
        assertEquals(0, actor(3).y);
        GameScreen.updateActors();
        assertEquals(20, actor(3).y);
        assertNull(actor(3).path);
        assertTrue(actor(2).sprite.loopCount > 0);
    }

    @Test
    public void shortLivedActorsLeaveAfterOneLoop() throws Exception {
        // One actor whose slot-placement instruction runs once, used to show it leaves the list
        // and bucket after its loop.
        Host.load("a2", new String[0], new int[][] {{100, 0, 4, 0}, Host.ins(1, FIRST, 52, 1, 0, 30, 30, 0)});
        GameScreen.updateScripts();
        // The actor survives the first updateActors call and is gone after the second, with the
        // bucket head cleared as well.
        assertEquals(1, GameScreen.actors.size());
        GameScreen.updateActors();
        assertEquals(1, GameScreen.actors.size());
        GameScreen.updateActors();
        assertEquals(0, GameScreen.actors.size());
        assertNull(GameScreen.drawBuckets[0][0]);
    }

    @Test
    public void thePlayerWalksByTheKeysStopsAtActorsAndSurvivesClearing() throws Exception {
        // Slot 1 is the player at (50, 50); slot 2 is another actor 30 px to its right at (80,
        // 50).
        Host.game.placeActor(new short[] {1, 1, 1, 50, 50, 0});
        Host.game.placeActor(new short[] {1, 2, 1, 80, 50, 0});
        // A key press in slot 6 makes one updateActors call move the player 1 px right, from 50 to
        // 51.
        Host.game.keyPressed(GameScreen.config[6]);
        GameScreen.updateActors();
        assertEquals(51, actor(1).x);
        // Even at speed 20 the player stays at 51, 29 px short of slot 2, and records slot 2 as
        // its target.
        actor(1).setSpeed(20);
        GameScreen.updateActors();
        assertEquals(51, actor(1).x);
        assertSame(actor(2), ((PlayerActor)actor(1)).target);
        // With control off, a negative speed leaves the position unchanged as well.
        Game.controlEnabled = false;
        actor(1).setSpeed(-10);
        GameScreen.updateActors();
        assertEquals(51, actor(1).x);

        // Clearing keeps the player but drops slot 2 and the player's target. It leaves the player
        // alone in bucket 0 with no next node.
        GameScreen.clearActors();
        assertNull(actor(2));
        assertNull(((PlayerActor)actor(1)).target);
        assertSame(actor(1), GameScreen.drawBuckets[0][0]);
        assertNull(actor(1).nextDraw);
    }

    @Test
    public void theDrawListKeepsDepthOrderThroughInsertsAndRemovals() {
        Actor[] a = new Actor[5];
        // Depths 5, 1, 3, 3, 5 are expected in the order a[1], a[3], a[2], a[0], a[4]: ascending
        // depth, with the asserts fixing where equal depths land.
        int[] depths = {5, 1, 3, 3, 5};
        for (int i = 0; i < a.length; i++) {
            a[i] = new Actor();
            a[i].depth = depths[i];
            GameScreen.insertDrawNode(a[i]);
        }
        assertOrder(a[1], a[3], a[2], a[0], a[4]);
        // Removing the head, a middle node and the tail leaves a[3] then a[0], and the removed
        // a[1] keeps no nextDraw link.
        GameScreen.removeDrawNode(a[2]);
        GameScreen.removeDrawNode(a[1]);
        GameScreen.removeDrawNode(a[4]);
        assertOrder(a[3], a[0]);
        assertNull(a[1].nextDraw);
    }

    /**
     * Walks bucket 0 from its head through nextDraw. It checks that each prevDraw points back,
     * that the walk ends in null, and that bucket slot 1 holds the tail.
     */
    private static void assertOrder(Actor... expected) {
        Actor node = GameScreen.drawBuckets[0][0];
        for (int i = 0; i < expected.length; i++, node = node.nextDraw) {
            assertSame(expected[i], node);
            assertSame(i == 0 ? null : expected[i - 1], node.prevDraw);
        }
        assertNull(node);
        assertSame(expected[expected.length - 1], GameScreen.drawBuckets[0][1]);
    }

    @Test
    public void scriptsScrollFocusFollowCentreAndBoundTheCamera() throws Exception {
        // The actor sits at (300, 400). The later {2, n} instructions run on successive
        // Game.update calls, and condition 11 sets register 96.
        Host.load("cam", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, FIRST, 49, 1, 2, 1, 300, 400, 0),
                Host.ins(1, FIRST, 48, 11, 2),
                Host.ins(1, FIRST, 58, 3, 10, 0, 4),
                Host.ins(0, NONE, 42, 3, 95, 1),
                Host.ins(1, new int[] {2, 1}, 48, 1, 1),
                Host.ins(1, new int[] {2, 2}, 48, 10, 2),
                Host.ins(1, new int[] {2, 3}, 48, 14, 0, 0, 124, 290),
                Host.ins(11, new int[] {5, 2, 1}, 42, 3, 96, 1)});
        // The scroll waits at 4 px a frame; once it arrives, the camera is made active and
        // follows the focused actor in the same frame.
        Host.game.update();
        assertEquals(4, Scene.x);
        assertTrue(actor(2).hasFocus);
        Host.game.update();
        // Register 95 is still 0 on the second frame and becomes 1 only on the third, when the
        // scroll has arrived.
        assertEquals(0, reg(95));
        Host.game.update();
        assertEquals(1, reg(95));
        assertEquals(14, Scene.x);
        assertEquals(4, Scene.y);
        // Centred on the actor, which is then on screen; the bounds hold it just off the right edge.
        Host.game.update();
        Host.game.update();
        // 88 and 110 are half of 176 and 220, so the actor at (300, 400) is at the screen centre.
        assertEquals(300 - 88, Scene.x);
        assertEquals(400 - 110, Scene.y);
        assertEquals(1, reg(96));
        Host.game.update();
        // 300 - 124 = 176, the screen width, so the bound puts the actor's x exactly at the right
        // edge.
        assertEquals(124, Scene.x);
        assertEquals(290, Scene.y);
        assertEquals(1, reg(96));
        // Clearing the actors also drops the camera focus.
        GameScreen.clearActors();
        assertNull(Scene.focused);
    }
}
