// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSTraceEngine.
// Starting a trace records nothing; the caller gets a fresh, empty trace unit.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {

    public static NBSTraceUnit startTracing(String name) {
        return new NBSTraceUnit();
    }

    public static NBSTraceUnit startTracingInFragment(String name) {
        return new NBSTraceUnit();
    }
}
