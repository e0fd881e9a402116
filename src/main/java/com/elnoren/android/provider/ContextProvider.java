package com.elnoren.android.provider;

import android.content.Context;

import app.swipeback.AppContext;

/**
 * The application context for code that has no context of its own.
 */
public class ContextProvider {

    public static Context getContext() {
        return AppContext.getContext();
    }
}
