/*
 * Follows the title and menu players through the first screens, then starts again in a fresh
 * folder, where no title player is kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MusicTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void titleAndMenuMusicPlayOnlyWhileSoundIsOn() throws Exception {
        RallyHarness rally = RallyHarness.start(home.getRoot());
        rally.waitForState(900);
        rally.press(RallyHarness.FIRE);
        rally.waitForState(1);
        Player title = (Player) rally.getStatic("Music", "titlePlayer");
        assertEquals(Player.STARTED, title.getState());
        rally.press(RallyHarness.FIRE);
        rally.waitForState(2);
        assertNull(rally.getStatic("Music", "titlePlayer"));
        // Leaving the title screen closes its player and clears the field.
        assertEquals(Player.CLOSED, title.getState());

        Player menu = (Player) rally.getStatic("Music", "menuPlayer");
        assertEquals(Player.REALIZED, menu.getState());
        rally.choose(3, 15);
        // Going from item 3 to state 15 changes the menu player's state in the first run, but not
        // in the second.
        assertNotEquals(Player.REALIZED, menu.getState());
        rally.stop();

        rally = RallyHarness.toMainMenu(home.newFolder(), false);
        assertNull(rally.getStatic("Music", "titlePlayer"));
        menu = (Player) rally.getStatic("Music", "menuPlayer");
        rally.choose(3, 15);
        assertEquals(Player.REALIZED, menu.getState());
        rally.stop();
    }
}
