package core;

import app.tilemap.GraphicsUtil;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's MIDI music, only while GraphicsUtil.soundOn is set. The last music asked for
 * is remembered, so it can be played again when sound is turned on or the game resumes.
 */
public class SoundManager {
    private static Player player;
    private static String currentSound;
    private static int currentLoops;
    private static int volume = 100;

    /** Plays path loops times (-1 = forever), in place of the current music. */
    public static void playMusic(String path, int loops) {
        stopMusic();
        currentSound = path;
        currentLoops = loops;
        if (!GraphicsUtil.soundOn || path == null) return;
        try {
            player = Manager.createPlayer(SoundManager.class.getResourceAsStream(path), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loops);
            applyVolume();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentSound() {
        return currentSound;
    }

    /** Plays the remembered music again. */
    public static void play() {
        if (currentSound != null) playMusic(currentSound, currentLoops);
    }

    /** Sets the volume, 0 to 100, of this and every later player. */
    public static void setVolume(int level) {
        volume = Math.max(0, Math.min(100, level));
        applyVolume();
    }

    private static void applyVolume() {
        if (player == null) return;
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) control.setLevel(volume);
    }

    /** Stops and drops the player; the music stays remembered. */
    public static void stopMusic() {
        if (player == null) return;
        try {
            player.stop();
        } catch (Throwable e) {
        }
        try {
            player.close();
        } catch (Throwable e) {
        }
        player = null;
    }
}
