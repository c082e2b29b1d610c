/*
 * Binds annotated view fields by reflection. Each class from the owner's own up to, but not
 * including, Object is scanned for ViewInject fields. A field's view is looked up under root by
 * id, or by the resource named idStr when id is 0, and is stored in the field. When click names a
 * method, findMethod searches the owner's class chain for that name with a single View parameter,
 * and a click listener calls it on the owner. A field whose view is not found keeps its value and
 * gets no listener.
 */
package com.ralsadex.library.support.Inject;

import android.app.Activity;
import android.view.View;

import com.ralsadex.framework.log.NLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Sets the {@link ViewInject} fields of an owner (an activity, a fragment, an item view) from its
 * layout, in the owner's class and its superclasses.
 */
public class InjectUtility {

    private static final String TAG = "InjectUtility";

    public static void initInjectedView(Activity activity) {
        // For an activity the decor view is the root, so the whole window is searched.
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    public static void initInjectedView(final Object owner, View root) {
        // Walking superclasses also binds fields declared in base classes; the loop stops before
        // Object.
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                int id = inject.id();
                // A non-zero id wins over idStr; getIdentifier gives 0 for an unknown name, which
                // the next line treats as no view.
                if (id == 0 && inject.idStr().length() > 0) {
                    id = root.getResources().getIdentifier(inject.idStr(), "id", root.getContext().getPackageName());
                }
                View view = id == 0 ? null : root.findViewById(id);
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(owner, view);
                } catch (Exception e) {
                    NLog.e(TAG, "cannot bind %s: %s", field.getName(), e);
                    continue;
                }
                if (inject.click().length() > 0) {
                    // The method is searched from the owner's runtime class, not from the class
                    // that declares the field.
                    final Method method = findMethod(owner.getClass(), inject.click());
                    // A click name with no matching method is ignored without a log.
                    if (method != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(owner, v);
                                } catch (Exception e) {
                                    // Anything the handler throws, wrapped by invoke or not, is
                                    // rethrown unchecked on the click.
                                    throw new IllegalStateException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private static Method findMethod(Class<?> cls, String name) {
        // The subclass is searched first, so a method there shadows one of the same name in a base
        // class.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, View.class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        // Null when no class up to Object declares the method with a View parameter.
        return null;
    }
}
