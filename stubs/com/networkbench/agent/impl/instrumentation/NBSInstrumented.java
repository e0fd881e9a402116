// Stand-in for Tingyun APM's com.networkbench.agent.impl.instrumentation.NBSInstrumented
// (the marker the Tingyun build plugin puts on classes it instrumented). Marks only.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NBSInstrumented {
}
