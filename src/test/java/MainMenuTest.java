/*
 * Checks that the main menu's selection wraps at both ends and that fire opens the race type menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainMenuTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void upAndDownWrapAndFireSlidesToTheChosenMenu() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        rally.press(RallyHarness.UP);
        // Up from the first item wraps to index 5, the last one.
        assertEquals(Integer.valueOf(5), rally.get("menuScreen.selectedIndex"));
        rally.press(RallyHarness.DOWN);
        assertEquals(Integer.valueOf(0), rally.get("menuScreen.selectedIndex"));
        rally.press(RallyHarness.FIRE);
        rally.waitForState(31);
        // The same array object, not just equal contents.
        assertSame(rally.get("raceTypeItems"), rally.getStatic("RallyCanvas", "currentMenuItems"));
        rally.stop();
    }
}
