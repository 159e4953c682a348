/*
 * Checks the rules of play one at a time on levels chosen for them. Each test starts from the menu
 * and leaves back to it, so the tests run in any order. girl(0)'s stepX and stepY are read as row
 * and column, and ninety-nine plays cover every play() call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play, each met on a level that has it: walls, sprites, objects, triggers, goals. */
public class RulesTest extends Handset {
    @BeforeClass
    public static void launch() {
        start("memory");
        game.freeUseAmount = 99;
        game.world = 7;
    }

    /**
     * Row is stepX and column is stepY.
     */
    static void at(int row, int col) {
        assertEquals("row", row, girl(0).stepX);
        assertEquals("column", col, girl(0).stepY);
    }

    /**
     * stopped says whether girl 0 is expected to be inactive when the level fails. leave then
     * takes the failed level to the menu.
     */
    static void failed(boolean stopped) {
        waitFor(() -> game.levelFailed, "the level to fail");
        assertEquals(stopped, !girl(0).active);
        leave();
    }

    @Test
    public void wallsStopTheSlideInEachDirection() {
        play(1);
        // On level index 1 the girl slides RIGHT to (4,2), UP to (2,2), RIGHT to (2,3) and UP to
        // (1,3), each slide stopped by a wall.
        move(RIGHT);
        at(4, 2);
        move(UP);
        at(2, 2);
        move(RIGHT);
        at(2, 3);
        move(UP);
        at(1, 3);
        leave();
        // Indices 19 and 24 check a stop after a turn and a slide to the left.
        play(19);
        move(RIGHT);
        move(DOWN);
        at(3, 2);
        leave();
        play(24);
        move(LEFT);
        at(5, 2);
        leave();
    }

    @Test
    public void anotherSpriteStopsTheSlide() {
        play(6);
        // The slide right stops at column 3, next to sprites[1] at column 4.
        move(RIGHT);
        at(0, 3);
        assertEquals(4, game.sprites[1].stepY);
        leave();
    }

    @Test
    public void roadblockStopsAGirlOnItAndLetsHerLeave() {
        play(4);
        // The roadblock stops the girl at (5,3), still active, and UP from there passes the level.
        move(RIGHT);
        at(5, 3);
        assertTrue(girl(0).active);
        move(UP);
        assertTrue(game.levelPassed);
        waitFor(() -> game.level == 5, "the next level");
        waitInPlay();
        leave();
    }

    @Test
    public void trapsEndTheGirlsRunAndTheFirstKindIsCleared() {
        play(2);
        assertEquals(28, game.gameMap.tileWidth);
        assertEquals(28, game.gameMap.tileHeight);
        move(RIGHT);
        at(2, 3);
        // The first trap, at (2,3), has its objectGrid cell cleared to 0. The trap at (4,0) keeps
        // its value, 4.
        assertEquals(0, game.gameMap.objectGrid[2][3]);
        failed(true);
        play(2);
        move(DOWN);
        at(4, 0);
        assertEquals(4, game.gameMap.objectGrid[4][0]);
        failed(true);
    }

    @Test
    public void aManCatchesAGirl() {
        play(5);
        // DOWN on index 5 takes the girl to a man, and the level fails with her inactive.
        move(DOWN);
        failed(true);
    }

    @Test
    public void aGirlLeavingThroughATriggerEdgeIsDone() {
        play(9);
        move(DOWN);
        at(4, 0);
        // Leaving through the trigger edge counts one finished goal and leaves girl 0 active, yet
        // the level still fails.
        assertEquals(1, game.finishedGoals);
        failed(false);
    }

    @Test
    public void patrolTurnsBackAtAWallAndAtTheEdge() {
        play(7);
        // The man, sprites[1] of imageGroup 9, turns to action 6 at column 2 and then to action 7
        // at column 1, staying on row 1.
        Sprite man = game.sprites[1];
        assertEquals(9, man.imageGroup);
        waitFor(() -> man.requestedAction == 6 && man.stepY == 2, "the patrol to turn at the wall");
        waitFor(() -> man.requestedAction == 7 && man.stepY == 1, "the patrol to turn at the edge");
        assertEquals(1, man.stepX);
        leave();
    }

    @Test
    public void aSlidingSpriteAndAPatrolHeadingAtEachOtherBlockEachOther() {
        play(20);
        Sprite pushed = game.sprites[1], man = game.sprites[2];
        // The pushed sprite is moved by setting stepX to 2 and offsetY to mapY plus three tile
        // heights.
        pushed.stepX = 2;
        pushed.offsetY = game.gameMap.mapY + 3 * game.gameMap.tileHeight;
        // The push waits until the patrol heads left (action 6) at column 4, so the two meet head
        // on. The pushed sprite must then stop short of column 5.
        waitFor(() -> man.requestedAction == 6 && man.stepY == 4, "the patrol to head left");
        move(RIGHT);
        assertTrue(pushed.stepY < 5);
        assertTrue(game.levelPassed);
        waitFor(() -> game.level == 21, "the next level");
        waitInPlay();
        leave();
    }

    @Test
    public void aNewActionStartsAtItsFirstFrame() {
        // Built directly, outside any level. After two frames into action 1, switching to action 2
        // must reset frameIndex to 0.
        Sprite sprite = new Sprite(null, (byte) 0, "other.bin");
        sprite.setAction((byte) 1);
        sprite.nextFrame();
        sprite.nextFrame();
        sprite.setAction((byte) 2);
        assertEquals(0, sprite.frameIndex);
    }

    @Test
    public void theBottomFlaresAnimate() {
        play(1);
        // Waits for bottomFlares[0][2] to reach the frame after bottomFlareFrameBase.
        waitFor(() -> game.gameMap.bottomFlares[0][2] == game.gameMap.bottomFlareFrameBase + 1, "the next flare frame");
        leave();
    }

    @Test
    public void theLastGirlDoneDecidesPassOrFail() {
        play(10);
        // On index 10, RIGHT passes at once. On index 11, the same key leaves girl 0 inactive and
        // fails the level.
        move(RIGHT);
        assertTrue(game.levelPassed);
        assertFalse(game.levelFailed);
        waitFor(() -> game.level == 11, "the next level");
        waitInPlay();
        move(RIGHT);
        assertFalse(girl(0).active);
        failed(true);
    }
}
