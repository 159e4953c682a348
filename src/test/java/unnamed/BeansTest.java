/*
 * Drives one launched game through the bean page and the score screen shown after every fifth
 * level. The launch sets nine plays, and the name-sorted method order makes each test start where
 * the previous one left the game: a ends at the menu, b leaves a level for the menu, and c starts
 * from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 10, 12 and 13: the bean score between worlds, the game beans page, hiding the game in play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BeansTest extends Handset {
    @BeforeClass
    public static void launch() {
        start("memory");
        // Each play() spends one play on confirm; nine is more than these tests spend.
        game.freeUseAmount = 9;
    }

    @Test
    public void a_gameBeansPageAndAKeyBackToTheGame() {
        menu(2);
        // The bean page is a separate GameCanvas made current, and the game canvas reports that it
        // is hidden through the static GameCanvas2.displayed. The test waits for both before it
        // sends OK to the canvas that is shown.
        waitFor(() -> GameMidlet.display.getCurrent() instanceof GameCanvas, "the bean page");
        waitFor(() -> !GameCanvas2.displayed, "the game to be hidden");
        ((GameCanvas) GameMidlet.display.getCurrent()).keyPressed(OK);
        waitFor(() -> GameMidlet.display.getCurrent() == game && GameCanvas2.displayed, "the game");
        // menu(2) left the index at 2, so seeing 3 after RIGHT proves the menu loop runs again
        // after the return, not merely that the menu is drawn.
        int index = game.menuIndex;
        press(RIGHT);
        waitFor(() -> game.menuIndex == index + 1, "the menu to run again");
    }

    @Test
    public void b_fifthLevelPassedShowsTheBeansAndConfirmLoadsTheNext() {
        // Level index 4 is the fifth level, and RIGHT then UP is its solution ("RU" in
        // LevelsTest).
        play(4);
        move(RIGHT);
        move(UP);
        // State 12 follows every fifth level, and its first text line carries the bean score, 5
        // after the first five levels.
        waitState(12);
        assertEquals("豆子积分:5", game.textLines[0]);
        press(OK);
        waitState(9);
        waitInPlay();
        assertEquals(5, game.level);
        assertEquals(2, game.world);
        leave();
    }

    @Test
    public void c_tenthLevelPassedAddsTenAndBackGoesToTheMenu() {
        // Index 9 ends with RIGHT. The score of 15 is the 5 from test b plus 10 for this tenth
        // level.
        play(9);
        move(RIGHT);
        waitState(12);
        assertEquals("豆子积分:15", game.textLines[0]);
        // BACK on the score screen goes to the menu but still keeps world 3 and level index 10 as
        // the next to play.
        press(BACK);
        waitState(1);
        assertEquals(3, game.world);
        assertEquals(10, game.level);
        play(10);
        assertFalse(game.textLines != null);
        assertTrue(game.sprites.length == 2);
        waitFor(() -> game.myMusic != null, "the level music");
        Object music = game.myMusic;
        // Making the bean page current hides the game mid-level. The timer must stand still over
        // three ticks, and OK must bring the game back with a new music object and the timer
        // running on.
        GameMidlet.display.setCurrent(GameMidlet.gameCanvas);
        waitFor(() -> !GameCanvas2.displayed, "the game to be hidden");
        int timer = game.timerProgress;
        ticks(3);
        assertEquals(timer, game.timerProgress);
        ((GameCanvas) GameMidlet.display.getCurrent()).keyPressed(OK);
        waitFor(() -> GameCanvas2.displayed && game.myMusic != music, "the level music to restart");
        waitFor(() -> game.timerProgress > timer, "play to go on");
    }
}
