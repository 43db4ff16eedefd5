import java.io.DataInputStream;
import java.util.Vector;

/**
 * Reads the game's texts for the screen, and readies the level that a saved battle goes on in.
 */
public class TextLoader {

    GameScreen screen;

    public TextLoader(GameScreen screen) {
        this.screen = screen;
    }

    // a text resource as its lines: 16-bit chars after a BOM, each line ended by \r\n
    public String[] readLines(String path) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            DataInputStream dis = GameData.openResourceStreamChecked(path);
            try {
                while (true) {
                    char c = dis.readChar();
                    if (c == '\n') {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append(c);
                    }
                }
            } finally {
                dis.close();
            }
        } catch (Exception e) {
            // the end of the text, or a missing one
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // loads the texts that the state about to be shown draws
    public void loadTexts(byte state) {
        if (state == GameScreen.STATE_MENU) {
            screen.labelLines = readLines("/label.txt");
            screen.introLines = readLines("/intro.txt");
        }
    }

    // the saved level's map size, rows and columns, two bytes a level in /map.dat
    public void readMapSize() {
        try {
            DataInputStream dis = GameData.openResourceStream("/map.dat");
            dis.skip(GameData.levelIndex * 2);
            GameData.mapRows = dis.readByte();
            GameData.mapCols = dis.readByte();
            dis.close();
        } catch (Exception e) {
            GameData.printDebug("load fail map");
        }
    }

    // the camera's limits on that map, and the camera back at its top left corner
    public void resetCamera() {
        GameData.viewMaxX = Math.max(0, GameData.mapCols * 24 - 240);
        GameData.viewMaxY = Math.max(0, GameData.mapRows * 24 - GameData.viewHeight);
        GameData.cameraX = 0;
        GameData.cameraY = 0;
    }
}
