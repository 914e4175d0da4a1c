/*
 * Property reference whose invoke never returns normally. It first runs ensureReflectionAvailable,
 * which throws UnsupportedOperationException for a synthetic Java property and
 * ReflectionMissingException when getReflected yields this same object.
 */
package unnamed;

public final class SyntheticPropertyReference extends PropertyReferenceBase implements KPropertyGetter, UnaryFunction {
    @Override
    public final ReflectedCallable computeReflected() {
        // Returns this object, the value that ensureReflectionAvailable compares getReflected
        // against.
        return this;
    }

    @Override
    public final Object invoke(Object receiver) {
        ensureReflectionAvailable();
        throw null;
    }

    /** Always fails: synthetic Java properties and missing kotlin-reflect cannot be reflected on. */
    public final void ensureReflectionAvailable() {
        // syntheticJavaProperty is inherited and tested first, so its message wins even when
        // reflection support is also absent.
        if (syntheticJavaProperty) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }
        ReflectedCallable reflected = getReflected();
        if (reflected == this) {
            throw new ReflectionMissingException("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        }
        ((SyntheticPropertyReference) (KPropertyGetter) reflected).ensureReflectionAvailable();
    }

    public SyntheticPropertyReference(Object receiver, Class owner, String name, String signature) {
        super(receiver, owner, name, signature);
    }
}
