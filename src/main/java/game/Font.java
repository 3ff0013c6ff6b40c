/*
 * Renders text in a platform proportional font set up from a small binary record. A single string
 * is placed by its anchor, and if it equals the current marquee text and is wider than the marquee
 * width it scrolls sideways. Blocks are word-wrapped and laid out line by line, scrolling upward
 * inside a clip when taller than their box. Each run is drawn as a shadow plus the main or dimmed
 * colour, and both scroll timers use wall-clock milliseconds.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// .ajo font: size (0 small, 1 medium, 2 large), bold (0/1), colour, dimmed colour, shadow colour, spacing;
// the glyphs are the platform's
public final class Font {
    public int height;
    public int spacing;
    private javax.microedition.lcdui.Font font;
    private int color;
    private int dimColor;
    private int shadowColor;
    private int style = 0;
    private String marquee;
    private int marqueeWidth;
    private long marqueeStart;
    private long scrollStart;

    public Font(byte[] data, int color) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int[] sizes = {javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.SIZE_MEDIUM,
                javax.microedition.lcdui.Font.SIZE_LARGE};
            // The first byte indexes this table, so only 0, 1 or 2 can be read.
            int size = sizes[in.readByte()];
            int face = in.readByte() == 1 ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN;
            this.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, face, size);
            this.color = in.readInt();
            this.dimColor = in.readInt();
            this.shadowColor = in.readInt();
            this.spacing = in.readByte();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }

        // Passing -1 keeps the colour read from the data; any other value replaces it.
        if (color != -1) {
            this.color = color;
        }

        this.height = this.font.getHeight();
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setMarquee(char[] chars, int width) {
        String text = new String(chars);
        // The timer restarts only when the text changes, so setting the same item every frame
        // keeps it scrolling; the width is updated on every call.
        if (!text.equals(this.marquee)) {
            this.marquee = text;
            this.marqueeStart = System.currentTimeMillis();
        }

        this.marqueeWidth = width;
    }

    public void resetScroll() {
        this.scrollStart = System.currentTimeMillis();
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        int width = this.font.stringWidth(s);
        if (width > this.marqueeWidth && s.equals(this.marquee)) {
            // the selected item is wider than the screen: it runs sideways
            int left = (anchor & Graphics.HCENTER) != 0 ? x - (this.marqueeWidth >> 1) : x;
            // The left edge is the centred or plain box edge; shift grows one pixel per 30 ms and
            // wraps at width + 20, e.g. width 300 after 9300 ms gives 310 % 320 = 310.
            int shift = (int) ((System.currentTimeMillis() - this.marqueeStart) / 30L % (width + 20));
            int top = this.top(y, this.height, anchor);
            this.draw(g, s, left - shift, top);
            // A second copy trails by width plus a 20-pixel gap so the loop reads continuously.
            this.draw(g, s, left - shift + width + 20, top);
            return;
        }

        this.draw(g, s, this.left(x, width, anchor), this.top(y, this.height, anchor));
    }

    public void drawText(Graphics g, String s, int x, int y, int w, int h, int anchor) {
        Vector lines = this.wrap(s, w - 4);
        // E.g. 3 lines, height 12, spacing 2 give 3 * 14 - 2 = 40.
        int total = lines.size() * (this.height + this.spacing) - this.spacing;
        // BOTTOM or VCENTER moves the reference to the box bottom or middle, then top() subtracts
        // all or half of the block height.
        this.drawLines(g, lines, x, this.top(y + ((anchor & Graphics.BOTTOM) != 0 ? h : (anchor & Graphics.VCENTER) != 0 ? h >> 1 : 0), total, anchor), w, anchor);
    }

    public void drawScrolling(Graphics g, char[] chars, int x, int y, int w, int h, int anchor) {
        String s = new String(chars);
        Vector lines = this.wrap(s, w - 4);
        int total = lines.size() * (this.height + this.spacing) - this.spacing;
        if (total <= h) {
            this.drawText(g, s, x, y, w, h, anchor);
            return;
        }

        // taller than the box: the text runs up through it
        int shift = (int) ((System.currentTimeMillis() - this.scrollStart) / 40L % (total + h));
        g.setClip(x, y, w, h);
        this.drawLines(g, lines, x, y + h - shift, w, anchor);
        // Restores the full 240x320 screen clip, not any earlier clip.
        g.setClip(0, 0, 240, 320);
    }

    private void drawLines(Graphics g, Vector lines, int x, int y, int w, int anchor) {
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            int width = this.font.stringWidth(line);
            // E.g. HCENTER, w 220 and a 100-pixel line give x + 60.
            int lineX = (anchor & Graphics.RIGHT) != 0 ? x + w - width : (anchor & Graphics.HCENTER) != 0 ? x + (w - width >> 1) : x;
            this.draw(g, line, lineX, y);
            y += this.height + this.spacing;
        }
    }

    /**
     * Greedy wrap: a newline always starts a line, words join while the line stays within w, and a
     * word wider than w sits unbroken on its own line.
     */
    private Vector wrap(String s, int w) {
        Vector lines = new Vector();
        String[] paragraphs = GameCanvas.splitText(s, '\n');
        for (int p = 0; p < paragraphs.length; ++p) {
            String[] words = paragraphs[p] == null ? new String[] {null} : GameCanvas.splitText(paragraphs[p], ' ');
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < words.length; ++i) {
                if (words[i] == null) {
                    continue;
                }

                if (line.length() > 0 && this.font.stringWidth(line.toString() + " " + words[i]) > w) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }

                if (line.length() > 0) {
                    line.append(' ');
                }

                line.append(words[i]);
            }

            // Each paragraph adds its last line even if empty, so a null or blank paragraph keeps
            // its blank line.
            lines.addElement(line.toString());
        }

        return lines;
    }

    private int left(int x, int width, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - width;
        }

        return (anchor & Graphics.HCENTER) != 0 ? x - (width >> 1) : x;
    }

    private int top(int y, int height, int anchor) {
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - height;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            return y - (height >> 1);
        }

        // BASELINE subtracts the font's baseline offset; with no vertical bit y is already the
        // top.
        return (anchor & Graphics.BASELINE) != 0 ? y - this.font.getBaselinePosition() : y;
    }

    /**
     * The shadow goes one pixel right and down first. Then the text is drawn over it in the dimmed
     * colour for style 1, otherwise the normal one, always TOP|LEFT since callers have already
     * applied the anchor.
     */
    private void draw(Graphics g, String s, int x, int y) {
        g.setFont(this.font);
        g.setColor(this.shadowColor);
        g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(this.style == 1 ? this.dimColor : this.color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
