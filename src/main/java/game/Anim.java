/*
 * Paints one sprite animation against a caller-supplied clock: the first paint fixes the start
 * time, and once the animation's duration has elapsed it either restarts or is flagged finished
 * until reset.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Anim {
    private final Sprite sprite;
    private long startTime = -1L;
    private boolean finished = false;

    public Anim(Sprite sprite) {
        this.sprite = sprite;
    }

    public void paint(Graphics g, int anim, long time, int x, int y, boolean loop) {
        if (this.startTime < 0L) {
            this.startTime = time;
        }

        // Sprite time is elapsed since start; e.g. start 1000, duration 500, time 1500 restarts a
        // loop at 0.
        if (time - this.startTime >= this.sprite.getDuration(anim)) {
            if (loop) {
                this.startTime = time;
            } else {
                this.finished = true;
            }
        }

        this.sprite.paint(g, anim, time - this.startTime, x, y, 0, true);
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void reset() {
        this.startTime = -1L;
        this.finished = false;
    }
}
