/*
 * Finishes a quick race, types a name on the name grid, and checks the ranked results: ten
 * entries, the player's time at its place and times that never decrease behind it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RaceOverTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void aFinishedQuickRaceAsksTheNameAndShowsTheResults() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        rally.startRace(0);
        // Waits up to 10000 ms for the countdown to reach 2.
        rally.waitFor("raceState.countdown", Integer.valueOf(2), 10000);
        rally.finishRace();
        rally.waitForState(100);
        rally.press(RallyHarness.FIRE);
        rally.press(RallyHarness.RIGHT);
        rally.press(RallyHarness.FIRE);
        assertEquals("ab", rally.getStatic("NameEntry", "typedText"));
        rally.press(RallyHarness.DOWN);
        rally.press(RallyHarness.DOWN);
        rally.press(RallyHarness.LEFT);
        rally.press(RallyHarness.LEFT);
        rally.press(RallyHarness.LEFT);
        rally.press(RallyHarness.FIRE);
        // This select removes the last letter, leaving "a".
        assertEquals("a", rally.getStatic("NameEntry", "typedText"));
        rally.press(RallyHarness.RIGHT);
        rally.press(RallyHarness.FIRE);
        // The next select finishes the entry and moves to state 80.
        rally.waitForState(80);
        int place = ((Integer) rally.getStatic("PlayerCar", "rank")).intValue();
        Object[] ranked = (Object[]) rally.get("raceState.race.leaderboard");
        assertEquals("a", rally.get("raceState.race.player.name"));
        assertEquals(10, ranked.length);
        assertEquals(rally.get("raceState.race.player.totalLapTime"), RallyHarness.read(ranked[place - 1], "totalTime"));
        // Starts with the player's entry at place - 1 and compares each entry with the one before
        // it.
        for (int i = place; i < ranked.length; i++) {
            long before = ((Long) RallyHarness.read(ranked[i - 1], "totalTime")).longValue();
            assertTrue(before <= ((Long) RallyHarness.read(ranked[i], "totalTime")).longValue());
        }
        rally.press(RallyHarness.FIRE);
        rally.waitForState(2);
        rally.stop();
    }
}
