/*
 * Resumption state for SharedPreferencesApiRegistrar.setBool: it keeps the resumed result and a
 * label, and on each resumption calls setBool again with null, false and itself.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetBoolContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public final SharedPreferencesApiRegistrar registrar;

    public SetBoolContinuation(SharedPreferencesApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit is set here; the lower bits of label are kept.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.setBool(null, false, this);
    }
}
