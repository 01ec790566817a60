// Stands in for the xUtils ViewUtils the app imports under its own package: sets each
// @ViewInject field to the view with its id and makes each @OnClick method the click listener
// of the view with its id. Fields and methods are read from the handler's class and its
// superclasses, stopping at the framework's own classes.
package com.yy.ppmh.xutils.view;

import android.app.Activity;
import android.view.View;

import com.yy.ppmh.xutils.view.annotation.ViewInject;
import com.yy.ppmh.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            injectFields(handler, root, c);
            injectClicks(handler, root, c);
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    private static void injectFields(Object handler, View root, Class<?> c) {
        for (Field field : c.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            // The field is set even when no view has the id, so it becomes null, and a wrong type
            // throws; xUtils skips a missing view and only logs failures.
            View view = root.findViewById(inject.value());
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("cannot set " + c.getName() + "." + field.getName(), e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException("view for " + c.getName() + "." + field.getName()
                        + " is a " + view.getClass().getName(), e);
            }
        }
    }

    private static void injectClicks(final Object handler, View root, Class<?> c) {
        for (final Method method : c.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            View view = root.findViewById(onClick.value());
            if (view == null) {
                continue;
            }
            method.setAccessible(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(handler, v);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            });
        }
    }
}
