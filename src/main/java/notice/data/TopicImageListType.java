package notice.data;

import com.elnoren.mobile.group.TopicImage;

import app.support.json.reflect.TypeHolder;

import java.util.ArrayList;

/**
 * Keeps the ArrayList<TopicImage> type for Gson at runtime.
 */
public class TopicImageListType extends TypeHolder<ArrayList<TopicImage>> {
    public final NoticeInfoLoader loader;

    public TopicImageListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
