package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Game Scene Interface
 * Defines the contract for all game screens/scenes.
 */
public interface Scene {

    /**
     * Render the scene on screen
     * @param g Graphics context
     */
    void render(Graphics g);

    /**
     * Load scene resources
     */
    void loadImages();

    /**
     * Unload scene resources
     */
    void unloadImages();

    /**
     * Handle key press
     * @param keyCode Key code
     */
    void handleKey(int keyCode);

    /**
     * Handle key release
     * @param keyCode Key code
     */
    void handleKeyReleased(int keyCode);

    /**
     * Update scene animation
     */
    void tick();
}
