package com.elnoren.video.document;

import java.io.Serializable;

/**
 * 有声读物专辑：dxid 是专辑 id，传给音频播放页（extra audioInfo）。
 */
public class AudioChannelInfo implements Serializable {

    public String dxid;
    public String name;

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
