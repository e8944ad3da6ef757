package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game: loads /config, runs a frame of scripts, actors, anchors and queues in update(), and
 * draws the world through the camera with the HUD over it. It also holds the services that the
 * scripts call.
 */
public final class Game extends GameScreen {

    /** The primary script set. */
    public static final String MAIN = "/main";

    /** Every component that anchors index: clips, meters, blocks, texts, panels, sprites. */
    public static Drawable[] widgets;
    public static Tile[] tiles = new Tile[256];
    public static Sound sound = new Sound();
    /** Meters are drawn. */
    public static boolean barVisible = true;
    /** The player walks by the keys. */
    public static boolean controlEnabled = true;
    /** Anchors and effects over the world are drawn. */
    public static boolean hudVisible = true;
    /** Sound effects play. */
    public static boolean soundEnabled = true;
    /** Clips are drawn. */
    public static boolean markerVisible = true;

    private static Display display;
    /** Sprite transform of the whole frame: 0 plain, 2 mirrored, 3 turned 180 degrees. */
    private static int transform;
    private static Image frame;

    public Game(MIDlet midlet) {
        super(midlet);
        display = Display.getDisplay(midlet);
        player = new MidiPlayer(-1);
        this.loadConfig("/config");
        buildWidgets();
        // The bucket tables exist only after a complete load.
        updateEnabled = renderEnabled = drawBuckets != null;
    }

    /** Joins the component tables in entityTable order; null tables are skipped. */
    public static void buildWidgets() {
        // The first pass sizes the array and the second copies into it. entityTable order fixes
        // each widget's index.
        int count = 0;
        for (int i = 0; i < entityTable.length; i++) {
            count += entityTable[i] == null ? 0 : entityTable[i].length;
        }
        widgets = new Drawable[count];
        count = 0;
        for (int i = 0; i < entityTable.length; i++) {
            if (entityTable[i] != null) {
                System.arraycopy(entityTable[i], 0, widgets, count, entityTable[i].length);
                count += entityTable[i].length;
            }
        }
    }

    public final void update() {
        // The camera updates before the actors, so it follows the positions from the previous
        // frame.
        updateScripts();
        Scene.update();
        updateActors();
        updateAnchors();
        flushStage();
        needsRepaint = true;
    }

    public final void render(Graphics g) {
        // When a transform is set, the frame is drawn off-screen and then copied through the
        // transform. Otherwise it is drawn straight to g.
        Graphics f = transform == 0 ? g : frame.getGraphics();
        clipToScreen(f);
        f.setColor(0);
        f.fillRect(0, 0, config[19], config[21]);
        clipToViewport(f);
        // The screen position of the world origin is the viewport offset minus the camera. With
        // config[23] at 10 and the camera at 100, x is -90.
        int x = config[23] - Scene.x;
        int y = config[24] - Scene.y;
        if (images[Scene.backgroundId] != null) {
            f.drawImage(images[Scene.backgroundId], x, y, Graphics.LEFT | Graphics.TOP);
        }
        drawActors(f, x, y);
        // Effects and the HUD use the whole screen, not just the viewport.
        clipToScreen(f);
        drawEffects(f, 0, 0, (byte)1);
        if (hudVisible) {
            renderAll(f, 0, 0);
        }
        if (transform != 0) {
            g.drawRegion(frame, 0, 0, config[19], config[21], transform, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private static void setTransform(int value) {
        // The off-screen image is made once, on first use, and resetScreen keeps it.
        if (frame == null) {
            frame = Image.createImage(config[19], config[21]);
        }
        transform = value;
    }

    public static void flipScreen() {
        setTransform(2 /* TRANS_MIRROR */);
    }

    public static void rotateScreen() {
        setTransform(3 /* TRANS_ROT180 */);
    }

    public static void resetScreen() {
        transform = 0;
    }

    /** Spawns effect type playing action; a nonzero owner slot owns it, drawn on it by mode. */
    public static void startEffect(byte type, int action, int owner, int mode) {
        Effect effect = spawnEffect(type, action);
        // Owner slot 0 means no owner. The owner's list lets dispose remove the effect along with
        // the actor.
        if (effect != null && owner != 0) {
            effect.owner = objects[owner];
            effect.mode = (byte)mode;
            effect.owner.effects.addElement(effect);
        }
    }

    /** Clears the actors and the secondary set and reloads the primary set. */
    public static void restart() {
        clearActors();
        clearLowerScripts();
        ScriptInterpreter.game.loadScripts(MAIN, true);
    }

    public static void resetState() {
        for (int i = 0; i < registers.length; i++) {
            registers[i] = 0;
        }
    }

    /** Lets this frame's key press reach getActionCode. */
    public static void dispatchKeys() {
        keyEventPending = true;
    }

    public static void runEvent(int id) {
        dispatchEvent((byte)id, 0, 0, 0);
    }

    private static void alert(String title, String text, Image image, int timeout) {
        Alert alert = new Alert(title, text, image, null);
        alert.setTimeout(timeout);
        display.setCurrent(alert, ScriptInterpreter.game);
    }

    /** modal keeps the message up until it is dismissed. */
    public static void showMessage(String text, boolean modal) {
        alert(null, text, null, modal ? Alert.FOREVER : 2000);
    }

    public static void showDialog(String title, String text) {
        alert(title, text, null, Alert.FOREVER);
    }

    /** Shows image id for time ms, or until dismissed when time is 0. */
    public static void showImage(int id, int time) {
        alert(null, null, images[id], time > 0 ? time : Alert.FOREVER);
    }

    public static void increase(int register, int amount, int limit) {
        // The result is capped at limit: 8 plus 5 with limit 10 gives 10.
        registers[register] = Math.min(registers[register] + amount, limit);
    }

    public static void decrease(int register, int amount, int limit) {
        // The result is floored at limit: 3 minus 5 with limit 0 gives 0.
        registers[register] = Math.max(registers[register] - amount, limit);
    }

    /** args: 1 save or 2 load, record id, first register, register count. */
    public final void storeRegisters(short[] args) {
        if (args[0] == 1) {
            // Any value other than 1 loads.
            saveRecord(args[1], args[2], args[3]);
        } else {
            loadRecord(args[1], args[2], args[3]);
        }
    }

    /** args: 1, slot, sprite definition, x, y, draw layer. Slot 1 takes the player. */
    public final void placeActor(short[] args) {
        Actor actor = args[1] == 1 ? new PlayerActor() : new Animator();
        actor.id = args[1];
        actor.setType(args[2]);
        actor.setPosition(args[3], args[4]);
        actor.layer = (byte)args[5];
        // An actor already in the slot is unlinked and loses its effects and focus before the new
        // one takes the slot.
        if (objects[args[1]] != null) {
            Actor.detach(objects[args[1]]);
            objects[args[1]].dispose();
        }
        objects[args[1]] = actor;
        Actor.attach(actor);
    }

    /** args: 1, slot, path index. The actor walks the points of pathPoints[path]. */
    public final void setActorPath(short[] args) {
        objects[args[1]].path = pathPoints[args[2]];
        // Walking always restarts at the first point.
        objects[args[1]].pathStep = 0;
    }

    /** args: 1, sprite definition, x, y, animation. The actor leaves after one loop. */
    public final void spawnActor(short[] args) {
        Actor actor = new Actor();
        actor.setType(args[1]);
        actor.setPosition(args[2], args[3]);
        actor.playAnimation(args[4]);
        addActor(actor);
    }

    /** args: effect type. */
    public final void endEffect(short[] args) {
        removeEffect(args[0]);
    }

    /** args: 2, string of the script set. Loads it as the secondary set. */
    public final void loadScriptSet(String[] strings, short[] args) {
        // false loads the set as the secondary set.
        this.loadScripts(strings[args[1]], false);
    }

    /** args: 2, string of the set as "/name/", nonzero for the primary set. */
    public final void startNamedLoader(String[] strings, short[] args) {
        startLoader(strings[args[1]], args[2] != 0);
    }

    /** args: 2, string of the config, string of the primary script set. */
    public final void startNamedTask(String[] strings, short[] args) {
        startTask(strings[args[1]], strings[args[2]]);
    }
}
