import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of size x size pixels cut from one image, a strip that runs across, or down when
 * vertical is true. The sprite takes count frames from frame first on, so several sprites can
 * share one image.
 */
public class Sprite {

    public int size;
    Image[] frames;

    public Sprite(String path, int count, int first, int size, boolean vertical) {
        this.size = size;
        Image[] cells = GameData.sliceImages(vertical ? first + count : 1, vertical ? 1 : first + count,
                size, size, GameData.loadImage(path));
        frames = new Image[count];
        System.arraycopy(cells, first, frames, 0, count);
    }

    // draws the frame centred on x, y, mirrored when flip is true
    public void draw(int frame, Graphics g, int x, int y, boolean flip) {
        g.drawRegion(frames[frame], 0, 0, size, size, flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0,
                x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void draw(Graphics g, int x, int y, boolean flip) {
        draw(0, g, x, y, flip);
    }

    // draws frame 0 with its top left corner at x, y, or when flipped mirrored and standing left
    // of x
    public void drawFlipped(Graphics g, int x, int y, boolean flip) {
        g.drawRegion(frames[0], 0, 0, size, size, flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0,
                x, y, Graphics.TOP | (flip ? Graphics.RIGHT : Graphics.LEFT));
    }
}
