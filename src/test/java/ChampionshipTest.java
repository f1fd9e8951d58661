/*
 * Plays a championship through the game's screens, saves it from the tuning screen, and starts the
 * game again on the same home folder to check that the track, score, player name and rival scores
 * are all read back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChampionshipTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void aSavedChampionshipResumesAndARaceScoresPointsBeforeTheNextTrack() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        rally.choose(0, 31);
        rally.choose(3, 35);
        rally.toTuning();
        rally.choose(5, 2);
        // Track 0, no name, and ten zero scores: the player's, then one for each of the nine other
        // racers.
        assertEquals("0#@0,0,0,0,0,0,0,0,0,0,", load(rally));

        rally.choose(1, 35);
        // Resuming leaves nothing for SaveStore.load to return.
        assertNull(load(rally));
        assertEquals(Integer.valueOf(0), rally.get("raceState.trackNumber"));
        rally.toTuning();
        rally.qualify();
        rally.press(RallyHarness.FIRE);
        rally.waitForState(10);
        assertEquals(Integer.valueOf(9), rally.getStatic("RaceView", "racerCount"));
        rally.driveOverTheLine();
        rally.finishRace();
        rally.waitForState(85);
        int place = ((Integer) rally.getStatic("PlayerCar", "rank")).intValue();
        int[] points = (int[]) rally.getStatic("RaceView", "scorePoints");
        // rank counts from 1, so first place scores scorePoints[0].
        assertEquals(Integer.valueOf(points[place - 1]), rally.get("raceState.score"));
        rally.press(RallyHarness.FIRE);
        rally.waitForState(90);
        rally.press(RallyHarness.FIRE);
        rally.waitForState(35);
        assertEquals(Integer.valueOf(1), rally.get("raceState.trackNumber"));
        assertEquals("a", rally.callStatic("ProgressStore", "getName", new Class[] {int.class}, new Object[] {Integer.valueOf(0)}));

        rally.toTuning();
        Object score = rally.get("raceState.score");
        // Copied so the expected values do not follow later writes to the array.
        int[] scores = (int[]) ((int[]) rally.getStatic("RaceView", "scores")).clone();
        rally.choose(5, 2);
        rally.stop();

        // A new start on the same folder must rebuild the championship from the saved text.
        rally = RallyHarness.toMainMenu(home.getRoot(), false);
        rally.choose(1, 35);
        assertEquals(Integer.valueOf(1), rally.get("raceState.trackNumber"));
        assertEquals(score, rally.get("raceState.score"));
        assertEquals("a", rally.getStatic("NameEntry", "typedText"));
        assertArrayEquals(scores, (int[]) rally.getStatic("RaceView", "scores"));
        rally.stop();
    }

    private static Object load(RallyHarness rally) throws Exception {
        return rally.callStatic("SaveStore", "load", new Class[0], new Object[0]);
    }
}
