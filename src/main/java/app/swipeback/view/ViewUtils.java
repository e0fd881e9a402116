package app.swipeback.view;

import android.view.View;

/**
 * findViewById with the cast done by the caller's type.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
