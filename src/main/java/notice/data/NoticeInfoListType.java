package notice.data;

import com.elnoren.mobile.notify.NoticeInfo;

import app.support.json.reflect.TypeHolder;

import java.util.ArrayList;

/**
 * Keeps the ArrayList<NoticeInfo> type for Gson, used for replies.
 */
public class NoticeInfoListType extends TypeHolder<ArrayList<NoticeInfo>> {
    public final NoticeInfoLoader loader;

    public NoticeInfoListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
