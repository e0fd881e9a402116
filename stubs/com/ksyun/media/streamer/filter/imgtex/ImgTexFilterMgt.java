// Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt): the video
// filters of the streamer. No video is processed here; it keeps the chosen filter type.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {

    private int filterType;

    public void setFilter(GLRender glRender, int type) {
        this.filterType = type;
    }
}
