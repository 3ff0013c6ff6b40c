package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.playw.bubbleboom.Mid;

public final class Game {
    // ball positions are path units << SHIFT; balls are 14 units apart
    private static final int SHIFT = 8;
    private static final int SPACING = 14 << SHIFT;
    public static int level = -1;
    public static boolean challengeMode = false;
    public static int[] pathPoints = new int[4];
    public static int pathLength = 14;
    public static int unlocked = 0;
    public static int challengeUnlocked = 0;
    // one bit for each challenge level won
    public static long challengeWins = 0L;
    public static Entity hero;
    public static int score;
    public static int[] levelScores = new int[40];
    public static int[] comboCounts = new int[40];
    public static int[] chainCounts = new int[40];
    public static long startTime;
    public static long levelTime;
    public static int timeLimit;
    public static int targetScore;
    public static int goalType;
    public static int goalCount;
    public static int goalVariant;
    public static int clearedCount;
    public static int lives;
    // -1 once done: [0] intro cutscene, [1] aim and fire hint, [2] goal hint
    public static int[] hintFlags = new int[3];
    public static Vector entities = new Vector();
    public static Vector items = new Vector();
    public static Entity activeShot;
    public static boolean letterbox;
    public static int letterboxTop;
    public static int letterboxBottom;
    public static long shakeUntil;
    public static long flashUntil;
    public static boolean musicRestart;
    public static boolean starting;
    public static boolean hasSavedGame;
    public static long savedTime;
    public static int touchState;
    private static String[] levelTable;
    private static GameCanvas canvas;
    private static Random random = new Random();
    private static int[] ballPositions = new int[256];
    private static int[] ballColors = new int[256];
    private static int ballCount;
    private static int ballsToCome;
    private static int colours;
    private static int speed;
    private static int aim;
    private static int turning;
    private static int shotX;
    private static int shotY;
    private static int shotDX;
    private static int shotDY;
    private static Entity passedEntity;
    private static int combo;
    private static long pausedElapsed;
    private static long hintTime;
    private static int flashFrame;
    private static long nextBonusTime;
    private String[] fields;
    public int goalValue;
    public int bonusCount;
    public int[] bonusPositions = new int[4];
    public long[] bonusExpiry = new long[2];
    public int[] bonusFrames = new int[2];
    public int[] breakPositions = new int[8];
    private long[] breakExpiry = new long[8];
    // per spark: x << 10, y << 10, dx, dy, life in ms
    public int[][][] sparkGroups = new int[4][12][5];
    // -1 idle, 0 lightning, 1 fire trail
    public int[] sparkTypes = {-1, -1, -1, -1};
    public String message = "";
    public int messageX = 10;
    public int messageY;
    public int messageWidth = 220;
    public int[] popupX = new int[5];
    public int[] popupY = new int[5];
    public StringBuffer[] popupTexts = {new StringBuffer(), new StringBuffer(), new StringBuffer(), new StringBuffer(), new StringBuffer()};
    public int comboX;
    public int comboY;
    public StringBuffer comboText = new StringBuffer();

    public Game(GameCanvas canvas) {
        this(canvas, level + 1, false);
    }

    public Game(GameCanvas canvas, int number, boolean challenge) {
        Game.canvas = canvas;
        level = number;
        challengeMode = challenge;
        lives = challenge ? 1 : 3;
        if (!challenge) {
            hintFlags[0] = -1;
        }

        this.fields = GameCanvas.splitText(levelTable[number], ' ');
        this.loadPath(GameCanvas.splitText(this.fields[7], ';'));
        entities.removeAllElements();
        if (this.fields.length > 8) {
            String[] placed = GameCanvas.splitText(this.fields[8], ';');
            for (int i = 0; i < placed.length; ++i) {
                String[] values = GameCanvas.splitText(placed[i], ',');
                Entity entity = new Entity(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]));
                entity.position = values.length > 3 ? Integer.parseInt(values[3]) : nearestPosition(entity.x, entity.y);
                entities.addElement(entity);
                this.loadObstacle(entity.type);
            }
        }

        GameCanvas.bgImage = GameCanvas.loadImage("world" + (number / 10 + 1) + ".png");
        this.setUp();
    }

    private void loadObstacle(int type) {
        String[] files = {"Obs_fire.ajo", "CC_flower.ajo", "switch.ajo", "Teleport.ajo", null, "Speeder_Ice.ajo", "Fade.ajo"};
        Sprite sprite = new Sprite(GameCanvas.loadBytes(files[type]), -1, true);
        switch (type) {
            case 0:
                GameCanvas.obsFireSprite = sprite;
                break;
            case 1:
                GameCanvas.flowerSprite = sprite;
                break;
            case 2:
                GameCanvas.switchSprite = sprite;
                break;
            case 3:
                GameCanvas.teleportSprite = sprite;
                break;
            case 5:
                GameCanvas.iceSprite = sprite;
                break;
            default:
                GameCanvas.fadeSprite = sprite;
                break;
        }
    }

    // the corners become one point every 14 path units
    private void loadPath(String[] corners) {
        Vector points = new Vector();
        int since = 0;
        int lastX = 0;
        int lastY = 0;
        for (int i = 0; i < corners.length; ++i) {
            String[] xy = GameCanvas.splitText(corners[i], ',');
            int x = Integer.parseInt(xy[0]);
            int y = Integer.parseInt(xy[1]);
            if (i == 0) {
                points.addElement(new int[] {x, y});
            } else {
                int length = sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY));
                int d = 14 - since;
                for (; d <= length; d += 14) {
                    points.addElement(new int[] {lastX + (x - lastX) * d / length, lastY + (y - lastY) * d / length});
                }

                since = length - (d - 14);
            }

            lastX = x;
            lastY = y;
        }

        pathPoints = new int[points.size() * 2];
        for (int i = 0; i < points.size(); ++i) {
            int[] point = (int[]) points.elementAt(i);
            pathPoints[i * 2] = point[0];
            pathPoints[i * 2 + 1] = point[1];
        }

        pathLength = (points.size() - 1) * 14;
    }

    private void setUp() {
        Launcher.side = Integer.parseInt(this.fields[0]);
        goalType = challengeMode ? 2 : Integer.parseInt(this.fields[1]);
        int goalNumber = Integer.parseInt(this.fields[2]);
        goalVariant = Integer.parseInt(this.fields[3]);
        goalCount = goalNumber;
        timeLimit = goalNumber * 1000;
        targetScore = goalNumber;
        this.goalValue = goalNumber;
        colours = Integer.parseInt(this.fields[4]);
        ballsToCome = Integer.parseInt(this.fields[5]);
        speed = Integer.parseInt(this.fields[6]);
        ballCount = 0;
        score = 0;
        clearedCount = 0;
        comboCounts[level] = 0;
        chainCounts[level] = 0;
        combo = 0;
        activeShot = null;
        passedEntity = null;
        turning = 0;
        hero = new Entity(11, Launcher.x(), Launcher.y());
        hero.ballType = random.nextInt(colours);
        aim = startAim();
        this.bonusCount = 0;
        for (int i = 0; i < this.breakPositions.length; ++i) {
            this.breakPositions[i] = Integer.MAX_VALUE;
        }

        for (int i = 0; i < 4; ++i) {
            this.sparkTypes[i] = -1;
        }

        for (int i = 0; i < 5; ++i) {
            this.popupY[i] = 0;
        }

        for (int i = 3; i < GameCanvas.starData.length; i += 5) {
            GameCanvas.starData[i] = -1;
        }

        for (int i = 3; i < GameCanvas.particleData.length; i += 7) {
            GameCanvas.particleData[i] = -1;
        }

        this.comboY = 0;
        this.messageY = 0;
        shakeUntil = 0L;
        flashUntil = 0L;
        letterbox = false;
        starting = true;
        hasSavedGame = false;
        GameCanvas.gameMode = 1;
    }

    private static int startAim() {
        return Launcher.side == 1 ? 0 : Launcher.side == 2 ? 180 : Launcher.side == 3 ? 270 : 90;
    }

    public static void loadLevels() {
        if (levelTable == null) {
            try {
                levelTable = GameCanvas.splitText(new String(GameCanvas.loadBytes("levels.dat"), "UTF-8").trim(), '\n');
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        }
    }

    public static long fromFixed(long value, int bits) {
        return value >> bits;
    }

    public static int interpolate(int from, int to, long start, long end, long time) {
        return (int) (from + (to - from) * (time - start) / (end - start));
    }

    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }

        int root = value;
        int next = (root + 1) >> 1;
        while (next < root) {
            root = next;
            next = (root + value / root) >> 1;
        }

        return root;
    }

    private static int pointX(int position) {
        int point = position / 14 << 1;
        return interpolate(pathPoints[point], pathPoints[point + 2], 0L, 1024L, (position % 14 << 10) / 14);
    }

    private static int pointY(int position) {
        int point = position / 14 << 1;
        return interpolate(pathPoints[point + 1], pathPoints[point + 3], 0L, 1024L, (position % 14 << 10) / 14);
    }

    private static int nearestPosition(int x, int y) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < pathPoints.length; i += 2) {
            int distance = (pathPoints[i] - x) * (pathPoints[i] - x) + (pathPoints[i + 1] - y) * (pathPoints[i + 1] - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i / 2 * 14;
            }
        }

        return best;
    }

    // whether a position lies on the stretch of an ice (5) or fade (6) entity
    private static boolean onStretch(int type, int position) {
        for (int i = 0; i < entities.size(); ++i) {
            Entity entity = (Entity) entities.elementAt(i);
            if (entity.type == type && Math.abs(entity.position - position) <= 42) {
                return true;
            }
        }

        return false;
    }

    public static void paintChain(Graphics g) {
        g.setClip(0, 0, 240, 320);
        int count = ballCount;
        for (int i = 0; i < count; ++i) {
            int position = ballPositions[i] >> SHIFT;
            if (position >= 0 && position < pathLength && !onStretch(6, position)) {
                GameCanvas.ballSprite.setVariant(ballColors[i]);
                GameCanvas.ballSprite.paint(g, 0, GameCanvas.clock, pointX(position), pointY(position), 0, true);
            }
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (GameCanvas.gameMode == 2) {
            g.setColor(16777215);
            double angle = Math.toRadians(aim);
            for (int i = 2; i < 7; ++i) {
                g.fillRect(hero.x + (int) (Math.cos(angle) * i * 16) - 1, hero.y + (int) (Math.sin(angle) * i * 16) - 1, 3, 3);
            }
        }

        hero.paint(g);
        Entity shot = activeShot;
        if (shot != null) {
            shot.paint(g);
        }

        GameCanvas.drawItems(g);
    }

    public static void updateFlash() {
        ++flashFrame;
    }

    public static void paintFlash(Graphics g) {
        if ((flashFrame & 1) == 0) {
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 6);
            g.fillRect(0, 314, 240, 6);
            g.fillRect(0, 0, 6, 320);
            g.fillRect(234, 0, 6, 320);
        }
    }

    public void update() {
        long now = GameCanvas.clock;
        switch (GameCanvas.gameMode) {
            case 1:
                GameCanvas.hintText = GameCanvas.strings[76 + level];
                GameCanvas.hudText = goalType == 0 ? GameCanvas.format(50, goalCount, GameCanvas.strings[54 + goalVariant])
                        : GameCanvas.format(50 + goalType, this.goalValue, "");
                letterbox = true;
                letterboxTop = 30;
                letterboxBottom = 290;
                GameCanvas.gameMode = 8;
                break;
            case 2:
                aim = (aim + turning * 3 + 360) % 360;
                this.moveChain();
                this.moveShot();
                this.updateBonuses(now);
                this.updateHints(now);
                this.checkEnd(now);
                break;
            case 3:
                if (ballCount > 0 && (now / 30L & 1L) == 0L) {
                    this.addBreak(ballPositions[ballCount - 1] >> SHIFT, now);
                    --ballCount;
                }
                break;
            default:
                break;
        }

        this.updateEffects(now);
    }

    public void handleInput() {
        Input input = GameCanvas.input;
        while (input.hasKeys) {
            char key = input.nextKey();
            boolean pressed = input.keyState == 0;
            switch (GameCanvas.gameMode) {
                case 2:
                    // left turns the aim toward the screen's left from the top, counterclockwise elsewhere
                    int left = Launcher.side == 0 || Launcher.side == 4 ? 1 : -1;
                    if (key == '\u0003' || key == '4') {
                        turning = pressed ? left : 0;
                    } else if (key == '\u0004' || key == '6') {
                        turning = pressed ? -left : 0;
                    } else if (pressed && (key == '\u0000' || key == '5')) {
                        this.fire();
                    } else if (pressed && key == '\u0001') {
                        pause();
                        return;
                    }
                    break;
                case 8:
                    if (pressed) {
                        letterbox = false;
                        startTime = GameCanvas.clock;
                        nextBonusTime = startTime + 10000L;
                        GameCanvas.gameMode = 2;
                    }
                    break;
                case 3:
                    if (pressed && ballCount == 0) {
                        if (challengeMode) {
                            this.finish();
                            return;
                        }

                        GameCanvas.gameMode = 4;
                    }
                    break;
                case 4:
                    if (pressed) {
                        this.finish();
                        return;
                    }
                    break;
                case 5:
                    if (pressed) {
                        this.loseLife();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void fire() {
        if (activeShot != null) {
            return;
        }

        activeShot = new Entity(10, hero.x, hero.y);
        activeShot.ballType = hero.ballType;
        double angle = Math.toRadians(aim);
        shotX = hero.x << 10;
        shotY = hero.y << 10;
        shotDX = (int) (Math.cos(angle) * 6144.0);
        shotDY = (int) (Math.sin(angle) * 6144.0);
        passedEntity = null;
        hero.ballType = nextColour();
        if (level == 0 && !challengeMode && hintFlags[1] != -1) {
            hintFlags[1] = -1;
            hintTime = GameCanvas.clock;
        }
    }

    // a colour still in the chain
    private static int nextColour() {
        return ballCount > 0 ? ballColors[random.nextInt(ballCount)] : random.nextInt(colours);
    }

    private static void insertBall(int index, int position, int colour) {
        System.arraycopy(ballPositions, index, ballPositions, index + 1, ballCount - index);
        System.arraycopy(ballColors, index, ballColors, index + 1, ballCount - index);
        ballPositions[index] = position;
        ballColors[index] = colour;
        ++ballCount;
    }

    private static void removeBalls(int index, int count) {
        System.arraycopy(ballPositions, index + count, ballPositions, index, ballCount - index - count);
        System.arraycopy(ballColors, index + count, ballColors, index, ballCount - index - count);
        ballCount -= count;
    }

    // the rear of the chain pushes; balls ahead of a gap wait until it closes
    private void moveChain() {
        while (ballsToCome > 0 && (ballCount == 0 || ballPositions[0] >= SPACING)) {
            insertBall(0, ballCount == 0 ? 0 : ballPositions[0] - SPACING, random.nextInt(colours));
            --ballsToCome;
        }

        if (ballCount == 0) {
            return;
        }

        int step = speed;
        if (starting && ballPositions[ballCount - 1] < (pathLength << SHIFT) / 4) {
            step *= 5;
        } else {
            starting = false;
        }

        for (int i = 0; i < ballCount; ++i) {
            if (onStretch(5, ballPositions[i] >> SHIFT)) {
                step <<= 1;
                break;
            }
        }

        ballPositions[0] += step;
        for (int i = 1; i < ballCount; ++i) {
            int gap = ballPositions[i] - ballPositions[i - 1];
            if (gap < SPACING) {
                ballPositions[i] = ballPositions[i - 1] + SPACING;
                // the gap closed this step: matching colours on both sides pop as a chain
                if (gap + step > SPACING && ballColors[i] == ballColors[i - 1] && this.match(i, true)) {
                    return;
                }
            }
        }
    }

    private static boolean touching(int index) {
        return ballPositions[index + 1] - ballPositions[index] <= SPACING + 4;
    }

    private boolean match(int index, boolean chain) {
        int colour = ballColors[index];
        int first = index;
        int last = index;
        while (first > 0 && ballColors[first - 1] == colour && touching(first - 1)) {
            --first;
        }

        while (last < ballCount - 1 && ballColors[last + 1] == colour && touching(last)) {
            ++last;
        }

        if (last - first < 2) {
            return false;
        }

        if (chain) {
            ++chainCounts[level];
        }

        this.pop(first, last);
        return true;
    }

    private void pop(int first, int last) {
        long now = GameCanvas.clock;
        int count = last - first + 1;
        int middle = ballPositions[(first + last) / 2] >> SHIFT;
        score += count * 10;
        for (int i = first; i <= last; ++i) {
            if (goalType == 0 && ballColors[i] == goalVariant) {
                ++clearedCount;
            }

            int position = ballPositions[i] >> SHIFT;
            if (position >= 0 && position < pathLength) {
                this.addBreak(position, now);
                this.addStar(pointX(position), pointY(position));
            }
        }

        if (middle >= 0 && middle < pathLength) {
            for (int i = 0; i < 5; ++i) {
                if (this.popupY[i] == 0) {
                    this.popupX[i] = pointX(middle);
                    this.popupY[i] = pointY(middle);
                    this.popupTexts[i].setLength(0);
                    this.popupTexts[i].append('+').append(count * 10);
                    break;
                }
            }
        }

        removeBalls(first, count);
    }

    private void addBreak(int position, long now) {
        for (int i = 0; i < this.breakPositions.length; ++i) {
            if (this.breakExpiry[i] < now) {
                this.breakPositions[i] = position;
                this.breakExpiry[i] = now + 300L;
                return;
            }
        }
    }

    private void addStar(int x, int y) {
        for (int i = 0; i < GameCanvas.starData.length; i += 5) {
            if (GameCanvas.starData[i + 3] < 0) {
                GameCanvas.starData[i] = x << 10;
                GameCanvas.starData[i + 1] = y << 10;
                GameCanvas.starData[i + 2] = 20;
                GameCanvas.starData[i + 4] = (int) System.currentTimeMillis();
                GameCanvas.starData[i + 3] = 0;
                return;
            }
        }
    }

    private void addSparks(int type, int x, int y, int[] targets) {
        int group = 0;
        while (group < 3 && this.sparkTypes[group] != -1) {
            ++group;
        }

        int[][] sparks = this.sparkGroups[group];
        for (int i = 0; i < sparks.length; ++i) {
            sparks[i][0] = x << 10;
            sparks[i][1] = y << 10;
            if (type == 0) {
                sparks[i][2] = i * 2 < targets.length ? targets[i * 2] - x : 0;
                sparks[i][3] = i * 2 < targets.length ? targets[i * 2 + 1] - y : 0;
                sparks[i][4] = i * 2 < targets.length ? 300 : 0;
            } else {
                sparks[i][2] = random.nextInt() % 4096;
                sparks[i][3] = random.nextInt() % 4096;
                sparks[i][4] = 500;
            }
        }

        this.sparkTypes[group] = type;
    }

    private void moveShot() {
        for (int step = 0; step < 2 && activeShot != null; ++step) {
            shotX += shotDX;
            shotY += shotDY;
            int x = shotX >> 10;
            int y = shotY >> 10;
            activeShot.x = x;
            activeShot.y = y;
            if (x < -10 || x > 250 || y < -10 || y > 330) {
                activeShot = null;
                combo = 0;
                return;
            }

            if (this.passObstacles(x, y)) {
                return;
            }

            this.collectBonus(x, y);
            int hit = -1;
            int nearest = 169;
            for (int i = 0; i < ballCount; ++i) {
                int position = ballPositions[i] >> SHIFT;
                if (position >= 0 && position < pathLength) {
                    int dx = pointX(position) - x;
                    int dy = pointY(position) - y;
                    if (dx * dx + dy * dy < nearest) {
                        nearest = dx * dx + dy * dy;
                        hit = i;
                    }
                }
            }

            if (hit != -1) {
                this.land(hit, x, y);
            }
        }
    }

    // what the shot meets on its way; true when it is used up
    private boolean passObstacles(int x, int y) {
        Entity inside = null;
        for (int i = 0; i < entities.size(); ++i) {
            Entity entity = (Entity) entities.elementAt(i);
            if (entity.type > 3 || (entity.x - x) * (entity.x - x) + (entity.y - y) * (entity.y - y) >= 256) {
                continue;
            }

            inside = entity;
            if (entity == passedEntity) {
                continue;
            }

            switch (entity.type) {
                case 0:
                    this.addSparks(1, x, y, null);
                    activeShot = null;
                    combo = 0;
                    return true;
                case 1:
                    if (activeShot.ballType >= 0) {
                        activeShot.ballType = (activeShot.ballType + 1 + random.nextInt(colours - 1)) % colours;
                    }
                    break;
                case 2:
                    Launcher.side = entity.position;
                    hero.x = Launcher.x();
                    hero.y = Launcher.y();
                    aim = startAim();
                    activeShot = null;
                    return true;
                default:
                    for (int j = 0; j < entities.size(); ++j) {
                        Entity other = (Entity) entities.elementAt(j);
                        if (other != entity && other.type == 3) {
                            shotX = other.x << 10;
                            shotY = other.y << 10;
                            inside = other;
                            break;
                        }
                    }
                    break;
            }
        }

        passedEntity = inside;
        return false;
    }

    private void land(int hit, int x, int y) {
        int type = activeShot.ballType;
        activeShot = null;
        boolean popped;
        if (type == -1) {
            popped = this.bomb(hit, x, y);
        } else if (type == -2) {
            popped = this.colourBomb(hit, x, y);
        } else if (type == -3) {
            if (hit > 0) {
                ballColors[hit - 1] = ballColors[hit];
            }

            if (hit < ballCount - 1) {
                ballColors[hit + 1] = ballColors[hit];
            }

            popped = this.match(hit, false);
        } else {
            int position = ballPositions[hit] >> SHIFT;
            int aheadX = pointX(Math.min(position + 7, pathLength - 1)) - x;
            int aheadY = pointY(Math.min(position + 7, pathLength - 1)) - y;
            int behindX = pointX(Math.max(position - 7, 0)) - x;
            int behindY = pointY(Math.max(position - 7, 0)) - y;
            boolean ahead = aheadX * aheadX + aheadY * aheadY < behindX * behindX + behindY * behindY;
            int index = ahead ? hit + 1 : hit;
            insertBall(index, ahead ? ballPositions[hit] + SPACING : ballPositions[hit], type);
            for (int i = index + 1; i < ballCount && ballPositions[i] < ballPositions[i - 1] + SPACING; ++i) {
                ballPositions[i] = ballPositions[i - 1] + SPACING;
            }

            popped = this.match(index, false);
        }

        if (!popped) {
            combo = 0;
            return;
        }

        ++combo;
        if (combo >= 2) {
            ++comboCounts[level];
            this.comboText.setLength(0);
            this.comboText.append(GameCanvas.format(62, combo, ""));
            this.comboX = x;
            this.comboY = y;
        }
    }

    private boolean bomb(int hit, int x, int y) {
        int centre = ballPositions[hit];
        int first = hit;
        int last = hit;
        while (first > 0 && centre - ballPositions[first - 1] <= 2 * SPACING) {
            --first;
        }

        while (last < ballCount - 1 && ballPositions[last + 1] - centre <= 2 * SPACING) {
            ++last;
        }

        this.pop(first, last);
        GameCanvas.exploding = true;
        GameCanvas.explosionX = x;
        GameCanvas.explosionY = y;
        shakeUntil = GameCanvas.clock + 400L;
        flashUntil = GameCanvas.clock + 200L;
        this.addSparks(1, x, y, null);
        return true;
    }

    private boolean colourBomb(int hit, int x, int y) {
        int colour = ballColors[hit];
        int[] targets = new int[24];
        int found = 0;
        for (int i = ballCount - 1; i >= 0; --i) {
            if (ballColors[i] == colour) {
                int position = ballPositions[i] >> SHIFT;
                if (found < 24 && position >= 0 && position < pathLength) {
                    targets[found++] = pointX(position);
                    targets[found++] = pointY(position);
                }

                this.pop(i, i);
            }
        }

        int[] used = new int[found];
        System.arraycopy(targets, 0, used, 0, found);
        this.addSparks(0, x, y, used);
        return true;
    }

    private void collectBonus(int x, int y) {
        for (int i = 0; i < this.bonusCount; ++i) {
            int dx = this.bonusPositions[i * 2] - x;
            int dy = this.bonusPositions[i * 2 + 1] - y;
            if (dx * dx + dy * dy < 196) {
                hero.ballType = -1 - this.bonusFrames[i];
                this.removeBonus(i);
                return;
            }
        }
    }

    private void removeBonus(int index) {
        --this.bonusCount;
        for (int i = index; i < this.bonusCount; ++i) {
            this.bonusPositions[i * 2] = this.bonusPositions[i * 2 + 2];
            this.bonusPositions[i * 2 + 1] = this.bonusPositions[i * 2 + 3];
            this.bonusExpiry[i] = this.bonusExpiry[i + 1];
            this.bonusFrames[i] = this.bonusFrames[i + 1];
        }
    }

    // an item now and then at a free spot, gone after 15 s
    private void updateBonuses(long now) {
        for (int i = this.bonusCount - 1; i >= 0; --i) {
            if (this.bonusExpiry[i] < now) {
                this.removeBonus(i);
            }
        }

        if (now < nextBonusTime || this.bonusCount == this.bonusFrames.length) {
            return;
        }

        nextBonusTime = now + 15000L;
        for (int tries = 0; tries < 20; ++tries) {
            int x = 20 + random.nextInt(200);
            int y = 60 + random.nextInt(220);
            boolean free = (x - hero.x) * (x - hero.x) + (y - hero.y) * (y - hero.y) > 1600;
            for (int i = 0; free && i < pathPoints.length; i += 2) {
                free = (x - pathPoints[i]) * (x - pathPoints[i]) + (y - pathPoints[i + 1]) * (y - pathPoints[i + 1]) > 400;
            }

            if (free) {
                this.bonusPositions[this.bonusCount * 2] = x;
                this.bonusPositions[this.bonusCount * 2 + 1] = y;
                this.bonusExpiry[this.bonusCount] = now + 15000L;
                this.bonusFrames[this.bonusCount] = random.nextInt(3);
                ++this.bonusCount;
                return;
            }
        }
    }

    private void updateHints(long now) {
        if (challengeMode) {
            return;
        }

        if (level == 0 && hintFlags[1] != -1) {
            this.message = GameCanvas.strings[60];
            this.messageY = 230;
        } else if (hintFlags[1] == -1 && hintFlags[2] != -1) {
            this.message = GameCanvas.strings[61];
            this.messageY = 230;
            if (now - hintTime > 4000L) {
                hintFlags[2] = -1;
                this.messageY = 0;
                saveProgress();
            }
        }
    }

    private void checkEnd(long now) {
        if (ballCount > 0 && ballPositions[ballCount - 1] >= pathLength << SHIFT) {
            activeShot = null;
            GameCanvas.gameMode = 5;
            canvas.playMusicTrack(GameCanvas.loseMusicId, 0, false);
            return;
        }

        boolean met = goalType == 0 ? clearedCount >= goalCount
                : goalType == 1 ? now - startTime >= timeLimit
                : goalType == 3 && score >= targetScore;
        if (met || ballCount == 0 && ballsToCome == 0) {
            levelTime = now - startTime;
            ballsToCome = 0;
            activeShot = null;
            this.messageY = 0;
            if (challengeMode) {
                challengeWins |= 1L << level;
            }

            GameCanvas.gameMode = 3;
            canvas.playMusicTrack(GameCanvas.winMusicId, 0, false);
        }
    }

    private void updateEffects(long now) {
        for (int i = 0; i < this.breakPositions.length; ++i) {
            if (this.breakExpiry[i] < now) {
                this.breakPositions[i] = Integer.MAX_VALUE;
            }
        }

        for (int i = 0; i < GameCanvas.starData.length; i += 5) {
            if (GameCanvas.starData[i + 3] >= 0) {
                GameCanvas.starData[i + 1] -= 1024;
                if (--GameCanvas.starData[i + 2] <= 0) {
                    GameCanvas.starData[i + 3] = -1;
                }
            }
        }

        for (int i = 0; i < 5; ++i) {
            if (this.popupY[i] > 0 && --this.popupY[i] < 40) {
                this.popupY[i] = 0;
            }
        }

        if (this.comboY > 0 && --this.comboY < 40) {
            this.comboY = 0;
        }

        for (int group = 0; group < 4; ++group) {
            if (this.sparkTypes[group] != -1) {
                boolean alive = false;
                for (int i = 0; i < 12; ++i) {
                    int[] spark = this.sparkGroups[group][i];
                    if (spark[4] > 0) {
                        spark[0] += this.sparkTypes[group] == 0 ? 0 : spark[2];
                        spark[1] += this.sparkTypes[group] == 0 ? 0 : spark[3];
                        spark[4] -= 30;
                        alive = true;
                    }
                }

                if (!alive) {
                    this.sparkTypes[group] = -1;
                }
            }
        }
    }

    private void finish() {
        if (challengeMode) {
            challengeUnlocked = Math.max(challengeUnlocked, Math.min(level + 1, 39));
        } else {
            unlocked = Math.max(unlocked, Math.min(level + 1, 39));
        }

        saveProgress();
        if (!challengeMode && level == 39) {
            canvas.startCutscene("cg2.ajo");
            return;
        }

        canvas.unloadWorld();
        canvas.loadTitle();
        GameCanvas.screen = 1;
        GameCanvas.initLevelSelect();
        canvas.setMenu((byte) 11, (byte) 5);
    }

    private void loseLife() {
        if (--lives > 0) {
            restart();
            return;
        }

        clearSave();
        challengeMode = false;
        canvas.unloadWorld();
        canvas.loadTitle();
        GameCanvas.screen = 1;
        canvas.setMenu((byte) 0, (byte) 1);
    }

    public static void pause() {
        if (GameCanvas.screen != 2) {
            return;
        }

        hasSavedGame = true;
        savedTime = GameCanvas.clock;
        pausedElapsed = savedTime - startTime;
        turning = 0;
        GameCanvas.screen = 1;
        Mid.canvas.setMenu((byte) 7, (byte) 1);
    }

    public static void restoreState() {
        startTime = GameCanvas.clock - pausedElapsed;
    }

    public static void resumeSaved() {
        musicRestart = true;
        turning = 0;
        GameCanvas.input.clear();
    }

    public static void restart() {
        GameCanvas.game.setUp();
        GameCanvas.screen = 2;
        musicRestart = true;
    }

    public static void clearSave() {
        hasSavedGame = false;
    }

    public static void resetProgress() {
        level = -1;
        unlocked = 0;
        for (int i = 0; i < 40; ++i) {
            levelScores[i] = 0;
            comboCounts[i] = 0;
            chainCounts[i] = 0;
        }

        saveProgress();
    }

    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeInt(unlocked);
            out.writeInt(challengeUnlocked);
            out.writeLong(challengeWins);
            for (int i = 0; i < 40; ++i) {
                out.writeInt(levelScores[i]);
            }

            for (int i = 0; i < 3; ++i) {
                out.writeInt(hintFlags[i]);
            }

            for (int i = 0; i < 60; ++i) {
                out.writeByte(Overlay.states[i]);
            }

            Mid.writeRecord("progress", bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    public static void loadProgress() {
        level = -1;
        unlocked = 0;
        challengeUnlocked = 0;
        challengeWins = 0L;
        levelScores = new int[40];
        hintFlags = new int[3];
        Overlay.states = new int[60];
        byte[] data = Mid.readRecord("progress");
        if (data == null) {
            return;
        }

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            level = in.readInt();
            unlocked = in.readInt();
            challengeUnlocked = in.readInt();
            challengeWins = in.readLong();
            for (int i = 0; i < 40; ++i) {
                levelScores[i] = in.readInt();
            }

            for (int i = 0; i < 3; ++i) {
                hintFlags[i] = in.readInt();
            }

            for (int i = 0; i < 60; ++i) {
                Overlay.states[i] = in.readByte();
            }
        } catch (Exception e) {
        }
    }
}
