/*
 * Saves two scores and a lap record, then restarts the MIDlet on the same home folder. It checks
 * that the score table and lap records are read back from the file record store, and how
 * isLapRecord judges a lap time.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordsTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void scoresAndLapRecordsAreKeptAcrossARestart() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        // The scores go in lowest first, yet the table must list bob's 30 above ann's 12.
        rally.callStatic("ProgressStore", "saveScore", new Class[] {int.class, String.class}, new Object[] {Integer.valueOf(12), "ann"});
        rally.callStatic("ProgressStore", "saveScore", new Class[] {int.class, String.class}, new Object[] {Integer.valueOf(30), "bob"});
        rally.callStatic("ProgressStore", "saveLapRecord", new Class[] {int.class, int.class, String.class},
                new Object[] {Integer.valueOf(0), Integer.valueOf(61000), "bob"});
        rally.stop();

        rally = RallyHarness.toMainMenu(home.getRoot(), false);
        // Item 2 of the main menu opens the score screen (5), and FIRE returns to the menu (2).
        rally.choose(2, 5);
        assertEquals("bob", rank(rally, "getName", 0));
        assertEquals(Integer.valueOf(30), rank(rally, "getScore", 0));
        assertEquals("ann", rank(rally, "getName", 1));
        // A rank with no saved score reads as "XXX".
        assertEquals("XXX", rank(rally, "getName", 2));
        rally.press(RallyHarness.FIRE);
        rally.waitForState(2);
        assertEquals("bob", rank(rally, "getLapRecordHolder", 0));
        assertEquals(Integer.valueOf(61000), rank(rally, "getLapRecordTime", 0));
        // A time counts as a record only when it is strictly below the saved one: 60999 beats
        // 61000, but an equal time does not.
        assertEquals(Boolean.TRUE, isLapRecord(rally, 0, 60999));
        assertEquals(Boolean.FALSE, isLapRecord(rally, 0, 61000));
        // Track 1 has no saved record, yet Integer.MAX_VALUE is refused while 90000 is accepted.
        assertEquals(Boolean.FALSE, isLapRecord(rally, 1, Integer.MAX_VALUE));
        assertEquals(Boolean.TRUE, isLapRecord(rally, 1, 90000));
        rally.stop();
    }

    private static Object isLapRecord(RallyHarness rally, int track, int time) throws Exception {
        return rally.callStatic("ProgressStore", "isLapRecord", new Class[] {int.class, int.class},
                new Object[] {Integer.valueOf(track), Integer.valueOf(time)});
    }

    private static Object rank(RallyHarness rally, String method, int index) throws Exception {
        return rally.callStatic("ProgressStore", method, new Class[] {int.class}, new Object[] {Integer.valueOf(index)});
    }
}
