/*
 * Walks one race setup through the menus and checks that each choice reaches the game's state: the
 * track, two weather steps, a gear setting and a tire setting. It then starts the race and checks
 * the race type, the field size and the map image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RaceSetupTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void trackWeatherAndTuningAreChosenBeforeThePracticeStarts() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        // New Game (31), then race type 1, leads to the track screen (36).
        rally.choose(0, 31);
        rally.choose(1, 36);
        rally.press(RallyHarness.RIGHT);
        assertEquals(Integer.valueOf(1), rally.get("raceState.trackNumber"));
        rally.press(RallyHarness.FIRE);
        rally.waitForState(880);
        // Each Right on screen 880 steps the weather: the first sets Cloudy with overcast, and the
        // second sets drizzling.
        rally.press(RallyHarness.RIGHT);
        assertEquals("Cloudy", rally.get("raceState.settingsText"));
        assertEquals(Boolean.TRUE, rally.getStatic("RaceView", "overcast"));
        rally.press(RallyHarness.RIGHT);
        assertEquals(Boolean.TRUE, rally.getStatic("RaceView", "drizzling"));
        rally.press(RallyHarness.FIRE);
        rally.waitForState(810);

        rally.choose(0, 813);
        rally.press(RallyHarness.RIGHT);
        rally.press(RallyHarness.FIRE);
        rally.waitForState(810);
        long[][] gears = (long[][]) rally.getStatic("PlayerCar", "gearTable");
        assertEquals(Long.valueOf(gears[5][0]), rally.getStatic("PlayerCar", "gearSpeed"));
        rally.choose(2, 815);
        rally.press(RallyHarness.LEFT);
        rally.press(RallyHarness.FIRE);
        rally.waitForState(810);
        assertEquals(Integer.valueOf(0), rally.getStatic("PlayerCar", "tireIndex"));

        rally.choose(4, 10);
        // raceType is a byte, so it is widened to compare with 50.
        assertEquals(Integer.valueOf(50), Integer.valueOf(((Byte) rally.get("raceState.raceType")).intValue()));
        assertEquals(Integer.valueOf(0), rally.getStatic("RaceView", "racerCount"));
        assertSame(((Object[]) rally.get("raceState.flagImages"))[1], rally.get("raceState.race.mapImage"));
        rally.stop();
    }
}
