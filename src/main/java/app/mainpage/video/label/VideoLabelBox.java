/*
 * Wraps a list of video labels, storing the given reference unchanged in a public field.
 */
package app.mainpage.video.label;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;

import java.util.List;

public class VideoLabelBox {
    public List<VideoLabel> labels;
    public VideoLabelBox(List<VideoLabel> res) {
        this.labels = res;
    }
}
