// Stand-in for Tingyun APM's com.networkbench.agent.impl.plugin.task.PluginTask; only its
// StoppableTask contract (a queued task that can be told to stop) is used.
package com.networkbench.agent.impl.plugin.task;

public abstract class PluginTask {

    public interface StoppableTask {
        void stop();
    }
}
