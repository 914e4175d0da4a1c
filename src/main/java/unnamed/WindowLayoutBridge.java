/*
 * Registers a window layout listener on an object known only at runtime, using reflection and a
 * dynamic proxy. A proxy implementing the Consumer interface, loaded through the given class
 * loader, routes its calls to a ConsumerHandler built from the value class and callback. The proxy
 * is added with addWindowLayoutInfoListener, and the matching remove method is returned in a
 * subscription together with the component and the same proxy, which removal needs.
 */
package unnamed;

import android.app.Activity;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class WindowLayoutBridge
{
    public final ClassLoader classLoader;

    public WindowLayoutBridge(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    public ConsumerSubscription registerLayoutListener(Object component, ClassRef valueClass, Activity activity, ConsumerCallback callback)
    {
        try
        {
            ConsumerHandler handler = new ConsumerHandler(valueClass, callback);

            Class proxyInterface = this.classLoader.loadClass("java.util.function.Consumer");

            Object proxy = Proxy.newProxyInstance(
                    this.classLoader,
                    new Class[] { proxyInterface },
                    handler
            );

            // Methods are looked up on the component's runtime class, and getMethod finds only
            // public methods with these exact parameter types.
            Class targetClass = component.getClass();

            Class addListenerType = this.classLoader.loadClass("java.util.function.Consumer");

            Method addMethod = targetClass.getMethod(
                    "addWindowLayoutInfoListener",
                    new Class[] { Activity.class, addListenerType }
            );

            addMethod.invoke(
                    component,
                    new Object[] { activity, proxy }
            );

            Class removeTargetClass = component.getClass();

            Class removeListenerType = this.classLoader.loadClass("java.util.function.Consumer");

            // The remove method is resolved now, so a missing method fails at registration rather
            // than at unsubscribe.
            Method removeMethod = removeTargetClass.getMethod(
                    "removeWindowLayoutInfoListener",
                    new Class[] { removeListenerType }
            );

            return new ConsumerSubscription(removeMethod, component, proxy);
        }
        catch (Throwable error)
        {
            // Any failure, including a checked reflection exception, propagates unwrapped; the
            // returned type only lets the call site be written as a throw.
            throw rethrow(error);
        }
    }

    // Rethrows checked reflection exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The generic cast is unchecked and erased, so the original throwable is thrown as-is.
        throw (T) thrown;
    }
}
