package com.elnoren.mobile.webapp;

/**
 * A band command from the page, parsed from its JSON by Gson: cmd is the operation code; address
 * is the band to connect (65280), bindNameTag and scanTime (seconds) drive a scan (65281), and
 * downloadDate names the bind file to download (65286) or check (65287).
 */
public class ExecutorData {

    public int cmd;
    public String address;
    public String bindNameTag;
    public int scanTime;
    public DownloadDate downloadDate;

    public int getCmd() {
        return cmd;
    }

    public String getAddress() {
        return address;
    }

    public String getBindNameTag() {
        return bindNameTag;
    }

    public int getScanTime() {
        return scanTime;
    }

    public DownloadDate getDownloadDate() {
        return downloadDate;
    }

    /**
     * The bind file: url to download it from, and name it is saved under in the bank's
     * bind_date directory.
     */
    public static class DownloadDate {
        public String url;
        public String name;
    }
}
