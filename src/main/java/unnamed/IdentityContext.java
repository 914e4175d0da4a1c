/*
 * A context element that is its own key, so a lookup by this key finds it and removing this key
 * drops it. Adding another context returns this element alone when that context is empty;
 * otherwise it folds that context, starting from this element.
 */
package unnamed;

public final class IdentityContext implements ContextElement, ContextKey {
    public static final IdentityContext INSTANCE = new IdentityContext();

    @Override
    public final Object fold(Object initial, TwoArgFunction operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final ExecutionContext plus(ExecutionContext context) {
        // Reference check against the shared empty instance, so no fold runs for it.
        if (context == EmptyContext.INSTANCE) {
            return this;
        }
        return (ExecutionContext) context.fold(this, new ContextCombiner(1));
    }

    @Override
    public final ContextElement get(ContextKey key) {
        return ContextElementDefaults.get(this, key);
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }

    @Override
    public final ExecutionContext minusKey(ContextKey key) {
        return ContextElementDefaults.minusKey(this, key);
    }
}
