package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The first screen: start loads the primary script set and shows the game; exit ends the MIDlet.
 */
public final class MainMenu extends List implements CommandListener {

    public MainMenu(MIDlet midlet) {
        // Entry 0 starts and entry 1 exits, as commandAction reads them.
        super("菜单", Choice.IMPLICIT, new String[] {"开始", "退出"}, null);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // In an IMPLICIT list a selection fires the command, and any index other than 0 exits.
        if (this.getSelectedIndex() == 0) {
            // The trailing slash gives the "/name/" form the loader takes.
            GameScreen.startLoader(Game.MAIN + "/", true);
        } else {
            GameScreen.exit();
        }
    }
}
