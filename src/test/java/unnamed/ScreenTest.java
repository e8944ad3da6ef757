/*
 * Loads a world with anchor 0 visible, runs script lines one frame at a time and checks either the
 * alert each line shows or pixels of the rendered frame. alert() waits for an Alert to become
 * current, then puts the menu back, so the next alert can be told apart from the last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Message, dialog and image alerts; the frame drawn flipped, turned and plain. */
public class ScreenTest {

    /**
     * RGB value read at (100, 10) of the plain frame.
     */
    private static final int BLUE = 0x202060;

    @Before
    public void setUp() throws Exception {
        Host.loadWorld();
        GameScreen.anchors[0].setVisible(true);
    }

    private static Alert alert() throws InterruptedException {
        Host.await("alert shown", () -> Host.display().getCurrent() instanceof Alert);
        Alert alert = (Alert)Host.display().getCurrent();
        Host.display().setCurrent(GameScreen.menu);
        Host.await("menu back", () -> Host.display().getCurrent() == GameScreen.menu);
        return alert;
    }

    @Test
    public void scriptsShowMessagesDialogsAndImages() throws Exception {
        Host.load("msg", new String[] {"hello", "title"}, new int[][] {{100, 0, 4, 0},
                Host.ins(1, new int[] {2, 0}, 53, 16, 0, 1),
                Host.ins(1, new int[] {2, 1}, 53, 17, 1, 0),
                Host.ins(1, new int[] {2, 2}, 53, 18, 901, 500)});
        GameScreen.updateScripts();
        Alert alert = alert();
        assertEquals("hello", alert.getString());
        // The first alert has no timeout and stays until it is dismissed; the image alert below
        // takes 500 from its line as its timeout.
        assertEquals(Alert.FOREVER, alert.getTimeout());
        GameScreen.updateScripts();
        alert = alert();
        assertEquals("title", alert.getTitle());
        assertEquals("hello", alert.getString());
        GameScreen.updateScripts();
        alert = alert();
        assertNotNull(alert.getImage());
        assertEquals(500, alert.getTimeout());
    }

    private static int pixel(int x, int y) {
        // Renders the game into a new 176 × 220 image and reads a single pixel from it.
        Image image = Image.createImage(176, 220);
        Host.game.render(image.getGraphics());
        return Host.pixel(image, x, y);
    }

    @Test
    public void theFrameIsDrawnMirroredTurnedAndPlain() throws Exception {
        Host.load("flip", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, new int[] {2, 0}, 45, 6, 1),
                Host.ins(1, new int[] {2, 1}, 45, 6, 2),
                Host.ins(1, new int[] {2, 2}, 45, 6, 3),
                Host.ins(1, new int[] {2, 3}, 53, 4, 0)});
        assertEquals(BLUE, pixel(100, 10));
        GameScreen.updateScripts();
        // Mode 1 mirrors left to right: the blue pixel moves from x = 100 to 175 − 100 = 75, and
        // (100, 10) reads 0.
        assertEquals(0, pixel(100, 10));
        assertEquals(BLUE, pixel(75, 10));
        GameScreen.updateScripts();
        // Mode 2 turns the frame: (100, 10) lands on (175 − 100, 219 − 10) = (75, 209).
        assertEquals(BLUE, pixel(75, 209));
        GameScreen.updateScripts();
        // Mode 3 draws the frame plain again; the last line then makes (100, 10) read 0.
        assertEquals(BLUE, pixel(100, 10));
        GameScreen.updateScripts();
        assertEquals(0, pixel(100, 10));
    }
}
