package app.shared.reader.events;

import com.elnoren.reader.epub.nativeapi.Bookmark;

import java.util.ArrayList;
import java.util.List;

import app.common.reader.pages.ChangeInfo;
import app.common.reader.pages.PageNumberCallback;
import app.common.reader.pages.SettingsChangedListener;
import lib.core.reader.pages.ReaderConfig;

/**
 * Hands the epub reader's events to the views that follow them: new settings, and page numbers of
 * bookmarks worked out (or not). clear drops every listener when the reader closes.
 */
public class ReaderEvents {

    private static ReaderEvents instance;

    private final List<SettingsChangedListener> settingsListeners = new ArrayList<>();
    private final List<PageNumberCallback> pageNumberCallbacks = new ArrayList<>();
    private ReaderConfig lastConfig;

    public static synchronized ReaderEvents get() {
        if (instance == null) {
            instance = new ReaderEvents();
        }
        return instance;
    }

    public void addSettingsListener(SettingsChangedListener listener) {
        if (listener != null && !settingsListeners.contains(listener)) {
            settingsListeners.add(listener);
        }
    }

    public void addPageNumberCallback(PageNumberCallback callback) {
        if (callback != null && !pageNumberCallbacks.contains(callback)) {
            pageNumberCallbacks.add(callback);
        }
    }

    /**
     * The settings now in use; listeners get them with the ones before.
     */
    public void dispatchSettingsChanged(ReaderConfig config) {
        ChangeInfo change = new ChangeInfo(lastConfig, config);
        lastConfig = config;
        for (SettingsChangedListener listener : new ArrayList<>(settingsListeners)) {
            listener.onSettingsChanged(change);
        }
    }

    public void dispatchPageNumberResolved(Bookmark bookmark) {
        for (PageNumberCallback callback : new ArrayList<>(pageNumberCallbacks)) {
            callback.onPageNumberCalculated(bookmark);
        }
    }

    public void dispatchPageNumberFailed(Bookmark bookmark) {
        for (PageNumberCallback callback : new ArrayList<>(pageNumberCallbacks)) {
            callback.onPageNumberCalcFailed(bookmark);
        }
    }

    public void clear() {
        settingsListeners.clear();
        pageNumberCallbacks.clear();
        lastConfig = null;
    }
}
