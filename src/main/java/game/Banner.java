/*
 * Draws a special ball with its sprite's animation 0 on the shared game clock; any type but -1 or
 * -2 shows the changer.
 */
package game;

import javax.microedition.lcdui.Graphics;

// the special balls: -1 bomb, -2 colour bomb, -3 colour changer
public final class Banner {
    public static void paint(Graphics g, int x, int y, int ballType) {
        Sprite sprite = ballType == -1 ? GameCanvas.ballPlainBombSprite
                : ballType == -2 ? GameCanvas.ballColorBombSprite : GameCanvas.ballChangerSprite;
        sprite.paint(g, 0, GameCanvas.clock, x, y, 0, true);
    }
}
