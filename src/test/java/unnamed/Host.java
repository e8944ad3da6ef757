package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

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

    static synchronized void start() throws Exception {
        if (midlet == null) {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common)field.get(new Headless());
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
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(what);
            }
            Thread.sleep(10);
        }
    }

    static Display display() {
        return Display.getDisplay(midlet);
    }

    /** Writes a resource that the game can load as "/" + name. */
    static void write(String name, byte[] data) throws Exception {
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
            out.writeShort(value);
        }
        return bytes.toByteArray();
    }

    /** One instruction: condition type and arguments, action type and arguments. */
    static int[] ins(int condition, int[] conditionArgs, int action, int... actionArgs) {
        int[] r = new int[4 + conditionArgs.length + actionArgs.length];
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
        game.loadAnimations("/" + name, false);
    }
}
