package opencourse.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The lecture-hall page of the open courses: the series the user has played, one row per series,
 * with the same edit mode for deleting them as the play history.
 */
public class ClassListFragment extends PlayRecordFragment {

    public static final String KEY_RECORD_TYPE = "recordType";

    public static Fragment newInstance(int recordType) {
        ClassListFragment fragment = new ClassListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_RECORD_TYPE, recordType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 有讲堂可以编辑: true once at least one lecture hall is listed.
     */
    public boolean isEditable() {
        return adapter != null && adapter.getCount() > 0;
    }
}
