/*
 * Runs one long scenario on a memory record store. A level is failed by forcing the timer near its
 * end, a retry spends the last play, the plays screen appears when none are left, and leaving a
 * failed level with BACK saves the coins.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: a failed level, retry spending a play, none left, and back to the menu saving. */
public class FailTest extends Handset {
    @Test
    public void timerFailsRetrySpendsAPlayThenThePlaysScreenAndBackSaves() {
        start("memory");
        // play() spends one play on confirm, so 2 becomes 1.
        game.freeUseAmount = 2;
        play(3);
        assertEquals(1, game.freeUseAmount);
        move(LEFT);
        // 29990 puts the timer just short of the 30000 checked below, so the level fails within a
        // few ticks instead of after the full time.
        game.timerProgress = 29990;
        waitFor(() -> game.levelFailed, "the timer to fail the level");
        assertTrue(game.timeUp);
        waitFor(() -> game.failImage != null, "the fail image");
        assertEquals("返回菜单", game.buttonLeft);
        assertEquals("继续", game.buttonRight);

        // OK on the fail screen retries: state 9, then the same level index 3, spending the last
        // play (1 to 0).
        press(OK);
        waitState(9);
        waitInPlay();
        assertEquals(0, game.freeUseAmount);
        assertEquals(3, game.level);
        assertTrue(!game.levelFailed && game.timerProgress < 30000);
        game.timerProgress = 29990;
        waitFor(() -> game.levelFailed, "the timer again");
        // With no plays left, OK on the fail screen goes to the plays screen (state 2) instead.
        press(OK);
        waitState(2);
        press(BACK);
        waitState(1);

        game.freeUseAmount = 1;
        play(3);
        // Coins are still 0 here. They become 20 only after BACK leaves the failed level, which
        // also resets the level to 0.
        assertEquals(0, saved()[0]);
        move(LEFT);
        game.timerProgress = 29990;
        waitFor(() -> game.levelFailed, "the timer to fail the level");
        assertNotNull(game.sprites);
        press(BACK);
        waitState(1);
        assertEquals(20, saved()[0]);
        assertEquals(0, game.level);
    }
}
