/*
 * Continuation for a suspending remove call on the registrar. invokeSuspend stores the resumed
 * value, sets the top bit of label, and calls remove again with a null first argument and this
 * object, so the call runs again with its saved state.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;

public final class RemovePreferenceContinuation extends ContinuationBase {
    public Object result;
    public final SharedPreferencesApiRegistrar registrar;
    public int label;

    public RemovePreferenceContinuation(SharedPreferencesApiRegistrar sharedPreferencesApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesApiRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.registrar.remove(null, this);
    }
}
