/*
 * Runs in name order on one launch, and each test begins and ends in the shop (state 3) except the
 * last, so coins and item counts carry from test to test. The order is: a purchase without coins,
 * an unpaid recharge, a paid recharge of 2200 coins, then purchases saved at once.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cv.sms.SmsFeeApi;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7 and 8: the shop, its purchases and the SMS recharge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends Handset {
    @BeforeClass
    public static void launch() {
        start("memory");
        shop();
    }

    @Test
    public void a_purchaseNotCoveredByTheCoinsFails() {
        // With no coins, buy(1) fails and the one free play is unchanged.
        buy(1);
        assertFalse(game.boolSuccessfulTransaction);
        assertEquals(1, game.freeUseAmount);
        closeToast();
    }

    @Test
    public void b_rechargeUnpaidShowsTheFailureLineAndAddsNothing() {
        recharge(0);
        // flags is 3 after an unpaid recharge and 1 after a paid one.
        assertEquals(3, game.flags);
        press(BACK);
        waitState(1);
        // Leaving for the menu shows the saved coins are still 0.
        assertEquals(0, saved()[0]);
        shop();
    }

    @Test
    public void c_rechargePaidAddsThePackageAndSavesIt() {
        SmsFeeApi.paid = true;
        // Package 1 adds 2200 coins.
        recharge(1);
        assertEquals(1, game.flags);
        press(BACK);
        waitState(1);
        assertEquals(2200, saved()[0]);
        shop();
    }

    @Test
    public void d_upWrapsToFreezeWhichIsBoughtAndSavedAtOnce() throws Exception {
        // UP wraps to the last entry, the freeze. Buying it takes 2200 to 1700 coins and saves a
        // count of 1 at index 4.
        press(UP);
        ticks(2);
        press(OK);
        waitFor(() -> game.bShowToast, "the purchase toast");
        assertTrue(game.boolSuccessfulTransaction);
        assertArrayEquals(new int[]{1700, 0, 0, 0, 1}, saved());
        closeToast();
        // This purchase costs 200 (1700 to 1500) and sets the count at index 1.
        buy(2);
        assertArrayEquals(new int[]{1500, 1, 0, 0, 1}, saved());
        closeToast();
        // This purchase adds three plays, 1 to 4, saved as the text "4".
        buy(1);
        assertEquals(4, game.freeUseAmount);
        closeToast();
        assertEquals("4", savedPlays());
    }

    @Test
    public void e_downWrapsToRechargeAndBackReturnsToTheShop() {
        // Six DOWN presses from where test d left the selection wrap round to entry 0, recharge.
        for (int i = 0; i < 6; i++) {
            press(DOWN);
            ticks(2);
        }
        press(OK);
        waitState(16);
        press(BACK);
        waitState(3);
    }

    @Test
    public void f_backGoesToTheMenuOrToPlayWhenOpenedFromPlay() {
        press(BACK);
        waitState(1);
        play(1);
        // POUND in play opens the shop with returnToGame set, and BACK then returns to play with
        // its music.
        press(POUND);
        waitState(3);
        assertTrue(game.returnToGame);
        press(BACK);
        waitState(10);
        waitFor(() -> game.myMusic != null, "the level music");
    }
}
