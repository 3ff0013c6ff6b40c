/*
 * Checks a first start on an empty store, with and without the logo, through to the main menu and
 * its scrolling list.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.playw.bubbleboom.Mid;

public class StartTest {
    @Test
    public void firstStartGoesThroughLanguageSoundAndIntroToTheMainMenu() {
        Harness.startFresh();
        assertEquals(4, GameCanvas.menu);
        Harness.paint();
        Harness.toMainMenu();
        assertEquals(0, Mid.language);
        // Eight items with lastItem below 7 means the list scrolls: seven DOWN presses reach item
        // 7, make it the last shown and move firstItem past 0.
        assertEquals(8, GameCanvas.currentItems.length);
        assertTrue(GameCanvas.lastItem < 7);
        Harness.paint();
        for (int i = 0; i < 7; ++i) {
            Harness.pressAndWait(Harness.DOWN);
        }

        assertEquals(7, GameCanvas.selectedItem);
        assertEquals(7, GameCanvas.lastItem);
        assertTrue(GameCanvas.firstItem > 0);
        Harness.pressAndWait(Harness.UP);
        assertEquals(6, GameCanvas.selectedItem);
    }

    @Test
    public void aStartWithTheLogoTurnedOffReachesTheMainMenu() {
        Mid.showLogo = false;
        try {
            Harness.startFresh();
            assertEquals(4, GameCanvas.menu);
            Harness.toMainMenu();
        } finally {
            // showLogo is static and shared with later tests, so it is restored even when the test
            // fails.
            Mid.showLogo = true;
        }
    }
}
