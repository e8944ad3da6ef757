/*
 * Runs as a thread: it loads the config, rebuilds Game.widgets from the new component tables, then
 * loads the primary script set, in that order.
 */
package unnamed;

/**
 * Reloads the config and the primary script set.
 */
public final class ResourceTask extends Thread {

    private final String config;
    private final String scripts;

    public ResourceTask(String config, String scripts) {
        this.config = config;
        this.scripts = scripts;
    }

    public final void run() {
        ScreenHelper.screen.loadConfig(this.config);
        Game.buildWidgets();
        ScreenHelper.screen.loadScripts(this.scripts, true);
    }
}
