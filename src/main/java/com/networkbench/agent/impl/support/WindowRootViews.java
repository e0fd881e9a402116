/*
 * Uses reflection on the platform's window manager internals to list the root view of each visible
 * window together with its layout params. The window service leads to the global manager, which
 * holds the window roots in mRoots and their params in mParams. Each root's mView is the window's
 * content view.
 */
package com.networkbench.agent.impl.support;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.networkbench.agent.impl.util.AgentContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WindowRootViews {

    public static final String WINDOW_MANAGER_FIELD = "mWindowManager";
    public static final String GLOBAL_FIELD = "mGlobal";
    public static final String ROOTS_FIELD = "mRoots";
    public static final String PARAMS_FIELD = "mParams";
    public static final String VIEW_FIELD = "mView";

    /**
     * Roots and params are matched by position, and windows whose view is INVISIBLE or GONE are
     * left out of the result.
     */
    public static List<ViewWithParams> getVisibleViews() {
        List<ViewWithParams> viewList = new ArrayList<>();

        Object windowManager = AgentContext.getContext().getSystemService(Context.WINDOW_SERVICE);

        // API 17+ keeps the root views in the global window manager
        Object globalManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Before API 17 the same root and params fields sit on the object held in
            // mWindowManager.
            globalManager = readField(GLOBAL_FIELD, windowManager);
        } else {
            globalManager = readField(WINDOW_MANAGER_FIELD, windowManager);
        }
        Object viewsRef = readField(ROOTS_FIELD, globalManager);
        Object paramsRef = readField(PARAMS_FIELD, globalManager);

        // API 19+ stores roots and params as lists, older versions as arrays
        Object[] views;
        WindowManager.LayoutParams[] params;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List temp = (List) viewsRef;
            views = temp.toArray();
            temp = (List) paramsRef;
            // The typed target array makes toArray return a LayoutParams[], so this cast works
            // where a plain Object[] would throw ClassCastException.
            params = (WindowManager.LayoutParams[]) temp.toArray(new WindowManager.LayoutParams[temp.size()]);
        } else {
            views = (Object[]) viewsRef;
            params = (WindowManager.LayoutParams[]) paramsRef;
        }

        // The index i is shared by both collections, so entry i of the params belongs to root i.
        for (int i = 0; i < views.length; ++i) {
            View view = (View) readField(VIEW_FIELD, views[i]);
            if (view.getVisibility() == View.VISIBLE) {
                viewList.add(new ViewWithParams(view, params[i]));
            }
        }

        return viewList;
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses. Any reflection
     * failure is printed and turns into a null result.
     */
    public static Object readField(String fieldName, Object fromObject) {
        try {
            Field field = fromObject.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(fromObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
