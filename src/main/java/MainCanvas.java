import javax.microedition.lcdui.Graphics;

/**
 * The game's screen: loads the art that GameScreen draws and paints the state. The battle map
 * and the camp screens are not part of this program, so their states paint nothing.
 */
public class MainCanvas extends GameScreen {

    public MainCanvas(GameMIDlet midlet) {
        super(midlet);
        frameImage = GameData.loadImage("/frame.png");
        splashImage = GameData.loadImage("/splash.png");
        barTileImage = GameData.loadImage("/bar_tile.png");
        barEndImage = GameData.loadImage("/bar_end.png");

        cursorSprite = new Sprite("/scroll.png", 3, 0, 40, true);
        cornerTop = new Sprite("/corner.png", 1, 0, 16, false);
        cornerBottom = new Sprite("/corner.png", 1, 1, 16, false);
        scrollUpArrow = new Sprite("/arrow.png", 2, 0, 16, false);
        scrollDownArrow = new Sprite("/arrow.png", 2, 2, 16, false);
        navArrow = new Sprite("/nav_arrow.png", 1, 0, 16, false);
        animIcon = new Sprite("/icon.png", 8, 0, 48, false);

        textLoader = new TextLoader(this);

        startScene = new Scene("/start.mid", false);
        recordScene = new Scene("/record.mid", true);
        scoreScene = new Scene("/score.mid", true);
    }

    protected void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        switch (getState()) {
            case STATE_LOGOS:
                drawLogoSlideshow(graphics);
                break;

            case STATE_LOADING:
                drawLoading(graphics);
                break;

            case STATE_SOUND:
                drawSoundQuestion(graphics);
                break;

            case STATE_MENU:
                drawCurrent(graphics);
                break;

            case STATE_CAMP:
                if (phase == PHASE_1) {
                    drawStory(graphics);
                }
                break;
        }
    }

    // the loading screen, then the state that enterState asked for
    void drawLoading(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(GameData.getText(0), 120, 140, Graphics.TOP | Graphics.HCENTER);
        loadingSprite.draw(GameData.frameCount / 2 % 2, graphics, 120, 190, false);

        if (actionId == STATE_BATTLE && actionArg == 1) {
            loadGame();
        } else if (actionId == STATE_MENU) {
            setScene(startScene);
        }
        changeState(actionId);
        switchMode(actionArg);
    }

    // the level's story in a box that opens as the title pages' boxes do
    void drawStory(Graphics graphics) {
        if (!drawn) {
            drawBackground(graphics);

            drawn = drawDialogBox(graphics, 17, 7, 2);

            layoutBounds[0] += 5;
            layoutBounds[1] += 5;
            layoutBounds[2] -= 25;
            layoutBounds[3] -= 10;
        }
        drawScrollList(graphics, gutLines, 18, 120, drawn);
    }
}
