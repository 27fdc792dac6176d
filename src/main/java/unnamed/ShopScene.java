/*
 * Draws and drives a shop screen with nine goods and a start button, all addressed through
 * selectedIndex: 0 to 4 are the top row, 5 to 8 the second row, and 9 the start button. render
 * shows the name image, info image, price and owned count of the highlighted goods. While the
 * start button is highlighted, it shows the goods remembered in chosenIndex instead, and tick
 * animates the pointer drawn over the current goods. Fire on a goods removes this scene and asks
 * the engine to buy it, while fire on the start button releases the images and switches to a
 * confirm scene. loadImages must run before render or unloadImages.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.bravaro.ftxz.main.GameEngine;

public final class ShopScene implements Scene {
    private GameEngine game;
    private Image background;
    private Image numberSheet;
    private Image chooseImage;
    private Image pointImage;
    private Image[][] goodsImages;
    private Image[] buttonImages;
    private Image tvIcon;
    private Image pressOkImage;
    private int selectedIndex;
    /**
     * Goods shown while the start button is highlighted; it is set only when the selection moves
     * from a goods to index 9.
     */
    private int chosenIndex;
    /**
     * Pointer animation frame from 0 to 3, advanced by tick.
     */
    private int frame;

    public ShopScene(GameEngine gameEngine) {
        this.game = gameEngine;
    }

    public final void render(Graphics g) {
        g.drawImage(this.background, 0, 0, 0);
        
        // Anchor 3 is HCENTER | VCENTER and 40 is BOTTOM | RIGHT, so the button image ends at
        // (398, 509) and the choose frame is centred there.
        if (this.selectedIndex == 9) {
            g.drawImage(goodsImages[this.chosenIndex][0], 92, 97, 3);
            g.drawImage(goodsImages[this.chosenIndex][1], 64, 127, 0);
            drawPrice(this.chosenIndex, g);
            // Digits are drawn from numberSheet, whose glyphs follow "0123456789." and are each 19
            // by 16 pixels.
            TextRenderer.drawText(g, this.numberSheet, String.valueOf(GameEngine.goodsCounts[this.chosenIndex]), "0123456789.", 214, 98, 19, 16, 3, 0, 0);
            g.drawImage(buttonImages[1], 398, 509, 40);
        } else {
            g.drawImage(goodsImages[this.selectedIndex][0], 92, 97, 3);
            g.drawImage(goodsImages[this.selectedIndex][1], 64, 127, 0);
            drawPrice(this.selectedIndex, g);
            TextRenderer.drawText(g, this.numberSheet, String.valueOf(GameEngine.goodsCounts[this.selectedIndex]), "0123456789.", 214, 98, 19, 16, 3, 0, 0);
            g.drawImage(buttonImages[0], 398, 509, 40);
        }
        
        if (this.selectedIndex < 5) {
            // frame * 100 picks one 100 by 90 cell of the pointer strip. Columns are 114 pixels
            // apart starting at x 144, and the rows sit at y 302 and 426; for example, index 7
            // draws at (372, 426).
            g.drawRegion(this.pointImage, this.frame * 100, 0, 100, 90, 0, 144 + this.selectedIndex * 114, 302, 40);
            g.drawImage(this.chooseImage, 144 + this.selectedIndex * 114, 302, 3);
        } else if (this.selectedIndex < 9) {
            g.drawRegion(this.pointImage, this.frame * 100, 0, 100, 90, 0, 144 + (this.selectedIndex - 5) * 114, 426, 40);
            g.drawImage(this.chooseImage, 144 + (this.selectedIndex - 5) * 114, 426, 3);
        } else {
            g.drawImage(this.chooseImage, 398, 509, 3);
        }
    }
    
    private void drawPrice(int index, Graphics g) {
        int x = 0, y = 0;
        // Each goods has its own price position; any other index would draw at (0, 0).
        switch (index) {
            case 0: x = 280; y = 166; break;
            case 1: x = 245; y = 166; break;
            case 2: x = 64; y = 166; break;
            case 3: x = 490; y = 132; break;
            case 4: x = 195; y = 166; break;
            case 5: x = 430; y = 130; break;
            case 6: x = 64; y = 166; break;
            case 7: x = 370; y = 132; break;
            case 8: x = 340; y = 133; break;
        }
        
        TextRenderer.drawText(g, this.numberSheet, GameEngine.goodsInfo[index][1], "0123456789.", x, y, 19, 16, 0, 0, 0);
        // x moves past the price digits at 19 pixels each, so "120" moves it 57 pixels; y then
        // rises by 5 for the icon and dot.
        x += GameEngine.goodsInfo[index][1].length() * 19;
        y -= 5;
        g.drawImage(this.tvIcon, x, y + 3, 0);
        TextRenderer.drawText(g, this.numberSheet, ".", "0123456789.", x + 54, y + 5, 19, 16, 0, 0, 0);
        
        // When the price ends past x 400, the press-OK image moves to a new line at y 166, drawn
        // at x 62 (-11 + 73).
        if (x > 400) {
            x = -11;
            y = 166;
        }
        g.drawImage(this.pressOkImage, x + 48 + 25, y + 1, 0);
    }

    public final void loadImages() {
        try {
            this.background = Image.createImage("/shop/back.png");
            this.chooseImage = Image.createImage("/shop/choose.png");
            this.pointImage = Image.createImage("/shop/point.png");
            this.numberSheet = Image.createImage("/shop/number.png");
            this.tvIcon = Image.createImage("/shop/tv_dou.png");
            this.pressOkImage = Image.createImage("/shop/press_ok.png");
            
            // Each of the nine goods has a name image in slot 0 and an info image in slot 1.
            this.goodsImages = new Image[9][2];
            for (int i = 0; i < 9; i++) {
                this.goodsImages[i][0] = Image.createImage(new StringBuffer("/shop/goods_name_").append(i).append(".png").toString());
                this.goodsImages[i][1] = Image.createImage(new StringBuffer("/shop/goods_info_").append(i).append(".png").toString());
            }
            
            this.buttonImages = new Image[2];
            this.buttonImages[0] = Image.createImage("/shop/btn_start_uc.png");
            this.buttonImages[1] = Image.createImage("/shop/btn_start_c.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
                // Up from the start button goes to 7; up from the second row goes to the same
                // column in the top row (index minus 5).
                if (this.selectedIndex > 8) {
                    this.selectedIndex -= 2;
                } else if (this.selectedIndex > 4) {
                    this.selectedIndex -= 5;
                }
                break;
            case -2:
                // Down adds 5 in the top row but clamps index 4 to 8, because the second row has
                // only four goods. Down from the second row remembers the goods and moves to the
                // start button.
                if (this.selectedIndex < 5) {
                    this.selectedIndex += 5;
                    if (this.selectedIndex > 8) this.selectedIndex = 8;
                } else if (this.selectedIndex < 9) {
                    this.chosenIndex = this.selectedIndex;
                    this.selectedIndex = 9;
                }
                break;
            case -3:
                // Left steps back through all positions and stops at 0.
                if (this.selectedIndex > 0) this.selectedIndex--;
                break;
            case -4:
                // Left and right walk through all ten positions in order, crossing from one row
                // into the next; right from the last goods saves it as down from row two does.
                if (this.selectedIndex == 8) this.chosenIndex = 8;
                if (this.selectedIndex < 9) this.selectedIndex++;
                break;
            case -5:
                if (this.selectedIndex == 9) {
                    // The images are released before the confirm scene is built, and this scene is
                    // passed to it.
                    this.game.playSound(this.game.clickSound);
                    unloadImages();
                    ConfirmScene confirmScene = new ConfirmScene(this.game, 2, this);
                    this.game.setScene(confirmScene);
                } else {
                    // The choice is published in GameEngine.selectedGoods, and the scene is
                    // removed before the purchase starts.
                    GameEngine.selectedGoods = this.selectedIndex;
                    this.game.removeScene(this);
                    this.game.playSound(this.game.clickSound);
                    this.game.purchaseGoods(GameEngine.selectedGoods);
                }
                break;
            case -31:
            case -7:
            // These three key codes play the click sound and go back to the main menu.
            case 48:
                this.game.playSound(this.game.clickSound);
                MainMenuScene menuScene = new MainMenuScene(this.game);
                this.game.setScene(menuScene);
                break;
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void tick() {
        this.frame++;
        // The pointer cycles through four frames: 0, 1, 2, 3, then 0 again.
        if (this.frame > 3) this.frame = 0;
    }

    public final void unloadImages() {
        this.background = null;
        this.numberSheet = null;
        this.chooseImage = null;
        this.pointImage = null;
        this.tvIcon = null;
        this.pressOkImage = null;
        
        // Assumes loadImages has run, because both arrays are dereferenced. Every image is dropped
        // before System.gc() is requested.
        for (int i = 0; i < this.buttonImages.length; i++) {
            this.buttonImages[i] = null;
        }
        this.buttonImages = null;
        
        for (int i = 0; i < this.goodsImages.length; i++) {
            this.goodsImages[i][0] = null;
            this.goodsImages[i][1] = null;
        }
        this.goodsImages = null;
        
        System.gc();
    }
}
