/*
 * One suspend lambda class serves three preference writes chosen by caseId: cases 0 and 1 store a
 * String value, and case 2 stores a List encoded to a string. invoke makes a fresh copy through
 * create for the given completion and runs invokeSuspend with Unit. invokeSuspend rethrows a
 * failed result, gets the preferences for the stored options from the backend, puts the string
 * under the key and calls apply. Each case returns Unit directly, with no suspension point.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SetStringContinuation extends SuspendLambdaBase implements TwoArgFunction {
    /**
     * 0 or 1 means value is a String, 2 means a List; the casts in create and invokeSuspend depend
     * on this, and a mismatch throws ClassCastException.
     */
    public final int caseId;
    public final PreferencesBackend store;
    public final Object value;
    public final SharedPreferencesPigeonOptions options;
    public final String key;

    public SetStringContinuation(PreferencesBackend backend, SharedPreferencesPigeonOptions sharedPreferencesPigeonOptions, String keyName, String stringValue, Continuation continuation, int caseId) {
        super(2, continuation);
        this.caseId = caseId;
        this.store = backend;
        this.options = sharedPreferencesPigeonOptions;
        this.key = keyName;
        this.value = stringValue;
    }

    /**
     * Taking a List fixes caseId to 2.
     */
    public SetStringContinuation(PreferencesBackend backend, List list, SharedPreferencesPigeonOptions sharedPreferencesPigeonOptions, String keyName, Continuation continuation) {
        super(2, continuation);
        this.caseId = 2;
        this.store = backend;
        this.value = list;
        this.options = sharedPreferencesPigeonOptions;
        this.key = keyName;
    }

    @Override
    public final Object invoke(Object scopeObject, Object completionObject) {
        int i = this.caseId;
        CoroutineScopeBase scope = (CoroutineScopeBase) scopeObject;
        Continuation completion = (Continuation) completionObject;
        // All three branches do the same thing; the case only matters later in create and
        // invokeSuspend.
        switch (i) {
            case 0:
                return ((SetStringContinuation) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((SetStringContinuation) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SetStringContinuation) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        int i = this.caseId;
        Object value = this.value;
        switch (i) {
            case 0: {
                PreferencesBackend backend = this.store;
                SharedPreferencesPigeonOptions sharedPreferencesPigeonOptions = this.options;
                String keyName = this.key;
                String stringValue = (String) value;
                return new SetStringContinuation(backend, sharedPreferencesPigeonOptions, keyName, stringValue, completion, 0);
            }
            case 1: {
                PreferencesBackend backend = this.store;
                SharedPreferencesPigeonOptions sharedPreferencesPigeonOptions = this.options;
                String keyName = this.key;
                String stringValue = (String) value;
                return new SetStringContinuation(backend, sharedPreferencesPigeonOptions, keyName, stringValue, completion, 1);
            }
            default: {
                PreferencesBackend backend = this.store;
                SharedPreferencesPigeonOptions sharedPreferencesPigeonOptions = this.options;
                String keyName = this.key;
                List list = (List) value;
                return new SetStringContinuation(backend, list, sharedPreferencesPigeonOptions, keyName, completion);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        PreferencesBackend backend;
        SharedPreferencesPigeonOptions prefsOptions;
        String prefKey;
        String prefValue;
        switch (this.caseId) {
            case 0:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                // Throws if obj holds a failed result, before anything is written.
                ResultKt.throwOnFailure(obj);
                SharedPreferencesPigeonOptions currentOptions = this.options;
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background, without reporting errors.
                PreferencesBackend.getPreferences(this.store, currentOptions).edit().putString(this.key, (String) this.value).apply();
                return Unit.INSTANCE;
            case 1:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                backend = this.store;
                prefsOptions = this.options;
                prefKey = this.key;
                prefValue = (String) this.value;
                PreferencesBackend.getPreferences(backend, prefsOptions).edit().putString(prefKey, prefValue).apply();
                return Unit.INSTANCE;
            default:
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(obj);
                backend = this.store;
                prefsOptions = this.options;
                prefKey = this.key;
                // The list is encoded by the backend's listEncoder and the fixed prefix string is
                // put in front, so the stored value always begins with that prefix.
                prefValue = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu".concat(((ListEncoder) backend.listEncoder).encode((List) this.value));
                PreferencesBackend.getPreferences(backend, prefsOptions).edit().putString(prefKey, prefValue).apply();
                return Unit.INSTANCE;
        }
    }
}
