import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    MainCanvas screen;

    // the screen is made once; each start shows it and runs its frame loop
    protected void startApp() {
        if (screen == null) {
            screen = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(screen);
        screen.start();
    }

    // the frame loop rests until startApp runs again
    protected void pauseApp() {
        screen.stopThread();
    }

    protected void destroyApp(boolean unconditional) {
        screen.stopThread();
    }

    // title entry 7
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
