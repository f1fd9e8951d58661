/*
 * Opens the help and about screens from the main menu, checks their first lines and the scrolling,
 * and checks that leaving help clears its lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpAboutTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void helpAndAboutShowTheirLinesScrollAndGoBack() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), false);
        rally.choose(1, 3);
        String[] help = (String[]) rally.get("menuScreen.helpLines");
        assertEquals("Race nine rivals over", help[0]);
        rally.press(RallyHarness.DOWN);
        // One press of down leaves scrollOffset at -8.
        assertEquals(Integer.valueOf(-8), rally.get("menuScreen.scrollOffset"));
        rally.press(RallyHarness.FIRE);
        rally.waitForState(2);
        // Going back to state 2 drops the help lines.
        assertNull(rally.get("menuScreen.helpLines"));

        rally.choose(4, 4);
        String[] about = (String[]) rally.get("menuScreen.aboutLines");
        assertEquals("Rally", about[0]);
        assertEquals("1.0.0", about[1]);
        assertEquals("A rally racing game", about[3]);
        rally.press(RallyHarness.FIRE);
        rally.waitForState(2);
        rally.stop();
    }
}
