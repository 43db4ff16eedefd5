import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A piece of music, an MMAPI player over a MIDI resource. A modal scene is a one-shot jingle and
 * any other loops. Where the phone has no sound device the player fails, and the scene stays
 * silent while the game goes on.
 */
public class Scene {

    public boolean modal;
    String path;
    Player player;

    public Scene(String path, boolean modal) {
        this.path = path;
        this.modal = modal;
    }

    // readies the player, made once and kept for the next time the scene comes back
    public void enter() {
        if (player != null) {
            return;
        }
        try {
            player = Manager.createPlayer(GameData.openResourceStream(path), "audio/midi");
            player.setLoopCount(modal ? 1 : -1);
            player.prefetch();
        } catch (Exception e) {
            player = null;
        }
    }

    // plays it
    public void notify(boolean isDialog) {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    // stops it and winds it back to its start
    public void exit() {
        try {
            if (player != null) {
                player.stop();
                player.setMediaTime(0);
            }
        } catch (Exception e) {
        }
    }
}
