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
        rally.waitFor("raceState.countdown", Integer.valueOf(2), 10000);
        assertEquals(Integer.valueOf(9), rally.getStatic("RaceView", "racerCount"));
        rally.hold(RallyHarness.UP);
        rally.hold(RallyHarness.RIGHT);
        Thread.sleep(350);
        rally.release(RallyHarness.RIGHT);
        rally.waitFor("raceState.phase", Byte.valueOf((byte) 1), 5000);
        assertEquals("touching an opponent stops the car", Long.valueOf(0), rally.get("raceState.race.player.speed"));
        rally.waitFor("raceState.phase", Byte.valueOf((byte) 0), 5000);
        rally.waitFor("raceState.race.player.lapsDone", Integer.valueOf(1), 20000);
        long speed = ((Long) rally.get("raceState.race.player.speed")).longValue();
        assertTrue("the car gathers speed: " + speed, speed > 65536);
        rally.hold(RallyHarness.LEFT);
        Thread.sleep(300);
        int steered = ((Integer) rally.get("raceState.race.player.wheelReachMaxLimit")).intValue();
        assertTrue("the car turns with the matching frames: " + steered, steered < 12);
        rally.release(RallyHarness.LEFT);
        rally.release(RallyHarness.UP);
        long before = ((Long) rally.get("raceState.race.player.speed")).longValue();
        rally.hold(RallyHarness.DOWN);
        Thread.sleep(500);
        assertTrue("Down brakes", ((Long) rally.get("raceState.race.player.speed")).longValue() < before);
        rally.release(RallyHarness.DOWN);

        rally.press(RallyHarness.KEY0);
        rally.waitForState(2);
        assertEquals(Boolean.TRUE, rally.get("raceState.finished"));
        rally.choose(1, 10);

        rally.finishRace();
        assertEquals(Integer.valueOf(4), rally.get("raceState.race.player.lapsDone"));
        rally.waitForState(100);
        rally.stop();
    }
}
