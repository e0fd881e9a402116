// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation
// (timed wrappers around org.json.JSONArray). Each call does the wrapped JSONArray work and
// reports nothing.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;

public class NBSJSONArrayInstrumentation {

    public static String toString(JSONArray jsonArray) {
        return jsonArray.toString();
    }
}
