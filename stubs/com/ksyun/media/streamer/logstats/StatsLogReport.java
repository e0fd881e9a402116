// Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer.logstats.StatsLogReport): stream statistics logs.
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {

    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
