/*
 * Starts the MIDlet in English and takes the default sound option (no Down) and the title to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void startsThroughLoadingSoundOptionAndTitleToTheMainMenu() throws Exception {
        RallyHarness rally = RallyHarness.start(home.getRoot());
        rally.waitForState(900);
        assertEquals("en", rally.get("menuScreen.languageCode"));
        rally.press(RallyHarness.FIRE);
        rally.waitForState(1);
        rally.press(RallyHarness.FIRE);
        rally.waitForState(2);

        MIDletAccess phone = MIDletBridge.getMIDletAccess();
        // Pausing and resuming through the emulator must keep the same canvas, still on the main
        // menu (2).
        phone.pauseApp();
        phone.startApp();
        assertSame("resuming keeps the game", rally.canvas, RallyHarness.read(rally.midlet, "canvas"));
        assertEquals(2, rally.state());
        rally.stop();
    }
}
