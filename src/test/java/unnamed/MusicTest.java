package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** MidiPlayer, the scripts' music and sound actions and the music condition. */
public class MusicTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Writes the MIDI resources /950 and /951 that the scripts and players open.
        Host.midi(950);
        Host.midi(951);
        GameScreen.clearLowerScripts();
        Game.resetState();
        // Sound must be on, or the sound actions leave the sound player idle.
        Game.soundEnabled = true;
    }

    @Test
    public void scriptsPlayStopAndTestTheMusicAndPlaySounds() throws Exception {
        Host.load("music", new String[0], new int[][] {{100, 0, 4, 0},
                Host.ins(1, new int[] {2, 0}, 39, 4, 950, 1),
                Host.ins(1, new int[] {2, 0}, 39, 1, 1),
                Host.ins(1, new int[] {2, 0}, 39, 2, 40),
                Host.ins(1, new int[] {2, 1}, 39, 1, 0),
                Host.ins(6, new int[] {1}, 42, 3, 90, 1),
                Host.ins(1, new int[] {2, 2}, 60, 1, 951, 2),
                Host.ins(1, new int[] {2, 3}, 53, 5, 0),
                Host.ins(1, new int[] {2, 3}, 60, 1, 950, 2)});
        GameScreen.updateScripts();
        // After one frame the music plays at volume 40 with loop count 1. The music condition (6)
        // has added 1 to register 90.
        assertTrue(GameScreen.player.isPlaying());
        assertEquals(40, GameScreen.player.volume);
        assertEquals(1, GameScreen.player.loopCount);
        assertEquals(1, GameScreen.registers[90]);
        GameScreen.updateScripts();
        assertFalse(GameScreen.player.isPlaying());
        // The stop comes before the condition in the second frame, so register 90 stays 1.
        assertEquals(1, GameScreen.registers[90]);
        GameScreen.player.resumeIfPlaying();
        // resumeIfPlaying does not restart music that a script stopped.
        assertFalse(GameScreen.player.isPlaying());

        GameScreen.updateScripts();
        assertTrue(Game.sound.player.isPlaying());
        GameScreen.updateScripts();
        assertFalse(Game.sound.player.isPlaying());
    }

    @Test
    public void playKeepsTheStateStepOfThePlayerItReplaces() throws Exception {
        MidiPlayer music = new MidiPlayer(-1);
        music.setVolume(50);
        music.play("/950");
        assertEquals(Player.PREFETCHED, music.state);
        // The 50 set before any player existed is not kept: play starts at 100.
        assertEquals(100, music.volume);
        music.setVolume(150);
        // 150 and -1 are out of range and leave 100.
        assertEquals(100, music.volume);
        music.setVolume(-1);
        assertEquals(100, music.volume);

        Player first = music.player;
        music.play("/950");
        // Playing the loaded file again reuses its player.
        assertSame(first, music.player);
        music.play("/951");
        assertNotSame(first, music.player);
        // A different file closes the old player. The new one is brought to PREFETCHED, the step
        // the old one had reached.
        assertEquals(Player.CLOSED, first.getState());
        assertEquals(Player.PREFETCHED, music.state);

        music.start();
        music.setVolume(30);
        music.play("/950");
        assertTrue(music.isPlaying());
        // Replaying the playing file keeps it playing at volume 30.
        assertEquals(30, music.volume);
        music.stop();
        assertFalse(music.isPlaying());
        music.resumeIfPlaying();
        // stop remembers that the music was playing, so resumeIfPlaying starts it again.
        assertTrue(music.isPlaying());
        // A closed player is dropped: the same file loads again and plays.
        music.close();
        music.resumeIfPlaying();
        music.play("/950");
        music.start();
        assertTrue(music.isPlaying());
    }

    @Test
    public void aMissingResourceLeavesNoPlayer() {
        MidiPlayer music = new MidiPlayer(-1);
        music.play("/949");
        // A missing resource leaves player null. start and stopAndSync then do nothing and throw
        // nothing.
        assertNull(music.player);
        music.start();
        music.stopAndSync();
        assertFalse(music.isPlaying());
        music.play("/950");
        music.start();
        music.play("/949");
        // A missing file also drops the player that was playing.
        assertNull(music.player);
    }
}
