/*
 * Holds the preload thread count and queue size; each setter returns the same instance, so calls
 * chain the way PreloadManager builds its config.
 */
package app.preload;

public class PreloadConfig {

    public int threadCount = 4;
    public int queueSize = 10;

    public int getQueueSize() {
        return queueSize;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public PreloadConfig setQueueSize(int queueSize) {
        this.queueSize = queueSize;
        return this;
    }

    public PreloadConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }
}
