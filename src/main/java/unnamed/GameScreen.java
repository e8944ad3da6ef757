/*
 * Abstract full-screen game canvas that holds the game's shared static state: the config and data
 * tables parsed by loadConfig, script interpreters built by loadScripts, image and
 * sprite-definition load queues, effects, depth-sorted actor chains, key and touch input, and int
 * registers saved in a record store. run is the frame loop. Each pass either waits for a key to
 * dismiss the pause screen or calls the subclass's update, then repaints when needsRepaint is set
 * and sleeps; while paused it blocks on gameThread until showNotify wakes it. paint shows the
 * pause screen or calls the subclass's render. loadConfig must run before any paint, key, pointer
 * or actor-linking call, because config, the touch tables and the bucket arrays only exist after
 * it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class GameScreen extends Canvas implements Runnable{

    public static int frameCount = 0;
    public static long frameStartTime;
    public static long lagTime;
    /**
     * Incremented once per pass of run; keyPressed measures its combo window in these ticks
     * against config[47].
     */
    public static long tickCount = 0L;
    /**
     * Set by hideNotify and cleared by showNotify; while it is true the run loop blocks on
     * gameThread after finishing its current pass.
     */
    public static boolean paused = false;
    public static boolean needsRepaint = false;
    /**
     * While true, paint draws only the pause screen and run calls resumeFromPause instead of
     * update.
     */
    public static boolean showPauseScreen = false;
    public static boolean inUpdate = false;
    /**
     * False only when a key arrived while update was running; getActionCode then reports 0 until
     * the next pass of run, which defers that key by one frame.
     */
    public static boolean keyEventPending = false;
    /**
     * Gates removeDeadActors; that method clears it after each sweep.
     */
    public static boolean needsActorCleanup = false;
    public static boolean needsEffectCleanup = false;
    public static boolean fullRedraw = false;
    public static boolean updateEnabled = false;
    public static boolean renderEnabled = false;
    public static boolean initialized = false;
    public static boolean running = true;
    public Thread gameThread;
    public static String pauseText = "按任意键继续";
    public static MainMenu menu;
    /**
     * Lower bound that loadConfig applies to config[45].
     */
    public static byte minLevel = 2;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * After loadConfig each row holds left, right, top and bottom edges; the pointer handlers
     * treat a point as inside only when it lies strictly between them.
     */
    public static short[][] touchRegions;
    /**
     * Per touch region, an index into config whose key code the region presses and releases.
     */
    public static byte[] touchKeys;
    /**
     * Bit i belongs to config key index i, for indexes 0 to 18; loadConfig may swap entries 15 and
     * 16, which swaps the bits those two keys report.
     */
    public static int[] bitMasks = {
        1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144
    };
    /**
     * Touch events waiting for dispatchEvent; a ninth pending event is dropped.
     */
    public static short[] eventQueue = new short[8];
    public static int eventCount;
    private static MIDlet midlet;
    public static Stage stage;
    public static MidiPlayer player;
    public static RecordStore recordStore;
    /**
     * Int storage whose ranges saveRecord writes to records and loadRecord fills from them, four
     * bytes per entry.
     */
    public static int[] registers = new int[384];
    public static int[] config;
    /**
     * Load and unload queues hold up to 128 ids each between clearQueues calls; an unload entry of
     * -1 marks a request that requestLoad cancelled.
     */
    public static short[] imagesToLoad = new short[128];
    public static short[] imagesToUnload = new short[128];
    public static short[] objectsToLoad = new short[128];
    public static short[] objectsToUnload = new short[128];
    public static short imageLoadCount = 0;
    public static short imageUnloadCount = 0;
    public static short objectLoadCount = 0;
    public static short objectUnloadCount = 0; 
    /**
     * Vertical offsets that drawEffects picks by an effect's offsetIndex: config[33], config[34]
     * and 0.
     */
    public static short[] layerOffsets = new short[3];
    public static int[] intTable;
    public static Drawable[][] entityTable;
    public static String[] strings;
    /**
     * Indexed by image id; a null slot means that image is not loaded, and loadQueuedImages fills
     * only null slots.
     */
    public static Image[] images = new Image[1024];
    public static ScreenHelper[] handlerSlots = new ScreenHelper[8];
    /**
     * Indexed by scriptId; loadScripts registers each interpreter here and clearLowerScripts
     * clears the secondary ones.
     */
    public static ScriptInterpreter[] frameTable = new ScriptInterpreter[2400];
    /**
     * clearActors keeps slot 1, cast there to PlayerActor, and disposes slots from 2 upward.
     */
    public static Actor[] objects = new Actor[5500];
    public static Drawable[] blocks;
    public static Drawable[] meters;
    public static Drawable[] clips;
    public static Drawable[] texts;
    public static Drawable[] panels;
    public static Drawable[] sprites;
    public static Drawable[] extraDefs;
    public static Sprite[] anchors;
    public static Vector actors = new Vector();
    public static Vector effects = new Vector();
    public static short[][] tileLayers;
    public static short[][] collisionShapes;
    public static short[][] boxData;
    public static short[][] spawnTable;
    public static short[][] dropTable;
    public static short[][] pathTable;
    public static Path[] scripts;
    public static byte[][][] edgesA;
    public static byte[][][] edgesB;
    public static byte[][] tileExtras;
    public static short[][][] pathPoints;
    /**
     * Primary and secondary script lists. The plain lists hold frames whose flag word was 0 and
     * the Flagged lists hold the rest; only the plain lists receive touch events.
     */
    public static ScriptInterpreter[] upperScripts;
    public static ScriptInterpreter[] upperFlagged;
    public static ScriptInterpreter[] lowerScripts;
    public static ScriptInterpreter[] lowerFlagged;
    public static String[] stringsPrimary;
    public static String[] stringsSecondary;
    /**
     * Each row is a [head, tail] pair. Draw chains are linked through nextDraw and prevDraw and
     * kept sorted by depth; update chains are linked through nextUpdate and prevUpdate in
     * insertion order. loadConfig creates 3 draw rows and 4 update rows, so drawLayer must be 0 to
     * 2 and updateGroup 0 to 3.
     */
    public static Actor[][] drawBuckets;
    public static Actor[][] updateBuckets;
    private static Actor sortCursor = null;
    private static Actor listCursor = null;
    /**
     * updateCursor and drawCursor are fields rather than locals, so the catch blocks in
     * updateActors and drawActors can still print the id of the actor that failed.
     */
    private static Actor updateCursor = null;
    private static Actor drawCursor = null;
    private static int sortBucket = 0;
    private static int listBucket = 0;
    /**
     * Held direction keys 0 to 3 in press order, at most 4, with keyHistoryCount entries in use.
     */
    private static int[] keyHistory = new int[4];
    private static int keyMask = 0;
    private static int lastKey = 0;
    /**
     * The single bit of the most recent mapped key press, reported through getActionCode and
     * cleared after the frame that reads it.
     */
    private static int actionCode = 0;
    private static int lastPressedIndex = -1;
    private static int keyHistoryCount = 0;
    /**
     * Holds the repeated action's bit value rather than a count of repeats.
     */
    private static int comboCount;
    private static int lastAction;
    private static long lastKeyTime;

    /**
     * Points the static back-references of ScriptInterpreter and ScreenHelper at this canvas and
     * starts all four script lists empty, so updateScripts and dispatchEvent loop over nothing
     * until loadScripts fills them. config is still null at this point.
     */
    public GameScreen(MIDlet midlet){
        setFullScreenMode(true);
        GameScreen.midlet = midlet;
        ScriptInterpreter.game = this;
        ScreenHelper.screen = this;
        lowerScripts = new ScriptInterpreter[0];
        lowerFlagged = new ScriptInterpreter[0];
        upperScripts = new ScriptInterpreter[0];
        upperFlagged = new ScriptInterpreter[0];
        stage = new Stage();
        // Makes sure the record store and its four records exist before saveRecord or loadRecord
        // is used.
        initStore();
        menu = new MainMenu(GameScreen.midlet);
    }

    public static void clipToViewport(Graphics g){
        // Graphics.setClip takes x, y, width and height, here config[23], config[24], config[25]
        // and config[27].
        g.setClip(config[23], config[24], config[25], config[27]);
    }

    public static void clipToScreen(Graphics g){
        // Clips to the same config[19] by config[21] area that drawPauseScreen fills.
        g.setClip(0, 0, config[19], config[21]);
    }

    public static void exit(){
        midlet.notifyDestroyed();
    }

    /**
     * Canvas calls this when the screen is hidden. Only the first call while running acts: it sets
     * paused so run blocks after its current pass, raises the pause screen and stops the music.
     */
    public final void hideNotify(){
        if (!paused){
            paused = true;
            showPauseScreen = true;
            pauseMusic();
        }
    }
    /**
     * Clears paused and wakes the run loop. The pause screen stays up until a key dismisses it in
     * resumeFromPause. gameThread must already be set, because resumeLoop locks on it.
     */
    public final void showNotify(){
        if (paused){
            paused = false;
            resumeLoop();
        }
    }
    public static void pauseMusic()
    {
        // Stops only when a player exists and its inner player field is set.
        if (player!=null && player.player!=null){
            player.stop();
        }
    }
    public final void resumeLoop()
    {
        // The notify is made while holding the gameThread monitor, pairing with the wait in run.
        // Input is then reset, so keys that were down when the screen was hidden do not stay set
        // in keyMask.
        synchronized (gameThread){
            gameThread.notify();
        }
        resetInput();
    }
    /**
     * While the pause screen is up, render is not called at all.
     */
    public final void paint(Graphics graphics){
        if (showPauseScreen){
            drawPauseScreen(graphics);
            return;
        }
        render(graphics);
    }
    
    public abstract void render(Graphics g);

    public static void drawPauseScreen(Graphics graphics){
        graphics.setColor(0);
        // Fills the whole screen area in black before drawing the text in white.
        graphics.fillRect(0, 0, config[19], config[21]);
        graphics.setColor(0xFFFFFF);
        // The text sits just above the screen centre.
        graphics.drawString(pauseText, config[19] >> 1, config[21] >> 1, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public abstract void update();

    /**
     * run calls this in place of update while the pause screen is shown. Any action code still
     * pending from a key pressed outside update dismisses the screen. The code is consumed so the
     * game never sees that key, and music resumes if the player was playing.
     */
    public static void resumeFromPause(){
        if (showPauseScreen && getActionCode()!=0){
                clearActionCode();
                showPauseScreen = false;
                if (player != null){
                    player.resumeIfPlaying();
                }
        }
    }

    /**
     * Queues an image (type 1) or a sprite definition (type 2) for loading; other types do
     * nothing. An id already queued for load is ignored. An id queued for unload is cancelled
     * instead: that entry becomes -1, and the id is not added to the load queue. Example:
     * requestUnload(1, 7) followed by requestLoad(1, 7) leaves -1 in the unload queue and nothing
     * in the load queue.
     */
    public static void requestLoad(int type, short id){
        switch(type){
            case 1:
            for (int i = 0; i < imageLoadCount;i++){
                if (imagesToLoad[i]==id){
                    return;
                }
            }
            for (int i = 0; i < imageUnloadCount;i++){
                if (imagesToUnload[i]==id){
                    imagesToUnload[i] = -1;
                    return;
                }
            }
            // Callers must keep each queue within its 128 slots between clearQueues calls.
            imagesToLoad[imageLoadCount++] = id;
            break;

            case 2:
            for (int i = 0; i < objectLoadCount;i++){
                if (objectsToLoad[i]==id){
                    return;
                }
            }
            for (int i = 0; i < objectUnloadCount;i++){
                if (objectsToUnload[i]==id){
                    objectsToUnload[i] = -1;
                    // On cancellation the definition's resource images are requested as well,
                    // which cancels their own pending unloads. Resources 0 and 1 are skipped here,
                    // as in every resources loop in this class.
                    for (int j = 2; j < ((SpriteDef)sprites[id]).resources.length;j++){
                        requestLoad(1, ((SpriteDef)sprites[id]).resources[j]);
                    }
                    return;
                }
            }
            objectsToLoad[objectLoadCount++] = id;
            // A newly queued definition also queues its resource images from index 2 on, so
            // loadQueuedImages has them ready before the definition's load runs.
            for (int i = 2; i < ((SpriteDef)sprites[id]).resources.length;i++){
                requestLoad(1, ((SpriteDef)sprites[id]).resources[i]);
            }
            break;

            default:
        }
    }

    /**
     * Queues an unload and ignores an id that is already queued for unload. Unlike requestLoad, it
     * does not check the load queue, so one id can sit in both queues, and each of the two
     * queue-processing methods then acts on it.
     */
    public static void requestUnload(int type, short id){
        switch (type){
            case 1:
            for (int i = 0; i<imageUnloadCount;i++){
                if (imagesToUnload[i]==id){
                    return;
                }
            }
            imagesToUnload[imageUnloadCount++] = id;
            break;

            case 2:
            for (int i = 0; i<objectUnloadCount;i++){
                if (objectsToUnload[i]==id){
                    return;
                }
            }
            objectsToUnload[objectUnloadCount++] = id;
            // Each resource image from index 2 on joins the image unload queue unless it is
            // already listed there, so an image shared by two unloaded definitions appears only
            // once.
            for (int i =2; i<((SpriteDef)sprites[id]).resources.length;i++){
                boolean b = true;
                for (int j = 0; j < imageUnloadCount;j++){
                    if (imagesToUnload[j] == ((SpriteDef)sprites[id]).resources[i]){
                        b = false;
                        break;
                    }
                }
                if (b){
                    imagesToUnload[imageUnloadCount++] = ((SpriteDef)sprites[id]).resources[i];
                }
            }
            break;
            
            default:

        }
    }


    /**
     * Images load from a resource named by the id. Example: id 37 reads "/37". An IOException
     * costs only that image; the other queued images and objects are still loaded.
     */
    public static void loadQueuedImages(){
        // An image already in its slot is not loaded again, so a repeated request costs nothing.
        for (int i = 0; i < imageLoadCount;i++){
            try{
                if (images[imagesToLoad[i]]==null){
                    images[imagesToLoad[i]] = Image.createImage(new StringBuffer().append("/").append(imagesToLoad[i]).toString());
                }
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
        }
        // Definitions are loaded only after every queued image has been attempted, including
        // images that failed.
        for (int i = 0; i < objectLoadCount;i++){
            ((SpriteDef)sprites[objectsToLoad[i]]).load(1);
        }
        return;
    }

    /**
     * Drops image references and releases definitions queued for unload, skipping entries that
     * requestLoad set to -1.
     */
    public static void unloadQueuedImages(){
        for (int i = 0; i < imageUnloadCount;i++){
            if (imagesToUnload[i]>=0){
                images[imagesToUnload[i]] = null;
            }
        }
        for (int i = 0; i< objectUnloadCount;i++){
            if (objectsToUnload[i]>=0){
                ((SpriteDef)sprites[objectsToUnload[i]]).release(1);
            }
        }
        return;
    }

    /**
     * Only the counts are reset. Stale ids stay in the arrays but are never read, because every
     * loop is bounded by these counts.
     */
    public static void clearQueues(){
        imageLoadCount = 0;
        imageUnloadCount = 0;
        objectLoadCount = 0;
        objectUnloadCount = 0;
    }














    /**
     * Keeps the actor in the actors vector that removeDeadActors sweeps, and hands it to
     * Actor.attach.
     */
    public static void addActor(Actor actor){
        actors.addElement(actor);
        Actor.attach(actor);
    }

    /**
     * Runs only while needsActorCleanup is set, then clears the flag. An actor is removed when
     * keepAlive is false and its sprite's loopCount is above 0; it is detached, disposed and
     * dropped from the vector.
     */
    public static void removeDeadActors(){
        if (needsActorCleanup){
            for (int i = 0; i < actors.size();i++){
                Actor actor;
                if (!((actor = (Actor)actors.elementAt(i)).keepAlive) && actor.sprite.loopCount>0){
                    Actor.detach(actor);
                    actor.dispose();
                    actors.removeElementAt(i);
                    // Stepping i back makes the loop revisit the element that shifted into the
                    // removed slot.
                    i--;
                }
            }
            needsActorCleanup = false;
        }
    }

    /**
     * Creates an effect from spawnTable row i. Column 0 gives the sprite definition, 1 the layer,
     * 2 the offsetIndex, 3 the auto-remove flag and 5 the mode; a 0 in column 4 allows one live
     * effect of this type. The method returns null when the definition slot is null. It also
     * returns null when that single effect already exists; the existing effect is switched to
     * action x with false instead.
     */
    public static Effect spawnEffect(int i, int x){
        if (sprites[spawnTable[i][0]]==null){
            return null;
        }
        if (spawnTable[i][4]==0){
            for (int j = 0; j < effects.size();j++){
                if (((Effect)effects.elementAt(j)).type==i){
                    ((Effect)effects.elementAt(j)).sprite.setAction(x, false);
                    return null;
                }
            }
        }
        Effect effect = new Effect();
        // A new SpriteDef is built from the shared definition, so setAction on this effect acts on
        // its own object.
        effect.sprite = new SpriteDef((SpriteDef)sprites[spawnTable[i][0]]);
        effect.sprite.setAction(x, true);
        effect.layer = (byte)spawnTable[i][1];
        effect.offsetIndex = (byte)spawnTable[i][2];
        effect.autoRemove = spawnTable[i][3]!=0;
        effect.mode = (byte)spawnTable[i][5];
        // type is a byte, so the type comparisons in spawnEffect and removeEffect only match rows
        // below 128.
        effect.type = (byte)i;
        effect.owner = null;
        effects.addElement(effect);
        return effect;
    }

    /**
     * Removes only the first effect whose type is i.
     */
    public static void removeEffect(int i){
        for (int j = 0; j < effects.size();j++){
            if (((Effect)effects.elementAt(j)).type==i){
                effects.removeElementAt(j);
                return;
            }
        }
    }

    /**
     * Runs only while needsEffectCleanup is set, then clears the flag. It removes auto-remove
     * effects whose sprite's loopCount is above 0, stepping i back after each removal.
     */
    public static void removeFinishedEffects(){
        if (needsEffectCleanup){
            for (int i =0; i < effects.size();i++){
                if (((Effect)effects.elementAt(i)).autoRemove && ((Effect)effects.elementAt(i)).sprite.loopCount > 0){
                    effects.removeElementAt(i);
                    i--;
                }
            }
            needsEffectCleanup = false;
        }
    }

    public static final void updateEffects(){
        // Cleanup runs before the updates, so finished effects get no further update this frame.
        removeFinishedEffects();
        for (int i = 0; i<effects.size();i++){
            ((Effect)effects.elementAt(i)).update();
        }
    }

    /**
     * Paints, in insertion order, the effects whose layer equals b. x is shifted by config[32] and
     * y by the layerOffsets entry chosen by the effect's offsetIndex; for example, offsetIndex 1
     * adds config[34]. renderAll calls this only for layers 0 and 2.
     */
    public static void drawEffects(Graphics g, int x, int y, byte b){
        if (effects!=null){
            for (int i = 0; i < effects.size();i++){
                if (((Effect)effects.elementAt(i)).layer == b){
                    ((Effect)effects.elementAt(i)).paint(g, x+config[32], y+layerOffsets[((Effect)effects.elementAt(i)).offsetIndex]);
                }
            }
        }
    }

    /**
     * Links the actor into the depth-sorted chain of its drawLayer, head first and ascending. A
     * depth equal to the head's goes in front of the head. Otherwise a depth at or above the
     * tail's goes after the tail, and anything else is walked into place. Example: with depths 1,
     * 5, 9, depth 7 lands between 5 and 9. The actor's own links must be null on entry, as
     * removeDrawNode leaves them.
     */
    public static void insertDrawNode(Actor actor){
        sortBucket = actor.drawLayer;
        if (drawBuckets[sortBucket][0] == null){
            drawBuckets[sortBucket][0] = actor;
            drawBuckets[sortBucket][1] = actor;
        }else{
            if (actor.depth<=drawBuckets[sortBucket][0].depth){
                actor.nextDraw = drawBuckets[sortBucket][0];
                drawBuckets[sortBucket][0].prevDraw = actor;
                drawBuckets[sortBucket][0] = actor;
            }else if (actor.depth >= drawBuckets[sortBucket][1].depth){
                actor.prevDraw = drawBuckets[sortBucket][1];
                drawBuckets[sortBucket][1].nextDraw = actor;
                drawBuckets[sortBucket][1] = actor;
            }else{
                // Only reached when depth lies strictly between the head's and the tail's, so some
                // adjacent pair in the sorted chain brackets it and the loop always returns.
                for (sortCursor = drawBuckets[sortBucket][0];sortCursor.nextDraw!=null;sortCursor = sortCursor.nextDraw){
                    if (sortCursor.depth<=actor.depth && sortCursor.nextDraw.depth>= actor.depth){
                        actor.nextDraw = sortCursor.nextDraw;
                        actor.prevDraw = sortCursor;
                        sortCursor.nextDraw = actor;
                        actor.nextDraw.prevDraw = actor;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Unlinks the actor from the chain of its drawLayer, moving head or tail as needed, and nulls
     * its links so it can be inserted again. The actor must be linked in that chain, with
     * drawLayer unchanged since insertion, because the middle case reads both neighbours.
     */
    public static void removeDrawNode(Actor actor){
        sortBucket = actor.drawLayer;
        if (actor == drawBuckets[sortBucket][0]){
            if (drawBuckets[sortBucket][0].nextDraw == null){
                drawBuckets[sortBucket][0] = null;
                drawBuckets[sortBucket][1] = null;
            }else{
                drawBuckets[sortBucket][0] = actor.nextDraw;
                drawBuckets[sortBucket][0].prevDraw = null;
            }
            actor.nextDraw = null;
            actor.prevDraw = null;
        }else if (actor == drawBuckets[sortBucket][1]){
            // The actor is not the head here, so a tail has a previous node to become the new
            // tail.
            drawBuckets[sortBucket][1] = actor.prevDraw;
            drawBuckets[sortBucket][1].nextDraw = null;
            actor.prevDraw = null;
            actor.nextDraw = null;
        }else{
            actor.prevDraw.nextDraw = actor.nextDraw;
            actor.nextDraw.prevDraw = actor.prevDraw;
            actor.prevDraw = null;
            actor.nextDraw = null;
        }
    }

    /**
     * Appends at the tail of the actor's updateGroup chain, keeping insertion order. nextUpdate is
     * not reset here, so the actor must arrive unlinked.
     */
    public static void addUpdateNode(Actor actor){
        listBucket = actor.updateGroup;
        if (updateBuckets[listBucket][0]==null){
            updateBuckets[listBucket][0] = actor;
        }else{
            updateBuckets[listBucket][1].nextUpdate = actor;
            actor.prevUpdate = updateBuckets[listBucket][1];
        }
        updateBuckets[listBucket][1] = actor;
    }

    /**
     * Searches the chain for the actor first, so an actor not in it is left alone. Head, tail and
     * middle removal mirror removeDrawNode and clear the actor's links.
     */
    public static void removeUpdateNode(Actor actor){
        listBucket = actor.updateGroup;
        for (listCursor = updateBuckets[listBucket][0]; listCursor != null; listCursor = listCursor.nextUpdate){
            if (listCursor == actor){
                if (listCursor == updateBuckets[listBucket][0]){
                    if (updateBuckets[listBucket][0].nextUpdate==null){
                        updateBuckets[listBucket][0] = null;
                        updateBuckets[listBucket][1] = null;
                        listCursor.nextUpdate = null;
                        listCursor.prevUpdate = null;
                        return;
                    }
                    updateBuckets[listBucket][0] = updateBuckets[listBucket][0].nextUpdate;
                    updateBuckets[listBucket][0].prevUpdate = null;
                    listCursor.nextUpdate = null;
                    listCursor.prevUpdate = null;
                    return;
                }else if (listCursor == updateBuckets[listBucket][1]){
                    updateBuckets[listBucket][1] = updateBuckets[listBucket][1].prevUpdate;
                    updateBuckets[listBucket][1].nextUpdate = null;
                    listCursor.nextUpdate = null;
                    listCursor.prevUpdate = null;
                    return;
                }
                listCursor.prevUpdate.nextUpdate = listCursor.nextUpdate;
                listCursor.nextUpdate.prevUpdate = listCursor.prevUpdate;
                listCursor.nextUpdate = null;
                listCursor.prevUpdate = null;
                return;
            }
        }
    }

    /**
     * Queues a touch event and passes every queued event to each plain primary, then secondary,
     * script.
     */
    public static void dispatchEvent(byte event, int x, int y, int dx){
        // A full queue drops the event.
        if (eventCount < eventQueue.length){
            eventQueue[eventCount++] = event;
        }
        // Only the call that brings the queue to exactly one event dispatches. A call made while
        // that dispatch is running just appends, and the running loop still handles it because it
        // rereads eventCount, though with the outer call's x, y and dx.
        if (eventCount!=1){
            return;
        }
        for (int i = 0; i < eventCount;i++){
            if (upperScripts.length > 0){
                for (int j = 0; j < upperScripts.length;j++){
                    upperScripts[j].updateTouch(eventQueue[i], x, y, dx);
                }
            }
            if (lowerScripts.length > 0){
                for (int j = 0; j < lowerScripts.length;j++){
                    lowerScripts[j].updateTouch(eventQueue[i], x, y, dx);
                }
            }
        }
        eventCount=0;
    }

    /**
     * Parses the binary config resource as a fixed sequence of big-endian tables, each a short
     * count followed by its records; many records start with a short that is read and thrown away.
     * Block order is file order, so a table can only be added at the matching point in the file.
     */
    public final void loadConfig(String fileName){
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(fileName));
        try{
            config = new int[dis.readShort()];
            for (int i = 0; i < config.length;i++){
                // Config entries are pairs of shorts, and only the second short of each pair is
                // kept.
                dis.readShort();
                config[i] = dis.readShort();
            }
            // Example: a stored 0 or 1 becomes 2, the value of minLevel.
            if (config[45]<minLevel){
                config[45] = minLevel;
            }
            // When config[37] is 0, the bits reported for key indexes 15 and 16 trade places.
            if (config[37]==0){
                int tmp = bitMasks[15];
                bitMasks[15] = bitMasks[16];
                bitMasks[16] = tmp;
            }
            layerOffsets[0] = (short)config[33];
            layerOffsets[1] = (short)config[34];
            layerOffsets[2] = 0;
            // Sprite.initPositions receives config[31] to config[34], the same values drawEffects
            // and layerOffsets use.
            Sprite.initPositions(config[31], config[32], config[33], config[34]);
            Widget.font = font;
            // Text cell size is the font's width of one CJK glyph plus config[35], and its height
            // plus config[36].
            Widget.charWidth = font.charWidth('翻') + config[35];
            Widget.lineHeight = font.getHeight() + config[36];

            pathPoints = new short[dis.readShort()][][];
            for (int i = 0; i < pathPoints.length;i++){
                // The stored length counts shorts, so it is halved into points. Example: 6 gives 3
                // points of x and y.
                pathPoints[i] = new short[dis.readShort() >> 1][2];
                for (int j = 0; j<pathPoints[i].length;j++){
                    pathPoints[i][j][0] = dis.readShort();
                    pathPoints[i][j][1] = dis.readShort();
                }
            }

            intTable = new int[dis.readShort()];
            for (int i =0; i<intTable.length;i++){
                dis.readShort();
                intTable[i] = dis.readInt();
            }

            // Each string's slot comes from its decimal UTF text, so indexes must be below 1024.
            // Text that is not a number throws NumberFormatException, which the IOException
            // handler does not catch.
            short stringCount = dis.readShort();
            strings = new String[1024];
            for (int i =0; i<stringCount;i++){
                dis.readShort();
                int index = Integer.parseInt(dis.readUTF());
                strings[index] = dis.readUTF();
            }

            blocks = new Drawable[dis.readShort()];
            for (int i = 0; i < blocks.length;i++){
                dis.readShort();
                // Each block widget is laid out with null as soon as it is built.
                blocks[i] = new Widget(dis.readShort(), dis.readShort(), dis.readShort(), i);
                ((Widget)blocks[i]).layout(null);
            }

            meters = new Drawable[dis.readShort()];
            for (int i = 0; i < meters.length;i++){
                dis.readShort();
                meters[i] = new Meter(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), i);
            }

            clips = new Drawable[dis.readShort()];
            for (int i = 0; i < clips.length; i++){
                dis.readShort();
                clips[i] = new Clip(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), i);
            }

            texts = new Drawable[dis.readShort()];
            for (int i = 0; i < texts.length;i++){
                dis.readShort();
                texts[i] = new MarqueeText(dis.readShort(), dis.readShort(), font, i);
            }

            panels = new Drawable[dis.readShort()];
            for (int i = 0; i < panels.length;i++){
                dis.readShort();
                panels[i] = new Panel(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), i);
            }

            anchors = new Sprite[dis.readShort()];
            for (int i =0; i<anchors.length;i++){
                dis.readShort();
                anchors[i] = new Sprite(dis.readShort(), dis.readShort());
            }

            sprites = new Drawable[dis.readShort()];
            for (int i = 0; i < sprites.length; i++){
                // The stored length counts the leading short s plus the data. Example: 4 means s
                // followed by 3 shorts.
                short[] arrA = new short[dis.readShort() - 1];
                short s = dis.readShort();
                for (int k = 0; k < arrA.length;k++){
                    arrA[k] = dis.readShort();
                }
                sprites[i] = new SpriteDef(s, arrA, i);
            }

            tileLayers = new short[dis.readShort()][10];
            tileExtras = new byte[tileLayers.length][];
            for (int i = 0; i< tileLayers.length;i++){
                // The stored length covers 10 fixed shorts plus the extras, which are read as
                // shorts and truncated to bytes. Example: 13 gives 3 extras.
                tileExtras[i] = new byte[dis.readShort() - 10];
                for (int j = 0; j < tileLayers[i].length;j++){
                    tileLayers[i][j] = dis.readShort();
                }
                for (int j = 0; j<tileExtras[i].length; j++){
                    tileExtras[i][j] = (byte)dis.readShort();
                }
            }

            collisionShapes = new short[dis.readShort()][7];
            edgesA = new byte[collisionShapes.length][][];
            for (int i = 0; i < collisionShapes.length;i++){
                short s = dis.readShort();
                // Edge count is (s - 7) / 2. Example: s of 11 gives 2 edges. Each edge pair is
                // stored with its second value first, hence the reversed indexes.
                edgesA[i] = new byte[(s - 7) / 2][2];
                for (int k = 0; k < collisionShapes[i].length; k++){
                    collisionShapes[i][k] = dis.readShort();
                }
                if (edgesA[i].length!=0){
                    for (int l = 0; l < edgesA[i].length;l++){
                        edgesA[i][l][1] = (byte)dis.readShort();
                        edgesA[i][l][0] = (byte)dis.readShort();
                    }
                }else{
                    // A record with no edges still carries one padding short, which must be
                    // consumed to stay aligned. An s of 8 also lands here, since (8 - 7) / 2 is 0.
                    dis.readShort();
                }
            }

            boxData = new short[dis.readShort()][9];
            edgesB = new byte[boxData.length][][];
            for (int i = 0; i < boxData.length;i++){
                // Same layout as the collision shapes, with 9 fixed shorts instead of 7.
                edgesB[i] = new byte[(dis.readShort() - 9) / 2][2];
                for (int j = 0; j < boxData[i].length;j++){
                    boxData[i][j] = dis.readShort();
                }
                if (edgesB[i].length!=0){
                    for (int k = 0; k < edgesB[i].length;k++){
                        edgesB[i][k][1] = (byte)dis.readShort();
                        edgesB[i][k][0] = (byte)dis.readShort();
                    }
                }else{
                    dis.readShort();
                }
            }

            spawnTable = new short[dis.readShort()][6];
            for (int i = 0; i<spawnTable.length;i++){
                dis.readShort();
                for (int j = 0; j < spawnTable[i].length;j++){
                    spawnTable[i][j] = dis.readShort();
                }
            }

            dropTable = new short[dis.readShort()][5];
            for (int i = 0; i < dropTable.length; i++){
                dis.readShort();
                for (int j = 0; j < dropTable[i].length;j++){
                    dropTable[i][j] = dis.readShort();
                }
            }

            scripts = new Path[dis.readShort()];
            for (int i = 0; i<scripts.length; i++){
                scripts[i] = new Path();
                short s = dis.readShort();
                scripts[i].type = dis.readShort();
                // s counts the type short plus the data, so the data array is one shorter than s.
                short[] arrB = new short[s - 1];
                for (int j = 0; j < arrB.length;j++){
                    arrB[j] = dis.readShort();
                }
                scripts[i].data = arrB;
            }

            touchRegions = new short[dis.readShort()][4];
            touchKeys = new byte[touchRegions.length];
            for (int i = 0; i < touchRegions.length; i++){
                dis.readShort();
                // Stored as x, y, width, height, then widened into edges. Example: 10, 20, 30, 40
                // becomes left 10, right 40, top 20, bottom 60.
                touchRegions[i][0] = dis.readShort();
                touchRegions[i][2] = dis.readShort();
                touchRegions[i][1] = dis.readShort();
                touchRegions[i][3] = dis.readShort();
                touchRegions[i][1] += touchRegions[i][0];
                touchRegions[i][3] += touchRegions[i][2];
                touchKeys[i] = (byte)dis.readShort();
            }

            pathTable = new short[dis.readShort()][5];
            for (int i = 0; i < pathTable.length; i++){
                dis.readShort();
                for (int j = 0; j < pathTable[i].length;j++){
                    pathTable[i][j] = dis.readShort();
                }
            }

            // Index order is fixed: 0 clips, 1 meters, 2 blocks, 3 texts, 4 panels, 5 sprites, 6
            // extraDefs.
            entityTable = new Drawable[7][];
            entityTable[0] = clips;
            entityTable[1] = meters;
            entityTable[2] = blocks;
            entityTable[3] = texts;
            entityTable[4] = panels;
            entityTable[5] = sprites;
            entityTable[6] = extraDefs;
            // The bucket arrays are created last, so a read failure leaves them missing, and
            // running loadConfig again discards every existing chain.
            updateBuckets = new Actor[4][2];
            drawBuckets = new Actor[3][2];
            dis.close();
            return ;
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }

    /**
     * Loads one script set into the primary (upper) or secondary (lower) slots and string table.
     * Each interpreter is also registered in frameTable by scriptId, which must be below 2400.
     */
    public final void loadScripts(String fileName, boolean primary){
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(fileName));
        try{
            String[] arrayOfStr;
            if (primary){
                // Strings are shared by every interpreter in this set through the strings field,
                // and are kept in stringsPrimary or stringsSecondary.
                arrayOfStr = stringsPrimary = new String[dis.readShort()];
                for (int i = 0; i < arrayOfStr.length; i++){
                    arrayOfStr[i] = dis.readUTF();
                }
            }else{
                arrayOfStr = stringsSecondary = new String[dis.readShort()];
                for (int i = 0; i < arrayOfStr.length;i++){
                    arrayOfStr[i] = dis.readUTF();
                }
            }
            short[] arrayOfShort2;
            // Each frame record holds scriptId, id, flags, a flag word that picks its list, and an
            // instruction count. Each instruction is a condition and then an action, and each of
            // these is a length short, a type short and length - 1 argument shorts.
            ScriptInterpreter[] animFrames = new ScriptInterpreter[dis.readShort()];
            short lowerCount = 0;
            short upperCount = 0;
            arrayOfShort2 = new short[animFrames.length];
            for (int i = 0; i < animFrames.length;i++){
                ScriptInterpreter animFrame = new ScriptInterpreter();
                animFrame.strings = arrayOfStr;
                animFrame.scriptId = dis.readShort();
                animFrame.id = dis.readShort();
                animFrame.flags = dis.readShort();
                arrayOfShort2[i] = dis.readShort();
                // Despite their names, upperCount counts frames with a nonzero flag word, and
                // lowerCount counts frames with a zero one.
                if (arrayOfShort2[i]!=0){
                    upperCount++;
                }else{
                    lowerCount++;
                }
                short numInstructions = dis.readShort();
                animFrame.conditionTypes = new byte[numInstructions];
                animFrame.actionTypes = new byte[numInstructions];
                animFrame.instructionStates = new byte[numInstructions];
                animFrame.conditionArgs = new short[numInstructions][];
                animFrame.actionArgs = new short[numInstructions][];
                for (int j = 0; j < numInstructions;j++){
                    short s2 = dis.readShort();
                    animFrame.conditionTypes[j] = (byte)dis.readShort();
                    // Example: a length of 3 means a type and 2 arguments. A length of 1 or less
                    // leaves the argument array null.
                    if (s2>1){
                        animFrame.conditionArgs[j] = new short[s2 - 1];
                        for (int k = 1; k < s2; k++){
                            animFrame.conditionArgs[j][k-1] = dis.readShort();
                        }
                    }else{
                        animFrame.conditionArgs[j] = null;
                    }
                    short s3 = dis.readShort();
                    animFrame.actionTypes[j] = (byte)dis.readShort();
                    if (s3>1){
                        animFrame.actionArgs[j] = new short[s3 - 1];
                        for (int l =1; l < s3; l++){
                            animFrame.actionArgs[j][l-1] = dis.readShort();
                        }
                    }else{
                        animFrame.actionArgs[j] = null;
                    }
                }
                // A scriptId already in use is overwritten, and any id of 2400 or more overflows
                // frameTable.
                frameTable[animFrame.scriptId] = animFrame;
                animFrames[i] = animFrame;
            }
            dis.close();
            if (primary){
                // Zero-flag frames go to the plain list, sized by lowerCount, and the rest go to
                // the Flagged list. Both keep file order.
                upperScripts = new ScriptInterpreter[lowerCount];
                upperFlagged = new ScriptInterpreter[upperCount];
                short k =0;
                short l = 0;
                for (int i2=0; i2 < animFrames.length; i2++){
                    if (arrayOfShort2[i2]!=0){
                        upperFlagged[k++] = animFrames[i2];
                    }else{
                        upperScripts[l++] = animFrames[i2];
                    }
                }
            }else{
                lowerScripts = new ScriptInterpreter[lowerCount];
                lowerFlagged = new ScriptInterpreter[upperCount];
                short k =0;
                short l = 0;
                for (int i2=0; i2 < animFrames.length; i2++){
                    if (arrayOfShort2[i2]!=0){
                        lowerFlagged[k++] = animFrames[i2];
                    }else{
                        lowerScripts[l++] = animFrames[i2];
                    }
                }
            }
            return ;
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }

    public static void startLoader(String fileName, boolean primary){
        // The first and last characters of fileName are stripped before it is handed on. Example:
        // "(map)" becomes "map".
        ResourceLoader loader = new ResourceLoader(midlet, fileName.substring(1, (fileName.length() - 1)), primary);
        loader.start();
    }

    public static void startTask(String s1, String s2){
        ResourceTask task = new ResourceTask(s1, s2);
        task.start();
    }

    public abstract void placeActor(short[] args);

    public abstract void spawnActor(short[] args);

    public abstract void startNamedLoader(String[] strings, short[] args);

    public abstract void setActorPath(short[] args);

    public abstract void startNamedTask(String[] strings, short[] args);

    public abstract void endEffect(short[] args);

    public abstract void storeRegisters(short[] args);

    public abstract void loadScriptSet(String[] strings, short[] args);

    /**
     * Detaches and disposes every actor from slot 2 up, empties all draw and update chains, and
     * clears the handler slots. Slot 0 is not touched.
     */
    public static void clearActors(){
        if (objects!=null){
            for (int i =2; i<objects.length;i++){
                if (objects[i]!=null){
                    Actor.detach(objects[i]);
                    objects[i].dispose();
                    objects[i] = null;
                }
            }
            if (drawBuckets!=null){
                for (int i =0; i< drawBuckets.length;i++){
                    drawBuckets[i][0] = null;
                    drawBuckets[i][1] = null;
                }
            }
            if (updateBuckets!=null){
                for (int i =0; i< updateBuckets.length;i++){
                    updateBuckets[i][0] = null;
                    updateBuckets[i][1] = null;
                }
            }
            // The actor in slot 1 survives. Its links and states are cleared so it can be
            // re-attached to the now empty chains.
            if (objects[1]!=null){
                objects[1].nextUpdate = null;
                objects[1].nextDraw = null;
                objects[1].prevUpdate = null;
                objects[1].prevDraw = null;
                objects[1].triggered = false;
                objects[1].locked = false;
                ((PlayerActor)objects[1]).target = null;
                Actor.attach(objects[1]);
            }
        }
        for (int i =0; i < handlerSlots.length; i++){
            handlerSlots[i] = null;
        }
    }

    /**
     * Unregisters every secondary interpreter from frameTable, then empties both secondary lists
     * and their strings. A primary interpreter registered under the same scriptId would lose its
     * slot too.
     */
    public static final void clearLowerScripts(){
        for (int i =0; i< lowerScripts.length; i++){
            frameTable[lowerScripts[i].scriptId] = null;
        }
        for (int i =0; i< lowerFlagged.length; i++){
            frameTable[lowerFlagged[i].scriptId] = null;
        }
        lowerScripts = new ScriptInterpreter[0];
        lowerFlagged = new ScriptInterpreter[0];
        stringsSecondary = null;
    }

    public static void updateAnchors(){
        if (anchors!=null){
            for (int i =0; i < anchors.length;i++){
                anchors[i].update();
            }
        }
        // Effects are updated after every anchor.
        updateEffects();
    }

    /**
     * Draw order is layer-0 effects, then anchors, then layer-2 effects; layer-1 effects are not
     * drawn here.
     */
    public static void renderAll(Graphics g, int x, int y){
        drawEffects(g, x, y, (byte)0);
        if (anchors!=null){
            for (int i =0; i < anchors.length;i++){
                anchors[i].paint(g, x, y);
            }
        }
        drawEffects(g, x, y, (byte)2);
    }

    /**
     * Runs the lists in a fixed order: plain primary, flagged primary, plain secondary, flagged
     * secondary.
     */
    public static void updateScripts(){
        if (upperScripts.length > 0){
            for (int i =0; i< upperScripts.length;i++){
                upperScripts[i].update();
            }
        }
        if (upperFlagged.length > 0){
            for (int i =0; i< upperFlagged.length;i++){
                upperFlagged[i].update();
            }
        }
        if (lowerScripts.length>0){
            for (int i =0; i< lowerScripts.length;i++){
                lowerScripts[i].update();
            }
        }
        if (lowerFlagged.length > 0){
            for (int i =0; i< lowerFlagged.length;i++){
                lowerFlagged[i].update();
            }
        }
    }
    public static void flushStage()
    {
        Stage.flush();
    }

    /**
     * Updates actors by walking the draw chains, layer 0 to 2 and in depth order within each
     * layer. An actor that throws one of the caught exceptions gets its id printed, and the rest
     * of this pass is abandoned, dead-actor removal included.
     */
    public static void updateActors(){
        try{
            if (updateEnabled){
                for (int i =0;i< drawBuckets.length;i++){
                    for (updateCursor = drawBuckets[i][0]; updateCursor!=null;updateCursor = updateCursor.nextDraw){
                        updateCursor.update();
                    }
                }
                removeDeadActors();
            }
            return;
        }catch (NullPointerException npe){
            System.out.println(new StringBuffer().append("ID=").append(updateCursor.id).append("更新时空指针").toString());
            return;
        }catch (ArrayIndexOutOfBoundsException aiex){
            System.out.println(new StringBuffer().append("ID=").append(updateCursor.id).append("更新时数组越界").toString());
            return;
        }catch (ArithmeticException ae){
            System.out.println(new StringBuffer().append("ID=").append(updateCursor.id).append("更新时算数错误").toString());
            return;
        }
    }

    /**
     * Paints the draw chains in the same layer and depth order; an actor that fails stops drawing
     * for the rest of the frame after its id is printed.
     */
    public static void drawActors(Graphics g, int x , int y){
        try{
            if (renderEnabled){
                for (int i =0;i< drawBuckets.length;i++){
                    for (drawCursor = drawBuckets[i][0]; drawCursor!=null;drawCursor = drawCursor.nextDraw){
                        drawCursor.paint(g, x, y);
                    }
                }
            }
            return;
        }catch (NullPointerException npe){
            System.out.println(new StringBuffer().append("ID=").append(drawCursor.id).append("绘制时空指针").toString());
            return;
        }catch (ArrayIndexOutOfBoundsException aiex){
            System.out.println(new StringBuffer().append("ID=").append(drawCursor.id).append("绘制时数组越界").toString());
            return;
        }
    }





























    /**
     * Creates the store only when b is true. Failures are printed and leave recordStore unchanged,
     * which initStore relies on for its null check.
     */
    private static final void openStore(boolean b){
        try{
            recordStore = RecordStore.openRecordStore("mlf10001", b);
            return;
        }catch (RecordStoreFullException rsfe){
            rsfe.printStackTrace();
        }catch (RecordStoreNotFoundException rsnf){
            rsnf.printStackTrace();
        }catch (RecordStoreException rse){
            rse.printStackTrace();
        }
    }

    private static final void closeStore(){
        try{
            recordStore.closeRecordStore();
            return;
        }catch(RecordStoreNotOpenException rsnoe){
            rsnoe.printStackTrace();
        }catch (RecordStoreException rse){
            rse.printStackTrace();
        }
        return;
    }

    /**
     * On first use the open without create fails, leaving recordStore null, so the store is
     * created and four empty records are added. Record ids start at 1, so a new store has ids 1 to
     * 4.
     */
    public static final void initStore(){
        openStore(false);
        if (recordStore == null){
            openStore(true);
            byte[] arr = new byte[0];
            try{
                recordStore.addRecord(arr, 0, arr.length);
                recordStore.addRecord(arr, 0, arr.length);
                recordStore.addRecord(arr, 0, arr.length);
                recordStore.addRecord(arr, 0, arr.length);
            }catch (RecordStoreNotOpenException rsnoe){
                rsnoe.printStackTrace();
            }catch (RecordStoreFullException rsfe){
                rsfe.printStackTrace();
            }catch (RecordStoreException rse){
                rse.printStackTrace();
            }
            closeStore();
        }else{
            closeStore();
        }
    }

    /**
     * Writes registers[offset .. offset+length) as 4-byte big-endian ints. Example: length 3 writes
     * 12 bytes.
     */
    public static final void saveRecord(int recordId, int offset, int length){
        // Ints go through a DataOutputStream, so the record holds length × 4 bytes in big-endian
        // order.
        byte[] arr = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try{
            int end = offset+length;
            for (int i = offset; i < end;i++){
                dos.writeInt(registers[i]);
            }
            dos.flush();
            bos.flush();
            arr = bos.toByteArray();
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        try{
            dos.close();
            bos.close();
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        // The store is opened for this write only and closed again on every path.
        openStore(false);
        try{
            // The record read here is discarded. A missing id throws InvalidRecordIDException,
            // which is printed, and setRecord is skipped.
            recordStore.getRecord(recordId);
            recordStore.setRecord(recordId, arr, 0, arr.length);
        }catch (RecordStoreNotOpenException rsnoe){
            rsnoe.printStackTrace();
        }catch (InvalidRecordIDException iride){
            iride.printStackTrace();
        }catch (RecordStoreException rse){
            rse.printStackTrace();
        }
        closeStore();
    }

    /**
     * Mirrors saveRecord, reading big-endian ints from record recordId into registers from offset
     * on. Example: a 12-byte record with offset 10 and length 3 fills registers[10] to
     * registers[12].
     */
    public static final void loadRecord(int recordId, int offset, int length){
        byte[] data = null;
        openStore(false);
        int recordSize = 0;
        try{
            recordSize = recordStore.getRecordSize(recordId);
        }catch(RecordStoreNotOpenException rsnoe){
            rsnoe.printStackTrace();
        }catch(InvalidRecordIDException iride){
            iride.printStackTrace();
        }catch(RecordStoreException rse){
            rse.printStackTrace();
        }
        // An empty record, as created by initStore, leaves registers untouched. A record shorter
        // than requested stops at EOF, and the remaining slots keep their old values.
        if (recordSize!=0){
            try{
                data = recordStore.getRecord(recordId);
            }catch (RecordStoreNotOpenException rsnoe){
                rsnoe.printStackTrace();
            }catch (InvalidRecordIDException iride){
                iride.printStackTrace();
            }catch (RecordStoreException rse){
                rse.printStackTrace();
            }
            // The store is closed before the bytes are parsed, since parsing works on the copied
            // array only.
            closeStore();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            try{
                int end = offset+length;
                for (int i = offset; i < end;i++){
                    registers[i] = dis.readInt();
                }
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
            try{
                dis.close();
                bis.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
        }else{
            closeStore();
        }
    }





















    /**
     * Treats each box as a centre with extents on both sides, and reports overlap only when both
     * the x gap and the y gap are strictly below the summed extents. Example: a gap of 8 against
     * extents 5 and 4 gives 8 < 9, an overlap, while a gap of 9 touches without overlapping.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if (MathUtil.abs(x1-x2) < (w1+w2)
        && MathUtil.abs(y1-y2) < (h1+h2))
        {
            return true;
        }
        return false;
    }
    /**
     * Clears held keys, the pending action, the direction history and the combo state.
     */
    public static void resetInput(){
        keyMask = 0;
        actionCode = 0;
        resetKeyHistory();
        lastKeyTime = 0L;
        comboCount = 0;
        lastAction = 0;
    }
    /**
     * The most recently pressed direction (0 to 3) that is still held, or -1 when none is held.
     */
    public static int getLastKey(){
        return lastPressedIndex;
    }
    public static void clearActionCode(){
        actionCode = 0;
    }
    public static void clearKeyMask(){
        keyMask = 0;
    }
    /**
     * Either 0 or the bit value of an action repeated within the combo window.
     */
    public static int getCombo(){
        return comboCount;
    }
    public static void resetCombo(){
        lastAction = 0;
        comboCount = 0;
    }
    private static void resetKeyHistory(){
        for (int i =0; i < keyHistory.length;i++){
            keyHistory[i] = -1;
        }
        lastPressedIndex = -1;
        keyHistoryCount = 0;
    }
    /**
     * Records a newly held direction. The history stores at most 4 entries, but lastPressedIndex
     * takes key even when the history is full.
     */
    private static void pushKey(int key){
        if (keyHistoryCount < 4){
            keyHistory[keyHistoryCount++] = key;
        }
        GameScreen.lastPressedIndex = key;
    }
    /**
     * Removes the released direction from the history, keeps the others in order and sets
     * lastPressedIndex to the newest one left. Example: history 2, 0, 3 with 0 released becomes 2,
     * 3, and lastPressedIndex becomes 3. With one entry left, the history empties without
     * comparing key.
     */
    private static void popKey(int key){
        switch (keyHistoryCount){
            case 0:
            lastPressedIndex = -1;
            break;
            case 1:
            keyHistoryCount--;
            lastPressedIndex = -1;
            break;
            case 2:
            keyHistoryCount--;
            if (key==keyHistory[1]){
                lastPressedIndex = keyHistory[0];
            }else{
                lastPressedIndex = keyHistory[1];
                keyHistory[0] = keyHistory[1];
            }
            break;
            case 3:
            keyHistoryCount--;
            if (key==keyHistory[2]){
                lastPressedIndex = keyHistory[1];
            }else if (key==keyHistory[1]){
                lastPressedIndex = keyHistory[2];
                keyHistory[1] = keyHistory[2];
            }else{
                lastPressedIndex = keyHistory[2];
                keyHistory[0] = keyHistory[1];
                keyHistory[1] = keyHistory[2];
            }
            break;
            case 4:
            keyHistoryCount--;
            if (key==keyHistory[3]){
                lastPressedIndex = keyHistory[2];
            }else if (key == keyHistory[2]){
                lastPressedIndex = keyHistory[3];
                keyHistory[2] = keyHistory[3];
            }else if (key == keyHistory[1]){
                lastPressedIndex = keyHistory[3];
                keyHistory[1] = keyHistory[2];
                keyHistory[2] = keyHistory[3];
            }else{
                lastPressedIndex = keyHistory[3];
                keyHistory[0] = keyHistory[1];
                keyHistory[1] = keyHistory[2];
                keyHistory[2] = keyHistory[3];
            }
            break;
            default:
        }
    }
    /**
     * First releases whatever key the previous press set, so a new touch never leaves an old key
     * held. It then presses the mapped key of every region that strictly contains the point, so
     * overlapping regions press several keys.
     */
    public final void pointerPressed(int x, int y){
        keyReleased(lastKey);
        if (touchRegions!=null){
            for (int i =0; i < touchRegions.length;i++){
                if (x > touchRegions[i][0] && x < touchRegions[i][1] && y > touchRegions[i][2] && y < touchRegions[i][3]){
                    keyPressed(config[touchKeys[i]]);
                }
            }
        }
    }
    /**
     * Releases the key of the first region containing the point. A release outside all regions,
     * for example after the finger slid off, releases the last pressed key instead.
     */
    public final void pointerReleased(int x, int y){
        if (touchRegions!=null){
            for (int i = 0; i < touchRegions.length;i++){
                if (x > touchRegions[i][0] && x < touchRegions[i][1] && y > touchRegions[i][2] && y < touchRegions[i][3]){
                    keyReleased(config[touchKeys[i]]);
                    return;
                }
            }
        }
        keyReleased(lastKey);
    }
    /**
     * Adds the key's bit to the held mask and makes it the only bit of the pending action.
     */
    private static void setKeyBit(int bitIndex){
        keyMask |= bitMasks[bitIndex];
        actionCode = bitMasks[bitIndex];
    }
    /**
     * Negative key codes are folded to positive, so -5 and 5 match the same config entry. Each
     * config index from 0 to 18 is compared in turn, and the first match sets that index's bit.
     */
    public final void keyPressed(int key){
        if (key < 0){
            key = -key;
        }
        // A key pressed during update is held back; see run for how it reaches the next frame.
        keyEventPending = !inUpdate;
        GameScreen.lastKey = key;
        if (key == config[0]){
            setKeyBit(0);
        }else if (key == config[1]){
            setKeyBit(1);
        }else if (key == config[2]){
            setKeyBit(2);
            // Indexes 2 and 10 both mean direction 0, 4 and 12 mean 3, 6 and 13 mean 1, and 8 and
            // 11 mean 2. A direction enters the history only when its twin key is not held, so
            // holding both records it once.
            if (!isKeyDown(10)){
                pushKey(0);
            }
        }else if (key == config[3]){
            setKeyBit(3);
        }else if (key == config[4]){
            setKeyBit(4);
            if (!isKeyDown(12)){
                pushKey(3);
            }
        }else if (key == config[5]){
            setKeyBit(5);
        }else if (key == config[6]){
            setKeyBit(6);
            if (!isKeyDown(13)){
                pushKey(1);
            }
        }else if (key == config[7]){
            setKeyBit(7);
        }else if (key == config[8]){
            setKeyBit(8);
            if (!isKeyDown(11)){
                pushKey(2);
            }
        }else if (key == config[9]){
            setKeyBit(9);
        }else if (key == config[10]){
            setKeyBit(10);
            if (!isKeyDown(2)){
                pushKey(0);
            }
        }else if (key == config[11]){
            setKeyBit(11);
            if (!isKeyDown(8)){
                pushKey(2);
            }
        }else if (key == config[12]){
            setKeyBit(12);
            if (!isKeyDown(4)){
                pushKey(3);
            }
        }else if (key == config[13]){
            setKeyBit(13);
            if (!isKeyDown(6)){
                pushKey(1);
            }
        }else if (key == config[14]){
            setKeyBit(14);
        }else if (key == config[15]){
            // For keys 15 and 16, the held bit is set only when config[38] is 0, but the action
            // code is always raised.
            if (config[38] == 0){
                setKeyBit(15);
            }
            actionCode = bitMasks[15];
        }else if (key == config[16]){
            if (config[38] == 0){
                setKeyBit(16);
            }
            actionCode = bitMasks[16];
        }else if (key == config[17]){
            setKeyBit(17);
        }else if (key == config[18]){
            setKeyBit(18);
        }
        // A press within config[47] ticks of the previous one with the same action sets comboCount
        // to that action's bit; anything else resets it to 0. Example: the index-2 key pressed
        // twice quickly gives comboCount 4.
        if (tickCount - lastKeyTime < config[47]){
            if (lastAction == actionCode){
                comboCount = actionCode;
                lastAction = actionCode;
            }else{
                comboCount = 0;
                lastAction = actionCode;
            }
        }else{
            comboCount = 0;
            lastAction = actionCode;
        }
        lastKeyTime = tickCount;
    }
    /**
     * Clears the key's held bit. A direction leaves the history only when its twin key is no
     * longer held, matching keyPressed.
     */
    public final void keyReleased(int key){
        if (key < 0){
            key = -key;
        }
        if (key == config[0]){
            keyMask &= (~bitMasks[0]);
        }else if (key == config[1]){
            keyMask &= (~bitMasks[1]);
        }else if (key == config[2]){
            keyMask &= (~bitMasks[2]);
            if (!isKeyDown(10)){
                popKey(0);
            }
        }else if (key == config[3]){
            keyMask &= (~bitMasks[3]);
        }else if (key == config[4]){
            keyMask &= (~bitMasks[4]);
            if (!isKeyDown(12)){
                popKey(3);
            }
        }else if (key == config[5]){
            keyMask &= (~bitMasks[5]);
        }else if (key == config[6]){
            keyMask &= (~bitMasks[6]);
            if (!isKeyDown(13)){
                popKey(1);
            }
        }else if (key == config[7]){
            keyMask &= (~bitMasks[7]);
        }else if (key == config[8]){
            keyMask &= (~bitMasks[8]);
            if (!isKeyDown(11)){
                popKey(2);
            }
        }else if (key == config[9]){
            keyMask &= (~bitMasks[9]);
        }else if (key == config[10]){
            keyMask &= (~bitMasks[10]);
            if (!isKeyDown(2)){
                popKey(0);
            }
        }else if (key == config[11]){
            keyMask &= (~bitMasks[11]);
            if (!isKeyDown(8)){
                popKey(2);
            }
        }else if (key == config[12]){
            keyMask &= (~bitMasks[12]);
            if (!isKeyDown(4)){
                popKey(3);
            }
        }else if (key == config[13]){
            keyMask &= (~bitMasks[13]);
            if (!isKeyDown(6)){
                popKey(1);
            }
        }else if (key == config[14]){
            keyMask &= (~bitMasks[14]);
        }else if (key == config[15]){
            keyMask &= (~bitMasks[15]);
        }else if (key == config[16]){
            keyMask &= (~bitMasks[16]);
        }else if (key == config[17]){
            keyMask &= (~bitMasks[17]);
        }else if (key == config[18]){
            keyMask &= (~bitMasks[18]);
        }
    }
    public static int getKeyMask(){
        return keyMask;
    }
    /**
     * Returns 0 while a key that arrived during update is being held back.
     */
    public static int getActionCode(){
        if (keyEventPending){
            return actionCode;
        }
        return 0;
    }
    /**
     * keyIndex is a config key index from 0 to 18.
     */
    public static boolean isKeyDown(int keyIndex){
        if ((keyMask & bitMasks[keyIndex])!=0){
            return true;
        }
        return false;
    }

    /**
     * Runs forever, one pass per frame: update or pause handling, clearing of the consumed action,
     * an optional repaint, then a sleep or a wait.
     */
    public final void run(){
        while(true){
            frameStartTime = System.currentTimeMillis();
            tickCount++;
            inUpdate = true;
            if (showPauseScreen){
                resumeFromPause();
            }else{
                update();
            }
            inUpdate = false;
            // A key read during this frame is cleared here. A key that arrived during update left
            // keyEventPending false, so it survives, and setting the flag to true lets the next
            // frame read it.
            if (keyEventPending){
                clearActionCode();
            }
            keyEventPending = true;
            if (needsRepaint){
                repaint();
            }
            // The start time is reset before blocking, so time spent paused does not count as
            // frame time.
            if (paused){
                frameStartTime = System.currentTimeMillis();
                try{
                    // paused is tested again under the lock, so a resume that came after the test
                    // above is not missed.
                    synchronized (gameThread){
                        if (paused){
                            gameThread.wait();
                        }
                    }
                }catch(InterruptedException ie){
                    ie.printStackTrace();
                }
                continue;
            }
            // With config[38] nonzero, a pass whose update and repaint request took over 2000 ms
            // raises the pause screen and skips the normal sleep.
            if (config[38]!=0 && System.currentTimeMillis() - frameStartTime > 2000L){
                frameStartTime = System.currentTimeMillis();
                showPauseScreen = true;
                try{
                    Thread.sleep(10L);
                }catch(InterruptedException ie){
                    ie.printStackTrace();
                }
                continue;
            }
            // frameStartTime now holds minus the elapsed milliseconds. Passes at or below
            // config[46] sleep only 10 ms. Example: with config[46] at -50 and 30 ms elapsed, -30
            // is above -50, so the thread sleeps 20 ms plus lagTime.
            frameStartTime -= System.currentTimeMillis();
            if (frameStartTime <= config[46]){
                try{
                    Thread.sleep(10L);
                }catch(InterruptedException ie){
                    ie.printStackTrace();
                }
                continue;
            }
                try{
                    Thread.sleep(frameStartTime - config[46] + lagTime);
                    // lagTime is added to a single sleep only and then zeroed.
                    lagTime = 0L;
                }catch(InterruptedException ie){
                    ie.printStackTrace();
                }
                continue;
        }
    }
}
