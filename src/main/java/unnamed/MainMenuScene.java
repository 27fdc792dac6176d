/*
 * Shows the main menu's two buttons, start and exit, with a cursor image drawn over the selected
 * one. Up or down moves the cursor and fire acts on it: start hands a new ShopScene to the
 * engine's setScene, which loads its images, and exit ends the MIDlet. tick and key release do
 * nothing, so only key presses change what is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.bravaro.ftxz.main.GameEngine;

/** The main menu: start (opens the shop) and exit, chosen with up and down. */
public final class MainMenuScene implements Scene {
    private GameEngine game;
    private Image background;
    private Image chooseImage;
    private Image[] buttonImages;
    private int selectedIndex;

    public MainMenuScene(GameEngine gameEngine) {
        this.game = gameEngine;
    }

    public final void render(Graphics g) {
        g.drawImage(this.background, 0, 0, 0);
        for (int i = 0; i < 2; i++) {
            // Anchor 3 is HCENTER | VCENTER, so the buttons are centred on x 320, start at y 300
            // and exit at 380.
            g.drawImage(this.buttonImages[i], 320, 300 + i * 80, 3);
        }
        g.drawImage(this.chooseImage, 320, 300 + this.selectedIndex * 80, 3);
    }

    public final void loadImages() {
        this.background = GameEngine.loadImage("/menu/back.png");
        this.chooseImage = GameEngine.loadImage("/menu/choose.png");
        this.buttonImages = new Image[] {GameEngine.loadImage("/menu/btn_start.png"), GameEngine.loadImage("/menu/btn_exit.png")};
    }

    public final void unloadImages() {
        this.background = null;
        this.chooseImage = null;
        this.buttonImages = null;
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case -2:
                // With two buttons, 1 - index flips 0 and 1, so up and down both just toggle and
                // the cursor wraps.
                this.selectedIndex = 1 - this.selectedIndex;
                break;
            case -5:
                this.game.playSound(this.game.clickSound);
                if (this.selectedIndex == 0) {
                    this.game.setScene(new ShopScene(this.game));
                } else {
                    this.game.midlet.notifyDestroyed();
                }
                break;
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void tick() {
    }
}
