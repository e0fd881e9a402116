package com.elnoren.mobile.graphicwork;

import java.io.Serializable;

/**
 * A finished voice recording handed back from the recorder screen: file path, file name and length
 * in seconds.
 */
public class UploadRecorderInfo implements Serializable {

    private String audioPath;
    private String audioName;
    private long audioLegth;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public long getAudioLegth() {
        return audioLegth;
    }

    public void setAudioLegth(long audioLegth) {
        this.audioLegth = audioLegth;
    }
}
