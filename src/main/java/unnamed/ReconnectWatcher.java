/*
 * Polls the session every five minutes, reconnecting while its state is 3 and ending once it is 1;
 * state 2 only waits.
 */
package unnamed;

final class ReconnectWatcher implements Runnable {

	ReconnectWatcher(GameCanvas gamecanvas) {
		game = gamecanvas;
	}

	public final void run() {
		do {
			if (game.session.getState() == 3)
				GameCanvas.reconnect(game);
			else if(game.session.getState() == 1)
				break;
			try {
				Thread.sleep(300000L);
			} catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}
		} while (true);
	}

	private GameCanvas game;
}
