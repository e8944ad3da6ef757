/*
 * Tests loadConfig by way of Host.loadConfig, which writes /tconfig from Host.config, loads it and
 * builds the widgets. One test picks a value from each table to show every table was read at the
 * right place. The other tests change single settings before loading and check the values derived
 * from them. Host.start runs once for the class, and each test writes and loads its own config.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** loadConfig reads every table and sets up anchors, text metrics and key slots. */
public class ConfigTest {

    /**
     * Host.start creates the emulator only while midlet is null, so one call serves every test
     * here.
     */
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
    }

    @Test
    public void everyTableIsReadInOrder() throws Exception {
        Host.loadConfig(Host.settings());
        assertEquals(176, GameScreen.config[19]);
        assertArrayEquals(new short[] {20, 20}, GameScreen.pathPoints[0][1]);
        assertEquals(0x00C000, GameScreen.intTable[1]);
        assertEquals("seven", GameScreen.strings[7]);
        // Seven components: clip, meter, text box, marquee, panel and two sprite definitions, in
        // widget order.
        assertEquals(7, Game.widgets.length);
        assertTrue(Game.widgets[2] instanceof Widget && Game.widgets[3] instanceof MarqueeText);
        assertEquals(5, ((Meter)Game.widgets[1]).current);
        assertEquals(1, ((Clip)Game.widgets[0]).frame);
        assertArrayEquals(new short[] {16, 16, 901, 902}, ((SpriteDef)Game.widgets[6]).resources);
        assertArrayEquals(new byte[] {7, 8}, GameScreen.tileExtras[0]);
        // Edge pairs are stored second element first; a shape with none carries one padding short.
        assertArrayEquals(new byte[] {6, 5}, GameScreen.edgesA[0][0]);
        assertEquals(0, GameScreen.edgesA[1].length);
        assertEquals(9, GameScreen.boxData[0][8]);
        assertEquals(1, GameScreen.spawnTable[1][5]);
        assertEquals(5, GameScreen.dropTable[0][4]);
        assertArrayEquals(new short[] {4, 5}, GameScreen.scripts[0].data);
        assertArrayEquals(new short[] {10, 40, 20, 60}, GameScreen.touchRegions[0]);
        assertEquals(2, GameScreen.touchKeys[0]);
        assertEquals(5, GameScreen.pathTable[0][4]);
        assertTrue(GameScreen.drawBuckets != null && GameScreen.updateBuckets != null);
    }

    @Test
    public void anchorsTextMetricsAndLevelFollowTheSettings() throws Exception {
        int[] settings = Host.settings();
        // With setting 45 at 0, the loaded config[45] must come out equal to GameScreen.minLevel.
        settings[45] = 0;
        Host.loadConfig(settings);
        assertEquals(GameScreen.minLevel, GameScreen.config[45]);
        // Cell width is the font's width of that glyph plus 2, and line height is the font height
        // plus 2.
        assertEquals(GameScreen.font.charWidth('翻') + 2, Widget.charWidth);
        assertEquals(GameScreen.font.getHeight() + 2, Widget.lineHeight);
        // With the 176 x 220 screen, 88 and 110 are the centre, and an offsetY of 220 is the
        // bottom edge.
        assertEquals(88, GameScreen.anchors[0].offsetX);
        assertEquals(110, GameScreen.anchors[1].offsetY);
        assertEquals(220, GameScreen.anchors[3].offsetY);
        assertEquals(88, GameScreen.anchors[4].offsetX);
    }

    @Test
    public void slotsFifteenAndSixteenSwapWhileConfig37IsZero() throws Exception {
        // Setting 37 at 0 swaps the masks of slots 15 and 16: 65536 is 1 << 16 and 32768 is 1 <<
        // 15.
        int[] settings = Host.settings();
        settings[37] = 0;
        Host.loadConfig(settings);
        assertEquals(65536, GameScreen.bitMasks[15]);
        assertEquals(32768, GameScreen.bitMasks[16]);
        // Loading the same settings again swaps them back, so slot 15 returns to 32768.
        Host.loadConfig(settings);
        assertEquals(32768, GameScreen.bitMasks[15]);
    }
}
