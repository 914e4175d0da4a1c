/*
 * Suspending two-argument function that stores one long under a key in the SharedPreferences
 * chosen by the given options. invoke makes a fresh copy bound to the supplied continuation and
 * runs it at once, and that copy carries the same store, options, key and value.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SetLongContinuation extends SuspendLambdaBase implements BinaryFunction {
    public final SharedPreferencesStore store;
    public final SharedPreferencesPigeonOptions options;
    public final String key;
    public final long value;

    public SetLongContinuation(SharedPreferencesStore store, SharedPreferencesPigeonOptions options, String key, long value, Continuation continuation) {
        super(2, continuation);
        this.store = store;
        this.options = options;
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SetLongContinuation) create((TaskScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        // The first argument is ignored; only the continuation differs between copies.
        return new SetLongContinuation(this.store, this.options, this.key, this.value, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown before anything is written.
        ResultKt.throwOnFailure(result);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting success.
        SharedPreferencesStore.getSharedPreferences(this.store, this.options).edit().putLong(this.key, this.value).apply();
        return Unit.INSTANCE;
    }
}
