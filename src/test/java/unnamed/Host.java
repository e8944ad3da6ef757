package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs GameMIDlet in MicroEmulator's default device, set up as its Headless runner does, with the
 * test's classes shared with the MIDlet. Each test class runs in a JVM of its own. Also writes
 * the data files that tests load.
 */
final class Host {

    static GameMIDlet midlet;
    static Game game;

    /**
     * Synchronized, and it starts only once. Later calls reuse the same MIDlet.
     */
    static synchronized void start() throws Exception {
        if (midlet == null) {
            // Reads Headless's private emulator field to reuse its setup, so a rename of that
            // field breaks every test.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common)field.get(new Headless());
            // Record stores are kept in memory. The system class loader makes the MIDlet's static
            // fields the same ones the tests read.
            emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader", "unnamed.GameMIDlet")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            emulator.initMIDlet(true);
            midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
            game = (Game)ScriptInterpreter.game;
        }
    }

    /** Waits up to 5 s for a condition that another thread makes true. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms. On timeout it fails with the given description.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(what);
            }
            Thread.sleep(10);
        }
    }

    /** Starts the host with /tconfig and sprite definition 1's images loaded, no actors, no level. */
    static void loadWorld() throws Exception {
        start();
        // Empties every actor slot before the config is loaded again.
        Arrays.fill(GameScreen.objects, null);
        loadConfig(settings());
        // The images must exist before flush loads the request below.
        image(901, 32, 16);
        image(902, 16, 16);
        GameScreen.requestLoad(2, (short)1);
        Stage.flush();
        GameScreen.clearLowerScripts();
    }

    /** The anchors and effects drawn on a new white image. */
    static Image hud() {
        Image image = Image.createImage(176, 220);
        GameScreen.renderAll(image.getGraphics(), 0, 0);
        return image;
    }

    static Display display() {
        return Display.getDisplay(midlet);
    }

    /** Writes a resource that the game can load as "/" + name. */
    static void write(String name, byte[] data) throws Exception {
        // Writes into the test classes' root, so "/" + name resolves on the class path.
        File root = new File(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream out = new FileOutputStream(new File(root, name));
        out.write(data);
        out.close();
    }

    /** Big-endian shorts, the unit of the config and script files. */
    static byte[] shorts(int... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int value : values) {
            // writeShort keeps the low 16 bits, so negative settings such as -50 are stored as
            // two's complement.
            out.writeShort(value);
        }
        return bytes.toByteArray();
    }

    /** The shipped config's values: key slots 0..18, screen 176 x 220, one viewport over it. */
    static int[] settings() {
        // 48 settings, indices 0..47.
        int[] c = new int[48];
        int[] keys = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 1, 2, 3, 4, 5, 6, 7, 42, 35};
        System.arraycopy(keys, 0, c, 0, keys.length);
        // Three areas share the screen size. 88 and 110 in slots 32 and 34 are half of it.
        c[19] = c[25] = c[31] = 176;
        c[21] = c[27] = c[33] = 220;
        c[32] = 88;
        c[34] = 110;
        c[35] = c[36] = 2;
        c[37] = 1;
        c[45] = 2;
        c[46] = -50;
        c[47] = 10;
        return c;
    }

    /**
     * Writes /tconfig with every table filled and loads it. Components, in widget order: clip 0
     * (image 901), meter 1 (5 of 10), text box 2 (60 x 30, green), marquee 3, panel 4, sprite
     * definitions 5 (image 900, missing) and 6 (images 901, 902). Anchors 0..5 place panel (top centre),
     * meter (left middle), text box (top left), marquee (left bottom), clip (centre) and sprite 5. Spawn row 0 draws sprite 1 under the anchors, single,
     * removed after a loop; row 1 over them, repeatable, kept.
     */
    static void loadConfig(int[] settings) throws Exception {
        write("tconfig", config(settings));
        game.loadConfig("/tconfig");
        Game.buildWidgets();
    }

    static byte[] config(int[] settings) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count comes first, then (index, value) pairs.
        out.writeShort(settings.length);
        for (int i = 0; i < settings.length; i++) {
            out.write(shorts(i, settings[i]));
        }
        out.write(shorts(1, 4, 20, 0, 20, 20));
        int[] colors = {0x000000, 0x00C000, 0xFFFFFF, 0x202060};
        out.writeShort(colors.length);
        for (int i = 0; i < colors.length; i++) {
            // Colours are written as ints because 0x00C000 and 0xFFFFFF do not fit in a short.
            out.writeShort(i);
            out.writeInt(colors[i]);
        }
        out.write(shorts(1, 0));
        // The key is written as text and read back as index 7 in ConfigTest.
        out.writeUTF("7");
        out.writeUTF("seven");
        out.write(shorts(1, 0, 60, 30, 1));
        out.write(shorts(1, 0, 50, 6, 5, 10, 1, 0, 2, 1));
        out.write(shorts(1, 0, 901, 16, 16, 1));
        out.write(shorts(1, 0, 3, 60));
        out.write(shorts(1, 0, 40, 20, 3, 1, 2));
        out.write(shorts(6, 0, 4, 17, 1, 1, 6, 2, 2, 20, 3, 3, 36, 4, 0, 3, 5, 5, 6));
        out.write(shorts(2, 4, 2, 16, 16, 900, 5, 1, 16, 16, 901, 902));
        out.write(shorts(1, 12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 7, 8));
        out.write(shorts(2, 9, 1, 2, 3, 4, 5, 6, 7, 5, 6, 7, 1, 2, 3, 4, 5, 6, 7, 0));
        out.write(shorts(1, 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0));
        out.write(shorts(2, 0, 1, 0, 2, 1, 0, 0, 1, 1, 2, 0, 0, 1, 1));
        out.write(shorts(1, 0, 1, 2, 3, 4, 5));
        out.write(shorts(1, 3, 9, 4, 5));
        out.write(shorts(1, 0, 10, 20, 30, 40, 2));
        out.write(shorts(1, 0, 1, 2, 3, 4, 5));
        return bytes.toByteArray();
    }

    static final int RED = 0xFF0000;

    /** Writes a red PNG image strip that the game loads as "/" + id. */
    static void image(int id, int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, RED);
            }
        }
        ImageIO.write(image, "png", bytes);
        write(String.valueOf(id), bytes.toByteArray());
    }

    /** A MIDI file of one note, which the game plays as "/" + id. */
    static void midi(int id) throws Exception {
        // A standard MIDI header: 6-byte chunk, format 0, one track, 96 ticks a quarter note. The
        // 12-byte track holds a note-on, a note-off 96 ticks later and end of track.
        write(String.valueOf(id), new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte)0x90, 60, 64, 96, (byte)0x80, 60, 0, 0, (byte)0xFF, 0x2F, 0});
    }

    /** The colour of the image at x, y. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }

    /** One instruction: condition type and arguments, action type and arguments. */
    static int[] ins(int condition, int[] conditionArgs, int action, int... actionArgs) {
        int[] r = new int[4 + conditionArgs.length + actionArgs.length];
        // Each length counts its type: ins(1, {2, 0}, 49, 1) gives {3, 1, 2, 0, 2, 49, 1}.
        r[0] = conditionArgs.length + 1;
        r[1] = condition;
        System.arraycopy(conditionArgs, 0, r, 2, conditionArgs.length);
        r[2 + conditionArgs.length] = actionArgs.length + 1;
        r[3 + conditionArgs.length] = action;
        System.arraycopy(actionArgs, 0, r, 4 + conditionArgs.length, actionArgs.length);
        return r;
    }

    static final int[] ALWAYS = {};

    /**
     * A script set file: its string pool, then each script as {scriptId, id, flags, flagged,
     * instructions...} made with ins().
     */
    static byte[] scriptSet(String[] strings, int[][]... scripts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(strings.length);
        for (String s : strings) {
            out.writeUTF(s);
        }
        out.writeShort(scripts.length);
        for (int[][] script : scripts) {
            // The header row goes out as is, then the instruction count, which is the rows after
            // the header.
            out.write(shorts(script[0]));
            out.writeShort(script.length - 1);
            for (int i = 1; i < script.length; i++) {
                out.write(shorts(script[i]));
            }
        }
        return bytes.toByteArray();
    }

    /** Writes and loads a script set as the secondary set. */
    static void load(String name, String[] strings, int[][]... scripts) throws Exception {
        write(name, scriptSet(strings, scripts));
        // false loads it as the secondary set.
        game.loadScripts("/" + name, false);
    }
}
