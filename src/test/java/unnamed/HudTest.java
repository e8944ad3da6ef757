/*
 * Tests the HUD components built from Host's config. Scripts show, fill and hide meters, clips and
 * panels at their anchors. A text box is laid out and paged by a key press, and a marquee pads,
 * colours and scrolls its text. Results are read as pixels of Host.hud, or of the marquee drawn
 * alone, with find scanning an area for a colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Anchors place components; text boxes page; meters, clips and panels draw; marquees scroll. */
public class HudTest {

    private static final int[] FIRST = {2, 0};
    /**
     * Colour entry 1: the text box colour and the panel border.
     */
    private static final int GREEN = 0x00C000;
    /**
     * Colour entry 3: the panel fill.
     */
    private static final int BLUE = 0x202060;

    @Before
    public void setUp() throws Exception {
        Host.loadWorld();
        Game.resetState();
        Game.barVisible = Game.markerVisible = true;
        GameScreen.resetInput();
    }

    @Test
    public void scriptsShowMetersClipsAndPanelsAtTheirAnchors() throws Exception {
        Host.load("hud", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, FIRST, 36, 1, 0, 1, 1, 1, 4, 1),
                Host.ins(1, FIRST, 41, 2, 0, 20),
                Host.ins(1, FIRST, 41, 1, 0, 30),
                Host.ins(1, FIRST, 41, 3, 0, -20),
                Host.ins(1, FIRST, 40, 1, 0, 0),
                Host.ins(10, new int[] {4, 0, 10}, 42, 1, 90, 1),
                Host.ins(5, new int[] {2, 4, 1}, 42, 1, 91, 1),
                Host.ins(1, new int[] {2, 1}, 45, 5, 2, 0),
                Host.ins(1, new int[] {2, 1}, 36, 1, 0, 0),
                Host.ins(1, new int[] {2, 1}, 41, 3, 0, 30),
                Host.ins(1, new int[] {2, 2}, 53, 15, 0)});
        GameScreen.updateScripts();
        // Both conditions held on the first update, each setting its register to 1.
        assertEquals(2, GameScreen.registers[90] + GameScreen.registers[91]);
        Image image = Host.hud();
        // Meter 0 at the left middle: 50 px wide, now 0 of 20, so the bar is all background.
        assertEquals(0, Host.pixel(image, 10, 112));
        // Panel at the top centre: a 2 px border around its fill.
        assertEquals(GREEN, Host.pixel(image, 89, 10));
        assertEquals(BLUE, Host.pixel(image, 100, 10));
        // Clip frame 0 at the centre.
        assertEquals(Host.RED, Host.pixel(image, 90, 112));

        // After the second update the meter shows green at (10, 112), while the panel and clip
        // areas are white. After the third the meter area is white too.
        GameScreen.updateScripts();
        image = Host.hud();
        assertEquals(GREEN, Host.pixel(image, 10, 112));
        assertEquals(0xFFFFFF, Host.pixel(image, 100, 10));
        assertEquals(0xFFFFFF, Host.pixel(image, 90, 112));
        GameScreen.updateScripts();
        assertEquals(0xFFFFFF, Host.pixel(Host.hud(), 10, 112));
    }

    @Test
    public void textBoxesLayOutAndTurnPagesOnAKeyPress() throws Exception {
        // The same sums Widget.layout makes for the 60 x 30 box. One character more than a page
        // gives pageLines + 1 lines, so pageCount is 2 and the last page has one line.
        int lineLength = 60 / Widget.charWidth;
        int pageLines = 30 / Widget.lineHeight;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lineLength * pageLines + 1; i++) {
            text.append('x');
        }
        Host.load("text", new String[] {text.toString()}, new int[][] {{100, 0, 4, 0},
                Host.ins(1, FIRST, 43, 9, 2, 0),
                Host.ins(1, FIRST, 43, 1, 2),
                Host.ins(1, FIRST, 43, 7, 2),
                Host.ins(1, FIRST, 36, 1, 2, 1),
                Host.ins(9, new int[] {3, 2, 1}, 42, 1, 90, 1),
                Host.ins(9, new int[] {5, 2, 1, 1}, 42, 1, 91, 1),
                Host.ins(1, new int[] {2, 2}, 43, 14, 2),
                Host.ins(1, new int[] {2, 3}, 43, 16, 2)});
        GameScreen.updateScripts();
        Widget box = (Widget)Game.widgets[2];
        // With two pages, reset leaves checked false and register 90 at 0.
        assertFalse(box.checked);
        assertEquals(0, GameScreen.registers[90]);
        // The first page fills its second line; the last page has one line.
        int second = Widget.lineHeight;
        assertTrue(find(Host.hud(), GREEN, 0, 60, second, second + Widget.lineHeight) >= 0);

        // Without a key press Widget.advance sees action code 0, so state stays 0.
        GameScreen.updateAnchors();
        assertEquals(0, box.state);
        // Now advance sets state to 1, and checked becomes 1 >= 2 - 1, true.
        Host.game.keyPressed(GameScreen.config[5]);
        GameScreen.updateAnchors();
        assertTrue(box.checked);
        assertEquals(-1, find(Host.hud(), GREEN, 0, 60, second, second + Widget.lineHeight));
        GameScreen.updateScripts();
        assertEquals(2, GameScreen.registers[90] + GameScreen.registers[91]);
        // The last page's one line is centred, then the first page shows again.
        int top = top(Host.hud());
        GameScreen.updateScripts();
        assertEquals(top + (30 - Widget.lineHeight) / 2, top(Host.hud()));
        // The next update resets the box to its first page.
        GameScreen.updateScripts();
        assertTrue(find(Host.hud(), GREEN, 0, 60, second, second + Widget.lineHeight) >= 0);
    }

    /** The x of the leftmost pixel of the colour in the area, or -1. */
    private static int find(Image image, int color, int left, int right, int top, int bottom) {
        // Columns are scanned outermost, so the first hit is the leftmost x.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (Host.pixel(image, x, y) == color) {
                    return x;
                }
            }
        }
        return -1;
    }

    private static int top(Image image) {
        // Steps down one row at a time to the first row with green in the 60 px wide box.
        int y = 0;
        while (find(image, GREEN, 0, 60, y, y + 1) < 0) {
            y++;
        }
        return y;
    }

    /**
     * Only the first font-height rows, where the marquee draws its one line.
     */
    private static int leftmost(Image image, int color) {
        return find(image, color, 0, 60, 0, GameScreen.font.getHeight());
    }

    private static Image marquee() {
        Image image = Image.createImage(176, 220);
        ((MarqueeText)GameScreen.texts[0]).draw(image.getGraphics(), 0, 0);
        return image;
    }

    @Test
    public void marqueesPadShortTextColourItByMarksAndScroll() throws Exception {
        // The same cell width as Widget.charWidth; slots is one more than the cells that fit
        // across 60 px.
        int cell = GameScreen.font.charWidth('翻') + 2;
        int slots = 60 / cell + 1;
        // The marks are expected to draw the first M in GREEN and the second in BLUE.
        Host.load("mq", new String[] {"$1M$3M"}, new int[][] {{100, 0, 4, 0}, Host.ins(0, Host.ALWAYS, 44, 0, 0)});
        GameScreen.updateScripts();
        Image image = marquee();
        // Padded on the left: the marks give the two letters the last two cells.
        int green = leftmost(image, GREEN);
        assertTrue(green >= (slots - 2) * cell && green < (slots - 1) * cell);
        assertTrue(leftmost(image, BLUE) >= (slots - 1) * cell);

        MarqueeText text = (MarqueeText)GameScreen.texts[0];
        // Four advance calls shift the text 12 px left, 3 px per call.
        for (int i = 0; i < 4; i++) {
            text.advance();
        }
        assertEquals(green - 12, leftmost(marquee(), GREEN));

        // A text longer than the slots gets no padding, so green starts in the first cell.
        text.setText("$1MMMMMMMMMMMMMMMMMMMM");
        assertTrue(leftmost(marquee(), GREEN) < cell);
    }
}
