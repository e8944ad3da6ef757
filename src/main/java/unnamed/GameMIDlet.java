package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host runs. The first start creates the game and shows the main menu; the host's
 * pause and resume pause the running game and wake it.
 */
public final class GameMIDlet extends MIDlet {

    private Game game;

    protected final void startApp() {
        // startApp also runs on each resume, so the game is created only once.
        if (this.game == null) {
            this.game = new Game(this);
            Display.getDisplay(this).setCurrent(GameScreen.menu);
        } else if (this.game.gameThread != null) {
            // The host shows nothing anew on a resume: wake the loop, behind the pause screen.
            this.game.showNotify();
        }
    }

    /** Until start is chosen there is no loop to pause. */
    protected final void pauseApp() {
        if (this.game.gameThread != null) {
            this.game.hideNotify();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        // Only the music is paused here. The loop thread is not stopped.
        GameScreen.pauseMusic();
    }
}
