package app.course.bean;

import download.DownloadTask2;

/**
 * Pairs a download task with a start and end time, both stored as given and never checked for
 * order.
 */
public class TimedSource {
    public DownloadTask2 source;
    public long startTime,endTime;

    public TimedSource(DownloadTask2 source, long startTime, long endTime) {
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public DownloadTask2 getSource() {
        return source;
    }

    public long getEndTime() {
        return endTime;
    }
}
