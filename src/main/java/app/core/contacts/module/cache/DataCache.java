package app.core.contacts.module.cache;

import java.util.ArrayList;

/**
 * One list shared by the contact screens, e.g. the department chosen for a contrast, which
 * outlives the screen that chose it.
 */
public class DataCache<T> extends ArrayList<T> {

    private static final DataCache<Object> INSTANCE = new DataCache<>();

    @SuppressWarnings("unchecked")
    public static <T> DataCache<T> getInstance() {
        return (DataCache<T>) INSTANCE;
    }
}
