package game;

// where the hero shoots from: 0 or 4 top, 1 left, 2 right, 3 bottom
public final class Launcher {
    public static int side = 0;

    public static int x() {
        return side == 1 ? 22 : side == 2 ? 217 : 120;
    }

    public static int y() {
        return side == 1 || side == 2 ? 160 : side == 3 ? 297 : 22;
    }
}
