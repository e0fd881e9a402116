package notice.data;

import app.support.json.reflect.TypeHolder;

import java.util.ArrayList;

/**
 * Keeps the ArrayList<String> type for Gson at runtime.
 */
public class StringListType extends TypeHolder<ArrayList<String>> {
    public final NoticeInfoLoader loader;

    public StringListType(NoticeInfoLoader loader) {
        this.loader = loader;
    }
}
