/*
 * Forwards every message on this channel to the owning GameSession's onMessage.
 */
package unnamed;

final class GameChannel extends Channel {

	public GameChannel(int i, SocketClient manager) {
		super(i, manager);
	}

	protected final void handle(int cmdId, ValueBuffer buffer) {
		((GameSession) super.manager).onMessage(cmdId, buffer);
	}
}
