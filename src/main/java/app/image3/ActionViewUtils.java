package app.image3;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elnoren.study.contacts.R;

/**
 * Shows the selected count on a picker's confirm button: "OK(n)" and clickable when something is
 * selected, plain grey "OK" otherwise. Buttons, action views and title-bar anchors all go through
 * {@link #setCountText}; the other names are the ones the screens call.
 */
public class ActionViewUtils {

    /**
     * Text views get the "OK(n)" text and its colour; any view is clickable only with a count.
     */
    public static void setCountText(Context context, View view, int count) {
        if (view == null || context == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView button = (TextView) view;
            if (count > 0) {
                button.setTextColor(Color.parseColor("#0099ff"));
                button.setText(context.getString(R.string.comment_ok) + "(" + count + ")");
            } else {
                button.setTextColor(Color.parseColor("#999999"));
                button.setText(context.getString(R.string.comment_ok));
            }
        }
        view.setClickable(count > 0);
    }

    public static void updateSelectedCount(Context context, View button, int count) {
        setCountText(context, button, count);
    }

    public static void setConfirmCount(Context context, View button, int count) {
        setCountText(context, button, count);
    }

    public static void showSelectedCount(Context context, View button, int count) {
        setCountText(context, button, count);
    }

    public static void bindButton(Context context, View button, int count) {
        setCountText(context, button, count);
    }

    public static void bindView(Context context, View view, int count) {
        setCountText(context, view, count);
    }

    public static void show(Context context, View view, int count) {
        setCountText(context, view, count);
    }
}
