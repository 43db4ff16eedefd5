/*
 * Tests that save to and load from record stores through MainCanvas. They cover three slots and a
 * saved battle. Each load is checked against state that was reset or changed after the save, so an
 * assert can pass only if the stored value came back. The records page is then driven with keys to
 * load a slot or resume the battle.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {

    @Test
    public void aFreshStoreHasNoRecords() {
        // This first call starts the emulator, which the record store calls need before the stores
        // can be deleted. Deleting a store that is not there throws, and that exception is
        // ignored.
        Phone.screen();
        String[] names = {"savestate", "save0", "save1", "save2"};
        for (int i = 0; i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
            }
        }
        // A screen made after the deletion sees no saved slot, and loading slot 1 fails.
        MainCanvas screen = Phone.screen();
        assertFalse(screen.savedSlots[0] || screen.savedSlots[1] || screen.savedSlots[2]);
        assertFalse(screen.loadSlot(1));
    }

    @Test
    public void aSavedSlotLoadsBackAndTheRecordMenuLoadsIt() {
        MainCanvas screen = Phone.screen();
        screen.initGameData();
        GameData.levelIndex = 3;
        GameData.turnCounter = 4567;
        GameData.items[7].progress = 5;
        GameData.addTempUnit(7, 4);
        GameData.addTempUnit(2, 4);
        GameData.tempUnits[0].item = 18;
        GameData.tempUnits[0].general.mental = 1234;
        GameData.tempUnits[1].removed = true;
        screen.saveSlot(0);

        // initGameData clears what was just saved, so the asserts that follow show that loadSlot
        // restored it.
        screen.initGameData();
        assertTrue(screen.loadSlot(0));
        assertEquals(3, GameData.levelIndex);
        assertEquals(4567, GameData.turnCounter);
        assertEquals(5, GameData.items[7].progress);
        assertEquals(97, GameData.items[0].progress);
        assertEquals(2, GameData.tempUnitCount);
        assertEquals(7, GameData.tempUnits[0].unitClass);
        assertEquals(18, GameData.tempUnits[0].item);
        // Attack is 1234/100 = 12, not table entry 7's 2, so the loaded unit keeps the general's
        // saved stats.
        assertEquals(12, GameData.tempUnits[0].attack);
        assertTrue(GameData.tempUnits[1].removed);

        // The level is cleared so that loading from the records page can be seen to set it back to
        // 3. The next frame then opens the camp in PHASE_0.
        GameData.levelIndex = 0;
        MainCanvas menu = Phone.title();
        menu.switchMode(GameScreen.PAGE_RECORDS);
        Phone.frame(menu);
        assertTrue(menu.savedSlots[0]);
        Phone.press(menu, -5);
        assertEquals(3, GameData.levelIndex);
        Phone.frame(menu);
        assertEquals(GameScreen.STATE_CAMP, menu.getState());
        assertEquals(GameScreen.PHASE_0, menu.phase);
    }

    @Test
    public void aSavedBattleContinuesOnceFromTheRecordMenu() {
        MainCanvas screen = Phone.screen();
        screen.initGameData();
        GameData.levelIndex = 2;
        // The level 2 map size is read before the battle is saved. The lord, holding item 5, is
        // placed at row 5, col 6 in slot 0, and an enemy of class 12 with placement 1 at row 10,
        // col 12.
        screen.textLoader.readMapSize();
        screen.resetTurn();
        GameData.addTempUnit(0, 3);
        Unit lord = GameData.tempUnits[0];
        lord.setPosition(5, 6);
        lord.item = 5;
        GameData.unitSlots[0] = lord;
        GameData.readyCount = 0;
        GameData.spawnUnit(10, 12, 1, 12, 2, 1, -1, 0);
        GameData.pendingCount = 2;
        GameData.roundCount = 4;
        GameData.cameraX = 100;
        GameData.cursorUnitRow = 5;
        screen.saveGame();
        assertTrue(screen.savedSlots[2]);

        // The unit slots, the map, the round and the level are wiped, so the resumed battle has to
        // rebuild them from the save.
        GameData.unitSlots = new Unit[50];
        GameData.ownerMap = null;
        GameData.roundCount = 0;
        GameData.levelIndex = 0;
        MainCanvas menu = Phone.title();
        menu.switchMode(GameScreen.PAGE_RECORDS);
        // From index 0, key -1 moves to index 2, the battle entry.
        Phone.press(menu, -1);
        assertEquals(2, GameData.menuIndex);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured while the battle loads so that the test can check no "load fail"
        // message, such as readMapSize prints, was written.
        System.setOut(new PrintStream(printed));
        try {
            Phone.press(menu, -5);
            Phone.frame(menu);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString(), printed.toString().contains("load fail"));
        assertEquals(GameScreen.STATE_BATTLE, menu.getState());
        assertEquals(2, GameData.levelIndex);
        // The rebuilt owner map marks the lord's cell 0 and the enemy's cell 1. Slot 0 holds the
        // same object as temporary unit 0.
        assertEquals(0, GameData.ownerMap[5][6]);
        assertEquals(1, GameData.ownerMap[10][12]);
        assertSame(GameData.tempUnits[0], GameData.unitSlots[0]);
        assertEquals(5, GameData.unitSlots[0].item);
        assertEquals(12, GameData.unitSlots[1].unitClass);
        assertEquals(1, GameData.unitSlots[1].placement);
        assertEquals(4, GameData.roundCount);
        assertEquals(100, GameData.cameraX);
        assertEquals(5, GameData.cursorUnitRow);
        // After the battle resumes, slot 2 shows empty here and in a new screen, so the battle
        // save can be continued only once.
        assertFalse(menu.savedSlots[2]);
        assertFalse(Phone.screen().savedSlots[2]);
    }
}
