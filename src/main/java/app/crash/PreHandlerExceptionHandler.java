/*
 * Coroutine exception handler that acts only on API levels 26 and 27, where it forwards an
 * exception to the handler returned by a static Thread method found through reflection.
 * findPreHandlerMethod looks the method up once and caches the outcome in a volatile field.
 * handleException invokes that method and, if a handler comes back, calls it on the current
 * thread. On other API levels, or when no method or handler is found, nothing happens here.
 */
package app.crash;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // Holds this instance until the reflective lookup has run, afterwards the found method or null
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private Method findPreHandlerMethod() {
        Object preHandler = _preHandler;
        // The field still equal to this means no lookup has run yet. Any other value, including
        // null, is a cached result, so a missing method is not searched for again.
        if (preHandler != this) {
            return (Method) preHandler;
        }
        Method method = null;
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
            // Only a public static method is kept, because it is invoked below with a null
            // receiver and no arguments.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                method = declaredMethod;
            }
        } catch (Throwable ignored) {
        }
        // The write is unsynchronised, so two racing threads may both run the lookup; each just
        // stores its own result.
        _preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Example: SDK_INT 27 enters the branch, while 25 or 28 skip it and return without doing
        // anything.
        if (26 <= sdkInt && sdkInt < 28) {
            Method method = findPreHandlerMethod();
            Thread.UncaughtExceptionHandler handler = null;
            Object result;
            if (method != null) {
                try {
                    result = method.invoke(null, null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    result = null;
                }
            } else {
                result = null;
            }
            // instanceof is false for null, so a null or unexpected return value leaves handler
            // null and nothing is called.
            if (result instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) result;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
