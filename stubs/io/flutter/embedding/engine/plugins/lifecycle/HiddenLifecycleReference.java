// Stand-in for the Flutter engine's HiddenLifecycleReference (not served): it holds the lifecycle
// it is given.
package io.flutter.embedding.engine.plugins.lifecycle;

public class HiddenLifecycleReference {
    private final Object lifecycle;

    public HiddenLifecycleReference(Object lifecycle) {
        this.lifecycle = lifecycle;
    }
}
