/*
 * Keeps one process-wide list of video items in a static field. setItems replaces its contents in
 * place and ignores null, and getItems hands back that same live list rather than a copy.
 */
package app.mainpage.video.cache;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoItemCache {

    public static List<VideoItem> items = new ArrayList<>();

    public static void setItems(List<VideoItem> videoItems){
        if(videoItems!=null) {
            items.clear();
            items.addAll(videoItems);
        }
    }


    public static List<VideoItem> getItems() {
        return items;
    }

    public static void clear(){
        items.clear();
    }
}
