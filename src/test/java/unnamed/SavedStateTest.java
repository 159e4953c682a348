/*
 * Uses a file record store under a new temporary user.home, so two launches in one JVM share saved
 * data. The first launch recharges with the fee paid, buys twice and quits through OK on more
 * games. The second, unpaid, must read back four plays, coins for exactly three buy(5) calls, and
 * the clock bought in the first run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cv.sms.SmsFeeApi;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 16 and 17: "yes" on more games saves and quits; the next start reads coins, items and plays back. */
public class SavedStateTest extends Handset {
    @Test
    public void whatOneRunSavesTheNextStartReadsBack() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // Set before start, so the launch uses the new directory.
        System.setProperty("user.home", home.getPath());
        start("file");
        SmsFeeApi.paid = true;
        shop();
        recharge(2);
        buy(1);
        closeToast();
        buy(2);
        closeToast();
        press(BACK);
        waitState(1);
        menu(6);
        waitState(11);
        press(OK);
        waitFor(() -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null, "the MIDlet to end");

        SmsFeeApi.paid = false;
        start("file");
        // The four plays come from the first run's play purchase.
        assertEquals(4, game.freeUseAmount);
        shop();
        for (int i = 0; i < 3; i++) {
            buy(5);
            assertTrue(game.boolSuccessfulTransaction);
            closeToast();
        }
        // The fourth purchase fails, so the coins read back covered three and no more.
        buy(5);
        assertFalse(game.boolSuccessfulTransaction);
        closeToast();
        press(BACK);
        play(0);
        // KEY1 stopping progressRate shows the clock count came back from storage.
        press(KEY1);
        waitFor(() -> game.progressRate == 0, "the clock bought in the first run");
    }
}
