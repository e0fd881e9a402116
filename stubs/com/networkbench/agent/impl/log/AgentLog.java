// Stand-in for Tingyun APM's com.networkbench.agent.impl.log.AgentLog (the agent's own log).
// Writes to the Android log under the agent's tag.
package com.networkbench.agent.impl.log;

import android.util.Log;

public class AgentLog {

    private static final String TAG = "TingYun";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
