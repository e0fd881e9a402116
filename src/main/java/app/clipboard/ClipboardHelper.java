/*
 * Wraps the system clipboard service so callers can read, write, clear and watch the primary clip
 * without handling exceptions themselves. The constructor looks up the clipboard service once, and
 * every other method goes through that one ClipboardManager. Each call that reaches the manager
 * catches any exception, prints it, and returns null or false or does nothing, so callers never
 * see the failure. getText is built on getClip, and setText is built on setClip.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

public class ClipboardHelper {

    public final Context appContext;
    public final ClipboardManager clipboard;

    public ClipboardHelper(@NonNull Context context) {
        // Only the application context is kept, so a passed Activity is not held by this helper.
        // coerceToText uses this context later.
        appContext = context.getApplicationContext();
        clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
    }

    public static @NonNull
    ClipboardHelper from(@NonNull Context context) {
        return new ClipboardHelper(context);
    }

    public @Nullable
    ClipData getClip() {
        try {
            return clipboard.getPrimaryClip();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public @Nullable
    CharSequence getText() {
        ClipData clipData = getClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            // Only the first item is read. coerceToText also turns non-text items, such as a URI
            // or an intent, into text. The result is null for no clip, a failed read or a clip
            // with zero items.
            return clipData.getItemAt(0).coerceToText(appContext);
        }
        return null;
    }

    public boolean hasClip() {
        try {
            return clipboard.hasPrimaryClip();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setClip(@NonNull ClipData clipData) {
        try {
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setText(@Nullable CharSequence text) {
        // The clip label is null. A failed write is swallowed inside setClip.
        ClipData clipData = ClipData.newPlainText(null, text);
        setClip(clipData);
    }

    public @Nullable
    ClipDescription getClipDescription() {
        try {
            return clipboard.getPrimaryClipDescription();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void addListener(@NonNull ClipboardManager.OnPrimaryClipChangedListener listener) {
        try {
            clipboard.addPrimaryClipChangedListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeListener(@NonNull ClipboardManager.OnPrimaryClipChangedListener listener) {
        try {
            clipboard.removePrimaryClipChangedListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clearPrimaryClip exists only from API 28, so callers on older versions must check the
     * version before calling.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void clearClip() {
        try {
            clipboard.clearPrimaryClip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
