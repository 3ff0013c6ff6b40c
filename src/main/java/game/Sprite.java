/*
 * Reads a frame table of seven shorts per frame from the data header and can decode the PNG that
 * follows it. paint takes a frame's source rectangle and moves it down by variant whole frame
 * heights. It can also subtract the frame's origin, so that x, y give the origin instead of the
 * top-left corner.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// .ajo sprite: frame count, then per frame x, y, width, height, origin x, origin y, duration (shorts),
// then the PNG that holds the frames; variant v takes the frame v rows further down
public final class Sprite {
    private Image image;
    private short[] frames;
    private int variant = 0;

    public Sprite(byte[] data, int variant, boolean withImage) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int count = in.readShort();
            this.frames = new short[count * 7];
            for (int i = 0; i < this.frames.length; ++i) {
                this.frames[i] = in.readShort();
            }

            // The image starts after the 2-byte count and two bytes per short; for example, 3
            // frames give 21 shorts, so the offset is 44.
            int offset = 2 + this.frames.length * 2;
            if (withImage) {
                this.image = Image.createImage(data, offset, data.length - offset);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }

        // A negative variant keeps the default 0.
        if (variant >= 0) {
            this.variant = variant;
        }
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void paint(Graphics g, int frame, long time, int x, int y, int transform, boolean useOrigin) {
        int i = frame * 7;
        if (useOrigin) {
            x -= this.frames[i + 4];
            y -= this.frames[i + 5];
        }

        // For example, a frame at y 10 with height 20, drawn with variant 2, is read from y 50.
        g.drawRegion(this.image, this.frames[i], this.frames[i + 1] + this.variant * this.frames[i + 3],
                this.frames[i + 2], this.frames[i + 3], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getWidth(int frame) {
        return this.frames[frame * 7 + 2];
    }

    public int getHeight(int frame) {
        return this.frames[frame * 7 + 3];
    }

    /**
     * Returns the origin y, the sixth short, not the x.
     */
    public int getOffset(int frame) {
        return this.frames[frame * 7 + 5];
    }

    /**
     * The seventh short; paint does not use it.
     */
    public int getDuration(int frame) {
        return this.frames[frame * 7 + 6];
    }
}
