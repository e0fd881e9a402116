// Stand-in for Tingyun APM's com.networkbench.agent.impl.util.AgentContext (the application
// context the agent holds). NBSAppInstrumentation.attachBaseContextBeginIns sets it.
package com.networkbench.agent.impl.util;

import android.content.Context;

public class AgentContext {

    private static Context context;

    public static void setContext(Context base) {
        context = base;
    }

    public static Context getContext() {
        return context;
    }
}
