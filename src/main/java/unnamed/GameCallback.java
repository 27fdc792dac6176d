package unnamed;

/**
 * Callback interface for game events.
 */
public interface GameCallback {

    /**
     * Lifecycle and message events for the game.
     */
    void onStart();

    void onMessage(String msgType);

    void onLoading();

    void onExit();
}
