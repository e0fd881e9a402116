// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSTraceUnit
// (one traced unit of work). The stand-in traces nothing, so the unit carries no data.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
