/*
 * Starts at level index 30, the last, solves it with RIGHT and checks for win state 20 and its
 * sprite. BACK then returns to the menu with the level reset to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 11: passing the 31st level shows the win screen; back returns to the menu. */
public class WinTest extends Handset {
    @Test
    public void lastLevelPassedShowsTheWinScreen() {
        start("memory");
        game.world = 7;
        play(30);
        move(RIGHT);
        waitState(20);
        assertNotNull(game.winSprite);
        press(BACK);
        waitState(1);
        assertEquals(0, game.level);
    }
}
