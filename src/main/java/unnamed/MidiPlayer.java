/*
 * Plays one MIDI resource at a time through an MMAPI Player, remembering its path, loop count,
 * volume and last recorded state. play loads a new Player only when the file changes, closing the
 * old one through release, then drives the new one to the stage the old one had reached. load
 * leaves a fresh Player prefetched but not started. start, stop and stopAndSync move the current
 * Player, and the cached state lets resumeIfPlaying restart only when STARTED was last recorded.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI 音乐播放器：加载资源、循环次数、音量与播放控制。
 */
public final class MidiPlayer {

    /**
     * Last Player state recorded by play, load, release, start or stopAndSync; stop leaves it
     * unchanged.
     */
    public int state;

    public byte volume = 100;
    /**
     * -1 asks the Player to loop without end; applied in load and again in start.
     */
    public byte loopCount = -1;

    /**
     * Path of the last load attempt, set even when loading fails.
     */
    private String path;

    public Player player;
    public VolumeControl volumeControl;

    public MidiPlayer(int loopCount) {
        this.loopCount = (byte)loopCount;
    }

    public final void play(String file) {
        if (this.player != null) {
            // Read before release so the new Player reaches the same stage; switching tracks while
            // STARTED starts the new track.
            int prevState = this.player.getState();
            if (this.path == null || !file.equals(this.path)) {
                this.release();
                this.load(file, "audio/midi");
                // load leaves no player when the resource is missing or could not be realized.
                if (this.player == null) {
                    return;
                }
            }

            /// 按切换前播放器的状态推进当前播放器：
            /// - REALIZED   → realize
            /// - PREFETCHED → realize、prefetch
            /// - STARTED    → realize、prefetch、start，并恢复音量
            switch(prevState) {
            case Player.REALIZED:
                try {
                    this.player.realize();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
                break;
            case Player.PREFETCHED:
                try {
                    this.player.realize();
                    this.player.prefetch();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
                break;
            case Player.STARTED:
                try {
                    this.player.realize();
                    this.player.prefetch();
                    this.player.start();
                    this.setVolume(this.volume);
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }

            this.state = this.player.getState();
        } else {
            this.load(file, "audio/midi");
        }
    }

    private void load(String file, String type) {
        this.path = new String(file);
        // A missing resource leaves no player, so the game runs on without its music.
        InputStream in = this.getClass().getResourceAsStream(file);
        if (in == null) {
            return;
        }
        try {
            // Loop count is set after realize and before prefetch, while the Player is not
            // started.
            this.player = Manager.createPlayer(in, type);
            this.player.realize();
            this.setLoopCount(this.loopCount);
            this.player.prefetch();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }

        try {
            // Closed whether or not creation succeeded.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A player that could not be made or realized is dropped, so the game runs on without its
        // music.
        if (this.player == null || this.player.getState() == Player.UNREALIZED) {
            this.release();
            return;
        }
        // Gives a new Player the remembered volume, so a track change keeps the level.
        this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
        this.volumeControl.setLevel(this.volume);
        this.state = this.player.getState();
    }

    private void release() {
        // Closing twice is avoided.
        if (this.player != null && this.player.getState() != Player.CLOSED) {
            this.player.close();
            this.state = this.player.getState();
        }
        this.player = null;
        this.volumeControl = null;
    }

    /**
     * Returns false and keeps the old loopCount when there is no player or it is started.
     */
    private boolean setLoopCount(int count) {
        /// STARTED 状态（400）下不能修改循环次数
        if (this.player != null && this.player.getState() != Player.STARTED) {
            this.player.setLoopCount(count);
            this.loopCount = (byte)count;
            return true;
        }
        return false;
    }

    /**
     * 设置音量 (0-100)
     * 仅接受 >= 0，大于 100 时修正为 100。
     * volumeControl 仅在 load() 中赋值，未加载时忽略。
     */
    public final void setVolume(int level) {
        if (level >= 0) {
            if (level > 100) {
                level = 100;
            }
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(level);
                this.volume = (byte)level;
            }
        }
    }

    // ---- 公开 API ----

    public final boolean isPlaying() {
        // Asks the Player directly, unlike resumeIfPlaying, which trusts the cached state.
        return this.player != null && this.player.getState() == Player.STARTED;
    }

    /**
     * stop leaves state unchanged, so stop followed by this call restarts playback. stopAndSync
     * records the stopped state, so after it this call does nothing.
     */
    public final void resumeIfPlaying() {
        if(this.state == Player.STARTED) {
           this.start();
        }

    }

    /// 根据播放器当前状态执行剩余步骤直到开始播放：
    /// - UNREALIZED → realize、prefetch、start
    /// - REALIZED   → prefetch、start
    /// - PREFETCHED → start
    /// - 其他状态不操作
    public final void start() {
        if (this.player != null) {
            // Reapplied before starting because a started Player is skipped by setLoopCount.
            this.setLoopCount(this.loopCount);

            try {
                switch(this.player.getState()) {
                case Player.UNREALIZED:
                    this.player.realize();
                    this.player.prefetch();
                    this.player.start();
                    break;
                case Player.REALIZED:
                    this.player.prefetch();
                    this.player.start();
                    break;
                case Player.PREFETCHED:
                    this.player.start();
                    break;
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
            this.state = this.player.getState();
        }
    }

    /// 仅当状态为 STARTED(400) 时执行 stop()
    public final void stop() {
        try {
            if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    public final void stopAndSync() {
        this.stop();
        if (this.player != null) {
            this.state = this.player.getState();
        }
    }

    /** Closes and drops the player, so a later play() loads the file again. */
    public final void close() {
        this.release();
    }

}
