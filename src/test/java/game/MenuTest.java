/*
 * JUnit tests that walk the menus of the running MIDlet through Harness: the sound setting, help,
 * extras, exit, the promo pages, the world card with its level list, and a key sequence on the
 * main menu. Each test begins with Harness.mainMenu, so all share one MIDlet and one record store,
 * and most end by waiting for the main menu so the next test can start there.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.playw.bubbleboom.Mid;

public class MenuTest {
    // from the main menu: Options, Sound, No; stays in the options menu
    static void soundOff() {
        // Each choose is followed by a wait, since choose returns before the menu changes.
        Harness.choose(2);
        Harness.waitForMenu(1, 2);
        Harness.choose(3);
        Harness.waitForMenu(1, 3);
        Harness.choose(25);
        Harness.waitForMenu(1, 2);
    }

    @Test
    public void soundOffStopsTheMusicAndLanguageIsSaved() {
        Harness.mainMenu();
        soundOff();
        assertFalse(Mid.soundOn);
        assertEquals(-1, Music.currentTrack());
        Harness.choose(3);
        Harness.waitForMenu(1, 3);
        // Item 24 in the same menu turns sound back on, so later tests run with sound.
        Harness.choose(24);
        Harness.waitForMenu(1, 2);
        assertTrue(Mid.soundOn);
        Harness.choose(4);
        Harness.waitForMenu(1, 4);
        // FIRE on menu 4 goes back to menu 2, after which the settings record must exist in the
        // store.
        Harness.press(Harness.FIRE);
        Harness.waitForMenu(1, 2);
        assertNotNull(Mid.readRecord("settings"));
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 0);
    }

    @Test
    public void helpShowsTheStoryAndTheAchievements() {
        Harness.mainMenu();
        Harness.choose(9);
        Harness.waitForMenu(1, 9);
        Harness.choose(6);
        Harness.waitForDialog();
        Harness.paint();
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 9);
        Harness.choose(10);
        Harness.waitForMenu(1, 10);
        assertEquals(60, GameCanvas.currentItems.length);
        // Drawing the 60-item list off screen runs the real paint code, so an exception there
        // fails the test.
        Harness.paint();
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 9);
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 0);
    }

    @Test
    public void extrasOpenTheirDialogsAndAboutAnswersFire() {
        Harness.mainMenu();
        Harness.choose(5);
        Harness.waitForMenu(1, 5);
        // Each of these four items opens a dialog that FIRE closes back to menu 5.
        int[] items = {28, 29, 120, 243};
        for (int i = 0; i < items.length; ++i) {
            Harness.choose(items[i]);
            Harness.waitForDialog();
            Harness.paint();
            Harness.press(Harness.FIRE);
            Harness.waitForMenu(1, 5);
        }

        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 0);
        Harness.choose(19);
        Harness.waitForDialog();
        // Item 19's dialog is closed with SELECT rather than FIRE.
        Harness.press(Harness.SELECT);
        Harness.waitForMenu(1, 0);
        // a dialog also ends when the canvas is hidden
        Harness.choose(19);
        Harness.waitForDialog();
        Mid.canvas.hideNotify();
        Mid.canvas.showNotify();
        Harness.waitForMenu(1, 0);
    }

    @Test
    public void exitNoStaysAndYesEndsTheMidlet() {
        Harness.mainMenu();
        Harness.choose(20);
        Harness.waitForDialog();
        // BACK declines the exit dialog and the loop keeps running.
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 0);
        assertTrue(GameCanvas.running);
        Harness.choose(20);
        Harness.waitForDialog();
        Harness.press(Harness.FIRE);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return !GameCanvas.running;
            }
        });
        // Restarts so later tests find a running MIDlet on the main menu.
        Harness.start();
        Harness.toMainMenu();
    }

    @Test
    public void moreGamesPagesThroughAndReturns() {
        Harness.mainMenu();
        Harness.choose(17);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return GameCanvas.screen == 5 && GameCanvas.promoPages != null;
            }
        });
        assertEquals(3, GameCanvas.promoPages.length);
        assertEquals("Puzzle corner", GameCanvas.promoPages[0].title);
        Harness.paint();
        Harness.pressAndWait(Harness.RIGHT);
        Harness.pressAndWait(Harness.RIGHT);
        Harness.pressAndWait(Harness.RIGHT);
        // Three RIGHT presses from page 0 end on page 2, not back on 0, so paging stops at the
        // last of the three pages.
        assertEquals(2, GameCanvas.promoPage);
        Harness.paint();
        Harness.pressAndWait(Harness.FIRE);
        assertTrue(GameCanvas.running);
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 0);
    }

    @Test
    public void worldCardMovesAndOpensTheLevelListWithLockedLevels() {
        Harness.mainMenu();
        // From level 3 with 12 unlocked, RIGHT moves the card to item 1, with a slot move either
        // still pending or already at slot 4.
        Game.level = 3;
        Game.unlocked = Math.max(Game.unlocked, 12);
        Harness.choose(1);
        Harness.waitForMenu(1, 1);
        Harness.choose(22);
        Harness.waitForMenu(1, 11);
        Harness.pressAndWait(Harness.RIGHT);
        assertEquals(1, GameCanvas.selectedItem);
        assertTrue(GameCanvas.pendingSlot != -1 || GameCanvas.selectedSlot == 4);
        Harness.paint();
        Harness.press(Harness.FIRE);
        // FIRE on page 1 opens menu 13 (12 + 1).
        Harness.waitForMenu(1, 13);
        Harness.paint();
        Game.unlocked = 12;
        // Item 91 is level 15 (76 + 15), above the 12 unlocked, so choosing it must leave the list
        // open after 200 ms.
        Harness.choose(91);
        Harness.sleep(200);
        assertEquals(13, GameCanvas.menu);
        assertEquals(1, GameCanvas.screen);
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 11);
        Harness.press(Harness.BACK);
        Harness.waitForMenu(1, 0);
    }

    @Test
    public void cheatUnlocksEveryLevel() {
        Harness.mainMenu();
        Game.unlocked = 0;
        // From 0 unlocked, these five keys pressed in turn on the main menu must set Game.unlocked
        // to 39.
        int[] keys = {57, 55, 49, 48, 51};
        for (int i = 0; i < keys.length; ++i) {
            Harness.pressAndWait(keys[i]);
        }

        assertEquals(39, Game.unlocked);
    }
}
