package app.shared.reader.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;

import app.base.lifecycle.AppLifecycleManager;
import reader.pages.ReaderSettings;

/**
 * Checks the epub reader makes before acting.
 */
public class ReaderChecks {

    public static boolean hasBook(EpubViewModel viewModel) {
        return viewModel != null && viewModel.getReaderState().getBook() != null;
    }

    /**
     * True for no page, or a page not drawn yet, which has no place to mark.
     */
    public static boolean isEmptyPage(EpubPage page) {
        return page == null || page.getPageInfo() == null || page.getPageInfo().bookmark == null;
    }

    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static boolean isNetworkConnected() {
        Context context = AppLifecycleManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True once the book finished loading and did not fail.
     */
    public static boolean isReady(EpubViewModel viewModel) {
        if (viewModel == null) {
            return false;
        }
        ReaderSettings settings = viewModel.getReaderState();
        return settings.isBookLoaded() && !settings.isLoadFailed();
    }

    /**
     * Marks are synced for a signed-in user.
     */
    public static boolean isSyncEnabled() {
        return !TextUtils.isEmpty(CReader.get().getUserPuid());
    }
}
