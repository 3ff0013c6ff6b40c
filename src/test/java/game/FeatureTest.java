/*
 * Tests the special features of levels through the test Harness: fire obstacles, launcher
 * switches, bombs, items, flowers, teleports, ice and the first-level hints. Each test starts a
 * level, sets up a ball chain, fires or steps play, checks game state and ends with PlayTest.quit
 * so that the next test starts fresh.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeatureTest {
    @Test
    public void aShotIntoAFireObstacleIsLost() {
        Harness.playLevel(2, false);
        // from the bottom launcher (120, 297) toward the fire at (60, 275)
        Harness.chain(new int[] {1, 2, 1}, 92, 0, 200);
        Harness.shoot();
        // The chain still holds its three balls, so the shot did not join it.
        assertEquals(3, Harness.ballCount());
        assertTrue(GameCanvas.game.sparkTypes[0] == 1);
        PlayTest.quit();
    }

    @Test
    public void aSwitchMovesTheLauncher() {
        Harness.playLevel(4, false);
        assertEquals(0, Launcher.side);
        // from the top launcher (120, 22) toward the switch at (60, 50)
        Harness.chain(new int[] {1, 2, 1}, 92, 0, 155);
        Harness.shoot();
        // Side 3 is the bottom, where Launcher.y() gives 297, and the hero takes that y.
        assertEquals(3, Launcher.side);
        assertEquals(297, Game.hero.y);
        PlayTest.quit();
    }

    @Test
    public void aBombPopsItsNeighbours() {
        Harness.playLevel(0, false);
        // Four of the seven balls have colour 0.
        Harness.chain(new int[] {0, 2, 0, 2, 0, 2, 0}, 78, -1, 90);
        // Reset so that only this shot's pops are counted.
        Game.clearedCount = 0;
        Harness.shoot();
        assertEquals(2, Harness.ballCount());
        // the level's goal counts only the red balls among those popped
        int[] colours = (int[]) Harness.get("ballColors");
        // For example, if colours 0 and 2 survive, three of the four colour-0 balls were popped,
        // so 3 is expected.
        assertEquals(4 - (colours[0] == 0 ? 1 : 0) - (colours[1] == 0 ? 1 : 0), Game.clearedCount);
        assertTrue(GameCanvas.exploding);
        assertTrue(Game.shakeUntil > 0L);
        Harness.paint();
        PlayTest.quit();
    }

    @Test
    public void aShotItemLoadsItsSpecialBallAndAnExpiredItemIsGone() {
        Harness.playLevel(0, false);
        Harness.chain(new int[] {1, 2, 1}, 92, 0, 90);
        Game game = GameCanvas.game;
        // One item is placed by hand at (120, 50) with ten seconds left.
        game.bonusCount = 1;
        game.bonusPositions[0] = 120;
        game.bonusPositions[1] = 50;
        game.bonusExpiry[0] = GameCanvas.clock + 10000L;
        game.bonusFrames[0] = 1;
        Harness.paint();
        Harness.shoot();
        assertEquals(-2, Game.hero.ballType);
        assertEquals(0, game.bonusCount);
        game.bonusCount = 1;
        // Expiry is one millisecond in the past, so after release and 200 ms of play the item is
        // gone.
        game.bonusExpiry[0] = GameCanvas.clock - 1L;
        Harness.release();
        Harness.sleep(200);
        assertEquals(0, game.bonusCount);
        PlayTest.quit();
    }

    // fires with the loop held and steps the play by hand; the lowest x and the colours the shot had
    private static int[] fly() {
        // Fire is held and handleInput launches the shot, then update runs in the test thread
        // until no shot is active. The colour mask sets bit ballType at each step, so a shot that
        // was type 0 throughout gives 1.
        Harness.press(Harness.FIRE);
        GameCanvas.game.handleInput();
        int lowestX = 240;
        int colours = 0;
        while (Game.activeShot != null) {
            lowestX = Math.min(lowestX, Game.activeShot.x);
            colours |= 1 << Game.activeShot.ballType;
            GameCanvas.game.update();
        }

        return new int[] {lowestX, colours};
    }

    @Test
    public void flowersRecolourShotsTeleportsCarryThemAndIceHurriesTheChain() {
        // level 3: from the left launcher (22, 160) past the flower at (30, 100)
        Harness.playLevel(3, false);
        Harness.chain(new int[] {1, 2, 1}, 0, 0, 278);
        // Fails only if the shot was type 0 at every step.
        assertTrue(fly()[1] != 1);
        PlayTest.quit();
        // level 9: from the right launcher (217, 160) into the teleport at (208, 100), out at (85, 100)
        Harness.playLevel(9, false);
        Harness.chain(new int[] {1, 2, 1}, 0, 0, 261);
        // An x below 100 means the shot came out near the exit at x 85 instead of staying near
        // 208.
        assertTrue(fly()[0] < 100);
        PlayTest.quit();
        // level 6: the ice stretch doubles the step of a chain on it
        Harness.playLevel(6, false);
        Entity ice = (Entity) Game.entities.elementAt(0);
        Harness.chain(new int[] {1}, ice.position, 0, 90);
        Harness.set("speed", new Integer(256));
        GameCanvas.game.update();
        // + binds tighter than <<, so this is (ice.position + 2) << 8: two units at speed 256 on
        // the ice, against the one unit off it checked below.
        assertEquals(ice.position + 2 << 8, ((int[]) Harness.get("ballPositions"))[0]);
        Harness.chain(new int[] {1}, 0, 0, 90);
        Harness.set("speed", new Integer(256));
        GameCanvas.game.update();
        assertEquals(1 << 8, ((int[]) Harness.get("ballPositions"))[0]);
        PlayTest.quit();
    }

    @Test
    public void theFirstLevelShowsItsTwoHintsOnce() {
        // Clearing both flags lets the two hints show again.
        Game.hintFlags[1] = 0;
        Game.hintFlags[2] = 0;
        Harness.playLevel(0, false);
        Harness.chain(new int[] {1, 2, 1}, 0, 0, 270);
        GameCanvas.game.update();
        assertEquals(GameCanvas.strings[60], GameCanvas.game.message);
        fly();
        assertEquals(-1, Game.hintFlags[1]);
        assertEquals(GameCanvas.strings[61], GameCanvas.game.message);
        // Moves the clock past the hint's display time so that the next update ends it.
        GameCanvas.clock += 4100L;
        GameCanvas.game.update();
        assertEquals(-1, Game.hintFlags[2]);
        assertEquals(0, GameCanvas.game.messageY);
        PlayTest.quit();
    }
}
