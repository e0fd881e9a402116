package group.topic.detail;

import android.content.Context;

import com.elnoren.mobile.R;

/**
 * Names of the media kinds a picker may choose (chooseMediaType 0: pictures or videos,
 * 1: pictures, 2: videos), for the limit tips of the album screens.
 */
public class TopicBodyLoader {

    public static String getMediaTypeText(Context context, int chooseMediaType) {
        if (chooseMediaType == 1) {
            return context.getString(R.string.cx_gallery_tag_album_image);
        } else if (chooseMediaType == 2) {
            return context.getString(R.string.cx_gallery_tag_album_video);
        }
        return context.getString(R.string.cx_gallery_tag_album_all);
    }

    public static String getMediaTypeName(Context context, int chooseMediaType) {
        return getMediaTypeText(context, chooseMediaType);
    }
}
