import javax.microedition.lcdui.Canvas;

/**
 * The canvas that GameScreen draws on. It takes the whole screen, so the soft keys reach
 * keyPressed.
 */
public abstract class BaseCanvas extends Canvas {

    public BaseCanvas() {
        setFullScreenMode(true);
    }
}
