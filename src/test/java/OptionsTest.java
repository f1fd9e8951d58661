/*
 * Changes each option from the options screen and checks the value the game then holds: sound,
 * language, key bindings, difficulty and auto-accelerate.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void eachOptionActsAndKeySetupRefusesToLeaveWithABlankKey() throws Exception {
        RallyHarness rally = RallyHarness.toMainMenu(home.getRoot(), true);
        rally.choose(3, 15);
        rally.press(RallyHarness.FIRE);
        assertEquals(Boolean.FALSE, rally.get("raceState.soundEnabled"));
        assertEquals("Sound Off", rally.call("menuScreen.translate", "Sound Off"));

        rally.choose(1, 19);
        rally.press(RallyHarness.FIRE);
        rally.waitForState(15);
        assertEquals("en", rally.get("menuScreen.languageCode"));
        assertEquals("Czech Republic", rally.call("menuScreen.translate", "/czech"));

        rally.choose(2, 200);
        rally.press(RallyHarness.FIRE);
        rally.press('4');
        assertEquals(Integer.valueOf('4'), rally.get("leftKey"));
        rally.press(RallyHarness.DOWN);
        rally.press(RallyHarness.FIRE);
        rally.press('4');
        // Binding '4' to right clears left to 0, because SettingsStore.setInt keeps each code on
        // one slot only.
        assertEquals(Integer.valueOf('4'), rally.get("rightKey"));
        assertEquals(Integer.valueOf(0), rally.get("leftKey"));
        rally.press(RallyHarness.UP);
        rally.press(RallyHarness.UP);
        rally.press(RallyHarness.FIRE);
        assertEquals(Boolean.TRUE, rally.get("menuScreen.waitingForKey"));
        // While left is unassigned, fire here does not leave the key screen: it waits for a key
        // and the state stays 200.
        assertEquals(200, rally.state());
        rally.press(RallyHarness.DOWN);
        rally.press(RallyHarness.FIRE);
        rally.press('6');
        assertEquals(Integer.valueOf('6'), rally.get("leftKey"));
        rally.press(RallyHarness.UP);
        rally.press(RallyHarness.FIRE);
        // Once left is bound to '6', leaving returns to state 15.
        rally.waitForState(15);

        rally.choose(3, 16);
        rally.choose(2, 15);
        // Difficulty and auto-accelerate are read back right after each choice.
        assertEquals("Hard", rally.get("raceState.difficulty"));
        rally.choose(4, 15);
        assertEquals(Boolean.TRUE, rally.get("raceState.autoAccelerate"));
        rally.choose(5, 2);
        rally.stop();
    }
}
