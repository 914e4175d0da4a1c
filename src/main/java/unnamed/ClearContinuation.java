/*
 * Continuation frame for a suspended SharedPreferencesApiRegistrar.clear call: when resumed, it
 * keeps the incoming value in result, sets the top bit of label and passes itself back to clear
 * with both other arguments null.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;

public final class ClearContinuation extends SuspendFrame {
    public int label;
    public Object result;
    public final SharedPreferencesApiRegistrar registrar;

    public ClearContinuation(SharedPreferencesApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // set the sign bit of the state label before re-entering clear
        this.label = this.label | Integer.MIN_VALUE;
        return this.registrar.clear(null, null, this);
    }
}
