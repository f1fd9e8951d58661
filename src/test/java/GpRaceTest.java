/*
 * Runs a qualifying lap, then starts the race and checks that the player's grid place, taken from
 * the qualifying rank, sets how far along the first segment the car starts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GpRaceTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void aQualifyingLapGivesTheGridPlaceOfTheRace() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        rally.choose(0, 31);
        rally.choose(2, 36);
        rally.toTuning();
        rally.qualify();
        long lap = ((long[]) rally.getStatic("PlayerCar", "qualifyingTimes"))[0];
        assertEquals(rally.get("raceState.race.player.totalLapTime"), Long.valueOf(lap));
        int grid = ((Integer) rally.getStatic("PlayerCar", "rank")).intValue();

        rally.press(RallyHarness.FIRE);
        rally.waitForState(810);
        assertEquals(Short.valueOf((short) 3), rally.getStatic("Race", "laps"));
        rally.choose(4, 10);
        assertEquals(Integer.valueOf(9), rally.getStatic("RaceView", "racerCount"));
        Object[] segments = (Object[]) rally.get("raceState.race.segments");
        Object origin = RallyHarness.read(segments[0], "origin");
        Object direction = RallyHarness.read(segments[0], "middleBand");
        Object position = rally.get("raceState.race.player.position");
        // Projects the car's offset from the first segment's origin onto that segment's direction;
        // each product is divided by 65536 to stay in 16.16.
        long along = (coordinate(position, "x") - coordinate(origin, "x")) * coordinate(direction, "x") / 65536
                + (coordinate(position, "y") - coordinate(origin, "y")) * coordinate(direction, "y") / 65536;
        // Each place back moves the car 37/9 units, so rank 3 starts 6 * 37 / 9 = 24.7 units ahead
        // of the origin and rank 9 starts on it.
        assertEquals((9 - grid) * 37.0 / 9, along / 65536.0, 0.5);
        rally.stop();
    }

    private static long coordinate(Object pair, String name) throws Exception {
        return ((Long) RallyHarness.read(pair, name)).longValue();
    }
}
