package notice.data;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import app.support.json.reflect.TypeHolder;

import java.util.ArrayList;

/**
 * Keeps the ArrayList<NoticePersonnelInfo> type for Gson, used for the tocc list.
 */
public class ToccPersonnelListType extends TypeHolder<ArrayList<NoticePersonnelInfo>> {
    public final NoticeInfoLoader loader;

    public ToccPersonnelListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
