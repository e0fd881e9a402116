package com.elnoren.mobile.conferencesw.bean;

/**
 * 分组讨论的频道信息
 * The channel of the discussion group the user was put in: its channel id, group id and the
 * group's RTC tokens. Null in the manager while the user is in the main class.
 */
public class TokenInfo {

    public String channelId;
    public long groupid;
    public GroupTokens grouptokens;

    public String getChannelId() {
        return channelId;
    }

    public long getGroupid() {
        return groupid;
    }

    public GroupTokens getGrouptokens() {
        return grouptokens;
    }

    /**
     * 小组频道token
     */
    public static class GroupTokens {
        public String rtc_video_token;

        public String getRtc_video_token() {
            return rtc_video_token;
        }
    }
}
