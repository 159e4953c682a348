/*
 * Runs in name order on one launch. It covers the first run's single free play, saved as "1" and
 * spent on confirm; pause and resume; then, with no plays left, an SMS purchase that fails unpaid
 * and succeeds paid. Test a leaves the game in play, and b and c leave it at the menu, where the
 * next test starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cv.sms.SmsFeeApi;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 5 and 9: the plays screen, pause, and buying plays when none are left. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartGameTest extends Handset {
    @BeforeClass
    public static void launch() {
        start("memory");
    }

    @Test
    public void a_firstRunHasOneFreePlayWhichConfirmSpends() throws Exception {
        // A new memory store gives one free play.
        assertEquals(1, game.freeUseAmount);
        assertEquals("1", savedPlays());
        menu(0);
        waitState(2);
        // BACK on the plays screen spends nothing.
        press(BACK);
        waitState(1);
        assertEquals(1, game.freeUseAmount);
        menu(0);
        waitState(2);
        press(OK);
        waitState(9);
        // Confirm spends the play and saves it at once, before the level is in play.
        assertEquals(0, game.freeUseAmount);
        assertEquals("0", savedPlays());
        waitInPlay();
        assertEquals(0, game.level);
    }

    @Test
    public void b_pauseStopsTheMusicResumeRestartsItLeaveGoesToTheMenu() {
        waitFor(() -> game.myMusic != null, "the level music");
        press(BACK);
        waitFor(() -> game.paused, "the pause");
        // Pausing drops the music object and holds timerProgress; OK brings both back.
        assertNull(game.myMusic);
        assertEquals("返回菜单", game.buttonLeft);
        int timer = game.timerProgress;
        ticks(5);
        assertEquals(timer, game.timerProgress);
        press(OK);
        waitFor(() -> !game.paused && game.myMusic != null, "play to resume");
        waitFor(() -> game.timerProgress > timer, "the timer to run again");
        leave();
        assertFalse(game.paused);
    }

    @Test
    public void c_noPlaysLeftAndTheSmsUnpaidGoesBackToLevelOneAndTheMenu() {
        // Level index 3 is set to show that the failed purchase resets it to 0.
        game.level = 3;
        menu(0);
        waitState(2);
        press(OK);
        // With no plays, confirm passes through state 13 to the SMS result, state 19. flags 3
        // marks the failure, and the menu follows.
        waitState(13);
        waitState(19);
        waitFor(() -> game.fee, "the result");
        assertEquals(3, game.flags);
        waitState(1);
        assertEquals(0, game.level);
        assertEquals(0, game.freeUseAmount);
    }

    @Test
    public void d_noPlaysLeftAndTheSmsPaidSpendsOneOfThreeAndLoads() {
        // Paid, the purchase gives three plays and spends one, 0 to 3 to 2, then loads level index
        // 3. flags is 4 here.
        SmsFeeApi.paid = true;
        game.level = 3;
        menu(0);
        waitState(2);
        press(OK);
        waitState(19);
        waitFor(() -> game.fee, "the result");
        assertEquals(4, game.flags);
        waitState(9);
        assertEquals(2, game.freeUseAmount);
        waitInPlay();
        assertEquals(3, game.level);
        assertTrue(game.sprites.length > 0);
    }
}
