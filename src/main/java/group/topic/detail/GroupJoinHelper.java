package group.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

import app.api.ApiUrls;

/**
 * Joins the current user to a group. A group that checks its members (isCheck 1) gets an
 * application through ChooserAction's dialog; any other group is joined at once, and the outcome
 * goes to the GroupJoinCallback.
 */
public class GroupJoinHelper {
    public Activity activity;
    public Group group;
    public LoaderManager loaderManager;
    public int loaderId;
    public GroupJoinCallback callback;

    /**
     * @param loaderId the id the join request runs under in loaderManager
     */
    public static GroupJoinHelper create(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        GroupJoinHelper helper = new GroupJoinHelper();
        helper.activity = activity;
        helper.group = group;
        helper.loaderManager = loaderManager;
        helper.loaderId = loaderId;
        return helper;
    }

    public void setCallback(GroupJoinCallback callback) {
        this.callback = callback;
    }

    public void start() {
        start(null, null);
    }

    /**
     * @param anchor   the view the join was asked from; once it has left its window (the page is
     *                 gone) nothing is started
     * @param listener gets the outcome of an application, may be null
     */
    public void start(View anchor, ChooserAction.ChooserListener listener) {
        if (activity == null || group == null || activity.isFinishing()) {
            return;
        }
        if (anchor != null && anchor.getWindowToken() == null) {
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        if (group.getIsCheck() == 1) {
            ChooserAction.show(activity, group, listener);
        } else {
            join();
        }
    }

    public void startJoin(View anchor, ChooserAction.ChooserListener listener) {
        start(anchor, listener);
    }

    public void show(View anchor, ChooserAction.ChooserListener listener) {
        start(anchor, listener);
    }

    public void attach(View anchor, ChooserAction.ChooserListener listener) {
        start(anchor, listener);
    }

    private void join() {
        // The previous request under the id is destroyed, so initLoader sends a new one.
        loaderManager.destroyLoader(loaderId);
        String bbsId = TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.joinCircleUrl(puid, group.getId(), bbsId));
        loaderManager.initLoader(loaderId, args, new JoinLoaderCallbacks());
    }

    public class JoinLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(loaderId);
            if (result.getResult() == 1) {
                group.setStatus_join(1);
                group.setMem_count(group.getMem_count() + 1);
            }
            if (callback == null) {
                return;
            }
            callback.onFinish();
            callback.onDataLoaded(result);
            if (result.getResult() == 1) {
                callback.onSuccess();
            } else {
                callback.onTextAction(result.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    public interface GroupJoinCallback {
        /** Joining starts (before an application dialog or the join request). */
        void onStart();

        /** The join request has been answered. */
        void onFinish();

        /** The user is now a member. */
        void onSuccess();

        /** The join was refused, with the server's message (e.g. already a member). */
        void onTextAction(String message);

        /** The server's answer to the join request, whatever it is. */
        void onDataLoaded(TData<String> data);
    }
}
