/*
 * Runs one game canvas: a frame thread repaints it at a fixed pace, key events become bit masks,
 * and it draws the pre-game screens, which are the logos, the sound question, the title menu, the
 * record menu, the options page and the scrolling text pages, and it also reads and writes the
 * save records. A state change goes through enterState, which keeps the target in actionId and
 * shows STATE_LOADING. changeState then sets state, and switchMode reads its argument as the title
 * page, the battle sub mode or the camp phase, depending on that state. Most data is shared
 * through static GameData fields such as menuIndex, menuCounter, menuTop, items, tempUnits,
 * unitSlots and ownerMap, and the drawn flag lets a screen paint its static parts only once. Each
 * method first compares one GUARD field with an entry of Guard.values and, on a mismatch, returns
 * at once with false, null or 0 where it returns a value.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The class is the Runnable for its own frame thread. start creates that thread, and the run loop
 * keeps going only while runThread still refers to it.
 */
public abstract class GameScreen extends BaseCanvas implements Runnable {

    // record slots
    public static final byte SLOT_FIRST = 0, SLOT_SECOND = 1, SLOT_CONTINUE = 2;

    // sub modes
    public static final byte SUB_MODE_0 = 0, SUB_MODE_1 = 1, SUB_MODE_2 = 2, SUB_MODE_3 = 3, SUB_MODE_4 = 4;
    public static final byte SUB_MODE_5 = 5, SUB_MODE_6 = 6, SUB_MODE_7 = 7, SUB_MODE_8 = 8, SUB_MODE_9 = 9;
    public static final byte SUB_MODE_10 = 10, SUB_MODE_11 = 11, SUB_MODE_12 = 12, SUB_MODE_13 = 13;

    // title pages
    public static final byte PAGE_TITLE = 0;
    /**
     * A page number is stored in mode while the state is STATE_MENU. drawCurrent draws by it, and
     * title entries 2 to 6 lead to pages 4, 2, 5, 1 and 3 through runMenuAction.
     */
    public static final byte PAGE_LABELS = 1;
    public static final byte PAGE_SOUND = 2;
    public static final byte PAGE_INTRO = 3;
    public static final byte PAGE_RECORDS = 4;
    public static final byte PAGE_GENERALS = 5;

    // phases
    public static final byte PHASE_0 = 0, PHASE_1 = 1, PHASE_2 = 2, PHASE_3 = 3, PHASE_4 = 4, PHASE_5 = 5;

    // key bit indices
    public static final byte KEY_NUM0 = 0, KEY_NUM1 = 1, KEY_NUM2 = 2, KEY_NUM3 = 3, KEY_NUM4 = 4;
    /**
     * Each key constant is a bit position in keysHeld and keysDown, not a device key code. The
     * highest is 19, so every key fits in an int mask, and the arrows take positions 10 to 13 in
     * the order left, up, right, down.
     */
    public static final byte KEY_NUM5 = 5, KEY_NUM6 = 6, KEY_NUM7 = 7, KEY_NUM8 = 8, KEY_NUM9 = 9;
    public static final byte KEY_STAR = 15, KEY_HASH = 16;
    public static final byte KEY_LEFT = 10, KEY_RIGHT = 12, KEY_UP = 11, KEY_DOWN = 13;
    public static final byte KEY_FIRE = 14, KEY_SOFT_LEFT = 17, KEY_SOFT_RIGHT = 18, KEY_CLEAR = 19;

    // screen states
    public static final byte STATE_LOGOS = -1;
    /**
     * One of these values is held in state. enterState passes through STATE_LOADING first, and
     * changeState copies the old value into prevState.
     */
    public static final byte STATE_LOADING = 0;
    public static final byte STATE_TITLE = 1;
    public static final byte STATE_MENU = 2;
    public static final byte STATE_BATTLE = 3;
    public static final byte STATE_CAMP = 4;
    public static final byte STATE_SOUND = 5;
    public static final byte STATE_EDITOR = 6;

    // text box bounds: x, y, width, height
    int[] layoutBounds;

    /**
     * One entry per item, 22 in all. readSlotValues copies item progress in, applyStats copies it
     * back, and saveGame and loadGame store it next to each item's own progress.
     */
    public byte[] slotValues;
    /**
     * Parallel to the first tempUnitCount entries of GameData.tempUnits and holds their ready
     * flags. It is filled by loadUnitFlags, pushed back by applyUnitFlags and stored at the end of
     * the continue record.
     */
    public boolean[] unitFlags;

    public Font largeFont;
    /**
     * Sized columns times rows by openTextFile, for example 18 chars for the 2 by 9 dialog text
     * that loadGame opens.
     */
    char[] charBuffer;
    byte textRows;
    byte rowHeight;

    byte rowHeightAlt;
    byte textCols;
    byte textIndex;
    protected byte state;
    byte cursor;
    /**
     * Opened by openTextFile. loadGame moves it past the first '@' marker and the two chars after
     * it before setting textState to 2.
     */
    DataInputStream textStream;
    /**
     * openTextFile sets this to 1 and loadGame sets it to 2 once the stream has been positioned.
     */
    byte textState;

    // sprites
    public Sprite scrollDownArrow, scrollUpArrow;
    public Sprite cornerBottom, cornerTop;
    public Sprite[] buttonSprites;
    public Sprite loadingSprite;
    public Sprite navArrow;
    public Sprite animIcon;
    Sprite cursorSprite;
    public Sprite eventSprite;
    public Sprite bulletSprite;
    public Sprite cloudSprite;
    public Sprite iconSprite;
    /**
     * Allocated as 2 by 11 by 3 in the constructor. The entries stay null until other code fills
     * them.
     */
    public Sprite[][][] tileSprites;
    public Sprite[] levelSprites;

    /**
     * Sub mode 2 resets targetFlag to 0 and targetIndex to -1 each time it is entered.
     */
    byte targetFlag;
    byte targetIndex;
    // sub mode
    public byte subMode;

    // thread
    private volatile Thread runThread;

    /**
     * Cleared on every change of battle sub mode.
     */
    public boolean dirty;
    // paint flag
    public boolean drawn;
    /**
     * loadGame sets this once a continue record has been read in full.
     */
    public boolean restored;
    public boolean paused;
    public boolean pending;
    /**
     * Three presence flags: entries 0 and 1 for the two manual slots and entry 2 for the continue
     * record. They are stored as 1 or 0 bytes in the "savestate" record.
     */
    public boolean[] savedSlots;
    public boolean flagged;
    // images
    public Image backgroundImage;
    public Image frameImage;
    public Image dialogImage;
    public Image panelImage;
    public Image plateImage;
    public Image shadowImage;
    public Image[] logoImages;
    public Image[] frameImages;
    public Image splashImage;
    public Image bannerImage;
    public Image titleImage;
    public Image barEndImage;
    public Image barTileImage;
    Image[] spareImages;
    public Image cursorImage;
    public Image markImage;
    public Image fontImage;

    /**
     * Sub mode 8 clears this when it is entered.
     */
    public boolean menuLocked;
    boolean confirmed;
    /**
     * True after construction and after loadGame. Sub mode 7 toggles it, and the scan for the next
     * battle unit in sub mode 1 runs only while it is false.
     */
    public boolean flipped;
    public boolean scrolled;

    /**
     * keysHeld has a bit set for each key currently down. keysDown is refreshed from it on every
     * press and loses bits as the input methods consume them.
     */
    int keysHeld;
    int keysDown;
    TextLoader textLoader;
    public byte prevSubMode;
    protected byte prevState;
    public byte prevMode;
    public byte prevPhase;
    /**
     * The highlighted title entry, from 1 to 7. It also selects the animIcon frame drawn under the
     * title.
     */
    protected byte stage;
    public byte mode;

    public GameMIDlet midlet = null;
    byte scratch;
    public int scrollOffset;
    public byte openStep;
    public byte pickIndex;
    public byte subStep;
    byte[] spareBytes;
    public byte phase;
    byte pendingState;
    public Font smallFont;
    /**
     * Each field holds a scene object. Only currentScene is read by the shown methods, and
     * setScene replaces it after exiting the old one.
     */
    Scene startScene, currentScene, loadScene, optionScene;
    Scene recordScene, menuScene, slotScene, scoreScene;
    public String[] introLines;
    public String[] textLines;
    public String[] gutLines;
    public String[] labelLines;
    char newlineChar;
    protected byte actionId;
    public byte actionArg;
    /**
     * The time left in the frame budget, computed by run before it waits.
     */
    long sleepMs;
    byte textCount;
    long frameStart;
    byte dialogStep;
    public byte textBlock;
    public byte ready = 0;

    // integrity values, each method runs only while its value matches Guard.values
    public static int GUARD_8 = 25821;
    public static int GUARD_9 = 37210;
    public static int GUARD_10 = 43719;
    public static int GUARD_11 = 17654;
    public static int GUARD_12 = 12912;
    public static int GUARD_13 = 59785;

    /**
     * Chosen once in the constructor. wasAnyPressed takes one of these arrays to test several keys
     * for one action.
     */
    public final byte[] selectKeysAlt, backKeysAlt, backKeys, selectKeys;

    /**
     * The screen starts in state -1 (STATE_LOGOS) with no previous state and no pending action,
     * and stage 1 is the first title entry.
     */
    public GameScreen(GameMIDlet midlet) {
        state = STATE_LOGOS;
        prevState = -1;
        actionId = -1;
        stage = 1;
        // Holds the text box as x, y, width and height. drawDialogBox rewrites it on every call,
        // and the pages then shrink it before drawScrollList clips to it.
        layoutBounds = new int[4];
        tileSprites = new Sprite[2][11][3];
        levelSprites = new Sprite[11];
        buttonSprites = new Sprite[6];
        targetIndex = -1;
        flipped = true;
        // 22 entries to match the 22 items created by initGameData and by both loaders.
        slotValues = new byte[22];
        unitFlags = new boolean[50];
        pickIndex = -1;
        rowHeight = 18;
        rowHeightAlt = 18;

        this.midlet = midlet;

        // Must exist before loadSavedFlags runs, because that method writes all three entries.
        savedSlots = new boolean[3];

        loadSavedFlags();

        // mapWidth comes from viewHeight: 272 - 40 - 24 = 208.
        GameData.viewHeight = 272;
        GameData.mapHeight = 40;
        GameData.scrollX = 176;
        GameData.scrollY = 40;

        GameData.mapWidth = GameData.viewHeight - 40 - 24;

        // init fonts
        smallFont = Font.getFont(0, 0, 8);
        // Font.getFont takes face, style and size. Both fonts are the system face in plain style,
        // with 8 for the small size and 16 for the large size.
        largeFont = Font.getFont(0, 0, 16);

        // Loads /logo_0.png to /logo_2.png. drawLogoSlideshow shows them in that order and then
        // releases the array.
        logoImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            logoImages[i] = GameData.loadImage("/logo_" + i + ".png");
        }

        titleImage = GameData.loadImage("/name_title.png");

        loadingSprite = new Sprite("/loading_item.png", 2, 0, 24, false);

        // Sound starts on, and the frame counter starts at 0 for the run loop.
        GameData.soundOn = true;
        GameData.frameCount = 0;
        // key layout of the device profile
        switch (7) {
            // The switch expression is the constant 7, so the group holding case 7 sets the keys:
            // select is 5, the left soft key or fire, and back is the right soft key. Other groups
            // swap the soft keys or add KEY_CLEAR. The four arrays are final, so every branch,
            // default included, must assign each of them.
            case 0:
            case 1:
            case 5:
            case 7:
                selectKeys = new byte[]{KEY_NUM5, KEY_SOFT_LEFT, KEY_FIRE};
                backKeys = new byte[]{KEY_SOFT_RIGHT};
                backKeysAlt = new byte[]{KEY_SOFT_RIGHT};
                selectKeysAlt = new byte[]{KEY_SOFT_LEFT};
                break;

            case 2:
                selectKeys = new byte[]{KEY_NUM5, KEY_SOFT_LEFT, KEY_FIRE};
                backKeys = new byte[]{KEY_SOFT_RIGHT, KEY_CLEAR};
                backKeysAlt = new byte[]{KEY_SOFT_LEFT};
                selectKeysAlt = new byte[]{KEY_SOFT_RIGHT, KEY_CLEAR};
                break;

            case 3:
                selectKeys = new byte[]{KEY_NUM5, KEY_SOFT_RIGHT, KEY_FIRE};
                backKeys = new byte[]{KEY_SOFT_LEFT};
                backKeysAlt = new byte[]{KEY_SOFT_LEFT};
                selectKeysAlt = new byte[]{KEY_SOFT_RIGHT};
                break;

            case 4:
                selectKeys = new byte[]{KEY_NUM5, KEY_SOFT_RIGHT, KEY_FIRE};
                backKeys = new byte[]{KEY_SOFT_LEFT};
                backKeysAlt = new byte[]{KEY_SOFT_RIGHT};
                selectKeysAlt = new byte[]{KEY_SOFT_LEFT};
                break;

            default:
                selectKeys = null;
                backKeys = null;
                backKeysAlt = null;
                selectKeysAlt = null;
                break;
        }
    }

    /**
     * slotValues has 22 entries, so this copy relies on items holding no more than 22 items,
     * as initGameData and the loaders create it.
     */
    public void readSlotValues() {
        if (GUARD_10 != Guard.values[10]) {
            return;
        }
        // Copies each item's progress into the same index of slotValues. applyStats does the
        // reverse, so the two together take and restore a snapshot of progress.
        for (int i = 0; i < GameData.items.length; i++) {
            slotValues[i] = GameData.items[i].progress;
        }
    }

    public void loadUnitFlags() {
        if (GUARD_8 != Guard.values[8]) {
            return;
        }

        // Copies the ready flag of each current temp unit. Entries past tempUnitCount keep their
        // old values.
        for (byte i = 0; i < GameData.tempUnitCount; i++) {
            unitFlags[i] = GameData.tempUnits[i].ready;
        }
    }

    // start thread
    public synchronized void start() {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }
        // A new thread is made on each call. Because run compares itself with runThread, a second
        // start makes the earlier loop end at its next check.
        runThread = new Thread(this);

        runThread.start();
    }

    // reset turn
    public void resetTurn() {
        if (GUARD_12 != Guard.values[12]) {
            return;
        }

        // Clears the confirmation flag for the new turn.
        confirmed = false;

        // ownerMap is rebuilt as mapRows rows of mapCols cells, each set to -1 for no unit.
        // readUnit later stores unit slots into it.
        GameData.ownerMap = new byte[GameData.mapRows][GameData.mapCols];
        for (int y = 0; y < GameData.mapRows; y++) {
            for (int x = 0; x < GameData.mapCols; x++) {
                GameData.ownerMap[y][x] = -1;
            }
        }

        // Refills every temp unit to its maximum troop count.
        for (byte n = 0; n < GameData.tempUnitCount; n++) {
            GameData.tempUnits[n].troopCount = GameData.tempUnits[n].maxTroopCount;
        }

        // A fresh 50-entry slot array with every entry null, and the round count starts again at
        // 0.
        GameData.unitSlots = new Unit[50];
        GameData.roundCount = 0;
    }

    // init game data
    public void initGameData() {
        if (GUARD_8 != Guard.values[8]) {
            return;
        }

        // A new game starts at level 0 with no temp units.
        GameData.levelIndex = 0;

        GameData.tempUnits = new Unit[50];
        GameData.tempUnitCount = 0;

        GameData.items = new Item[22];
        // Each item is built with its own index as the argument.
        for (int i = 0; i < GameData.items.length; i++) {
            GameData.items[i] = new Item(i);
        }
        // Only the first five items get a starting progress: 97, 3, 2, 2 and 0x63, which is 99.
        // The rest keep what the Item constructor gives them.
        GameData.items[0].progress = 97;
        GameData.items[1].progress = 3;
        GameData.items[2].progress = 2;
        GameData.items[3].progress = 2;
        GameData.items[4].progress = 0x63;

        // The turn counter starts at 3000. loadSlot and loadGame overwrite it from the record.
        GameData.turnCounter = 3000;
    }

    // draw intro
    public void drawIntro(Graphics graphics) {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }
        // While drawn is false the background, title and dialog box are repainted each frame as
        // the box opens. drawDialogBox returns true only on the call after it is fully open, and
        // back is checked only after that. The list is drawn with a top of 170 for the scroll
        // arrows on every frame.
        if (!drawn) { // first time

            drawBackground(graphics);

            graphics.drawImage(titleImage, 120, 30, 17);

            drawn = drawDialogBox(graphics, 100, 5, 2);

            // Insets the text area 5 pixels from the left and top and shrinks the width by 25 and
            // the height by 10. For a box width of 206 the text width becomes 181, which leaves
            // room for the scroll arrows at x 210.
            layoutBounds[0] += 5;
            layoutBounds[1] += 5;
            layoutBounds[2] -= 25;
            layoutBounds[3] -= 10;

            if (drawn) {
                animIcon.draw(6, graphics, 120, 80 + 34, false);
            }

        } else {

            // Leaving resets the page to the title and clears both key masks, so the back key does
            // not act again on the title screen.
            if (wasAnyPressed(backKeys)) {
                switchMode(PAGE_TITLE);

                clearKeys();
                return;
            }
        }

        // draw menu list
        drawScrollList(graphics, introLines, 18, 170, drawn);
    }

    // draw background
    public void drawBackground(Graphics graphics) {
        if (GUARD_12 != Guard.values[12]) {
            return;
        }
        // Anchor 20 is TOP | LEFT, so the frame image covers the canvas from its top-left corner.
        graphics.drawImage(frameImage, 0, 0, 20);
    }

    // draw frame
    public void drawFrame(Graphics graphics, int x, int y, int width, int height, int color) {
        if (GUARD_9 != Guard.values[9]) {
            return;
        }
        // A negative x centers the frame on the 240-pixel-wide screen. For example, width 100
        // gives x = 140 >> 1 = 70.
        if (x < 0) {
            x = (240 - width) >> 1;
        }

        // After the fill, five nested one-pixel outlines are drawn. Each is inset one pixel
        // further and is two pixels smaller in each direction, so the innermost one is at offset 4
        // with size width-9 by height-9.
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0x030100);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(0x8A5507);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(0xFFEB57);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(0x765618);
        graphics.drawRect(x + 3, y + 3, width - 7, height - 7);
        graphics.setColor(0x99711F);
        graphics.drawRect(x + 4, y + 4, width - 9, height - 9);

        // Corner sprites go on both top corners, with the right one flipped. The bottom pair is
        // drawn 16 pixels above the bottom edge.
        cornerTop.drawFlipped(graphics, x, y, false);
        cornerTop.drawFlipped(graphics, x + width, y, true);

        cornerBottom.drawFlipped(graphics, x, y + height - 16, false);
        cornerBottom.drawFlipped(graphics, x + width, y + height - 16, true);
    }

    // draw labels page
    protected final void drawLabels(Graphics graphics) {
        if (GUARD_8 != Guard.values[8]) {
            return;
        }
        // Follows the same open-then-list pattern as drawIntro, with the dialog at 17 and 7
        // columns, icon frame 5 at y 32, and labelLines listed with the arrows at y 120.
        if (!drawn) { // first time

            drawBackground(graphics);

            drawn = drawDialogBox(graphics, 17, 7, 2);

            layoutBounds[0] += 5;
            layoutBounds[1] += 5;
            layoutBounds[2] -= 25;
            layoutBounds[3] -= 10;

            if (drawn) {
                animIcon.draw(5, graphics, 120, 80 - 48, false);
            }

        } else {

            if (wasAnyPressed(backKeys)) {
                switchMode(PAGE_TITLE);

                clearKeys();
                return;
            }
        }

        // draw menu list
        drawScrollList(graphics, labelLines, 18, 120, drawn);
    }

    // draw record menu
    public void drawRecordMenu(Graphics graphics) {
        if (GUARD_8 != Guard.values[8]) {
            return;
        }
        // The two frames are drawn once per visit. The slot panel is centered because x is -1, and
        // the status frame spans the full width at y 288.
        if (!drawn) { // first time

            drawBackground(graphics);

            // game name
            graphics.drawImage(titleImage, 120, 30, 17);

            // record choice
            drawFrame(graphics, -1, 100, 100, 80, 0xF9DF42);

            drawFrame(graphics, 0, 288, 240, 32, 0xF9DF42);

            drawn = true;
        }

        // The inside of both frames is cleared every frame, so the highlight and status text can
        // move without the frames being drawn again.
        graphics.setColor(0xF9DF42);
        graphics.fillRect(80, 110, 80, 60);

        graphics.fillRect(15, 295, 210, 20);

        // draw select item
        graphics.setColor(0xFFFFFF);
        // GameData.menuIndex is the slot cursor here, from 0 to 2, with 20 pixels per row, so
        // slot 2 is highlighted at y 150.
        graphics.fillRect(80, 110 + (GameData.menuIndex) * 20, 80, 20);

        // record names
        graphics.setColor(savedSlots[0] ? 0x000000 : 0x888888);
        graphics.drawString("记录一", 120, 110, 17);

        graphics.setColor(savedSlots[1] ? 0x000000 : 0x888888);
        graphics.drawString("记录二", 120, 130, 17);

        graphics.setColor(savedSlots[2] ? 0x000000 : 0x888888);
        graphics.drawString("继续游戏", 120, 150, 17);

        // The status line depends on the highlighted slot and on whether its record is present.
        // The continue slot has its own message for a present record.
        graphics.setColor(0x000000);
        switch (GameData.menuIndex) {
            case 0:
            case 1:
                if (savedSlots[GameData.menuIndex]) {
                    graphics.drawString("此记录可以读取", 120, 296, 17);
                } else {
                    graphics.drawString("此记录是空的", 120, 296, 17);
                }
                break;
            case 2:
                if (savedSlots[GameData.menuIndex]) {
                    graphics.drawString("此记录读取后删除", 120, 296, 17);
                } else {
                    graphics.drawString("此记录是空的", 120, 296, 17);
                }
                break;
        }
        // Select acts only on a slot whose flag is set. On an empty slot the key is consumed and
        // nothing happens.
        if (wasAnyPressed(selectKeys)) {
            if (savedSlots[GameData.menuIndex]) {
                switch (GameData.menuIndex) {
                    case 0:
                    case 1: {
                        // The camp state is entered with action 0 after loadSlot returns, whether
                        // or not it read the record.
                        loadSlot(GameData.menuIndex);


                        enterState(STATE_CAMP, (byte) 0);
                    }
                    break;

                    case 2: {
                        // The continue slot enters the battle state with action 1, then clears and
                        // stores its presence flag, so it can be picked only once.
                        enterState(STATE_BATTLE, (byte) 1); // load game

                        savedSlots[GameData.menuIndex] = false; // clear flag
                        saveFlags();
                    }
                    break;
                }
            }
        } else if (wasAnyPressed(backKeys)) {
            switchMode(PAGE_TITLE);

        } else if (consumeKey(KEY_UP)) {
            if (--GameData.menuIndex < 0) {
                GameData.menuIndex = 2;
            }

        } else if (consumeKey(KEY_DOWN)) {
            if (++GameData.menuIndex > 2) {
                GameData.menuIndex = 0;
            }
        }
    }

    // draw logo slideshow
    protected final void drawLogoSlideshow(Graphics graphics) {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }
        // The branch is empty on purpose: a logo stays while no key is down and the counter is
        // below 20. The counter is pre-incremented, so a logo lasts 20 calls. keysDown is not
        // cleared here, so a pending press moves on one logo per frame until enterState clears the
        // keys.
        if (keysDown == 0 && (++GameData.menuCounter < 20)) {

        } else {
            GameData.menuCounter = 0;

            GameData.menuIndex++;
            if (GameData.menuIndex >= 3) {
                // After the third logo the images are released for collection and the sound
                // question starts with action -1. The counter is reset for the next screen.
                logoImages = null;
                System.gc();

                // Action -1 goes with the sound state. The shared menu index is then reset to 0
                // for the next screen.
                enterState(STATE_SOUND, (byte) -1);

                GameData.menuIndex = 0;

                graphics.setFont(smallFont);
                return;
            }
        }

        // The logo is drawn on a white screen with anchor 3, HCENTER | VCENTER, which centers it
        // at 120, 160.
        if (logoImages[GameData.menuIndex] != null) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(logoImages[GameData.menuIndex], 120, 160, 3);
        }
    }

    // draw title screen
    protected final void drawTitle(Graphics graphics) {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }
        // handleInput returns true when a menu action other than entry 1 has run, and drawing
        // stops for this frame.
        if (handleInput()) {
            return;
        }

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 240, 320);

        graphics.drawImage(splashImage, 0, 0, 20);

        // The frame index is the title entry, so entries 1 to 7 show frames 1 to 7 under the
        // title.
        animIcon.draw(stage, graphics, 120, 270, false);

        // frameCount runs from 0 to 119, so value is 0 to 6 and the offset goes 0, 1, 2, 3, 2, 1, 0.
        // For example, frameCount 12 gives value 5 and offset 1, placing the arrows at x 51 and 189.
        int value = (GameData.frameCount % 7);

        // draw arrows
        navArrow.draw(graphics, 50 + (value > 3 ? 6 - value : value), 277, false);
        // The right arrow is mirrored and moves by the same offset in the opposite direction, so
        // the two arrows close in and spread out together.
        navArrow.draw(graphics, 190 - (value > 3 ? 6 - value : value), 277, true);
    }

    // draw text list
    public void drawTextList(Graphics graphics) {
        if (GUARD_12 != Guard.values[12]) {
            return;
        }
        // GameData.menuIndex selects the sub-screen here: 0 lists the text files and 1 shows
        // the chosen file.
        switch (GameData.menuIndex) {
            // While the dialog opens, the break leaves the switch before any key handling or list
            // drawing.
            case 0: { // selecting text file
                if (!drawn) { // draw background

                    drawBackground(graphics);

                    // text menu
                    drawn = drawDialogBox(graphics, 17, 7, 2);

                    if (drawn) {
                        animIcon.draw(4, graphics, 120, 80 - 48, false);
                    }
                    break;
                }

                // menuCounter is the row on the page, from 0 to 9, and menuTop is the index
                // of the top row, so their sum is the chosen entry. maxPage is the largest top
                // index, for example 5 for 15 entries.
                final int lines_per_page = 10;
                // maxPage is kept as a byte. menuTop never goes above it on the way down, and
                // never below 0 on the way up.
                final byte maxPage = (byte) (GameData.generalNames.length - lines_per_page);
                int scrollState = 0;

                // Opens the file named by the entry index. For example, row 3 with top 5 reads
                // "/8.txt", and drawn is cleared so the text view opens its own dialog.
                if (wasAnyPressed(selectKeys)) {
                    GameData.menuIndex = 1;

                    scrollOffset = 0;
                    openStep = 0;

                    textLines = textLoader.readLines("/" + (GameData.menuCounter + GameData.menuTop) + ".txt");

                    drawn = false;

                } else if (wasAnyPressed(backKeys)) {
                    switchMode(PAGE_TITLE);

                    clearKeys();
                    return;
                } // select previous line
                else if (wasPressed(KEY_UP)) {

                    // Moving up from row 0 scrolls the list by one entry unless it is already at
                    // the top. The row stays at 0 either way.
                    if (--GameData.menuCounter < 0) {
                        if (GameData.menuTop > 0) {
                            GameData.menuTop--;
                        }

                        GameData.menuCounter = 0;
                    }

                    scrollState = 2;
                } // select next line
                else if (wasPressed(KEY_DOWN)) {

                    // Moving down from row 9 scrolls unless menuTop has reached maxPage, and the
                    // row stays at 9. With 15 entries the top stops at 5, so the last row shows
                    // entry 14.
                    if (++GameData.menuCounter >= lines_per_page) {
                        if (GameData.menuTop < maxPage) {
                            GameData.menuTop++;
                        }

                        GameData.menuCounter = lines_per_page - 1;
                    }

                    scrollState = 1;
                }

                // draw text back rect
                graphics.setClip(25, 56, 190, 202);
                // The list area is clipped and filled in the text box color before the arrows and
                // names are drawn over it.
                graphics.setColor(0xF9E593);
                graphics.fillRect(25, 56, 190, 202);

                // draw scrollbar
                if (GameData.menuCounter + GameData.menuTop > 0) {
                    // Frame 1 highlights the arrow for the direction just moved. The up arrow is
                    // shown only when the chosen entry is past the first one.
                    scrollUpArrow.draw(scrollState == 2 ? 1 : 0, graphics, 170, 120, false);
                }

                // The down arrow is hidden once the chosen entry is the last name.
                if (GameData.menuCounter + GameData.menuTop < GameData.generalNames.length - 1) {
                    scrollDownArrow.draw(scrollState == 1 ? 1 : 0, graphics, 170, 160, false);
                }

                // draw menu
                graphics.setClip(0, 0, 240, 320);

                // Names are centered at x 100 with rows 19 pixels apart, starting at y 60.
                final int text_start_x = 100, text_start_y = 60;

                // Ten entries are read from the top index on, so generalNames must hold at least ten.
                for (byte n = 0; n < lines_per_page; n++) {
                    // The chosen row uses green text with a black outline and the others use grey,
                    // so row n of the page shows entry n + menuTop.
                    if (n == GameData.menuCounter) { // draw select menu text

                        GameData.drawOutlinedText(GameData.generalNames[n + GameData.menuTop], text_start_x, text_start_y + n * 19, graphics, 0x00FF00, 0x000000, 17);

                    } else { // draw other menu text

                        graphics.setColor(0x666666);
                        graphics.drawString(GameData.generalNames[n + GameData.menuTop], text_start_x, text_start_y + n * 19, 17);
                    }
                }
            }
            break;

            // draw text
            case 1: { // scroll text
                // Once the dialog is open, the chosen name is drawn as a white outlined title. The
                // clip is reset first, since drawScrollList leaves it on the text box.
                if (!drawn) { // first time

                    drawBackground(graphics);

                    // text menu
                    drawn = drawDialogBox(graphics, 17, 7, 2);

                    layoutBounds[0] += 5;
                    layoutBounds[1] += 5;

                    layoutBounds[2] -= 25;

                    layoutBounds[3] -= 10;


                    if (drawn) {
                        graphics.setClip(0, 0, 240, 320);
                        GameData.drawOutlinedText(GameData.generalNames[GameData.menuCounter + GameData.menuTop], 120, 80 - 48, graphics, 0xFFFFFF, 0x000000, 17);
                    }
                } else if (wasAnyPressed(backKeys)) {
                    drawn = false;
                    GameData.menuIndex = 0;

                    scrollOffset = 0;
                    openStep = 0;

                    textLines = null;

                    clearKeys();
                    return;
                }

                // draw list
                drawScrollList(graphics, textLines, 18, 120, drawn);
            }
            break;
        }
    }

    // draw current screen
    public void drawCurrent(Graphics graphics) {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }

        // mode picks the title page, and any other value draws nothing.
        switch (mode) {
            // Any mode value outside the six pages draws nothing.
            case PAGE_TITLE:
                drawTitle(graphics);
                break;

            case PAGE_LABELS:
                drawLabels(graphics);
                break;

            case PAGE_SOUND:
                drawOptions(graphics);
                break;

            case PAGE_INTRO:
                drawIntro(graphics);
                break;

            case PAGE_RECORDS:
                drawRecordMenu(graphics);
                break;

            case PAGE_GENERALS:
                drawTextList(graphics);
                break;
        }
    }

    // draw options
    public void drawOptions(Graphics graphics) {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }
        // Back applies the choice: with the sound on the current scene is notified, otherwise it is
        // exited.
        if (wasAnyPressed(backKeys)) {
            switchMode(PAGE_TITLE);

            if (GameData.soundOn) {
                notifyScene(true);
            } else {
                exitScene();
            }

            clearKeys();
            return;
        } else if (consumeKey(KEY_LEFT)) { GameData.soundOn = true; } else if (consumeKey(KEY_RIGHT)) { GameData.soundOn = false; }
        // Left and right set soundOn. The framed background is drawn once per visit, and only the
        // labels repaint each frame.
        if (!drawn) { // draw background

            // The title and framed panel are drawn once per visit. The clip is reset so later
            // drawing is not limited by an earlier list's clip.
            drawBackground(graphics);

            // game name
            graphics.drawImage(titleImage, 120, 30, 17);

            // frame
            drawFrame(graphics, -1, 127, 128, 110, 0xBD8F34);

            // preview
            animIcon.draw(3, graphics, 120, 98 - 2, false);

            // end
            graphics.setClip(0, 0, 240, 320);

            drawn = true;
        }

        // preview item title
        graphics.setColor(0xFFFB4A);
        // Text 4 is the panel heading.
        graphics.drawString(GameData.getText(4), 120, 145, 17);

        // options
        graphics.setColor(GameData.soundOn ? 0xD8E918 : 0x907453);
        // The option that matches soundOn is drawn in the bright color and the other in the dim
        // one. Text 5 at x 90 stands for on and text 6 at x 150 for off, as left and right set
        // them.
        graphics.drawString(GameData.getText(5), 90, 180, 17);
        graphics.setColor(GameData.soundOn ? 0x907453 : 0xD8E918);

        graphics.drawString(GameData.getText(6), 150, 180, 17);
    }

    // draw dialog box
    public boolean drawDialogBox(Graphics graphics, int top, int columns, int rows) {
        if (GUARD_10 != Guard.values[10]) {
            return false;
        }
        // This local shadows the state field and only reports whether the box is fully open.
        boolean state = false;

        // dialog height
        int step = 100 / rows;
        // The box widens by 100 / rows pixels per call from a band at 110 to 130. With rows 2,
        // openStep 2 gives y1 = 10 and y2 = 230, so layoutBounds becomes x 16 and width 206.
        // Although named y1 and y2, these values fill the x and width entries of the bounds.
        int y1 = 110 - openStep * step;
        int y2 = 130 + openStep * step;
        int x1 = top + 8;
        int x2 = top + cursorSprite.size * columns - 8;

        // text bounds
        layoutBounds[0] = y1 + 6;
        // The text area starts one bar tile below x1 and loses two tile heights from the span
        // between x1 and x2.
        layoutBounds[1] = x1 + barTileImage.getHeight();
        layoutBounds[2] = y2 - y1 - 14;
        layoutBounds[3] = x2 - x1 - barTileImage.getHeight() * 2;

        // draw frame and background
        if (openStep > 0) {
            int tileSize = barTileImage.getWidth();
            for (int i = y1; i < y2 - 10; i += tileSize) {
                graphics.drawImage(barTileImage, i, x1, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(barEndImage, i, x2, Graphics.BOTTOM | Graphics.LEFT);
            }
            graphics.setColor(0xF9E593);
            graphics.fillRect(layoutBounds[0], layoutBounds[1], layoutBounds[2], layoutBounds[3]);
        }

        // draw corner
        boolean flip = GameData.frameCount / 2 % 2 == 0;

        // flip follows frameCount in pairs of frames and alternates along the border, so
        // neighbouring edge pieces mirror each other and swap every two frames.
        cursorSprite.draw(0, graphics, y1, top, flip);

        cursorSprite.draw(0, graphics, y2, top, !flip);
        flip = !flip;

        // draw frame
        int i;
        // The middle pieces fill columns 1 to columns-2, and i ends at columns-1 for the end
        // pieces. With 7 columns, five middle pieces are drawn and the end pieces go at index 6.
        for (i = 1; i < columns - 1; i++) {
            cursorSprite.draw(1, graphics, y1, top + i * cursorSprite.size, flip);

            cursorSprite.draw(1, graphics, y2, top + i * cursorSprite.size, !flip);
            flip = !flip;
        }

        cursorSprite.draw(2, graphics, y1, top + i * cursorSprite.size, flip);

        cursorSprite.draw(2, graphics, y2, top + i * cursorSprite.size, !flip);

        // openStep grows one step per call. With rows 2, the first two calls return false and the
        // third call draws the full box and returns true.
        if (openStep < rows) {
            openStep++;
        } else {
            state = true;
        }
        return state;
    }

    // draw sound question
    public void drawSoundQuestion(Graphics graphics) {
        if (GUARD_12 != Guard.values[12]) {
            return;
        }

        // clear screen
        graphics.setColor(0x000000);
        // The screen is cleared to black on every frame, so this page needs no drawn flag.
        graphics.fillRect(0, 0, 240, 320);

        // draw logo
        graphics.drawImage(titleImage, 120, 30, 17);

        // draw prompt
        graphics.setColor(0xD6AB00);
        graphics.drawString(GameData.getText(1), 120, 150, 17);

        // draw softkeys
        graphics.drawString(GameData.getText(2), 2, 315, 4 | 32);
        graphics.drawString(GameData.getText(3), 238, 315, 8 | 32);

        // switch to options menu
        if (consumeKey(KEY_SOFT_LEFT) || consumeKey(KEY_FIRE)) {
            // The left soft key or fire turns soundOn on and the right soft key turns it
            // off. Both continue to the menu state, which resets stage to 1.
            GameData.soundOn = true;

            enterState(STATE_MENU, (byte) 0);
        } else if (consumeKey(KEY_SOFT_RIGHT)) {
            GameData.soundOn = false;

            enterState(STATE_MENU, (byte) 0);
        }
    }

    // draw scroll list
    public void drawScrollList(Graphics graphics, String[] array, int y, int top, boolean isAnim) {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }

        // Scrolling and arrows work only once the box is open. The text itself is drawn on every
        // call, also while the box is still opening.
        if (isAnim) { // draw scrollbar and scroll text

            // maxScroll is the list height minus the box height, for example 20 lines times 18
            // minus 150 = 210. It is clamped at 0 for short lists and is applied only when
            // scrolling down.
            int right = 0, maxScroll = array.length * y - layoutBounds[3];

            if (wasPressed(KEY_DOWN)) {
                scrollOffset += 5;

                if (maxScroll < 0) {
                    maxScroll = 0;
                }

                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }

                right = 1;
            } else if (wasPressed(KEY_UP)) {
                scrollOffset -= 5;

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }

                right = 2;
            }

            // The arrows are drawn at x 210, the down arrow 35 pixels below the up arrow. A top of
            // 0 or less leaves them out.
            if (top > 0) {
                scrollUpArrow.draw(right == 2 ? 1 : 0, graphics, 210, top, false);
                scrollDownArrow.draw(right == 1 ? 1 : 0, graphics, 210, top + 35, false);
            }
        }

        // draw text box background
        graphics.setClip(layoutBounds[0], layoutBounds[1], layoutBounds[2], layoutBounds[3]);

        // The fill uses the same color as the dialog's own fill. The clip stays set to the text
        // box after this method returns.
        graphics.setColor(0xF9E593);
        graphics.fillRect(layoutBounds[0], layoutBounds[1], layoutBounds[2], layoutBounds[3]);

        // draw menu list
        graphics.setColor(0x000000);

        int scrollIndex = (scrollOffset + layoutBounds[3]) / y;
        if (scrollIndex < array.length) { scrollIndex = scrollIndex + 1; } else { scrollIndex = array.length; }

        for (int i = scrollOffset / y; i < scrollIndex; i++) {
            graphics.drawString(array[i], layoutBounds[0] + 15, layoutBounds[1] + i * y - scrollOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

    // draw choices
    public void drawChoices(Graphics graphics, int x, int y, int width, byte[] items, int index, int height, int frameColor, int selectColor) {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }

        // A negative x centers the box on the 240-pixel screen, as in drawFrame.
        if (x < 0) {
            x = (240 - width) >> 1;
        }

        // The frame is 16 pixels taller than its rows, and the rows are inset 8 pixels on each
        // side.
        drawFrame(graphics, x, y, width, 16 + height * items.length, frameColor);

        // draw selector
        x += 8;
        width -= 16;

        y += 8;

        // The highlight fills the row at index. The frame is sized from items.length only, so
        // index should stay inside that range.
        graphics.setColor(selectColor);
        graphics.fillRect(x, y + index * height, width, height);

        // draw menu items
        graphics.setColor(0x000000);

        // Each entry is a text id passed to GameData.getText and centered in the inset width.
        int centerX = x + (width >> 1);
        for (byte n = 0; n < items.length; n++) {
            graphics.drawString(GameData.getText(items[n]), centerX, y + n * height, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // get state
    public final byte getState() {
        // On a guard mismatch this returns 0, which equals STATE_LOADING.
        if (GUARD_12 != Guard.values[12]) {
            return 0;
        }

        return state;
    }

    // hide notify
    protected void hideNotify() {
        if (GUARD_9 != Guard.values[9]) {
            return;
        }

        // Losing the display exits the scene, and in the battle state sub mode 9 is forced.
        // Clearing drawn makes the whole screen repaint when it is shown again.
        exitScene();

        if (getState() == STATE_BATTLE) { // battle canvas
            if (subMode != 9) {
                switchMode((byte) 9);
            }
        }

        drawn = false;
    }

    // open text file
    public void openTextFile(int columns, int rows, String fileName) {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }

        // The stream comes from GameData. textCount restarts at 0 for each file.
        textStream = GameData.openResourceStreamChecked(fileName);

        textCount = 0;

        newlineChar = '\r';

        textState = 1;

        textCols = (byte) columns;
        textRows = (byte) rows;
        // For example, the 2 by 9 dialog text opened by loadGame gets an 18-char buffer.
        charBuffer = new char[columns * rows];
    }

    // is key held
    public boolean anyKeyHeld(byte[] keys) {
        if (GUARD_8 != Guard.values[8]) {
            return false;
        }
        // Reads only keysHeld and clears nothing, so it stays true for as long as a key is held.
        for (int i = 0; i < keys.length; i++) {
            if (((keysHeld >>> keys[i]) & 1) == 1) {
                return true;
            }
        }

        return false;
    }

    // was key just pressed
    public boolean wasPressed(byte key) {
        if (GUARD_11 != Guard.values[11]) {
            return false;
        }
        // A fresh press is consumed from keysDown, but a held key keeps returning true. Lists use
        // this for continuous scrolling, which consumeKey would not give.
        if (((keysDown >>> key) & 1) == 1) {
            keysDown &= ~(1 << key);
            return true;
        }
        if (((keysHeld >>> key) & 1) == 1) {
            return true;
        }
        return false;
    }

    // was any key just pressed
    public boolean wasAnyPressed(byte[] keys) {
        if (GUARD_12 != Guard.values[12]) {
            return false;
        }

        // Returns at once when nothing new was pressed, and keys must not be null.
        if ((keysDown == 0)) {
            return false;
        }

        // The first listed key with a fresh press wins. Both of its bits are cleared, so holding
        // it does not trigger it again until the next press.
        for (int i = 0; i < keys.length; i++) {
            if (((keysDown >>> keys[i]) & 1) == 1) {
                keysDown &= ~(1 << keys[i]);
                keysHeld &= ~(1 << keys[i]);
                return true;
            }
        }
        return false;
    }

    // consume key input
    public boolean consumeKey(byte key) {
        if (GUARD_8 != Guard.values[8]) {
            return false;
        }
        // Only a fresh press counts. Clearing the held bit as well stops wasPressed and anyKeyHeld
        // from seeing the same key again.
        if (((keysDown >>> key) & 1) == 1) {
            keysDown &= ~(1 << key);
            keysHeld &= ~(1 << key);
            return true;
        }
        return false;
    }

    // key pressed event, device key codes are mapped to key bits
    protected void keyPressed(int keyCode) {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }

        // 35, 42 and 48 to 57 are the MIDP codes for the pound, star and digit keys. The negative
        // codes are device soft and arrow keys. Digits 2, 4, 6 and 8 also set up, left, right and
        // down, so the keypad steers menus.
        switch (keyCode) {
            case -7:
                keysHeld |= (1 << KEY_SOFT_RIGHT);
                break;
            case -6:
                keysHeld |= (1 << KEY_SOFT_LEFT);
                break;
            case -5:
                keysHeld |= (1 << KEY_FIRE);
                break;
            case -4:
                keysHeld |= (1 << KEY_RIGHT);
                break;
            case -3:
                keysHeld |= (1 << KEY_LEFT);
                break;
            case -2:
                keysHeld |= (1 << KEY_DOWN);
                break;
            case -1:
                keysHeld |= (1 << KEY_UP);
                break;
            case 35:
                keysHeld |= (1 << KEY_HASH);
                break;
            case 42:
                keysHeld |= (1 << KEY_STAR);
                break;
            case 48:
                keysHeld |= (1 << KEY_NUM0);
                break;
            case 49:
                keysHeld |= (1 << KEY_NUM1);
                break;
            case 50:
                keysHeld |= (1 << KEY_NUM2);
                keysHeld |= (1 << KEY_UP);
                break;
            case 51:
                keysHeld |= (1 << KEY_NUM3);
                break;
            case 52:
                keysHeld |= (1 << KEY_NUM4);
                keysHeld |= (1 << KEY_LEFT);
                break;
            case 53:
                keysHeld |= (1 << KEY_NUM5);
                break;
            case 54:
                keysHeld |= (1 << KEY_NUM6);
                keysHeld |= (1 << KEY_RIGHT);
                break;
            case 55:
                keysHeld |= (1 << KEY_NUM7);
                break;
            case 56:
                keysHeld |= (1 << KEY_NUM8);
                keysHeld |= (1 << KEY_DOWN);
                break;
            case 57:
                keysHeld |= (1 << KEY_NUM9);
                break;
            case 99:
                keysHeld |= (1 << KEY_CLEAR);
                break;

            default:
                break;
        }


        // keysDown becomes the whole held mask. Keys still held count as fresh presses again, and
        // an unconsumed press of a key already released is dropped.
        keysDown = keysHeld;
    }

    // key released event
    protected void keyReleased(int keyCode) {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }

        // Only keysHeld is cleared, so a quick tap stays in keysDown until consumed. Releasing 2,
        // 4, 6 or 8 also clears the matching arrow bit, even if that arrow key is still down.
        switch (keyCode) {
            case -7:
                keysHeld &= ~(1 << KEY_SOFT_RIGHT);
                break;
            case -6:
                keysHeld &= ~(1 << KEY_SOFT_LEFT);
                break;
            case -5:
                keysHeld &= ~(1 << KEY_FIRE);
                break;
            case -4:
                keysHeld &= ~(1 << KEY_RIGHT);
                break;
            case -3:
                keysHeld &= ~(1 << KEY_LEFT);
                break;
            case -2:
                keysHeld &= ~(1 << KEY_DOWN);
                break;
            case -1:
                keysHeld &= ~(1 << KEY_UP);
                break;
            case 35:
                keysHeld &= ~(1 << KEY_HASH);
                break;
            case 42:
                keysHeld &= ~(1 << KEY_STAR);
                break;
            case 48:
                keysHeld &= ~(1 << KEY_NUM0);
                break;
            case 49:
                keysHeld &= ~(1 << KEY_NUM1);
                break;
            case 50:
                keysHeld &= ~(1 << KEY_NUM2);
                keysHeld &= ~(1 << KEY_UP);
                break;
            case 51:
                keysHeld &= ~(1 << KEY_NUM3);
                break;
            case 52:
                keysHeld &= ~(1 << KEY_NUM4);
                keysHeld &= ~(1 << KEY_LEFT);
                break;
            case 53:
                keysHeld &= ~(1 << KEY_NUM5);
                break;
            case 54:
                keysHeld &= ~(1 << KEY_NUM6);
                keysHeld &= ~(1 << KEY_RIGHT);
                break;
            case 55:
                keysHeld &= ~(1 << KEY_NUM7);
                break;
            case 56:
                keysHeld &= ~(1 << KEY_NUM8);
                keysHeld &= ~(1 << KEY_DOWN);
                break;
            case 57:
                keysHeld &= ~(1 << KEY_NUM9);
                break;
            case 99:
                keysHeld &= ~(1 << KEY_CLEAR);
                break;

            default:
                break;
        }
    }

    // load game state
    public boolean loadGame() {
        if (GUARD_13 != Guard.values[13]) {
            return false;
        }

        boolean state = false;

        // "save2" is the continue record. A missing record returns false before any data is
        // changed.
        byte[] datas = GameData.readWriteRecord(true, null, "save2");
        if (datas == null) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(datas);
        DataInputStream dis = new DataInputStream(bais);

        try {
            // The read order must match saveGame field for field. An exception part way through
            // leaves the fields before it already overwritten.
            GameData.levelIndex = dis.readByte();

            // The map size and camera are reset for the level that was read. resetTurn then
            // allocates ownerMap, which readUnit writes into.
            textLoader.readMapSize();
            textLoader.resetCamera();

            resetTurn();

            GameData.cameraX = dis.readShort();
            GameData.cameraY = dis.readShort();

            GameData.cursorUnitRow = dis.readByte();
            GameData.cursorUnitCol = dis.readByte();

            GameData.cameraTargetX = dis.readShort();
            GameData.cameraTargetY = dis.readShort();

            GameData.turnCounter = dis.readInt();

            GameData.roundCount = dis.readShort();

            GameData.cursorRow = dis.readByte();
            GameData.cursorCol = dis.readByte();

            GameData.selectedIndex = dis.readByte();

            GameData.readyCount = dis.readByte();

            GameData.targetCol = dis.readByte();
            GameData.targetRow = dis.readByte();

            // Each of the 22 entries holds the item's progress followed by its slotValues byte, in
            // the same interleaved order saveGame writes them.
            for (int i = 0; i < 22; i++) {
                GameData.items[i] = new Item(i);

                GameData.items[i].progress = dis.readByte();
                slotValues[i] = dis.readByte();
            }

            // read battle units
            readUnits(dis);

            // read player units
            readPlayerUnits(dis, true);

            // The ready flags follow the units and are read for the tempUnitCount that
            // readPlayerUnits just set.
            for (byte i = 0; i < GameData.tempUnitCount; i++) {
                unitFlags[i] = dis.readBoolean();
            }

            // Opens the dialog text of the level that was read, for example "/dialog3.txt" for
            // level 3.
            openTextFile(2, 9, "/dialog" + GameData.levelIndex + ".txt");

            // skip to the first '@' marker
            while (textStream.readChar() != '@') {
            }

            // The two chars after the marker are skipped before the text state moves to 2.
            textStream.readChar();
            textStream.readChar();

            textState = 2;

            restored = true;
            flipped = true;

            GameData.battleResult = 0;

            GameData.running = true;
            state = true;
        } catch (Exception e) {
            GameData.printDebug("load fail in game");
        }

        // true only when every step above finished. Otherwise the catch leaves it false.
        return state;
    }

    // load saved flags
    public void loadSavedFlags() {
        if (GUARD_8 != Guard.values[8]) {
            return;
        }

        byte[] datas = GameData.readWriteRecord(true, null, "savestate");

        // With no record, no slot is shown as present. Otherwise a byte of 1 marks a slot, and the
        // record must hold at least three bytes.
        if (datas == null) {
            savedSlots[0] = savedSlots[1] = savedSlots[2] = false;
        } else {
            savedSlots[0] = (datas[0] == 1);
            savedSlots[1] = (datas[1] == 1);
            savedSlots[2] = (datas[2] == 1);
        }
    }

    // load slot
    public boolean loadSlot(int id) {
        if (GUARD_8 != Guard.values[8]) {
            return false;
        }

        boolean boolean1 = false;

        // The record name is "save" plus the id, so id 1 reads "save1".
        byte[] datas = GameData.readWriteRecord(true, null, "save" + id);
        if (datas == null) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(datas);
        DataInputStream dis = new DataInputStream(bais);

        try {
            // The layout is a level byte, the turn counter as an int, 22 progress bytes and then
            // the player units, the same as saveSlot writes.
            GameData.levelIndex = dis.readByte();
            GameData.turnCounter = dis.readInt();

            for (int n = 0; n < 22; n++) {
                GameData.items[n] = new Item(n);
                GameData.items[n].progress = dis.readByte();
            }

            // false reads full record units and does not place them into unitSlots.
            readPlayerUnits(dis, false);

            boolean1 = true;
        } catch (Exception e) {
            GameData.printDebug("load fail in id " + id);
        }

        return boolean1;
    }

    // read unit
    public Unit readUnit(DataInputStream dis, boolean compressed) {
        if (GUARD_9 != Guard.values[9]) {
            return null;
        }

        // A unit is returned even when a read fails. It then holds only the fields read before the
        // exception.
        Unit unit = new Unit();

        try {
            // read flags
            unit.slot = dis.readByte();
            unit.side = dis.readByte();

            // read battle datas
            unit.row = dis.readByte();
            unit.col = dis.readByte();

            // The position is set right after row and col are read, before the other fields.
            unit.setPosition(unit.row, unit.col);

            unit.item = dis.readByte();
            unit.level = dis.readByte();

            unit.experience = dis.readShort();
            unit.reserved = dis.readBoolean();

            unit.formation = dis.readByte();

            unit.troopCount = dis.readShort();
            unit.unitClass = dis.readByte();
            unit.stance = dis.readByte();

            // general
            unit.general = new General(unit.unitClass);

            // Battle data carries no ready, removed or general stats. The unit is marked placement
            // 1, and its general's growth is derived from stance and side before refresh.
            if (compressed) { // battle data

                unit.placement = 1;

                unit.ready = false;
                unit.removed = false;

                // update datas
                unit.general.setGrowth(unit.stance, unit.getSide());
                unit.refresh();


            } else { // record data

                // Record data is marked placement 0 and also carries ready, removed and six
                // general stats, all read in writeUnit's order.
                unit.placement = 0;

                unit.ready = dis.readBoolean();
                unit.removed = dis.readBoolean();

                // read record datas
                unit.general.bloodVolume = dis.readShort();
                unit.general.intrigu = dis.readShort();
                unit.general.level = dis.readShort();

                unit.general.leadship = dis.readShort();
                unit.general.mental = dis.readShort();
                unit.general.power = dis.readShort();

                // refresh data
                unit.refresh();
            }

            // set unit map
            if (!unit.removed) {
                // ownerMap is indexed [row][col] and must already have been allocated by
                // resetTurn. Removed units take no cell.
                GameData.ownerMap[unit.row][unit.col] = unit.slot;
            }
        } catch (Exception e) {
            GameData.printDebug("load fail unit");
        }

        return unit;
    }

    // read units
    public void readUnits(DataInputStream dis) {
        if (GUARD_12 != Guard.values[12]) {
            return;
        }

        try {
            // Starts from an empty 50-slot array, so slots not listed in the record stay null.
            GameData.unitSlots = new Unit[50];


            GameData.pendingCount = dis.readByte();

            for (byte player = 0; player < GameData.pendingCount; player++) {
                // writeUnits writes each slot's placement, or -1 for an empty slot, and writes
                // unit data only for placement 1. A marker of 0 or -1 therefore leaves the slot
                // null here. readPlayerUnits fills the player slots later.
                if (dis.readByte() == 1) {
                    GameData.unitSlots[player] = readUnit(dis, true);
                } else {
                    GameData.unitSlots[player] = null;
                }
            }
        } catch (Exception e) {
            GameData.printDebug("load fail unit in game");
        }

    }

    // read player units
    public void readPlayerUnits(DataInputStream dis, boolean isCompressed) {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }

        try {
            // reserveCount is rebuilt here from the player units that are placed.
            GameData.reserveCount = 0;

            GameData.tempUnits = new Unit[50];

            GameData.tempUnitCount = dis.readByte();

            for (byte player = 0; player < GameData.tempUnitCount; player++) {
                GameData.tempUnits[player] = readUnit(dis, false);

                // When restoring a battle, each player unit that is not removed goes into
                // unitSlots at its own slot index. Those that are not reserved are counted.
                if (isCompressed && !GameData.tempUnits[player].removed) {
                    GameData.unitSlots[GameData.tempUnits[player].slot] = GameData.tempUnits[player];

                    if (!GameData.tempUnits[player].reserved) {
                        GameData.reserveCount++;
                    }
                }
            }

            // A level id list follows the units. A length of 0 or less keeps the current levelIds
            // array.
            byte length = dis.readByte();

            if (length > 0) {
                GameData.levelIds = new byte[length];
                for (byte b = 0; b < length; b++) {
                    GameData.levelIds[b] = dis.readByte();
                }
            }

        } catch (Exception e) {
            GameData.printDebug("load fail unit of player");
        }
    }

    // run menu action
    private void runMenuAction() {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }
        // Entry 1 starts a new game in the camp state with action 1, and entries 2 to 6 open title
        // pages.
        switch (stage) {
            case 1:

                initGameData();

                enterState(STATE_CAMP, (byte) 1);
                break;
            case 2:

                switchMode(PAGE_RECORDS);
                break;
            case 3:

                switchMode(PAGE_SOUND);
                break;
            case 4:

                switchMode(PAGE_GENERALS);
                break;
            case 5:

                switchMode(PAGE_LABELS);
                break;
            case 6:

                switchMode(PAGE_INTRO);
                break;
            case 7:

                // Quitting exits the scene and clears runThread, so the loop ends before the
                // midlet quits.
                exitScene();
                stopThread();
                midlet.quit();
                break;
        }
    }

    private boolean handleInput() {
        if (GUARD_10 != Guard.values[10]) { return false; }
        // Nothing new was pressed, so the keys are left as they are.
        if (keysDown == 0) {
            return false;
        }
        // Returns true only when an entry other than 1 ran, which tells drawTitle to skip drawing
        // this frame.
        boolean abort = false;
        if (wasAnyPressed(selectKeys)) {
            runMenuAction();
            abort = stage != 1;
        } else if (wasPressed(KEY_LEFT)) {



            // Left and right wrap through entries 1 to 7. For example, left from 1 gives 7.
            stage--;

            if (stage < 1) {
                stage = 7;
            }
        } else if (wasPressed(KEY_RIGHT)) {



            stage++;

            if (stage >= 8) {
                stage = 1;
            }
        }
        // Both masks are cleared on every handled frame, so each action needs a new press.
        clearKeys();
        return abort;
    }

    // notify scene
    public void notifyScene(boolean isDialog) {
        if (GUARD_8 != Guard.values[8]) {
            return;
        }

        // Scenes are notified only while soundOn is true. A modal scene is notified only for
        // isDialog false, after exitScene, and other scenes are notified either way.
        if (GameData.soundOn) {

            if (currentScene != null) {
                if (currentScene.modal) {
                    if (!isDialog) {
                        // For a modal scene, exitScene runs before notify(false), and the same
                        // currentScene is notified after its exit.
                        exitScene();

                        currentScene.notify(isDialog);
                    }
                } else {


                    currentScene.notify(isDialog);
                }
            }
        }
    }

    // clear keys
    public final void clearKeys() {
        if (GUARD_12 != Guard.values[12]) {
            return;
        }

        // Clears fresh presses and held keys alike, so a key still down counts again only after
        // its next press event.
        keysDown = 0;
        keysHeld = 0;
    }

    // apply stats
    public void applyStats() {
        if (GUARD_9 != Guard.values[9]) {
            return;
        }

        // Writes each slotValues entry back into the item of the same index. items must not hold
        // more than 22 entries.
        for (int i = 0; i < GameData.items.length; i++) {
            GameData.items[i].progress = slotValues[i];
        }
    }

    // apply unit flags
    public void applyUnitFlags() {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }

        // Restores each temp unit's ready flag and refreshes the unit so values derived from it
        // are updated.
        for (byte i = 0; i < GameData.tempUnitCount; i++) {
            GameData.tempUnits[i].ready = unitFlags[i];
            GameData.tempUnits[i].refresh();
        }
    }

    // run thread
    public void run() {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }
        Thread thread = Thread.currentThread();

        // The loop ends once stopThread or start changes runThread.
        while (thread == runThread) {
            try {
                // frameCount counts frames from 0 to 119 and drives the arrow bob and the border
                // flips.
                GameData.frameCount++;
                if (GameData.frameCount == 120) {
                    GameData.frameCount = 0;
                }

                frameStart = System.currentTimeMillis();

                // serviceRepaints blocks until the paint is done, so the measured time includes
                // drawing. While hidden, nothing is painted.
                if (isShown()) {
                    repaint();
                    serviceRepaints();
                }

                frameStart = System.currentTimeMillis() - frameStart;

                // Waits out the rest of the frame budget. For example, frameMs 80 and a 30 ms
                // paint wait 50 ms. The wait must hold this monitor, and with no notify it ends
                // only when the time runs out.
                sleepMs = GameData.frameMs - frameStart;

                if (frameStart < GameData.frameMs) {
                    synchronized (this) {
                        wait(sleepMs);
                    }
                } else {
                    // An over-budget frame only yields and starts the next frame at once.
                    // Exceptions, interrupts included, are swallowed and the loop goes on.
                    Thread.yield();
                }
            } catch (Exception ex) {
            }
        }
    }

    // save game state
    public void saveGame() {
        if (GUARD_9 != Guard.values[9]) {
            return;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(output);

        try {
            // The write order must stay in step with loadGame's reads.
            dos.writeByte(GameData.levelIndex);

            dos.writeShort(GameData.cameraX);
            dos.writeShort(GameData.cameraY);

            dos.writeByte(GameData.cursorUnitRow);
            dos.writeByte(GameData.cursorUnitCol);

            dos.writeShort(GameData.cameraTargetX);
            dos.writeShort(GameData.cameraTargetY);

            dos.writeInt(GameData.turnCounter);


            dos.writeShort(GameData.roundCount);

            dos.writeByte(GameData.cursorRow);
            dos.writeByte(GameData.cursorCol);

            dos.writeByte(GameData.selectedIndex);

            dos.writeByte(GameData.readyCount);

            dos.writeByte(GameData.targetCol);
            dos.writeByte(GameData.targetRow);

            // Item progress and slotValues are written in pairs, 22 of them, in loadGame's order.
            for (int i = 0; i < 22; i++) {
                dos.writeByte(GameData.items[i].progress);
                dos.writeByte(slotValues[i]);
            }
            // write battle units
            writeUnits(dos);

            // write player units
            writePlayerUnits(dos);

            // unit flags
            for (byte n = 0; n < GameData.tempUnitCount; n++) {
                dos.writeBoolean(unitFlags[n]);
            }

            // saved
            savedSlots[2] = true;
            // The continue flag is stored before the record itself is written.
            saveFlags();
        } catch (Exception e) {
            GameData.printDebug("save fail in game");
        }

        // The record is written after the try, so it holds whatever bytes were produced even if an
        // exception cut the data short.
        GameData.readWriteRecord(false, output.toByteArray(), "save2");
    }

    // save flags
    public void saveFlags() {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }

        // One byte per slot, 1 for present and 0 for empty, as loadSavedFlags expects.
        byte[] datas = new byte[3];
        for (byte i = 0; i < 3; i++) {
            datas[i] = (byte) (savedSlots[i] ? 1 : 0);
        }
        GameData.readWriteRecord(false, datas, "savestate");
    }

    // save slot
    public void saveSlot(int id) {
        if (GUARD_10 != Guard.values[10]) {
            return;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(output);

        try {
            // Writes the level byte, turn counter, 22 progress bytes and player units, the layout
            // loadSlot reads.
            dos.writeByte(GameData.levelIndex);
            dos.writeInt(GameData.turnCounter);

            for (int n = 0; n < 22; n++) {
                dos.writeByte(GameData.items[n].progress);
            }

            writePlayerUnits(dos); // write player units
        } catch (Exception e) {
            GameData.printDebug("save fail in id " + id);
        }

        GameData.readWriteRecord(false, output.toByteArray(), "save" + id);
        // The slot is marked present and the flags are stored right after the record is written.
        savedSlots[id] = true; // saved

        saveFlags();
    }

    public void writeUnit(DataOutputStream dos, Unit unit) {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }

        try {
            // write flags
            dos.writeByte(unit.slot);
            dos.writeByte(unit.side);
            dos.writeByte(unit.row);
            dos.writeByte(unit.col);
            dos.writeByte(unit.item);
            dos.writeByte(unit.level);
            dos.writeShort(unit.experience);

            dos.writeBoolean(unit.reserved);

            dos.writeByte(unit.formation);
            dos.writeShort(unit.troopCount);
            dos.writeByte(unit.unitClass);
            dos.writeByte(unit.stance);

            // Only units with placement 0 carry the extra fields that readUnit's record path
            // reads. Battle units with placement 1 stop after stance.
            if (unit.placement == 0) { // write player unit datas
                dos.writeBoolean(unit.ready);
                dos.writeBoolean(unit.removed);

                dos.writeShort(unit.general.bloodVolume);
                dos.writeShort(unit.general.intrigu);
                dos.writeShort(unit.general.level);

                dos.writeShort(unit.general.leadship);
                dos.writeShort(unit.general.mental);
                dos.writeShort(unit.general.power);
            }
        } catch (Exception e) {
            GameData.printDebug("save fail unit");
        }
    }

    // write units
    public void writeUnits(DataOutputStream dos) {
        if (GUARD_9 != Guard.values[9]) {
            return;
        }

        try {
            // write counts
            dos.writeByte(GameData.pendingCount);
            for (byte player = 0; player < GameData.pendingCount; player++) {
                if (GameData.unitSlots[player] != null) {
                    dos.writeByte(GameData.unitSlots[player].placement);

                    if (GameData.unitSlots[player].placement == 1) {
                        writeUnit(dos, GameData.unitSlots[player]);
                    }
                } else {
                    dos.writeByte(-1);
                }
            }
        } catch (Exception e) {
            GameData.printDebug("save fail unit in game");
        }
    }

    // write player units
    public void writePlayerUnits(DataOutputStream dos) {
        if (GUARD_12 != Guard.values[12]) {
            return;
        }

        try {
            // The count is written as one byte, followed by every temp unit in order.
            dos.writeByte(GameData.tempUnitCount);
            for (byte player = 0; player < GameData.tempUnitCount; player++) {
                writeUnit(dos, GameData.tempUnits[player]);
            }

            // A null levelIds is written as length 0, which makes readPlayerUnits keep its current
            // list.
            if (GameData.levelIds != null) {
                dos.writeByte(GameData.levelIds.length);
                for (byte b = 0; b < GameData.levelIds.length; b++) {
                    dos.writeByte(GameData.levelIds[b]);
                }
            } else {
                dos.writeByte(0);
            }
        } catch (Exception e) {
            GameData.printDebug("save fail unit of player");
        }
    }

    // set scene
    public void setScene(Scene scene) {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }

        // The old scene is exited before the new one is entered. The new scene must not be null.
        if (currentScene != null) {
            currentScene.exit();
        }

        currentScene = scene;
        currentScene.enter();
    }

    // set viewport range
    public void setViewport(int startY, int endY) {
        if (GUARD_9 != Guard.values[9]) {
            return;
        }

        // Both values are cast to byte. Callers pass a unit's row as startY and its col as endY.
        GameData.mapScrollMax = (byte) endY;
        GameData.mapRowMax = (byte) startY;
    }

    // enter state
    public void enterState(byte state, byte action) {
        if (GUARD_13 != Guard.values[13]) {
            return;
        }

        // The requested state is not entered directly. It is kept in actionId with its argument,
        // the loading state is shown, and the text loader is pointed at that id.
        exitScene();

        actionId = state;
        actionArg = action;

        changeState(STATE_LOADING);
        // The text loader is given the target state id, not STATE_LOADING.
        textLoader.loadTexts(actionId);
    }

    // change state
    public final void changeState(byte state) {
        if (GUARD_9 != Guard.values[9]) {
            return;
        }

        // Clearing drawn makes the new state paint its static parts again.
        drawn = false; // clear draw flag

        prevState = this.state;
        this.state = state;

        switch (state) {
            // Entering the menu notifies the current scene and resets the title entry to 1.
            case STATE_MENU:
                notifyScene(true);

                stage = 1; // select start option
                break;

            case STATE_BATTLE:
                // The battle state starts with selectedSlot 5 and menuDepth 6.
                GameData.selectedSlot = 5;
                GameData.menuDepth = 6;
                break;

            case STATE_CAMP:
                subStep = 0;
                break;
        }

        // Keys are cleared so the press that caused the change does not act in the new state.
        clearKeys(); // clear keys
    }

    // switch mode
    public void switchMode(byte mode) {
        if (GUARD_10 != Guard.values[10]) {
            return;
        }

        drawn = false; // clear draw flag

        // What mode means depends on the current state: it is the title page in STATE_MENU,
        // subMode in STATE_BATTLE and phase in STATE_CAMP. Any other state only clears drawn.
        switch (getState()) {
            case STATE_MENU:
                prevMode = this.mode;
                this.mode = mode; // set mode

                // initialize data
                switch (mode) {
                    // Both text pages restart at the top with the dialog closed, so it opens
                    // again.
                    case PAGE_LABELS:
                    case PAGE_INTRO:
                        scrollOffset = 0;

                        openStep = 0;
                        break;

                    // The record menu always starts on the first slot.
                    case PAGE_RECORDS:
                        GameData.menuIndex = 0;
                        break;

                    // The text list starts on the list view at row 0 with the top at entry 0.
                    case PAGE_GENERALS: // reset counters

                        GameData.menuIndex = 0;

                        GameData.menuCounter = 0;

                        GameData.menuTop = 0;
                        break;
                }

                break;

            case STATE_BATTLE:

                // The old sub mode is kept in prevSubMode before the new one is set.
                prevSubMode = subMode;
                subMode = mode;

                dirty = false;

                // initialize datas
                switch (subMode) {
                    case 0:
                        cursor = 0;
                        break;

                    case 1:

                        boolean isActive = false;
                        // This runs only while flipped is false. It scans battle slots from
                        // menuCounter for the next placement 1 unit, resets it and steps past it.
                        // If none is left, the side changes through sub mode 7 and the round count
                        // goes up.
                        if (!flipped) {
                            while (GameData.menuCounter < GameData.pendingCount) {
                                // not empty and battle units
                                if (GameData.unitSlots[GameData.menuCounter] != null && GameData.unitSlots[GameData.menuCounter].placement == 1) {
                                    // The post-increment resets the found unit and moves the index
                                    // past it, so the next entry into sub mode 1 continues from
                                    // the slot after it.
                                    GameData.unitSlots[GameData.menuCounter++].reset(); // reset status

                                    // has active units
                                    isActive = true;

                                    break;
                                }

                                GameData.menuCounter++;
                            }

                            if (isActive) { // has active units
                                // With a unit found, the viewport uses GameData.activeUnit's row
                                // and col.
                                setViewport(GameData.activeUnit.row, GameData.activeUnit.col);
                            } else { // no active units

                                // This recursive switch runs with flipped false, so sub mode 7
                                // always sets flipped back to true and focuses the selected unit.
                                // The round count goes up after that call returns.
                                switchMode((byte) 7);

                                GameData.roundCount++;
                            }
                        }
                        break;

                    // Centers the camera and cursor on the selected battle unit and resets it.
                    // unitSlots[selectedIndex] must not be null.
                    case 10:
                        // reset status
                        GameData.menuTop = 10;
                        GameData.menuIndex = 0;

                        GameData.centerCameraOn(GameData.unitSlots[GameData.selectedIndex]);

                        GameData.setCursorFromUnit(GameData.unitSlots[GameData.selectedIndex]);


                        GameData.unitSlots[GameData.selectedIndex].reset();
                        break;

                    case 2:
                        targetIndex = -1;
                        targetFlag = 0;
                        break;

                    case 3:
                        dialogStep = 0;
                        break;

                    // The record and score sub modes set menuIndex 10, install their scene and
                    // notify it with false. notifyScene exits a modal scene before notifying it.
                    case 12:

                        GameData.menuIndex = 10;

                        setScene(recordScene);

                        notifyScene(false);
                        break;

                    case 11:

                        GameData.menuIndex = 10;

                        setScene(scoreScene);

                        notifyScene(false);
                        break;

                    // The selection list is filled from selectedSlot, which is 5 after changeState
                    // enters the battle state unless other code has changed it.
                    case 5:

                        GameData.menuTop = 0;
                        GameData.menuIndex = 2;

                        // reset title scroll datas
                        scrolled = false;

                        GameData.scrollOffset = 0;
                        GameData.activeSlot = 0;

                        // fill datas

                        GameData.fillSelectionList(GameData.selectedSlot, (byte) 1);
                        break;

                    case 7:
                        // recount reserve units
                        GameData.reserveCount = 0;

                        // Every battle unit's reserved flag is cleared, and placement 0 units are
                        // counted as reserves for the side change.
                        for (int i = 0; i < GameData.pendingCount; i++) {
                            if (GameData.unitSlots[i] != null) {

                                GameData.unitSlots[i].reserved = false;

                                if (GameData.unitSlots[i].placement == 0) {
                                    GameData.reserveCount++;
                                }
                            }
                        }

                        // swap side
                        flipped = !flipped;

                        GameData.menuIndex = 10;

                        // When the side turns back to flipped, the selected unit is focused.
                        // Otherwise menuCounter restarts at 0 for the scan in sub mode 1.
                        if (flipped) {

                            GameData.centerCameraOn(GameData.unitSlots[GameData.selectedIndex]);
                            GameData.setCursorFromUnit(GameData.unitSlots[GameData.selectedIndex]);

                            GameData.unitSlots[GameData.selectedIndex].reset();
                        } else {
                            GameData.menuCounter = 0;
                        }
                        break;

                    // On the side that is not flipped, the viewport moves to the unit at
                    // targetSlot, which must not be null.
                    case 8:
                        menuLocked = false;

                        GameData.menuIndex = 4;
                        GameData.menuTop = 0;

                        if (!flipped) {
                            setViewport(GameData.unitSlots[GameData.targetSlot].row, GameData.unitSlots[GameData.targetSlot].col);
                        }
                        break;
                }
                break;

            case STATE_CAMP:
                // In the camp state the argument is a phase, and the old one is kept in prevPhase.
                prevPhase = phase;
                phase = mode;

                switch (phase) {
                    // Story text starts with menuCounter at 300 and loads the level's file, for
                    // example "/gut2.txt" for level 2.
                    case 1: // story text
                    {
                        GameData.menuIndex = 0;
                        GameData.menuCounter = 300;

                        openStep = 0;

                        gutLines = textLoader.readLines("/gut" + GameData.levelIndex + ".txt");
                    }
                    break;

                    case 4:
                        GameData.menuIndex = 0;
                        GameData.selectedSlot = 5;

                        GameData.scrollOffset = 0;
                        GameData.activeSlot = 0;

                        GameData.fillSelectionList(GameData.selectedSlot, (byte) 2);
                        break;

                    // activeUnit is the first temp unit only when fillUnitSelection left menuState
                    // nonzero, and is null otherwise.
                    case 5:
                        GameData.menuIndex = 0;

                        GameData.scrollOffset = 0;
                        GameData.activeSlot = 0;

                        GameData.menuDepth = 5;

                        GameData.fillUnitSelection(GameData.menuDepth, false, (byte) 2);
                        if (GameData.menuState != 0) {
                            GameData.activeUnit = GameData.tempUnits[0];
                        } else {
                            GameData.activeUnit = null;
                        }
                        break;

                    case 2:
                        GameData.menuIndex = 0;
                        GameData.menuCounter = 0;
                        break;

                    // Resets the scroll flags and selection, and always takes the first temp unit
                    // as activeUnit.
                    case 3:

                        scrolled = false;
                        ready = 0;
                        textBlock = 0;

                        GameData.selectedSlot = 5;
                        GameData.menuDepth = 5;

                        GameData.menuIndex = 0;

                        GameData.scrollOffset = 0;
                        GameData.activeSlot = 0;

                        GameData.fillUnitSelection(GameData.menuDepth, false, (byte) 0);
                        GameData.activeUnit = GameData.tempUnits[0];
                        break;

                    // Phase 0 clears the pick and closes the dialog animation.
                    case 0:

                        pickIndex = -1;
                        openStep = 0;
                        break;

                    case 6:
                    {
                        GameData.menuIndex = 0;
                        GameData.menuTop = 0;
                    }
                    break;
                }
                break;
        }
    }

    // show notify
    protected void showNotify() {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }

        // Only the title menu state notifies the scene on return, which pairs with the exitScene
        // in hideNotify.
        if (getState() == STATE_MENU) {
            notifyScene(true);
        }
    }

    // stop thread
    public synchronized void stopThread() {
        if (GUARD_11 != Guard.values[11]) {
            return;
        }

        // Clearing runThread ends the loop after its current frame, at the latest once the pending
        // wait runs out.
        runThread = null;
    }

    // exit scene
    public void exitScene() {
        if (GUARD_12 != Guard.values[12]) {
            return;
        }
        // The scene stays set as currentScene after exiting, and exit may be called again by
        // hideNotify, enterState or setScene.
        if (currentScene != null) {
            currentScene.exit();
        }
    }
}
