/*
 * JUnit tests of saved progress, starting a new game, the intro and ending cutscenes, challenge
 * wins and achievements. meetTheGoal wins a level by releasing an empty chain, which reaches the
 * win in mode 3, and leaves on the world card; win then returns to the main menu. Achievement
 * checks poll Overlay.states, since they change some time after the counters they follow.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.playw.bubbleboom.Mid;

public class ProgressTest {
    // plays a level, meets its goal and leaves the tally
    static void meetTheGoal(int level) {
        Harness.playLevel(level, false);
        // An empty chain released reaches mode 3, the win, then FIRE leads to the tally in mode 4.
        Harness.chain(new int[0], 0, 0, 90);
        Harness.release();
        Harness.waitForMode(3);
        Harness.press(Harness.FIRE);
        Harness.waitForMode(4);
        Harness.paint();
        Harness.press(Harness.FIRE);
    }

    // a won level, back through the world card to the main menu
    static void win(int level) {
        meetTheGoal(level);
        leaveTheWorldCard();
    }

    static void leaveTheWorldCard() {
        Harness.waitForMenu(1, 11);
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 0);
    }

    @Test
    public void progressAndSettingsAreReadBackByASecondStart() {
        // Starts from 0 so the win sets unlocked to exactly 1.
        Game.unlocked = 0;
        win(0);
        MenuTest.soundOff();
        // Changed in memory only; after the restart unlocked is 1 again, so the value came from
        // the store, and the start opens on menu 3, not the first-start menu 4.
        Game.unlocked = 7;
        Harness.start();
        assertEquals(3, GameCanvas.menu);
        assertEquals(1, Game.unlocked);
        assertEquals(0, Game.level);
        assertEquals(0, Mid.language);
        assertFalse(Mid.soundOn);
        Harness.toMainMenu();
    }

    @Test
    public void newGameAsksFirstAndYesClearsProgress() {
        win(0);
        Harness.choose(1);
        Harness.waitForMenu(1, 1);
        Harness.choose(21);
        Harness.waitForDialog();
        // BACK declines and keeps progress; the next FIRE reopens the dialog because item 21 is
        // still selected, and the second FIRE confirms.
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 1);
        assertTrue(Game.unlocked >= 1);
        // -1 is the value the intro test finds after the intro; with it here the confirmed new
        // game goes to mode 8, not screen 4.
        Game.hintFlags[0] = -1;
        Harness.press(Harness.FIRE);
        Harness.waitForDialog();
        Harness.press(Harness.FIRE);
        Harness.waitForMode(8);
        assertEquals(0, Game.unlocked);
        assertEquals(0, Game.level);
        assertEquals(0, Game.levelScores[0]);
        Harness.press(Harness.FIRE);
        Harness.waitForMode(2);
        PlayTest.quit();
    }

    @Test
    public void theIntroShowsFourPagesAndLeadsIntoTheFirstLevel() {
        Harness.mainMenu();
        // Level -1 with hint flag 0 makes item 1 open the intro on screen 4; three FIRE presses
        // step to pages 1, 2 and 3 and the fourth leaves it.
        Game.level = -1;
        Game.hintFlags[0] = 0;
        Harness.choose(1);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return GameCanvas.screen == 4;
            }
        });
        for (int page = 0; page < 3; ++page) {
            Harness.paint();
            Harness.pressAndWait(Harness.FIRE);
            assertEquals(page + 1, GameCanvas.cutscenePage);
        }

        Harness.press(Harness.FIRE);
        Harness.waitForMode(8);
        assertEquals(0, Game.level);
        assertEquals(-1, Game.hintFlags[0]);
        Harness.press(Harness.FIRE);
        Harness.waitForMode(2);
        PlayTest.quit();
    }

    @Test
    public void winningTheLastLevelPlaysTheEndingThenItsDialogs() {
        meetTheGoal(39);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return GameCanvas.screen == 4;
            }
        });
        // Winning level 39 opens this cutscene, four pages long, followed by two dialogs.
        assertEquals("cg2.ajo", GameCanvas.cutsceneFile);
        for (int page = 0; page < 4; ++page) {
            Harness.paint();
            Harness.pressAndWait(Harness.FIRE);
        }

        Harness.waitForDialog();
        Harness.press(Harness.FIRE);
        // 200 ms lets the first dialog close, so the next wait isn't met by that same dialog.
        Harness.sleep(200);
        Harness.waitForDialog();
        Harness.press(Harness.FIRE);
        leaveTheWorldCard();
    }

    @Test
    public void aChallengeWinShowsItsNoticeOverTheWinAndRaisesChallengeUnlocked() {
        Game.challengeUnlocked = 0;
        Game.challengeWins = 0L;
        Overlay.states[40] = 0;
        // playLevel raises challengeUnlocked to 3 and the win moves it to 4; state 40 becomes 1
        // while mode 3 shows.
        Harness.playLevel(3, true);
        Harness.chain(new int[0], 0, 0, 90);
        Harness.release();
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return GameCanvas.gameMode == 3 && Overlay.states[40] == 1;
            }
        });
        Harness.press(Harness.FIRE);
        leaveTheWorldCard();
        assertEquals(4, Game.challengeUnlocked);
    }

    @Test
    public void challengeAndTotalAchievementsFollowTheirCounters() {
        Harness.mainMenu();
        Overlay.states[40] = 0;
        Overlay.states[50] = 0;
        // Bit 3 of the wins and 10000 on level 5 must raise states 40 and 50 while 41 and 51 stay
        // 0.
        Game.challengeWins |= 1L << 3;
        Game.levelScores[5] = 10000;
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Overlay.states[40] != 0;
            }
        });
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Overlay.states[50] != 0;
            }
        });
        assertEquals(0, Overlay.states[41]);
        assertEquals(0, Overlay.states[51]);
    }

    @Test
    public void aLevelWinEarnsItsAchievement() {
        Harness.mainMenu();
        // Zero score and zero state first, so winning level 0 must set state 0 to 2.
        Game.levelScores[0] = 0;
        Overlay.states[0] = 0;
        win(0);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Overlay.states[0] == 2;
            }
        });
    }
}
