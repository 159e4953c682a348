/*
 * Tests the four item keys on level index 20. First it plays with no items, then it recharges and
 * buys one of each in the shop, then it plays again. KEY1 stops the timer's progress, KEY7 freezes
 * the men, KEY3 removes them and KEY9 gives shoes. Each item is spent, so a second use does
 * nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cv.sms.SmsFeeApi;

import org.junit.Test;

/** Job 6: the four items in play, each spent only when its count is above 0. */
public class ItemsTest extends Handset {
    /**
     * Returns the first sprite of the group in array order, or null.
     */
    static Sprite group(int g) {
        for (Sprite s : game.sprites) {
            if (s.imageGroup == g) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void itemsWorkOnlyWhileTheirCountIsAboveZero() {
        start("memory");
        game.freeUseAmount = 9;
        play(20);
        for (int key : new int[]{KEY1, KEY3, KEY7, KEY9}) {
            press(key);
            ticks(2);
        }
        // With every count at 0, nothing changes: progressRate stays 35, and the sprites of groups
        // 1 and 9 stay active, with group 9 still moving.
        assertEquals(35, game.progressRate);
        assertTrue(group(1).active && group(9).active && group(9).requestedAction >= 4);
        assertFalse(game.freezeOn || game.shoesOn);
        leave();

        SmsFeeApi.paid = true;
        shop();
        recharge(2);
        for (int entry = 2; entry <= 5; entry++) {
            buy(entry);
            assertTrue(game.boolSuccessfulTransaction);
            closeToast();
        }
        press(BACK);
        waitState(1);

        play(20);
        press(KEY1);
        waitFor(() -> game.progressRate == 0, "the clock to stop the timer");
        int timer = game.timerProgress;
        press(KEY7);
        waitFor(() -> game.freezeOn, "the freeze");
        assertTrue(group(9).requestedAction < 4);
        press(KEY3);
        waitFor(() -> !group(1).active && !group(9).active, "the alarm to remove the men");
        // The clock still holds the timer through the freeze and the alarm.
        assertEquals(timer, game.timerProgress);
        press(BACK);
        waitFor(() -> game.paused, "the pause");
        press(OK);
        waitFor(() -> !game.paused, "play");
        // A second KEY1 after the pause finds the one clock spent, and progressRate is back at 35.
        press(KEY1);
        ticks(3);
        assertEquals(35, game.progressRate);
        leave();

        play(15);
        press(RIGHT);
        ticks(3);
        press(KEY9);
        waitFor(() -> game.shoesOn, "the shoes");
        move(DOWN);
        // With the shoes, DOWN takes the girl to row 5, and shoesOn clears after that one move.
        // The second KEY9 finds no shoes left.
        assertTrue(girl(0).stepX == 5 && girl(0).stepY < 5);
        assertFalse(game.shoesOn);
        press(KEY9);
        ticks(3);
        assertFalse(game.shoesOn);
    }
}
