package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.bravaro.ftxz.main.GameEngine;

/**
 * A yes/no question. Type 2 (from the shop) asks to start: yes starts a game, no returns to the
 * scene it was handed. Type 7 is the game over: it shows the game's coins and distance over the
 * game, submits the score and saves; yes starts a new game, no returns to the main menu.
 */
public final class ConfirmScene implements Scene {
    private GameEngine game;
    private int type;
    private Scene back;
    private Image background;
    private Image chooseImage;
    private Image numberSheet;
    private Image[] buttonImages;
    private int selectedIndex;

    public ConfirmScene(GameEngine gameEngine, int type, Scene back) {
        this.game = gameEngine;
        this.type = type;
        this.back = back;
        if (type == 7) {
            // For type 7, back must be a Game, or the cast fails. The score is submitted and the
            // save written once, when the scene is built, not each time it is shown.
            this.game.sdk.submitScore(((Game) back).stage, GameEngine.distance);
            this.game.saveGame();
        }
    }

    public final void render(Graphics g) {
        if (this.type == 7) {
            // The game stays drawn under the result box.
            this.back.render(g);
        }
        g.drawImage(this.background, 320, 265, 3);
        if (this.type == 7) {
            // Anchor 3 centres the text on (320, 200) using 19 by 16 cells. The distance is drawn
            // 50 px lower.
            TextRenderer.drawText(g, this.numberSheet, String.valueOf(((Game) this.back).coins), "0123456789.", 320, 200, 19, 16, 3, 0, 0);
            TextRenderer.drawText(g, this.numberSheet, String.valueOf(GameEngine.distance), "0123456789.", 320, 250, 19, 16, 3, 0, 0);
        }
        for (int i = 0; i < 2; i++) {
            // The yes button is centred at x 240 and the no button at x 400.
            g.drawImage(this.buttonImages[i], 240 + i * 160, 340, 3);
        }
        g.drawImage(this.chooseImage, 240 + this.selectedIndex * 160, 340, 3);
    }

    public final void loadImages() {
        this.background = GameEngine.loadImage("/confirm/back_" + this.type + ".png");
        this.chooseImage = GameEngine.loadImage("/confirm/choose.png");
        this.numberSheet = GameEngine.loadImage("/shop/number.png");
        this.buttonImages = new Image[] {GameEngine.loadImage("/confirm/btn_yes.png"), GameEngine.loadImage("/confirm/btn_no.png")};
    }

    public final void unloadImages() {
        this.background = null;
        this.chooseImage = null;
        this.numberSheet = null;
        this.buttonImages = null;
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // Left selects yes and right selects no. Other keys are ignored.
            case -3:
                this.selectedIndex = 0;
                break;
            case -4:
                this.selectedIndex = 1;
                break;
            case -5:
                this.game.playSound(this.game.clickSound);
                // The game shown under a game over is left for good, so its images are freed.
                if (this.type == 7) {
                    this.game.removeScene(this.back);
                }
                if (this.selectedIndex == 0) {
                    // Yes always starts a fresh Game, for both types.
                    this.game.setScene(new Game(this.game));
                } else if (this.type == 7) {
                    this.game.setScene(new MainMenuScene(this.game));
                } else {
                    // Type 2 goes back to the scene it came from, and setScene loads that scene's
                    // images again.
                    this.game.setScene(this.back);
                }
                break;
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void tick() {
    }
}
