package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Loads the script set "/" + name, flushes the resource queues and shows the game with its loop
 * running.
 */
public final class ResourceLoader extends Thread {

    private final MIDlet midlet;
    private final String name;
    private final boolean primary;

    public ResourceLoader(MIDlet midlet, String name, boolean primary) {
        this.midlet = midlet;
        this.name = name;
        this.primary = primary;
    }

    public final void run() {
        GameScreen screen = ScreenHelper.screen;
        // Loading runs on this thread rather than on the caller's.
        screen.loadScripts("/" + this.name, this.primary);
        Stage.flush();
        Display display = Display.getDisplay(this.midlet);
        // Showing the game again would make the host hide it, which pauses the loop.
        if (display.getCurrent() != screen) {
            display.setCurrent(screen);
        }
        // The loop thread starts only once, and later loads keep the running one.
        if (screen.gameThread == null) {
            screen.gameThread = new Thread(screen);
            screen.gameThread.start();
        }
    }
}
