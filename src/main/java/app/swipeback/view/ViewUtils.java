package app.swipeback.view;

import android.app.Activity;
import android.view.View;

/**
 * findViewById with the cast done by the caller's type.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
