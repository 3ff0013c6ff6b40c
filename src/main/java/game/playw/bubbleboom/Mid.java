/*
 * Entry point of the MIDlet. On its first start it restores settings and game progress and reads
 * the promotion options from the application properties. It then shows a new GameCanvas and runs
 * the canvas loop on a separate thread, quitting when that loop returns. Each named record store
 * keeps its data as record 1: settings hold the language and the sound flag. destroyApp clears the
 * canvas running flag and saves settings, on quit and whenever the platform destroys the MIDlet.
 */
package game.playw.bubbleboom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import game.Game;
import game.GameCanvas;

public final class Mid extends MIDlet implements Runnable {
    public static Mid instance;
    public static GameCanvas canvas;
    public static int language = -1;
    public static boolean soundOn = true;
    public static String[] languageCodes = {"en"};
    public static String[] languageNames = {"English"};
    public static short[] languageMenu = {0};
    public static String version;
    public static boolean promoAtStart;
    public static boolean promoOnExit;
    public static boolean promoReturnsToMenu;
    public static boolean promoPaging;
    public static boolean promoLinks;
    public static String promoMode;
    public static String promoUrl;
    public static int promoPageCount;
    public static boolean showLogo = true;
    public static boolean cheatsEnabled = true;
    public static boolean keepRunning = true;

    protected void startApp() {
        // A second startApp, as after a pause, must not build another canvas or thread.
        if (instance == this) {
            return;
        }

        instance = this;
        // These are defaults; loadSettings replaces them only when a settings record exists.
        language = -1;
        soundOn = true;
        loadSettings();
        Game.loadProgress();
        version = getAppProperty("MIDlet-Version");
        promoAtStart = "true".equals(getAppProperty("Promo-At-Start"));
        promoOnExit = "true".equals(getAppProperty("Promo-On-Exit"));
        promoReturnsToMenu = "true".equals(getAppProperty("Promo-Returns-To-Menu"));
        promoPaging = "true".equals(getAppProperty("Promo-Paging"));
        promoLinks = "true".equals(getAppProperty("Promo-Links"));
        promoMode = getAppProperty("Promo-Mode");
        promoUrl = getAppProperty("Promo-Url");
        // Promo-Pages must be present and numeric, or parseInt throws here and the start fails.
        promoPageCount = Integer.parseInt(getAppProperty("Promo-Pages"));
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        // The loop runs on its own thread so that startApp can return to the platform at once.
        new Thread(this).start();
    }

    public void run() {
        canvas.runLoop();
        // Reached once runLoop returns; the MIDlet saves settings and ends.
        quit();
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        saveSettings();
    }

    public static GameCanvas.Page getPromoPage(int index) {
        // Property pages count from 1, so index 0 reads Promo-1-Title, Promo-1-Text, Promo-1-Url
        // and Promo-1-Image.
        String key = "Promo-" + (index + 1) + "-";
        GameCanvas.Page page = new GameCanvas.Page();
        page.title = instance.getAppProperty(key + "Title");
        page.text = instance.getAppProperty(key + "Text");
        page.url = instance.getAppProperty(key + "Url");
        String image = instance.getAppProperty(key + "Image");
        // Without an Image property, page.image stays unset.
        if (image != null) {
            page.image = GameCanvas.loadImage(image);
        }

        return page;
    }

    private static void loadSettings() {
        byte[] data = readRecord("settings");
        if (data == null) {
            return;
        }

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Fields are read in the order saveSettings writes them; a short record keeps whatever
            // was read before the error.
            language = in.readInt();
            soundOn = in.readBoolean();
        } catch (Exception e) {
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(language);
            out.writeBoolean(soundOn);
            writeRecord("settings", bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    public static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Only record 1 is used; an empty store gives null, and so does any error.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Record 1 is overwritten once it exists, so each store keeps a single record; errors
            // are dropped.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
