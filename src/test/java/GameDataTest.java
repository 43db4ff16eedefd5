/*
 * Unit tests for GameData's rules, and for the General and Item classes that those rules use. Each
 * test runs on a fixed item table, empty temporary units and two units built from General's table:
 * a lord from entry 0 and a strategist from entry 7. A test sets the static state it needs, calls
 * one GameData method and checks the result or the fields that the method changes. Because
 * GameData is all static fields, a test can see state that earlier tests left behind. For that
 * reason setUp resets the fields most tests read, and each test sets any other field it depends on
 * before it checks it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class GameDataTest {

    Unit lord, strategist;

    @Before
    public void setUp() {
        // Fills all 22 item slots that the tests index, up to item 20 in the paging test.
        for (int i = 0; i < 22; i++) {
            GameData.items[i] = new Item(i);
        }
        GameData.levelIndex = 0;
        // The tests add units with addTempUnit and count on starting from zero, so each test gets
        // a new 50-slot array and a zero count.
        GameData.tempUnits = new Unit[50];
        GameData.tempUnitCount = 0;
        GameData.scrollOffset = 0;
        // table entry 0: attack 7, defense 7, force 12, skill 6, luck 8, troops 25
        lord = new Unit(0, 3);
        // table entry 7, a strategist: attack 2, defense 3, force 15, skill 9, luck 8, troops 15
        strategist = new Unit(7, 5);
    }

    @Test
    public void combatFormulasAddTheEquippedItem() {
        // Item 18 is the one that canUseFollowsTheTroopType shows only the strategist's troop type
        // may equip. Item 5 is a weapon: describeItem gives it attack 7.
        strategist.item = 18;
        lord.item = 5;
        // the strategist fights with force: 15 + 7 + effect 10 - force 12
        assertEquals(20, GameData.computeHitDamage(strategist, lord));
        // any other type with attack: 7 + 3 + effect 7 - defense 3
        assertEquals(14, GameData.computeHitDamage(lord, strategist));
        // The same pair with base 30 gives 50, and 25 when the flag is set, so the flag halves the
        // result here.
        assertEquals(50, GameData.computeDamage(lord, strategist, 30, false));
        assertEquals(25, GameData.computeDamage(lord, strategist, 30, true));
        assertEquals(26, GameData.computeInitiative(lord, strategist));
        // With item 5 the lord's attack type is 2. Changing only the item to 3 changes the type to
        // 1, so the equipped item picks the type.
        assertEquals(2, GameData.getAttackType(lord, strategist));
        lord.item = 3;
        assertEquals(1, GameData.getAttackType(lord, strategist));

        // hit: 50 + luck 8 + item power 100 - luck 8 is past every roll
        lord.item = 15;
        // The roll is repeated 50 times so that random luck can't make the test pass. Only a
        // chance above every possible roll holds all 50 times.
        for (int i = 0; i < 50; i++) {
            assertTrue(GameData.rollDodge(lord, strategist));
        }
        // critical: skill 95 + item attack 7 - skill 1 is past every roll
        lord.item = 5;
        lord.skill = 95;
        strategist.skill = 1;
        for (int i = 0; i < 50; i++) {
            assertTrue(GameData.rollCounter(lord, strategist));
        }
    }

    @Test
    public void describeItemGivesWeaponStatsOrTheDescription() {
        // menuState 4 is the stocked-item list that fillSelectionList sets. In that list, weapon 5
        // shows its stat line and item 0 shows its text. With menuState 0 the same call returns
        // one fixed message, whatever the item.
        GameData.menuState = 4;
        assertEquals("\u653b\u51fb7 \u547d\u4e2d20 \u5fc5\u67407", GameData.describeItem(5));
        assertEquals("\u6062\u590d20\u70b9\u751f\u547d", GameData.describeItem(0));
        GameData.menuState = 0;
        assertEquals("\u5f53\u524d\u4ed3\u5e93\u4e2d\u6ca1\u6709\u9053\u5177", GameData.describeItem(5));
    }

    @Test
    public void canUseFollowsTheTroopType() {
        // The lord, table entry 0, may equip item 15 but not 18, and the strategist may equip 18.
        // That matches canUse, which checks the item against the list for the general's phase.
        assertTrue(lord.canUse((byte) 15));
        assertFalse(lord.canUse((byte) 18));
        assertTrue(strategist.canUse((byte) 18));
        GameData.activeUnit = strategist;
        GameData.menuState = 4;
        GameData.activeSlot = 0;
        GameData.slotCommands[0] = 18;
        // With the strategist acting and item 18 in slot 0 of a menuState-4 list, menu 1 offers
        // options 25 and 26.
        assertArrayEquals(new byte[]{25, 26}, GameData.getMenuOptions((byte) 1));
    }

    @Test
    public void autoRuleDecidesTheLevelAndTitleNamesIt() {
        GameData.battleResult = 0;
        GameData.readyCount = 0;
        // A placement-1 unit, a battle unit, reaching rule 1 sets the result to 1. The lord,
        // placement 0, sets it to 2. getTitle(true) then gives resultTexts[0] and getTitle(false)
        // gives resultTexts[2].
        Unit enemy = new Unit(12, 1);
        enemy.placement = 1;
        GameData.updateAutoRule((byte) 1, enemy);
        assertEquals(1, GameData.battleResult);
        GameData.updateAutoRule((byte) 1, lord);
        assertEquals(2, GameData.battleResult);
        assertEquals(GameData.resultTexts[0], GameData.getTitle(true));
        assertEquals(GameData.resultTexts[2], GameData.getTitle(false));

        // level 1 is won when the lord reaches row 29
        GameData.levelIndex = 1;
        GameData.battleResult = 0;
        // Level 1's check is given targetCol 29, and the lord is placed at row 29, col 4.
        GameData.targetCol = 29;
        lord.setPosition(29, 4);
        GameData.updateAutoRule((byte) 0, lord);
        assertEquals(1, GameData.battleResult);
    }

    @Test
    public void selectionListsPage() {
        // With no item in stock, the list stays closed: menuState is 0 and lastSlot is -1.
        for (int i = 0; i < 22; i++) {
            GameData.items[i].progress = 0;
        }
        GameData.fillSelectionList(5, (byte) 0);
        assertEquals(0, GameData.menuState);
        assertEquals(-1, GameData.lastSlot);

        GameData.items[3].progress = 1;
        GameData.items[9].progress = 2;
        // Only the stocked items 3 and 9 are listed, and the unused slots of the five-slot page
        // hold -1.
        GameData.fillSelectionList(5, (byte) 0);
        assertEquals(4, GameData.menuState);
        assertArrayEquals(new byte[]{3, 9, -1, -1, -1}, java.util.Arrays.copyOf(GameData.slotCommands, 5));

        // Offset 9 comes back as 7, so the page is held short of the list's end. In mode 2, slot 4
        // then holds item 20 and menuState is 2.
        GameData.scrollOffset = 9;
        GameData.fillSelectionList(5, (byte) 2);
        assertEquals(2, GameData.menuState);
        assertEquals(7, GameData.scrollOffset);
        assertEquals(20, GameData.slotCommands[4]);

        // With no temporary units, the unit list also leaves menuState at 0.
        GameData.fillUnitSelection(5, false, (byte) 0);
        assertEquals(0, GameData.menuState);
        for (int i = 0; i < 7; i++) {
            GameData.addTempUnit(i, 1);
        }
        // Unit 2 is marked removed. In mode 2 the list starts with that index, 2. With the true
        // flag in mode 1 it starts with -2, and slot 4 holds 3.
        GameData.tempUnits[2].removed = true;
        GameData.fillUnitSelection(5, false, (byte) 2);
        assertEquals(4, GameData.menuState);
        assertEquals(2, GameData.tempSlotCommands[0]);
        GameData.fillUnitSelection(5, true, (byte) 1);
        assertEquals(1, GameData.menuState);
        assertEquals(-2, GameData.tempSlotCommands[0]);
        assertEquals(3, GameData.tempSlotCommands[4]);
    }

    @Test
    public void spawningAndHiringFillTheRoster() {
        GameData.unitSlots = new Unit[50];
        GameData.readyCount = 0;
        // The arguments are row, col, placement and class: row 3 gives posY 3*24 = 72 and col 4
        // gives posX 4*24 = 96. Only the first, placement-1 spawn raises readyCount. The second
        // keeps placement 2.
        GameData.spawnUnit(3, 4, 1, 12, 2, 1, 5, 0);
        GameData.spawnUnit(5, 6, 2, 32, 1, 0, -1, 0);
        assertEquals(1, GameData.readyCount);
        assertEquals(72, GameData.unitSlots[0].posY);
        assertEquals(96, GameData.unitSlots[0].posX);
        assertEquals(2, GameData.unitSlots[1].placement);
        GameData.addUnitSlot(7, 8);
        assertEquals(2, GameData.unitSlots[2].slot);

        // Entry 1 of the list becomes a unit of class 41 at level 2. Menu 5 offers 29 and 23 while
        // ids are left. Each removal shifts the later ids down. When the last one is removed the
        // call returns false, nulls the array, drops option 29, and leaves all three ids as
        // temporary units, 55 last.
        GameData.levelIds = new byte[]{35, 41, 55};
        GameData.initUnitList();
        assertEquals(41, GameData.unitList[1].unitClass);
        assertEquals(2, GameData.unitList[1].level);
        assertArrayEquals(new byte[]{29, 23}, GameData.getMenuOptions((byte) 5));
        assertTrue(GameData.removeLevelEntry(41));
        assertArrayEquals(new byte[]{35, 55}, GameData.levelIds);
        assertEquals(55, GameData.unitList[1].unitClass);
        assertTrue(GameData.removeLevelEntry(35));
        assertFalse(GameData.removeLevelEntry(55));
        assertNull(GameData.levelIds);
        assertArrayEquals(new byte[]{23}, GameData.getMenuOptions((byte) 5));
        assertEquals(3, GameData.tempUnitCount);
        assertEquals(55, GameData.tempUnits[2].unitClass);
    }

    @Test
    public void removingAUnitPutsItsItemBackInStock() {
        // Unit 0 is class 7 holding item 18. Removing class 9, which no unit has, returns false.
        // Removing class 7 puts item 18 back to a stock of 1 and moves the class-0 unit to index
        // 0.
        GameData.addTempUnit(7, 1);
        GameData.addTempUnit(0, 1);
        GameData.tempUnits[0].item = 18;
        assertFalse(GameData.removeUnitByType(9, false));
        assertTrue(GameData.removeUnitByType(7, false));
        assertEquals(1, GameData.items[18].progress);
        assertEquals(1, GameData.tempUnitCount);
        assertEquals(0, GameData.tempUnits[0].unitClass);
    }

    @Test
    public void generalsGrow() {
        General general = new General(0);
        // Entry 0 starts at attack 7 and force 12 (refresh divides by 100). After levelUp(2, ...)
        // mental is 702 and intrigu is 1208, so attack stays 7 and force 12, and blood volume,
        // which becomes the troop count, is 31.
        general.levelUp(2, new short[]{1, 2, 3, 4, 5, 3, 4});
        assertEquals(702, general.mental);
        assertEquals(1208, general.intrigu);
        assertEquals(31, general.bloodVolume);

        general = new General(0);
        // setGrowth(2, 1) gives mental 840 and leadship 720, which refresh turns into attack 8 and
        // skill 7, with 29 troops.
        general.setGrowth(2, 1);
        assertEquals(840, general.mental);
        assertEquals(720, general.leadship);
        assertEquals(29, general.bloodVolume);
        assertNull(new General(-1).name);
    }

    @Test
    public void itemProgressStopsAt99() {
        Item item = new Item(0);
        // From 97, advancing by 2 reaches 99, the end: advance returns true and nothing remains. A
        // further advance returns false and the progress stays at 99.
        item.progress = 97;
        assertTrue(item.advance(2));
        assertTrue(item.isComplete());
        assertEquals(0, item.remaining());
        assertFalse(item.advance(1));
        assertEquals(99, item.progress);
    }

    @Test
    public void helpers() {
        // isqrt rounds down: 99 gives 9 and 100 gives 10.
        assertEquals(9, GameData.isqrt(99));
        assertEquals(10, GameData.isqrt(100));
        GameData.morale = 98;
        // Morale 98 plus 40 points is capped at 99.
        GameData.addTurnPoints(40);
        assertEquals(99, GameData.morale);
        for (int i = 0; i < 50; i++) {
            int roll = GameData.randomInRange(3, 5);
            assertTrue(roll >= 3 && roll <= 5);
        }
        GameData.viewMaxX = 200;
        GameData.viewMaxY = 300;
        // Row 10, col 2 puts the lord at posX 48, posY 240. Centring leaves cameraX at 0 and sets
        // cameraY to 240 - viewHeight/2. The cursor target is the cell centre: 48 + 12 = 60 and
        // 240 + 12 = 252.
        lord.setPosition(10, 2);
        GameData.centerCameraOn(lord);
        assertEquals(0, GameData.cameraX);
        assertEquals(240 - GameData.viewHeight / 2, GameData.cameraY);
        GameData.setCursorFromUnit(lord);
        assertEquals(60, GameData.cameraTargetX);
        assertEquals(252, GameData.cameraTargetY);
    }
}
