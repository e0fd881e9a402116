// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
// (application and activity lifecycle hooks). Records nothing; the application's base context
// is kept for AgentContext, as the agent does.
package com.networkbench.agent.impl.instrumentation;

import android.content.Context;

import com.networkbench.agent.impl.util.AgentContext;

public class NBSAppInstrumentation {

    public static void attachBaseContextBeginIns(Context base) {
        AgentContext.setContext(base);
    }

    public static void attachBaseContextEndIns() {
    }

    public static void applicationCreateBeginIns() {
    }

    public static void applicationCreateEndIns() {
    }

    public static void activityCreateEndIns() {
    }

    public static void activityRestartBeginIns(String name) {
    }

    public static void activityRestartEndIns() {
    }

    public static void activityStartEndIns() {
    }

    public static void activityResumeBeginIns(String name) {
    }

    public static void activityResumeEndIns() {
    }
}
