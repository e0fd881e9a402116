/*
 * TypeToken whose getType() yields ArrayList<IssuingArray>, which NoticeInfoLoader uses to decode
 * a notice's issuing-array JSON; it keeps the creating loader.
 */
package notice.data;

import com.elnoren.mobile.notify.IssuingArray;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class IssuingArrayListType extends TypeToken<ArrayList<IssuingArray>> {
    public final NoticeInfoLoader loader;

    public IssuingArrayListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
