/*
 * Keeps one process-wide GroupMessage, fetched through a support-library loader, and tells a
 * single registered callback when a fetch ends. loadGroupMessage builds the request URL from the
 * current account uid and starts the loader. The inner callback stores the parsed message when the
 * result is 1, destroys the loader, then calls onGroupMessageReady. getCount and setCount read and
 * write the stored message, treating its absence as zero or a no-op. clearGroupMessage drops it,
 * so getCount returns 0 until the next successful load.
 */
package app.attachment.convert;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.group.GroupMessage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

import app.api.ApiUrls;
import app.util2.StringUtils3;

public class GroupMessageManager {

    public static final int LOADER_ID = 0xff80;

    public static GroupMessageManager instance = null;

    public GroupMessage groupMessage;
    public GroupMessageCallback callback;

    public interface GroupMessageCallback {

        public void onGroupMessageReady();
    }

    /**
     * Creates the shared instance on first use; the null test is repeated inside the lock so
     * threads that pass the first test together still construct it only once.
     */
    public static GroupMessageManager getInstance() {
        if (instance == null) {
            synchronized (GroupMessageManager.class) {
                if (instance == null) {
                    instance = new GroupMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * The context argument is not read; this returns whatever the last successful load stored,
     * which is null before one or after clearGroupMessage.
     */
    public GroupMessage getGroupMessage(Context context) {
        return groupMessage;
    }

    public GroupMessageCallback getCallback() {
        return callback;
    }

    /**
     * Returns without loading when the uid is empty. The loader is destroyed before initLoader
     * because initLoader reuses an existing loader with the same id and would not start a new
     * request with the new URL.
     */
    public void loadGroupMessage(Context context, LoaderManager loaderManager) {
        String puid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (StringUtils3.isEmpty(puid)) {
            return;
        }
        loaderManager.destroyLoader(LOADER_ID);
        String url = ApiUrls.msgCheckUrl(puid);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args,
                new GroupMessageLoaderCallback(context, loaderManager));
    }

    public int getCount(Context context) {
        if (groupMessage == null) {
            return 0;
        }
        return groupMessage.getCount();
    }

    public void setCount(int c) {
        if (groupMessage != null)
            groupMessage.setCount(c);

    }

    public void clearGroupMessage() {
        groupMessage = null;
    }

    public void setCallback(GroupMessageCallback callback) {
        this.callback = callback;
    }

    public final class GroupMessageLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<GroupMessage>> {

        public Context context;
        public LoaderManager loaderManager;

        public GroupMessageLoaderCallback(Context context, LoaderManager loaderManager) {
            this.context = context;
            this.loaderManager = loaderManager;
        }

        @Override
        public Loader<TData<GroupMessage>> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID gets a loader; any other id returns null.
            if (id == LOADER_ID) {
                return new DepDataLoader<>(context, args, GroupMessage.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupMessage>> loader,
                                   TData<GroupMessage> data) {
            // Destroying here lets the next loadGroupMessage start fresh. The callback fires even
            // when the result is not 1, and in that case the previous groupMessage is kept.
            loaderManager.destroyLoader(LOADER_ID);
            if (data.getResult() == 1) {
                groupMessage = data.getData();
            }
            if (getCallback() != null) {
                getCallback().onGroupMessageReady();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<GroupMessage>> loader) {

        }

    }
}
