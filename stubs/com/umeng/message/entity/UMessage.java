// Stand-in for Umeng push's com.umeng.message.entity.UMessage (one received push message).
package com.umeng.message.entity;

public class UMessage {
    public String msg_id;
    public String custom;
    public int builder_id;
    /** Target of an "open url" message. */
    public String url;
    /** Class name of the target of an "open activity" message. */
    public String activity;
}
