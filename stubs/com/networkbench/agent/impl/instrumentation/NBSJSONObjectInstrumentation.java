// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation
// (timed wrappers around org.json.JSONObject). Each call does the wrapped JSONObject work and
// reports nothing.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
