/*
 * Wraps three MIDI players for the game's music. The constructor loads the track and menu tunes
 * into static players and leaves each realized but deallocated. The static start and stop methods
 * then move those two players between playing and deallocated. The title tune gets a new looping
 * player on each playTitle call, and stopTitle closes and drops it; titlePlaying stops a second
 * copy from starting. Every method catches its own exceptions, so using a player before the
 * constructor has set it only causes a caught exception.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Music {
    public static Player titlePlayer;
    public static Player trackPlayer;
    public static Player menuPlayer;
    public static boolean titlePlaying = false;

    public Music() {
        try {
            InputStream stream = getClass().getResourceAsStream("/grass.mid");
            trackPlayer = Manager.createPlayer(stream, "audio/midi");
            // A loop count of 1 plays the tune once per start.
            trackPlayer.setLoopCount(1);
            trackPlayer.realize();
            // Deallocating right after realize defers acquiring the audio device until startTrack
            // or playMenu prefetches.
            trackPlayer.deallocate();
            stream = getClass().getResourceAsStream("/menu.mid");
            menuPlayer = Manager.createPlayer(stream, "audio/midi");
            menuPlayer.setLoopCount(1);
            menuPlayer.realize();
            menuPlayer.deallocate();
        } catch (Exception e) {
            System.out.println(new StringBuffer("sound!").append(e).toString());
        }
    }

    public static void startTrack() {
        try {
            trackPlayer.prefetch();
            trackPlayer.start();
        } catch (Exception e) {
        }
    }

    /**
     * Does exactly what startTrack does.
     */
    public static void restartTrack() {
        try {
            trackPlayer.prefetch();
            trackPlayer.start();
        } catch (Exception e) {
        }
    }

    public static void playMenu() {
        try {
            menuPlayer.prefetch();
            menuPlayer.start();
        } catch (Exception e) {
        }
    }

    public static void stopTrack() {
        try {
            trackPlayer.stop();
            trackPlayer.deallocate();
        } catch (Exception e) {
        }
    }

    public static void stopMenu() {
        try {
            menuPlayer.stop();
            menuPlayer.deallocate();
        } catch (Exception e) {
        }
    }

    public final void playTitle() {
        if (titlePlaying) {
            return;
        }
        try {
            InputStream stream = getClass().getResourceAsStream("/title.mid");
            titlePlayer = Manager.createPlayer(stream, "audio/midi");
            // A loop count of -1 repeats the title tune until stopTitle stops it.
            titlePlayer.setLoopCount(-1);
            titlePlayer.start();
            // Set only after start succeeds, so a failed attempt can be retried by the next call.
            titlePlaying = true;
        } catch (Exception e) {
            System.out.println("yadzooks 1");
        }
    }

    public static void stopTitle() {
        try {
            titlePlayer.stop();
            titlePlayer.close();
            // The flag is cleared only if stop and close succeed; with no title player the
            // exception is caught and the flag is left unchanged.
            titlePlayer = null;
            titlePlaying = false;
        } catch (Exception e) {
            System.out.println("yadzooks 2");
        }
    }
}
