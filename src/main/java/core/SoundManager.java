package core;

import app.tilemap.GraphicsUtil;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's MIDI music. Screens ask for their music through playMusic, which plays only
 * while GraphicsUtil.soundOn is set; the music is remembered, so play() can start it again when
 * sound is turned on.
 */
public class SoundManager {
    private static Player player;
    private static String currentSound;
    private static int currentLoops;
    private static int volume = 100;

    /** Plays path loops times (-1 = forever), in place of the current music, if sound is on. */
    public static void playMusic(String path, int loops) {
        currentSound = path;
        currentLoops = loops;
        if (GraphicsUtil.soundOn) {
            play();
        } else {
            stopMusic();
        }
    }

    public static String getCurrentSound() {
        return currentSound;
    }

    /** Plays the remembered music again; callers turning sound on call it before setting the flag. */
    public static void play() {
        stopMusic();
        if (currentSound == null) return;
        try {
            player = Manager.createPlayer(SoundManager.class.getResourceAsStream(currentSound), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(currentLoops);
            applyVolume();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
