/*
 * Shared base for the end-to-end tests. start launches the game MIDlet in MicroEmulator's Headless
 * mode and keeps its canvas in the static game field. Every other helper then presses keys on that
 * canvas or reads its fields, polling until the game's own thread has caught up. start must run
 * before any other helper. Each navigation helper expects a given gameState on entry: menu waits
 * for the menu, play goes from the menu through the plays screen into play, and recharge and buy
 * expect the shop.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode inside the test JVM and drives it with the
 * handset's key codes, as the phone does.
 */
public abstract class Handset {
    /**
     * The negative codes are the handset's soft keys and direction keys. The others are the
     * character codes of '#', '1', '3', '7' and '9'.
     */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, BACK = -21, OK = -22;
    static final int POUND = 35, KEY1 = 49, KEY3 = 51, KEY7 = 55, KEY9 = 57;
    static GameCanvas2 game;
    /**
     * gameState as first seen after launch, before start waits for the menu.
     */
    static int firstState;

    /** The phone starts the MIDlet; returns once the logo has given way to the menu. */
    static void start(String rms) {
        // These are cleared first so the wait below sees the canvas of this launch, not one left
        // by an earlier start in the same JVM.
        GameMidlet.mainScreen = null;
        GameMidlet.display = null;
        // The system class loader makes the MIDlet use the same GameMidlet class, and so the same
        // static fields, that the tests read. --rms chooses the store kind, "memory" or "file" in
        // these tests.
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system",
            "--device", "org/microemu/device/default/handset.xml", "unnamed.GameMidlet"});
        waitFor(() -> GameMidlet.mainScreen != null, "the MIDlet's canvas");
        game = GameMidlet.mainScreen;
        firstState = game.gameState;
        waitState(1);
    }

    static void press(int code) {
        game.keyPressed(code);
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // Polls every 10 ms and fails with the description once 20 seconds have passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitState(int state) {
        // The message is built when waitState is called, so "now" shows the state at the start of
        // the wait, not at the timeout.
        waitFor(() -> game.gameState == state, "state " + state + " (now " + game.gameState + ")");
    }

    /** Lets the loop run for the given number of its ticks. */
    static void ticks(int n) {
        try {
            // Sleeps n times frameDelay plus 20 ms: with n = 3 and a frameDelay of 50 that is 170
            // ms. It does not synchronise with the loop.
            Thread.sleep(n * game.frameDelay + 20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Menu entry by its position (0 start, 1 shop, 2 beans, 3 sound, 4 help, 5 about, 6 more). */
    static void menu(int entry) {
        waitState(1);
        // Steps one entry at a time and waits for each move, so every press starts from the new
        // index. The entries wrap, so any entry is reached.
        while (game.menuIndex != entry) {
            int before = game.menuIndex;
            press(RIGHT);
            waitFor(() -> game.menuIndex != before, "the menu to move");
        }
        press(OK);
    }

    static void shop() {
        menu(1);
        waitState(3);
    }

    /** From the menu: the plays screen, a play spent on confirm, level `level` loaded and in play. */
    static void play(int level) {
        // The level is set while still at the menu, so confirming on the plays screen loads this
        // index.
        game.level = (byte) level;
        menu(0);
        waitState(2);
        press(OK);
        waitInPlay();
    }

    static void waitInPlay() {
        // In play means state 10, with sprites loaded and frameTimer at 16 or more.
        waitFor(() -> game.gameState == 10 && game.sprites != null && game.frameTimer >= 16, "play");
    }

    /** A direction key in play; returns when every slide it started has ended, or the level ended. */
    static void move(int key) {
        press(key);
        settle();
    }

    static void settle() {
        // Two ticks first let the key take effect. The wait then ends when nothing slides, or when
        // a pass, fail, hint or leaving state 10 makes waiting pointless.
        ticks(2);
        waitFor(() -> !sliding() || game.levelPassed || game.levelFailed || game.hintShown || game.gameState != 10,
            "the slide to end");
    }

    static boolean sliding() {
        for (Sprite s : game.sprites) {
            // Sprites of imageGroup 9 are left out: a patrolling man keeps requestedAction at 4 or
            // more (RulesTest sees actions 6 and 7), so the wait would otherwise never end.
            if (s.imageGroup < 9 && s.requestedAction >= 4) {
                return true;
            }
        }
        return false;
    }

    static Sprite girl(int i) {
        for (Sprite s : game.sprites) {
            // Returns the i-th sprite of imageGroup 0 in array order, counting from 0, or null
            // when there are fewer.
            if (s.imageGroup == 0 && i-- == 0) {
                return s;
            }
        }
        return null;
    }

    /** Pauses and leaves a level for the menu, or leaves a failed one. */
    static void leave() {
        // A failed level already takes BACK to the menu, so only a live level needs a first BACK
        // to pause.
        if (!game.levelFailed) {
            press(BACK);
            waitFor(() -> game.paused, "the pause");
        }
        press(BACK);
        waitState(1);
    }

    /** Coins and items as the game's RecordStorage last saved them in "objrms". */
    static int[] saved() {
        // A new RecordStorage reads what the game last saved. Tests treat index 0 as coins and the
        // rest as item counts.
        return new RecordStorage().loadState();
    }

    /** Plays left as saved in "TryTimes". */
    static String savedPlays() throws Exception {
        RecordStorage store = new RecordStorage();
        // Record 1 of "TryTimes" holds the plays as text, for example "1" on a first run.
        store.open("TryTimes");
        String text = store.readText(1);
        store.close();
        return text;
    }

    /** Shop entry 0, a recharge package (0 to 2) sent, and the result shown until the shop is back. */
    static void recharge(int pack) {
        waitState(3);
        press(OK);
        waitState(16);
        // Each DOWN selects the next package, with two ticks between presses.
        for (int i = 0; i < pack; i++) {
            press(DOWN);
            ticks(2);
        }
        press(OK);
        waitState(19);
        // fee turns true once the result is known. The result screen then gives way to the shop by
        // itself.
        waitFor(() -> game.fee, "the result");
        waitState(3);
    }

    /** Moves the shop's selection down by n entries, then buys. */
    static void buy(int n) {
        for (int i = 0; i < n; i++) {
            press(DOWN);
            ticks(2);
        }
        press(OK);
        // The toast appears whether or not the purchase succeeded; boolSuccessfulTransaction tells
        // which.
        waitFor(() -> game.bShowToast, "the purchase toast");
    }

    static void closeToast() {
        press(OK);
        waitFor(() -> !game.bShowToast, "the toast to close");
    }
}
