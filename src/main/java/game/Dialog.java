package game;

import javax.microedition.lcdui.Graphics;

public final class Dialog {
    // 0 open, 1 answered, -1 ended because the canvas was hidden
    public int state = 0;
    public Font font;
    private String text;
    private String title;
    private int keys;

    public static int show(int type, int answer, char[] text, char[] title, Font font, GameCanvas canvas, int keys) {
        Dialog dialog = new Dialog();
        dialog.font = font;
        dialog.keys = keys;
        // the story dialog brings its own text
        dialog.text = type == 10 && text.length == 0 ? GameCanvas.strings[40] : new String(text);
        dialog.title = title == null ? null : new String(title);
        font.resetScroll();
        GameCanvas.input.clear();
        GameCanvas.dialog = dialog;
        int result = 0;

        while (dialog.state == 0) {
            canvas.repaint();
            canvas.serviceRepaints();
            while (GameCanvas.input.hasKeys) {
                char key = GameCanvas.input.nextKey();
                if (GameCanvas.input.keyState == 0 && (key == '\u0000' || key == '\u0002' || key == '5')) {
                    result = answer;
                    dialog.state = 1;
                } else if (GameCanvas.input.keyState == 0 && key == '\u0001') {
                    result = 0;
                    dialog.state = 1;
                }
            }

            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
            }
        }

        GameCanvas.dialog = null;
        GameCanvas.input.clear();
        return result;
    }

    public void paint(Graphics g) {
        GameCanvas.drawBackdrop(g);
        g.setClip(0, 0, 240, 320);
        GameCanvas.drawBand(g, 30, 260);
        int top = 44;
        if (this.title != null && this.title.length() > 0) {
            GameCanvas.headerFont.drawText(g, this.title, 0, top, 240, GameCanvas.headerFont.height, 17);
            top += GameCanvas.headerFont.height + 6;
        }

        this.font.drawScrolling(g, this.text.toCharArray(), 10, top, 220, 276 - top, 3);
        GameCanvas.drawSoftKeys(g, this.keys);
    }
}
