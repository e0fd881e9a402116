/*
 * Loads the friend group list and one group's members, changes a group's members and deletes a
 * group, each through one network task. Each task forwards its callbacks to the caller's callback
 * when that is non-null. Successful group loads are kept in the static friendGroups list, which
 * cacheFriendGroups also merges into. Member updates and deletion show the server's message as a
 * toast through handleResult, then report the result code.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendGroup;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import app.api.ApiUrls;
import app.datalist.BaseManager;
import app.async.AsyncCallback;
import app.task.ErrorResultFactory;
import app.task.TextResultFactory;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组的加载、成员修改与删除
 * ****/
public class FriendGroupManager extends BaseManager {
    /**
     * Static and shared across instances; stays null until a load succeeds or cacheFriendGroups
     * runs.
     */
    public static List<FriendGroup> friendGroups = null;
    public FriendGroupManager(Context ctx){
        super(ctx);
    }

    /**
     * 获取好友分组列表
     */
    public void loadFriendGroups(final AsyncCallback callback) {
        String url = ApiUrls.getUserFriendGroupUrl(context, 1, 99999);
        new ErrorResultFactory<>(context, url, FriendGroup.class, new AsyncCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object obj) {
                TDataList<FriendGroup> listData =
                        (TDataList<FriendGroup>) obj;
                // Only result 1 with a non-null list replaces the cache, so a failed load keeps
                // the previous groups.
                if (listData.getResult() == 1 && listData.getData().getList() != null) {
                    FriendGroupManager.friendGroups = listData.getData().getList();
                }
                if (callback != null) {
                    // The caller receives the integer result code, not the list, and reads the
                    // groups from friendGroups.
                    callback.onPostExecute(listData.getResult());
                }
            }

            @Override
            public void onUpdateProgress(Object obj) {
                if (callback != null) {
                    callback.onUpdateProgress(obj);
                }
            }
        }).execute();
    }

    /**
     * 根据分组fid读取好友列表
     */
    public void loadGroupMembers(String fid, final AsyncCallback callback) {
        String url = ApiUrls.buildUserFriendGroupUrl(context, fid, 1, 99999);
        new ErrorResultFactory<>(context,
                url,
                ContactPersonInfo.class,
                new AsyncCallback() {
                    @Override
                    public void onPreExecute() {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(Object Data) {
                        TDataList<ContactPersonInfo> listData =
                                (TDataList<ContactPersonInfo>) Data;
                        // A result of 0 shows the server's error message as a toast; the full
                        // response goes to the caller either way.
                        if (listData.getResult() == 0) {
                            ToastUtils2.show(context, listData.getErrorMsg());
                        }
                        if (callback != null) {
                            callback.onPostExecute(Data);
                        }
                    }

                    @Override
                    public void onUpdateProgress(Object obj) {
                        if (callback != null) {
                            callback.onUpdateProgress(obj);
                        }
                    }
                }).execute();
    }

    /**
     * 更改某好友分组的成员
     */
    public void updateGroupMembers(String fid, List<ContactPersonInfo> oldMembers, List<ContactPersonInfo> newMembers, final AsyncCallback callback) {
        // Diffs by uid. Each new member found among the old ones is removed from oldMembers; the
        // new members not found become additions, and whatever remains in oldMembers becomes
        // deletions. With old A, B and new B, C, the add string is "C," and the delete string is
        // "A,", trailing commas kept. The caller's oldMembers list loses its matched entries.
        StringBuilder addPuids = new StringBuilder();
        StringBuilder delPuids = new StringBuilder();
        if (oldMembers == null) {
            // A null old list means every new member is an addition.
            oldMembers = new ArrayList<>();
        }
        for (ContactPersonInfo member : newMembers) {
            boolean isInClude = false;
            for (int i = 0; i < oldMembers.size(); i++) {
                ContactPersonInfo oldMember = oldMembers.get(i);
                if (member.getUid().equals(oldMember.getUid())) {
                    oldMembers.remove(i);
                    isInClude = true;
                    break;
                }
            }
            if (!isInClude) {
                addPuids.append(member.getUid());
                addPuids.append(",");
            }
        }
        for (ContactPersonInfo m : oldMembers) {
            delPuids.append(m.getUid());
            delPuids.append(",");
        }

        // When nothing changed, the caller gets result 1 at once, with no onPreExecute call and no
        // request.
        if (addPuids.length() == 0 && delPuids.length() == 0) {
            if (callback != null) {
                callback.onPostExecute(1);
            }
            return;
        }
        String url = ApiUrls.addUserFriendGroupUrl(context, fid,
                addPuids.toString(),
                delPuids.toString());
        new TextResultFactory<>(context, url, String.class,
                new AsyncCallback() {
                    @Override
                    public void onPreExecute() {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        TMsg<String> tMsg = (TMsg<String>) o;
                        // Shows the success or error toast before the caller hears the result
                        // code.
                        handleResult(FriendGroupManager.this, tMsg);
                        if (callback != null) {
                            callback.onPostExecute(tMsg.getResult());
                        }
                    }

                    @Override
                    public void onUpdateProgress(Object obj) {
                        if (callback != null) {
                            callback.onUpdateProgress(obj);
                        }
                    }
                }).execute();
    }

    /**
     * 删除某好友分组
     */
    public void deleteGroup(String fid, final AsyncCallback callback) {
        // Deletion reports the same way as member updates: a toast, then the result code.
        String url = ApiUrls.deleteFriendGroupUrl(context, fid);
        new TextResultFactory<>(context, url, String.class,
                new AsyncCallback() {
                    @Override
                    public void onPreExecute() {
                        if (callback != null) {
                            callback.onPreExecute();
                        }
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        TMsg<String> tMsg = (TMsg<String>) o;
                        handleResult(FriendGroupManager.this, tMsg);
                        if (callback != null) {
                            callback.onPostExecute(tMsg.getResult());
                        }
                    }

                    @Override
                    public void onUpdateProgress(Object obj) {
                        if (callback != null) {
                            callback.onUpdateProgress(obj);
                        }
                    }
                }).execute();
    }

    /**
     * Static entry point that routes to the given manager's toast logic, using that manager's
     * context.
     */
    public static void handleResult(FriendGroupManager personManager, TMsg<String> tMsg) {
        personManager.showResultToast(tMsg);
    }

    /**
     * Result 1 shows msg and result 0 shows errorMsg, each only when the text is non-empty; any
     * other result, or empty text, shows nothing.
     */
    private void showResultToast(TMsg<String> tMsg) {
        if (tMsg.getResult() == 1 && !TextUtils.isEmpty(tMsg.getMsg())) {
            ToastUtils2.show(context, tMsg.getMsg());
        } else if (tMsg.getResult() == 0 && !TextUtils.isEmpty(tMsg.getErrorMsg())) {
            ToastUtils2.show(context, tMsg.getErrorMsg());
        }
    }

    /**
     * Removes each stored group equal to an incoming one, then appends all incoming groups, so a
     * refreshed group moves to the end rather than keeping its position. Equality follows
     * FriendGroup's equals.
     */
    public static void cacheFriendGroups(List<FriendGroup> groups) {
        if (friendGroups == null) {
            friendGroups = new ArrayList<>();
        }
        for (FriendGroup fg : groups) {
            if (friendGroups.contains(fg)) {
                friendGroups.remove(fg);
            }
        }
        friendGroups.addAll(groups);
    }
}
