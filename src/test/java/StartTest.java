import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
        rally.stop();
    }
}
