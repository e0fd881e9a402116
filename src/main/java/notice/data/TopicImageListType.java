/*
 * TypeToken for ArrayList<TopicImage>; NoticeInfoLoader decodes a notice's image JSON with it and
 * stores the list as the notice's images.
 */
package notice.data;

import com.elnoren.mobile.group.TopicImage;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TopicImageListType extends TypeToken<ArrayList<TopicImage>> {
    public final NoticeInfoLoader loader;

    public TopicImageListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
