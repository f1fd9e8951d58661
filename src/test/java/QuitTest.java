/*
 * Changes sound, difficulty and the left key, declines the quit prompt, then accepts it and starts
 * the game again on the same folder to check that each setting comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuitTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void noStaysYesExitsAndTheSettingsComeBackOnTheNextStart() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), true);
        rally.choose(3, 15);
        rally.press(RallyHarness.FIRE);
        rally.choose(3, 16);
        rally.choose(1, 15);
        rally.choose(2, 200);
        rally.press(RallyHarness.FIRE);
        rally.press('4');
        rally.press(RallyHarness.UP);
        rally.press(RallyHarness.FIRE);
        rally.waitForState(15);
        rally.choose(5, 2);
        rally.choose(5, 700);
        rally.press(RallyHarness.DOWN);
        rally.press(RallyHarness.FIRE);
        // Down then fire answers no and returns to state 2.
        rally.waitForState(2);
        rally.choose(5, 700);
        Object first = rally.midlet;
        rally.press(RallyHarness.FIRE);
        // Gives the exit time to finish before the next start.
        Thread.sleep(500);

        rally = RallyHarness.start(home.getRoot());
        // The restarted game runs in a different class object from the first, so its static fields
        // start fresh and can only hold what was saved.
        assertNotSame(first.getClass(), rally.midlet.getClass());
        rally.waitForState(900);
        assertEquals("Medium", rally.get("raceState.difficulty"));
        assertEquals(Boolean.FALSE, rally.get("raceState.soundEnabled"));
        assertEquals(Integer.valueOf('4'), rally.get("leftKey"));
        assertEquals("en", rally.get("menuScreen.languageCode"));
        rally.stop();
    }
}
