package unnamed;

/**
 * Callback interface for game events.
 */
public interface GameCallback {

    /**
     * Lifecycle and message events for the game.
     */
    void onLoggedIn();

    void showArchive(String save);

    void onPurchaseDone();

    void onExit();
}
