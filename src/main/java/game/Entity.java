package game;

import javax.microedition.lcdui.Graphics;

// 0 fire, 1 flower, 2 switch, 3 teleport (in front of the path), 5 ice, 6 fade (behind it),
// 10 the shot, 11 the hero
public class Entity {
    public int type;
    public int x;
    public int y;
    public int ballType;
    // a switch: the launcher side it moves to; ice and fade: the path position of their stretch
    public int position;

    public Entity(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g) {
        Sprite sprite;
        switch (this.type) {
            case 0:
                sprite = GameCanvas.obsFireSprite;
                break;
            case 1:
                sprite = GameCanvas.flowerSprite;
                break;
            case 2:
                sprite = GameCanvas.switchSprite;
                break;
            case 3:
                sprite = GameCanvas.teleportSprite;
                break;
            case 5:
                sprite = GameCanvas.iceSprite;
                break;
            case 6:
                sprite = GameCanvas.fadeSprite;
                break;
            case 11:
                GameCanvas.heroAnim.paint(g, 0, GameCanvas.clock, this.x, this.y, true);
                return;
            default:
                if (this.ballType < 0) {
                    Banner.paint(g, this.x, this.y, this.ballType);
                    return;
                }

                GameCanvas.ballSprite.setVariant(this.ballType);
                sprite = GameCanvas.ballSprite;
                break;
        }

        sprite.paint(g, 0, GameCanvas.clock, this.x, this.y, 0, true);
    }
}
