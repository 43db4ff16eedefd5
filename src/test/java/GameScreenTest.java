/*
 * Tests that drive MainCanvas through the Phone helper the way the phone does: each key is pressed
 * and released, and the next painted frame reads it. They follow the screen from the logos and the
 * sound question into the title menu and its pages. They also check the battle sub-modes, the camp
 * phases, quitting, and what happens when the display is lost. Some tests swap in a Scene subclass
 * whose notify and exit only count calls, so no MIDI player is made and the test can see exactly
 * when the screen starts or stops its music.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameScreenTest {

    @Test
    public void startPassesTheLogosAndTheSoundQuestionToTheTitleMenu() {
        MainCanvas screen = Phone.screen();
        assertEquals(GameScreen.STATE_LOGOS, screen.getState());
        // Twenty frames leave menuIndex at 1. A single key press then skips the remaining logos,
        // and two more frames reach the sound question.
        Phone.frames(screen, 20);
        assertEquals(1, GameData.menuIndex);
        // a key skips the logos that are left
        Phone.press(screen, -5);
        Phone.frames(screen, 2);
        assertEquals(GameScreen.STATE_SOUND, screen.getState());

        // Key -7 at the question turns sound off, and the next frame opens the title page with the
        // start scene playing. TextLoader.loadTexts has read the 20 label lines for the menu
        // state.
        Phone.press(screen, -7);
        assertFalse(GameData.soundOn);
        Phone.frame(screen);
        assertEquals(GameScreen.STATE_MENU, screen.getState());
        assertEquals(GameScreen.PAGE_TITLE, screen.mode);
        assertSame(screen.startScene, screen.currentScene);
        assertEquals(20, screen.labelLines.length);

        // Going back to the question, key -6 turns sound on.
        screen.changeState(GameScreen.STATE_SOUND);
        Phone.press(screen, -6);
        assertTrue(GameData.soundOn);
    }

    @Test
    public void titleMenuCyclesBothWays() {
        MainCanvas screen = Phone.title();
        // Key -3 steps the title cursor back and wraps from 1 to 7, and key -4 steps it forward.
        // Choosing stage 2 opens the records page, and -7 returns to the title.
        Phone.press(screen, -3);
        assertEquals(7, screen.stage);
        Phone.press(screen, -4);
        assertEquals(1, screen.stage);
        Phone.press(screen, -4);
        assertEquals(2, screen.stage);
        Phone.press(screen, -5);
        assertEquals(GameScreen.PAGE_RECORDS, screen.mode);
        Phone.press(screen, -7);
        assertEquals(GameScreen.PAGE_TITLE, screen.mode);
    }

    @Test
    public void newGameShowsTheFirstStoryAndScrollsIt() {
        MainCanvas screen = Phone.title();
        // A new game resets a level index of 4 to 0, sets turnCounter to 3000 and sets item 0's
        // stock to 97. The next frame shows the camp in PHASE_1 with 16 story lines. Key -2
        // scrolls the story to offset 5.
        GameData.levelIndex = 4;
        Phone.press(screen, -5);
        assertEquals(0, GameData.levelIndex);
        assertEquals(3000, GameData.turnCounter);
        assertEquals(97, GameData.items[0].progress);
        Phone.frame(screen);
        assertEquals(GameScreen.STATE_CAMP, screen.getState());
        assertEquals(GameScreen.PHASE_1, screen.phase);
        assertEquals(16, screen.gutLines.length);
        Phone.frames(screen, 3);
        Phone.press(screen, -2);
        assertEquals(5, screen.scrollOffset);
    }

    @Test
    public void soundPageSwitchesTheSoundAndBackAppliesIt() {
        MainCanvas screen = Phone.title();
        // Two presses forward from stage 1 reach stage 3, which opens the sound page. On that page
        // -4 turns sound off and -3 turns it on.
        Phone.press(screen, -4);
        Phone.press(screen, -4);
        Phone.press(screen, -5);
        assertEquals(GameScreen.PAGE_SOUND, screen.mode);
        Phone.press(screen, -4);
        assertFalse(GameData.soundOn);
        Phone.press(screen, -3);
        assertTrue(GameData.soundOn);
        boolean[] played = new boolean[1];
        screen.currentScene = new Scene("/start.mid", false) {
            public void notify(boolean isDialog) {
                played[0] = true;
            }
        };
        Phone.press(screen, -7);
        assertEquals(GameScreen.PAGE_TITLE, screen.mode);
        assertTrue(played[0]);
    }

    @Test
    public void generalsListPagesAndOpensTheChosenText() {
        MainCanvas screen = Phone.title();
        // Three presses forward reach stage 4, which opens the generals page.
        for (int i = 0; i < 3; i++) {
            Phone.press(screen, -4);
        }
        Phone.press(screen, -5);
        assertEquals(GameScreen.PAGE_GENERALS, screen.mode);
        Phone.frames(screen, 3);
        // Twelve presses down leave the counter at 9 with the top at 3, so the counter stops at
        // the last entry and does not wrap. One press up gives 8.
        for (int i = 0; i < 12; i++) {
            Phone.press(screen, -2);
        }
        assertEquals(9, GameData.menuCounter);
        assertEquals(3, GameData.menuTop);
        Phone.press(screen, -1);
        assertEquals(8, GameData.menuCounter);

        // Choosing opens that general's text, whose heading becomes textLines[0]. One -7 closes
        // the text, and a second returns to the title.
        Phone.press(screen, -5);
        assertEquals(1, GameData.menuIndex);
        assertEquals("\u6b66\u5c06\u5217\u4f20 \u7b2c12\u7bc7", screen.textLines[0]);
        Phone.frames(screen, 3);
        Phone.press(screen, -7);
        assertEquals(0, GameData.menuIndex);
        Phone.frames(screen, 3);
        Phone.press(screen, -7);
        assertEquals(GameScreen.PAGE_TITLE, screen.mode);
    }

    @Test
    public void quitEndsTheMidletAndItsFrameLoop() throws Exception {
        // The emulator is started first through Phone.screen, and Phone.start then makes a new
        // midlet with its own screen. That screen's frame loop is started again here so that
        // quitting can be seen to stop it.
        Phone.screen();
        GameMIDlet midlet = Phone.start();
        midlet.screen.start();
        midlet.screen.enterState(GameScreen.STATE_MENU, (byte) 0);
        midlet.screen.paint(Phone.graphics);
        // Stage 7 with the select key quits, and the midlet stops being the current one. The first
        // sleep gives the loop time to end. The frame count must then stay unchanged over the next
        // 300 ms.
        midlet.screen.stage = 7;
        midlet.screen.keyPressed(-5);
        midlet.screen.paint(Phone.graphics);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        Thread.sleep(150);
        byte frame = GameData.frameCount;
        Thread.sleep(300);
        assertEquals(frame, GameData.frameCount);
    }

    @Test
    public void losingTheDisplayStopsTheMusicAndShowingItPlaysAgain() {
        MainCanvas screen = Phone.title();
        int[] calls = new int[2];
        screen.currentScene = new Scene("/start.mid", false) {
            public void notify(boolean isDialog) {
                calls[0]++;
            }

            public void exit() {
                calls[1]++;
            }
        };
        // Losing the display calls the scene's exit once and clears drawn. Showing it again calls
        // notify once. In battle, hiding the display also sets sub-mode 9.
        screen.drawn = true;
        screen.hideNotify();
        assertEquals(1, calls[1]);
        assertFalse(screen.drawn);
        screen.showNotify();
        assertEquals(1, calls[0]);

        screen.changeState(GameScreen.STATE_BATTLE);
        screen.hideNotify();
        assertEquals(9, screen.subMode);
    }

    @Test
    public void battleSubModesPickTheActingUnitsAndTheirScenes() {
        MainCanvas screen = Phone.screen();
        GameData.levelIndex = 0;
        // readMapSize and resetCamera ready level 0's map before the turn starts. Two units are
        // then spawned: slot 0 with placement 0 at row 2, col 3, and slot 1 with placement 1 and
        // class 12 at row 8, col 9.
        screen.textLoader.readMapSize();
        screen.textLoader.resetCamera();
        screen.resetTurn();
        GameData.spawnUnit(2, 3, 0, 0, 1, 0, -1, 0);
        GameData.spawnUnit(8, 9, 1, 12, 1, 1, -1, 0);
        GameData.pendingCount = 2;
        GameData.selectedIndex = 0;
        GameData.menuCounter = 0;
        screen.changeState(GameScreen.STATE_BATTLE);
        screen.flipped = false;
        // Sub-mode 1 makes the placement-1 unit act, and mapRowMax and mapScrollMax take its row 8
        // and col 9.
        screen.switchMode((byte) 1);
        assertSame(GameData.unitSlots[1], GameData.activeUnit);
        assertEquals(8, GameData.mapRowMax);
        assertEquals(9, GameData.mapScrollMax);

        // no enemy is left to act: the side changes and the round ends
        screen.switchMode((byte) 1);
        assertEquals(7, screen.subMode);
        assertTrue(screen.flipped);
        assertEquals(1, GameData.roundCount);
        assertSame(GameData.unitSlots[0], GameData.activeUnit);
        assertFalse(GameData.unitSlots[1].active);
        // The acting unit is now slot 0 at col 3, so the camera target is 3*24 + 12 = 84.
        assertEquals(84, GameData.cameraTargetX);

        screen.flipped = false;
        // With target slot 1, sub-mode 8 sets mapRowMax again to that unit's row, 8. Sub-mode 10
        // puts the cursor on slot 0's row, 2.
        GameData.targetSlot = 1;
        GameData.mapRowMax = 0;
        screen.switchMode((byte) 8);
        assertEquals(8, GameData.mapRowMax);
        screen.switchMode((byte) 10);
        assertEquals(2, GameData.cursorUnitRow);
        // Sub-mode 12 switches to the record scene and 11 to the score scene.
        screen.switchMode((byte) 12);
        assertSame(screen.recordScene, screen.currentScene);
        screen.switchMode((byte) 11);
        assertSame(screen.scoreScene, screen.currentScene);
        screen.initGameData();
        // After initGameData, item 2's stock is set to 0, and sub-mode 5 leaves item 2 out of the
        // list it fills.
        GameData.items[2].progress = 0;
        screen.switchMode((byte) 5);
        assertEquals(4, GameData.menuState);
        assertArrayEquals(new byte[]{0, 1, 3, 4, -1}, java.util.Arrays.copyOf(GameData.slotCommands, 5));
    }

    @Test
    public void campPhasesFillTheirLists() {
        MainCanvas screen = Phone.screen();
        screen.initGameData();
        screen.changeState(GameScreen.STATE_CAMP);
        // PHASE_5 with no temporary units picks no unit. Once unit 1 is marked removed, the list
        // starts with index 1 and the acting unit is temporary unit 0.
        screen.switchMode(GameScreen.PHASE_5);
        assertNull(GameData.activeUnit);
        GameData.addTempUnit(0, 1);
        GameData.addTempUnit(7, 1);
        GameData.tempUnits[1].removed = true;
        screen.switchMode(GameScreen.PHASE_5);
        assertEquals(1, GameData.tempSlotCommands[0]);
        assertSame(GameData.tempUnits[0], GameData.activeUnit);
        // PHASE_4 opens a list with menuState 1. PHASE_3 opens one with menuState 4, and after
        // activeUnit is cleared it picks temporary unit 0 again.
        screen.switchMode(GameScreen.PHASE_4);
        assertEquals(1, GameData.menuState);
        GameData.activeUnit = null;
        screen.switchMode(GameScreen.PHASE_3);
        assertEquals(4, GameData.menuState);
        assertSame(GameData.tempUnits[0], GameData.activeUnit);
    }
}
