/*
 * Walks the menu entries on a single launch. The name order keeps each test starting from the
 * menu: wrapping, the sound switch and its effect on level music, the help text's wrapping and
 * scrolling, about, and more games. More games runs last because BACK there ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1 and 13 to 16: launch, the menu, sound, help, about, more games. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest extends Handset {
    @BeforeClass
    public static void launch() {
        start("memory");
    }

    @Test
    public void a_logoThenMenuWhoseSevenEntriesWrap() {
        // firstState was captured before start waited for the menu.
        assertEquals(0, firstState);
        assertEquals(0, game.menuIndex);
        // LEFT from entry 0 wraps to 6, the last of the seven entries.
        press(LEFT);
        waitFor(() -> game.menuIndex == 6, "left to wrap to the last entry");
        press(RIGHT);
        waitFor(() -> game.menuIndex == 0, "right to wrap to the first entry");
        press(RIGHT);
        waitFor(() -> game.menuIndex == 1, "right to move on");
    }

    @Test
    public void b_soundOffKeepsLevelsSilentAndOnBringsMusicBack() {
        menu(3);
        waitState(14);
        press(DOWN);
        waitFor(() -> !game.soundEnabled, "sound off");
        press(BACK);
        // Five plays cover the two play() calls below.
        game.freeUseAmount = 5;
        play(0);
        ticks(3);
        // With sound off, no music object appears even after three ticks.
        assertNull(game.myMusic);
        leave();
        menu(3);
        waitState(14);
        press(UP);
        waitFor(() -> game.soundEnabled, "sound on");
        press(BACK);
        play(0);
        waitFor(() -> game.myMusic != null, "the level music");
        leave();
        // Leaving a level drops the music object.
        assertNull(game.myMusic);
    }

    @Test
    public void c_helpIsWrappedAtTheBreaksAndScrolls() {
        menu(4);
        waitState(4);
        // Every help line has had its '#' breaks removed and fits under 123 pixels in the small
        // font.
        String[] lines = game.slipTextLines;
        assertTrue(lines.length > 10);
        for (String line : lines) {
            assertFalse(line, line.contains("#"));
            assertTrue(line, ResourceLoader.smallFont.stringWidth(line) < 123);
        }
        // A first line of 1 to 9 characters shows the text breaks at '#', not only at the width.
        assertTrue(lines[0], lines[0].length() > 0 && lines[0].length() < 10);
        int top = game.slipY;
        waitFor(() -> game.slipLines > 0, "the text to scroll");
        press(UP);
        waitFor(() -> game.slipDir == -1, "up to turn the scroll back");
        press(DOWN);
        waitFor(() -> game.slipDir == 1, "down to turn it forward");
        // Turning the scroll leaves slipTop where slipY stood when the page opened.
        assertEquals(top, game.slipTop);
        press(BACK);
        waitState(1);
    }

    @Test
    public void d_aboutAndBack() {
        menu(5);
        waitState(15);
        ticks(2);
        press(BACK);
        waitState(1);
    }

    @Test
    public void e_moreGamesNoQuits() {
        menu(6);
        waitState(11);
        // The MIDlet context exists until BACK on this screen ends the MIDlet.
        assertNotEquals(null, MIDletBridge.getMIDletContext(GameMidlet.instance));
        press(BACK);
        waitFor(() -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null, "the MIDlet to end");
    }
}
