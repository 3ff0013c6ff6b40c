/*
 * Keeps one MIDI Player per resource name and plays at most one at a time. load gives each name a
 * fixed index into two parallel vectors, building a realized, prefetched player the first time, or
 * null if that fails. play stops whatever is current, rebuilds a closed player, rewinds it and
 * starts it once or looping. The single instance listens on every player, so playerUpdate can
 * clear current when the tracked track reaches its end.
 */
package game;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Music implements PlayerListener {
    private static Music instance;
    private static Vector names = new Vector();
    private static Vector players = new Vector();
    private static int current = -1;
    // true while no looping track has been started
    public boolean idle = true;

    public static Music getInstance() {
        if (instance == null) {
            instance = new Music();
        }

        return instance;
    }

    public static int load(String name) {
        // A repeated name returns its first index, so no second player is built; names and players
        // always grow together and keep matching indexes.
        int id = names.indexOf(name);
        if (id != -1) {
            return id;
        }

        names.addElement(name);
        // A failed create stores null, which keeps the index valid; play then returns without
        // sound.
        players.addElement(create(name));
        return players.size() - 1;
    }

    private static Player create(String name) {
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream(GameCanvas.loadBytes(name)), "audio/midi");
            player.realize();
            player.prefetch();
            player.addPlayerListener(getInstance());
            return player;
        } catch (Throwable e) {
            return null;
        }
    }

    public void play(int id, boolean loop) {
        this.stop();
        Player player = (Player) players.elementAt(id);
        if (player != null && player.getState() == Player.CLOSED) {
            // the host closes a player that has played to its end
            player = create((String) names.elementAt(id));
            players.setElementAt(player, id);
        }

        if (player == null) {
            return;
        }

        try {
            player.setMediaTime(0L);
            // -1 loops without end, 1 plays once.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
            current = id;
        } catch (Throwable e) {
            // If starting throws, nothing counts as current, so a later stop has nothing to stop.
            current = -1;
        }
    }

    public void stop() {
        if (current != -1) {
            try {
                ((Player) players.elementAt(current)).stop();
            } catch (Throwable e) {
            }
        }

        current = -1;
        this.idle = true;
    }

    public static int currentTrack() {
        return current;
    }

    public void playerUpdate(Player player, String event, Object data) {
        // Only the end of the tracked player clears current; a player that was already replaced is
        // ignored.
        if (PlayerListener.END_OF_MEDIA.equals(event) && current != -1 && players.elementAt(current) == player) {
            current = -1;
        }
    }
}
