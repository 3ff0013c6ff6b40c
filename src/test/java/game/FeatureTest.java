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
        assertEquals(3, Launcher.side);
        assertEquals(297, Game.hero.y);
        PlayTest.quit();
    }

    @Test
    public void aBombPopsItsNeighbours() {
        Harness.playLevel(0, false);
        Harness.chain(new int[] {1, 2, 1, 2, 1, 2, 1}, 78, -1, 90);
        Harness.shoot();
        assertEquals(2, Harness.ballCount());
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
        game.bonusExpiry[0] = GameCanvas.clock - 1L;
        Harness.release();
        Harness.sleep(200);
        assertEquals(0, game.bonusCount);
        PlayTest.quit();
    }
}
