// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation
// (adds the agent's interceptors to an OkHttp 3 client). Builds the client as configured.
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

public class NBSOkHttp3Instrumentation {

    public static OkHttpClient builderInit(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
