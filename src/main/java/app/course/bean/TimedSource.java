/*
 * Pairs an okdownload DownloadTask with a start time and an end time held as longs. The fields are
 * public and mutable, and the getters return them unchanged.
 */
package app.course.bean;

import com.liulishuo.okdownload.DownloadTask;

public class TimedSource {
    public DownloadTask source;
    public long startTime,endTime;

    public TimedSource(DownloadTask source, long startTime, long endTime) {
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public DownloadTask getSource() {
        return source;
    }

    public long getEndTime() {
        return endTime;
    }
}
