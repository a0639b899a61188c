/*
 * Creates dynamic proxies for a single interface, plus a handler that forwards every proxied call
 * to a target object by reflection. The handler reloads the method's declaring class through the
 * target's class loader and looks the method up by name and parameter types. This lets the
 * interface come from a different loader than the target.
 */
package app.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;


public final class ProxyFactory {

    public static <T> T createProxy(final Class<T> iface, final InvocationHandler handler) {
        // A null handler gives null instead of a proxy.
        if (handler == null) {
            return null;
        }
        return iface.cast(Proxy.newProxyInstance(ProxyFactory.class.getClassLoader(), new Class<?>[]{iface}, handler));
    }

    public static final class DelegatingHandler implements InvocationHandler {
        public final Object target;

        public DelegatingHandler(Object target) {
            this.target = target;
        }

        @Override
        public final Object invoke(final Object o, final Method method, final Object[] objects) throws Throwable {
            ClassLoader classLoader = target.getClass().getClassLoader();

            try {
                Class<?> refClass = Class.forName(method.getDeclaringClass().getName(), true, classLoader);
                Method refMethod = refClass.getDeclaredMethod(method.getName(), method.getParameterTypes());

                return refMethod.invoke(target, objects);
            } catch (InvocationTargetException e) {
                // An exception thrown by the target is rethrown unwrapped, so callers see the
                // original exception.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
}
