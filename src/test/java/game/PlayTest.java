/*
 * JUnit tests of play on level 0 and its pause menu. Each enters play through Harness.playLevel,
 * which leaves the loop held, lays out a still chain with Harness.chain, then fires one ball or
 * runs frames and checks ball counts, score and counters. Positions are path units shifted left 8
 * bits. Most end with quit, which returns to the main menu for the next test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    // level 0's first row runs along y = 80 from x = 0, under the launcher at x = 120
    @Test
    public void aShotThatMakesThreePopsThemAndScores() {
        Harness.playLevel(0, false);
        // Balls sit at 92, 106, 120 and 134; aimed at 90 the loaded 0 meets the two 0s, the three
        // pop, 4 + 1 - 3 leaves 2, and the score is 30.
        Harness.chain(new int[] {1, 0, 0, 1}, 92, 0, 90);
        Harness.shoot();
        assertEquals(2, Harness.ballCount());
        assertEquals(30, Game.score);
        assertEquals(3, Game.clearedCount);
        Harness.paint();
        // a second popping shot in a row is a combo; a miss ends it
        Harness.chain(new int[] {1, 0, 0, 1}, 92, 0, 90);
        Harness.shoot();
        assertEquals(1, Game.comboCounts[0]);
        // Aim 270 is the miss, so combo falls back to 0.
        Harness.chain(new int[] {1, 0, 0, 1}, 92, 0, 270);
        Harness.shoot();
        assertEquals(0, ((Integer) Harness.get("combo")).intValue());
        quit();
    }

    @Test
    public void aClosingGapOfOneColourPopsAsAChain() {
        Harness.playLevel(0, false);
        // Colours 2, 1 at 50 and 64, then 1, 1, 2 moved to 100, 114 and 128, leaving a 36-unit gap
        // between runs of colour 1.
        Harness.chain(new int[] {2, 1, 1, 1, 2}, 50, 0, 90);
        int[] positions = (int[]) Harness.get("ballPositions");
        positions[2] = 100 << 8;
        positions[3] = 114 << 8;
        positions[4] = 128 << 8;
        // 4 << 8 is 4 units per update; ten updates on the test thread, with the loop held, close
        // the gap, the three 1s pop as one chain and 2 balls remain.
        Harness.set("speed", new Integer(4 << 8));
        Game.chainCounts[0] = 0;
        for (int i = 0; i < 10; ++i) {
            GameCanvas.game.update();
        }

        assertEquals(1, Game.chainCounts[0]);
        assertEquals(2, Harness.ballCount());
        quit();
    }

    @Test
    public void colourBombsPopTheirColourAndChangersRecolourTheNeighbours() {
        Harness.playLevel(0, false);
        // Loaded type -2 takes this five-ball row down to 2 in one shot, and type -3 does the same
        // to the next row.
        Harness.chain(new int[] {1, 0, 1, 2, 1}, 92, -2, 90);
        Harness.shoot();
        assertEquals(2, Harness.ballCount());
        assertEquals(0, GameCanvas.game.sparkTypes[0]);
        Harness.chain(new int[] {0, 1, 2, 1, 0}, 92, -3, 90);
        Harness.shoot();
        assertEquals(2, Harness.ballCount());
        quit();
    }

    @Test
    public void aShotThatMakesTwoJoinsWithoutPopping() {
        Harness.playLevel(0, false);
        Harness.chain(new int[] {1, 0, 1, 1}, 92, 0, 90);
        Harness.shoot();
        // The loaded 0 meets a single 0, so it only joins: 4 + 1 = 5 balls and no score.
        assertEquals(5, Harness.ballCount());
        assertEquals(0, Game.score);
        quit();
    }

    @Test
    public void theChainReachingTheEndLosesALifeAndRestarts() {
        Harness.playLevel(0, false);
        // One ball at the last path position moving 256, one unit per update, reaches the end once
        // released: mode 5, then FIRE to mode 8 with 2 lives left.
        Harness.chain(new int[] {1}, Game.pathLength - 1, 0, 90);
        Harness.set("speed", new Integer(256));
        Harness.release();
        Harness.waitForMode(5);
        Harness.paint();
        Harness.press(Harness.FIRE);
        Harness.waitForMode(8);
        assertEquals(2, Game.lives);
        Harness.press(Harness.FIRE);
        Harness.waitForMode(2);
        quit();
    }

    @Test
    public void aMetGoalWinsAndUnlocksTheNextLevel() {
        Game.unlocked = 0;
        Harness.playLevel(0, false);
        Harness.chain(new int[] {1, 2, 1}, 92, 0, 90);
        // With the cleared count at the goal the next frames enter mode 3; FIRE waits until the
        // remaining balls are gone.
        Game.clearedCount = Game.goalCount;
        Harness.release();
        Harness.waitForMode(3);
        Harness.paint();
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Harness.ballCount() == 0;
            }
        });
        Harness.press(Harness.FIRE);
        Harness.waitForMode(4);
        Harness.paint();
        assertTrue(Game.levelScores[0] > 0);
        Harness.press(Harness.FIRE);
        Harness.waitForMenu(1, 11);
        // Winning level 0 from 0 unlocked raises it to 1.
        assertEquals(1, Game.unlocked);
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 0);
    }

    @Test
    public void pauseAndResumeKeepTheLevelWithoutThePausedTime() {
        Harness.playLevel(0, false);
        Harness.chain(new int[] {1, 2, 1}, 92, 0, 90);
        Harness.release();
        Harness.sleep(300);
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 7);
        // Play time at the pause; after 500 ms paused and a resume through item 121's dialog it
        // must grow by less than 200 ms, so paused time isn't counted.
        final long elapsed = GameCanvas.clock - Game.startTime;
        assertTrue(Game.hasSavedGame);
        Harness.sleep(500);
        Harness.choose(121);
        Harness.waitForDialog();
        Harness.press(Harness.FIRE);
        Harness.waitForMode(2);
        assertTrue(GameCanvas.clock - Game.startTime < elapsed + 200L);
        assertEquals(3, Harness.ballCount());
        quit();
    }

    @Test
    public void pauseMenuRestartsAndQuits() {
        Harness.playLevel(0, false);
        Harness.chain(new int[] {1, 2, 1}, 92, 0, 90);
        Harness.release();
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 7);
        // Item 34 restarts the level through mode 8 with the score back at 0.
        Harness.choose(34);
        Harness.waitForMode(8);
        Harness.press(Harness.FIRE);
        Harness.waitForMode(2);
        assertEquals(0, Game.score);
        quit();
    }

    // the pause menu's quit, confirmed, returns to the main menu
    static void quit() {
        Harness.release();
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 7);
        // Item 35 opens a confirm dialog, and FIRE on it returns to the main menu.
        Harness.choose(35);
        Harness.waitForDialog();
        Harness.press(Harness.FIRE);
        Harness.waitForMenu(1, 0);
    }
}
