/*
 * Holds network quality numbers as plain ints: average bitrate, upstream and downstream packet
 * loss rates, and average delay. The class sets no units or ranges. It stores what the setters are
 * given and prints them for logs.
 */
package d.e0.engine.model;

/**
 * Every field defaults to 0 until set, so an unset value cannot be told apart from a measured
 * zero.
 */
public class Stats {
    public int averageBitrate;//平均码率
    public int upPacketLossRate;//上行丢包率
    public int downPacketLossRate;//下行丢包率
    public int averageDelay;//平均延迟

    public static final String TAG = "ZalveToRTCEngineStats";

    public int getAverageBitrate() {
        return averageBitrate;
    }

    public int getAverageDelay() {
        return averageDelay;
    }

    public int getDownPacketLossRate() {
        return downPacketLossRate;
    }

    public int getUpPacketLossRate() {
        return upPacketLossRate;
    }

    public void setAverageBitrate(int averageBitrate) {
        this.averageBitrate = averageBitrate;
    }

    public void setAverageDelay(int averageDelay) {
        this.averageDelay = averageDelay;
    }

    public void setDownPacketLossRate(int downPacketLossRate) {
        this.downPacketLossRate = downPacketLossRate;
    }

    public void setUpPacketLossRate(int upPacketLossRate) {
        this.upPacketLossRate = upPacketLossRate;
    }

    @Override
    public String toString() {
        // The values print in a fixed order: bitrate, up loss, down loss, then delay.
        return new StringBuffer().append(TAG).append("{")
                .append("averageBitrate=").append(averageBitrate)
                .append(", upPacketLossRate=").append(upPacketLossRate)
                .append(", downPacketLossRate=").append(downPacketLossRate)
                .append(", averageDelay=").append(averageDelay)
                .append("}")
                .toString();
    }
}
