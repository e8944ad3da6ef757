package unnamed;

/**
 * Sound effects: each plays resource "/" + id through its own MidiPlayer while
 * Game.soundEnabled is set.
 */
public final class Sound {

    public MidiPlayer player;

    public final void play(int id, int loops) {
        // The previous effect is closed first, so only one plays at a time. With sound off, a call
        // still silences it.
        if (this.player != null) {
            this.player.close();
        }
        if (Game.soundEnabled) {
            this.player = new MidiPlayer(loops);
            this.player.play("/" + id);
            this.player.start();
        }
    }

    public final void stop() {
        if (this.player != null) {
            this.player.stop();
        }
    }
}
