package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.playw.bubbleboom.Mid;

public final class GameCanvas extends Canvas {
    public static Dialog dialog = null;
    public static byte screen = 0;
    public static byte menu = 0;
    public static byte gameMode = 0;
    public static byte resumeStep = 0;
    public static Image logoImage;
    public static int logoX;
    public static int logoY;
    public static int logoHeight;
    public static int logoWidth = 126;
    public static long stepTime;
    public static int subStep = 0;
    public static Image splashBg;
    public static Image menuBg;
    public static Image titleImage;
    public static String[] strings;
    public static Input input = new Input("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static Sprite menuSprite;
    public static Sprite arrowSprite;
    public static String enterMusic = "Enter.mid";
    public static String menuMusic = "m_music.mid";
    public static int enterMusicId;
    public static int menuMusicId;
    public static boolean musicLoaded = false;
    public static String world13Music = "world13.mid";
    public static String world24Music = "world24.mid";
    public static String winMusic = "Win.mid";
    public static String loseMusic = "Lose.mid";
    public static int worldMusicId;
    public static int winMusicId;
    public static int loseMusicId;
    public static boolean worldMusicLoaded = false;
    public static Sprite ballSprite;
    public static Sprite obsFireSprite;
    public static Sprite teleportSprite;
    public static Sprite flowerSprite;
    public static Sprite iceSprite;
    public static Sprite switchSprite;
    public static Sprite fadeSprite;
    public static byte menuFlags = 0;
    public static short[][] menuItemIds = {
        {1, 246, 2, 9, 17, 5, 19, 20},
        {22, 21},
        {3, 4},
        {24, 25},
        Mid.languageMenu,
        {28, 29, 120, 243},
        {26, 27},
        {34, 121, 3, 35},
        {24, 25},
        {6, 10},
        {122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181},
        {12, 13, 14, 15},
        {76, 77, 78, 79, 80, 81, 82, 83, 84, 85},
        {86, 87, 88, 89, 90, 91, 92, 93, 94, 95},
        {96, 97, 98, 99, 100, 101, 102, 103, 104, 105},
        {106, 107, 108, 109, 110, 111, 112, 113, 114, 115}};
    public static short[] currentItems;
    public static int firstItem = 0;
    public static int lastItem = 0;
    public static int selectedItem = 0;
    public byte[] menuStack = new byte[4];
    public byte[] flagStack = new byte[4];
    public byte[] positionStack = new byte[4];
    public int stackTop = -1;
    public static int topBarHeight = 20;
    public static int visibleItems;
    public static int contentTop = topBarHeight;
    public static int contentHeight = 320 - contentTop - 20;
    public static int firstItemY;
    public static int itemSpacing = 13;
    public static int itemOffset;
    public static int progressDone = 0;
    public static int progressTotal = 0;
    public static boolean loading = false;
    public static Game game;
    public static StringBuffer scoreText = new StringBuffer();
    public int shakeX = 0;
    public int shakeY = 0;
    public static Random random = new Random(System.currentTimeMillis());
    public static Image bgImage;
    public int heroX;
    public int heroY;
    public static boolean extraFlag;
    public static String hudText;
    public static String hintText;
    public static boolean pendingFlag = false;
    public static long resumeTime = 0L;
    public static int[] workTable = new int[256];
    public static int coinX = 0;
    public static int coinY = 0;
    public static int coinFrame = 0;
    public static StringBuffer textBuffer;
    public static Font bigFont;
    public static Font headerFont;
    public static Font smallFont;
    public static Sprite bonusSprite;
    public boolean titleLoaded = false;
    public static Sprite heroSprite;
    public static Anim heroAnim;
    public static Sprite waycoinSprite;
    public static Sprite itemSprite;
    public static Sprite breakSprite;
    public static Sprite explosionSprite;
    public static Anim explosionAnim;
    public static boolean exploding;
    public static int explosionX;
    public static int explosionY;
    public static Sprite freezeSprite;
    public static Sprite flatSprite;
    public static Sprite uiFlatSprite;
    public static Anim uiFlatAnim;
    public static Sprite dialogSprite;
    public static Sprite starSprite;
    public static Sprite achievementSprite;
    public static Sprite arrowHintSprite;
    public static Sprite uiSprite;
    public static Font uiBigFont;
    public static Font uiSmallFont;
    public static Sprite ballChangerSprite;
    public static Sprite ballColorBombSprite;
    public static Sprite ballPlainBombSprite;
    public static Sprite particleSprite;
    // five ints per star: x, y, -, frame, start time
    public static int[] starData = new int[50];
    // seven ints per particle: x, y, -, frame, start time, speed, -
    public static int[] particleData = new int[350];
    public boolean levelLoaded = false;
    public Sprite cutsceneSprite;
    public Anim cutsceneAnim;
    public Sprite frameSprite;
    public boolean paused = false;
    public boolean resumePending = false;
    public boolean loadingLevel = false;
    public static Page[] promoPages = null;
    public static int promoPage = 0;
    public static String promoBackLabel = "";
    public boolean splashDrawn = false;
    public static int pendingSlot = -1;
    public static int selectedSlot = 0;
    public static int prevSlot = 0;
    public static final int[][] slotGrid = {{0}, {1, 4}, {5, 8, 11}, {13, 16, 19, 22}};
    public static final int[] stripeColors = {6248821, 7104387, 7630731, 8222872};
    public static long clock = 0L;
    public static long introEnd = 0L;
    public static String cutsceneFile;
    public static int cutscenePage = 0;
    public int cheatIndex = 0;
    public static boolean cheatActive = false;
    public char[] cheatCode = {'9', '7', '1', '0', '3'};
    public static boolean spareFlag = false;
    public static boolean running = false;
    public static boolean frameDrawn = false;
    public static long lastMusicTime = 0L;
    public static long totalTime = 0L;
    public static long lastFrameTime;
    public static int pendingTime;

    public static class Page {
        public String title = null;
        public String text = null;
        public String url = null;
        public Image image = null;
    }

    public static String format(int index, int value, String text) {
        return replace(replace(strings[index], "$0", Integer.toString(value)), "$1", text);
    }

    private void renderScreen(Graphics g) {
        if (g.getTranslateX() != 0 || g.getTranslateY() != 0) {
            g.translate(-this.shakeX, -this.shakeY);
        }

        switch (gameMode) {
            case 3:
                this.drawBackground(g);
                this.drawTopBar(g);
                this.drawPathEnd(g);
                this.drawCounter(g);
                this.drawScore(g);
                this.drawTutorial(g);
                if (game != null) {
                    Game.paintChain(g);
                }

                this.drawMessages(g);
                if (game != null) {
                    game.paint(g);
                }

                if (Game.activeShot == null) {
                    for (int i = 0; i < game.breakPositions.length; ++i) {
                        int position;
                        if ((position = game.breakPositions[i]) < Game.pathLength) {
                            int progress = (position % 14 << 10) / 14;
                            int point = position / 14 << 1;
                            int x = Game.interpolate(Game.pathPoints[point], Game.pathPoints[point + 2], 0L, 1024L, progress);
                            int y = Game.interpolate(Game.pathPoints[point + 1], Game.pathPoints[point + 3], 0L, 1024L, progress);
                            breakSprite.paint(g, 0, clock, x, y, 0, true);
                        }
                    }
                }

                if ((System.currentTimeMillis() / 500L & 1L) == 1L) {
                    bigFont.drawText(g, strings[45], 10, 50, 220, 92, 3);
                }
                break;
            case 4: {
                g.setClip(0, 0, 240, 320);
                g.drawImage(bgImage, 0, 0, 20);
                g.setClip(0, 0, 240, 320);
                g.setColor(1855075);
                g.fillRect(0, 0, 240, headerFont.height + 2);
                g.setColor(-1521393);
                g.drawLine(0, headerFont.height + 2, 240, headerFont.height + 2);
                drawSoftKeys(g, 16);
                drawBand(g, 80, 160);
                headerFont.drawText(g, strings[18], 0, 0, 240, headerFont.height + 2, 3);
                smallFont.drawString(g, strings[116], 24, 80 + (smallFont.height + smallFont.spacing) * 2, 36);
                smallFont.drawString(
                        g,
                        new StringBuffer().append(strings[117]).append(" ")
                                .append(Game.comboCounts[Game.level]).append(" * 10").toString(),
                        24,
                        80 + (smallFont.height + smallFont.spacing) * 3,
                        36);
                smallFont.drawString(
                        g,
                        new StringBuffer().append(strings[118]).append(" ")
                                .append(Game.chainCounts[Game.level]).append(" * 5").toString(),
                        24,
                        80 + (smallFont.height + smallFont.spacing) * 4,
                        36);
                smallFont.drawString(
                        g,
                        new StringBuffer().append(strings[119]).append(" ")
                                .append(Game.levelTime / 1000L).append(" ").append(strings[259]).toString(),
                        24,
                        80 + (smallFont.height + smallFont.spacing) * 5,
                        36);
                smallFont.drawString(g, strings[71], 24, 80 + (smallFont.height + smallFont.spacing) * 7, 36);
                Game.levelScores[Game.level] = 0;
                uiSmallFont.drawString(
                        g,
                        new StringBuffer().append(Game.score).toString(),
                        216,
                        80 + (smallFont.height + smallFont.spacing) * 2,
                        40);
                Game.levelScores[Game.level] += Game.score;
                uiSmallFont.drawString(
                        g,
                        new StringBuffer().append(Game.comboCounts[Game.level] * 10).toString(),
                        216,
                        80 + (smallFont.height + smallFont.spacing) * 3,
                        40);
                Game.levelScores[Game.level] += Game.comboCounts[Game.level] * 10;
                uiSmallFont.drawString(
                        g,
                        new StringBuffer().append(Game.chainCounts[Game.level] * 5).toString(),
                        216,
                        80 + (smallFont.height + smallFont.spacing) * 4,
                        40);
                Game.levelScores[Game.level] += Game.chainCounts[Game.level] * 5;
                int timeBonus;
                if ((timeBonus = (int) (100L - Game.levelTime / 1000L)) < 0) {
                    timeBonus = 0;
                }

                Game.levelScores[Game.level] += timeBonus;
                uiSmallFont.drawString(
                        g,
                        new StringBuffer().append(timeBonus).toString(),
                        216,
                        80 + (smallFont.height + smallFont.spacing) * 4,
                        24);
                uiBigFont.drawString(
                        g,
                        new StringBuffer().append(Game.levelScores[Game.level]).toString(),
                        216,
                        80 + (smallFont.height + smallFont.spacing) * 7,
                        40);
                break;
            }
            case 5:
                this.drawBackground(g);
                this.drawTopBar(g);
                this.drawPathEnd(g);
                this.drawCounter(g);
                this.drawScore(g);
                this.drawTutorial(g);
                this.drawBonuses(g);
                if (game != null) {
                    Game.paintChain(g);
                    game.paint(g);
                }

                if (Game.lives <= 1) {
                    bigFont.drawText(g, strings[44], 10, 50, 220, 92, 3);
                }
                break;
            case 8: {
                g.drawImage(bgImage, 0, 0, 20);
                int titleY = 80 + (bigFont.height >> 1);
                int titleHeight = (bigFont.spacing << 1) + bigFont.height;
                int boxX = 120 - (dialogSprite.getWidth(0) >> 1) + 2;
                int boxY = titleY + titleHeight + (dialogSprite.getOffset(0) - 1);
                int boxWidth = dialogSprite.getWidth(0) - 4;
                int boxHeight = dialogSprite.getHeight(0) - (dialogSprite.getOffset(0) - 1);
                int stripeY = boxY;

                for (int stripe = 0; stripe < 7; stripe++) {
                    switch (stripe) {
                        case 0:
                            g.setColor(5517055);
                            break;
                        case 1:
                            g.setColor(6631423);
                            break;
                        case 2:
                            g.setColor(8073215);
                            break;
                        case 3:
                            g.setColor(8990719);
                            break;
                        case 4:
                            g.setColor(9908479);
                            break;
                        case 5:
                            g.setColor(10957055);
                            break;
                        case 6:
                            g.setColor(11546623);
                            break;
                        default:
                            break;
                    }

                    g.fillRect(boxX, stripeY, boxWidth, boxHeight / 7);
                    stripeY += boxHeight / 7;
                }

                int iconY = boxY + boxHeight * 9 / 16;
                dialogSprite.paint(g, 0, clock, 120 - (dialogSprite.getWidth(0) >> 1), titleY + titleHeight, 0, true);
                uiSprite.paint(g, 10, clock, 120 - (uiSprite.getWidth(10) >> 1), iconY, 0, true);
                switch (Game.goalType) {
                    case 0:
                        uiSprite.paint(
                                g,
                                13 + Game.goalVariant,
                                clock,
                                120 - (uiSprite.getWidth(10) >> 1),
                                iconY,
                                0,
                                true);
                        break;
                    case 1:
                        uiSprite.paint(g, 11, clock, 120 - (uiSprite.getWidth(10) >> 1), iconY, 0, true);
                        break;
                    case 2:
                        uiSprite.paint(g, 12, clock, 120 - (uiSprite.getWidth(10) >> 1), iconY, 0, true);
                        break;
                    case 3:
                        smallFont.drawString(
                                g,
                                new StringBuffer().append(game.goalValue).toString(),
                                120,
                                iconY + smallFont.spacing,
                                3);
                        break;
                    default:
                        break;
                }

                headerFont.drawText(g, hintText, 0, titleY, 240, titleHeight, 3);
                smallFont.drawText(g, hudText, boxX + 2, boxY, boxWidth - 4, smallFont.height * 3 + smallFont.spacing * 3, 3);
                if (Game.letterbox) {
                    g.setColor(-16777216);
                    g.fillRect(0, 0, 240, Game.letterboxTop);
                    g.setColor(-1521393);
                    g.drawLine(0, Game.letterboxTop, 240, Game.letterboxTop);
                    g.setColor(-16777216);
                    g.fillRect(0, Game.letterboxBottom, 240, 320 - Game.letterboxBottom);
                    g.setColor(-1521393);
                    g.drawLine(0, Game.letterboxBottom, 240, Game.letterboxBottom);
                }
                break;
            }
            default: {
                if (Game.level < 0) {
                    break;
                }

                if (Game.shakeUntil >= clock) {
                    this.shakeX = random.nextInt() % 3;
                    this.shakeY = random.nextInt() % 3;
                    g.translate(this.shakeX, this.shakeY);
                }

                this.drawBackground(g);
                this.drawTopBar(g);
                this.drawPathEnd(g);
                this.drawCounter(g);
                this.drawScore(g);
                this.drawTutorial(g);
                long now = System.currentTimeMillis();

                for (int i = 0; i < starData.length; i += 5) {
                    if (starData[i + 3] >= 0) {
                        starSprite.paint(
                                g,
                                starData[i + 3],
                                now - starData[i + 4],
                                starData[i] >> 10,
                                starData[i + 1] >> 10,
                                0,
                                true);
                    }
                }

                for (int i = 0; i < particleData.length; i += 7) {
                    if (particleData[i + 3] >= 0) {
                        long speed;
                        if ((speed = particleData[i + 5] >> 17) <= 0L) {
                            speed = 1L;
                        }

                        particleSprite.paint(
                                g,
                                particleData[i + 3],
                                (now - particleData[i + 4]) / speed,
                                particleData[i] >> 10,
                                particleData[i + 1] >> 10,
                                0,
                                true);
                    }
                }

                g.setClip(0, 0, 240, 320);
                this.drawLoadedBall(g);
                this.drawBonuses(g);
                drawFrontSprites(g);
                if (Game.flashUntil >= clock) {
                    Game.updateFlash();
                    Game.paintFlash(g);
                }

                Game.paintChain(g);
                if (game != null) {
                    game.paint(g);
                }

                if (Math.abs(Game.hero.x - this.heroX) > 15 || Game.hero.y - this.heroY > 15) {
                    this.heroX = Game.hero.x;
                    this.heroY = Game.hero.y - 10;
                }

                this.drawTrails(g);
                if (exploding) {
                    explosionAnim.paint(g, 0, System.currentTimeMillis(), explosionX, explosionY, false);
                    if (explosionAnim.isFinished()) {
                        exploding = false;
                        explosionAnim.reset();
                    }
                }

                this.drawMessages(g);
                // launcher marker on the side the balls come from
                if (Launcher.side != 0 && Launcher.side != 4) {
                    if (Launcher.side == 1) {
                        uiSprite.paint(g, 20, clock, 0, 160, 0, true);
                    } else if (Launcher.side == 2) {
                        uiSprite.paint(g, 21, clock, 240, 160, 0, true);
                    } else if (Launcher.side == 3) {
                        uiSprite.paint(g, 22, clock, 120, 320, 0, true);
                    }
                } else {
                    uiSprite.paint(g, 0, clock, 120, 0, 0, true);
                }

                this.drawHint(g);
                break;
            }
        }

        Overlay.paint(g);
    }

    private static void drawHint(Graphics g) {
        uiSprite.paint(g, 19, clock, 240 - uiSprite.getWidth(20) - 1, 320 - uiSprite.getHeight(20) - 1, 0, true);
    }

    public static void drawBand(Graphics g, int y, int height) {
        g.setColor(16711680);
        g.drawLine(0, y, 240, y);
        g.drawLine(0, y + height, 240, y + height);
        g.setColor(16777215);
        g.fillRect(0, y + 1, 240, 2);
        g.fillRect(0, y + height - 2, 240, 2);
        g.setColor(10900402);
        g.fillRect(0, y + 3, 240, 8);
        g.fillRect(0, y + height - 2 - 8, 240, 8);
        g.setColor(8339340);
        g.fillRect(0, y + 3 + 8, 240, height - 1 - 4 - 16);
    }

    private static void drawBanner(Graphics g) {
        if ((clock - Game.startTime) % 1000L > 500L) {
            g.setColor(6370970);
            g.fillRect(0, 320 - bigFont.height * 3 - bigFont.spacing, 240, bigFont.height + bigFont.spacing);
            bigFont.drawText(g, strings[48], 0, 320 - bigFont.height * 3 - bigFont.spacing, 240, bigFont.height + bigFont.spacing, 3);
        }
    }

    public static void drawFrontSprites(Graphics g) {
        int size = Game.entities.size();
        for (int i = 0; i < size; ++i) {
            Entity entity;
            if ((entity = (Entity) Game.entities.elementAt(i)).type < 11
                    && (entity.type < 5 || entity.type > 7)) {
                entity.paint(g);
            }
        }
    }

    public static void drawBackSprites(Graphics g) {
        int size = Game.entities.size();
        for (int i = 0; i < size; ++i) {
            Entity entity;
            if ((entity = (Entity) Game.entities.elementAt(i)).type > 11
                    || entity.type >= 5 && entity.type <= 7) {
                entity.paint(g);
            }
        }
    }

    public static void drawItems(Graphics g) {
        int size = Game.items.size();
        for (int i = 0; i < size; ++i) {
            ((Entity) Game.items.elementAt(i)).paint(g);
        }
    }

    private static void drawBackground(Graphics g) {
        if (bgImage != null) {
            g.drawImage(bgImage, 0, 0, 20);
        }

        drawBackSprites(g);
        for (int i = Game.pathPoints.length - 2; i >= 0; i -= 2) {
            coinX = Game.pathPoints[i];
            coinY = Game.pathPoints[i + 1];
            waycoinSprite.paint(g, 0, clock, coinX, coinY, 0, true);
        }

        coinFrame = (coinFrame + 1) % 5;
    }

    private static void drawTopBar(Graphics g) {
        g.setClip(0, 0, 240, 100);
        drawGoalIcon(g);
        drawLives(g);
        g.setClip(0, 0, 240, 320);
    }

    private static void drawPathEnd(Graphics g) {
        int x = Game.pathPoints[Game.pathPoints.length - 2];
        int y = Game.pathPoints[Game.pathPoints.length - 1];
        flatSprite.paint(g, 0, clock, x - (flatSprite.getWidth(0) >> 1), y - 10, 0, true);
    }

    private static void drawGoalIcon(Graphics g) {
        if (Game.challengeMode) {
            try {
                uiSprite.paint(g, 23, clock, 5, 0, 0, true);
                return;
            } catch (Exception e) {
                return;
            }
        }

        switch (Game.goalType) {
            case 0:
                uiSprite.paint(g, Game.goalVariant + 2, clock, 5, 0, 0, true);
                return;
            case 1:
                uiSprite.paint(g, 8, clock, 5, 0, 0, true);
                break;
            case 2:
                uiSprite.paint(g, 1, clock, 5, 0, 0, true);
                return;
            case 3:
                uiSprite.paint(g, 9, clock, 5, 0, 0, true);
                return;
            default:
                break;
        }
    }

    private static void drawCounter(Graphics g) {
        if (!Game.challengeMode) {
            String text;
            switch (Game.goalType) {
                case 0:
                    text = Integer.toString(
                            Game.goalCount - Game.clearedCount > 0 ? Game.goalCount - Game.clearedCount : 0);
                    uiSmallFont.drawString(g, text, 45, 27, 40);
                    break;
                case 1:
                    text = Integer.toString(
                            0L < Game.timeLimit - (clock - Game.startTime)
                                    ? Game.timeLimit - (int) (clock - Game.startTime) >> 10
                                    : 0);
                    if (gameMode != 5) {
                        uiSmallFont.drawString(g, text, 47, 22, 9);
                    }
                    break;
                case 3:
                    text = Integer.toString(
                            Game.targetScore - Game.score > 0 ? Game.targetScore - Game.score : 0);
                    uiSmallFont.drawString(g, text, 43, 22, 9);
                    break;
                default:
                    break;
            }
        }
    }

    private static void drawTutorial(Graphics g) {
        if (!Game.challengeMode) {
            if (Game.hintFlags[1] == -1 && Game.hintFlags[2] != -1) {
                arrowHintSprite.paint(g, 1, clock, 30, 50, 0, true);
            }
        }
    }

    private static void drawLoadedBall(Graphics g) {
        int x = 0;
        int y = 0;
        if (Launcher.side != 0 && Launcher.side != 4) {
            if (Launcher.side == 1) {
                y = 160;
                x = 22;
            } else if (Launcher.side == 2) {
                y = 160;
                x = 217;
            } else if (Launcher.side == 3) {
                y = 297;
                x = 120;
            }
        } else {
            y = 22;
            x = 120;
        }

        if (Game.hero.ballType < 0) {
            Banner.paint(g, x, y, Game.hero.ballType);
            return;
        }

        ballSprite.setVariant(Game.hero.ballType);
        ballSprite.paint(g, 0, System.currentTimeMillis(), x, y, 0, true);
    }

    private static void drawScore(Graphics g) {
        scoreText.delete(0, scoreText.length());
        int divisor = 100000;
        if (Game.score == 0) {
            scoreText.append("000000");
        } else {
            // pad with leading zeros to six digits
            for (; Game.score / divisor == 0; divisor /= 10) {
                scoreText.append("0");
            }

            scoreText.append(Game.score);
        }

        uiBigFont.drawString(g, scoreText.toString(), 238, 36, 40);
    }

    private static void drawBonuses(Graphics g) {
        for (int i = 0; i < game.bonusCount; ++i) {
            // blinks during the last five seconds
            if (game.bonusExpiry[i] >= clock
                    && (game.bonusExpiry[i] - 5000L >= clock || (clock / 500L & 1L) == 1L)) {
                int index = i << 1;
                int x = game.bonusPositions[index];
                int y = game.bonusPositions[index + 1];
                itemSprite.paint(g, game.bonusFrames[i], clock, x, y, 0, true);
            }
        }
    }

    private static void drawTrails(Graphics g) {
        for (int group = 0; group < game.sparkGroups.length; ++group) {
            if (game.sparkTypes[group] != -1) {
                int[][] sparks = game.sparkGroups[group];
                for (int i = 0; i < sparks.length; ++i) {
                    int[] spark;
                    int life;
                    if ((life = (spark = sparks[i])[4]) > 0) {
                        int x = (int) Game.fromFixed(spark[0], 10);
                        int y = (int) Game.fromFixed(spark[1], 10);
                        if (x > 0 && x < 239 && y > 0 && y < 319) {
                            switch (game.sparkTypes[group]) {
                                case 0: {
                                    if (i > 10) {
                                        break;
                                    }

                                    int fromX = x;
                                    int fromY = y;
                                    int dx = spark[2];
                                    int dy = spark[3];
                                    int length = Game.sqrt(dx * dx + dy * dy);
                                    int step = 0;
                                    int color = 24831;
                                    if (length != 0) {
                                        // jagged lightning along the spark direction
                                        for (int segment = 0; segment < 3; ++segment) {
                                            if (step != 40) {
                                                step = Math.abs(random.nextInt() % (40 - step));
                                            }

                                            color += 12288;
                                            g.setColor(color);
                                            int jitterX;
                                            while ((jitterX = random.nextInt() % 10) == 0) {
                                            }

                                            int jitterY;
                                            while ((jitterY = random.nextInt() % 10) == 0) {
                                            }

                                            int toX = fromX + step * dx / length + jitterX;
                                            int toY = fromY + step * dy / length + jitterY;
                                            g.drawLine(fromX, fromY, toX, toY);
                                            fromX = toX;
                                            fromY = toY;
                                        }
                                    }
                                    break;
                                }
                                default:
                                    g.setColor(Game.interpolate(16776960, 16711680, 0L, 500L, 500 - life));
                                    g.drawLine(
                                            x,
                                            y,
                                            x + (int) Game.fromFixed(spark[2], 10),
                                            y + (int) Game.fromFixed(spark[3], 10));
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    private static void drawMessages(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (game.messageY > 0) {
            bigFont.drawText(g, game.message, game.messageX, game.messageY, game.messageWidth, 320, 17);
        }

        for (int i = 0; i < 5; ++i) {
            int x = game.popupX[i];
            int y;
            if ((y = game.popupY[i]) > 0 && (y > 80 || (320 / y & 1) == 1)) {
                bigFont.drawString(g, game.popupTexts[i].toString(), x, y, 33);
            }
        }

        if (game.comboY > 0) {
            bigFont.drawString(g, game.comboText.toString(), game.comboX, game.comboY, 33);
        }
    }

    private static void drawLives(Graphics g) {
        if (!Game.challengeMode) {
            scoreText.delete(0, scoreText.length());
            scoreText.append("*");
            scoreText.append(Game.lives);
            uiSmallFont.drawString(g, scoreText.toString(), 97, 36, 40);
        }
    }

    public GameCanvas() {
        this.setFullScreen(true);
        gameMode = 0;
        screen = 0;
        menu = 0;
    }

    private void setFullScreen(boolean on) {
        super.setFullScreenMode(on);
    }

    public final void refresh() {
        if (loading) {
            this.repaint();
            this.serviceRepaints();
            ++progressDone;
        }
    }

    private void loadLogo() {
        loading = true;
        progressTotal = 3;
        progressDone = 0;
        this.refresh();
        this.refresh();
        if (Mid.showLogo) {
            logoImage = Assets.loadImage("zed.png");
            logoWidth = logoImage.getWidth();
            logoHeight = logoImage.getHeight();
            logoX = 120 - (logoWidth >> 1);
            logoY = 160 - (logoHeight >> 1);
        }

        this.refresh();
        loading = false;
    }

    private static void releaseLogo() {
        logoImage = null;
        System.gc();
    }

    private void loadIntro() {
        input.clear();
        loading = true;
        progressTotal = 3;
        progressDone = 0;
        this.refresh();
        splashBg = Assets.loadImage("splash.png");
        this.refresh();
        if (strings == null) {
            strings = loadStrings("langen.dat");
        }

        this.refresh();
        loading = false;
    }

    private static void releaseSplash() {
        logoImage = null;
        splashBg = null;
    }

    private void loadGameImages() {
        loading = true;
        progressTotal = 12;
        progressDone = 0;
        this.refresh();
        this.refresh();
        menuSprite = new Sprite(loadBytes("UI_menu.ajo"), -1, true);
        this.refresh();
        achievementSprite = new Sprite(loadBytes("achievement_bg.ajo"), -1, true);
        this.refresh();
        ballSprite = new Sprite(loadBytes("Ball_aubergine.ajo"), -1, true);
        this.refresh();
        bonusSprite = new Sprite(loadBytes("Bonus_items.ajo"), -1, true);
        this.refresh();
        bigFont = new Font(loadBytes("BBC2_bigfont240.ajo"), -1);
        this.refresh();
        smallFont = new Font(loadBytes("BBC2_smallfont240.ajo"), -1);
        this.refresh();
        headerFont = new Font(loadBytes("BBC2_Sbigfont240.ajo"), -1);
        this.refresh();
        enterMusicId = Music.load(enterMusic);
        menuMusicId = Music.load(menuMusic);
        musicLoaded = true;
        this.refresh();
        arrowSprite = new Sprite(loadBytes("Arrow.ajo"), -1, true);
        this.refresh();
        itemOffset = arrowSprite.getHeight(0) + 3;
        progressDone = progressTotal;
        this.refresh();
        loading = false;
    }

    public static Music music() {
        return Music.getInstance();
    }

    public final void loadTitle() {
        input.clear();

        if (this.titleLoaded) {
            return;
        }

        loading = true;
        progressTotal = 6;
        progressDone = 0;
        this.refresh();
        this.refresh();
        menuBg = Assets.loadImage("splash_bg.png");
        this.refresh();
        titleImage = Assets.loadImage("title.png");
        this.refresh();
        uiFlatSprite = new Sprite(loadBytes("UI_flat.ajo"), -1, true);
        uiFlatAnim = new Anim(uiFlatSprite);
        this.refresh();

        if (!musicLoaded) {
            menuMusicId = Music.load(menuMusic);
            musicLoaded = true;
        }

        lastMusicTime = 0L;
        this.refresh();
        obsFireSprite = new Sprite(loadBytes("Obs_fire.ajo"), -1, true);
        flowerSprite = new Sprite(loadBytes("CC_flower.ajo"), -1, true);
        iceSprite = new Sprite(loadBytes("Speeder_Ice.ajo"), -1, true);
        this.refresh();
        switchSprite = new Sprite(loadBytes("switch.ajo"), -1, true);
        fadeSprite = new Sprite(loadBytes("Fade.ajo"), -1, true);
        teleportSprite = new Sprite(loadBytes("Teleport.ajo"), -1, true);
        this.refresh();
        Game.loadLevels();
        this.refresh();
        progressDone = progressTotal;
        this.refresh();
        this.titleLoaded = true;
        loading = false;
    }

    private void unloadTitle() {
        menuBg = null;
        if (this.titleLoaded) {
            music().stop();
            musicLoaded = false;
            worldMusicLoaded = false;
        }

        uiFlatSprite = null;
        uiFlatAnim = null;
        titleImage = null;
        obsFireSprite = null;
        flowerSprite = null;
        iceSprite = null;
        switchSprite = null;
        fadeSprite = null;
        teleportSprite = null;
        System.gc();
        this.titleLoaded = false;
    }

    private void loadCutscene(String fileName) {
        input.clear();
        loading = true;
        progressTotal = 3;
        progressDone = 0;
        this.refresh();
        this.cutsceneSprite = new Sprite(loadBytes(fileName), -1, true);
        this.refresh();
        this.frameSprite = new Sprite(loadBytes("frame.ajo"), -1, true);
        this.refresh();
        this.cutsceneAnim = new Anim(this.cutsceneSprite);
        this.refresh();
        progressDone = progressTotal;
        this.refresh();
        loading = false;
    }

    private void unloadCutscene() {
        this.frameSprite = null;
        this.cutsceneSprite = null;
        this.cutsceneAnim = null;
    }

    private void loadWorld(int level) {
        this.loadingLevel = true;
        input.clear();
        if (this.levelLoaded) {
            return;
        }

        loading = true;
        progressTotal = 20;
        progressDone = 0;
        this.refresh();
        this.refresh();
        arrowHintSprite = new Sprite(loadBytes("Arrow_1.ajo"), -1, true);
        this.refresh();
        dialogSprite = new Sprite(loadBytes("Dialog.ajo"), -1, true);
        this.refresh();
        if (level <= 9) {
            flatSprite = new Sprite(loadBytes("flat_1.ajo"), -1, true);
        } else if (level <= 19) {
            flatSprite = new Sprite(loadBytes("flat_2.ajo"), -1, true);
        } else if (level <= 29) {
            flatSprite = new Sprite(loadBytes("flat_3.ajo"), -1, true);
        } else {
            flatSprite = new Sprite(loadBytes("flat_4.ajo"), -1, true);
        }

        this.refresh();
        heroSprite = new Sprite(loadBytes("hero.ajo"), -1, true);
        this.refresh();
        heroAnim = new Anim(heroSprite);
        waycoinSprite = new Sprite(loadBytes("waycoins.ajo"), -1, true);
        this.refresh();
        itemSprite = new Sprite(loadBytes("items.ajo"), -1, true);
        this.refresh();
        breakSprite = new Sprite(loadBytes("effect_break.ajo"), -1, true);
        this.refresh();
        freezeSprite = new Sprite(loadBytes("effect_freeze.ajo"), -1, true);
        this.refresh();
        explosionSprite = new Sprite(loadBytes("effect_explosion.ajo"), -1, true);
        explosionAnim = new Anim(explosionSprite);
        this.refresh();
        uiSprite = new Sprite(loadBytes("UI.ajo"), -1, true);
        this.refresh();
        ballChangerSprite = new Sprite(loadBytes("Ball_C_Changer.ajo"), -1, true);
        this.refresh();
        ballColorBombSprite = new Sprite(loadBytes("Ball_C_Bomb.ajo"), -1, true);
        this.refresh();
        ballPlainBombSprite = new Sprite(loadBytes("Ball_Bomb.ajo"), -1, true);
        this.refresh();
        starSprite = new Sprite(loadBytes("effect_star.ajo"), -1, true);
        this.refresh();
        uiBigFont = new Font(loadBytes("UI_font_big.ajo"), -1);
        this.refresh();
        uiSmallFont = new Font(loadBytes("UI_font_small.ajo"), -1);
        this.refresh();
        if (!worldMusicLoaded) {
            String track;
            // worlds alternate between two tracks
            if (level / 10 % 2 == 0) {
                track = world13Music;
            } else {
                track = world24Music;
            }

            worldMusicId = Music.load(track);
            winMusicId = Music.load(winMusic);
            loseMusicId = Music.load(loseMusic);
            worldMusicLoaded = true;
        }

        lastMusicTime = 0L;
        this.refresh();
        progressDone = progressTotal;
        this.refresh();
        this.levelLoaded = true;
        loading = false;
        this.loadingLevel = false;
    }

    public final void unloadWorld() {
        if (game != null) {
            Game.hero = null;
        }

        flatSprite = null;
        heroSprite = null;
        heroAnim = null;
        waycoinSprite = null;
        itemSprite = null;
        breakSprite = null;
        uiSprite = null;
        arrowHintSprite = null;
        particleSprite = null;
        if (this.levelLoaded) {
            music().stop();
            musicLoaded = false;
            worldMusicLoaded = false;
        }

        explosionSprite = null;
        explosionAnim = null;
        freezeSprite = null;
        ballChangerSprite = null;
        ballColorBombSprite = null;
        ballPlainBombSprite = null;
        obsFireSprite = null;
        flowerSprite = null;
        iceSprite = null;
        switchSprite = null;
        fadeSprite = null;
        teleportSprite = null;
        dialogSprite = null;
        uiBigFont = null;
        uiSmallFont = null;
        System.gc();
        this.levelLoaded = false;
    }

    private static void setLanguage(int language, boolean save) {
        if (save) {
            Mid.language = language;
            Mid.saveSettings();
        }

        strings =
                loadStrings(
                        new StringBuffer().append("lang")
                                .append(Mid.languageCodes[Mid.language])
                                .append(".dat")
                                .toString());
    }

    public static final String replace(String text, String pattern, String replacement) {
        if (text.length() == 0) {
            return text;
        } else {
            int patternLength;
            if ((patternLength = pattern.length()) == 0) {
                return text;
            } else {
                StringBuffer result = new StringBuffer();

                int index;
                while ((index = text.indexOf(pattern)) != -1) {
                    if (index != 0) {
                        result.append(text.substring(0, index)).append(replacement);
                    } else {
                        result.append(replacement);
                    }

                    text = text.substring(index + patternLength);
                }

                result.append(text);
                return result.toString();
            }
        }
    }

    private static String[] loadStrings(String fileName) {
        try {
            byte[] data = Assets.getInstance().loadBytes(fileName);
            Vector lines = new Vector();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ByteArrayOutputStream line = new ByteArrayOutputStream();

            int read;
            while ((read = in.read()) != -1) {
                if (read != 10) {
                    line.write(read);
                }

                if (read == 10) {
                    lines.addElement(new String(line.toByteArray(), "UTF-8"));
                    line.reset();
                }
            }

            String[] result = new String[lines.size()];

            for (int i = 0; i < lines.size(); ++i) {
                result[i] = (String) lines.elementAt(i);
                result[i] = replace(result[i], "^", "\n");
                if (result[i].endsWith("\r")) {
                    result[i] = result[i].substring(0, result[i].length() - 1);
                }
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static final byte[] loadBytes(String fileName) {
        byte[] data = null;

        for (int tries = 0; tries < 10; ++tries) {
            try {
                data = Assets.getInstance().loadBytes(fileName);
                break;
            } catch (Error e) {
                pauseGc();
            } catch (Exception e) {
                pauseGc();
            }
        }

        return data;
    }

    public static final Image loadImage(String fileName) {
        Image image = null;

        for (int tries = 0; tries < 10; ++tries) {
            try {
                image = Assets.loadImage(fileName);
                break;
            } catch (Error e) {
                pauseGc();
            } catch (Exception e) {
                pauseGc();
            }
        }

        return image;
    }

    private static void pauseGc() {
        System.gc();

        try {
            Thread.sleep(50L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showNotify() {
        this.paused = false;
        if (input != null) {
            input.clear();
        }

        if (Mid.canvas != null && game != null && gameMode == 2) {
            Game.pause();
        }

        lastMusicTime = 0L;
    }

    public final void hideNotify() {
        this.paused = true;
        if (this.loadingLevel) {
            this.resumePending = true;
        }

        music().stop();
        if (input != null) {
            input.clear();
        }

        if (Mid.canvas != null && game != null && gameMode == 2) {
            Game.pause();
        }

        if (dialog != null) {
            dialog.state = -1;
        }
    }

    public final void paint(Graphics g) {
        this.renderCurrent(g);
    }

    private void buildPromoPages() {
        if (Mid.promoAtStart) {
            promoBackLabel = Mid.promoLinks ? strings[37] : strings[254];
        } else {
            promoBackLabel = Mid.promoOnExit ? strings[20] : strings[38];
        }

        loading = true;
        progressDone = 0;
        progressTotal = 5;
        int pageCount = Mid.promoPageCount + 1;
        if (Mid.promoPaging) {
            progressTotal += pageCount;
            this.refresh();
        }
        promoPages = new Page[pageCount];
        promoPages[pageCount - 1] = new Page();
        promoPages[pageCount - 1].title = strings[17];

        if (!Mid.promoLinks) {
            promoPages[pageCount - 1].text = replace(strings[271], "$MGINFOURL", Mid.promoUrl);
        } else {
            promoPages[pageCount - 1].text = Mid.promoMode.equals("off") ? strings[272] : strings[273];
            if (!Mid.keepRunning) {
                promoPages[pageCount - 1].text = new StringBuffer().append(promoPages[pageCount - 1].text).append(strings[274]).toString();
            }

            promoPages[pageCount - 1].text = new StringBuffer().append(promoPages[pageCount - 1].text).append(strings[275]).toString();
        }

        promoPages[pageCount - 1].url = Mid.promoUrl;
        this.refresh();

        for (int i = 0; i < pageCount - 1; ++i) {
            promoPages[i] = Mid.getPromoPage(i);
            this.refresh();
        }

        promoPage = 0;
        loading = false;
    }

    private static void clearPromoPages() {
        promoPages = null;
    }

    private static void drawBlink(Graphics g, int x, int y, int color,
                                  byte direction, int width) {
        int height = (width << 1) - 1;
        int stepX = 1;
        g.setColor(color);
        g.setClip(0, 0, 240, 320);
        if (direction == 1) {
            stepX = -1;
        }

        int lineY = y - width;
        if (lastFrameTime % 1000L > 500L) {
            for (; height > 0; ++lineY) {
                g.drawLine(x, lineY, x, lineY + height - 1);
                height -= 2;
                x += stepX;
            }
        }
    }

    private void drawPromoPage(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        headerFont.drawString(g, promoPages[promoPage].title.toUpperCase(), 120, 32, 3);
        int textY = 32 + headerFont.height;
        int textHeight = 320 - textY - 20;
        if (promoPages[promoPage].image != null) {
            g.drawImage(promoPages[promoPage].image, 120, 121, 3);
            textY = 192;
            textHeight = 96;
        }

        bigFont.drawText(g, promoPages[promoPage].text.toUpperCase(), 2, textY, 236, textHeight, 17);
        if (Mid.promoPaging) {
            if (promoPage > 0) {
                drawBlink(g, 10, 160, 16777215, (byte) 1, 5);
            }

            if (promoPage < promoPages.length - 1) {
                drawBlink(g, 230, 160, 16777215, (byte) 0, 5);
            }
        }

        drawSoftKeys(g, menuFlags);
    }

    private void renderCurrent(Graphics g) {
        if (!running) {
            g.setColor(-16777216);
            g.fillRect(0, 0, 240, 320);
        } else {
            if (loading) {
                drawLoading(g);
            } else if (dialog != null) {
                dialog.paint(g);
            } else {

                switch (screen) {
                    case 0:
                        drawSplash(g);
                        break;
                    case 1:
                        drawBackdrop(g);
                        drawMenu(g);
                        break;
                    case 2:
                        renderScreen(g);
                        break;
                    case 3:
                        drawIntro(g);
                        break;
                    case 4:
                        drawCutscene(g);
                        break;
                    case 5:
                        drawPromoPage(g);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void drawCutscene(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        this.frameSprite.paint(g, 0, clock, 120, 160, 0, true);
        int textIndex = cutsceneFile == "cg1.ajo" ? 260 : 264;

        switch (cutscenePage) {
            case 0:
                this.cutsceneSprite.paint(g, 0, clock, 120, 160, 0, true);
                g.setClip(0, 0, 240, 320);
                bigFont.drawText(g, strings[textIndex], 0, 213, 240, 106, 3);
                break;
            case 1:
                if (!this.cutsceneAnim.isFinished()) {
                    this.cutsceneAnim.paint(g, 1, clock, 120, 160, false);
                    break;
                }

                this.cutsceneSprite.paint(g, 2, clock, 120, 160, 0, true);
                g.setClip(0, 0, 240, 320);
                bigFont.drawText(g, strings[textIndex + 1], 0, 213, 240, 106, 3);
                break;
            case 2:
                if (!this.cutsceneAnim.isFinished()) {
                    this.cutsceneAnim.paint(g, 3, clock, 120, 160, false);
                    break;
                }

                this.cutsceneSprite.paint(g, 4, clock, 120, 160, 0, true);
                g.setClip(0, 0, 240, 320);
                bigFont.drawText(g, strings[textIndex + 2], 0, 213, 240, 76, 3);
                break;
            case 3:
                if (!this.cutsceneAnim.isFinished()) {
                    this.cutsceneAnim.paint(g, 5, clock, 120, 160, false);
                    break;
                }

                this.cutsceneSprite.paint(g, 6, clock, 120, 160, 0, true);
                g.setClip(0, 0, 240, 320);
                bigFont.drawText(g, strings[textIndex + 3], 0, 213, 240, 106, 3);
                break;
            default:
                break;
        }

        g.setClip(0, 0, 240, 320);
        this.frameSprite.paint(g, 1, clock, 120, 160, 0, true);
        menuFlags = 48;
        drawSoftKeys(g, menuFlags);
    }

    private void drawSplash(Graphics g) {
        this.splashDrawn = false;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        switch (subStep) {
            case 0:
                g.setColor(1118481);
                g.fillRect(0, 0, 240, 320);
                break;
            case 1:
                if (logoImage != null) {
                    g.drawImage(logoImage, logoX, logoY, 20);
                }
                break;
            case 2:
                g.setColor(1118481);
                g.fillRect(0, 0, 240, 320);
                break;
            default:
                break;
        }
        this.splashDrawn = true;
    }

    private void drawIntro(Graphics g) {
        if (splashBg != null) {
            g.drawImage(splashBg, 0, 0, 0);
            drawBanner(g);
        }
    }

    private void drawMenu(Graphics g) {
        if (cheatActive) {
            bigFont.drawText(g, ".", 0, topBarHeight, 240, topBarHeight, 3);
        }

        if (menu != 0) {
            if (menu != 12 && menu != 13 && menu != 14 && menu != 15) {
                g.setClip(0, 0, 240, 320);
                g.setColor(1855075);
                g.fillRect(0, 0, 240, topBarHeight);
                g.setColor(-1521393);
                g.drawLine(0, topBarHeight, 240, topBarHeight);
                headerFont.drawText(g, strings[menu], 0, 0, 240, topBarHeight, 3);
            } else {
                g.setClip(0, 0, 240, 320);
                g.setColor(1855075);
                g.fillRect(0, 0, 240, topBarHeight);
                g.setColor(-1521393);
                g.drawLine(0, topBarHeight, 240, topBarHeight);
                headerFont.drawText(g, strings[257], 0, 0, 240, topBarHeight, 3);
            }
        }

        int itemY = firstItemY;
        if (menu == 11) {
            bigFont.drawString(g, strings[12 + selectedItem], 120, 160 - bigFont.height - bigFont.spacing, 17);
            drawWorldCard(g);
        } else {
            for (int item = firstItem; item <= lastItem; ++item) {
                if (item == selectedItem) {
                    if (menu == 4) {
                        bigFont.setMarquee(Mid.languageNames[item].toCharArray(), 240);
                    } else {
                        bigFont.setMarquee(strings[currentItems[item]].toCharArray(), 240);
                    }

                    drawSelection(g, selectedItem, itemY);
                }

                g.setClip(0, 0, 240, 320);
                if (menu == 4) {
                    bigFont.drawString(g, Mid.languageNames[item], 120, itemY, 3);
                } else if (menu != 12 && menu != 13 && menu != 14 && menu != 15) {
                    if (menu == 10) {
                        bigFont.setStyle(Overlay.states[item] == 2 ? 0 : 1);
                        bigFont.drawString(g, strings[currentItems[item]], 120, itemY, 3);
                    } else {
                        bigFont.drawString(g, strings[currentItems[item]], 120, itemY, 3);
                    }
                } else if (Game.challengeMode) {
                    // locked levels use the dimmed style
                    bigFont.setStyle(currentItems[item] - 76 <= Game.challengeUnlocked ? 0 : 1);
                    bigFont.drawString(g, strings[currentItems[item]], 120, itemY, 3);
                } else {
                    bigFont.setStyle(currentItems[item] - 76 <= Game.unlocked ? 0 : 1);
                    bigFont.drawString(g, strings[currentItems[item]], 120, itemY, 3);
                }

                itemY += bigFont.height + itemSpacing;
            }
        }

        drawArrows(g);
        drawSoftKeys(g, menuFlags);
        if (menu == 10) {
            drawHintText(g);
        }
    }

    public static void initLevelSelect() {
        pendingSlot = -1;
        uiFlatAnim.reset();
        int world = Game.unlocked / 10;
        prevSlot = 0;
        selectedSlot = slotGrid[world][0];
        smallFont.resetScroll();
    }

    private static void drawWorldCard(Graphics g) {
        if (pendingSlot != -1) {
            uiFlatAnim.paint(g, pendingSlot, clock, 120, 106, false);
            if (uiFlatAnim.isFinished()) {
                pendingSlot = -1;
                uiFlatSprite.paint(g, selectedSlot, clock, 120, 106, 0, true);
            }
        } else {
            uiFlatSprite.paint(g, selectedSlot, clock, 120, 106, 0, true);
        }

        smallFont.drawScrolling(g, strings[249 + selectedItem].toCharArray(), 0, 171, 240, 111, 3);
        arrowSprite.paint(g, 3, clock, 30, 106 - (uiFlatSprite.getHeight(0) >> 1), 0, true);
        arrowSprite.paint(g, 2, clock, 210, 106 - (uiFlatSprite.getHeight(0) >> 1), 0, true);
    }

    public static void moveSelection(int index) {
        uiFlatAnim.reset();
        int world = Game.unlocked / 10;
        prevSlot = selectedSlot;
        selectedSlot = slotGrid[world][index];
        // pick the transition frame between the two slots
        if (selectedSlot == 22 && prevSlot == 13) {
            pendingSlot = 12;
        } else if (selectedSlot == 13 && prevSlot == 22) {
            pendingSlot = 23;
        } else if (selectedSlot > prevSlot) {
            pendingSlot = prevSlot + 1;
        } else if (selectedSlot < prevSlot) {
            pendingSlot = prevSlot - 1;
        }

        smallFont.resetScroll();
    }

    private static void drawHintText(Graphics g) {
        drawBand(g, 220, 80);
        smallFont.drawText(g, strings[182 + selectedItem], 0, 220, 240, 80, 3);
    }

    private static void drawArrows(Graphics g) {
        if (firstItem > 0) {
            if (menu == 0) {
                arrowSprite.paint(g, 1, clock, 230 - arrowSprite.getWidth(0), topBarHeight + 2, 0, true);
            } else {
                arrowSprite.paint(g, 1, clock, 120 - (arrowSprite.getWidth(0) >> 1), topBarHeight, 0, true);
            }
        }

        int count = currentItems.length;
        if (lastItem < count - 1) {
            if (menu == 0) {
                arrowSprite.paint(g, 0, clock, 230 - arrowSprite.getWidth(0), 140 + (menuSprite.getHeight(0) - 6), 0, true);
                return;
            }

            if (menu == 10) {
                arrowSprite.paint(g, 0, clock, 120 - (arrowSprite.getWidth(0) >> 1), 220, 0, true);
                return;
            }

            arrowSprite.paint(g, 0, clock, 120 - (arrowSprite.getWidth(0) >> 1), 300, 0, true);
        }
    }

    public static void drawBackdrop(Graphics g) {
        int count = stripeColors.length;
        int stripeHeight = 320 / count / 2;

        int i;
        for (i = 0; i < count; ++i) {
            g.setColor(stripeColors[i]);
            g.fillRect(0, i * stripeHeight, 240, stripeHeight);
            g.fillRect(0, 320 - (i + 1) * stripeHeight, 240, stripeHeight);
        }

        g.fillRect(0, (i - 1) * stripeHeight, 240, stripeHeight * 2);
        if (dialog != null) {
            if (menuBg == null || smallFont != bigFont && dialog.font == smallFont) {
                return;
            }

            g.drawImage(menuBg, 0, 0, 0);
        } else if (menu == 7 || menu == 8 || screen == 2) {
            g.drawImage(bgImage, 0, 0, 20);
        } else if (menu == 0) {
            g.drawImage(menuBg, 0, 0, 0);
            g.drawImage(titleImage, 120, 0, 17);
            menuSprite.paint(g, 0, clock, 120, 137, 0, true);
            int panelX = (240 - menuSprite.getWidth(0)) / 2 + 3;
            int panelWidth = menuSprite.getWidth(0) - 6;
            int panelHeight = menuSprite.getHeight(0) - 6;
            int stripeY = 140;
            g.setClip(panelX, 140, panelWidth, panelHeight);

            for (int stripe = 0; stripe < 9; ++stripe) {
                switch (stripe) {
                    case 0:
                        g.setColor(3723992);
                        break;
                    case 1:
                        g.setColor(2672848);
                        break;
                    case 2:
                        g.setColor(2146504);
                        break;
                    case 3:
                        g.setColor(1618616);
                        break;
                    case 4:
                        g.setColor(1088176);
                        break;
                    case 5:
                        g.setColor(1618616);
                        break;
                    case 6:
                        g.setColor(2146504);
                        break;
                    case 7:
                        g.setColor(2672848);
                        break;
                    case 8:
                        g.setColor(3723992);
                        break;
                    default:
                        break;
                }

                g.fillRect(panelX, stripeY, panelWidth, panelHeight / 9 + 5);
                stripeY += panelHeight / 9;
            }
        } else if (menu == 11) {
            g.drawImage(menuBg, 0, 0, 0);
            drawBand(g, 160, 133);
        } else {
            g.drawImage(menuBg, 0, 0, 0);
        }
    }

    private static void drawSelection(Graphics g, int item, int y) {
        menuSprite.paint(g, item % 6 + 1, clock, (240 - menuSprite.getWidth(1)) / 2, y - (menuSprite.getHeight(1) >> 1), 0, true);
        ballSprite.setVariant(item % 6);
        ballSprite.paint(
                g,
                0,
                clock,
                (240 - menuSprite.getWidth(1)) / 2 + ballSprite.getWidth(0) / 2 + 1,
                y + 1,
                0,
                true);
    }

    public static void drawSoftKeys(Graphics g, int flags) {
        g.setColor(1855075);
        g.fillRect(-5, 300, 255, 25);
        g.setColor(-1521393);
        g.drawLine(0, 300, 240, 300);
        bigFont.setStyle(0);
        if (screen == 5 && dialog == null) {
            if (Mid.promoLinks) {
                bigFont.drawString(g, strings[24], 2, 310, 6);
            }

            bigFont.drawString(g, promoBackLabel, 238, 310, 10);
        } else if ((flags & 1) == 1) {
            if (dialog != null) {
                bigFont.drawString(g, strings[36], 2, 310, 6);
            } else if (menu != 12 && menu != 13 && menu != 14 && menu != 15) {
                bigFont.drawString(g, strings[36], 2, 310, 6);
            } else {
                int page = menu - 12;
                if (Game.challengeMode) {
                    if (selectedItem + page * 10 <= Game.challengeUnlocked) {
                        bigFont.drawString(g, strings[36], 2, 310, 6);
                    }
                } else if (selectedItem + page * 10 <= Game.unlocked) {
                    bigFont.drawString(g, strings[36], 2, 310, 6);
                }
            }
        } else if ((flags & 16) == 16) {
            bigFont.drawString(g, strings[254], 2, 310, 6);
        }

        if ((flags & 2) == 2) {
            bigFont.drawString(g, strings[37], 238, 310, 10);
        } else if ((flags & 4) == 4) {
            bigFont.drawString(g, strings[38], 238, 310, 10);
        } else if ((flags & 8) == 8) {
            bigFont.drawString(g, strings[39], 238, 310, 10);
        } else if ((flags & 32) == 32) {
            bigFont.drawString(g, strings[269], 238, 310, 10);
        }
    }

    private static void drawLoading(Graphics g) {
        g.setColor(-16777216);
        g.fillRect(0, 0, 240, 320);
        g.setColor(-26368);
        g.fillRect(4, 314, 232, 4);
        g.setColor(-16777216);
        g.fillRect(5, 315, 230, 2);
        g.setColor(-26368);
        g.fillRect(5, 315, progressDone * 230 / progressTotal, 2);
    }

    private void tick() {
        clock += 30L;
        this.processInput();
        switch (screen) {
            case 0:
                this.updateSplash();
                break;
            case 1:
                if (menu != 7 && !loading) {
                    int track = Music.currentTrack();
                    if (track == -1) {
                        lastMusicTime = 0L;
                    }

                    this.playMusicTrack(menuMusicId, 23000, true);
                    break;
                }

                if (menu == 7 && !loading) {
                    music().stop();
                    Game.musicRestart = true;
                }
                break;
            case 2:
                if (this.resumePending && gameMode == 2) {
                    Game.pause();
                    this.resumePending = false;
                    break;
                }

                game.update();
                if (!this.resumePending && !loading && gameMode < 3) {
                    if (!Game.musicRestart) {
                        this.playMusicTrack(worldMusicId, 22000, true);
                        break;
                    }

                    this.playMusicTrack(worldMusicId, 0, true);
                    Game.musicRestart = false;
                }
                break;
            case 3:
                this.updateIntro();
                break;
            default:
                break;
        }

        Overlay.update();
    }

    private static void advanceStep(int step) {
        stepTime = clock;
        subStep += step;
    }

    private void updateSplash() {
        switch (subStep) {
            case 0:
                this.loadLogo();
                advanceStep(1);
                return;
            case 1:
                // logo stays for at least three seconds
                if (this.splashDrawn && clock - stepTime > 3000L) {
                    advanceStep(1);
                    return;
                }
                break;
            case 2:
                this.loadGameImages();
                input.clear();
                this.initMenu();
                break;
            default:
                break;
        }
    }

    private void updateIntro() {
        if (clock > introEnd) {
            this.endIntro();
        }
    }

    private void endIntro() {
        releaseLogo();
        releaseSplash();
        input.clear();
        screen = 1;
        this.setMenu((byte) 0, (byte) 1);
    }

    private void initMenu() {
        this.loadTitle();
        if (Mid.language != -1) {
            setLanguage(Mid.language, true);
            this.setMenu((byte) 3, (byte) 1);
        } else {
            Mid.language = 0;
            setLanguage(Mid.language, false);
            this.setMenu((byte) 4, (byte) 1);
        }

        input.clear();
        screen = 1;
    }

    public final void setMenu(byte id, byte flags) {
        // flag 4 remembers the current menu so that back returns to it
        if ((flags & 4) == 4) {
            if (id == 11) {
                this.stackTop = 0;
                this.menuStack[this.stackTop] = 0;
                this.flagStack[this.stackTop] = 1;
                this.positionStack[this.stackTop] = 0;
            } else {
                this.pushMenu();
            }
        } else {
            this.stackTop = -1;
        }

        selectedItem = 0;
        firstItem = 0;
        menu = id;
        currentItems = menuItemIds[id];
        menuFlags = flags;
        this.layoutPage();
    }

    private static void setScreen(byte state) {
        screen = state;
    }

    private static void setGameMode(byte mode) {
        gameMode = mode;
    }

    private void popMenu() {
        firstItem = this.positionStack[this.stackTop] >> 4;
        menu = this.menuStack[this.stackTop];
        selectedItem = menu == 2 ? 0 : this.positionStack[this.stackTop] & 0xf;
        currentItems = menuItemIds[this.menuStack[this.stackTop]];
        menuFlags = this.flagStack[this.stackTop];
        this.layoutPage();
        --this.stackTop;
    }

    private void layoutPage() {
        topBarHeight = menu == 0 ? 137 : 20 < headerFont.height + 2 ? headerFont.height + 2 : 20;
        int height;
        if (menu == 0) {
            contentTop = topBarHeight;
            height = menuSprite.getHeight(0);
        } else {
            int available;
            int reserved;
            if (menu == 10) {
                contentTop = topBarHeight + itemOffset;
                available = 320 - contentTop - 20 - itemOffset;
                reserved = 80;
            } else {
                contentTop = topBarHeight + itemOffset;
                available = 320 - contentTop - 20;
                reserved = itemOffset;
            }
            height = available - reserved;
        }

        contentHeight = height;
        visibleItems = contentHeight / (bigFont.height + itemSpacing);
        if (visibleItems > currentItems.length) {
            visibleItems = currentItems.length;
        }

        int used = visibleItems * (bigFont.height + itemSpacing) - itemSpacing;
        firstItemY = contentTop + (contentHeight - used >> 1) + bigFont.height / 2;
        clampPage(currentItems.length);
    }

    private void pushMenu() {
        ++this.stackTop;
        this.menuStack[this.stackTop] = menu;
        this.flagStack[this.stackTop] = menuFlags;
        this.positionStack[this.stackTop] = (byte) (firstItem << 4);
        this.positionStack[this.stackTop] = (byte) (this.positionStack[this.stackTop] | selectedItem & 0xf);
    }

    private static void clampPage(int count) {
        lastItem = firstItem + visibleItems - 1;
        if (lastItem > count - 1) {
            lastItem = count - 1;
        }
    }

    public final void playMusicTrack(int track, int delay, boolean loop) {
        if (Mid.soundOn && !this.paused) {
            if (loop) {
                if (music().idle) {
                    music().stop();
                    music().play(track, true);
                    music().idle = false;
                }
            } else if (System.currentTimeMillis() - lastMusicTime > delay) {
                music().stop();
                music().play(track, false);
                lastMusicTime = System.currentTimeMillis();
            }
        }
    }

    public final void keyPressed(int keyCode) {
        input.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        input.keyReleased(keyCode);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
        if (gameMode == 2) {
            Game.touchState = 0;
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    private void handleMenuKeys() {
        while (input.hasKeys) {
            char key = input.nextKey();
            if (input.keyState == 1) {
                return;
            }

            this.handleCheat(key);
            switch (key) {
                case '\u0000':
                case '\u0002':
                case '5':
                    this.handleCommand(currentItems[selectedItem]);
                    break;
                case '\u0001':
                    switch (screen) {
                        case 1:
                            if (this.stackTop >= 0) {
                                this.popMenu();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case '\u0003':
                case '4':
                    if (menu == 11) {
                        int lastWorld = Game.unlocked / 10;
                        --selectedItem;
                        if (selectedItem < 0) {
                            selectedItem = lastWorld == 3 ? 3 : 0;
                        }

                        moveSelection(selectedItem);
                    }
                    break;
                case '\u0004':
                case '6':
                    if (menu == 11) {
                        int lastWorld = Game.unlocked / 10;
                        ++selectedItem;
                        if (selectedItem > lastWorld) {
                            selectedItem = lastWorld == 3 ? 0 : lastWorld;
                        }

                        moveSelection(selectedItem);
                    }
                    break;
                case '\u0005':
                case '2':
                    if (menu == 11) {
                        return;
                    }

                    selectedItem = selectedItem - 1 >= 0 ? selectedItem - 1 : 0;
                    if (selectedItem <= firstItem) {
                        firstItem = firstItem - 1 >= 0 ? firstItem - 1 : 0;
                        clampPage(currentItems.length);
                    }
                    break;
                case '\u0006':
                case '8': {
                    if (menu == 11) {
                        return;
                    }

                    int count;
                    if ((count = currentItems.length) != 0) {
                        selectedItem = selectedItem + 1 < count ? selectedItem + 1 : count - 1;
                    }

                    if (selectedItem >= lastItem && count > lastItem + 1) {
                        firstItem = firstItem + 1 < count - visibleItems ? firstItem + 1 : count - visibleItems;
                        clampPage(count);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void handleCutsceneKeys() {
        while (input.hasKeys) {
            char key = input.nextKey();
            if (input.keyState == 1) {
                return;
            }

            switch (key) {
                case '\u0000':
                case '\u0002':
                case '5':
                    if (cutscenePage == 3) {
                        if (cutsceneFile == "cg1.ajo") {
                            this.unloadCutscene();
                            this.loadLevel(Game.level);
                        } else {
                            Dialog.show(0, 1, strings[49].toCharArray(), "".toCharArray(), bigFont, this, 1);
                            String version = replace(strings[33], "~", Mid.version);
                            Dialog.show(0, 1, new StringBuffer().append(strings[32]).append(version).toString().toCharArray(), strings[19].toCharArray(), bigFont, this, 4);
                            this.unloadCutscene();
                            Mid.canvas.loadTitle();
                            screen = 1;
                            Mid.canvas.setMenu((byte) 11, (byte) 5);
                        }
                    } else {
                        ++cutscenePage;
                        this.cutsceneAnim.reset();
                    }

                    input.clear();
                    break;
                case '\u0001':
                    this.unloadCutscene();
                    this.loadLevel(Game.level);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleIntroKeys() {
        while (input.hasKeys) {
            char key;
            if ((key = input.nextKey()) == '\u0001') {
                return;
            }

            switch (key) {
                case '\u0002':
                case '5':
                    this.endIntro();
                    break;
                default:
                    break;
            }
        }
    }

    private void handleCommand(int selectedId) {
        if (menu == 4) {
            setLanguage(selectedItem, true);
            if (this.stackTop < 0) {
                this.setMenu((byte) 3, (byte) 1);
                return;
            }

            this.popMenu();
            return;
        }

        switch (selectedId) {
            case 1:
                this.startGame();
                return;
            case 2:
                this.openOptions();
                return;
            case 3:
                this.openSoundMenu();
                return;
            case 4:
                this.openLanguageMenu();
                return;
            case 5:
                this.openExtras();
                return;
            case 6:
                this.openStory();
                return;
            case 9:
                this.openHelp();
                return;
            case 10:
                this.openAchievements();
                return;
            case 12:
                this.setMenu((byte) 12, (byte) 5);
                return;
            case 13:
                this.setMenu((byte) 13, (byte) 5);
                return;
            case 14:
                this.setMenu((byte) 14, (byte) 5);
                return;
            case 15:
                this.setMenu((byte) 15, (byte) 5);
                return;
            case 16:
                this.openMap();
                return;
            case 17:
                this.openPromo();
                return;
            case 19:
                this.showAboutDialog();
                return;
            case 20:
                this.confirmExit();
                return;
            case 21:
                this.confirmNewGame();
                return;
            case 22:
                this.openLevelCard();
                return;
            case 24:
                this.enableSound();
                return;
            case 25:
                this.disableSound();
                return;
            case 26:
                return;
            case 27:
                return;
            case 28:
                this.showHintDialog();
                return;
            case 29:
                this.showCreditsDialog();
                return;
            case 34:
                restartLevel();
                break;
            case 35:
                this.confirmQuitToMenu();
                return;
            case 76: case 77: case 78: case 79: case 80: case 81: case 82: case 83: case 84: case 85:
            case 86: case 87: case 88: case 89: case 90: case 91: case 92: case 93: case 94: case 95:
            case 96: case 97: case 98: case 99: case 100: case 101: case 102: case 103: case 104: case 105:
            case 106: case 107: case 108: case 109: case 110: case 111: case 112: case 113: case 114: case 115:
                if (Game.challengeMode) {
                    if (selectedId - 76 <= Game.challengeUnlocked) {
                        this.startChallengeLevel(selectedId - 76);
                        return;
                    }
                    break;
                }

                if (selectedId - 76 <= Game.unlocked) {
                    this.loadLevel(selectedId - 76);
                    return;
                }
                break;
            case 120:
                this.showInfoDialog();
                return;
            case 121:
                this.resumeGame();
                return;
            case 243:
                this.showNoticeDialog();
                return;
            case 246:
                this.openChallengeSelect();
                return;
            default:
                break;
        }
    }

    private void enableSound() {
        Mid.soundOn = true;
        if (Mid.promoAtStart) {
            screen = 5;
            this.buildPromoPages();
            return;
        }

        if (this.stackTop >= 0) {
            this.popMenu();
            if (screen != 2 && menu != 8) {
                this.playMusicTrack(menuMusicId, 0, true);
            }
        } else {
            this.loadIntro();
            input.clear();
            screen = 3;
            introEnd = clock + 5000L;
            this.playMusicTrack(enterMusicId, 0, false);
        }

        if (screen == 2 || menu == 8) {
            this.playMusicTrack(worldMusicId, 0, false);
        }
    }

    private void disableSound() {
        Mid.soundOn = false;
        music().stop();
        if (Mid.promoAtStart) {
            screen = 5;
            this.buildPromoPages();
            return;
        }

        if (this.stackTop >= 0) {
            this.popMenu();
            return;
        }

        this.loadIntro();
        input.clear();
        screen = 3;
        introEnd = clock + 5000L;
    }

    private void openExtras() {
        this.setMenu((byte) 5, (byte) 5);
    }

    private void openHelp() {
        this.setMenu((byte) 9, (byte) 5);
    }

    private void openStory() {
        Dialog.show(10, 1, "".toCharArray(), strings[6].toCharArray(), bigFont, this, 4);
    }

    private void openAchievements() {
        this.setMenu((byte) 10, (byte) 4);
    }

    private void openOptions() {
        this.setMenu((byte) 2, (byte) 5);
    }

    private void showHintDialog() {
        Dialog.show(0, 1, strings[30].toCharArray(), strings[28].toCharArray(), bigFont, this, 4);
    }

    private void showInfoDialog() {
        Dialog.show(6, 1, strings[47].toCharArray(), strings[46].toCharArray(), bigFont, this, 4);
    }

    private void showNoticeDialog() {
        Dialog.show(11, 1, strings[242].toCharArray(), strings[243].toCharArray(), bigFont, this, 4);
    }

    private void showCreditsDialog() {
        Dialog.show(0, 1, strings[31].toCharArray(), strings[29].toCharArray(), bigFont, this, 4);
    }

    private void showAboutDialog() {
        String version = replace(strings[33], "~", Mid.version);
        Dialog.show(0, 1, new StringBuffer().append(strings[32]).append(version).toString().toCharArray(), strings[19].toCharArray(), smallFont, this, 4);
    }

    private void openMap() {
        this.setMenu((byte) 6, (byte) 5);
    }

    private void processInput() {
        if (input == null) {
            return;
        }

        switch (screen) {
            case 1:
                this.handleMenuKeys();
                return;
            case 2:
                game.handleInput();
                return;
            case 3:
                this.handleIntroKeys();
                return;
            case 4:
                this.handleCutsceneKeys();
                return;
            case 5:
                while (input.hasKeys) {
                    char key = input.nextKey();
                    switch (input.keyState) {
                        case 0:
                            this.handlePromoKey(key);
                            input.keyState = -100;
                            break;
                        case 1:
                            input.keyState = -100;
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    public static void stopAll() {
        input.clear();
        music().stop();
        screen = -1;
    }

    private void openUrl(String url) throws Exception {
        Mid.instance.platformRequest(url);
        if (!Mid.keepRunning) {
            running = false;
            frameDrawn = false;
            stopAll();
            Mid.instance.quit();
        }
    }

    private void handlePromoKey(char key) {
        if (Mid.promoPaging && (key == '4' || key == '\u0003')) {
            promoPage = Math.max(0, promoPage - 1);
            return;
        }

        if (Mid.promoPaging && (key == '6' || key == '\u0004')) {
            promoPage = Math.min(promoPages.length - 1, promoPage + 1);
            return;
        }

        if (key != '5' && key != '\u0000' && key != '\u0002') {
            if (key == '\u0001') {
                if (Mid.promoReturnsToMenu) {
                    screen = 1;
                    clearPromoPages();
                    this.loadTitle();
                    this.setMenu((byte) 0, (byte) 1);
                    this.playMusicTrack(menuMusicId, -1, true);
                    return;
                }

                if (Mid.promoOnExit) {
                    promoBackLabel = strings[25];
                    if (Dialog.show(1, 1, strings[42].toCharArray(), null, headerFont, this, 3) != 1) {
                        clearPromoPages();
                        screen = 1;
                        this.loadTitle();
                        this.setMenu((byte) 0, (byte) 1);
                        this.playMusicTrack(menuMusicId, -1, true);
                        return;
                    }

                    running = false;
                } else if (Mid.promoAtStart) {
                    clearPromoPages();
                    screen = 1;
                    this.loadTitle();
                    if (this.stackTop >= 0) {
                        this.popMenu();
                        return;
                    }

                    this.setMenu((byte) 0, (byte) 1);
                }
            }
        } else if (Mid.promoLinks) {
            try {
                this.openUrl(promoPages[promoPage].url);
            } catch (Exception e) {
            }
        }
    }

    private void openSoundMenu() {
        this.setMenu(menu == 7 ? (byte) 8 : (byte) 3, (byte) 5);
    }

    private void openLanguageMenu() {
        this.setMenu((byte) 4, (byte) 5);
    }

    private void startGame() {
        Game.challengeMode = false;
        if (Game.level == -1) {
            if (Game.hintFlags[0] != -1) {
                this.startCutscene("cg1.ajo");
                return;
            }

            this.loadLevel(Game.level);
            return;
        }

        this.setMenu((byte) 1, (byte) 5);
    }

    public final void startCutscene(String fileName) {
        cutsceneFile = fileName;
        cutscenePage = 0;
        music().stop();
        this.unloadWorld();
        this.unloadTitle();
        this.loadCutscene(cutsceneFile);
        setScreen((byte) 4);
    }

    private void openChallengeSelect() {
        Game.challengeMode = true;
        initLevelSelect();
        this.setMenu((byte) 11, (byte) 5);
    }

    private void startChallengeLevel(int level) {
        music().stop();
        this.unloadTitle();
        this.loadWorld(level);
        setScreen((byte) 2);
        setGameMode((byte) 1);
        Game.starting = true;
        game = new Game(this, level, true);
    }

    private void confirmNewGame() {
        if (Dialog.show(1, 1, strings[23].toCharArray(), strings[22].toCharArray(), bigFont, this, 3) == 1) {
            Game.resetProgress();
            if (Game.hintFlags[0] != -1) {
                this.startCutscene("cg1.ajo");
                return;
            }

            Game.level = -1;
            this.loadLevel(Game.level);
        }
    }

    private void openLevelCard() {
        Game.challengeMode = false;
        initLevelSelect();
        this.setMenu((byte) 11, (byte) 5);
    }

    private void openPromo() {
        this.pushMenu();
        screen = 5;
        music().stop();
        this.buildPromoPages();
    }

    private void confirmExit() {
        if (Mid.promoOnExit) {
            screen = 5;
            this.buildPromoPages();
            return;
        }

        if (Dialog.show(1, 1, strings[42].toCharArray(), strings[20].toCharArray(), bigFont, this, 3) == 1) {
            running = false;
            return;
        }

        this.setMenu((byte) 0, (byte) 1);
    }

    private void confirmQuitToMenu() {
        if (Dialog.show(1, 1, strings[256].toCharArray(), "".toCharArray(), bigFont, this, 3) == 1) {
            Game.clearSave();
            Game.hasSavedGame = false;
            Game.challengeMode = false;
            this.unloadWorld();
            this.loadTitle();
            screen = 1;
            this.stackTop = -1;
            this.setMenu((byte) 0, (byte) 1);
        }
    }

    private static void restartLevel() {
        Game.restart();
    }

    private void resumeGame() {
        if (Dialog.show(1, 1, strings[255].toCharArray(), "".toCharArray(), bigFont, this, 3) == 1
                && Game.hasSavedGame) {
            Game.hasSavedGame = false;
            clock = Game.savedTime;
            screen = 2;
            gameMode = 2;
            Game.startTime = clock;
            resumeStep = 1;
            Game.restoreState();
            if (resumeTime != 0L) {
                resumeTime = clock - 500L;
            }
            Game.resumeSaved();
        }
    }

    private void loadLevel(int level) {
        Game.level = level;
        music().stop();
        this.unloadTitle();
        if (level == -1) {
            Game.resetProgress();
            Game.clearSave();
        } else {
            Game.level--;
        }

        this.loadWorld(level);
        setScreen((byte) 2);
        setGameMode((byte) 1);
        Game.starting = true;
        game = new Game(this);
    }

    private void handleCheat(char key) {
        if (!cheatActive && Mid.cheatsEnabled) {
            if (key == this.cheatCode[this.cheatIndex]) {
                ++this.cheatIndex;
                if (this.cheatIndex == this.cheatCode.length) {
                    cheatActive = true;
                    this.cheatIndex = 0;
                    Game.unlocked = 39;
                    return;
                }
            } else {
                this.cheatIndex = 0;
            }
        }
    }

    public final void runLoop() {
        input.clear();
        lastFrameTime = System.currentTimeMillis();
        pendingTime = 0;
        running = true;

        while (running) {
            frameDrawn = false;
            int elapsed = (int) (pendingTime + frameDelta());

            // fixed 30 ms logic steps
            for (pendingTime = elapsed; pendingTime >= 30 && running; pendingTime -= 30) {
                frameDrawn = true;
                if (!this.paused) {
                    this.tick();
                }
            }

            if (frameDrawn) {
                this.repaint();
                this.serviceRepaints();
            }

            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        input.clear();
    }

    public static long frameDelta() {
        long now = System.currentTimeMillis();
        long delta = now - lastFrameTime;
        lastFrameTime = now;
        totalTime += delta;
        if (delta > 4000L && Mid.canvas != null) {
            Mid.canvas.hideNotify();
            Mid.canvas.showNotify();
        }

        return delta < 60L ? delta : 60L;
    }

    public static String[] splitText(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;

        String part;
        int index;
        for (index = text.indexOf(separator); index >= 0; index = text.indexOf(separator, start)) {
            String piece;
            if ((piece = text.substring(start, index)).equals("")) {
                piece = null;
            }

            parts.addElement(piece);
            start = index + 1;
        }

        if ((part = text.substring(start, text.length())).equals("")) {
            part = null;
        }

        parts.addElement(part);
        String[] result = new String[parts.size()];

        for (index = 0; index < result.length; ++index) {
            result[index] = (String) parts.elementAt(index);
        }

        return result;
    }
}
