// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSInstrumentation
// (wraps URLConnections to time them). Hands back the connection unchanged.
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
