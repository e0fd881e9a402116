/*
 * TypeToken for ArrayList<NoticeInfo>, which NoticeInfoLoader uses to decode a notice's reply JSON
 * into a list of reply notices; it keeps the creating loader.
 */
package notice.data;

import com.elnoren.mobile.notify.NoticeInfo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NoticeInfoListType extends TypeToken<ArrayList<NoticeInfo>> {
    public final NoticeInfoLoader loader;

    public NoticeInfoListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
