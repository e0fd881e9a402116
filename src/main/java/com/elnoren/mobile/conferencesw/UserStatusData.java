package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.MeetRole;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 在线课堂成员状态
 * One member of the lesson room: its RTC uid and puid, role, member info, the video container
 * and the status flags (1 camera off, 2 mic off, 4 presenting, 8 screen sharing) with the time
 * each flag was last set and cleared. Observers of getLiveDataStatus() hear every change.
 */
public class UserStatusData {
    public int mUid;
    public ViewGroup mView;
    public String puid;
    public MeetRole role = MeetRole.STUDENT;
    public LessonMember lessonMember;
    public int status;
    public long joinTime = System.currentTimeMillis();
    public boolean enableSubscriberVideo;
    public boolean enableSubscriberAudio;
    public boolean enableSubscriberShare;
    public IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo;
    /**
     * Per flag: when it was last set.
     */
    public final SparseArray<Long> appendTimes = new SparseArray<>();
    /**
     * Per flag: when it was last cleared.
     */
    public final SparseArray<Long> removeTimes = new SparseArray<>();
    public final MutableLiveData<UserStatusData> liveDataStatus = new MutableLiveData<>();

    public UserStatusData() {
    }

    public UserStatusData(int uid, ViewGroup view) {
        this.mUid = uid;
        this.mView = view;
        this.puid = String.valueOf(uid);
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public MeetRole getRole() {
        return role;
    }

    public void setRole(MeetRole role) {
        this.role = role;
        notifyChanged();
    }

    public LessonMember getLessonMember() {
        return lessonMember;
    }

    public void setLessonMember(LessonMember lessonMember) {
        this.lessonMember = lessonMember;
        notifyChanged();
    }

    public long getJoinTime() {
        return joinTime;
    }

    public boolean isEnableSubscriberVideo() {
        return enableSubscriberVideo;
    }

    public void setEnableSubscriberVideo(boolean enableSubscriberVideo) {
        this.enableSubscriberVideo = enableSubscriberVideo;
    }

    public void setEnableSubscriberAudio(boolean enableSubscriberAudio) {
        this.enableSubscriberAudio = enableSubscriberAudio;
    }

    public void setEnableSubscriberShare(boolean enableSubscriberShare) {
        this.enableSubscriberShare = enableSubscriberShare;
    }

    public IRtcEngineEventHandler.AudioVolumeInfo getAudioVolumeInfo() {
        return audioVolumeInfo;
    }

    public void setAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo) {
        if (this.audioVolumeInfo == null && audioVolumeInfo == null) {
            return;
        }
        this.audioVolumeInfo = audioVolumeInfo;
        notifyChanged();
    }

    public boolean containStatus(int flag) {
        return (status & flag) == flag;
    }

    /**
     * Sets the flag; false when it was set already.
     */
    public synchronized boolean appendStatus(int flag) {
        if (containStatus(flag)) {
            return false;
        }
        status |= flag;
        appendTimes.put(flag, System.currentTimeMillis());
        notifyChanged();
        return true;
    }

    /**
     * Clears the flag; false when it was not set.
     */
    public synchronized boolean removeStatus(int flag) {
        if (!containStatus(flag)) {
            return false;
        }
        status &= ~flag;
        removeTimes.put(flag, System.currentTimeMillis());
        notifyChanged();
        return true;
    }

    /**
     * When the flag was last set (append true) or cleared (append false); 0 if never.
     */
    public long getStatusChangeTime(int flag, boolean append) {
        Long time = append ? appendTimes.get(flag) : removeTimes.get(flag);
        return time == null ? 0 : time;
    }

    public LiveData<UserStatusData> getLiveDataStatus() {
        return liveDataStatus;
    }

    private void notifyChanged() {
        liveDataStatus.postValue(this);
    }
}
