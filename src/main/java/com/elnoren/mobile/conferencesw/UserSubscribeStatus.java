package com.elnoren.mobile.conferencesw;

/**
 * What the local user has subscribed to of one member of the lesson room: its uid and whether
 * its audio, video and shared screen are subscribed.
 */
public class UserSubscribeStatus {
    public int uid;
    public boolean audio;
    public boolean video;
    public boolean share;
}
