package app.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class KeyboardUtils {

    /**
     * When the keyboard was last seen to hide and to show (System.currentTimeMillis()), set by
     * KeyboardAwareActivity from its layout changes.
     */
    public static long keyboardHiddenTime;
    public static long keyboardShownTime;
    /** When a keyboard-aware list last grew or shrank in height (the keyboard closed or opened). */
    public static long heightIncreaseTime;
    public static long heightDecreaseTime;

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hide(View view) {
        hideSoftInput(view);
    }

    /**
     * The view takes the focus first, as the keyboard goes to the focused view.
     */
    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }

    /**
     * Told when the soft keyboard of an activity opens or closes, with its height in pixels.
     */
    public interface FullScreenListener {
        boolean onKeyboardChanged(Activity activity, boolean shown, int height);
    }

    /**
     * Watches the activity's content for the keyboard: a visible frame shorter than the root by more than a
     * sixth of the screen counts as the keyboard shown.
     */
    public static void addKeyboardListener(final Activity activity, final FullScreenListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean lastShown;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int height = root.getRootView().getHeight() - frame.bottom;
                boolean shown = height > root.getRootView().getHeight() / 6;
                if (shown != lastShown) {
                    lastShown = shown;
                    listener.onKeyboardChanged(activity, shown, shown ? height : 0);
                }
            }
        });
    }

    /**
     * Height in pixels of the activity's window hidden below its visible frame, which is the
     * keyboard's height while it shows.
     */
    public static int getKeyboardHeight(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        return Math.max(0, root.getRootView().getHeight() - frame.bottom);
    }

    /**
     * The keyboard counts as shown when it hides more than a sixth of the screen, as in
     * addKeyboardListener.
     */
    public static boolean isKeyboardShown(Activity activity) {
        return getKeyboardHeight(activity) > activity.getWindow().getDecorView().getRootView().getHeight() / 6;
    }
}
