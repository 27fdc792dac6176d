/*
 * Base for id-keyed handlers of a SocketClient: construction registers the instance in the
 * client's map, unregister removes it and drops the client, and send hands values to sendFrame
 * with 2 and this id.
 */
package unnamed;

public abstract class Channel {

    public Channel(int handlerId, SocketClient manager) {
        this.manager = manager;
        id = new Integer(handlerId);
        this.manager.map.put(id, this);
    }

    protected final void unregister() {
        manager.map.remove(id);
        manager = null;
    }

    protected abstract void handle(int i, ValueBuffer valuebuffer);

    public final void send(int i, ValueBuffer valuebuffer) {
        // After unregister, manager is null, so calling send then throws a NullPointerException.
        manager.sendFrame(2, id.intValue(), i, valuebuffer);
    }

    private Integer id;
    public SocketClient manager;
}
