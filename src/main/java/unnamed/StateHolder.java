/*
 * Holds a handler, a scope and a private lock, plus a volatile instance slot left null here for
 * other code to fill.
 */
package unnamed;

public final class StateHolder {
    public final KPropertyMarker handler;
    public final TaskScope scope;
    public final Object lock;
    public volatile HeldValue instance;

    public StateHolder(KPropertyMarker initializer, TaskScope scope) {
        super();
        this.handler = initializer;
        this.scope = scope;
        this.lock = new Object();
    }
}
