/*
 * Starts the screens that follow a forward: a topic editor for a group, a note editor for a
 * notebook, or a notebook selector. forwardToTarget and forwardHistory send a ForwardHistory, by
 * its target type, to forwardHistoryToGroup or forwardToNoteBook. The notebook path looks the
 * notebook up on a background task and reports through ForwardCallback when that completes, while
 * the group path reports at once. isCancelNavigator lets a caller get the callback without any
 * screen being opened. When both an Activity and a Fragment are given, the Fragment starts the
 * editor and the Activity serves as context.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.note.EditRecord;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.study.account.AccountManager;

import app.datalist.ThreadPools;
import app.datalist.ListRequestCodes;
import app.note.draft.ForwardRecorder;
import app.note.draft.NoteBookDao;
import app.note.draft.EditRecordDao;
import group.topic.detail.ForwardManager;
import app.util2.ToastUtils2;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;

import java.util.concurrent.Executor;

public class NoteNavigator {
    public static Executor executor = ThreadPools.getExecutor();

    /**
     * Packs the group and a from code into a Bundle stored under the "args" extra and starts the
     * topic creator from the fragment if there is one, else from the activity. It then passes the
     * group to ForwardManager and ForwardRecorder, after startActivity returns. activity must be
     * non-null even when a fragment is given, since it builds the Intent and is handed to both
     * helpers.
     */
    public static void openTopicCreator(Activity activity, Fragment fragment, Group forwardGroup) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", forwardGroup);
        bundle.putInt("from", ListRequestCodes.requestCode23);
        Intent intent = new Intent(activity, CreateTopicActivityNew.class);
        intent.putExtra("args", bundle);

        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }

        ForwardManager fm = new ForwardManager();
        fm.forwardGroup(activity, forwardGroup);

        ForwardRecorder fr = new ForwardRecorder();
        fr.recordGroup(activity, forwardGroup);
    }


    public interface ForwardCallback {
        void onGroupResult(Group group, boolean success);

        void onNoteBookResult(NoteBook nb, boolean success);
    }

    public static boolean forwardToTarget(Activity activity, Fragment fragment, ForwardHistory history, final ForwardCallback callback, final boolean isCancelNavigator) {
        // Target type 1 takes the group path and type 2 the notebook path; any other type does
        // nothing. Returns true in every case, so whether a target was found comes only through
        // callback.
        if (history.getTargetType() == 1) {
            // group
            forwardHistoryToGroup(activity, fragment, history, callback, isCancelNavigator);
        } else if (history.getTargetType() == 2) {
            forwardToNoteBook(activity, fragment, history, callback , isCancelNavigator);
        }

        return true;
    }


    /**
     * 转到笔记
     * @param activity
     * @param fragment
     * @param history
     * @param callback
     * @param isCancelNavigator
     */
    public static void forwardToNoteBook(Activity activity, Fragment fragment, ForwardHistory history, final ForwardCallback callback, final boolean isCancelNavigator) {
        // target is the Activity used as context, toast host and lifecycle owner. With no activity
        // it comes from the fragment, and with neither the method returns without calling
        // callback.
        final Activity target;
        if (activity == null && fragment == null) {
            return;
        }

        if (activity != null) {
            target = activity;
        } else {
            target = fragment.getActivity();
        }

        // The result is observed with target cast to LifecycleOwner, so the activity must
        // implement that interface or the cast throws.
        TaskExecutor.getInstance().submit(new BackgroundTask<NoteBook>() {
            public NoteBook doInBackground() {

                // The id "-1" is answered with a new NoteBook whose cid is "-1" and the database
                // is not read, so this id always reaches the success branch below.
                if (TextUtils.equals("-1", history.getId())) {
                    NoteBook nb = new NoteBook();
                    nb.setCid("-1");
                    return nb;
                }
                return NoteBookDao.getInstance(target).findByCid(history.getId());
            }
        }).observe((LifecycleOwner) target, new TaskCallback<NoteBook>() {
            public void onComplete(NoteBook nb) {
                // A failed lookup and an edit status of 2 are handled alike: a toast, then the
                // history goes to ForwardManager.findHistoryIndex and
                // ForwardRecorder.recordHistory, and callback gets false along with nb, which may
                // be null.
                if (nb == null || nb.getEditStatus() == 2) {
                    ToastUtils2.show(target, "笔记文件夹不存在");

                    ForwardManager fm = new ForwardManager();
                    fm.findHistoryIndex(target, history);
                    ForwardRecorder fr = new ForwardRecorder();
                    fr.recordHistory(target, history);
                    if (callback != null) {
                        callback.onNoteBookResult(nb, false);
                    }
                } else {
                    // On success the editor opens unless isCancelNavigator is true. callback hears
                    // true either way, after any editor has been started.
                    if (!isCancelNavigator) {
                        openNoteCreator(target, fragment, nb);
                    }

                    if (callback != null) {
                        callback.onNoteBookResult(nb, true);
                    }
                }
            }

            public void onError(Throwable throwable) {

            }
        });
    }


    /**
     * 打开笔记编辑器
     *
     * @param activity
     * @param fragment
     * @param nb
     */
    public static void openNoteCreator(final Activity activity, final Fragment fragment, NoteBook nb) {
        // Any operable value other than 0 adds the useNewEditor flag, while 0 leaves that extra
        // absent. The editor starts from the fragment when one is present.
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("noteBook", nb);
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.requestCode23);
        if (nb.getOperable() != 0) {
            intent.putExtra("useNewEditor", true);
        }
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
        // The editor has already been started before this check. Only the edit record depends
        // on operability here.
        if (nb.getOperable() == 0) {
            return;
        }

        recordEdit(activity, nb.getCid());
    }

    /**
     * 记录编辑笔记记录
     * @param context
     * @param nbCid
     */
    public static void recordEdit(Context context, String nbCid) {
        // Saves an edit record of type 1 for the notebook cid, owned by the current account's
        // puid. getCurrentAccount must return an account or this line throws.
        EditRecord er = new EditRecord();
        er.setType(1);
        er.setCid(nbCid);
        er.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        EditRecordDao.getInstance(context).save(er);
    }


    /**
     * 打开笔记选择器
     * @param activity
     * @param fragment
     */
    public static void openNoteBookSelector(final Activity activity, final Fragment fragment) {
        // Delegates with the fixed cid "-3" as the current notebook.
        openNoteBookSelectorWithCid(activity, fragment, "-3");
    }


    /**
     * 打开笔记选择器
     * @param activity
     * @param fragment
     * @param cid
     */
    public static void openNoteBookSelectorWithCid(final Activity activity, final Fragment fragment, String cid) {
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);
        intent.putExtra("curNoteBookCid", cid);
        intent.putExtra("title", activity.getString(R.string.dynamic_my_note));
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.requestCode23);

        // The selector's result comes back to activity's onActivityResult under request code 888.
        activity.startActivityForResult(intent, 888);
    }


    /**
     * 转发给了Group
     * @param activity
     * @param fragment
     * @param history
     * @param callback
     * @param isCancelNavigator
     */
    public static void forwardHistoryToGroup(Activity activity, Fragment fragment, ForwardHistory history, final ForwardCallback callback, final boolean isCancelNavigator) {
        if (activity == null && fragment == null) {
            return;
        }

        // The fragment's activity is used only when activity is null. The fragment is still passed
        // on, so it is the one that starts the topic creator.
        if (activity == null) {
            activity = fragment.getActivity();
        }
        Group group = history.getGroup();

        if (group != null) {

            // The topic creator is opened only when isCancelNavigator is false, as on the
            // notebook path.
            if (!isCancelNavigator) {
                openTopicCreator(activity, fragment, group);
            }
        }

        // Success means the history carried a group. With no group, no screen opens and callback
        // gets null and false.
        if (callback != null) {
            callback.onGroupResult(group, group != null);
        }
    }


    /**
     * 转发到目标
     * @param activity
     * @param history
     * @param callback
     * @param isCancelNavigator
     */
    public static boolean forwardHistory(Activity activity, ForwardHistory history, final ForwardCallback callback, final boolean isCancelNavigator) {
        // Same dispatch as forwardToTarget but with no fragment, so any editor is started from
        // activity; it also returns true in every case.
        if (history.getTargetType() == 1) {
            // group
            forwardHistoryToGroup(activity, null, history, callback, isCancelNavigator);
        } else if (history.getTargetType() == 2) {
            forwardToNoteBook(activity, null, history, callback , isCancelNavigator);
        }

        return true;
    }
}
