package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 3, 10 and 11 end to end: every level from the first is won with its keys, up to the win. */
public class LevelsTest extends Handset {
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
                move("UDLR".indexOf(k) < 0 ? 0 : new int[]{UP, DOWN, LEFT, RIGHT}["UDLR".indexOf(k)]);
                if (game.bshowStr) {
                    press(POUND);
                    waitState(3);
                    press(BACK);
                    waitState(10);
                    move(0);
                }
            }
            waitFor(() -> game.levelPassed || game.levelFailed, "level " + (l + 1) + " to end");
            assertTrue("level " + (level + 1) + " passed", game.levelPassed && !game.levelFailed);
            if (level == SOLUTIONS.length - 1) {
                waitState(20);
            } else if ((level + 1) % 5 == 0) {
                waitState(12);
                press(OK);
            }
        }
    }
}
