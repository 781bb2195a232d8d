package com.bellaria.osb.ui;

import androidx.compose.runtime.Composer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kotlin.Unit;

/**
 * The generic entry (invoke(Object, Object) or invoke(Object, Object, Object)) of a class that
 * implements a composable function type: the Compose compiler gives such classes only the typed
 * invoke(..., Composer, int), which the runtime never calls. Each class forwards its generic
 * entry here, and this calls the typed one.
 */
public final class ComposableBridge {
    private ComposableBridge() {
    }

    public static Object invoke(Object target, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals("invoke") && !method.isBridge() && types.length == args.length
                    && types[types.length - 2] == Composer.class && types[types.length - 1] == int.class) {
                try {
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                }
                return Unit.INSTANCE;
            }
        }
        throw new IllegalStateException("no composable invoke on " + target.getClass());
    }
}
