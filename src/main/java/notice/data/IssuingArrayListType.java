package notice.data;

import com.elnoren.mobile.notify.IssuingArray;

import app.support.json.reflect.TypeHolder;

import java.util.ArrayList;

/**
 * Keeps the ArrayList<IssuingArray> type for Gson at runtime.
 */
public class IssuingArrayListType extends TypeHolder<ArrayList<IssuingArray>> {
    public final NoticeInfoLoader loader;

    public IssuingArrayListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
