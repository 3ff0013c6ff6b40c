/*
 * Grants achievements and shows each new one for three seconds. update first retires the one on
 * show once 3000 ms have passed, marking it earned and saving progress. If nothing is on show, it
 * then picks the lowest-numbered unearned achievement whose condition holds. paint draws that
 * achievement's banner with its text, strings[122 + index].
 */
package game;

import javax.microedition.lcdui.Graphics;

// achievements: 0-39 finish story level i, 40-49 win challenge level 3, 7, ... 39,
// 50-59 a story total of 10000, 20000, ... 100000
public final class Overlay {
    // 0 locked, 1 just earned, 2 earned
    public static int[] states = new int[60];
    private static int shown = -1;
    private static long shownAt;

    private static boolean earned(int i) {
        if (i < 40) {
            return Game.levelScores[i] > 0;
        }

        if (i < 50) {
            // Each challenge level has four bits in challengeWins, and the top bit of group i - 40
            // is read; for example, i = 42 tests bit 11.
            return (Game.challengeWins >> (i - 40) * 4 + 3 & 1L) != 0L;
        }

        int total = 0;
        for (int level = 0; level < 40; ++level) {
            total += Game.levelScores[level];
        }

        // i = 50 needs a total of 10000, and i = 59 needs 100000.
        return total >= (i - 49) * 10000;
    }

    public static void update() {
        if (shown != -1 && GameCanvas.clock - shownAt > 3000L) {
            states[shown] = 2;
            shown = -1;
            Game.saveProgress();
        }

        for (int i = 0; shown == -1 && i < 60; ++i) {
            if (states[i] != 2 && earned(i)) {
                states[i] = 1;
                shown = i;
                shownAt = GameCanvas.clock;
            }
        }
    }

    public static void paint(Graphics g) {
        if (shown == -1) {
            return;
        }

        g.setClip(0, 0, 240, 320);
        GameCanvas.achievementSprite.paint(g, 0, GameCanvas.clock, 120, 44, 0, true);
        GameCanvas.smallFont.drawText(g, GameCanvas.strings[122 + shown], 10, 44, 220,
                GameCanvas.achievementSprite.getHeight(0), 3);
    }
}
