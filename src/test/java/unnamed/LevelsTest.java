/*
 * Plays all 31 levels in one run from level index 0. It presses each level's solution letters and
 * waits for the pass, after which the next level loads by itself. The score screen after every
 * fifth level is confirmed, and the last level must reach the win state with the coin total saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 3, 10 and 11 end to end: every level from the first is won with its keys, up to the win; the
 * coins of levels 1, 4, 16, 24 and 30 are saved.
 */
public class LevelsTest extends Handset {
    /**
     * One string per level index. The letters U, D, L and R stand for the direction keys, and each
     * key is waited out until its slides end.
     */
    static final String[] SOLUTIONS = {"RD", "RURURU", "UR", "LU", "RU", "R", "RD", "R", "RD", "R", "R", "URUL", "UL",
        "R", "D", "RD", "UR", "UR", "DL", "RDRD", "R", "R", "RU", "RD", "LULU", "R", "R", "RU", "LU", "RD", "R"};

    @Test
    public void everyLevelIsWonFromItsStart() {
        start("memory");
        game.freeUseAmount = 99;
        play(0);
        for (int level = 0; level < SOLUTIONS.length; level++) {
            final int l = level;
            waitFor(() -> game.level == l, "level " + (l + 1));
            waitInPlay();
            for (char k : SOLUTIONS[level].toCharArray()) {
                // indexOf maps a letter to the matching key; for example 'L' gives index 2, LEFT.
                move(new int[]{UP, DOWN, LEFT, RIGHT}["UDLR".indexOf(k)]);
                // Only the first level may show the hint, while the girl is still on row 0. '#'
                // opens the shop from play, BACK returns to play, and the slide is then waited
                // out.
                if (game.hintShown) {
                    assertEquals(0, level);
                    assertEquals(0, girl(0).stepX);
                    assertTrue(game.hintLines.length > 1);
                    press(POUND);
                    waitState(3);
                    assertTrue(game.returnToGame);
                    press(BACK);
                    waitState(10);
                    settle();
                }
            }
            waitFor(() -> game.levelPassed || game.levelFailed, "level " + (l + 1) + " to end");
            assertTrue("level " + (level + 1) + " passed", game.levelPassed && !game.levelFailed);
            if (level == SOLUTIONS.length - 1) {
                waitState(20);
                // 1 + 15 + 16 + 10 + 16 = 58 coins saved by the end.
                assertEquals(1 + 15 + 16 + 10 + 16, saved()[0]);
            } else if ((level + 1) % 5 == 0) {
                // Every fifth level except the last (indices 4, 9, 14 and so on) stops at state 12
                // until OK.
                waitState(12);
                press(OK);
            }
        }
    }
}
