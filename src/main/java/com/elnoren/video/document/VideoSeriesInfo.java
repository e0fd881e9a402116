package com.elnoren.video.document;

import java.io.Serializable;

/**
 * 视频专辑：serid 是专辑 id，传给视频播放页（extra SeriesInfo）。
 */
public class VideoSeriesInfo implements Serializable {

    public String serid;
    public String title;
    public String abstracts;
    public String keySpeaker;
    public String speakerPosition;
    public String speakerIntroduction;

    public String getSerid() {
        return serid;
    }

    public void setSerid(String serid) {
        this.serid = serid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getKeySpeaker() {
        return keySpeaker;
    }

    public void setKeySpeaker(String keySpeaker) {
        this.keySpeaker = keySpeaker;
    }

    public String getSpeakerPosition() {
        return speakerPosition;
    }

    public void setSpeakerPosition(String speakerPosition) {
        this.speakerPosition = speakerPosition;
    }

    public String getSpeakerIntroduction() {
        return speakerIntroduction;
    }

    public void setSpeakerIntroduction(String speakerIntroduction) {
        this.speakerIntroduction = speakerIntroduction;
    }
}
