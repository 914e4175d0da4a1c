/*
 * Coroutine block that stores one boolean in SharedPreferences. invoke builds a fresh copy through
 * create with the new continuation and runs it at once. invokeSuspend rethrows a failed resume
 * result, then writes key and value and returns Unit.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class PutBooleanContinuation extends SuspendBlock implements BinaryCallable {
    public final String key;
    public final SharedPreferencesPigeonOptions options;
    public final boolean value;
    public final PreferencesStore registrar;

    public PutBooleanContinuation(PreferencesStore registrar, SharedPreferencesPigeonOptions options, String key, boolean value, Continuation continuation) {
        super(2, continuation);
        this.registrar = registrar;
        this.options = options;
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PutBooleanContinuation) this.create((TaskScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new PutBooleanContinuation(this.registrar, this.options, this.key, this.value, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        // Looks up the preferences for these options and saves with apply, which updates memory at
        // once and writes to disk in the background, so the block never suspends.
        PreferencesStore.sharedPreferences(this.registrar, this.options).edit().putBoolean(this.key, this.value).apply();
        return Unit.INSTANCE;
    }
}
