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

    /**
     * The `Consumer` interface is loaded through the given loader so the proxy matches the
     * parameter type the component's methods expect.
     */
    public ConsumerSubscription registerLayoutListener(Object component, ClassRef valueClass, Activity activity, ConsumerCallback callback)
    {
        try
        {
            ConsumerHandler handler = new ConsumerHandler(valueClass, callback);

            Class cls = this.classLoader.loadClass("java.util.function.Consumer");

            Object proxy = Proxy.newProxyInstance(
                    this.classLoader,
                    new Class[] { cls },
                    handler
            );

            Class targetClass = component.getClass();

            Class cls2 = this.classLoader.loadClass("java.util.function.Consumer");

            Method method = targetClass.getMethod(
                    "addWindowLayoutInfoListener",
                    new Class[] { Activity.class, cls2 }
            );

            method.invoke(
                    component,
                    new Object[] { activity, proxy }
            );

            Class targetClass2 = component.getClass();

            Class cls3 = this.classLoader.loadClass("java.util.function.Consumer");

            // The remove method is resolved now, so the subscription can later unregister this
            // same proxy.
            Method method2 = targetClass2.getMethod(
                    "removeWindowLayoutInfoListener",
                    new Class[] { cls3 }
            );

            return new ConsumerSubscription(method2, component, proxy);
        }
        catch (Throwable error)
        {
            // Every failure, checked or not, propagates unchanged.
            throw rethrow(error);
        }
    }

    // Rethrows checked reflection exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
