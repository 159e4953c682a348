/*
 * Runs a grid puzzle game on a MIDP Canvas: a thread calls updateLogic and then paint about every
 * frameDelay ms, and both dispatch on gameState (0 logo, 1 menu, 3 shop, 9 loading, 10 play, plus
 * purchase and info screens). keyPressed latches keys into a table that logic reads once through
 * consumeKey, and setState clears it on each change. In play, sprites hold a grid cell (stepX row,
 * stepY column) and glide toward its pixel position while slideSprites, updatePatrols and
 * isBlocked consult gameMap to stop, turn, pay coins, pass or fail. Coins, items and chances
 * persist through RecordStorage, and purchases go through sendSMS and are credited in state 19.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas2 extends Canvas implements Runnable {
    /**
     * Latched key table indexed by mapKeyCode. keyPressed sets an entry and keyReleased does
     * nothing, so a press stays pending until consumeKey reads it or setState clears the table;
     * slots 0 to 18 are used.
     */
    private boolean[] keyPressed = new boolean[20];
    /**
     * Screen width and height used by all layout and clipping; the constructor sets dh to 204
     * whatever the canvas height is.
     */
    public static int dw;
    public static int dh;
    public GameMidlet midlet;
    public TileMap gameMap;
    public RecordStorage soundRecordStore;
    /**
     * Level sprites in level-data order. That order matters, since several loops stop at the first
     * group 9 or 10 sprite they meet.
     */
    public Sprite[] sprites;
    /**
     * Item sprites built by createItemSprites and handed to gameMap.bindSprites.
     */
    public Sprite[] itemSprites;
    /**
     * Sprite group 0, 1 or 2 picks the image and frame file name here; groups 9 and 10 reuse
     * entries 1 and 2.
     */
    public String[] imageNames = {"girl", "man", "mother"};
    public static Image[] windows;
    public static final String[] str_windows = {"newwindow1", "newwindow2", "newwindow3"};
    /**
     * Only row 0 exists, so every showDashMsg call must pass layout 0.
     */
    public static final byte[][] windowLayout;
    public String[] textLines;
    /**
     * Frame numbers into the menu label strip; updateMenu also switches on the current value to
     * choose the action, so the two meanings must stay in step. initMenuResource fills it.
     */
    public int[] menuSequence;
    public int menuIndex;
    public String buttonLeft;
    public String buttonRight;
    public boolean paused;
    public String[] appRanking;
    /**
     * Rows of name, score text and second value text, filled by loadRankings and ordered by
     * sortRankings.
     */
    public String[][] rankings;
    /**
     * One row per level sprite from the newsprite file: group, grid row, grid column and starting
     * action, read by createSprites.
     */
    public byte[][] levelData;
    /**
     * Three image slots filled by loadSpriteImages and shared by all level sprites.
     */
    public Image[] spriteImages;
    public Image[] itemImages;
    public Image[] uiSprites;
    /**
     * Counts loading ticks in state 9; play paint keeps raising it and shows the loading screen
     * until it reaches 16.
     */
    public int frameTimer;
    /**
     * Zero-based level index; with totalLevels 31 the last level is 30, and passing it opens the
     * win screen.
     */
    public byte level;
    /**
     * Advances once per five levels; state 9 stops at the world gate while level equals world * 5.
     */
    public byte world;
    public byte totalLevels;
    /**
     * totalGoals is the number of group 0 rows in the level data. finishedGoals is raised by goal
     * tiles and by checkLevelProgress alike, so the same count both passes and fails a level.
     */
    public byte totalGoals;
    public byte finishedGoals;
    /**
     * Target milliseconds per loop pass: 30 at start and after returning to the menu, 40 while
     * loading, 60 in play.
     */
    public long frameDelay;
    public Image logoImage;
    /**
     * Logo timer in state 0; reset on entering play, where checkSlideState adds one for each tick
     * in which nothing slides.
     */
    public long titleTimer;
    public byte gameState;
    public Font font;
    public byte charWidth;
    public byte lineHeight;
    /**
     * Set by checkSlideState. slideSprites runs only while it is set, and setAllSpriteState
     * ignores direction keys while it is set.
     */
    public boolean spritesMoving;
    public boolean levelFailed;
    public boolean levelPassed;
    public boolean starPassesLevel;
    /**
     * Help scroller state shared by loadSlipText, updateSlipText and drawSlipText: the wrapped
     * lines, line gap, area top and height, current and reverse y, first drawn line, direction and
     * tick counters.
     */
    public String[] slipTextLines;
    public int slipGap;
    public int slipSpeed;
    public int slipLineSpace;
    public int slipTop;
    public int slipY;
    public int slipBackY;
    public int slipLines;
    public int slideSpeed;
    public int slipDir;
    public int tickCount;
    public int tickCountSum;
    public int slipFrameduration;
    public int slipFrameCount;
    /**
     * The first Graphics seen by showMenu, kept so loadSlipText can wrap help text from
     * updateLogic, outside paint.
     */
    public Graphics menuGraphics;
    public String[] timerImageNames;
    /**
     * Pixel offset of the filling bar inside the timer frame image: 12 right and 6 down.
     */
    public byte[] timerBarOffset;
    public Image[] timerImages;
    /**
     * The lev and num images, loaded on demand by drawNumber, drawLevelNumber and loading step 9,
     * and dropped by unloadLevel.
     */
    public Image[] digitsImage;
    public String[] str_image;
    public int currentFrame;
    public int animCounter;
    /**
     * Elapsed level time from 0 to 30000; at 30000 the level is failed.
     */
    public int timerProgress;
    public boolean timeUp;
    /**
     * Slider state for drawBar: direction 0 moves right, 1 moves left, and positionSlide is the
     * indicator's x.
     */
    private static int sendBarDir;
    private static int positionSlide;
    private static Image[] sendBarImages;
    private boolean bSendingMSG;
    /**
     * Purchase status: -1 pending, 1 after sendSMS returned, 13 after it threw, 0 once
     * mValMethodGroup1 has applied the result.
     */
    private byte uploadPhase;
    public boolean soundEnabled;
    private static final String[] moreGamesText;
    public boolean noGameMode;
    /**
     * Item code and price that sendSMS passes on; updateBuyMenu sets both before each purchase.
     */
    public static String feeItem;
    public static int prize;
    /**
     * Which purchase mValMethodGroup1 credits: 1 to 3 are the coin packs, 4 is three chances with
     * 1500 coins.
     */
    public int uploadItemType;
    /**
     * Visibility flag shared with the loop: hideNotify clears it, showNotify sets it, and run
     * performs logic and painting only while it is set.
     */
    public static boolean displayed;
    public Image barImage;
    public Font landscapeFont;
    /**
     * Lines last built for the no-games, shop or recharge screen; paint rebuilds them on those
     * screens.
     */
    private String[] gList;
    /**
     * Remaining play chances, kept in record 1 of the TryTimes store. Starting a level from the
     * no-games screen, the fail screen or a chance purchase spends one.
     */
    public int freeUseAmount;
    private int beanScore;
    /**
     * moneyAmount and the four item counts below are saved together by saveState in the order
     * money, skillTime, skillFalsetime, skillSpeed, skillBomb; beanScore is kept apart in the
     * GameBean store.
     */
    private int moneyAmount;
    private int skillTime;
    private int skillFalsetime;
    private int skillSpeed;
    private int skillBomb;
    /**
     * Ticker text per shop row, indexed by selectedItem.
     */
    public String[] objectExplain;
    public boolean bShowToast;
    public boolean boolSuccessfulTransaction;
    /**
     * Coin price per shop row, indexed by selectedItem; row 0 opens the recharge screen and has no
     * price.
     */
    public int[] myPrice;
    /**
     * Scroll offset shared by drawTitleText, which advances it, and drawTextBox, which shifts its
     * lines up by it; callers set it to 0 before drawing a box.
     */
    public static int xPos;
    /**
     * Price text per recharge pack, indexed by menuSelection.
     */
    public String[] pointMoneyFormatStringArray;
    /**
     * Recharge pack 0 to 2 chosen in state 16 and read again by updateBuyMenu in state 13.
     */
    public static int menuSelection;
    public boolean isSMSADD;
    public Image objectImage;
    public int objectWidthImage;
    public int objectHeightImage;
    public String[] TitleImageFileName;
    public Image buttonTextImage;
    public Image buttonImage;
    /**
     * Size of button2.png, set by initMenuResource; drawButton clips each label row to
     * buttonHeight.
     */
    public static int buttonHeight;
    public static int buttonWidth;
    /**
     * Cycles 1, 2, 3, 0 in showMenu to pulse the side arrows.
     */
    public int blinkTimer;
    /**
     * Requests a vertical map scroll in updateSpriteBounds; play logic sets it every tick on maps
     * of seven or more rows.
     */
    public boolean recenter;
    /**
     * sureFee records whether the last purchase succeeded; fee keeps state 19 showing the result
     * until timeNow passes 20.
     */
    public boolean sureFee;
    public boolean fee;
    public static int timeNow;
    /**
     * Added to timerProgress each play tick: 35 normally, 0 after the clock item until a pass,
     * fail, pause or star pass restores 35.
     */
    public int progressRate;
    public Image passImage;
    public Image failImage;
    /**
     * Coin pickup messages. All three share msgTimer, and each is cleared once msgTimer passes 10.
     */
    public boolean bTenMoney;
    public boolean bFiveMoney;
    public boolean bOneMoney;
    public static int msgTimer;
    /**
     * Set by the shoe item; the next direction key then goes through turnWithShoes, and the slide
     * loop is skipped until then.
     */
    public boolean shoesOn;
    public static Image[] winImageSet;
    public Sprite winSprite;
    /**
     * Set by the freeze item; makes setAllSpriteState stop at the first group 1 sprite. Cleared
     * when the level is passed or failed.
     */
    public boolean freezeOn;
    /**
     * True when the shop was opened with # from a level, so leaving it resumes play instead of
     * going to the menu.
     */
    public boolean returnToGame;
    public boolean hintShown;
    public Image[] arrowImage;
    public String[] arrowFileNames;
    public int itemOffset;
    /**
     * Wrapped lines of the level-0 coin hint, paged by updateHintPage.
     */
    public String[] hintLines;
    public String hintText;
    /**
     * Shop row 0 to 5, matching myPrice and the rows of the shop list.
     */
    private static int selectedItem;
    /**
     * Frame counter for picking a new play tip every 320 frames.
     */
    public int tipTimer;
    public int tipIndex;
    /**
     * Play-screen tips, one picked by tipIndex.
     */
    public String[] introStrings;
    /**
     * Result lines for state 19, indexed by flags.
     */
    public String[] buyMessages;
    /**
     * Index into buyMessages shown in state 19: 0 to 2 for the coin packs, 3 for failure, 4 for
     * the chance purchase.
     */
    public int flags;
    /**
     * Set by updateNoGames to make updateBuyMenu buy three chances.
     */
    public boolean buyChances;
    /**
     * Set when a purchase starts from the no-games screen, so the result screen leads to loading
     * or the menu rather than back to the shop.
     */
    public boolean FailWinTime;
    /**
     * Current MMAPI player, or null; playMusic and stopMusic keep at most one.
     */
    public Player myMusic;

    static {
        windowLayout = new byte[][]{{0, 2, 1}};
        sendBarDir = 0;
        positionSlide = 0;
        moreGamesText = new String[]{"更多精彩游戏请", "访问示例网站：", "wap.portal.example", "WEB请访问：", "www.portal.example"};
        // Default purchase is item 0001 at price 1, the first recharge pack; updateBuyMenu
        // overwrites both before use.
        feeItem = "0001";
        prize = 1;
        // displayed starts true, so the first showNotify does nothing and the loop runs logic from
        // its first pass.
        displayed = true;
        xPos = 0;
        menuSelection = 0;
        buttonHeight = 0;
        buttonWidth = 0;
        timeNow = 0;
        msgTimer = 0;
        winImageSet = null;
        selectedItem = 0;
    }

    /**
     * In noGameMode, creates a GameCanvas for the midlet, sets its mode to (1, 1) and passes it
     * with this canvas to a new GameStarter. The constructor sets noGameMode to true before
     * calling this.
     */
    private void initGame() {
        if (this.noGameMode) {
            GameMidlet.gameCanvas = new GameCanvas(this.midlet);
            GameCanvas.setMode(1, 1);
            new GameStarter(GameMidlet.display, GameMidlet.gameCanvas, this);
        }
    }

    /**
     * Submits total through GameCanvas, then reloads beanScore from it.
     */
    private void submitBeanScore(int total) {
        this.beanScore = GameCanvas.getBeans();
        GameCanvas.submitBeans(total);
        this.beanScore = GameCanvas.loadBeans();
    }

    /**
     * Reloads beanScore from GameCanvas.loadBeans before calling GameStarter.show; menu entry 1
     * uses it in noGameMode.
     */
    private void showGameBean() {
        this.beanScore = GameCanvas.loadBeans();
        GameStarter.show();
    }

    /**
     * In noGameMode the score goes to submitBeanScore. Otherwise beanScore, capped at 5000, is
     * written as text to record 1 of the GameBean store, so 5210 would be stored as 5000. Store
     * errors are ignored.
     */
    private void saveBeanScore(int score) {
        if (this.noGameMode) {
            this.submitBeanScore(score);
            System.out.println("3333score =" + this.beanScore);
            return;
        }

        try {
            if (this.beanScore > 5000) {
                this.beanScore = 5000;
            }

            this.soundRecordStore.open("GameBean");
            this.soundRecordStore.writeText(1, String.valueOf(this.beanScore));
            this.soundRecordStore.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns 0 in noGameMode. Otherwise opens GameBean, creates record 1 as "0" on first use and
     * parses it as a decimal int; any failure, unparsable text included, gives 0.
     */
    private int loadBeanScore() {
        if (this.noGameMode) {
            return 0;
        }

        try {
            this.soundRecordStore.open("GameBean");
            if (!this.soundRecordStore.hasRecord(1)) {
                this.soundRecordStore.writeText(1, "0");
            }

            String text = this.soundRecordStore.readText(1);
            this.soundRecordStore.close();
            return Integer.parseInt(text);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Passes feeItem and prize to the midlet's a method through a cast to SmsFeeApi and records
     * the outcome in uploadPhase: 1 when the call returns, 13 when it throws, a failing cast
     * included. getFeeDelay runs it on its own thread and updateBuyMenu polls uploadPhase each
     * tick.
     */
    public final void sendSMS() {
        try {
            System.out.println("strtext== " + feeItem + " intprice==" + prize);
            ((SmsFeeApi) this.midlet).a(feeItem, prize);
            this.uploadPhase = 1;
        } catch (Exception var1) {
            this.uploadPhase = 13;
        }
    }

    /**
     * Marks the purchase pending with -1. In noGameMode it starts sendSMS on a new thread and
     * returns, so the loop keeps painting the sending screen while the call runs; otherwise it
     * only sleeps 100 ms on the caller's thread and uploadPhase stays -1.
     */
    private void getFeeDelay() {
        this.uploadPhase = -1;
        if (this.noGameMode) {
            new Thread() {
                public final void run() {
                    sendSMS();
                }
            }.start();
            return;
        }

        try {
            Thread.sleep(100L);
        } catch (Exception var1) {
        }
    }

    /**
     * Sets every field default first, then opens the stores, reads saved progress and starts the
     * game thread in state 0. Saved values read below overwrite defaults such as moneyAmount 1000.
     */
    public GameCanvas2(GameMidlet midlet) {
        String[] menuImageNames = {"title", "bt", "menufont", "titleback", "titleTVbg2", "menu", "cfm", "back", "file", "ar"};
        String[] tvImageNames = {"titleTVbg0", "titleTVbg1"};
        short[][] menuPositions = {{206, 180}, {260, 180}, {88, 56}, {88, 196}};
        this.menuIndex = 0;
        this.buttonLeft = null;
        this.buttonRight = null;
        this.paused = false;
        this.level = 0;
        this.world = 1;
        this.totalLevels = 31;
        this.frameDelay = 30L;
        this.titleTimer = 0L;
        this.charWidth = 0;
        this.lineHeight = 0;
        this.spritesMoving = false;
        this.levelFailed = false;
        this.levelPassed = false;
        this.starPassesLevel = false;
        this.slipLines = 0;
        this.slideSpeed = 1;
        this.slipDir = 1;
        this.tickCount = 0;
        this.tickCountSum = 0;
        this.slipFrameduration = 10;
        this.slipFrameCount = 0;
        this.menuGraphics = null;
        this.timerImageNames = new String[]{"time", "timebar"};
        this.timerBarOffset = new byte[]{12, 6};
        this.digitsImage = null;
        this.str_image = new String[]{"lev", "num"};
        this.currentFrame = 0;
        this.animCounter = 0;
        this.timerProgress = 0;
        this.timeUp = false;
        this.bSendingMSG = false;
        this.soundEnabled = true;
        this.noGameMode = true;
        this.uploadItemType = 1;
        this.barImage = null;
        this.landscapeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.gList = null;
        this.freeUseAmount = 0;
        this.beanScore = 0;
        this.moneyAmount = 1000;
        this.skillTime = 0;
        this.skillFalsetime = 0;
        this.skillSpeed = 0;
        this.skillBomb = 0;
        this.objectExplain = new String[]{"您可以充值购买金币来进行道具的购买", "每次游戏消耗一次游戏机会,花费1500金币可购买三次游戏机会.", "让时间停止,按数字键1使用.", "赶走所有色狼,按数字键3使用.", "可让你在行走时随时停下,按数字键9使用.", "让色狼不能移动,按数字键7使用."};
        this.bShowToast = false;
        this.boolSuccessfulTransaction = false;
        this.myPrice = new int[]{0, 1500, 200, 300, 500, 500};
        this.pointMoneyFormatStringArray = new String[]{"发送短信可获得1000个金币,消费1元", "发送短信可获得2200个金币,消费2元", "发送短信可获得3500个金币,消费3元"};
        this.isSMSADD = false;
        this.objectImage = null;
        this.objectWidthImage = 0;
        this.objectHeightImage = 0;
        this.TitleImageFileName = new String[]{"titlebg", "menufont1", "leftside", "rightside", "aboutimg", "infon"};
        this.buttonTextImage = null;
        this.blinkTimer = 0;
        this.recenter = false;
        this.sureFee = false;
        this.fee = false;
        this.progressRate = 35;
        this.shoesOn = false;
        this.winSprite = null;
        this.freezeOn = false;
        this.returnToGame = false;
        this.hintShown = false;
        this.arrowFileNames = new String[]{"au", "ad"};
        this.tipTimer = 0;
        this.tipIndex = 0;
        this.introStrings = new String[]{"好玩吧,更多精彩在防狼协会中哦,按#键可进入哦", "感到时间紧张吗?按数字键1使用道具时钟,增加无限时间.", "小恶男真烦!让他见识下美女的智慧吧!按数字键3报警,让警察把小恶男全部抓走.", "小恶男跑来跑去真讨厌,看我美女的威力,按数字键7使用定身，让你小子变成木偶.", "赤脚跑步不但疼还不能拐弯!按数字键9使用跑鞋,可让你随时拐弯去捡那些金灿灿的金币."};
        this.buyMessages = new String[]{"购买成功!用户当前金币增加1000", "购买成功!用户当前金币增加2200", "购买成功!用户当前金币增加3500", "购买失败，按右键返回重新购买.", "购买成功，你当前的游戏机会增加了3次,同时获得1500金币,祝您游戏快乐."};
        this.flags = 3;
        this.buyChances = false;
        this.FailWinTime = false;
        this.myMusic = null;

        try {
            this.midlet = midlet;
            ResourceLoader.midlet = midlet;
            setFullScreenMode(true);
            // Width follows the canvas, but dh is fixed at 204, so every layout and clip uses a
            // 204 px tall screen.
            setScreenSize(this.getWidth(), 204);
            this.soundRecordStore = new RecordStorage();
            // Chances are read first; the first run creates TryTimes with 1.
            this.freeUseAmount = this.mGamebeanTry();
            this.beanScore = this.loadBeanScore();
            // loadState yields the saved values in the order saveState takes them: money,
            // skillTime, skillFalsetime, skillSpeed, skillBomb.
            int[] saved = this.soundRecordStore.loadState();
            this.moneyAmount = saved[0];
            this.skillTime = saved[1];
            this.skillFalsetime = saved[2];
            this.skillSpeed = saved[3];
            this.skillBomb = saved[4];
            this.initGame();
            this.font = ResourceLoader.smallFont;
            // charWidth is the width of one CJK character and sizes text boxes and highlights.
            // Both metrics are stored in bytes, so each must stay below 128 px.
            this.charWidth = (byte) this.font.stringWidth("我");
            this.lineHeight = (byte) this.font.getHeight();
            // The package header is read before the first image, the logo, is loaded.
            ResourceLoader.loadPackageHeader();
            this.logoImage = ResourceLoader.loadImage("logo1.png");
            // State 0 shows the logo and the thread started next drives everything after it. If
            // any step above throws, the remaining steps, the thread start included, are skipped
            // and only the message is printed.
            this.setState((byte) 0);
            (new Thread(this)).start();
        } catch (Exception ex) {
            System.out.println("GameCanvas init err:" + ex);
        }
    }

    /**
     * Restarts play music when the canvas returns after hideNotify. It acts only while displayed
     * is false, so the first call after construction does nothing. The track, bg1 to bg3 by level
     * % 3, begins again from its start on a new player: level 4 plays /bg2.mid.
     */
    public final void showNotify() {
        try {
            if (displayed) {
                return;
            }

            if (this.soundEnabled && this.gameState == 10) {
                this.playMusic("/bg" + (this.level % 3 + 1) + ".mid", true);
            }

            displayed = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the player without closing it and clears displayed, which halts logic and painting in
     * run until showNotify.
     */
    public final void hideNotify() {
        try {
            this.pauseMusic();
        } catch (Exception ex) {
            System.out.println(" err:" + ex);
            ex.printStackTrace();
        }

        displayed = false;
    }

    /**
     * Game loop: logic, then a synchronous repaint, only while displayed, each pass topped up to
     * frameDelay. It never exits; while hidden it only sleeps.
     */
    public final void run() {
        while (true) {
            long start = System.currentTimeMillis();
            if (displayed) {
                this.updateLogic();
                this.repaint();
                this.serviceRepaints();
            }

            int elapsed = (int) (System.currentTimeMillis() - start);

            try {
                // A pass longer than frameDelay starts the next one at once, so slow frames
                // stretch game time instead of skipping logic.
                if (elapsed < this.frameDelay) {
                    Thread.sleep(this.frameDelay - elapsed);
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void setScreenSize(int width, int height) {
        dw = width;
        dh = height;
    }

    /**
     * Loads newmap<level>, then its object images, then the level's frame set. Loading step 4
     * calls it after step 1 has created gameMap with 28 px tiles.
     */
    private void loadMap(int level) {
        this.gameMap.loadMap("newmap" + level);
        this.gameMap.loadObjectImages();
        this.gameMap.setFrameSet(level);
    }

    /**
     * Reads newsprite<level>, loads only the images its groups need, then builds the sprites.
     * createSprites places them with gameMap's origin and tile size, so the map must be loaded
     * first, as loading steps 4 and 8 ensure.
     */
    private void loadSprites(int level) {
        this.loadLevelData("newsprite" + level);
        this.loadSpriteImages();
        this.createSprites();
    }

    /**
     * Every state change drops pending key presses, so a key pressed on one screen cannot act on
     * the next.
     */
    private void setState(byte state) {
        this.gameState = state;
        this.clearKeyStates();
    }

    private void clearKeyStates() {
        for (int i = 0; i < this.keyPressed.length; ++i) {
            this.keyPressed[i] = false;
        }
    }

    /**
     * Level file layout: a count byte, a row length byte, then count rows of length bytes. Each
     * row is group, row, column, action, as createSprites reads them, so rows must hold at least
     * four bytes.
     */
    private void loadLevelData(String filename) {
        try {
            DataInputStream dis = ResourceLoader.openDataStream(filename);
            // Both header bytes are signed, so count and length must stay within 0 to 127.
            byte count = dis.readByte();
            byte length = dis.readByte();
            this.levelData = new byte[count][length];
            // The goal tally restarts for each level; every group 0 row adds one goal, so a level
            // with two girls passes when the second reaches a goal.
            this.totalGoals = 0;
            this.finishedGoals = 0;

            for (byte i = 0; i < count; ++i) {
                for (byte j = 0; j < length; ++j) {
                    this.levelData[i][j] = dis.readByte();
                }

                if (this.levelData[i][0] == 0) {
                    ++this.totalGoals;
                }
            }

            dis.close();
        } catch (Exception ex) {
            // A read error is printed and the level goes on with whatever levelData holds.
            System.out.println("loadSprite err:" + ex + ",fileName=" + filename);
        }
    }

    /**
     * Loads each needed image once into three slots. Groups 1 and 9 share slot 1 and groups 2 and
     * 10 share slot 2, as each pair names the same file; other groups index the slot and
     * imageNames directly, so they must be 0, 1 or 2.
     */
    private void loadSpriteImages() {
        if (this.levelData == null) {
            return;
        }

        if (this.spriteImages != null) {
            this.spriteImages = null;
        }

        this.spriteImages = new Image[3];

        for (byte i = 0; i < this.levelData.length; ++i) {
            if (this.spriteImages[1] == null && this.levelData[i][0] == 9) {
                this.spriteImages[1] = ResourceLoader.loadImage(this.imageNames[1] + ".png");
            } else if (this.spriteImages[2] == null && this.levelData[i][0] == 10) {
                this.spriteImages[2] = ResourceLoader.loadImage(this.imageNames[2] + ".png");
            } else if (this.levelData[i][0] != 9 && this.levelData[i][0] != 10 && this.spriteImages[this.levelData[i][0]] == null) {
                this.spriteImages[this.levelData[i][0]] = ResourceLoader.loadImage(this.imageNames[this.levelData[i][0]] + ".png");
            }
        }
    }

    /**
     * Each sprite sits at its tile's bottom centre, matching anchor BOTTOM|HCENTER: x = mapX
     * + tileWidth*col + halfTileWidth and y = mapY + tileHeight*(row+1). With mapX 10, 20 px tiles
     * and column 2, x is 60. Groups 9 and 10 start with the action from the file; the others start
     * idle (-1). The rectangles from com.bin are cached in Sprite.characterFrameRects and reused by
     * later levels.
     */
    private void createSprites() {
        if (this.levelData == null) {
            return;
        }

        if (this.sprites != null) {
            this.sprites = null;
        }

        this.sprites = new Sprite[this.levelData.length];

        for (byte i = 0; i < this.levelData.length; ++i) {
            // Groups 9 and 10 take the frame files of groups 1 and 2 but keep their own group
            // number, which the movement code uses to tell them apart.
            byte group = this.levelData[i][0];
            if (group == 9) {
                this.sprites[i] = new Sprite(this.spriteImages, group, this.imageNames[1] + ".bin");
            } else if (group == 10) {
                this.sprites[i] = new Sprite(this.spriteImages, group, this.imageNames[2] + ".bin");
            } else {
                this.sprites[i] = new Sprite(this.spriteImages, group, this.imageNames[group] + ".bin");
            }

            // Level row index 1 is the grid row and index 2 the column; setStep gets them in that
            // order, and below offsetX uses the column while offsetY uses the row.
            this.sprites[i].setStep(this.levelData[i][1], this.levelData[i][2]);
            this.sprites[i].offsetX = this.gameMap.mapX + this.gameMap.tileWidth * this.levelData[i][2] + this.gameMap.halfTileWidth;
            this.sprites[i].offsetY = this.gameMap.mapY + this.gameMap.tileHeight * this.levelData[i][1] + this.gameMap.tileHeight;
            // actionIndex keeps the file's action even for sprites started idle; isBlocked reads
            // the mover's actionIndex when a girl meets a group 1 sprite.
            this.sprites[i].actionIndex = this.levelData[i][3];
            if (group != 9 && group != 10) {
                this.sprites[i].setAction((byte) -1);
            } else {
                this.sprites[i].setAction(this.levelData[i][3]);
            }

            this.sprites[i].anchorType = Graphics.BOTTOM | Graphics.HCENTER;
            // Only the first sprite created while the cache is empty reads com.bin; every sprite
            // then shares the same array.
            if (Sprite.characterFrameRects == null) {
                Sprite.characterFrameRects = this.sprites[i].loadFrameData("com.bin");
            }

            this.sprites[i].frameRects = Sprite.characterFrameRects;
        }
    }

    /**
     * Nineteen item sprites, one per actionIndex, share other.png/gold.png and the rectangles
     * cached in Sprite.itemFrameRects. bindSprites hands them to the map, so gameMap must already
     * exist.
     */
    private void createItemSprites() {
        // Item images stay until unloadLevel clears them, so they are loaded once per level.
        if (this.itemImages == null) {
            this.itemImages = new Image[2];
            this.itemImages[0] = ResourceLoader.loadImage("other.png");
            this.itemImages[1] = ResourceLoader.loadImage("gold.png");
        }

        this.itemSprites = new Sprite[19];

        for (byte i = 0; i < this.itemSprites.length; ++i) {
            this.itemSprites[i] = new Sprite(this.itemImages, (byte) -1, "other.bin");
            this.itemSprites[i].actionIndex = i;
            this.itemSprites[i].anchorType = Graphics.VCENTER | Graphics.HCENTER;
            if (Sprite.itemFrameRects == null) {
                Sprite.itemFrameRects = this.itemSprites[i].loadFrameData("othercom.bin");
            }

            this.itemSprites[i].frameRects = Sprite.itemFrameRects;
        }

        this.gameMap.bindSprites(this.itemSprites);
    }

    /**
     * Shows one frame of a vertical strip in a width by height window centred on (x, y). The strip
     * is pulled up by frame*height, so frame 3 of 13 px rows sits 39 px higher.
     */
    private void frameDisplay(Graphics g, int x, int y, int frame, int width, int height) {
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        g.setClip(x - halfWidth, y - halfHeight, width, height);
        g.drawImage(this.uiSprites[1], x - halfWidth, y - frame * height - halfHeight, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, dw, dh);
    }

    /**
     * Adds frameDelay to titleTimer each frame and leaves the logo when titleTimer is in its last
     * frame before 1200 ms. At 30 ms the 39th frame gives 1170, and 1170 + 30 ≥ 1200, so the menu
     * starts then; the change happens inside paint, so that frame still shows the logo.
     */
    private void drawLogo(Graphics g) {
        this.titleTimer += this.getDelay();
        if (this.titleTimer + this.getDelay() >= 1200L && this.titleTimer < 1200L) {
            this.setState((byte) 1);
            this.initMenuResource();
        }

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, dw, dh);
        g.drawImage(this.logoImage, dw >> 1, dh >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Passing false resets the slider and drops its images. Otherwise the indicator moves 5 px per
     * frame between x 12 and dw - 12 - its width, turning at either end.
     */
    private static void drawBar(Graphics g, boolean show) {
        if (!show) {
            positionSlide = 12;
            sendBarDir = 0;
            sendBarImages = null;
            return;
        }

        // The two slider images are loaded on first use and dropped again when drawBar is called
        // with false.
        if (sendBarImages == null) {
            sendBarImages = new Image[2];

            for (byte i = 0; i < 2; ++i) {
                sendBarImages[i] = ResourceLoader.loadImage("send" + (i + 1) + ".png");
            }
        }

        // Both images are centred vertically on a line half the track image's height above the
        // bottom edge.
        int y = dh - sendBarImages[0].getHeight() / 2;
        g.drawImage(sendBarImages[0], dw / 2, y, Graphics.VCENTER | Graphics.HCENTER);
        // slide the indicator back and forth between the 12px margins
        if (sendBarDir == 0) {
            if (positionSlide + 5 <= dw - 12 - sendBarImages[1].getWidth()) {
                positionSlide += 5;
            } else {
                sendBarDir = 1;
            }
        }

        if (sendBarDir == 1) {
            if (positionSlide - 5 >= 12) {
                positionSlide -= 5;
            } else {
                sendBarDir = 0;
            }
        }

        g.drawImage(sendBarImages[1], positionSlide, y, Graphics.VCENTER | Graphics.LEFT);
    }

    /**
     * Draws the sound options. The marker image is right-aligned at x 70, just left of the option
     * labels at x 75, and sits on the first row (y 60) when sound is on and the second (y 90) when
     * off.
     */
    private void drawSetting(Graphics g) {
        g.setFont(this.font);
        g.setColor(255, 255, 255);
        g.drawString("声音设计", 70, 30, Graphics.TOP | Graphics.LEFT);
        if (this.barImage == null) {
            this.barImage = ResourceLoader.loadImage("set.png");
        }

        g.drawImage(this.barImage, 70, 30 + (this.soundEnabled ? 30 : 60), Graphics.TOP | Graphics.RIGHT);
        g.drawString("开", 75, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("关", 75, 90, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the help background image centred; before initMenuResource has loaded uiSprites it
     * draws nothing.
     */
    private void drawHelpBackground(Graphics g) {
        try {
            g.setColor(0);
            if (this.uiSprites == null) {
                return;
            }

            g.drawImage(this.uiSprites[5], dw >> 1, dh >> 1, Graphics.VCENTER | Graphics.HCENTER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Input is read here during paint: key slot 2 returns from the about screen to the menu, as
     * updateLogic has no case for state 15.
     */
    private void drawAbout(Graphics g) {
        try {
            g.setColor(0);
            if (this.uiSprites != null) {
                g.drawImage(this.uiSprites[4], dw >> 1, dh >> 1, Graphics.VCENTER | Graphics.HCENTER);
            }

            if (!this.consumeKey(2)) {
                return;
            }

            this.setState((byte) 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * windowLayout[layout] holds windows indexes for the top, bottom and middle pieces. The middle
     * piece is tiled under a clip to fill a body (fontHeight+1)*(lines+2) tall: 3 lines at 12 px
     * give 65 px. Returns the body's top y.
     */
    private int showDashMsg(Graphics g, int layout, String[] lines, String title) {
        if (windows == null) {
            windows = ResourceLoader.loadImages(str_windows);
        }

        g.setFont(this.font);
        byte fontHeight = (byte) this.font.getHeight();
        int bodyHeight = (fontHeight + 1) * (lines.length + 2);
        // The box is centred vertically and then moved 10 px down: with dh 204, 20 px top and
        // bottom pieces and a 65 px body, top = ((204 - 20 - 20 - 65) >> 1) + 10 = 59.
        int top = dh - windows[windowLayout[layout][0]].getHeight() - windows[windowLayout[layout][1]].getHeight() - bodyHeight >> 1;
        top += 10;
        int topX = dw - windows[windowLayout[layout][0]].getWidth() >> 1;
        g.drawImage(windows[windowLayout[layout][0]], topX, top, Graphics.TOP | Graphics.LEFT);
        if (title != null && title.length() > 0) {
            int titleX = dw - this.font.stringWidth(title) >> 1;
            g.setColor(35, 84, 163);
            g.drawString(title, titleX, top + (windows[windowLayout[layout][0]].getHeight() - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }

        int bodyTop = top + windows[windowLayout[layout][0]].getHeight();
        int middleY = bodyTop;
        int middleX = dw - windows[windowLayout[layout][2]].getWidth() >> 1;

        // Tiles the middle piece down from bodyTop until bodyHeight is covered; the clip trims the
        // last tile to the body.
        for (g.setClip(0, bodyTop, dw, bodyHeight); middleY - bodyTop < bodyHeight; middleY += windows[windowLayout[layout][2]].getHeight()) {
            g.drawImage(windows[windowLayout[layout][2]], middleX, middleY, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, dw, dh);
        // The bottom piece starts 5 px above the body's end, overlapping it.
        g.drawImage(windows[windowLayout[layout][1]], dw >> 1, bodyTop + bodyHeight - 5, Graphics.TOP | Graphics.HCENTER);
        g.setColor(255, 0, 0);
        // In state 11 the whole screen is then cleared and the exit prompt drawn, so of the box
        // only the lines drawn next remain.
        if (this.gameState == 11) {
            g.setColor(109, 207, 246);
            g.fillRect(0, 0, dw, dh);
            g.setColor(0);
            g.drawString("否", 10, dh - 20, Graphics.TOP | Graphics.HCENTER);
            g.drawString("是", dw - 10, dh - 20, Graphics.TOP | Graphics.HCENTER);
            this.drawCentredLines(g, moreGamesText);
        }

        // Text starts 7 px right of the middle piece's left edge and one middle tile below
        // bodyTop, with fontHeight + 1 between lines.
        middleX += 7;
        int lineY = bodyTop + windows[windowLayout[layout][2]].getHeight();

        for (int i = 0; lines != null && i < lines.length; ++i) {
            g.drawString(lines[i], middleX, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += fontHeight + 1;
        }

        return bodyTop;
    }

    /**
     * Asks the platform to open the portal page. Under MIDP, platformRequest returns true when the
     * MIDlet must exit before the request can be served, and then quitGame runs;
     * GameMidlet.quitApp is called and images dropped whatever the answer.
     */
    private void openWapSite() {
        try {
            if (this.midlet.platformRequest("http://wap.portal.example")) {
                this.quitGame();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            GameMidlet.quitApp();
            this.uiSprites = null;
            this.unloadLevel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the remaining chances from record 1 of TryTimes, creating it as "1" on first use, so a
     * new install starts with one chance; any failure gives 0.
     */
    private int mGamebeanTry() {
        try {
            this.soundRecordStore.open("TryTimes");
            if (!this.soundRecordStore.hasRecord(1)) {
                this.soundRecordStore.writeText(1, "1");
            }

            String mValGamebeanData = this.soundRecordStore.readText(1);
            this.soundRecordStore.close();
            return Integer.parseInt(mValGamebeanData);
        } catch (Exception var2) {
            return 0;
        }
    }

    /**
     * Writes the chance count to record 1 of TryTimes and ignores errors. Leaving the shop,
     * quitting and spending the last chance call it.
     */
    private void mGamebeanVersion(int var1) {
        try {
            this.soundRecordStore.open("TryTimes");
            this.soundRecordStore.writeText(1, String.valueOf(var1));
            this.soundRecordStore.close();
        } catch (Exception var2) {
        }
    }

    /**
     * Centres the lines in the landscape font on both axes, leaving 10 px below: with 5 lines of
     * 12 px, y starts at (204 - 13 * 5 - 10) >> 1 = 64.
     */
    private void drawCentredLines(Graphics g, String[] lines) {
        if (lines == null) {
            return;
        }

        g.setFont(this.landscapeFont);
        int y = dh - (this.landscapeFont.getHeight() + 1) * lines.length - 10 >> 1;
        g.setColor(0);

        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], dw / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += this.landscapeFont.getHeight() + 1;
        }
    }

    /**
     * Shop logic for state 3. While a purchase toast is up, the next confirm or back press only
     * dismisses it and saves, so it neither buys again nor leaves. Up and down move the row with
     * wrap; back saves and resumes play if the shop was opened with # in a level, else goes to the
     * menu.
     */
    private void mValGameShop() {
        try {
            if (this.bShowToast && (this.consumeKey(0) || this.consumeKey(2))) {
                this.bShowToast = false;
                this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                this.mGamebeanVersion(this.freeUseAmount);
                selectedItem = 0;
            }

            if (this.consumeKey(16)) {
                // Moving up from row 0 wraps to 5 and down from 5 to 0; xPos is reset so the new
                // row's ticker starts over.
                selectedItem = --selectedItem < 0 ? 5 : selectedItem;
                xPos = 0;
                return;
            }

            if (this.consumeKey(15)) {
                xPos = 0;
                selectedItem = ++selectedItem > 5 ? 0 : selectedItem;
                return;
            }

            if (this.consumeKey(2)) {
                this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                this.mGamebeanVersion(this.freeUseAmount);
                if (this.returnToGame) {
                    this.setState((byte) 10);
                    this.returnToGame = false;
                    if (this.soundEnabled) {
                        this.playMusic("/bg" + (this.level % 3 + 1) + ".mid", true);
                    }
                } else {
                    this.setState((byte) 1);
                }

                selectedItem = 0;
                return;
            }

            if (!this.consumeKey(0)) {
                return;
            }

            // Row 0 opens the recharge screen. Rows 1 to 5 take myPrice[row] coins when the
            // balance covers it and always show a toast with the outcome. Row 1 adds three chances
            // and is stored only when the toast is dismissed or the shop left; rows 2 to 5 add one
            // item each and save at once.
            switch (selectedItem) {
                case 0:
                    this.setState((byte) 16);
                    return;
                case 1:
                    this.bShowToast = true;
                    if (this.moneyAmount >= this.myPrice[selectedItem]) {
                        // With 2000 coins, row 1 leaves 500 and three more chances; with 1400
                        // nothing changes and the failure toast shows.
                        this.moneyAmount -= this.myPrice[selectedItem];
                        this.freeUseAmount += 3;
                        this.boolSuccessfulTransaction = true;
                        return;
                    }

                    this.boolSuccessfulTransaction = false;
                    return;
                case 2:
                    this.bShowToast = true;
                    if (this.moneyAmount >= this.myPrice[selectedItem]) {
                        this.moneyAmount -= this.myPrice[selectedItem];
                        ++this.skillTime;
                        this.boolSuccessfulTransaction = true;
                        this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                        return;
                    }

                    this.boolSuccessfulTransaction = false;
                    return;
                case 3:
                    this.bShowToast = true;
                    if (this.moneyAmount >= this.myPrice[selectedItem]) {
                        this.moneyAmount -= this.myPrice[selectedItem];
                        ++this.skillFalsetime;
                        this.boolSuccessfulTransaction = true;
                        this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                        return;
                    }

                    this.boolSuccessfulTransaction = false;
                    return;
                case 4:
                    this.bShowToast = true;
                    if (this.moneyAmount >= this.myPrice[selectedItem]) {
                        this.moneyAmount -= this.myPrice[selectedItem];
                        ++this.skillSpeed;
                        this.boolSuccessfulTransaction = true;
                        this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                        return;
                    }

                    this.boolSuccessfulTransaction = false;
                    return;
                case 5:
                    this.bShowToast = true;
                    if (this.moneyAmount >= this.myPrice[selectedItem]) {
                        this.moneyAmount -= this.myPrice[selectedItem];
                        ++this.skillBomb;
                        this.boolSuccessfulTransaction = true;
                        this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                        return;
                    }

                    this.boolSuccessfulTransaction = false;
                    break;
                default:
                    break;
            }
        } catch (Exception var1) {
            var1.printStackTrace();
        }
    }

    /**
     * Draws the button at (x, y), then the given row of the four-row label strip, 10 px in and
     * clipped to buttonHeight.
     */
    private static void drawButton(Graphics g, Image button, Image labels, int row, int x, int y) {
        int rowHeight = labels.getHeight() / 4;
        g.setClip(0, 0, dw, dh);
        g.drawImage(button, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 10, y, labels.getWidth(), buttonHeight);
        g.drawImage(labels, x + 10, y - row * rowHeight, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, dw, dh);
    }

    /**
     * Ticker: xPos moves 5 px per frame and resets once it passes 3*dw, on the 145th frame at dw
     * 240. The text starts at x - xPos inside a clip inset 30 px from each side. xPos is static
     * and shared with drawTextBox.
     */
    private void drawTitleText(Graphics g, String text, int x, int y) {
        g.setClip(30, y, dw - 60, this.lineHeight);
        g.setColor(109, 207, 246);
        g.fillRect(30, y, dw - 60, this.lineHeight);
        xPos = (xPos += 5) > dw * 3 ? 0 : xPos;
        int textX = x - xPos;
        g.setColor(0);
        g.drawString(text, textX, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, dw, dh);
    }

    /**
     * Wraps text by character count: perLine = width / charWidth, so 200 px at 12 px per character
     * holds 16, and a 40 character text takes two full lines plus one of 8. The fill reaches 10 px
     * past the text on each side and four 10 px outlines frame it; width must be at least
     * charWidth, or perLine is 0 and the division throws.
     */
    private void drawTextBox(Graphics g, String text, int color, int width, int x, int y) {
        int perLine = width / this.charWidth;
        int fullLines = text.length() / perLine;
        int rest = text.length() % perLine;
        int extraLine = 0;
        if (rest != 0) {
            extraLine = 1;
        }

        g.setColor(255, 149, 255);
        g.fillRect(x - 10, y - 10, width + 20, this.lineHeight * (fullLines + extraLine) + 20);
        g.setColor(156, 30, 155);
        g.drawRect(x - 20, y - 20, 10, this.lineHeight * (fullLines + extraLine) + 40);
        g.drawRect(x + width + 10, y - 20, 10, this.lineHeight * (fullLines + extraLine) + 40);
        g.drawRect(x - 20, y - 20, width + 40, 10);
        g.drawRect(x - 20, y + this.lineHeight * (fullLines + extraLine) + 10, width + 40, 10);
        g.setColor(color);
        g.setFont(this.font);

        // Full lines are cut at multiples of perLine; every line is shifted up by xPos, which is
        // why callers zero it first.
        for (int i = 0; i < fullLines * perLine; i += perLine) {
            g.drawSubstring(text, i, perLine, x, y - xPos + i / perLine * this.lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        if (rest != 0) {
            g.drawSubstring(text, fullLines * perLine, rest, x, y - xPos + fullLines * this.lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, dw, dh);
    }

    /**
     * Recharge screen logic (state 16). Up and down choose one of three packs with wrap; back
     * saves and returns to the shop; confirm flags an SMS purchase and opens the sending screen,
     * where updateBuyMenu starts it for menuSelection.
     */
    private void handleArrowSelection() {
        if (this.consumeKey(16)) {
            menuSelection = --menuSelection < 0 ? 2 : menuSelection;
            return;
        }

        if (this.consumeKey(15)) {
            menuSelection = ++menuSelection > 2 ? 0 : menuSelection;
            return;
        }

        if (this.consumeKey(2)) {
            this.setState((byte) 3);
            this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
            menuSelection = 0;
            return;
        }

        if (this.consumeKey(0)) {
            this.isSMSADD = true;
            this.bSendingMSG = true;
            this.setState((byte) 13);
        }
    }

    /**
     * Fills the screen with dark brown and resets the clip.
     */
    private static void drawBackground(Graphics g) {
        g.setColor(56, 45, 23);
        g.fillRect(0, 0, dw, dh);
        g.setClip(0, 0, dw, dh);
    }

    /**
     * Reads daoju.png as five equal rows and draws a count 5 px right of it at the top of each
     * row: skillTime, skillBomb, skillFalsetime, skillSpeed, then freeUseAmount. With a 100 px
     * tall image the rows start 20 px apart.
     */
    private void drawItemCounts(Graphics g) {
        g.setClip(0, 0, dw, dh);

        try {
            if (this.objectImage == null) {
                this.objectImage = ResourceLoader.loadImage("daoju.png");
            }

            this.objectWidthImage = this.objectImage.getWidth();
            this.objectHeightImage = this.objectImage.getHeight();
            g.drawImage(this.objectImage, 5, 10, Graphics.TOP | Graphics.LEFT);
            this.drawNumber(g, 5 + this.objectWidthImage + 5, 10, this.skillTime);
            this.drawNumber(g, 5 + this.objectWidthImage + 5, 10 + this.objectHeightImage / 5, this.skillBomb);
            this.drawNumber(g, 5 + this.objectWidthImage + 5, 10 + this.objectHeightImage / 5 * 2, this.skillFalsetime);
            this.drawNumber(g, 5 + this.objectWidthImage + 5, 10 + this.objectHeightImage / 5 * 3, this.skillSpeed);
            this.drawNumber(g, 5 + this.objectWidthImage + 5, 10 + this.objectHeightImage / 5 * 4, this.freeUseAmount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws value digit by digit from the num strip, read as ten equal glyphs 0 to 9: each glyph
     * is clipped to one glyph width and the strip shifted left by digit times that width. For 42
     * with 8 px glyphs, the 4 shifts 32 px and the 2, drawn 8 px further right, shifts 16 px. A
     * minus sign fails to parse and is only logged.
     */
    private void drawNumber(Graphics g, int x, int y, int value) {
        try {
            if (this.digitsImage == null) {
                this.digitsImage = ResourceLoader.loadImages(this.str_image);
            }

            String digits = String.valueOf(value);
            int digitWidth = this.digitsImage[1].getWidth() / 10;
            int digitHeight = this.digitsImage[1].getHeight();

            for (int i = 0; i < digits.length(); ++i) {
                drawImagePart(g, this.digitsImage[1], x, y - 1, digitWidth, digitHeight, -digitWidth * Integer.parseInt(digits.substring(i, i + 1)), 0);
                x += digitWidth;
            }
        } catch (Exception ex) {
            System.out.println("drawNumberLevel err:" + ex);
        }
    }

    /**
     * Loads the button images once, since they survive level loads, and the title images if
     * missing, records the button size for drawButton, and resets the menu to its first entry.
     */
    private void initMenuResource() {
        try {
            if (this.buttonTextImage == null) {
                this.buttonTextImage = ResourceLoader.loadImage("buttonzi.png");
            }

            if (this.buttonImage == null) {
                this.buttonImage = ResourceLoader.loadImage("button2.png");
            }

            buttonWidth = this.buttonImage.getWidth();
            buttonHeight = this.buttonImage.getHeight();
            if (this.uiSprites == null) {
                this.uiSprites = ResourceLoader.loadImages(this.TitleImageFileName);
            }

            // Each value is both a frame of the label strip and the choice updateMenu acts on: 0
            // opens state 2, 9 the shop, 1 GameStarter, 4 sound settings, 3 help, 5 about, 6 the
            // exit prompt.
            this.menuSequence = new int[]{0, 9, 1, 4, 3, 5, 6};
            this.menuIndex = 0;
        } catch (Exception ex) {
            System.out.println("initMenuResource err:" + ex + ",sin = " + 1);
            ex.printStackTrace();
        }
    }

    /**
     * Draws the title screen, the current label from the menufont1 strip in 52 × 13 px frames at
     * dh - 20, and two side arrows. blinkTimer cycles 1, 2, 3, 0; on 3 the arrows sit 10 px
     * outside a two-character width instead of 15, so they pulse once every four frames.
     */
    private void showMenu(Graphics g) {
        try {
            if (this.menuGraphics == null) {
                // Kept so loadSlipText, called from logic, has a Graphics to wrap text with.
                this.menuGraphics = g;
            }

            if (this.uiSprites == null) {
                this.initMenuResource();
            }

            int x = dw / 2;
            int y = dh - 20;
            g.drawImage(this.uiSprites[0], dw / 2, dh / 2, Graphics.VCENTER | Graphics.HCENTER);
            this.frameDisplay(g, x, y, this.menuSequence[this.menuIndex], 52, 13);
            this.blinkTimer = ++this.blinkTimer > 3 ? 0 : this.blinkTimer;
            if (this.blinkTimer == 3) {
                g.drawImage(this.uiSprites[2], x - 2 * this.charWidth - 10, y, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(this.uiSprites[3], x + 2 * this.charWidth + 10, y, Graphics.VCENTER | Graphics.HCENTER);
                return;
            }

            g.drawImage(this.uiSprites[2], x - 2 * this.charWidth - 15, y, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(this.uiSprites[3], x + 2 * this.charWidth + 15, y, Graphics.VCENTER | Graphics.HCENTER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only group 0 sprites are checked. The method returns at the first sprite of another group,
     * so the scroll below runs only when no such sprite is met. When a girl's top reaches the
     * screen top the map moves 30 px down, when her base reaches dh it moves 30 px up, and every
     * sprite moves with it.
     */
    private void updateSpriteBounds() {
        if (this.sprites != null) {
            for (byte i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i].imageGroup != 0) {
                    return;
                }

                if (this.sprites[i].offsetY - this.sprites[i].blockHeight <= 0) {
                    this.recenter = true;
                } else if (this.sprites[i].offsetY >= dh) {
                    this.recenter = true;
                }
            }
        }

        if (this.recenter && this.sprites != null) {
            for (byte i = 0; i < this.sprites.length; ++i) {
                if (this.sprites[i].offsetY - this.sprites[i].blockHeight <= 0) {
                    this.gameMap.mapY = this.gameMap.mapY + 30;
                    for (byte j = 0; j < this.sprites.length; ++j) {
                        this.sprites[j].offsetY += 30;
                    }
                    this.recenter = false;
                } else if (this.sprites[i].offsetY >= dh) {
                    this.gameMap.mapY = this.gameMap.mapY - 30;
                    for (byte j = 0; j < this.sprites.length; ++j) {
                        this.sprites[j].offsetY -= 30;
                    }
                    this.recenter = false;
                }

                if (this.gameMap.cols < 6) {
                    this.gameMap.layoutFlares();
                }
            }
        }
    }

    /**
     * Result screen logic for state 19. On the first tick after uploadPhase turns positive it
     * credits the purchase, chooses the message in flags, sets fee and clears uploadPhase. The
     * message then stays for 21 ticks, counted in the static timeNow, before moving on.
     */
    private void mValMethodGroup1() {
        xPos = 0;
        if (this.uploadPhase > 0) {
            if (this.uploadPhase == 1) {
                if (this.uploadItemType == 1) {
                    // Pack 1 adds 1000 coins, pack 2 adds 2200, pack 3 adds 3500; type 4 adds 1500
                    // coins and three chances. flags picks the matching success line of
                    // buyMessages.
                    this.moneyAmount += 1000;
                    this.flags = 0;
                } else if (this.uploadItemType == 2) {
                    this.moneyAmount += 2200;
                    this.flags = 1;
                } else if (this.uploadItemType == 3) {
                    this.moneyAmount += 3500;
                    this.flags = 2;
                } else if (this.uploadItemType == 4) {
                    this.moneyAmount += 1500;
                    this.freeUseAmount += 3;
                    this.flags = 4;
                }

                this.sureFee = true;
            } else if (this.uploadPhase > 0) {
                this.sureFee = false;
                this.flags = 3;
            }

            this.fee = true;
            this.uploadPhase = 0;
        }

        if (this.fee && ++timeNow > 20) {
            // The purchase came from the no-games screen: on failure the player returns to the
            // menu at level 0, on success one of the new chances is spent at once and loading
            // starts. world then catches up with level: at level 7 and world 1, 7 / 5 + 1 = 2, so
            // world becomes 2.
            if (this.FailWinTime) {
                this.FailWinTime = false;
                if (!this.sureFee) {
                    this.level = 0;
                    this.world = 1;
                    this.setState((byte) 1);
                } else {
                    this.frameTimer = 0;
                    this.setState((byte) 9);
                    --this.freeUseAmount;
                    if (this.world < this.level / 5 + 1 && this.level <= 30) {
                        ++this.world;
                    }
                }
            } else {
                // Purchases made from the shop return to it.
                this.setState((byte) 3);
            }

            timeNow = 0;
            this.fee = false;
        }
    }

    /**
     * Moves group 9 and 10 sprites 3 px per tick toward their cell. Once within 3 px it applies
     * the tile under them, checks catches of girls, then takes the next cell or reverses. Because
     * the next cell is chosen up to 3 px early, a 28 px cell takes about 9 ticks and the pixel
     * position can trail the grid by up to 3 px.
     */
    private void updatePatrols() {
        if (this.sprites == null || this.timeUp || this.levelFailed || this.levelPassed) {
            return;
        }

        for (byte i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].imageGroup != 9 && this.sprites[i].imageGroup != 10) {
                continue;
            }

            // Target pixel of the current cell: the column gives x at the tile centre, the row
            // gives y at the tile bottom, matching the BOTTOM|HCENTER anchor.
            int x = this.gameMap.mapX + this.gameMap.tileWidth * this.sprites[i].stepY + this.gameMap.halfTileWidth;
            int y = this.gameMap.mapY + this.gameMap.tileHeight * this.sprites[i].stepX + this.gameMap.tileHeight;
            // Moves toward the target and clamps at it, so a sprite never passes its cell.
            if (this.sprites[i].active && this.sprites[i].requestedAction >= 0) {
                switch (this.sprites[i].requestedAction) {
                    case 4:
                        this.sprites[i].offsetY += 3;
                        if (this.sprites[i].offsetY > y) {
                            this.sprites[i].offsetY = y;
                        }
                        break;
                    case 5:
                        this.sprites[i].offsetY -= 3;
                        if (this.sprites[i].offsetY < y) {
                            this.sprites[i].offsetY = y;
                        }
                        break;
                    case 6:
                        this.sprites[i].offsetX -= 3;
                        if (this.sprites[i].offsetX < x) {
                            this.sprites[i].offsetX = x;
                        }
                        break;
                    case 7:
                        this.sprites[i].offsetX += 3;
                        if (this.sprites[i].offsetX > x) {
                            this.sprites[i].offsetX = x;
                        }
                        break;
                    default:
                        break;
                }
            }

            if (this.sprites[i].active && this.sprites[i].requestedAction >= 0 && Math.abs(this.sprites[i].offsetX - x) <= 3 && Math.abs(this.sprites[i].offsetY - y) <= 3) {
                // objectGrid 2 reverses a patrol only after it has moved at least one cell, so one
                // starting on such a tile can leave it; 3 marks the cell through addPathTile and
                // calls stop, 4 only calls stop.
                switch (this.gameMap.objectGrid[this.sprites[i].stepX][this.sprites[i].stepY]) {
                    case 2:
                        if (this.sprites[i].elapsed > 0) {
                            switch (this.sprites[i].requestedAction) {
                                case 4:
                                    this.sprites[i].setAction((byte) 5);
                                    break;
                                case 5:
                                    this.sprites[i].setAction((byte) 4);
                                    break;
                                case 6:
                                    this.sprites[i].setAction((byte) 7);
                                    break;
                                case 7:
                                    this.sprites[i].setAction((byte) 6);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        this.gameMap.addPathTile(this.sprites[i].stepX, this.sprites[i].stepY);
                        this.sprites[i].stop();
                        if (this.sprites[i].imageGroup == 0) {
                            this.checkLevelProgress();
                        }
                        break;
                    case 4:
                        this.sprites[i].stop();
                        if (this.sprites[i].imageGroup == 0) {
                            this.checkLevelProgress();
                        }
                        break;
                    default:
                        break;
                }

                if (this.gameMap.triggers != null && this.sprites[i].active && this.sprites[i].requestedAction >= 0) {
                    boolean leaving = false;
                    switch (this.sprites[i].requestedAction) {
                        case 4:
                            if (this.sprites[i].stepX == this.gameMap.rows - 1 && containsValue(this.gameMap.triggers, (byte) 4, (byte) 0)) {
                                leaving = true;
                            }
                            break;
                        case 5:
                            if (this.sprites[i].stepX == 0 && containsValue(this.gameMap.triggers, (byte) 2, (byte) 0)) {
                                leaving = true;
                            }
                            break;
                        case 6:
                            if (this.sprites[i].stepY == 0 && containsValue(this.gameMap.triggers, (byte) 1, (byte) 0)) {
                                leaving = true;
                            }
                            break;
                        case 7:
                            if (this.sprites[i].stepY == this.gameMap.cols - 1 && containsValue(this.gameMap.triggers, (byte) 3, (byte) 0)) {
                                leaving = true;
                            }
                            break;
                        default:
                            break;
                    }

                    if (leaving && this.sprites[i].imageGroup == 0) {
                        this.checkLevelProgress();
                    }
                }

                // A group 9 sprite within 3 px of an active girl on both axes catches her: stop is
                // called on the girl and checkLevelProgress counts the event.
                for (byte j = 0; j < this.sprites.length; ++j) {
                    if (this.sprites[j].active && i != j && (this.sprites[j].imageGroup == 1 && this.sprites[i].imageGroup == 0 || this.sprites[i].imageGroup == 1 && this.sprites[j].imageGroup == 0 || this.sprites[i].imageGroup == 9 && this.sprites[j].imageGroup == 0 || this.sprites[i].imageGroup == 0 && this.sprites[j].imageGroup == 9) && Math.abs(this.sprites[j].offsetX - this.sprites[i].offsetX) <= 3 && Math.abs(this.sprites[j].offsetY - this.sprites[i].offsetY) <= 3) {
                        if (this.sprites[i].imageGroup == 0) {
                            this.sprites[i].stop();
                        }

                        if (this.sprites[j].imageGroup == 0) {
                            this.sprites[j].stop();
                        }

                        this.checkLevelProgress();
                    }
                }

                // Blocked moves reverse a patrol (4 and 5 swap, 6 and 7 swap) instead of idling
                // it, so patrols pace back and forth.
                if (this.sprites[i].active && this.sprites[i].requestedAction >= 0) {
                    switch (this.sprites[i].requestedAction) {
                        case 4:
                            // Moving down needs a row below, a cell value other than ±4 here and
                            // other than ±2 below; up swaps the pair, and left and right use 1 and
                            // 3 the same way, as getTileBlock does.
                            if (this.sprites[i].stepX != this.gameMap.rows - 1 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY]) != 4 && Math.abs(this.gameMap.cells[this.sprites[i].stepX + 1][this.sprites[i].stepY]) != 2) {
                                if (this.isBlocked(this.sprites, this.sprites[i].offsetX, this.sprites[i].offsetY + this.gameMap.tileHeight, i, this.sprites[i].stepX + 1, this.sprites[i].stepY)) {
                                    this.sprites[i].setAction((byte) 5);
                                    break;
                                }

                                // elapsed counts cells entered; tile 2 and isBlocked's -91 case
                                // treat a sprite with elapsed 0 differently.
                                ++this.sprites[i].stepX;
                                ++this.sprites[i].elapsed;
                                break;
                            }

                            this.sprites[i].setAction((byte) 5);
                            break;
                        case 5:
                            if (this.sprites[i].stepX != 0 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY]) != 2 && Math.abs(this.gameMap.cells[this.sprites[i].stepX - 1][this.sprites[i].stepY]) != 4) {
                                if (this.isBlocked(this.sprites, this.sprites[i].offsetX, this.sprites[i].offsetY - this.gameMap.tileHeight, i, this.sprites[i].stepX - 1, this.sprites[i].stepY)) {
                                    this.sprites[i].setAction((byte) 4);
                                    break;
                                }

                                --this.sprites[i].stepX;
                                ++this.sprites[i].elapsed;
                                break;
                            }

                            this.sprites[i].setAction((byte) 4);
                            break;
                        case 6:
                            if (this.sprites[i].stepY != 0 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY]) != 1 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY - 1]) != 3) {
                                if (this.isBlocked(this.sprites, this.sprites[i].offsetX - this.gameMap.tileWidth, this.sprites[i].offsetY, i, this.sprites[i].stepX, this.sprites[i].stepY - 1)) {
                                    this.sprites[i].setAction((byte) 7);
                                    break;
                                }

                                --this.sprites[i].stepY;
                                ++this.sprites[i].elapsed;
                                break;
                            }

                            this.sprites[i].setAction((byte) 7);
                            break;
                        case 7:
                            if (this.sprites[i].stepY != this.gameMap.cols - 1 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY]) != 3 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY + 1]) != 1) {
                                if (this.isBlocked(this.sprites, this.sprites[i].offsetX + this.gameMap.tileWidth, this.sprites[i].offsetY, i, this.sprites[i].stepX, this.sprites[i].stepY + 1)) {
                                    this.sprites[i].setAction((byte) 6);
                                    break;
                                }

                                ++this.sprites[i].stepY;
                                ++this.sprites[i].elapsed;
                                break;
                            }

                            this.sprites[i].setAction((byte) 6);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * With the shoe item active, sets the given direction on every active sprite before the first
     * group 9 or 10 sprite, even one still sliding, which setAllSpriteState would refuse.
     */
    private void turnWithShoes(byte action) {
        if (this.sprites == null || this.timeUp || this.levelFailed || this.levelPassed || !this.shoesOn) {
            return;
        }

        for (byte i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].imageGroup == 9 || this.sprites[i].imageGroup == 10) {
                return;
            }

            if (this.sprites[i].active) {
                this.sprites[i].setAction(action);
            }
        }
    }

    /**
     * Snaps every sprite to its cell's pixel position. Any horizontal offset is removed;
     * vertically offsetY goes to the cell bottom unless it sits exactly halfTileHeight below it.
     */
    private void alignSprites() {
        for (int i = 0; i < this.sprites.length; ++i) {
            int x = this.gameMap.mapX + this.gameMap.tileWidth * this.sprites[i].stepY + this.gameMap.halfTileWidth;
            int y = this.gameMap.mapY + this.gameMap.tileHeight * this.sprites[i].stepX + this.gameMap.tileHeight;
            if (this.sprites[i].offsetX < x || this.sprites[i].offsetX > x) {
                this.sprites[i].offsetX = x;
            }

            if (this.sprites[i].offsetY < y + this.gameMap.halfTileHeight) {
                this.sprites[i].offsetY = y;
            } else if (this.sprites[i].offsetY > y + this.gameMap.halfTileHeight) {
                this.sprites[i].offsetY = y;
            }
        }
    }

    /**
     * Drops the title images, menu sequence and settings marker. Loading step 1 calls it, and
     * showMenu or updateMenu reload them through initMenuResource on return to the menu.
     */
    private void releaseMenuResources() {
        if (this.uiSprites != null) {
            for (int i = 0; i < this.uiSprites.length; ++i) {
                this.uiSprites[i] = null;
            }

            this.uiSprites = null;
        }

        this.menuSequence = null;
        this.barImage = null;
    }

    /**
     * Pages of perPage lines. first is the first line of the page containing offset, so offset 10
     * with 8 per page starts at 8. The up arrow shows past the first page and the down arrow while
     * more lines follow.
     */
    private void showList(Graphics g, String[] lines, int offset, int y, int color, int perPage) {
        if (this.arrowImage == null) {
            this.arrowImage = ResourceLoader.loadImages(this.arrowFileNames);
        }

        if (lines == null) {
            return;
        }

        int first = offset / perPage * perPage;
        g.setColor(8900095);
        g.fillRect(0, y - 10, dw, lines.length * this.lineHeight + 15);
        g.setColor(color);

        for (int i = 0; i + first < lines.length && i < perPage; ++i) {
            g.drawString(lines[i + first], 15, y, Graphics.TOP | Graphics.LEFT);
            y += this.lineHeight;
        }

        if (offset >= perPage) {
            g.drawImage(this.arrowImage[0], dw >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }

        if (first + perPage < lines.length) {
            g.drawImage(this.arrowImage[1], dw >> 1, dh - 36, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Pages the hint by perPage lines: down only while another page follows, up only when not on
     * the first. With 12 lines and 8 per page, itemOffset moves between 0 and 8.
     */
    private void updateHintPage(String[] lines, int perPage) {
        if (lines != null) {
            if (this.itemOffset + perPage < lines.length && this.consumeKey(15)) {
                this.itemOffset += perPage;
                return;
            }

            if (this.itemOffset - perPage >= 0 && this.consumeKey(16)) {
                this.itemOffset -= perPage;
            }
        }
    }

    /**
     * Draws img shifted by (dx, dy) inside a width × height clip at (x, y) and restores the full
     * clip; MIDP treats anchor 0 as TOP|LEFT.
     */
    private static void drawImagePart(Graphics g, Image img, int x, int y, int width, int height, int dx, int dy) {
        g.setClip(x, y, width, height);
        g.drawImage(img, x + dx, y + dy, 0);
        g.setClip(0, 0, dw, dh);
    }

    /**
     * Frames the number with the two halves of the lev image: the left half, then the digits from
     * the num strip as in drawNumber, then the right half, shown by shifting the image left by
     * half its width.
     */
    private void drawLevelNumber(Graphics g, int x, int y, int number) {
        try {
            if (this.digitsImage == null) {
                this.digitsImage = ResourceLoader.loadImages(this.str_image);
            }

            int halfWidth = this.digitsImage[0].getWidth() >> 1;
            int frameHeight = this.digitsImage[0].getHeight();
            drawImagePart(g, this.digitsImage[0], x, y - 3, halfWidth, frameHeight, 0, 0);
            String digits = String.valueOf(number);
            int digitX = x + halfWidth;
            int digitWidth = this.digitsImage[1].getWidth() / 10;
            int digitHeight = this.digitsImage[1].getHeight();

            for (int i = 0; i < digits.length(); ++i) {
                drawImagePart(g, this.digitsImage[1], digitX, y - 1, digitWidth, digitHeight, -digitWidth * Integer.parseInt(digits.substring(i, i + 1)), 0);
                digitX += digitWidth;
            }

            drawImagePart(g, this.digitsImage[0], digitX, y - 3, halfWidth, frameHeight, -halfWidth, 0);
        } catch (Exception ex) {
            System.out.println("drawNumberLevel err:" + ex);
        }
    }

    /**
     * Shows level + 1, so level 0 reads as 1, and a bar filled to width × frameTimer / 15 px. With
     * dw 240 the bar is 160 px wide at x 40; frameTimer 6 fills 64 px and 15 fills it.
     */
    private void drawLoading(Graphics g) {
        g.setColor(109, 207, 246);
        g.fillRect(0, 0, dw, dh);
        g.setColor(255, 255, 255);
        g.drawString("加载关卡 " + (this.level + 1), dw >> 1, dh >> 1, Graphics.TOP | Graphics.HCENTER);
        int width = (dw << 1) / 3;
        int x = dw / 6;
        int y = dh - 60;
        g.setColor(230, 230, 230);
        g.drawRect(x, y, width, 3);
        g.setColor(245, 255, 245);
        g.drawRect(x - 1, y + 1, width + 2, 1);
        g.setColor(255, 0, 0);
        if (this.frameTimer > 30) {
            this.frameTimer = 30;
        }

        g.fillRect(x, y + 1, width * this.frameTimer / 15, 2);
    }

    /**
     * Rows 0 and 1 are a header and a blank line, so the selected entry is drawn on row selected +
     * 2. The highlight is as wide as that row's text in charWidth units: the two-character recharge
     * entry at 12 px gets 24 px.
     */
    private void drawSelectionList(Graphics g, String[] lines, int selected) {
        g.setClip(0, 0, dw, dh);
        g.setFont(this.font);
        int fontHeight = this.font.getHeight();
        g.setColor(16711680);
        g.fillRect(5, (2 + selected) * fontHeight, lines[selected + 2].length() * this.charWidth, fontHeight);
        g.setColor(0);

        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], 5, i * fontHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the screen for gameState, then the message box in textLines, when set, on top. Some
     * screens act here rather than in updateLogic: the logo switches to the menu and the about
     * screen reads the back key; others rebuild gList each frame so counts stay current.
     */
    public final void paint(Graphics g) {
        try {
            g.setClip(0, 0, dw, dh);
            g.setFont(this.font);
            switch (this.gameState) {
                case 0:
                    this.drawLogo(g);
                    break;
                case 1:
                    this.showMenu(g);
                    break;
                case 2:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, dw, dh);
                    // Label row 1 goes on the right button and row 2 on the left, the pair used on
                    // most screens.
                    drawButton(g, this.buttonImage, this.buttonTextImage, 1, dw - buttonWidth, dh - buttonHeight);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 2, 0, dh - buttonHeight);
                    this.drawCentredLines(g, this.gList);
                    // The text is built after drawing, so it shows from the next frame: the
                    // remaining chance count while any remain, else the purchase offer.
                    if (this.freeUseAmount > 0) {
                        this.gList = new String[]{"您的剩余游戏次数为" + this.freeUseAmount};
                        break;
                    }

                    if (this.freeUseAmount <= 0) {
                        this.gList = new String[]{"您已没有剩余游戏", "机会，您只需花费", "一根冰棍的费用和", "按下确认键即可获", "得3次游戏机会和", "1500金币！本次", "消费2元，不会产生", "其他费用。"};
                    }
                    break;
                case 3:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, dw, dh);
                    // Rows 0 and 1 are the balance and a blank line; rows 2 to 7 match
                    // selectedItem 0 to 5 and show current counts and prices.
                    this.gList = new String[]{"金币:" + this.moneyAmount, "", "充值", "游戏机会" + this.freeUseAmount + "次(1500币/3次)", "时钟:" + this.skillTime + " 个(200币/1个)", "报警:" + this.skillFalsetime + "个(300币/1个)", "跑鞋:" + this.skillSpeed + "个(500币/1个)", "定身" + this.skillBomb + "个(500币/1个)"};
                    this.drawSelectionList(g, this.gList, selectedItem);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 2, 0, dh - buttonHeight);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 1, dw - buttonWidth, dh - buttonHeight);
                    // The selected row's explanation scrolls as a ticker above the buttons.
                    this.drawTitleText(g, this.objectExplain[selectedItem], dw, dh - 50);
                    if (this.bShowToast) {
                        // xPos is zeroed so the toast text is not shifted by the ticker.
                        xPos = 0;
                        if (this.boolSuccessfulTransaction) {
                            this.drawTextBox(g, "购买成功", 255, dw - 40, 20, dh >> 1);
                        } else {
                            this.drawTextBox(g, "购买失败,您的余额不足,为了不影响您继续玩本游戏请您及时充值.", 255, dw - 40, 20, dh >> 1);
                        }
                    }
                    break;
                case 4:
                    g.setColor(109, 207, 246);
                    g.fillRect(0, 0, dw, dh);
                    this.drawHelpBackground(g);
                    this.drawSlipText(g);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 2, 0, dh - buttonHeight);
                    break;
                case 9:
                    this.drawLoading(g);
                    break;
                case 10: {
                    this.gameMap.paint(g);
                    this.gameMap.paintObjects(g);
                    if (!this.levelFailed && !this.levelPassed) {
                        // A new tip index is picked whenever tipTimer returns to 0, once every 320
                        // frames.
                        if (this.tipTimer % 320 == 0) {
                            this.tipIndex = ResourceLoader.randomInt(4);
                            this.tipTimer = 0;
                        }

                        ++this.tipTimer;
                        this.drawTitleText(g, this.introStrings[this.tipIndex], dw - 10, 5);
                    }

                    this.drawItemCounts(g);

                    // other sprites first, then the girls on top
                    for (byte i = 0; this.sprites != null && i < this.sprites.length; ++i) {
                        if (this.sprites[i] != null && this.sprites[i].imageGroup != 0 && this.sprites[i].visible) {
                            this.sprites[i].nextFrame();
                            this.sprites[i].paint(g);
                        }
                    }

                    for (byte i = 0; this.sprites != null && i < this.sprites.length; ++i) {
                        if (this.sprites[i] != null) {
                            if (this.sprites[i].imageGroup == 0 && this.sprites[i].visible) {
                                this.sprites[i].nextFrame();
                                this.sprites[i].paint(g);
                            }
                        }
                    }

                    // On arrival from loading frameTimer is 12, so for four frames the loading
                    // screen covers the field; the early return also skips the message box drawn
                    // after the switch.
                    if (this.frameTimer < 16) {
                        this.drawLoading(g);
                        ++this.frameTimer;
                        return;
                    }

                    int hudY = dh - 16;
                    g.setClip(0, 0, dw, dh);
                    g.drawImage(this.timerImages[1], 5, hudY, Graphics.TOP | Graphics.LEFT);
                    int barX = 5 + this.timerBarOffset[0];
                    int barY = hudY + this.timerBarOffset[1];
                    if (this.timerProgress > 30000) {
                        this.timerProgress = 30000;
                        this.timeUp = true;
                        this.levelFailed = true;
                    }

                    // Fill width follows elapsed time: at 15000 of 30000 with a 100 px frame, 50
                    // px of the bar shows.
                    g.setClip(barX, barY, this.timerProgress * this.timerImages[1].getWidth() / 30000, this.timerImages[0].getHeight());
                    g.drawImage(this.timerImages[0], barX, barY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, dw, dh);
                    this.drawLevelNumber(g, barX + (this.timerImages[0].getWidth() + 10), barY, this.level + 1);
                    g.setClip(0, 0, dw, dh);
                    g.setColor(255, 2, 145);
                    // The three coin messages share one position and msgTimer; each shows for 11
                    // frames after its pickup.
                    if (this.bTenMoney) {
                        g.drawString("获得10金币", dw - 5, 15, Graphics.TOP | Graphics.RIGHT);
                        if (++msgTimer > 10) {
                            this.bTenMoney = false;
                            msgTimer = 0;
                        }
                    }

                    if (this.bFiveMoney) {
                        g.drawString("获得5金币", dw - 5, 15, Graphics.TOP | Graphics.RIGHT);
                        if (++msgTimer > 10) {
                            this.bFiveMoney = false;
                            msgTimer = 0;
                        }
                    }

                    if (this.bOneMoney) {
                        g.drawString("获得1金币", dw - 5, 15, Graphics.TOP | Graphics.RIGHT);
                        if (++msgTimer > 10) {
                            this.bOneMoney = false;
                            msgTimer = 0;
                        }
                    }

                    // The level-0 coin hint shows 8 lines per page from itemOffset.
                    if (this.hintShown) {
                        this.showList(g, this.hintLines, this.itemOffset, 80, 0, 8);
                    }

                    if (this.levelFailed && this.failImage != null) {
                        g.drawImage(this.failImage, dw >> 1, dh >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    }

                    if (this.levelPassed && this.passImage != null) {
                        g.drawImage(this.passImage, dw >> 1, dh >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    }

                    g.setColor(255, 255, 255);
                    // Soft key labels set by setLabel are drawn on a white strip along the bottom.
                    if (this.buttonLeft != null || this.buttonRight != null) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, dh - this.lineHeight - 1, dw, this.lineHeight + 1);
                        g.setColor(0);
                        if (this.buttonLeft != null) {
                            g.drawString(this.buttonLeft, 0, dh - this.lineHeight, 0);
                        }

                        if (this.buttonRight != null) {
                            g.drawString(this.buttonRight, dw, dh - this.lineHeight, Graphics.TOP | Graphics.RIGHT);
                        }
                    }

                    // A band centred vertically marks the pause.
                    if (this.paused) {
                        g.setColor(0, 0, 255);
                        g.fillRect(0, dh - this.lineHeight - 2 >> 1, dw, this.lineHeight + 1);
                        g.setColor(255, 255, 255);
                        g.drawString("暂停", dw >> 1, dh - this.lineHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
                // Shows the world gate's two soft keys; the bean score box comes from textLines
                // after the switch.
                case 12:
                    this.setLabel("返回菜单", 0);
                    this.setLabel("继续", 1);
                    if (this.buttonLeft == null && this.buttonRight == null) {
                        break;
                    }

                    g.setColor(255, 255, 255);
                    g.fillRect(0, dh - this.lineHeight - 1, dw, this.lineHeight + 1);
                    g.setColor(0);
                    if (this.buttonLeft != null) {
                        g.drawString(this.buttonLeft, 0, dh - this.lineHeight, 0);
                    }

                    if (this.buttonRight != null) {
                        g.drawString(this.buttonRight, dw, dh - this.lineHeight, Graphics.TOP | Graphics.RIGHT);
                    }
                    break;
                case 13:
                    g.setColor(109, 207, 246);
                    g.fillRect(0, 0, dw, dh);
                    g.setColor(255, 255, 255);
                    g.drawString("正在发送.....", dw / 2 - 2 * this.charWidth, dh / 2 - this.lineHeight / 2, Graphics.TOP | Graphics.LEFT);
                    // drawBar animates while bSendingMSG is set; updateBuyMenu clears it when the
                    // result arrives.
                    drawBar(g, this.bSendingMSG);
                    break;
                case 14:
                    g.setColor(109, 207, 246);
                    g.fillRect(0, 0, dw, dh);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 2, 0, dh - buttonHeight);
                    this.drawSetting(g);
                    break;
                case 15:
                    g.setColor(109, 207, 246);
                    g.fillRect(0, 0, dw, dh);
                    this.drawAbout(g);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 2, 0, dh - buttonHeight);
                    break;
                case 16:
                    drawBackground(g);
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, dw, dh);
                    // Rows 2 to 4 are the three packs matching menuSelection 0 to 2, with the
                    // chosen pack's price text in a box below.
                    this.gList = new String[]{"选项", "", "1000金币", "2200金币", "3500金币"};
                    this.drawSelectionList(g, this.gList, menuSelection);
                    xPos = 0;
                    this.drawTextBox(g, this.pointMoneyFormatStringArray[menuSelection], 255, dw - 40, 20, (dh >> 1) + 10);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 2, 0, dh - buttonHeight);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 1, dw - buttonWidth, dh - buttonHeight);
                    break;
                case 17:
                    drawBackground(g);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 2, 0, dh - buttonHeight);
                    drawButton(g, this.buttonImage, this.buttonTextImage, 3, dw - buttonWidth, dh - buttonHeight);
                    break;
                case 19:
                    g.setColor(109, 207, 246);
                    g.fillRect(0, 0, dw, dh);
                    g.setClip(0, 0, dw, dh);
                    // The result line shows only while fee is set, from the first result tick
                    // until the screen moves on.
                    if (this.fee) {
                        this.drawTextBox(g, this.buyMessages[this.flags], 16777215, dw - 40, 20, dh >> 1);
                    }
                    break;
                case 20:
                    g.setColor(109, 207, 246);
                    g.fillRect(0, 0, dw, dh);
                    this.winSprite.nextFrame();
                    this.winSprite.paint(g);
                    g.setColor(16777215);
                    g.fillRect(2, dh - this.lineHeight, 4 * this.charWidth, this.lineHeight);
                    g.setColor(0);
                    g.drawString("返回菜单", 2, dh - this.lineHeight, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            System.out.println("paint err:" + ex + ",nState = " + this.gameState);
        }

        // Runs after any state's drawing, even one that threw, except after the early return in
        // state 10, so the box covers whatever the state drew.
        if (this.textLines != null) {
            this.showDashMsg(g, 0, this.textLines, null);
        }
    }

    /**
     * Per-tick logic dispatched on gameState. States 0, 15 and 17 have no case here; 0 and 15 move
     * on from paint. Any exception is printed and the rest of the tick dropped.
     */
    private void updateLogic() {
        try {
            switch (this.gameState) {
                case 1:
                    this.updateMenu();
                    return;
                case 2:
                    this.updateNoGames();
                    return;
                case 3:
                    this.mValGameShop();
                    return;
                case 4:
                    this.updateSlipText();
                    return;
                case 9:
                    // World gate: with world 1, reaching level 5 (5 == 1 * 5) stops here with the
                    // bean score; updateNextLevel raises world to 2, after which 5 != 10 and
                    // loading goes on.
                    if (this.level == this.world * 5 && this.level <= 30) {
                        this.setState((byte) 12);
                        this.loadBeanScore();
                        // The bean score grows by the level number at each gate: 5 at the first.
                        this.beanScore += this.level;
                        this.textLines = new String[]{"豆子积分:" + this.beanScore};
                        this.saveBeanScore(this.beanScore);
                        return;
                    }

                    // One loading step runs per tick, with a loading frame drawn after each: 1
                    // fresh map, 4 map data, 6 item sprites, 8 level sprites, 9 timer images, 10
                    // flag reset, 12 play.
                    ++this.frameTimer;
                    if (this.frameTimer == 1) {
                        this.passImage = null;
                        this.failImage = null;
                        this.releaseMenuResources();
                        this.frameDelay = 40L;
                        this.unloadLevel();
                        this.gameMap = null;
                        // A fresh TileMap with 28 px tiles is built each level; unloadLevel
                        // already dropped the old one.
                        this.gameMap = new TileMap(dw, dh);
                        this.gameMap.setTileSize(28, 28);
                    }

                    if (this.frameTimer == 4) {
                        this.loadMap(this.level);
                        // Maps of six or more rows start 20 px lower.
                        if (this.gameMap.rows >= 6) {
                            this.gameMap.mapY = this.gameMap.mapY + 20;
                        }
                    }

                    if (this.frameTimer == 6) {
                        this.createItemSprites();
                    }

                    if (this.frameTimer == 8) {
                        this.loadSprites(this.level);
                    }

                    if (this.timerImages == null && this.frameTimer == 9) {
                        this.timerImages = ResourceLoader.loadImages(this.timerImageNames);
                        if (this.digitsImage == null) {
                            this.digitsImage = ResourceLoader.loadImages(this.str_image);
                        }
                    }

                    if (this.frameTimer == 10) {
                        this.passImage = null;
                        this.failImage = null;
                        this.currentFrame = 0;
                        this.animCounter = 0;
                        this.timerProgress = 0;
                        this.timeUp = false;
                        this.levelFailed = false;
                        this.levelPassed = false;
                        this.spritesMoving = false;
                    }

                    // Play starts at 60 ms per tick with no soft keys and titleTimer reset for the
                    // idle count.
                    if (this.frameTimer >= 12) {
                        this.setState((byte) 10);
                        this.frameDelay = 60L;
                        this.timerProgress = 0;
                        this.setLabel(null, 0);
                        this.setLabel(null, 1);
                        this.titleTimer = 0L;
                        if (this.soundEnabled) {
                            this.playMusic("/bg" + (this.level % 3 + 1) + ".mid", true);
                            return;
                        }
                    }
                    return;
                case 10:
                    // While the hint is open only paging and # work; # also opens the shop and
                    // clears the hint.
                    if (this.hintShown) {
                        this.updateHintPage(this.hintLines, 8);
                        if (this.consumeKey(13)) {
                            this.returnToGame = true;
                            this.setState((byte) 3);
                            this.stopMusic();
                            this.hintShown = false;
                            this.hintText = null;
                            this.itemOffset = 0;
                            this.hintLines = null;
                            this.arrowImage = null;
                        }

                        if (this.hintShown) {
                            return;
                        }
                    }

                    // While paused, back returns to the menu, at level 0 when no chances remain,
                    // and confirm resumes with music; nothing else runs.
                    if (this.paused) {
                        if (this.consumeKey(2)) {
                            this.unloadLevel();
                            this.menuIndex = 0;
                            this.frameDelay = 30L;
                            if (this.freeUseAmount <= 0) {
                                this.level = 0;
                                this.world = 1;
                            }

                            this.setState((byte) 1);
                            if (this.soundEnabled) {
                                this.stopMusic();
                            }

                            this.textLines = null;
                            this.paused = false;
                            return;
                        }

                        if (this.consumeKey(0)) {
                            this.paused = false;
                            this.setLabel(null, 0);
                            this.setLabel(null, 1);
                            if (this.soundEnabled) {
                                this.playMusic("/bg" + (this.level % 3 + 1) + ".mid", true);
                            }
                        }

                        if (this.paused) {
                            return;
                        }
                    }

                    // While a message box is up, confirming it reloads the current level; nothing
                    // else runs.
                    if (this.textLines != null) {
                        if (this.consumeConfirm()) {
                            this.unloadLevel();
                            this.textLines = null;
                            this.frameTimer = 0;
                            this.setState((byte) 9);
                        }
                        return;
                    }

                    // The attempt fails when timerProgress reaches 30000. At 35 per tick that
                    // is 858 ticks, about 51 s at 60 ms per tick.
                    if (!this.timeUp && !this.levelPassed && !this.levelFailed) {
                        this.timerProgress += this.progressRate;
                    }

                    // Time runs out once, while levelFailed is not yet set; the dead tune plays if
                    // sound is on.
                    if (this.timerProgress >= 30000 && !this.levelFailed) {
                        this.timerProgress = 30000;
                        this.timeUp = true;
                        this.levelFailed = true;
                        if (this.soundEnabled && this.levelFailed) {
                            this.playMusic("/dead.mid", false);
                        }
                    }

                    // Maps of seven or more rows request a scroll check every tick.
                    if (this.gameMap.rows >= 7) {
                        this.recenter = true;
                        this.updateSpriteBounds();
                    }

                    // spritesMoving is refreshed before keys so setAllSpriteState sees this tick's
                    // state.
                    this.checkSlideState();
                    // Only one key acts per tick, the first matching in this else-if chain; the
                    // others stay latched for later ticks.
                    if (this.consumeKey(13)) {
                        this.returnToGame = true;
                        this.setState((byte) 3);
                        this.stopMusic();
                    } else if (this.consumeKey(15)) {
                        // With the shoe item active, the direction goes straight to the girls
                        // through turnWithShoes, which skips the spritesMoving check, and the
                        // item is then spent. Otherwise setAllSpriteState ignores input until
                        // every girl has stopped.
                        if (this.shoesOn) {
                            this.turnWithShoes((byte) 4);
                            this.shoesOn = false;
                        } else {
                            this.setAllSpriteState((byte) 4);
                        }
                    } else if (this.consumeKey(16)) {
                        if (this.shoesOn) {
                            this.turnWithShoes((byte) 5);
                            this.shoesOn = false;
                        } else {
                            this.setAllSpriteState((byte) 5);
                        }
                    } else if (this.consumeKey(18)) {
                        if (this.shoesOn) {
                            this.turnWithShoes((byte) 6);
                            this.shoesOn = false;
                        } else {
                            this.setAllSpriteState((byte) 6);
                        }
                    } else if (this.consumeKey(17)) {
                        if (this.shoesOn) {
                            this.turnWithShoes((byte) 7);
                            this.shoesOn = false;
                        } else {
                            this.setAllSpriteState((byte) 7);
                        }
                    } else if (this.consumeKey(4)) {
                        // The clock item stops the timer by setting progressRate to 0 until the
                        // level ends or is paused.
                        if (this.skillTime > 0) {
                            this.progressRate = 0;
                            --this.skillTime;
                        }
                    } else if (this.consumeKey(6)) {
                        // The alarm item calls stop on every group 1 and group 9 sprite.
                        if (this.skillFalsetime > 0) {
                            for (byte i = 0; i < this.sprites.length; ++i) {
                                if (this.sprites[i].imageGroup == 1 || this.sprites[i].imageGroup == 9) {
                                    this.sprites[i].stop();
                                }
                            }

                            --this.skillFalsetime;
                        }
                    } else if (this.consumeKey(10)) {
                        // Key 7 snaps group 9 sprites to the grid and turns them to their idle
                        // pose. A group 1 sprite sets freezeOn, which makes setAllSpriteState
                        // stop at the first group 1 sprite. Each item is spent only when its count
                        // is above zero.
                        if (this.skillBomb > 0) {
                            for (byte i = 0; i < this.sprites.length; ++i) {
                                if (this.sprites[i].imageGroup == 1) {
                                    this.alignSprites();
                                    this.freezeOn = true;
                                }

                                if (this.sprites[i].imageGroup == 9) {
                                    this.alignSprites();
                                    switch (this.sprites[i].requestedAction) {
                                        case 4:
                                            this.sprites[i].setAction((byte) 0);
                                            this.sprites[i].frameIndex = 0;
                                            break;
                                        case 5:
                                            this.sprites[i].setAction((byte) 1);
                                            this.sprites[i].frameIndex = 0;
                                            break;
                                        case 6:
                                            this.sprites[i].setAction((byte) 2);
                                            this.sprites[i].frameIndex = 0;
                                            break;
                                        case 7:
                                            this.sprites[i].setAction((byte) 3);
                                            this.sprites[i].frameIndex = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            --this.skillBomb;
                        }
                    } else if (this.consumeKey(12) && this.skillSpeed > 0) {
                        // The shoe item puts every sprite except group 9 in the idle pose of its
                        // direction. While shoesOn is set the slide loop below skips them, so they
                        // wait until a direction key redirects the girls through turnWithShoes.
                        this.shoesOn = true;
                        --this.skillSpeed;

                        for (int i = 0; i < this.sprites.length; ++i) {
                            if (this.sprites[i].imageGroup != 9) {
                                this.alignSprites();
                                switch (this.sprites[i].requestedAction) {
                                    case 4:
                                        this.sprites[i].setAction((byte) 0);
                                        this.sprites[i].frameIndex = 0;
                                        break;
                                    case 5:
                                        this.sprites[i].setAction((byte) 1);
                                        this.sprites[i].frameIndex = 0;
                                        break;
                                    case 6:
                                        this.sprites[i].setAction((byte) 2);
                                        this.sprites[i].frameIndex = 0;
                                        break;
                                    case 7:
                                        this.sprites[i].setAction((byte) 3);
                                        this.sprites[i].frameIndex = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                    // slideSprites and updatePatrols each walk the whole sprites array, so here
                    // each runs once for every matching sprite. With three girls, the slide is
                    // processed three times in one tick.
                    for (byte i = 0; this.sprites != null && i < this.sprites.length; ++i) {
                        if (this.sprites[i] != null) {
                            if (this.sprites[i].imageGroup != 9 && this.sprites[i].imageGroup != 10) {
                                if (!this.shoesOn) {
                                    this.slideSprites();
                                }
                            } else {
                                this.updatePatrols();
                            }
                        }
                    }

                    // On failure, confirm retries the level at the cost of a chance, or opens the
                    // no-games screen when none remain; back saves and returns to the menu,
                    // resetting to level 0 when no chances remain.
                    if (this.levelFailed) {
                        this.freezeOn = false;
                        if (this.failImage == null) {
                            this.failImage = ResourceLoader.loadImage("fail.png");
                        }

                        this.setLabel("返回菜单", 0);
                        this.setLabel("继续", 1);
                        if (this.consumeKey(0)) {
                            this.unloadLevel();
                            this.passImage = null;
                            this.failImage = null;
                            this.stopMusic();
                            if (this.freeUseAmount <= 0) {
                                this.setState((byte) 2);
                            } else {
                                this.frameTimer = 0;
                                this.setState((byte) 9);
                                --this.freeUseAmount;
                            }
                        } else if (this.consumeKey(2)) {
                            this.menuIndex = 0;
                            this.frameDelay = 30L;
                            this.unloadLevel();
                            this.passImage = null;
                            this.failImage = null;
                            this.stopMusic();
                            this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                            this.setState((byte) 1);
                            if (this.freeUseAmount <= 0) {
                                this.level = 0;
                                this.world = 1;
                            }
                        }

                        // Fail, pass, pause and star pass all restore the normal timer rate,
                        // ending the clock item.
                        this.progressRate = 35;
                        return;
                    }

                    // The pass image and tune start once, guarded by passImage being null; after
                    // 26 ticks, about 1.6 s at 60 ms, the next level loads.
                    if (this.levelPassed) {
                        this.freezeOn = false;
                        if (this.passImage == null) {
                            this.passImage = ResourceLoader.loadImage("pass.png");
                            if (this.soundEnabled) {
                                this.playMusic("/pass.mid", false);
                            }
                        }

                        ++this.animCounter;
                        this.currentFrame = ++this.currentFrame % 4;
                        if (this.animCounter > 25) {
                            // Passing level 30, the last of 31, builds the win sprite and opens
                            // state 20 instead.
                            if (this.level < this.totalLevels - 1) {
                                ++this.level;
                                this.levelPassed = false;
                                this.animCounter = 0;
                                this.passImage = null;
                                this.unloadLevel();
                                this.frameTimer = 0;
                                this.setState((byte) 9);
                                this.frameTimer = 0;
                                this.timerProgress = 0;
                                this.stopMusic();
                            } else {
                                this.frameDelay = 30L;
                                this.loadRankings(this.appRanking);
                                this.stopMusic();
                                this.unloadLevel();
                                winImageSet = new Image[1];
                                if (winImageSet[0] == null) {
                                    winImageSet[0] = ResourceLoader.loadImage("win.png");
                                }

                                this.winSprite = new Sprite(winImageSet, (byte) 100, "win.bin");
                                this.winSprite.actionIndex = 0;
                                this.winSprite.anchorType = Graphics.VCENTER | Graphics.HCENTER;
                                if (Sprite.winFrameRects == null) {
                                    Sprite.winFrameRects = this.winSprite.loadFrameData("wincom.bin");
                                }

                                this.winSprite.frameRects = Sprite.winFrameRects;
                                this.winSprite.offsetX = dw / 2;
                                this.winSprite.offsetY = dh / 2;
                                this.setState((byte) 20);
                                if (this.freeUseAmount <= 0) {
                                    this.level = 0;
                                    this.world = 1;
                                }
                            }
                        }

                        this.progressRate = 35;
                        return;
                    }

                    // Back during play pauses, shows the two soft keys and stops music; without
                    // chances level resets to 0.
                    if (this.consumeKey(2)) {
                        this.paused = true;
                        this.setLabel("返回菜单", 0);
                        this.setLabel("继续", 1);
                        this.stopMusic();
                        if (this.freeUseAmount <= 0) {
                            this.level = 0;
                        }

                        this.progressRate = 35;
                        return;
                    }

                    // Key * passes the level, but only when starPassesLevel is set.
                    if (this.starPassesLevel && this.consumeKey(14)) {
                        this.progressRate = 35;
                        this.levelPassed = true;
                        return;
                    }
                    return;
                // Exit prompt: confirm saves and opens the portal through openWapSite; back saves
                // and quits.
                case 11:
                    if (this.textLines != null) {
                        if (this.consumeConfirm()) {
                            this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                            this.mGamebeanVersion(this.freeUseAmount);
                            this.openWapSite();
                            return;
                        }

                        if (this.consumeKey(2)) {
                            this.textLines = null;
                            this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                            this.mGamebeanVersion(this.freeUseAmount);
                            this.quitGame();
                            return;
                        }
                    }
                    return;
                case 12:
                    this.updateNextLevel();
                    return;
                case 13:
                    this.updateBuyMenu();
                    return;
                case 14:
                    this.updateSoundSetting();
                    return;
                case 16:
                    this.handleArrowSelection();
                    return;
                case 19:
                    this.mValMethodGroup1();
                    return;
                // Leaving the win screen drops its cached frames and images and restarts at level
                // 0.
                case 20:
                    if (this.consumeKey(2)) {
                        this.setState((byte) 1);
                        this.winSprite = null;
                        winImageSet = null;
                        Sprite.winFrameRects = null;
                        this.unloadLevel();
                        this.level = 0;
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            System.out.println("logicProcess err: " + ex + ",nState = " + this.gameState);
        }
    }

    /**
     * Drops everything tied to the current level, gameMap included; loading step 1 builds a new
     * map. Sprite.characterFrameRects and Sprite.itemFrameRects stay cached.
     */
    private void unloadLevel() {
        try {
            this.sprites = null;
            this.spriteImages = null;
            this.itemSprites = null;
            if (this.gameMap != null) {
                if (this.gameMap.sprites != null) {
                    this.gameMap.sprites = null;
                }

                if (this.gameMap.objImages != null) {
                    this.gameMap.objImages = null;
                }

                this.gameMap.tileImages = null;
            }

            this.gameMap = null;
            this.itemImages = null;
            this.timerImages = null;
            this.digitsImage = null;
            this.objectImage = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the left (side 0) or right (side 1) soft key label; null hides it and other sides are
     * ignored.
     */
    private void setLabel(String text, int side) {
        if (side == 0) {
            this.buttonLeft = text;
            return;
        }

        if (side == 1) {
            this.buttonRight = text;
        }
    }

    /**
     * Builds one row per store name: the name, then records 1 and 2 as text, with empty text taken
     * as "0", and sorts the rows. Store errors are ignored row by row.
     */
    private void loadRankings(String[] names) {
        if (names == null) {
            return;
        }

        this.rankings = new String[names.length][3];

        for (int i = 0; i < this.rankings.length; ++i) {
            this.rankings[i][0] = names[i];

            try {
                this.soundRecordStore.open(names[i]);
                this.rankings[i][1] = this.soundRecordStore.readText(1);
                this.rankings[i][2] = this.soundRecordStore.readText(2);
                if ("".equals(this.rankings[i][1])) {
                    this.rankings[i][1] = "0";
                }

                if ("".equals(this.rankings[i][2])) {
                    this.rankings[i][2] = "0";
                }

                this.soundRecordStore.close();
            } catch (Exception ex) {
            }
        }

        this.rankings = sortRankings(this.rankings);
    }

    private static String[][] sortRankings(String[][] rows) {
        if (rows == null) {
            return null;
        }

        // bubble sort: higher score first, ties ordered by the smaller second value
        for (int i = 0; i < rows.length; ++i) {
            for (int j = 0; j < rows.length - i - 1; ++j) {
                // For example rows (a, 50, 3) and (b, 50, 2) tie on 50, so b with the smaller
                // second value moves ahead.
                if (Integer.parseInt(rows[j][1]) < Integer.parseInt(rows[j + 1][1]) || rows[j][1].equals(rows[j + 1][1]) && Integer.parseInt(rows[j][2]) > Integer.parseInt(rows[j + 1][2])) {
                    String[] swap = rows[j];
                    rows[j] = rows[j + 1];
                    rows[j + 1] = swap;
                }
            }
        }

        return rows;
    }

    /**
     * Drops level and title images, then asks GameMidlet to quit when a midlet was set; errors are
     * ignored.
     */
    private void quitGame() {
        try {
            this.uiSprites = null;
            this.unloadLevel();
            if (this.midlet == null) {
                return;
            }

            GameMidlet.quitApp();
        } catch (Exception ex) {
        }
    }

    /**
     * Menu logic: right and left step menuIndex through menuSequence with wrap, and confirm acts
     * on the current value. From entry 0, left gives (-1 + 7) % 7 = 6, the exit prompt.
     */
    private void updateMenu() {
        this.logoImage = null;
        if (this.uiSprites == null) {
            this.initMenuResource();
        }

        if (this.uiSprites == null) {
            this.initMenuResource();
        }

        if (this.consumeKey(17)) {
            this.menuIndex = ++this.menuIndex % this.menuSequence.length;
            return;
        }

        if (this.consumeKey(18)) {
            this.menuIndex = (--this.menuIndex + this.menuSequence.length) % this.menuSequence.length;
            return;
        }

        if (this.consumeConfirm()) {
            // The switch reads the frame value, not the index: entry 1 holds 9, which opens the
            // shop.
            switch (this.menuSequence[this.menuIndex]) {
                case 0:
                    this.setState((byte) 2);
                    return;
                case 1:
                    if (this.noGameMode) {
                        this.showGameBean();
                        return;
                    }
                    break;
                case 2:
                    this.loadRankings(this.appRanking);
                    this.setState((byte) 7);
                    return;
                case 3:
                    this.loadSlipText("help1", this.font, 123, this.menuGraphics);
                    this.setState((byte) 4);
                    return;
                case 4:
                    this.setState((byte) 14);
                    return;
                case 5:
                    this.setState((byte) 15);
                    return;
                case 6:
                    this.textLines = null;
                    this.textLines = new String[]{""};
                    this.setState((byte) 11);
                    break;
                case 7:
                    this.uiSprites = null;
                    this.setState((byte) 10);
                    return;
                case 8:
                    this.frameTimer = 0;
                    this.timerProgress = 0;
                    this.uiSprites = null;
                    this.frameTimer = 0;
                    this.setState((byte) 9);
                    return;
                case 9:
                    this.setState((byte) 3);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * World gate logic (state 12): both keys raise world; back goes to the menu, confirm resumes
     * loading the same level, which now passes the gate test.
     */
    private void updateNextLevel() {
        if (this.consumeKey(2)) {
            ++this.world;
            this.setState((byte) 1);
            this.textLines = null;
            return;
        }

        if (this.consumeKey(0)) {
            ++this.world;
            this.frameTimer = 0;
            this.setState((byte) 9);
            this.textLines = null;
        }
    }

    /**
     * Sending screen logic (state 13): a recharge choice sets item code, price and type for pack 0
     * to 2, a chance purchase sets item 0004 at price 2, and getFeeDelay starts the send. Each
     * tick then checks uploadPhase and opens the result screen once it is positive.
     */
    private void updateBuyMenu() {
        if (this.isSMSADD) {
            if (menuSelection == 0) {
                feeItem = "0001";
                prize = 1;
                this.uploadItemType = 1;
                this.getFeeDelay();
            }

            if (menuSelection == 1) {
                feeItem = "0002";
                prize = 2;
                this.getFeeDelay();
                this.uploadItemType = 2;
            }

            if (menuSelection == 2) {
                feeItem = "0003";
                prize = 3;
                this.getFeeDelay();
                this.uploadItemType = 3;
            }

            this.isSMSADD = false;
        }

        if (this.buyChances) {
            this.flags = 4;
            this.buyChances = false;
            feeItem = "0004";
            prize = 2;
            this.getFeeDelay();
            this.uploadItemType = 4;
        }

        if (this.uploadPhase > 0) {
            this.setState((byte) 19);
            this.bSendingMSG = false;
        }
    }

    /**
     * No-games screen logic (state 2): confirm starts a level and spends a chance, saving the
     * count when it reaches 0, or with no chances starts a chance purchase flagged by FailWinTime.
     * Back returns to the menu and resets world to 1.
     */
    private void updateNoGames() {
        if (this.consumeKey(0)) {
            if (this.freeUseAmount <= 0) {
                this.buyChances = true;
                this.setState((byte) 13);
                this.FailWinTime = true;
                this.bSendingMSG = true;
                return;
            }

            this.frameTimer = 0;
            this.setState((byte) 9);
            --this.freeUseAmount;
            if (this.freeUseAmount <= 0) {
                this.freeUseAmount = 0;
                this.mGamebeanVersion(this.freeUseAmount);
            }
        } else if (this.consumeKey(2)) {
            this.setState((byte) 1);
            this.world = 1;
        }
    }

    /**
     * Down turns sound off and stops the music; up turns it on, and music resumes at the next
     * level start or unpause.
     */
    private void updateSoundSetting() {
        if (this.consumeKey(2)) {
            this.setState((byte) 1);
            return;
        }

        if (this.consumeKey(15)) {
            this.soundEnabled = false;
            this.stopMusic();
            return;
        }

        if (this.consumeKey(16)) {
            this.soundEnabled = true;
        }
    }

    /**
     * Help scroller. Going forward it moves up slideSpeed px per tick; once a full line (slipGap)
     * has passed, slipY snaps back to slipTop and slipLines advances, so drawing restarts one line
     * further on. It scrolls only when the text is taller than the area. Keys are ignored until
     * slipFrameCount reaches 10.
     */
    private void updateSlipText() {
        if (this.slipTextLines == null) {
            return;
        }

        ++this.slipFrameCount;
        if (this.consumeKey(15)) {
            if (this.slipFrameCount < this.slipFrameduration) {
                return;
            }

            this.slipDir = 1;
        } else if (this.consumeKey(16)) {
            if (this.slipFrameCount < this.slipFrameduration) {
                return;
            }

            this.slipBackY = this.slipY;
            this.slipDir = -1;
        } else if (this.consumeKey(2)) {
            this.slipTextLines = null;
            this.setState((byte) 1);
            return;
        }

        ++this.tickCountSum;
        // Scrolls only when lines × (gap + speed) exceed the area plus a gap: with 12 px lines,
        // speed 1 and dh 204, 20 lines give 260 > 164 + 12 and scroll, while 13 lines give 169 and
        // stay still.
        if (this.slipDir == 1 && this.tickCountSum > this.tickCount && (this.slipGap + this.slipSpeed) * this.slipTextLines.length > this.slipLineSpace + this.slipGap) {
            if (this.slipLines == 0 && this.slipY == this.slipTop && this.slipFrameCount < this.slipFrameduration) {
                return;
            }

            if (this.slipLines < this.slipTextLines.length - 1) {
                this.slipY -= this.slideSpeed;
                if (this.slipTop - this.slipY > this.slipGap) {
                    this.slipY += this.slipTop - this.slipY;
                    ++this.slipLines;
                    this.tickCountSum = 0;
                }
            }

            if (this.slipLines < this.slipTextLines.length - 1) {
                // While lines remain, slipFrameCount is pushed to 20, past the key delay and the
                // start pause.
                this.slipFrameCount = this.slipFrameduration * 2;
            }

            // At the last line the text waits until slipFrameCount reaches 30, then returns to the
            // first line.
            if (this.slipLines == this.slipTextLines.length - 1) {
                if (this.slipFrameCount < this.slipFrameduration * 3) {
                    return;
                }

                if (this.tickCountSum > this.tickCount + 1) {
                    this.tickCountSum = 0;
                    this.slipLines = 0;
                    this.slipY = this.slipTop;
                }
            }
        } else if (this.slipDir == -1 && this.tickCountSum > this.tickCount && (this.slipGap + this.slipSpeed) * this.slipTextLines.length > this.slipLineSpace + this.slipGap) {
            // Scrolling back moves down slideSpeed px per tick from slipBackY and steps slipLines
            // back one each time a full gap has passed.
            if (this.slipLines > 0) {
                if (this.slipTop - this.slipBackY < this.slipGap && this.slipLines > 0 && this.slipBackY == this.slipY) {
                    --this.slipLines;
                    this.slipBackY -= this.slipGap + this.slipSpeed;
                    this.slipY -= this.slipGap + this.slipSpeed;
                }

                this.slipY += this.slideSpeed;
                if (this.slipY - this.slipBackY > this.slipGap) {
                    if (this.slipY - this.slipBackY > this.slipGap) {
                        this.slipY = this.slipBackY;
                    }

                    --this.slipLines;
                    this.tickCountSum = 0;
                }
            }

            if (this.slipLines == 0 && this.slipTop - this.slipY > this.slideSpeed) {
                this.slipY += this.slideSpeed;
                return;
            }

            // Back at the first line: snap to it and scroll down again.
            if (this.slipLines == 0) {
                this.slipY = this.slipTop;
                this.slipLines = 0;
                this.tickCountSum = 0;
                this.slipFrameCount = 0;
                this.slipDir = 1;
            }
        }
    }

    /**
     * Draws the help lines from slipLines on, the first at slipY and each slipGap below the last,
     * clipped to the slipLineSpace px area that starts at slipTop.
     */
    private void drawSlipText(Graphics g) {
        if (this.slipTextLines == null) {
            return;
        }

        g.setClip(0, this.slipTop, dw, this.slipLineSpace);
        g.setColor(0);

        for (int line = this.slipLines, y = this.slipY; line < this.slipTextLines.length && y < this.slipTop + this.slipLineSpace; ++line, y += this.slipGap) {
            // x centres the 123 px wrap width that loadSlipText uses: (240 - 123) >> 1 = 58 on a
            // 240 px screen.
            g.drawString(this.slipTextLines[line], dw - 123 >> 1, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, dw, dh);
    }

    /**
     * Wraps the help file to width px and starts the scroller at its top: the area is dh - 40 px
     * tall and centred, so with dh 204 it spans y 20 to 184, with one line per lineHeight.
     */
    private void loadSlipText(String name, Font font, int width, Graphics g) {
        try {
            this.slipTextLines = ResourceLoader.wrapChars(getFileUTF("/" + name).toCharArray(), font, width, g, "#");
            this.slipLines = 0;
            this.slipFrameCount = 0;
            this.slipSpeed = this.slideSpeed;
            this.slipGap = this.lineHeight;
            this.slipLineSpace = dh - 40;
            this.slipTop = this.slipY = dh - this.slipLineSpace >> 1;
            this.slipDir = 1;
        } catch (Exception ex) {
            System.out.println("slipText err:" + ex);
        }
    }

    /**
     * Reads one string as written by DataOutput.writeUTF, a two-byte length then modified UTF-8;
     * any error is printed and gives an empty string.
     */
    private static String getFileUTF(String filename) {
        try {
            DataInputStream dis = ResourceLoader.openDataStream(filename);
            String text = dis.readUTF();
            dis.close();
            return text;
        } catch (Exception ex) {
            System.out.println("getFileUTF err:" + ex + "getFileUFT=" + filename);
            return "";
        }
    }

    /**
     * Replaces any current player with a new one for filename and starts it; loop true sets loop
     * count -1, which MMAPI plays without end, and false plays once. Errors are printed, not
     * thrown.
     */
    private void playMusic(String filename, boolean loop) throws Exception {
        try {
            if (this.myMusic != null) {
                this.stopMusic();
            }

            this.myMusic = ResourceLoader.loadMidi(filename);
            if (loop) {
                this.myMusic.setLoopCount(-1);
            } else {
                this.myMusic.setLoopCount(1);
            }

            this.myMusic.realize();
            this.myMusic.prefetch();
            this.myMusic.start();
        } catch (Exception ex) {
            System.out.println("Sound :" + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Stops, closes and drops the player, so the next playMusic builds a fresh one.
     */
    private void stopMusic() {
        if (this.myMusic != null) {
            try {
                this.myMusic.stop();
                this.myMusic.close();
                this.myMusic = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Stops but keeps the player; showNotify later replaces it through playMusic.
     */
    private void pauseMusic() {
        if (this.myMusic != null) {
            try {
                this.myMusic.stop();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A direction is taken only when nothing is sliding, so all girls move together. The loop
     * stops at the first group 9 or 10 sprite, and also at the first group 1 sprite while
     * freezeOn is set, so sprite order in the level data decides who receives it.
     */
    private void setAllSpriteState(byte action) {
        if (this.sprites == null || this.timeUp || this.levelFailed || this.levelPassed || this.spritesMoving) {
            return;
        }

        for (byte i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].imageGroup == 9 || this.sprites[i].imageGroup == 10) {
                return;
            }

            if (this.freezeOn && this.sprites[i].imageGroup == 1) {
                return;
            }

            if (this.sprites[i].active) {
                this.sprites[i].setAction(action);
            }
        }
    }

    /**
     * Sets spritesMoving when any sprite before the first group 9 or 10 has a moving action (4 to
     * 7), and returns at that sprite, which skips the idle count. If none moves, titleTimer counts
     * one idle tick. sprites must be set, since the loop reads it whatever the first test found.
     */
    private void checkSlideState() {
        if (this.sprites == null || this.timeUp || this.levelFailed || this.levelPassed) {
            this.spritesMoving = false;
        }

        this.spritesMoving = false;

        for (byte i = 0; i < this.sprites.length && !this.spritesMoving; ++i) {
            if (this.sprites[i].imageGroup == 9 || this.sprites[i].imageGroup == 10) {
                return;
            }

            if (this.sprites[i].requestedAction >= 4) {
                this.spritesMoving = true;
            }
        }

        if (!this.spritesMoving) {
            this.titleTimer += 1L;
        }
    }

    /**
     * Moves girls and other non-patrol sprites 4 px per tick toward their cell; with 28 px tiles a
     * cell takes 7 ticks and ends exactly on it. Reached cells apply tile effects, edge exits and
     * collisions, then the next cell is taken or the sprite turns to the idle pose of its
     * direction: 4 to 0, 5 to 1, 6 to 2, 7 to 3.
     */
    private void slideSprites() {
        if (this.sprites == null || this.timeUp || this.levelFailed || this.levelPassed || !this.spritesMoving) {
            return;
        }

        // Processing stops at the first group 9 or 10 sprite, so those groups must come after
        // every sprite meant to slide. They are moved by updatePatrols instead.
        for (byte i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i].imageGroup == 9 || this.sprites[i].imageGroup == 10) {
                return;
            }

            int x = this.gameMap.mapX + this.gameMap.tileWidth * this.sprites[i].stepY + this.gameMap.halfTileWidth;
            int y = this.gameMap.mapY + this.gameMap.tileHeight * this.sprites[i].stepX + this.gameMap.tileHeight;
            if (this.sprites[i].active && this.sprites[i].requestedAction >= 4 && this.sprites[i].visible) {
                switch (this.sprites[i].requestedAction) {
                    case 4:
                        this.sprites[i].offsetY += 4;
                        if (this.sprites[i].offsetY > y) {
                            this.sprites[i].offsetY = y;
                        }
                        break;
                    case 5:
                        this.sprites[i].offsetY -= 4;
                        if (this.sprites[i].offsetY < y) {
                            this.sprites[i].offsetY = y;
                        }
                        break;
                    case 6:
                        this.sprites[i].offsetX -= 4;
                        if (this.sprites[i].offsetX < x) {
                            this.sprites[i].offsetX = x;
                        }
                        break;
                    case 7:
                        this.sprites[i].offsetX += 4;
                        if (this.sprites[i].offsetX > x) {
                            this.sprites[i].offsetX = x;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Tile effects apply once the sprite is within 3 px of its tile position on both axes.
            // objectGrid values: 1 goal, 2 bounce into the idle pose, 3 marks the cell through
            // addPathTile and stops, 4 stops. 5, 6 and 7 are coins worth 1, 5 and 10, collected by
            // girls only.
            if (this.sprites[i].active && this.sprites[i].requestedAction >= 0 && Math.abs(this.sprites[i].offsetX - x) <= 3 && Math.abs(this.sprites[i].offsetY - y) <= 3) {
                switch (this.gameMap.objectGrid[this.sprites[i].stepX][this.sprites[i].stepY]) {
                    // A girl on a goal tile adds one goal and stop is called on her; with two
                    // girls the level passes when the second arrives, and progress is saved then.
                    case 1:
                        if (this.sprites[i].imageGroup == 0) {
                            ++this.finishedGoals;
                            if (this.finishedGoals >= this.totalGoals) {
                                this.levelPassed = true;
                                this.soundRecordStore.saveState(this.moneyAmount, this.skillTime, this.skillFalsetime, this.skillSpeed, this.skillBomb);
                            }

                            this.sprites[i].stop();
                            // The return ends this tick's pass, so sprites after this one move on
                            // the next tick.
                            return;
                        }
                        break;
                    case 2:
                        if (this.sprites[i].elapsed > 0) {
                            switch (this.sprites[i].requestedAction) {
                                case 4:
                                    this.sprites[i].setAction((byte) 0);
                                    this.sprites[i].frameIndex = 0;
                                    break;
                                case 5:
                                    this.sprites[i].setAction((byte) 1);
                                    this.sprites[i].frameIndex = 0;
                                    break;
                                case 6:
                                    this.sprites[i].setAction((byte) 2);
                                    this.sprites[i].frameIndex = 0;
                                    break;
                                case 7:
                                    this.sprites[i].setAction((byte) 3);
                                    this.sprites[i].frameIndex = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        this.gameMap.addPathTile(this.sprites[i].stepX, this.sprites[i].stepY);
                        this.sprites[i].stop();
                        if (this.sprites[i].imageGroup == 0) {
                            this.checkLevelProgress();
                        }
                        break;
                    case 4:
                        this.sprites[i].stop();
                        if (this.sprites[i].imageGroup == 0) {
                            this.checkLevelProgress();
                        }
                        break;
                    case 5:
                        // On level 0 each 1-coin pickup also opens the shop hint, which halts play
                        // logic until # is pressed.
                        if (this.sprites[i].imageGroup == 0) {
                            if (this.level == 0) {
                                this.hintText = "金币可以购买游戏机会和有趣的道具，请按＃号键进入道具商店看看吧！";
                                this.hintLines = ResourceLoader.wrapText(this.hintText, dw - 30, "#");
                                this.hintShown = true;
                            }

                            this.gameMap.addWallTile(this.sprites[i].stepX, this.sprites[i].stepY);
                            ++this.moneyAmount;
                            this.bOneMoney = true;
                        }
                        break;
                    case 6:
                        if (this.sprites[i].imageGroup == 0) {
                            this.gameMap.addGateTile(this.sprites[i].stepX, this.sprites[i].stepY);
                            this.moneyAmount += 5;
                            this.bFiveMoney = true;
                        }
                        break;
                    case 7:
                        if (this.sprites[i].imageGroup == 0) {
                            this.gameMap.addDoorTile(this.sprites[i].stepX, this.sprites[i].stepY);
                            this.moneyAmount += 10;
                            this.bTenMoney = true;
                        }
                        break;
                    default:
                        break;
                }

                // An edge listed in gameMap.triggers column 0 lets a girl leave: 4 bottom, 2 top,
                // 1 left, 3 right, tested only on the last row or column in that direction.
                // Leaving counts through checkLevelProgress.
                if (this.gameMap.triggers != null && this.sprites[i].active && this.sprites[i].requestedAction >= 0) {
                    boolean leaving = false;
                    switch (this.sprites[i].requestedAction) {
                        case 4:
                            if (this.sprites[i].stepX == this.gameMap.rows - 1 && containsValue(this.gameMap.triggers, (byte) 4, (byte) 0)) {
                                leaving = true;
                            }
                            break;
                        case 5:
                            if (this.sprites[i].stepX == 0 && containsValue(this.gameMap.triggers, (byte) 2, (byte) 0)) {
                                leaving = true;
                            }
                            break;
                        case 6:
                            if (this.sprites[i].stepY == 0 && containsValue(this.gameMap.triggers, (byte) 1, (byte) 0)) {
                                leaving = true;
                            }
                            break;
                        case 7:
                            if (this.sprites[i].stepY == this.gameMap.cols - 1 && containsValue(this.gameMap.triggers, (byte) 3, (byte) 0)) {
                                leaving = true;
                            }
                            break;
                        default:
                            break;
                    }

                    if (leaving && this.sprites[i].imageGroup == 0) {
                        this.checkLevelProgress();
                    }
                }

                // A girl and a group 1 or group 9 sprite within 3 px on both axes collide: stop is
                // called on the girl and checkLevelProgress counts the event, once per pair found.
                for (byte j = 0; j < this.sprites.length; ++j) {
                    if (this.sprites[j].active && i != j && (this.sprites[j].imageGroup == 1 && this.sprites[i].imageGroup == 0 || this.sprites[i].imageGroup == 1 && this.sprites[j].imageGroup == 0 || this.sprites[i].imageGroup == 9 && this.sprites[j].imageGroup == 0 || this.sprites[i].imageGroup == 0 && this.sprites[j].imageGroup == 9) && Math.abs(this.sprites[j].offsetX - this.sprites[i].offsetX) <= 3 && Math.abs(this.sprites[j].offsetY - this.sprites[i].offsetY) <= 3) {
                        if (this.sprites[i].imageGroup == 0) {
                            this.sprites[i].stop();
                        }

                        if (this.sprites[j].imageGroup == 0) {
                            this.sprites[j].stop();
                        }

                        this.checkLevelProgress();
                    }
                }

                // Walls or a refused isBlocked idle a girl rather than reversing her, and
                // frameIndex 0 restarts the idle animation.
                if (this.sprites[i].active && this.sprites[i].requestedAction >= 0) {
                    switch (this.sprites[i].requestedAction) {
                        case 4:
                            if (this.sprites[i].stepX != this.gameMap.rows - 1 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY]) != 4 && Math.abs(this.gameMap.cells[this.sprites[i].stepX + 1][this.sprites[i].stepY]) != 2) {
                                if (this.isBlocked(this.sprites, this.sprites[i].offsetX, this.sprites[i].offsetY + this.gameMap.tileHeight, i, this.sprites[i].stepX + 1, this.sprites[i].stepY)) {
                                    this.sprites[i].setAction((byte) 0);
                                    this.sprites[i].frameIndex = 0;
                                } else {
                                    ++this.sprites[i].stepX;
                                    ++this.sprites[i].elapsed;
                                }
                            } else {
                                this.sprites[i].setAction((byte) 0);
                                this.sprites[i].frameIndex = 0;
                            }
                            break;
                        case 5:
                            if (this.sprites[i].stepX != 0 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY]) != 2 && Math.abs(this.gameMap.cells[this.sprites[i].stepX - 1][this.sprites[i].stepY]) != 4) {
                                if (this.isBlocked(this.sprites, this.sprites[i].offsetX, this.sprites[i].offsetY - this.gameMap.tileHeight, i, this.sprites[i].stepX - 1, this.sprites[i].stepY)) {
                                    this.sprites[i].setAction((byte) 1);
                                    this.sprites[i].frameIndex = 0;
                                } else {
                                    --this.sprites[i].stepX;
                                    ++this.sprites[i].elapsed;
                                }
                            } else {
                                this.sprites[i].setAction((byte) 1);
                                this.sprites[i].frameIndex = 0;
                            }
                            break;
                        case 6:
                            if (this.sprites[i].stepY != 0 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY]) != 1 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY - 1]) != 3) {
                                if (this.isBlocked(this.sprites, this.sprites[i].offsetX - this.gameMap.tileWidth, this.sprites[i].offsetY, i, this.sprites[i].stepX, this.sprites[i].stepY - 1)) {
                                    this.sprites[i].setAction((byte) 2);
                                    this.sprites[i].frameIndex = 0;
                                } else {
                                    --this.sprites[i].stepY;
                                    ++this.sprites[i].elapsed;
                                }
                            } else {
                                this.sprites[i].setAction((byte) 2);
                                this.sprites[i].frameIndex = 0;
                            }
                            break;
                        case 7:
                            if (this.sprites[i].stepY != this.gameMap.cols - 1 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY]) != 3 && Math.abs(this.gameMap.cells[this.sprites[i].stepX][this.sprites[i].stepY + 1]) != 1) {
                                if (this.isBlocked(this.sprites, this.sprites[i].offsetX + this.gameMap.tileWidth, this.sprites[i].offsetY, i, this.sprites[i].stepX, this.sprites[i].stepY + 1)) {
                                    this.sprites[i].setAction((byte) 3);
                                    this.sprites[i].frameIndex = 0;
                                } else {
                                    ++this.sprites[i].stepY;
                                    ++this.sprites[i].elapsed;
                                }
                            } else {
                                this.sprites[i].setAction((byte) 3);
                                this.sprites[i].frameIndex = 0;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Called when a girl stops on a stop tile, is caught or leaves through an edge. It shares
     * finishedGoals with goal tiles: once the count reaches totalGoals the attempt fails and the
     * dead tune plays if sound is on. With one girl, the first such event fails the level.
     */
    private void checkLevelProgress() {
        try {
            ++this.finishedGoals;
            if (this.finishedGoals < this.totalGoals) {
                return;
            }

            this.levelFailed = true;
            if (!this.soundEnabled) {
                return;
            }

            this.playMusic("/dead.mid", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True means the step to cell (row, col) is refused. Every caller turns the sprite around or
     * idles it on true, and advances stepX/stepY only on false. x/y are the pixel position the
     * mover would reach and mover is the mover's index.
     */
    private boolean isBlocked(Sprite[] list, int x, int y, byte mover, int row, int col) {
        if (list == null) {
            return false;
        }

        boolean blocked = false;
        int tileBlock = 0;

        for (byte i = 0; i < list.length; ++i) {
            // A girl and a group 9 sprite on the same cell at the exact same pixel count as a
            // catch before blocking is decided: stop is called on the girl and checkLevelProgress
            // counts it.
            if (list[i].active && i != mover && list[i].stepX == row && list[i].stepY == col && list[i].offsetX == x && list[i].offsetY == y && (list[i].imageGroup == 9 && list[mover].imageGroup == 0 || list[i].imageGroup == 0 && list[mover].imageGroup == 9)) {
                if (list[i].imageGroup == 0) {
                    list[i].stop();
                }

                if (list[mover].imageGroup == 0) {
                    list[mover].stop();
                }

                this.checkLevelProgress();
            }

            // An occupant matters if it holds the target cell or sits at the target pixel
            // position.
            if (list[i].active && i != mover && (list[i].stepX == row && list[i].stepY == col || list[i].offsetX == x && list[i].offsetY == y)) {
                if (list[i].imageGroup == 0 && list[mover].imageGroup == 1 || list[i].imageGroup == 1 && list[mover].imageGroup == 0) {
                    // For a girl and a group 1 sprite, the whole check answers false at once when
                    // the mover's actionIndex is 4, 5 or 6; otherwise the pair stays unblocked and
                    // the occupant's own movement is tested below.
                    if (list[mover].actionIndex == 6 || list[mover].actionIndex == 5 || list[mover].actionIndex == 4) {
                        return false;
                    }

                    blocked = false;
                } else if (list[i].imageGroup == 2 && list[mover].imageGroup == 9 || list[i].imageGroup == 9 && list[mover].imageGroup == 2 || list[i].imageGroup == 10 && list[mover].imageGroup == 0 || list[i].imageGroup == 0 && list[mover].imageGroup == 10) {
                    // Group 2 with group 9, and group 10 with a girl, always refuse the move.
                    blocked = true;
                } else if (list[mover].imageGroup != 9 && list[i].imageGroup != 9 && list[i].requestedAction < 4 || (tileBlock = this.getTileBlock(list[mover], row, col)) < 4) {
                    // Reached when neither side is group 9 and the occupant is idle, in which case
                    // getTileBlock is skipped and tileBlock keeps its earlier value, 0 unless an
                    // earlier occupant set it, or when getTileBlock reports below 4 for the mover
                    // at the target cell. Either refuses the move, except -91 for a mover that has
                    // not yet left its start cell.
                    if (tileBlock == -91 && list[mover].elapsed == 0) {
                        blocked = false;
                    } else {
                        blocked = true;
                    }
                }

                if (blocked) {
                    return blocked;
                }

                // An occupant heading into the mover's own cell cannot get out of the way, and
                // asking it would ask the mover again, without end: the two block each other. A
                // girl and a group 9 sprite are asked, as the catch check one call down stops the
                // girl and ends it.
                boolean headOnBlocks = !(list[i].imageGroup == 9 && list[mover].imageGroup == 0 || list[i].imageGroup == 0 && list[mover].imageGroup == 9);

                // the blocking sprite is moving too: check whether it can get out of the way
                switch (this.sprites[i].requestedAction) {
                    // The occupant is itself moving, so its own next cell is tested recursively
                    // and that answer replaces blocked. An occupant already at the map edge in its
                    // direction leaves blocked false. The recursion reads this.sprites, so list must
                    // be this.sprites, as every caller passes.
                    case 4:
                        if (row < this.gameMap.rows - 1) {
                            blocked = headOnBlocks && row + 1 == list[mover].stepX && col == list[mover].stepY || this.isBlocked(list, x, y + this.gameMap.tileHeight, i, row + 1, col);
                        }
                        break;
                    case 5:
                        if (row > 0) {
                            blocked = headOnBlocks && row - 1 == list[mover].stepX && col == list[mover].stepY || this.isBlocked(list, x, y - this.gameMap.tileHeight, i, row - 1, col);
                        }
                        break;
                    case 6:
                        if (col > 0) {
                            blocked = headOnBlocks && row == list[mover].stepX && col - 1 == list[mover].stepY || this.isBlocked(list, x - this.gameMap.tileWidth, y, i, row, col - 1);
                        }
                        break;
                    case 7:
                        if (col < this.gameMap.cols - 1) {
                            blocked = headOnBlocks && row == list[mover].stepX && col + 1 == list[mover].stepY || this.isBlocked(list, x + this.gameMap.tileWidth, y, i, row, col + 1);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return blocked;
    }

    /**
     * Returns a negative code when a wall stops the sprite's requested direction at (row, col):
     * -61 down, -51 up, -31 left, -41 right. It returns -91 when the cell's objectGrid value is 2.
     * Otherwise it returns the requested action itself, which is 4 to 7 while moving and lower
     * when idle. isBlocked treats anything below 4 as blocked.
     */
    private int getTileBlock(Sprite sprite, int row, int col) {
        switch (sprite.requestedAction) {
            case 4:
                if (row != this.gameMap.rows - 1 && Math.abs(this.gameMap.cells[row][col]) != 4 && Math.abs(this.gameMap.cells[row + 1][col]) != 2) {
                    break;
                }
                return -61;
            case 5:
                if (row != 0 && Math.abs(this.gameMap.cells[row][col]) != 2 && Math.abs(this.gameMap.cells[row - 1][col]) != 4) {
                    break;
                }
                return -51;
            case 6:
                if (col != 0 && Math.abs(this.gameMap.cells[row][col]) != 1 && Math.abs(this.gameMap.cells[row][col - 1]) != 3) {
                    break;
                }
                return -31;
            case 7:
                if (col != this.gameMap.cols - 1 && Math.abs(this.gameMap.cells[row][col]) != 3 && Math.abs(this.gameMap.cells[row][col + 1]) != 1) {
                    break;
                }
                return -41;
            default:
                break;
        }

        if (this.gameMap.objectGrid[row][col] == 2) {
            return -91;
        }

        return sprite.requestedAction;
    }

    /**
     * True when some row holds value in the given column.
     */
    private static boolean containsValue(byte[][] rows, byte value, byte column) {
        if (rows == null) {
            return false;
        }

        for (byte i = 0; i < rows.length; ++i) {
            if (rows[i][column] == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * frameDelay as an int, for drawLogo's timer.
     */
    private int getDelay() {
        return (int) this.frameDelay;
    }

    /**
     * Takes the absolute key code, maps it to a slot and latches it; codes with no slot are
     * dropped.
     */
    public final void keyPressed(int keyCode) {
        int code = Math.abs(keyCode);
        setKey(this.keyPressed, mapKeyCode(code), true);
    }

    /**
     * Releases are ignored, so a held key counts once and a press stays latched until consumed or
     * cleared.
     */
    public final void keyReleased(int keyCode) {
    }

    /**
     * Skips -1, the mapping for codes with no slot.
     */
    private static void setKey(boolean[] keys, byte index, boolean down) {
        if (index < 0) {
            return;
        }

        keys[index] = down;
    }

    /**
     * Reads and clears one latched press so each press is acted on once; negative indexes give
     * false.
     */
    private boolean consumeKey(int index) {
        if (index < 0) {
            return false;
        }

        boolean pressed = this.keyPressed[index];
        this.keyPressed[index] = false;
        return pressed;
    }

    /**
     * Accepts slot 0 or 1. When 0 is pending, the second call is skipped and a pending 1 stays
     * latched for a later check.
     */
    private boolean consumeConfirm() {
        if (!this.consumeKey(0) && !this.consumeKey(1)) {
            return false;
        }

        return true;
    }

    // maps absolute key codes to indexes in the key state table, -1 if unused
    private static byte mapKeyCode(int code) {
        byte index = -1;

        // For example '7' arrives as 55 and becomes slot 10, the play state's freeze key, and '#'
        // (35) becomes 13, the shop key.
        switch (code) {
            case -8:
                index = 18;
                break;
            case 1:
                index = 16;
                break;
            case 2:
                index = 18;
                break;
            case 5:
                index = 17;
                break;
            case 6:
                index = 15;
                break;
            case 20:
            case 23:
                index = 1;
                break;
            case 21:
                index = 2;
                break;
            case 22:
                index = 0;
                break;
            case 35:
                index = 13;
                break;
            case 42:
                index = 14;
                break;
            case 48:
                index = 3;
                break;
            case 49:
                index = 4;
                break;
            case 50:
                index = 5;
                break;
            case 51:
                index = 6;
                break;
            case 52:
                index = 7;
                break;
            case 53:
                index = 8;
                break;
            case 54:
                index = 9;
                break;
            case 55:
                index = 10;
                break;
            case 56:
                index = 11;
                break;
            case 57:
                index = 12;
                break;
            default:
                break;
        }

        return index;
    }
}
