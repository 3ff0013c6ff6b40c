/*
 * Runs the real MIDlet on a headless emulator inside the test JVM and steers it as a player would.
 * Tests call start or startFresh, then walk menus with choose and the waitFor helpers, which poll
 * GameCanvas's static fields every 20 ms for up to 10 seconds. During play, hold pauses the loop
 * so chain and set can rewrite Game's private static fields by reflection, and shoot releases it
 * for one shot. All state is static, so every test class in the JVM shares one running MIDlet and
 * one record store.
 */
package game;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import game.playw.bubbleboom.Mid;

// starts the real MIDlet in-process and drives GameCanvas with key presses
public final class Harness {
    public static final int FIRE = -5;
    public static final int BACK = -7;
    public static final int SELECT = -6;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int UP = -1;
    public static final int DOWN = -2;
    /**
     * One record store id per JVM, taken from the clock, so a run never reads a store left by an
     * earlier run, while all tests of this run share it.
     */
    private static final String STORE = "test-" + System.currentTimeMillis();
    private static Graphics graphics;

    public interface Condition {
        boolean holds();
    }

    static {
        // Runs before any start, so the emulator keeps its files under target/home, the same
        // folder startFresh deletes from.
        System.setProperty("user.home", "target/home");
    }

    // a first start on a device that has never run the game
    public static void startFresh() {
        stop();
        delete(new File("target/home/.microemulator/" + STORE));
        start();
    }

    /**
     * Children go first because a non-empty folder can't be deleted; a missing path gives null
     * from listFiles and is skipped.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; ++i) {
            delete(children[i]);
        }

        file.delete();
    }

    private static void stop() {
        if (Mid.instance != null) {
            // Clears the loop flag, then gives the game thread 500 ms to see it before the next
            // start sets up a new one.
            GameCanvas.running = false;
            sleep(500);
            // A null instance makes mainMenu start the MIDlet again.
            Mid.instance = null;
            GameCanvas.subStep = 0;
        }
    }

    // a start of the MIDlet as a player starts it again; the store is kept between starts
    public static void start() {
        stop();
        Headless.main(new String[] {"--rms", "file", "--id", STORE, "--appclassloader", "system",
            "--propertiesjad", "game.jad", "game.playw.bubbleboom.Mid"});
        waitFor(new Condition() {
            public boolean holds() {
                // With && above ||, this is (screen 1, menu 4) or (screen 1, menu 3), the two
                // menus a start can open on.
                return GameCanvas.screen == 1 && GameCanvas.menu == 4 || GameCanvas.menu == 3 && GameCanvas.screen == 1;
            }
        });
    }

    // from a first start's language menu (or a later start's sound menu) to the main menu
    public static void toMainMenu() {
        // Menu 4 appears only on a first start; FIRE on it leads to menu 3, where a later start
        // already is.
        if (GameCanvas.menu == 4) {
            press(FIRE);
            waitFor(new Condition() {
                public boolean holds() {
                    return GameCanvas.menu == 3;
                }
            });
        }

        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.screen == 3;
            }
        });
        press(SELECT);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.screen == 1 && GameCanvas.menu == 0;
            }
        });
    }

    // the main menu of a running MIDlet, started first if need be
    public static void mainMenu() {
        // Null before the first test or after stop, so the MIDlet is started and walked to the
        // main menu.
        if (Mid.instance == null) {
            start();
            toMainMenu();
        }

        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.screen == 1 && GameCanvas.menu == 0 && GameCanvas.dialog == null;
            }
        });
    }

    // moves the selection to the item with this string id and selects it
    public static void choose(int id) {
        // Keeps the last matching index, since the loop doesn't stop at the first match.
        int index = -1;
        for (int i = 0; i < GameCanvas.currentItems.length; ++i) {
            if (GameCanvas.currentItems[i] == id) {
                index = i;
            }
        }

        if (index == -1) {
            throw new AssertionError("no item " + id);
        }

        // Each step waits for the key queue to drain; from item 0 to index 2 is two DOWN presses.
        // The closing FIRE isn't waited on, so callers wait for the next menu.
        while (GameCanvas.selectedItem < index) {
            pressAndWait(DOWN);
        }

        while (GameCanvas.selectedItem > index) {
            pressAndWait(UP);
        }

        press(FIRE);
    }

    public static void waitForMenu(final int screen, final int menu) {
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.screen == screen && GameCanvas.menu == menu && GameCanvas.dialog == null;
            }
        });
    }

    public static void waitForDialog() {
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.dialog != null;
            }
        });
    }

    public static void waitForMode(final int mode) {
        waitFor(new Condition() {
            public boolean holds() {
                return GameCanvas.screen == 2 && GameCanvas.gameMode == mode;
            }
        });
    }

    // from the main menu through the world card and the level list into play, then holds the loop still
    public static void playLevel(int level, boolean challenge) {
        mainMenu();
        if (challenge) {
            // Raises the unlock counters so the level can be picked; they only grow, so earlier
            // progress stays.
            Game.challengeUnlocked = Math.max(Game.challengeUnlocked, level);
            choose(246);
        } else {
            Game.level = Math.max(Game.level, 0);
            Game.unlocked = Math.max(Game.unlocked, level);
            choose(1);
            waitForMenu(1, 1);
            choose(22);
        }

        waitForMenu(1, 11);
        // Ten levels per world card page: level 23 takes two RIGHT presses, opens menu 14 and
        // picks item 99 (76 + 23).
        for (int i = 0; i < level / 10; ++i) {
            pressAndWait(RIGHT);
        }

        press(FIRE);
        waitForMenu(1, 12 + level / 10);
        choose(76 + level);
        waitForMode(8);
        press(FIRE);
        waitForMode(2);
        hold();
    }

    public static void hold() {
        // Stops the game loop; 100 ms lets a frame already running end before the caller edits
        // Game.
        Mid.canvas.paused = true;
        sleep(100);
    }

    public static void release() {
        Mid.canvas.paused = false;
    }

    // a still chain of these colours, 14 units apart from the given path position, with a loaded ball
    public static void chain(int[] colours, int first, int loaded, int aim) {
        int[] positions = (int[]) get("ballPositions");
        int[] colors = (int[]) get("ballColors");
        for (int i = 0; i < colours.length; ++i) {
            // + binds before <<, so this is (first + 14 i) shifted left 8 bits: first 92, i 1
            // gives 106 << 8 = 27136. Entries past colours.length stay as they were.
            positions[i] = first + 14 * i << 8;
            colors[i] = colours[i];
        }

        set("ballCount", new Integer(colours.length));
        set("ballsToCome", new Integer(0));
        set("speed", new Integer(0));
        set("aim", new Integer(aim));
        Game.starting = false;
        Game.hero.ballType = loaded;
        Game.activeShot = null;
    }

    public static int ballCount() {
        return ((Integer) get("ballCount")).intValue();
    }

    // fires the loaded ball and waits until the shot has landed or gone
    public static void shoot() {
        // The first wait also ends if play leaves mode 2, so a shot that ends the level doesn't
        // hang; the second waits for the shot to land or vanish before the loop is held again.
        release();
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return Game.activeShot != null || GameCanvas.gameMode != 2;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return Game.activeShot == null;
            }
        });
        hold();
    }

    public static void press(int key) {
        Mid.canvas.keyPressed(key);
        Mid.canvas.keyReleased(key);
    }

    public static void pressAndWait(int key) {
        press(key);
        waitFor(new Condition() {
            public boolean holds() {
                // False once the game has taken the key; the extra 100 ms passes before the caller
                // reads state.
                return !GameCanvas.input.hasKeys;
            }
        });
        sleep(100);
    }

    // the frame the player sees now, drawn off screen
    public static void paint() {
        if (graphics == null) {
            graphics = Image.createImage(240, 320).getGraphics();
        }

        Mid.canvas.paint(graphics);
    }

    public static void waitFor(Condition condition) {
        // A stuck wait fails with AssertionError after 10 seconds instead of hanging.
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }

            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object get(String name) {
        try {
            // The null target works only for static fields; any reflection failure becomes a
            // RuntimeException.
            Field field = Game.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(String name, Object value) {
        try {
            Field field = Game.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
