import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator without a window, and drives a screen the way the phone
 * does: key presses and releases, then a painted frame.
 */
public class Phone {

    static GameMIDlet midlet;
    static Graphics graphics;

    static GameMIDlet start() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        GameMIDlet started = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // the test paints the frames itself
        started.screen.stopThread();
        return started;
    }

    // a new screen of the running game, at the start
    static MainCanvas screen() {
        if (midlet == null) {
            midlet = start();
            graphics = Image.createImage(240, 320).getGraphics();
        }
        GameData.menuIndex = 0;
        GameData.menuCounter = 0;
        return new MainCanvas(midlet);
    }

    // a new screen on the title menu
    static MainCanvas title() {
        MainCanvas screen = screen();
        screen.enterState(GameScreen.STATE_MENU, (byte) 0);
        frame(screen);
        return screen;
    }

    static void frame(MainCanvas screen) {
        screen.paint(graphics);
    }

    static void frames(MainCanvas screen, int count) {
        for (int i = 0; i < count; i++) {
            frame(screen);
        }
    }

    // presses and releases a key, then paints the frame that reads it
    static void press(MainCanvas screen, int keyCode) {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        frame(screen);
    }
}
