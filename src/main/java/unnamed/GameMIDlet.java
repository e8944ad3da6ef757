package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host runs. The first start creates the game and shows the main menu.
 */
public final class GameMIDlet extends MIDlet {

    private Game game;

    protected final void startApp() {
        Display display = Display.getDisplay(this);
        if (this.game == null) {
            this.game = new Game(this);
            display.setCurrent(GameScreen.menu);
        } else {
            display.setCurrent(display.getCurrent());
        }
    }

    protected final void pauseApp() {
        this.game.hideNotify();
    }

    protected final void destroyApp(boolean unconditional) {
        GameScreen.pauseScene();
    }
}
