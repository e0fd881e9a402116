/*
 * TypeToken for ArrayList<NoticePersonnelInfo>, which NoticeInfoLoader uses to decode the
 * receiver-array JSON; it has the same element type as ToccPersonnelListType but is a separate
 * class.
 */
package notice.data;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ReceiverPersonnelListType extends TypeToken<ArrayList<NoticePersonnelInfo>> {
    public final NoticeInfoLoader loader;

    public ReceiverPersonnelListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
