/*
 * Drives real races through the harness. One test steers, crashes into an opponent, brakes, leaves
 * to the menu, comes back and finishes every lap. The other holds the game loop still and steps
 * the car by hand at the road edge. Positions, directions and speeds are 16.16 fixed-point longs,
 * so 65536 stands for 1.0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RaceTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void theCarDrivesStartsItsLapsFinishesAndTheRaceCanBeLeftAndResumed() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        rally.startRace(0);
        // Countdown 2 comes before any driving, and race type 0 puts nine racers on the grid.
        rally.waitFor("raceState.countdown", Integer.valueOf(2), 10000);
        assertEquals(Integer.valueOf(9), rally.getStatic("RaceView", "racerCount"));
        // Holding Up while steering right for 350 ms runs the car into an opponent. The test waits
        // for crashState 1, checks that speed is zero, then waits for crashState to return to 0
        // before it waits for the first lap.
        rally.hold(RallyHarness.UP);
        rally.hold(RallyHarness.RIGHT);
        Thread.sleep(350);
        rally.release(RallyHarness.RIGHT);
        rally.waitFor("raceState.crashState", Byte.valueOf((byte) 1), 5000);
        assertEquals("touching an opponent stops the car", Long.valueOf(0), rally.get("raceState.race.player.speed"));
        rally.waitFor("raceState.crashState", Byte.valueOf((byte) 0), 5000);
        rally.waitFor("raceState.race.player.lapsDone", Integer.valueOf(1), 20000);
        long speed = ((Long) rally.get("raceState.race.player.speed")).longValue();
        // A speed above 65536 means more than 1.0 per unit of frame time.
        assertTrue("the car gathers speed: " + speed, speed > 65536);
        rally.hold(RallyHarness.LEFT);
        Thread.sleep(300);
        int steered = ((Integer) rally.get("raceState.race.player.carFrame")).intValue();
        assertTrue("the car turns with the matching frames: " + steered, steered < 12);
        rally.release(RallyHarness.LEFT);
        rally.release(RallyHarness.UP);
        long before = ((Long) rally.get("raceState.race.player.speed")).longValue();
        rally.hold(RallyHarness.DOWN);
        Thread.sleep(500);
        assertTrue("Down brakes", ((Long) rally.get("raceState.race.player.speed")).longValue() < before);
        rally.release(RallyHarness.DOWN);

        // Key 0 leaves to the main menu (2) with paused set, and menu item 1 goes back to the race
        // (10).
        rally.press(RallyHarness.KEY0);
        rally.waitForState(2);
        assertEquals(Boolean.TRUE, rally.get("raceState.paused"));
        rally.choose(1, 10);

        // finishRace sets lapsDone to Race.laps and crosses the line once more, so lapsDone of 4
        // means laps is 3 for this race. The name entry screen (100) follows.
        rally.finishRace();
        assertEquals(Integer.valueOf(4), rally.get("raceState.race.player.lapsDone"));
        rally.waitForState(100);
        rally.stop();
    }

    @Test
    public void theRoadEdgeSlowsTheCarOnceAndDoesNotCarryItAlong() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        rally.startRace(0);
        rally.waitFor("raceState.countdown", Integer.valueOf(2), 10000);
        synchronized (rally.canvas) { // the game loop paints under this lock
            // Segment 0's origin, outerBand and middleBand serve as the reference point, the
            // sideways axis and the forward axis for the steps below.
            rally.placeBeforeLine();
            Object segment = ((Object[]) rally.get("raceState.race.segments"))[0];
            double[] origin = vector(RallyHarness.read(segment, "origin"));
            double[] side = vector(RallyHarness.read(segment, "outerBand"));
            double[] ahead = vector(RallyHarness.read(segment, "middleBand"));
            // The car is moved along outerBand until its offset from the origin is 0.39 minus the
            // segment width; shift is that target offset minus the current one.
            double edge = 0.39 - ((Long) RallyHarness.read(segment, "width")).longValue() / 65536.0;
            Object player = rally.get("raceState.race.player");
            double[] at = vector(RallyHarness.read(player, "position"));
            double shift = edge - ((at[0] - origin[0]) * side[0] + (at[1] - origin[1]) * side[1]);
            put(RallyHarness.read(player, "position"), at[0] + shift * side[0], at[1] + shift * side[1]);
            // The heading lies between ahead and the opposite of side, divided by √2, so that it
            // crosses the edge.
            put(RallyHarness.read(player, "direction"), (ahead[0] - side[0]) / Math.sqrt(2), (ahead[1] - side[1]) / Math.sqrt(2));
            rally.set("raceState.race.player.speed", Long.valueOf(2 * 65536));
            rally.set("raceState.race.player.accelerating", Boolean.FALSE);
            rally.set("raceState.race.player.braking", Boolean.FALSE);
            // With frameDelta at 0.5 and speed at 2.0, one update may carry the car at most 0.5 ×
            // 2 = 1.0 along ahead; the extra 0.01 allows for rounding.
            rally.setStatic("Race", "frameDelta", Long.valueOf(65536 / 2));
            RallyHarness.invoke(player, "update");
            double[] to = vector(RallyHarness.read(player, "position"));
            double moved = (to[0] - at[0]) * ahead[0] + (to[1] - at[1]) * ahead[1];
            assertTrue("a frame carries the car frameDelta times its speed at most: " + moved, moved <= 1.01);
            RallyHarness.invoke(player, "update");
            // Over the two updates, speed drops only once by 65536/8: 131072 − 8192 = 122880,
            // which is 2.0 − 0.125.
            assertEquals("the edge cuts the speed once", Long.valueOf(2 * 65536 - 65536 / 8), rally.get("raceState.race.player.speed"));
        }
        rally.stop();
    }

    /**
     * Reads a pair's x and y longs and divides each by 65536 to turn them into doubles.
     */
    private static double[] vector(Object pair) throws Exception {
        return new double[] {((Long) RallyHarness.read(pair, "x")).longValue() / 65536.0, ((Long) RallyHarness.read(pair, "y")).longValue() / 65536.0};
    }

    /**
     * Rounds back to fixed point; getField finds only public fields, so x and y must be public
     * here.
     */
    private static void put(Object pair, double x, double y) throws Exception {
        pair.getClass().getField("x").set(pair, Long.valueOf(Math.round(x * 65536)));
        pair.getClass().getField("y").set(pair, Long.valueOf(Math.round(y * 65536)));
    }
}
