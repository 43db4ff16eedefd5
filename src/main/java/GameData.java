/*
 * Keeps the state of one battle in static fields, along with the helpers that read and change it.
 * The helpers cover unit placement into unitSlots and the roster tempUnits, paged selection lists
 * written into slotCommands and tempSlotCommands, combat formulas and dice rolls, per-level tables
 * for goals, rewards and titles, image and resource loading, camera placement and a record-store
 * save. Many methods switch on levelIndex or read stageTable[levelIndex], so levelIndex must be
 * set before they run. The two paging methods share scrollOffset, menuState and lastSlot, which
 * stay set between calls and are read by describeItem and getMenuOptions.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds all battle state in static fields, so only one battle exists at a time. Every method first
 * compares one integrityKey field with Guard.values at the same index, and on a mismatch
 * returns at once with 0, false, null or no effect.
 */
public class GameData {

    public static final byte ROLE_ALLY = 1;
    public static final byte ROLE_NEUTRAL = 0;
    public static final byte ROLE_ENEMY = 1;
    public static final byte STANCE_DEFEND = 4;
    public static final byte STANCE_HOLD = 2;
    public static final byte FORMATION_LINE = 0;
    public static final byte FORMATION_WEDGE = 3;
    public static byte mapIndex;
    public static byte cursorCol;
    public static byte cursorRow;
    public static byte[][] slotTable;
    public static byte phaseIndex;

    public static final byte MAX_SLOTS = 22;
    public static final byte ACTION_ATTACK = 2;
    public static final byte ACTION_MOVE = 1;
    public static final byte ACTION_WAIT = 0;

    public static String[] unitTypeNames;

    public static final byte MODE_NORMAL = 0;
    public static final byte MODE_SELECT = 1;
    public static final byte MODE_TARGET = 2;
    public static final byte MODE_RESULT = 3;

    public static final boolean DEBUG_ENABLED = true;
    public static final boolean FLAG_READY = true;

    public static final byte ACCESS_READ = 1;
    public static final byte ACCESS_WRITE = 2;
    public static final byte ACCESS_EXEC = 3;

    public static final byte SIDE_NONE = 0;

    public static final byte PHASE_ORDER = 6;
    public static final byte PHASE_RESOLVE = 3;
    public static final byte PHASE_END = 4;

    public static final byte LEVEL_EASY = 0;
    public static final byte LEVEL_HARD = 5;

    public static final byte RANK_LOW = 1;
    public static final byte RANK_MID = 2;

    public static final byte OPTION_OFF = 0;
    public static final byte OPTION_ON = 1;
    public static final byte OPTION_ALL = 2;
    public static final byte MENU_TOP = 0;
    public static final byte MENU_MID = 1;
    public static final byte MENU_BOTTOM = 2;
    public static String[] generalNames;
    /**
     * Index into unitSlots of the unit whose cell setupBattleTargets copies into the cursor on
     * every level except 12.
     */
    public static byte selectedIndex;

    public static final byte MOVE_TYPE_A = 2;
    public static final byte MOVE_TYPE_B = 3;

    public static final byte KIND_BASIC = 0;
    public static final byte KIND_SPECIAL = 1;
    public static final byte KIND_RARE = 4;

    public static final int TURN_LIMIT = 5;
    public static final byte MAX_HP_BASE = 20;
    public static final byte BONUS_LOW = 3;
    public static final byte MAX_ENERGY = 50;
    public static final byte MAX_ITEMS = 8;
    public static final byte BONUS_MID = 3;
    public static final byte BONUS_HIGH = 4;
    public static final byte FLAG_EXTRA = 1;

    public static final byte ITEM_NONE = 0;
    public static final byte ITEM_WEAPON = 2;
    public static final byte ITEM_ARMOR = 5;
    public static final byte ITEM_MOUNT = 6;

    public static int frameMs;

    public static final byte SKILL_NONE = 0;
    public static final byte SKILL_FIRE = 2;
    public static final byte SKILL_WATER = 1;
    public static final byte SKILL_COUNT = 12;

    public static final boolean DEBUG_FLAG = false;
    public static final byte EVENT_A = 2;
    /**
     * Half of this is subtracted from a unit's posY in centerCameraOn to place the camera
     * vertically.
     */
    public static int viewHeight;
    public static final byte EVENT_B = 1;
    public static final byte EVENT_NONE = 0;
    public static final byte EVENT_E = 5;
    public static final byte EVENT_F = 4;
    public static final byte EVENT_G = 2;
    public static final byte EVENT_H = 3;

    public static final byte UNIT_LIMIT = 40;
    public static int mapWidth;
    public static int mapHeight;
    public static int scrollX;
    public static int scrollY;
    /**
     * One row per level, picked by levelIndex. Only column 0 is read here: it is the level given
     * to new units in initUnitList and removeLevelEntry, and it scales getExpReward. In the rows
     * given, that column equals levelIndex + 2.
     */
    public static byte[][] stageTable;
    public static final byte TROOP_BASE_A = 28;
    public static final byte TROOP_BASE_B = 24;
    public static final byte TROOP_BASE_C = 30;
    public static final byte TROOP_BASE_D = 25;
    public static final byte TROOP_BASE_E = 27;
    public static final byte TROOP_BASE_F = 23;
    public static final byte TROOP_BASE_G = 26;
    public static final byte TROOP_BASE_H = 22;
    public static final byte TROOP_BASE_I = 29;
    public static final byte TROOP_BASE_J = 32;
    public static final byte[] bonusTable = {0x7, 0x8, 0x9, 0xa};

    public static final byte TERRAIN_MIX_A = 1;
    public static final byte TERRAIN_MIX_B = 0;
    public static final byte TERRAIN_MIX_C = 3;
    public static final byte TERRAIN_MIX_D = 6;
    public static final byte TERRAIN_MIX_E = 5;
    public static final byte TERRAIN_MIX_F = 33;
    public static final byte TERRAIN_MIX_G = 31;
    public static final byte TERRAIN_MIX_H = 21;
    public static final byte TERRAIN_MIX_I = 4;
    public static final byte TERRAIN_MIX_J = 20;
    public static final byte TERRAIN_MIX_K = 19;
    public static final byte TERRAIN_MIX_L = 15;
    public static final byte TERRAIN_MIX_M = 18;
    public static final byte TERRAIN_MIX_N = 13;
    public static final byte TERRAIN_MIX_O = 12;
    public static final byte TERRAIN_MIX_P = 14;
    public static final byte TERRAIN_MIX_Q = 17;
    public static final byte TERRAIN_MIX_R = 16;

    public static final byte ATTACK_LIGHT = 2;
    public static final byte ATTACK_HEAVY = 1;
    public static final byte ATTACK_RANGED = 2;
    public static final byte ATTACK_NONE = 0;
    public static final byte ATTACK_MAGIC = 3;

    public static final byte RANGE_NEAR = 24;
    public static final byte RANGE_FAR = 24;
    public static final byte RANGE_MAX = 8;

    public static final byte MOUNT_A = 2;
    public static final byte MOUNT_B = 7;
    public static final byte MOUNT_C = 1;
    public static final byte MOUNT_D = 6;

    public static final byte GENDER_NONE = 0;
    public static final byte GENDER_A = 3;
    public static final byte GENDER_B = 4;

    public static final byte GROUP_A = 5;
    public static final byte GROUP_B = 9;
    public static final byte GROUP_C = 5;
    public static final byte GROUP_D = 6;
    public static final byte GROUP_E = 10;
    public static final byte GROUP_F = 8;
    public static final byte GROUP_G = 2;
    public static final byte GROUP_H = 4;
    public static final byte GROUP_I = 7;
    public static final byte GROUP_J = 0;
    public static final byte GROUP_K = 1;
    public static final byte GROUP_L = 3;
    public static final byte GROUP_M = 10;

    /**
     * Raised by spawnUnit for each unit placed with unitType 1. On several levels updateAutoRule
     * sets battleResult to 1 once it is zero or below.
     */
    public static byte readyCount;
    public static byte reserveCount;
    public static byte pendingCount;
    /**
     * Number of leading filled entries in tempUnits. addTempUnit takes the first null slot and
     * removeUnitByType moves the last entry into any hole, so entries 0 to tempUnitCount - 1 stay
     * non-null while only these two change the array.
     */
    public static byte tempUnitCount;
    public static boolean soundOn;
    public static byte frameCount;
    public static boolean[][] moveAllowed;
    public static boolean[][] attackAllowed;
    public static boolean[][] skillAllowed;
    public static byte[][] tileMap;
    /**
     * Visible page of the item or troop list written by fillSelectionList, ten entries long, with
     * -1 in empty rows.
     */
    public static byte[] slotCommands;
    /**
     * Grid cell set by setCursorFromUnit and looked up in ownerMap by actUnit.
     */
    public static byte cursorUnitCol;
    public static byte cursorUnitRow;
    /**
     * Pixel centre of the unit last passed to setCursorFromUnit.
     */
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static byte selectedSlot;
    public static byte menuDepth;
    /**
     * Visible page written by fillUnitSelection: roster indices, -2 for the resume row, and -1 for
     * empty rows.
     */
    public static byte[] tempSlotCommands;

    public static byte turnEvent;
    public static byte eventStep;

    /**
     * Ids kept in step with unitList, index for index. removeLevelEntry shrinks both together and
     * sets them to null after the last entry, which getMenuOptions menu 5 checks.
     */
    public static byte[] levelIds;
    /**
     * getGoldReward, and menus 0 and 1 of getMenuOptions, dereference this without a null check.
     */
    public static Unit activeUnit;
    /**
     * Twenty-two slots, all null after the static block. fillSelectionList source 0 reads every
     * one of them, and the combat helpers index it by a unit's item field, so the entries must be
     * filled before those calls.
     */
    public static Item[] items;
    public static int turnCounter;
    /**
     * Picks the per-level behaviour. The per-level switches here cover 0 to 12, matching the 13
     * rows of stageTable.
     */
    public static int levelIndex;

    public static short seed;
    public static boolean paused;
    public static boolean running;
    /**
     * Index of the last filled row on the current page, or -1 for an empty list.
     */
    public static byte lastSlot;
    /**
     * First list entry shown on the page. Callers may set it to any value; the paging methods
     * clamp it into range and reset it to 0 when the whole list fits on one page.
     */
    public static byte scrollOffset;
    public static byte activeSlot;
    /**
     * Paging state left by the paging methods: 0 empty list, 1 at the top, 2 at the bottom, 3 in
     * between, 4 whole list on one page. describeItem and getMenuOptions treat 0 as an empty list.
     */
    public static byte menuState;
    /**
     * Written by addTurnPoints, which always leaves it between 0 and 99.
     */
    public static byte morale;

    public static byte[][] terrainMap;
    /**
     * Indexed [row][col]. Each cell holds the unitSlots index of the unit standing there; actUnit
     * treats a negative value as an empty cell.
     */
    public static byte[][] ownerMap;
    public static byte mapCols;
    public static int mapScrollMax;
    public static int mapRowMax;
    /**
     * Upper bounds for cameraX and cameraY in centerCameraOn.
     */
    public static int viewMaxX;
    public static int viewMaxY;
    public static byte mapRows;
    /**
     * Starts at 0. updateAutoRule sets it to 1 or 2 when a level condition is met and leaves it
     * unchanged otherwise.
     */
    public static byte battleResult;
    public static int cameraX;
    public static int cameraY;

    public static int menuIndex;
    public static int menuCounter;
    public static int menuTop;

    /**
     * Target coordinates set per level by setupBattleTargets, with -1 where a level does not use
     * one. Rule 0 of updateAutoRule tests unit positions against them.
     */
    public static byte targetRow;
    public static byte targetCol;
    // the battle's round count, and the unitSlots index of the unit that an enemy aims at
    public static short roundCount;
    public static byte targetSlot;
    /**
     * The single java.util.Random behind every dice helper, created with its default seed.
     */
    private static Random randomSource;
    public static byte lastRoll;
    public static byte menuCursor;
    public static int timerLeft;
    public static int timerTotal;

    /**
     * Fourteen strings; getTitle returns one of them per level and outcome.
     */
    public static final String[] resultTexts = {"\u6d88\u706d\u6240\u6709\u654c\u519b",
        "\u66f9\u64cd\u9635\u4ea1", "\u6211\u519b\u4efb\u610f\u4e00\u4eba\u9635\u4ea1",
        "\u66f9\u64cd\u5230\u8fbe\u5730\u56fe\u6700\u4e0b\u65b9", "\u5c60\u6740\u6240\u6709\u767e\u59d3\u53ca\u5b88\u519b",
        "\u66f9\u64cd\u5230\u8fbe\u5730\u56fe\u6700\u5de6\u7aef", "\u66f9\u64cd\u6216\u8005\u90ed\u5609\u9635\u4ea1",
        "\u66f9\u64cd\u6216\u8005\u5173\u7fbd\u9635\u4ea1", "\u66f9\u64cd\u6216\u8005\u66f9\u4ec1\u9635\u4ea1",
        "\u66f9\u64cd\u6216\u8005\u8340\u6587\u82e5\u9635\u4ea1", "\u51fb\u6740\u5218\u5907",
        "\u5218\u5907\u9003\u5230\u5730\u56fe\u6700\u4e0a\u65b9", "\u6740\u6389\u8881\u8c2d", "\u6740\u6389\u8e4b\u987f"};
    /**
     * Read by index through getText and getTexts, and getMenuOptions returns indices into it. It
     * has 34 entries, so valid ids are 0 to 33.
     */
    private static String[] textTable;

    public static byte pendingEvent;

    /**
     * Units that line up index for index with levelIds once initUnitList has run.
     */
    public static Unit[] unitList;
    /**
     * Fifty map slots. spawnUnit and addUnitSlot take the first null entry and store its index in
     * the unit's slot field, so holes may sit between filled entries.
     */
    public static Unit[] unitSlots;
    /**
     * Roster of fifty slots, kept compact with tempUnitCount as its length.
     */
    public static Unit[] tempUnits;

    /**
     * Each key is compared with Guard.values at the index in its name. A value here that
     * differs from that entry makes every method guarded by it return its default.
     */
    public static int integrityKey14 = 9478;
    public static int integrityKey15 = 61888;
    public static int integrityKey16 = 56521;
    public static int integrityKey17 = 16818;

    static {
        // Runs once when the class loads. The array sizes fixed here are assumed by the methods
        // below: fifty unitSlots and tempUnits, twenty-two items and ten-entry command pages.
        frameMs = 100;
        stageTable = new byte[][]{
            {2, 1, 0xa, 0xe, 6},
            {3, 8, 0xf, 78},
            {4, 0x27, 0x10, 30},
            {5, 44, 0x1f, 0x2f},
            {6, 0x3a, 9, 40},
            {7, 0x4a, 0x49},
            {8, 0x34, 0x35},
            {9, 0x41},
            {10, 0x19},
            {11},
            {12},
            {13, 0x2e},
            {14}
        };
        textTable = new String[]{
            "\u8f7d\u5165\u4e2d...",
            "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f",
            "\u662f",
            "\u5426",
            "\u58f0\u97f3",
            "\u5f00",
            "\u5173",
            "\u56de\u5408\u7ed3\u675f",
            "\u80dc\u5229\u6761\u4ef6",
            "\u58f0\u97f3\uff1a",
            "\u4fdd\u5b58\u9000\u51fa",
            "",
            "\u79fb\u52a8",
            "\u7269\u54c1",
            "\u72b6\u6001",
            "\u653b\u51fb",
            "\u5f85\u673a",
            "\u8ba1\u7b56",
            "\u6cbb\u7597",
            "\u6211\u65b9\u884c\u52a8",
            "\u654c\u65b9\u884c\u52a8",
            "\u51fa\u573a\u8bbe\u7f6e",
            "\u9009\u62e9\u9053\u5177",
            "\u8fd4\u56de\u83dc\u5355",
            "\u5378\u4e0b\u6b66\u5668",
            "\u88c5\u5907\u6b66\u5668",
            "\u9009\u62e9\u6b66\u5c06",
            "\u8d2d\u4e70\u9053\u5177",
            "\u5356\u51fa\u9053\u5177",
            "\u96c7\u4f63\u6b66\u5c06",
            "\u6cbb\u7597\u6b66\u5c06",
            "\u9000\u51fa\u5e76\u5b58\u50a8",
            "\u9000\u51fa\u4e0d\u5b58\u50a8",
            "\u8fd4\u56de\u6e38\u620f"
        };
        generalNames = new String[]{
            "\u535e\u6c0f",
            "\u66f9\u64cd",
            "\u66f9\u6602",
            "\u66f9\u7eaf",
            "\u66f9\u6d2a",
            "\u66f9\u4ec1",
            "\u674e\u5178",
            "\u5f90\u6643",
            "\u66f9\u4f11",
            "\u590f\u4faf\u60c7",
            "\u590f\u4faf\u6e0a",
            "\u5f90\u891a",
            "\u5178\u97e6",
            "\u90ed\u5609",
            "\u8340\u6587\u82e5",
            "\u4e8e\u7981",
            "\u4e50\u8fdb",
            "\u8c82\u7985",
            "\u7a0b\u6d77\u7075",
            "\u695a\u5c0f\u89c5",
            "\u738b\u8001\u6c49",
            "\u91d1\u9e4f",
            "\u674e\u70e8",
            "\u7f57\u8d2f\u4e2d"
        };
        unitTypeNames = new String[]{
            "\u6b65\u5175",
            "\u91ce\u86ee\u4eba",
            "\u5f13\u7bad\u624b",
            "\u9a91\u5175",
            "\u5f13\u9a91\u5175",
            "\u519b\u5e08",
            "\u533b\u5e08",
            "\u6295\u77f3\u8f66",
            "\u541b\u4e3b",
            "\u5173\u7fbd",
            "\u5415\u5e03"
        };
        menuTop = 0;
        menuCounter = 0;
        menuIndex = 0;
        levelIndex = 0;
        cameraX = 0;
        cameraY = 0;
        attackAllowed = null;
        moveAllowed = null;
        skillAllowed = null;
        paused = false;
        tileMap = null;
        terrainMap = null;
        ownerMap = null;
        turnEvent = 0;
        eventStep = 0;
        unitSlots = new Unit[50];
        pendingCount = 0;
        tempUnits = new Unit[50];
        tempUnitCount = 0;
        activeUnit = null;
        running = true;
        turnCounter = 0;
        seed = 0;
        items = new Item[22];
        mapIndex = 0;
        slotTable = new byte[15][2];
        phaseIndex = 0;
        // Six starting ids; initUnitList builds one unit per id.
        levelIds = new byte[]{35, 41, 55, 61, 69, 80};
        unitList = null;
        cursorRow = 0;
        cursorCol = 0;
        selectedIndex = 0;
        targetCol = 0;
        targetRow = 0;
        selectedSlot = 0;
        slotCommands = new byte[10];
        menuDepth = 6;
        tempSlotCommands = new byte[10];
        menuState = 0;
        scrollOffset = 0;
        activeSlot = 0;
        lastSlot = 0;
        reserveCount = 0;
        readyCount = 0;
        battleResult = 0;
        morale = 0;
        pendingEvent = 0;
        randomSource = new Random();
    }

    /**
     * Adds value to morale. The compound assignment narrows the sum to a byte, so a sum above 127
     * wraps negative. Any result outside 0 to 99 is then replaced by 99. Example: 95 + 10 gives
     * 105, stored as 99; 99 + 100 gives 199, which wraps to -57 and also ends as 99.
     */
    public static void addTurnPoints(int value) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return;
        }
        // END INTEGRITY CHECK
        morale += value;
        if (morale <= 99) {
            if (morale >= 0) {
                return;
            }
        }
        morale = 99;
    }

    /**
     * Builds a unit for troopId at level and puts it in the first empty unitSlots entry, recording
     * that index in the unit's slot field. When all fifty entries are taken, nothing is created
     * and readyCount stays unchanged. unitType is stored as placement, and only unitType 1 adds to
     * readyCount.
     */
    public static void spawnUnit(int x, int y, int unitType, int troopId, int level, int side, int itemId, int formation) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return;
        }
        // END INTEGRITY CHECK
        for (byte i = 0; i < unitSlots.length; i++) {
            if (unitSlots[i] == null) {
                unitSlots[i] = new Unit(troopId, level);
                unitSlots[i].side = (byte) side;
                unitSlots[i].item = (byte) itemId;
                unitSlots[i].formation = (byte) formation;
                unitSlots[i].setPosition(x, y);
                unitSlots[i].placement = (byte) unitType;
                unitSlots[i].actions = 3;
                unitSlots[i].slot = (byte) i;
                unitSlots[i].reserved = false;
                if (unitType == 1) {
                    readyCount++;
                }
                return;
            }
        }
    }

    /**
     * Adds a roster unit of the given kind and level in the first free tempUnits entry, marked
     * reserved and with placement 0, and returns its index. When all fifty entries are full it
     * creates nothing and returns 50, one past the last index.
     */
    public static byte addTempUnit(int kind, int level) {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return 0;
        }
        // END INTEGRITY CHECK
        byte slot = 0;
        for (slot = 0; slot < tempUnits.length; slot++) {
            if (tempUnits[slot] == null) {
                tempUnits[slot] = new Unit(kind, level);
                tempUnits[slot].placement = 0;
                tempUnits[slot].refresh();
                tempUnits[slot].reserved = true;
                tempUnitCount++;
                return slot;
            }
        }
        return slot;
    }

    /**
     * Places a unit built by the no-argument constructor in the first free unitSlots entry at the
     * given position, and does nothing when the table is full. Unlike spawnUnit it sets no side,
     * item or placement, and it leaves readyCount alone.
     */
    public static void addUnitSlot(int row, int col) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return;
        }
        // END INTEGRITY CHECK
        for (byte slot = 0; slot < unitSlots.length; slot++) {
            if (unitSlots[slot] == null) {
                unitSlots[slot] = new Unit();
                unitSlots[slot].setPosition(row, col);
                unitSlots[slot].slot = slot;
                return;
            }
        }
    }

    /**
     * Cuts source into rows * cols mutable images of cellWidth by cellHeight, stored row by row,
     * so cell (x, y) goes to index x + y * cols. Each cell is filled by drawing the whole sheet
     * shifted so that the cell lands at the cell image's origin. Example: cols 4 with 16-pixel
     * cells puts cell (1, 2) at index 9, drawn from (-16, -32).
     */
    public static Image[] sliceImages(int rows, int cols, int cellWidth, int cellHeight, Image source) {
        // INTEGRITY CHECK
        if (integrityKey15 != Guard.values[15]) {
            return null;
        }
        // END INTEGRITY CHECK
        Image[] images = new Image[rows * cols];
        for (int i = 0; i < rows * cols; i++) {
            images[i] = Image.createImage(cellWidth, cellHeight);
        }
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the negative offset positions the
                // sheet's top-left corner.
                images[x + y * cols].getGraphics().
                        drawImage(source, -(x * cellWidth), -(y * cellHeight), 20);
            }
        }
        return images;
    }

    /**
     * Draws the text four times in outlineColor, offset one pixel right, left, down and up, then
     * once in color at (x, y). The plain copy must come last so that it covers the middle of the
     * outline. Afterwards the colour of g is left set to color.
     */
    public static void drawOutlinedText(String text, int x, int y, Graphics g, int color, int outlineColor, int alignment) {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return;
        }
        // END INTEGRITY CHECK
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, alignment);
        g.drawString(text, x - 1, y, alignment);
        g.drawString(text, x, y + 1, alignment);
        g.drawString(text, x, y - 1, alignment);
        g.setColor(color);
        g.drawString(text, x, y, alignment);
    }

    /**
     * Moves the entry with id current from the level list into the roster and returns false once
     * the list is used up. addTempUnit first adds a unit of that kind at the stage level. Then
     * each id other than current is copied, in order, together with its unit, into arrays one
     * shorter than before, which fits when current occurs exactly once.
     */
    public static boolean removeLevelEntry(int current) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return false;
        }
        // END INTEGRITY CHECK
        addTempUnit(current, stageTable[levelIndex][0]);
        // With a single entry left, that entry is not compared with current. Both lists are
        // dropped, after which getMenuOptions menu 5 returns only option 23.
        if (levelIds.length == 1) {
            levelIds = null;
            unitList = null;
            return false;
        }
        byte[] aux = levelIds;
        Unit[] aux2 = unitList;
        levelIds = new byte[aux.length - 1];
        unitList = new Unit[aux.length - 1];
        byte counter = 0;
        for (byte i = 0; i < aux.length; i++) {
            if (aux[i] != current) {
                levelIds[counter] = aux[i];
                unitList[counter] = aux2[i];
                counter++;
            }
        }
        return true;
    }

    /**
     * Looks up the cell under cursorUnitRow and cursorUnitCol in ownerMap. A non-negative entry is
     * a unitSlots index, and that unit is reset. A negative entry means an empty cell, and the
     * active unit is cleared instead. ownerMap must be loaded and the cursor must lie inside it.
     */
    public static void actUnit() {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return;
        }
        // END INTEGRITY CHECK
        if (ownerMap[cursorUnitRow][cursorUnitCol] >= 0) {
            unitSlots[ownerMap[cursorUnitRow][cursorUnitCol]].reset();
        } else {
            clearCurrentUnit();
        }
    }

    /**
     * 2000 plus 100 per level of activeUnit, so level 7 gives 2700. activeUnit must not be null.
     */
    public static int getGoldReward() {
        // INTEGRITY CHECK
        if (integrityKey15 != Guard.values[15]) {
            return 0;
        }
        // END INTEGRITY CHECK
        return 2000 + activeUnit.level * 100;
    }

    /**
     * 5000 plus 500 times column 0 of the current stageTable row. For levelIndex 0 that value is
     * 2, giving 6000; for levelIndex 12 it is 14, giving 12000.
     */
    public static int getExpReward() {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return 0;
        }
        // END INTEGRITY CHECK
        return 5000 + stageTable[levelIndex][0] * 500;
    }

    /**
     * Builds one Unit per id in levelIds, each at the level from stageTable column 0, so unitList
     * matches levelIds index for index. Any earlier list is replaced. levelIds must not be null;
     * removeLevelEntry sets it to null after its last entry.
     */
    public static void initUnitList() {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return;
        }
        // END INTEGRITY CHECK
        unitList = new Unit[levelIds.length];
        for (byte i = 0; i < unitList.length; i++) {
            unitList[i] = new Unit(levelIds[i], stageTable[levelIndex][0]);
        }
    }

    /**
     * Returns the text for the items entry at selection. When the last paged list was empty
     * (menuState 0), a fixed message comes back without touching items. An item with its own
     * description returns that text; otherwise a line is built from its effect, power and attack
     * values, each after a fixed label.
     */
    public static String describeItem(int selection) {
        // INTEGRITY CHECK
        if (integrityKey15 != Guard.values[15]) {
            return null;
        }
        // END INTEGRITY CHECK
        if (menuState == 0) {
            return "\u5f53\u524d\u4ed3\u5e93\u4e2d\u6ca1\u6709\u9053\u5177";
        }
        if (items[selection].description == null) {
            return new StringBuffer().append("\u653b\u51fb").append(items[selection].
                    effect).append(" \u547d\u4e2d").append(items[selection].
                            power).append(" \u5fc5\u6740").append(items[selection].attack).
                    toString();
        }
        return items[selection].description;
    }

    /**
     * source picks the list. 0 lists every item index 0 to 21 with progress above zero, 1
     * only indices 0 to 4, and 2 the troop ids from getAvailableTroops; any other value gives an
     * empty list. The visible page of at most max entries goes into slotCommands, with -1 in
     * unused rows. lastSlot is the last filled row, or -1 when the list is empty.
     */
    public static void fillSelectionList(int max, byte source) {
        byte[] cache = null;
        byte length = 0;
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return;
        }
        // END INTEGRITY CHECK
        switch (source) {
            // Source 0 scans all 22 item slots, so every slot must hold an Item.
            case 0:
                byte counter = 0;
                cache = new byte[22];
                for (byte i = 0; i < 22; i++) {
                    if (items[i].progress > 0) {
                        cache[counter] = i;
                        counter++;
                    }
                }
                length = counter;
                break;
            // Source 1 scans only slots 0 to 4, though the buffer has 22 cells.
            case 1:
                counter = 0;
                cache = new byte[22];
                for (byte i = 0; i < 5; i++) {
                    if (items[i].progress > 0) {
                        cache[counter] = i;
                        counter++;
                    }
                }
                length = counter;
                break;
            // Source 2 lists troop ids rather than item indices, and the ids depend on levelIndex.
            case 2:
                cache = getAvailableTroops();
                length = (byte) cache.length;
                break;
            // Any other source leaves cache null and length 0. That reaches the empty-list branch
            // below, which never reads cache.
            default:
                break;
        }
        // Every visible row starts as -1, so rows past the end of a short list stay empty. max
        // must not exceed the ten entries of slotCommands.
        for (byte i = 0; i < max; i++) {
            slotCommands[i] = -1;
        }
        // Paging applies only when the list is longer than a page. Example: 10 entries, max 4 and
        // scrollOffset 8. Since 8 is at least 10 - 4, the offset is clamped to 6, menuState
        // becomes 2, and the rows show cache[6] to cache[9].
        if (length > max) {
            byte pos = 0;
            // A zero or negative offset is treated as the top page.
            if (scrollOffset <= 0) {
                scrollOffset = 0;
                menuState = 1;
            } else {
                if (scrollOffset >= length - max) {
                    scrollOffset = (byte) (length - max);
                    menuState = 2;
                } else {
                    menuState = 3;
                }
            }
            pos = scrollOffset;
            for (byte i = 0; i < max; i++) {
                slotCommands[i] = cache[pos];
                pos++;
            }
            // While paging, a full page is always shown, so the last row is max - 1.
            lastSlot = (byte) (max - 1);
            return;
        }
        // The list fits on one page: it is copied from the start, the offset is reset, and
        // lastSlot becomes length - 1, which is -1 for an empty list.
        if (length != 0) {
            for (byte i = 0; i < length; i++) {
                slotCommands[i] = cache[i];
            }
            menuState = 4;
        } else {
            menuState = 0;
        }
        scrollOffset = 0;
        lastSlot = (byte) (length - 1);
    }

    /**
     * Returns a new three-byte array chosen by levelIndex for levels 0 to 12, and null for any
     * other index. Levels 2, 3 and 7 share one set of values, and so do levels 1 and 6.
     */
    public static byte[] getStartingStats() {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return null;
        }
        // END INTEGRITY CHECK
        byte[] stats = null;
        switch (levelIndex) {
            case 0:
                stats = new byte[]{1, 10, 12};
                break;
            case 1:
                stats = new byte[]{2, 10, 30};
                break;
            case 2:
                stats = new byte[]{1, 20, 20};
                break;
            case 3:
                stats = new byte[]{1, 20, 20};
                break;
            case 4:
                stats = new byte[]{1, 12, 20};
                break;
            case 5:
                stats = new byte[]{3, 20, 12};
                break;
            case 6:
                stats = new byte[]{2, 10, 30};
                break;
            case 7:
                stats = new byte[]{1, 20, 20};
                break;
            case 8:
                stats = new byte[]{1, 15, 15};
                break;
            case 9:
                stats = new byte[]{2, 15, 25};
                break;
            case 10:
                stats = new byte[]{3, 20, 20};
                break;
            case 11:
                stats = new byte[]{1, 30, 30};
                break;
            case 12:
                stats = new byte[]{2, 15, 40};
                break;
            default:
                break;
        }
        return stats;
    }

    /**
     * Returns the textTable ids offered by menu menuId, or null for an id outside 0 to 6. Menus 1,
     * 2 and 4 read menuState from the last paging call, and menuState 0 cuts each of them down to
     * a single option. Menu 0 reads activeUnit.item, and menu 1 asks activeUnit about the
     * highlighted list entry, so both need activeUnit to be set.
     */
    public static byte[] getMenuOptions(byte menuId) {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return null;
        }
        // END INTEGRITY CHECK
        byte[] items = null;
        switch (menuId) {
            case 0:
                // Option 24 is offered only when activeUnit has an item index other than -1.
                if (activeUnit.item != -1) {
                    items = new byte[]{22, 23, 24};
                } else {
                    items = new byte[]{22, 23};
                }
                break;
            case 1:
                if (menuState == 0) {
                    items = new byte[]{26};
                } else {
                    // slotCommands[activeSlot] is the id in the highlighted row, as written by
                    // fillSelectionList.
                    if (activeUnit.canUse(slotCommands[activeSlot])) {
                        items = new byte[]{25, 26};
                    } else {
                        items = new byte[]{26};
                    }
                }
                break;
            case 2:
                if (menuState == 0) {
                    items = new byte[]{23};
                } else {
                    items = new byte[]{30, 23};
                }
                break;
            case 3:
                items = new byte[]{27, 23};
                break;
            case 4:
                if (menuState == 0) {
                    items = new byte[]{23};
                } else {
                    items = new byte[]{28, 23};
                }
                break;
            case 5:
                // levelIds becomes null when removeLevelEntry drops its last entry.
                if (levelIds == null) {
                    items = new byte[]{23};
                } else {
                    items = new byte[]{29, 23};
                }
                break;
            case 6:
                items = new byte[]{31, 32, 33};
                break;
            default:
                break;
        }
        return items;
    }

    /**
     * Checks the current level's end conditions against unit and may set battleResult to 1 or 2;
     * if nothing matches, battleResult is left as it was. Rule 0 compares the unit's position with
     * the targets from setupBattleTargets on levels 1, 5 and 12. Rule 1 tests the unit's unitClass
     * or placement and, on several levels, falls back to readyCount reaching zero. Other rules and
     * levels do nothing.
     */
    public static void updateAutoRule(byte rule, Unit unit) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return;
        }
        // END INTEGRITY CHECK
        switch (rule) {
            case 0:
                switch (levelIndex) {
                    case 1:
                        // unit.row is compared with targetCol and unit.col with targetRow.
                        // setupBattleTargets assigns these for the same levels 1, 5 and 12.
                        if ((unit.unitClass == 0) && (unit.row == targetCol)) {
                            battleResult = 1;
                        }
                        break;
                    case 5:
                        if ((unit.unitClass == 0) && (unit.col == targetRow)) {
                            battleResult = 1;
                        }
                        break;
                    case 12:
                        // Level 12 needs both coordinates to match, and it sets 2 where levels 1
                        // and 5 set 1.
                        if ((unit.unitClass == 3)
                                && (unit.col == targetRow && unit.row == targetCol)) {
                            battleResult = 2;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (levelIndex) {
                    case 0:
                        // On levels 0 and 9, placement decides first: placement 0 sets 2 whatever
                        // the unit's class.
                        if (unit.placement == 0) {
                            battleResult = 2;
                        } else {
                            if (readyCount <= 0) {
                                battleResult = 1;
                            }
                        }
                        break;
                    case 1:
                    // Levels 1 and 5 react only to unitClass 0 and have no readyCount check.
                    case 5:
                        if (unit.unitClass == 0) {
                            battleResult = 2;
                        }
                        break;
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                        if (unit.unitClass == 0) {
                            battleResult = 2;
                        } else {
                            if (readyCount <= 0) {
                                battleResult = 1;
                            }
                        }
                        break;
                    case 4:
                        if ((unit.unitClass == 0) || (unit.unitClass == 10)) {
                            battleResult = 2;
                        } else {
                            if (readyCount <= 0) {
                                battleResult = 1;
                            }
                        }
                        break;
                    case 6:
                        if ((unit.unitClass == 0) || (unit.unitClass == 2)) {
                            battleResult = 2;
                        } else {
                            if (readyCount <= 0) {
                                battleResult = 1;
                            }
                        }
                        break;
                    case 9:
                        // Level 9 sets 1 only for unitClass 59 and never looks at readyCount.
                        if (unit.placement == 0) {
                            battleResult = 2;
                        } else {
                            if (unit.unitClass == 59) {
                                battleResult = 1;
                            }
                        }
                        break;
                    case 10:
                        if ((unit.unitClass == 0) || (unit.unitClass == 1)) {
                            battleResult = 2;
                        } else {
                            if (unit.unitClass == 38) {
                                battleResult = 1;
                            }
                        }
                        break;
                    case 11:
                        if ((unit.unitClass == 0) || (unit.unitClass == 66)) {
                            battleResult = 2;
                        } else {
                            if (readyCount <= 0) {
                                battleResult = 1;
                            }
                        }
                        break;
                    case 12:
                        if (unit.unitClass == 3) {
                            battleResult = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shifting left and then unsigned right by one clears the sign bit, giving 0 to
     * Integer.MAX_VALUE. This is not an absolute value: -5 becomes 2147483643 and -1 becomes
     * 2147483647.
     */
    public static int nextRandomPositive() {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return 0;
        }
        // END INTEGRITY CHECK
        return randomSource.nextInt() << 1 >>> 1;
    }

    /**
     * Both ends are inclusive, so (0, 100) gives one of 101 values. max must be at least
     * min; max == min - 1 makes the modulus zero and throws ArithmeticException.
     */
    public static int randomInRange(int min, int max) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return 0;
        }
        // END INTEGRITY CHECK
        return nextRandomPositive() % (max - min + 1) + min;
    }

    /**
     * Troop ids that fillSelectionList source 2 pages through, as a new array each call. Levels 0
     * to 5 get twelve ids. Every other levelIndex gets eighteen, which adds 8, 10, 12, 14, 19 and
     * 21.
     */
    public static byte[] getAvailableTroops() {
        // INTEGRITY CHECK
        if (integrityKey15 != Guard.values[15]) {
            return null;
        }
        // END INTEGRITY CHECK
        byte[] output = null;
        switch (levelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                output = new byte[]{0, 1, 2, 3, 4, 5, 7, 9, 11, 13, 18, 20};
                break;

            default:
                output = new byte[]{0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 18, 19, 20, 21};
                break;
        }
        return output;
    }

    /**
     * Plain index into textTable with no range check, so textId must be 0 to 33.
     */
    public static final String getText(int textId) {
        // INTEGRITY CHECK
        if (integrityKey15 != Guard.values[15]) {
            return null;
        }
        // END INTEGRITY CHECK
        return textTable[textId];
    }

    /**
     * Maps each id in texts to its string, in order; a null array gives null. Every id must be 0
     * to 33.
     */
    public static final String[] getTexts(short[] texts) {
        // INTEGRITY CHECK
        if (integrityKey15 != Guard.values[15]) {
            return null;
        }
        // END INTEGRITY CHECK
        if (texts == null) {
            return null;
        }
        String[] strings = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            strings[i] = textTable[texts[i]];
        }
        return strings;
    }

    /**
     * Scales a value by the ratio of defender level to attacker level and never returns less than
     * 1. With useCavalryBonus, the defender's troopCount is the value; otherwise baseDamage is.
     * Example: baseDamage 30, defender level 4 and attacker level 6 give 120 / 6 = 20. An attacker
     * level of 0 throws ArithmeticException.
     */
    public static short computeDamage(
            Unit attacker, Unit defender, int baseDamage, boolean
            useCavalryBonus) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return 0;
        }
        // END INTEGRITY CHECK
        int damage = 0;
        if (useCavalryBonus) {
            // The product is formed before the integer division. So 30 * 4 / 6 gives 20, where 4 /
            // 6 alone would round down to 0.
            damage = defender.troopCount * defender.level / attacker.level;
        } else {
            damage = baseDamage * defender.level / attacker.level;
        }
        // Zero or negative results become 1, so every hit does at least one point.
        return (short) (damage > 0 ? damage : 1);
    }

    /**
     * Takes 1.5 times the attacker's stat (force when general.phase is 5, attack otherwise), adds
     * the equipped item's effect and subtracts the defender's force or defense, with a floor of 1.
     * Example: attack 20, effect 3 and defense 25 give 20 + 10 + 3 - 25 = 8. The >> 1 rounds down,
     * so attack 21 also adds 10.
     */
    public static short computeHitDamage(
            Unit attacker, Unit defender) {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return 0;
        }
        // END INTEGRITY CHECK
        int damage = 0;
        // general.phase 5 switches the formula to attacker force against defender force.
        if (attacker.general.phase == 5) {
            byte bonus_force_item = 0x0;
            // A negative item index means nothing is equipped and adds 0.
            if (attacker.item > -1) {
                bonus_force_item = items[attacker.item].effect;
            }
            damage = attacker.force + (attacker.force >> 1) + bonus_force_item -
                    defender.force;
        } else {
            byte bonus_attack_item = 0x0;
            if (attacker.item > -1) {
                bonus_attack_item = items[attacker.item].effect;
            }
            damage = attacker.attack + (attacker.attack >> 1) + bonus_attack_item -
                    defender.defense;
        }
        return (short) (damage > 0 ? damage : 1);
    }

    /**
     * hitChance is the attacker's skill plus the equipped item's attack, minus the defender's
     * skill, raised to at least 5. A roll from 0 to 100 plus hitChance must exceed 100. Example:
     * hitChance 30 wins on rolls 71 to 100, which is 30 of 101 values. At the floor of 5, rolls 96
     * to 100 still win, and a hitChance of 101 or more always wins.
     */
    public static boolean rollCounter(
            Unit attacker, Unit defender) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return false;
        }
        // END INTEGRITY CHECK
        byte chance = 0;
        if (attacker.item > -1) {
            chance = items[attacker.item].attack;
        }
        int hitChance = attacker.skill + chance - defender.skill;
        if (hitChance < 5) {
            hitChance = 5;
        }
        return randomInRange(0, 100) + hitChance
                > 100;
    }

    /**
     * checkrate is 50 plus the attacker's luck and item power, minus the defender's luck, with no
     * clamp. The result is true when a roll from 0 to 100 is at most checkrate: a rate of 50 wins
     * on 51 of 101 values, 100 or more always wins, and a negative rate never does.
     */
    public static boolean rollDodge(Unit attacker, Unit defender) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return false;
        }
        // END INTEGRITY CHECK
        byte bonus = 0;
        if (attacker.item > -1) {
            bonus = items[attacker.item].power;
        }
        int checkrate = 50 + attacker.luck + bonus -
                defender.luck;
        return randomInRange(0, 100) <= checkrate;
    }

    /**
     * Returns 2 when the attacker's luck plus item defence, minus the defender's luck, exceeds 8,
     * and 1 otherwise. Only item indices above 4 add their defence; indices 0 to 4, or no item,
     * add nothing. Example: luck 12 against 5 gives 7 and returns 1; with an item defence of 2 it
     * gives 9 and returns 2.
     */
    public static byte getAttackType(
            Unit attacker, Unit defender) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return 0;
        }
        // END INTEGRITY CHECK
        byte divLuck = 0x0;
        if (attacker.item > 4) {
            divLuck = items[attacker.item].defence;
        }
        // The test is strictly greater, so a sum of exactly 8 still returns 1.
        return (byte) (((divLuck + attacker.luck - defender.luck) > 8 ? 2 : 1));
    }

    /**
     * Attacker force plus the item's effect plus half the defender's force, rounded down. Example:
     * force 20, effect 3 and defender force 15 give 20 + 3 + 7 = 30.
     */
    public static short computeInitiative(
            Unit attacker, Unit defender) {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return 0;
        }
        // END INTEGRITY CHECK
        byte bonus = 0x0;
        if (attacker.item > -1) {
            bonus = items[attacker.item].effect;
        }
        return (short) (attacker.force + bonus + (defender.force >> 1));
    }

    /**
     * Uses the same paging as fillSelectionList, reading tempUnits and writing tempSlotCommands.
     * rows is the number of visible rows. filter picks all units (0), reserve units (1) or
     * injured units (2). With resume true, -2 comes first, ahead of the unit indices. Reads
     * tempUnits[0..tempUnitCount), so every one of those entries must be non-null.
     */
    public static void fillUnitSelection(int rows, boolean resume, byte filter) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return;
        }
        // END INTEGRITY CHECK
        byte[] cache = new byte[tempUnitCount + 1];
        byte length = 0;
        if (resume) {
            cache[0] = -2;
            length = 1;
        }
        switch (filter) {
            // Filter 0 lists every roster index in order.
            case 0:
                for (byte i = 0; i < tempUnitCount; i++) {
                    cache[length] = i;
                    length++;
                }
                break;
            case 1:
                for (byte i = 0; i < tempUnitCount; i++) {
                    if (tempUnits[i].reserved) {
                        cache[length] = i;
                        length++;
                    }
                }
                break;
            case 2:
                for (byte i = 0; i < tempUnitCount; i++) {
                    // Filter 2 selects units whose removed flag is set.
                    if (tempUnits[i].removed) {
                        cache[length] = i;
                        length++;
                    }
                }
                break;
            default:
                break;
        }
        // rows must not exceed the ten entries of tempSlotCommands.
        for (byte i = 0; i < rows; i++) {
            tempSlotCommands[i] = -1;
        }
        // The clamping matches fillSelectionList. scrollOffset is shared between the two methods,
        // so an offset left by one list carries over when the other one pages.
        if (length > rows) {
            if (scrollOffset <= 0) {
                scrollOffset = 0;
                menuState = 1;
            } else {
                if (scrollOffset >= length - rows) {
                    scrollOffset = (byte) (length - rows);
                    menuState = 2;
                } else {
                    menuState = 3;
                }
            }
            byte pos = scrollOffset;
            for (byte i = 0; i < rows; i++) {
                tempSlotCommands[i] = cache[pos];
                pos++;
            }
            lastSlot = (byte) (rows - 1);
            return;
        }
        if (length != 0) {
            for (byte i = 0; i < length; i++) {
                tempSlotCommands[i] = cache[i];
            }
            menuState = 4;
        } else {
            menuState = 0;
        }
        scrollOffset = 0;
        lastSlot = (byte) (length - 1);
    }

    /**
     * Maps a terrain value to the tile indices listed for it, as a new array. Values 2 and 4 share
     * one list, 3 and 10 share another, and 8 joins the lists of 0 and 3. Anything outside 0 to 10
     * gives null.
     */
    public static byte[] getTerrainTiles(byte value) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return null;
        }
        // END INTEGRITY CHECK
        byte[] output = null;
        switch (value) {
            case 0:
                output = new byte[]{5, 6, 16};
                break;
            case 1:

                output = new byte[]{11, 12};
                break;
            case 2:
            case 4:
                output = new byte[]{7, 8};
                break;
            case 3:
            case 10:
                output = new byte[]{9, 10, 15};
                break;
            case 5:
                output = new byte[]{18, 19};
                break;
            case 6:
                output = new byte[]{20, 21};
                break;
            case 7:
                output = new byte[]{13, 14};
                break;
            case 8:
                output = new byte[]{5, 6, 16, 9, 10, 15};
                break;
            case 9:
                output = new byte[]{9, 10, 17};
                break;
            default:
                break;
        }
        return output;
    }

    /**
     * 3000 plus 500 per levelIndex, so level 4 gives 5000.
     */
    public static int getNextLevelBonus() {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return 0;
        }
        // END INTEGRITY CHECK
        return 3000 + levelIndex * 500;
    }

    /**
     * Picks one resultTexts entry per levelIndex and outcome, and entries are reused across
     * levels. Index 0 is the victory text on levels 0, 3, 4, 6, 7, 8 and 11, and index 1 is the
     * defeat text on levels 1, 2, 3, 5, 7 and 8. Levels outside 0 to 12 give null.
     */
    public static String getTitle(boolean victory) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return null;
        }
        // END INTEGRITY CHECK
        String title = null;
        switch (levelIndex) {
            case 0:
                if (victory) {
                    title = resultTexts[0];
                } else {
                    title = resultTexts[2];
                }
                break;
            case 1:
                if (victory) {
                    title = resultTexts[3];
                } else {
                    title = resultTexts[1];
                }
                break;
            case 2:
                if (victory) {
                    title = resultTexts[4];
                } else {
                    title = resultTexts[1];
                }
                break;
            case 3:
                if (victory) {
                    title = resultTexts[0];
                } else {
                    title = resultTexts[1];
                }
                break;
            case 4:
                if (victory) {
                    title = resultTexts[0];
                } else {
                    title = resultTexts[6];
                }
                break;
            case 5:
                if (victory) {
                    title = resultTexts[5];
                } else {
                    title = resultTexts[1];
                }
                break;
            case 6:
                if (victory) {
                    title = resultTexts[0];
                } else {
                    title = resultTexts[7];
                }
                break;
            case 7:
                if (victory) {
                    title = resultTexts[0];
                } else {
                    title = resultTexts[1];
                }
                break;
            case 8:
                if (victory) {
                    title = resultTexts[0];
                } else {
                    title = resultTexts[1];
                }
                break;
            case 9:
                if (victory) {
                    title = resultTexts[12];
                } else {
                    title = resultTexts[2];
                }
                break;
            case 10:
                if (victory) {
                    title = resultTexts[13];
                } else {
                    title = resultTexts[8];
                }
                break;
            case 11:
                if (victory) {
                    title = resultTexts[0];
                } else {
                    title = resultTexts[9];
                }
                break;
            case 12:
                if (victory) {
                    title = resultTexts[10];
                } else {
                    title = resultTexts[11];
                }
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Loads an image from the resource path, or returns null when createImage throws for any
     * reason. Either way, morale gains one point through addTurnPoints.
     */
    public static final Image loadImage(String path) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return null;
        }
        // END INTEGRITY CHECK
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
        }
        addTurnPoints(1);
        return img;
    }

    /**
     * An existing image is returned without loading, and a failed load gives null. The morale
     * points are added in every case.
     */
    public static final Image loadImageOrReuse(String path, Image image, int points) {
        // INTEGRITY CHECK
        if (integrityKey15 != Guard.values[15]) {
            return null;
        }
        // END INTEGRITY CHECK
        if (image == null) {
            try {
                image = Image.createImage(path);
            } catch (Exception e) {
            }
        }
        addTurnPoints(points);
        return image;
    }

    /**
     * Opens the resource and wraps it for typed reads. A missing resource is not reported here;
     * the wrapper is returned either way.
     */
    public static DataInputStream openResourceStream(String path) {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return null;
        }
        // END INTEGRITY CHECK
        InputStream stream = new Object().getClass().getResourceAsStream(
                path);
        return new DataInputStream(stream);
    }

    /**
     * Cells are 24 by 24 on a sheet ten cells wide. Example: index 23 takes column 3, row 2, drawn
     * at (-72, -48).
     */
    public static Image cropIcon(byte index, Image sheet) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return null;
        }
        // END INTEGRITY CHECK
        Image i = Image.createImage(24, 24);
        i.getGraphics().
                drawImage(sheet, -(index % 10 * 24), -(index / 10 * 24), 20);
        return i;
    }

    /**
     * Works like openResourceStream, except that readChar consumes the first two bytes, so the
     * caller starts reading at the third byte. An IOException from that read is ignored and the
     * stream is returned anyway.
     */
    public static DataInputStream openResourceStreamChecked(String path) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return null;
        }
        // END INTEGRITY CHECK
        InputStream in = new Object().getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(in);
        try {
            stream.readChar();
        } catch (IOException e) {
        }
        return stream;
    }

    /**
     * Writes text to standard output.
     */
    public static void printDebug(String text) {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return;
        }
        // END INTEGRITY CHECK
        System.out.println(text);
    }

    /**
     * Marks activeUnit inactive before dropping the reference, so the unit object no longer
     * reports itself active. Does nothing when there is no active unit.
     */
    public static void clearCurrentUnit() {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return;
        }
        // END INTEGRITY CHECK
        if (activeUnit != null) {
            activeUnit.active = false;
            activeUnit = null;
        }
    }

    /**
     * Removes the first matching roster unit of unitClass type and returns true, or returns false
     * when none matches. With slotOnly false, the first unit of that class is taken, and its item
     * gets advance(1) unless type is 2. With slotOnly true, only reserved units match, unreserved
     * ones are skipped, and the item always gets advance(1). The hole is filled by moving the last
     * roster entry into it, so the order of tempUnits changes but the entries stay contiguous.
     */
    public static boolean removeUnitByType(int type, boolean slotOnly) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return false;
        }
        // END INTEGRITY CHECK
        for (byte i = 0; i < tempUnitCount; i++) {
            if (tempUnits[i].unitClass == type) {
                if (!slotOnly) {
                    if ((type != 2) && (tempUnits[i].item >= 0)) {
                        items[tempUnits[i].item].advance(1);
                    }
                    // The last entry fills slot i and its old place is cleared. When i is itself
                    // the last index, the slot is simply cleared.
                    tempUnits[i] = tempUnits[tempUnitCount - 1];
                    tempUnits[tempUnitCount - 1] = null;
                    tempUnitCount--;
                    return true;
                }
                if (tempUnits[i].reserved) {
                    if (tempUnits[i].item >= 0) {
                        items[tempUnits[i].item].advance(1);
                    }
                    tempUnits[i] = tempUnits[tempUnitCount - 1];
                    tempUnits[tempUnitCount - 1] = null;
                    tempUnitCount--;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads (isLoad true) or saves the record store named file, which holds one record at id 1. A
     * load returns that record, or null when the store is empty or any step fails. A save needs
     * save to be non-null and always returns null. Because the store is deleted first, the
     * reopened store is normally empty and the data goes in through addRecord. Every exception is
     * swallowed.
     */
    public static final byte[] readWriteRecord(boolean isLoad, byte[] save, String file) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return null;
        }
        // END INTEGRITY CHECK
        byte[] output = null;
        if (save == null && !isLoad) {
            return null;
        }
        if (!isLoad) {
            try {
                // A failed delete, for example when the store does not exist yet, is ignored.
                RecordStore.deleteRecordStore(file);
            } catch (Exception e) {
            }
        }
        RecordStore rs = null;
        try {
            // The true flag creates the store when it is missing, so a load from a new name opens
            // an empty store and returns null.
            rs = RecordStore.openRecordStore(file, true);
            if (rs.getNumRecords() == 0) {
                if (!isLoad) {
                    rs.addRecord(save, 0, save.length);
                }
            } else {
                if (isLoad) {
                    // Record ids start at 1, so the first record added to a store has id 1.
                    output = rs.getRecord(1);
                } else {
                    // Reached only when the delete above left the old store in place.
                    rs.setRecord(1, save, 0, save.length);
                }
            }
        } catch (Exception e) {
        } finally {
            // Closing is attempted whether or not the steps above succeeded, and any error while
            // closing is ignored too.
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return output;
    }

    /**
     * Moves the cursor cell to the unit's row and col, and sets the camera target to the unit's
     * pixel centre. cameraX and cameraY are not changed here.
     */
    public static void setCursorFromUnit(Unit unit) {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return;
        }
        // END INTEGRITY CHECK
        cursorUnitRow = unit.row;
        cursorUnitCol = unit.col;
        cameraTargetX = unit.centerX();
        cameraTargetY = unit.centerY();
    }

    /**
     * Places the camera so the unit sits 120 pixels from the left edge and half of viewHeight from
     * the top, then clamps each axis to 0..viewMaxX or 0..viewMaxY. Example: posX 100 gives -20,
     * clamped to 0; posX 500 with viewMaxX 300 gives 380, clamped to 300.
     */
    public static void centerCameraOn(Unit unit) {
        // INTEGRITY CHECK
        if (integrityKey16 != Guard.values[16]) {
            return;
        }
        // END INTEGRITY CHECK
        cameraX = unit.posX - 120;
        cameraY = unit.posY - (viewHeight >> 1);
        if (cameraX > viewMaxX) {
            cameraX = viewMaxX;
        } else {
            if (cameraX < 0) {
                cameraX = 0;
            }
        }
        if (cameraY > viewMaxY) {
            cameraY = viewMaxY;
        } else {
            if (cameraY < 0) {
                cameraY = 0;
            }
        }

    }

    /**
     * Sets the target cell for rule 0 of updateAutoRule and the starting cursor cell for the
     * current level. Level 1 sets only targetCol, to 29, and level 5 only targetRow, to 0, with
     * the other coordinate at -1. Level 12 starts the cursor at row 0, column 6. Every other level
     * starts it on unitSlots[selectedIndex], which must not be null.
     */
    public static void setupBattleTargets() {
        // INTEGRITY CHECK
        if (integrityKey14 != Guard.values[14]) {
            return;
        }
        // END INTEGRITY CHECK
        switch (levelIndex) {
            case 1:
                targetCol = 29;
                targetRow = -1;
                cursorRow = unitSlots[selectedIndex].row;
                cursorCol =
                        unitSlots[selectedIndex].col;
                break;
            case 5:
                targetCol = -1;
                targetRow = 0;
                cursorRow = unitSlots[selectedIndex].row;
                cursorCol =
                        unitSlots[selectedIndex].col;
                break;
            case 12:
                targetCol = -1;
                targetRow = -1;
                cursorRow = 0;
                cursorCol = 6;
                break;
            default:
                targetCol = -1;
                targetRow = -1;
                cursorRow = unitSlots[selectedIndex].row;
                cursorCol =
                        unitSlots[selectedIndex].col;
        }
    }

    // integer square root, one result bit per step
    public static int isqrt(int value) {
        // INTEGRITY CHECK
        if (integrityKey17 != Guard.values[17]) {
            return 0;
        }
        // END INTEGRITY CHECK
        int bit = 32768;
        int result = 0;
        int X = 0;
        // Tries each result bit from 2^15 down to 2^0. X holds result squared, and setting bit 2^i
        // raises it by 2 * result * 2^i + 2^(2i), which is aux_res.
        for (int i = 15; i >= 0; i--) {
            int aux_bit = bit << i;
            // Addition binds tighter than a shift, so this is result << (i + 1), that is 2 *
            // result * 2^i.
            int aux_res = (result << i + 1) + aux_bit;
            int aux_X = X + aux_res;
            // A bit is kept only if the new square stays within value. Example: value 10 keeps 2
            // at i = 1 (X 4), then 1 at i = 0 (X 9), and returns 3. A negative value keeps no bits
            // and returns 0.
            if (aux_X <= value) {
                X = aux_X;
                result |= bit;
            }
            bit >>= 1;
        }
        return result;
    }
}
