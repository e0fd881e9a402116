// Stand-in for Tingyun APM's com.networkbench.agent.impl.NBSAppAgent (agent setup and user
// tagging). Reports nothing.
package com.networkbench.agent.impl;

public class NBSAppAgent {

    public static void setUserIdentifier(String userIdentifier) {
    }
}
