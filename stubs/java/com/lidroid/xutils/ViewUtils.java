// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils), written from this app's callers.
// Fills @ViewInject fields and binds @OnClick / @OnItemClick / @OnItemLongClick methods declared
// on the handler's own class; ids whose view is absent are skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /** Views are looked up in the activity's content. */
    public static void inject(Activity activity) {
        injectObject(activity, activity);
    }

    /** Views are looked up under {@code root}. */
    public static void inject(Object handler, View root) {
        injectObject(handler, root);
    }

    private static void injectObject(Object handler, Object source) {
        Class<?> type = handler.getClass();
        for (Field field : type.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = findView(source, inject.value());
            if (view == null) {
                continue;
            }
            if (!field.getType().isInstance(view)) {
                Log.w(TAG, type.getName() + "." + field.getName() + " cannot hold " + view.getClass().getName());
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        for (Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
            OnItemLongClick onItemLongClick = method.getAnnotation(OnItemLongClick.class);
            if (onClick == null && onItemClick == null && onItemLongClick == null) {
                continue;
            }
            method.setAccessible(true);
            Listener listener = new Listener(handler, method);
            if (onClick != null) {
                for (int id : onClick.value()) {
                    View view = findView(source, id);
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
            if (onItemClick != null) {
                for (int id : onItemClick.value()) {
                    View view = findView(source, id);
                    if (view instanceof AdapterView) {
                        ((AdapterView<?>) view).setOnItemClickListener(listener);
                    }
                }
            }
            if (onItemLongClick != null) {
                for (int id : onItemLongClick.value()) {
                    View view = findView(source, id);
                    if (view instanceof AdapterView) {
                        ((AdapterView<?>) view).setOnItemLongClickListener(listener);
                    }
                }
            }
        }
    }

    private static View findView(Object source, int id) {
        return source instanceof Activity ? ((Activity) source).findViewById(id) : ((View) source).findViewById(id);
    }

    private static Object invoke(Object handler, Method method, Object... args) {
        try {
            return method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the annotated method with the listener's own parameters. */
    private static class Listener implements View.OnClickListener, AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
        private final Object handler;
        private final Method method;

        Listener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            invoke(handler, method, v);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            invoke(handler, method, parent, view, position, id);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object result = invoke(handler, method, parent, view, position, id);
            return result instanceof Boolean && (Boolean) result;
        }
    }
}
