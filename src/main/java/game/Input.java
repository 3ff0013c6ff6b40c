package game;

import javax.microedition.lcdui.Canvas;

public final class Input {
    public boolean hasKeys = false;
    public int keyState = 0;
    // the characters of each digit key, then '*' and '#'; the key itself is the last one
    private final String[] keyTable;
    private final char[] keys = new char[32];
    private final int[] states = new int[32];
    private int head = 0;
    private int count = 0;

    public Input(String keys) {
        this.keyTable = GameCanvas.splitText(keys, '^');
    }

    public void keyPressed(int keyCode) {
        this.push(keyCode, 0);
    }

    public void keyReleased(int keyCode) {
        this.push(keyCode, 1);
    }

    private synchronized void push(int keyCode, int state) {
        char key;
        switch (keyCode) {
            case -5:
                key = '\u0000';
                break;
            case -7:
                key = '\u0001';
                break;
            case -6:
                key = '\u0002';
                break;
            case -3:
                key = '\u0003';
                break;
            case -4:
                key = '\u0004';
                break;
            case -1:
                key = '\u0005';
                break;
            case -2:
                key = '\u0006';
                break;
            case Canvas.KEY_STAR:
                key = this.tableKey(10);
                break;
            case Canvas.KEY_POUND:
                key = this.tableKey(11);
                break;
            default:
                if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
                    return;
                }

                key = this.tableKey(keyCode - Canvas.KEY_NUM0);
                break;
        }

        if (this.count == this.keys.length) {
            return;
        }

        int tail = (this.head + this.count) % this.keys.length;
        this.keys[tail] = key;
        this.states[tail] = state;
        ++this.count;
        this.hasKeys = true;
    }

    private char tableKey(int index) {
        String chars = this.keyTable[index];
        return chars.charAt(chars.length() - 1);
    }

    public synchronized char nextKey() {
        if (this.count == 0) {
            this.hasKeys = false;
            return '\uffff';
        }

        char key = this.keys[this.head];
        this.keyState = this.states[this.head];
        this.head = (this.head + 1) % this.keys.length;
        --this.count;
        this.hasKeys = this.count > 0;
        return key;
    }

    public synchronized void clear() {
        this.head = 0;
        this.count = 0;
        this.hasKeys = false;
    }
}
