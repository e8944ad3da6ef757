/*
 * Checks GameScreen's load and unload queues. requestLoad, requestUnload and script lines add
 * image and object ids and raise the counts, and Stage.flush carries out the queued work. Before
 * each test the host is started, the settings loaded, images 901 to 904 registered with their
 * sizes and the queues cleared, so every count starts at zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** Images and sprite objects queue to load or unload and flush; the background loads. */
public class ResourceTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.loadConfig(Host.settings());
        Host.image(901, 32, 16);
        Host.image(902, 16, 16);
        Host.image(903, 176, 220);
        Host.image(904, 176, 220);
        GameScreen.clearQueues();
    }

    @Test
    public void queuedObjectsLoadAndUnloadWithTheirImages() throws Exception {
        // Image 777 is missing: it costs only itself, not the images queued after it.
        Host.load("res", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, new int[] {2, 0}, 45, 2, 1, 1, 777, 903),
                Host.ins(1, new int[] {2, 0}, 45, 2, 1, 2, 1),
                Host.ins(1, new int[] {2, 1}, 45, 2, 2, 2, 1)});
        // After one frame the queue holds one object and four images: 777 and 903 directly, and
        // 901 and 902, which the later asserts show belong to object 1.
        GameScreen.updateScripts();
        assertEquals(1, GameScreen.objectLoadCount);
        assertEquals(4, GameScreen.imageLoadCount);
        Stage.flush();
        assertNull(GameScreen.images[777]);
        assertNotNull(GameScreen.images[903]);
        assertNotNull(GameScreen.images[901]);
        assertNotNull(GameScreen.images[902]);
        // The flush empties the load queue even though image 777 failed to load.
        assertEquals(0, GameScreen.imageLoadCount);
        // The second frame runs the line that unloads object 1, so after the flush both of its
        // images are gone.
        GameScreen.updateScripts();
        Stage.flush();
        assertNull(GameScreen.images[901]);
        assertNull(GameScreen.images[902]);
    }

    @Test
    public void aLoadRequestCancelsAQueuedUnload() {
        GameScreen.requestLoad(1, (short)901);
        GameScreen.requestLoad(1, (short)901);
        // A repeated request for an image that is already queued is not queued twice.
        assertEquals(1, GameScreen.imageLoadCount);
        Stage.flush();
        GameScreen.requestUnload(1, (short)901);
        GameScreen.requestLoad(1, (short)901);
        // A load request for an image queued to unload takes it off the unload queue instead,
        // leaving -1 in its slot and nothing to load.
        assertEquals(0, GameScreen.imageLoadCount);
        assertEquals(-1, GameScreen.imagesToUnload[0]);
        Stage.flush();
        assertNotNull(GameScreen.images[901]);

        // Reviving an object queued to unload also revives its images.
        GameScreen.clearQueues();
        GameScreen.requestUnload(2, (short)1);
        // Unloading object 1 queues both of its images.
        assertEquals(2, GameScreen.imageUnloadCount);
        GameScreen.requestLoad(2, (short)1);
        assertEquals(0, GameScreen.objectLoadCount + GameScreen.imageLoadCount);
        // Loading the object again revives both images, so nothing is queued to load and the slot
        // at index 1 is -1 too.
        assertEquals(-1, GameScreen.imagesToUnload[1]);
        Stage.flush();
        assertNotNull(GameScreen.images[901]);
    }

    @Test
    public void theBackgroundLoadsReplacesAndUnloads() throws Exception {
        Host.load("bg", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, new int[] {2, 0}, 45, 7, 1, 903),
                Host.ins(1, new int[] {2, 1}, 45, 7, 1, 904),
                Host.ins(1, new int[] {2, 2}, 45, 7, 2)});
        GameScreen.updateScripts();
        // Frame one loads 903 as the background; frame two loads 904 and unloads 903; frame three
        // unloads 904 and sets backgroundId back to 0.
        assertEquals(903, Scene.backgroundId);
        assertNotNull(GameScreen.images[903]);
        GameScreen.updateScripts();
        assertNull(GameScreen.images[903]);
        assertNotNull(GameScreen.images[904]);
        GameScreen.updateScripts();
        assertEquals(0, Scene.backgroundId);
        assertNull(GameScreen.images[904]);
    }
}
