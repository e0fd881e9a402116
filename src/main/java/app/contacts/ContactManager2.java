/*
 * Keeps in-memory caches of the current account's followed contacts, a paged friend list, person
 * groups and group memberships, and keeps them in step with the server and a local database. The
 * caches are static fields, so every instance shares them. Network requests go through
 * ContactDataUtil and report to Observer callbacks. When the server answers with result code 1,
 * most callbacks rewrite the caches, post FriendUpdateEvent or ContactsRefreshEvent on EventBus,
 * and save the new state through the DAOs on TaskExecutor background tasks. Member counts per
 * group are recomputed from groupMembers after membership edits, and reset clears every cache and
 * the singleton.
 */
package app.contacts;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.async.AsyncCallback;
import app.async.AsyncCallbackAdapter;
import app.base.ResourceHelper;
import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.PersonGroupDao;
import app.contacts.dao.PersonInGroupDao;
import app.contacts.data.ContactDataUtil;
import app.contacts.event.ContactsRefreshEvent;
import app.contacts.event.FriendUpdateEvent;
import app.contacts.load.ChatCallback;
import app.contacts.widget.InputDialog;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

@NBSInstrumented
public class ContactManager2 {
    public static final String SP_KEY_FRIEND_MD5 = "sp_key_friend_md5";
    /**
     * Followed contacts. loadFriends, reloadFriends2, setFriends and replaceFriends point this
     * field at a new list instead of copying into it, so a list obtained earlier from getFriends
     * stops being the cache. addFriend, removeFriend and addToTop edit it in place.
     */
    public static List<ContactPersonInfo> friends = new ArrayList();
    /**
     * Paged friend list built by loadFriendPage. Its page and pageCount decide the next page
     * number and the answer of hasMorePages.
     */
    public static TList<ContactPersonInfo> friendPage = new TList<>();
    /**
     * Person groups in display order. addGroup puts a new group at index 0, and reorderGroups
     * replaces the contents with the caller's order once the server accepts it.
     */
    public static List<PersonGroup> groups = new ArrayList();
    /**
     * One entry per contact per group, so the same puid can appear several times with different
     * gid values. Most lookups and removals match on puid or equals together with gid.
     */
    public static List<ContactPersonInfo> groupMembers = new ArrayList();
    /**
     * Friends removed by removeFriend, kept until a list that still shows them takes them out.
     */
    public static List<ContactPersonInfo> removedFriends = new ArrayList();
    /**
     * Created lazily by getInstance. reset sets it back to null, so the next getInstance builds a
     * fresh manager with newly fetched DAOs.
     */
    public static ContactManager2 instance;
    /**
     * Set to true after a successful full friend load. While it is false, the relationship, remark
     * and getFriendsByType(1) lookups start fetchFriends, but they still answer from the current
     * cache.
     */
    public static boolean friendsLoaded = false;
    /**
     * Guards loadFriends and reloadFriends2 against overlapping requests. Their observers clear it
     * when the resource reports success or error; for any other state the observer does nothing.
     */
    public static boolean membersLoading = false;
    /**
     * Guards loadGroups and refreshGroups the same way, and is cleared only in their success and
     * error branches.
     */
    public static boolean groupsLoading = false;
    /**
     * Holds the application context when the manager is built through getInstance. It is used for
     * the DAOs, toasts, string resources and the activity-destroyed check before callbacks.
     */
    public Context context;
    public PersonGroupDao groupDao;
    /**
     * Stores friends and group members in one table and tells them apart by a boolean flag: true
     * for friends, false for group members. listPersons and clearByGroupFlag are called with the
     * flag in that sense.
     */
    public PersonInGroupDao contactDao;
    /**
     * Page size for loadFriendPage. The full loads pass 9000 or 9999 instead, so that everything
     * arrives in one page.
     */
    public static final int PAGE_SIZE = 20;

    static {
        // friendPage starts with an empty list, so getFriendsByType and appendToFriendPage can
        // call getList before the first page arrives.
        friendPage.setList(new ArrayList<ContactPersonInfo>());
    }

    /**
     * There is no locking here, so two threads calling at the same moment can each build an
     * instance. The application context is stored rather than the caller's, so the long-lived
     * singleton does not keep an activity alive.
     */
    public static ContactManager2 getInstance(Context context) {
        if (instance == null)
            instance = new ContactManager2(context.getApplicationContext());
        return instance;
    }

    public static boolean isFriendsLoaded() {
        return friendsLoaded;
    }

    /**
     * Both DAOs come from their own getInstance calls with the context passed in.
     */
    public ContactManager2(Context context) {
        this.context = context;
        groupDao = PersonGroupDao.getInstance(context);
        contactDao = PersonInGroupDao.getInstance(context);
    }

    /**
     * Clears every cache in place and drops the singleton. friendPage is replaced by a new TList
     * holding an empty list, so a TList obtained earlier from getFriendPage is no longer the one
     * being filled.
     */
    public static void reset() {
        friends.clear();
        friendPage = new TList<>();
        friendPage.setList(new ArrayList<ContactPersonInfo>());
        groups.clear();
        groupMembers.clear();
        removedFriends.clear();
        friendsLoaded = false;
        instance = null;
    }

    /**
     * Fills the friend and member caches from the local database first, then starts the network
     * refreshes. The whole load is skipped when AccountManager.getInstance().isGuest() is true.
     */
    public void loadFriendsAndMembers() {
        if (AccountManager.getInstance().isGuest()) return;
        // Both database reads run in one task on the parallel executor. They come back as a
        // two-element array: index 0 holds the friends and index 1 the group members.
        TaskExecutor.getParallelExecutor().submit(new BackgroundTask<Object[]>() {
            @Override
            public Object[] doInBackground() {
                Object[] ret = new Object[2];
                ret[0] = contactDao.listPersons(true);
                ret[1] = contactDao.listPersons(false);
                return ret;
            }
        }).setCallback(new TaskCallback<Object[]>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(Object[] result) {
                // The lists are cleared and refilled in place, so lists already handed out by
                // getFriends and getGroupMembers show the stored rows.
                getFriends().clear();
                getFriends().addAll((Collection<? extends ContactPersonInfo>) result[0]);
                getGroupMembers().clear();
                getGroupMembers().addAll((Collection<? extends ContactPersonInfo>) result[1]);
                // The network refreshes start only after the stored rows are in place. Otherwise a
                // fast network answer could be overwritten by older database data.
                fetchFriends(null);
                refreshGroups(null);
            }
        });
    }

    /**
     * Delegates to loadFriends, so it shares that method's membersLoading guard.
     */
    public void fetchFriends(final AsyncCallback callback) {
        loadFriends(callback);
    }

    /**
     * Builds a short label from at most two group names. The loop stops at the first empty id,
     * puts a separator before the second name, and appends an ellipsis when a third id exists. For
     * ids {"5","8","9"} with names A and B it yields A、B... , because i=0 adds A, i=1 adds the
     * separator and then B, and i=2 adds ... and breaks.
     */
    public String getGroupNames(String[] groupIds) {
        // The loop reads a snapshot from getGroupsCopy instead of the live cache.
        List<PersonGroup> groups = getGroupsCopy();
        String groupName = "";
        for (int i = 0; i < groupIds.length; i++) {
            String gid = groupIds[i];
            if (TextUtils.isEmpty(gid)) break;
            if (i == 1) groupName += "、";
            if (i >= 2) {
                groupName += "...";
                break;
            }
            // An id with no matching group adds no name, but it still uses up one of the two
            // slots.
            for (PersonGroup pg : groups) {
                if (String.valueOf(pg.getId()).equals(gid)) {
                    groupName += pg.getName();
                    break;
                }
            }
        }
        return groupName;
    }

    public void persistGroupMembers() {
        // The snapshot is taken on the calling thread, so later edits to groupMembers do not
        // change what this task writes.
        final List<ContactPersonInfo> snapshot = new ArrayList<ContactPersonInfo>(getGroupMembers());
        TaskExecutor.getSerialExecutor().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                contactDao.refreshGrouped(snapshot);
                return null;
            }
        }).execute();
    }

    /**
     * Fetches page 1 with size 9999 so that all groups arrive in one response. Unlike
     * refreshGroups, it does no guest check and does not reload members.
     */
    public void loadGroups(final AsyncCallback callback) {
        // While a group load is running, this returns without calling the callback, so a caller
        // waiting for onPostExecute gets nothing from this call.
        if (groupsLoading) return;
        groupsLoading = true;
        // onPreExecute runs before the request is sent, and only when the guard has let the call
        // through.
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.getPersonGroups(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 9999, new Observer<Resource2<TDataList<PersonGroup>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<PersonGroup>> resource) {
                if (resource.isSuccess()) {
                    setGroupsLoading(false);
                    TDataList<PersonGroup> result = resource.data;
                    // Result code 1 marks success from the server. Only then is the cache replaced
                    // and saved, but the callback receives the result for other codes as well.
                    if (result != null && result.getResult() == 1) {
                        getGroups().clear();
                        getGroups().addAll(result.getData().getList());
                        EventBus.getDefault().post(new FriendUpdateEvent());
                        // saveGroups gets a copy, so the background delete-and-insert writes this
                        // state even if groups changes before the task runs.
                        ContactManager2.this.saveGroups(new ArrayList<PersonGroup>(getGroups()));
                    }
                    // The callback is skipped when CommonUtils2.isActivityDestroyed reports the
                    // context as destroyed.
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(result);
                    }
                } else if (resource.isError()) {
                    setGroupsLoading(false);
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
    }

    /**
     * A non-empty cache is served at once. A copy is wrapped in a TDataList with result 1, the
     * same shape a server answer has, so callers handle both paths alike.
     */
    public void loadGroupsIfEmpty(final AsyncCallback callback) {
        List<PersonGroup> cached = groups;
        if (cached != null && !cached.isEmpty()) {
            if (callback != null) {
                TDataList<PersonGroup> result = new TDataList<>();
                result.setResult(1);
                TList<PersonGroup> list = new TList<>();
                list.setList(new ArrayList<PersonGroup>(groups));
                result.setData(list);
                callback.onPostExecute(result);
            }
            return;
        }
        // An empty cache goes through refreshGroups. If that call returns early for a guest or a
        // load already running, this adapter is never invoked and callback gets no answer.
        refreshGroups(new AsyncCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                if (callback != null) {
                    if (getGroups() != null) {
                        // The wrapper is built from the cache as it stands after the refresh. It
                        // still reports result 1 when the refresh failed and the cache is empty.
                        TDataList<PersonGroup> result = new TDataList<>();
                        result.setResult(1);
                        TList<PersonGroup> list = new TList<>();
                        list.setList(new ArrayList<PersonGroup>(getGroups()));
                        result.setData(list);
                        callback.onPostExecute(result);
                    } else {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
    }

    /**
     * Shows a confirm dialog on ctx. Cancel does nothing, and OK calls deleteFriend, so nothing is
     * sent to the server until the user confirms.
     */
    public void showDeleteFriendDialog(Context ctx, final String uid, final String puid, final AsyncCallback callback) {
        new CustomerDialog(ctx).setMessage(ResourceHelper.getString(R.string.comment__delete_message))
                .setCancelButton(ResourceHelper.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setOkButton(ResourceHelper.getString(R.string.comment_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteFriend(uid, puid, callback);
                    }
                })
                .show();
    }

    /**
     * Confirm dialog in front of deleteGroups. groupId, groups and callback pass through
     * unchanged.
     */
    public void showDeleteGroupsDialog(Context ctx, final String groupId, final List<PersonGroup> groups, final AsyncCallback callback) {
        new CustomerDialog(ctx).setMessage(ResourceHelper.getString(R.string.comment__delete_message2))
                .setCancelButton(ResourceHelper.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setOkButton(ResourceHelper.getString(R.string.pcenter_contents_button_hint2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteGroups(groupId, groups, callback);
                    }
                })
                .show();
    }

    /**
     * Confirm dialog in front of removeMembersFromGroup. The group and contact list are passed
     * through as given.
     */
    public void showRemoveMembersDialog(Context ctx, final String groupId, final List<ContactPersonInfo> cpis, final AsyncCallback callback) {
        new CustomerDialog(ctx).setMessage(ResourceHelper.getString(R.string.comment__delete_message3))
                .setCancelButton(ResourceHelper.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setOkButton(ResourceHelper.getString(R.string.pcenter_contents_button_hint2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeMembersFromGroup(groupId, cpis, callback);
                    }
                })
                .show();
    }

    /**
     * Same as loadGroups, plus a members reload. It is skipped when AccountManager.getInstance().isGuest() is
     * true. A second call while groupsLoading is set returns at once, without calling the
     * callback.
     */
    public void refreshGroups(final AsyncCallback callback) {
        if (AccountManager.getInstance().isGuest()) return;
        if (groupsLoading) return;
        groupsLoading = true;
        if (callback != null) callback.onPreExecute();
        // The request and callback handling match loadGroups, including the page size of 9999 and
        // the copy handed to saveGroups.
        ContactDataUtil.getPersonGroups(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 9999, new Observer<Resource2<TDataList<PersonGroup>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<PersonGroup>> resource) {
                if (resource.isSuccess()) {
                    setGroupsLoading(false);
                    TDataList<PersonGroup> result = resource.data;
                    if (result != null && result.getResult() == 1) {
                        getGroups().clear();
                        getGroups().addAll(result.getData().getList());
                        EventBus.getDefault().post(new FriendUpdateEvent());
                        ContactManager2.this.saveGroups(new ArrayList<PersonGroup>(getGroups()));
                    }
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(result);
                    }
                } else if (resource.isError()) {
                    setGroupsLoading(false);
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
        // This line is reached only when the group request actually started, so the member reload
        // sits behind the same guard. It runs alongside the group request, not after it.
        loadGroupMembers(null);
    }

    /**
     * Collects the groups a puid belongs to, in groupMembers order. A puid with memberships in gid
     * 3 and 7 gets those two groups. A membership whose gid has no group in the cache is skipped,
     * and an empty puid gives an empty list.
     */
    public List<PersonGroup> getGroupsOfPuid(String puid) {
        List<PersonGroup> goi = new ArrayList();
        if (TextUtils.isEmpty(puid)) return goi;
        for (ContactPersonInfo cpi : groupMembers) {
            if (TextUtils.equals(cpi.getPuid(), puid)) {
                PersonGroup pg = getGroupById("" + cpi.getGid());
                if (pg != null) goi.add(pg);
            }
        }
        return goi;
    }

    public void createGroup(String gname, final AsyncCallback callback) {
        if (TextUtils.isEmpty(gname)) return;
        // Without a network connection a toast is shown, and neither onPreExecute nor
        // onPostExecute runs.
        if (!StringUtils2.isNetworkConnected(context)) {
            ToastUtils2.showToast(context, "亲，请检查你的网络连接…");
            return;
        }
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.addPersonGroup(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(), gname, new Observer<Resource2<TData<PersonGroup>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<PersonGroup>> resource) {
                if (resource.isSuccess()) {
                    TData<PersonGroup> result = resource.data;
                    // A success resource without data returns here, so the callback gets neither a
                    // result nor null for that response.
                    if (result == null) return;
                    if (result.getResult() == 1) {
                        PersonGroup pgOri = result.getData();
                        // addGroup puts the new group first in the cache and writes it to the
                        // database on the calling thread.
                        if (pgOri != null) addGroup(pgOri);
                        EventBus.getDefault().post(new FriendUpdateEvent());
                    }
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(result);
                    }
                } else if (resource.isError()) {
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
    }

    /**
     * Fills groups from the database in the background, then starts refreshGroups so the server
     * version replaces it. The caller's callback receives the database list, not the network one.
     */
    public void loadGroupsFromDb(final TaskCallback<List<PersonGroup>> callback) {
        TaskExecutor.getParallelExecutor().submit(new BackgroundTask<List<PersonGroup>>() {
            @Override
            public List<PersonGroup> doInBackground() {
                return groupDao.getAll();
            }
        }).setCallback(new TaskCallback<List<PersonGroup>>() {
            @Override
            public void onComplete(List<PersonGroup> result) {
                // The cache is refilled in place before the network refresh starts.
                getGroups().clear();
                getGroups().addAll(result);
                refreshGroups(null);
                if (callback != null) callback.onComplete(result);
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.onError(e);
            }
        });
    }

    /**
     * Skips contacts with gid 0. A contact is added only when no existing member both equals it
     * and has the same gid, so the same person can be added once per group.
     */
    public void addToGroupMembers(List<ContactPersonInfo> cpis) {
        for (ContactPersonInfo cpi : cpis) {
            if (cpi.getGid() == 0) continue;
            boolean found = false;
            for (int i = 0; i < groupMembers.size(); i++) {
                ContactPersonInfo info = groupMembers.get(i);
                if (info.equals(cpi) && cpi.getGid() == info.getGid()) {
                    found = true;
                }
            }
            if (!found)
                groupMembers.add(cpi);
        }
        // refreshMemberCounts also calls persistGroupMembers, so every membership change made here
        // is written to the database.
        refreshMemberCounts();
    }

    /**
     * Drops members that equal a given contact and share its gid, then recounts the groups and
     * saves the list.
     */
    public void removeMembers(List<ContactPersonInfo> cpis) {
        for (ContactPersonInfo cpi : cpis) {
            for (int i = 0; i < groupMembers.size(); i++) {
                ContactPersonInfo info = groupMembers.get(i);
                if (info.equals(cpi) && info.getGid() == cpi.getGid()) {
                    groupMembers.remove(i);
                }
            }
        }
        refreshMemberCounts();
    }

    /**
     * Accepts a single groupId, a list of groups, or both. The list is sent as a JSON array of the
     * group ids, serialized through NBSJSONArrayInstrumentation.toString.
     */
    public void deleteGroups(final String groupId, final List<PersonGroup> groups, final AsyncCallback callback) {
        // When there is nothing to delete, the method returns before onPreExecute, so the callback
        // is never invoked.
        if (TextUtils.isEmpty(groupId) && (groups == null || groups.isEmpty()))
            return;
        String groupIds = "";
        if (groups != null && !groups.isEmpty()) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < groups.size(); i++) {
                PersonGroup pg = groups.get(i);
                // Null entries are skipped here and again when the cache is updated.
                if (pg != null) ja.put(pg.getId());
            }
            groupIds = NBSJSONArrayInstrumentation.toString(ja);
        }
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.deletePersonGroup(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                groupId, groupIds, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                // The cache is changed only after result code 1. Each removed
                                // group also loses its members, which saves the member list, and
                                // one FriendUpdateEvent is posted per group.
                                if (!TextUtils.isEmpty(groupId)) {
                                    removeGroup(groupId);
                                    removeMembersByGroupId(groupId);
                                    EventBus.getDefault().post(new FriendUpdateEvent());
                                }

                                if (groups != null && !groups.isEmpty()) {
                                    for (int i = 0; i < groups.size(); i++) {
                                        PersonGroup pg = groups.get(i);
                                        if (pg != null) {
                                            String gid = "" + pg.getId();
                                            removeGroup(gid);
                                            removeMembersByGroupId(gid);
                                            EventBus.getDefault().post(new FriendUpdateEvent());
                                        }
                                    }
                                }
                            }
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * When the server reports code 1, the contact leaves the friend list and every group
     * membership with its uid, and its stored alias is cleared.
     */
    public void deleteFriend(final String uid, final String puid, final AsyncCallback callback) {
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.deleteUserFollow(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                uid, puid, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                // removeFriend matches by puid or uid, moves the entry to
                                // removedFriends and clears its chat flag.
                                removeFriend(uid, puid);
                                removeMemberByUid(uid);
                                resetPersonInfo(puid);
                            }
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Writes an empty alias for puid to the person-info table on the serial executor. Nothing
     * waits for the write to finish.
     */
    public void resetPersonInfo(final String puid) {
        TaskExecutor.getSerialExecutor().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                ContactPersonInfoDao.getInstance(context).updateAliasByPuid(puid, "");
                return null;
            }
        }).execute();
    }

    /**
     * Works like showDeleteGroupsDialog, but the dialog is built on the manager's own context and
     * the message and buttons use literal text instead of string resources.
     */
    public void confirmDeleteGroups(final String groupId, final List<PersonGroup> groups, final AsyncCallback callback) {
        new CustomerDialog(context).setMessage("确定要删除吗？")
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setOkButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteGroups(groupId, groups, callback);
                    }
                })
                .show();
    }

    /**
     * Sends the puids as a comma list with a trailing comma, such as p1,p2, for two members. The
     * cache changes through removeMembers only after result code 1.
     */
    public void removeMembersFromGroup(String groupId, final List<ContactPersonInfo> cpis, final AsyncCallback callback) {
        // An empty groupId returns before onPreExecute.
        if (TextUtils.isEmpty(groupId)) return;
        String myUid = AccountManager.getInstance().getCurrentAccount().getUid(), myPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        StringBuilder sb = new StringBuilder();
        for (ContactPersonInfo cpi : cpis) sb.append(cpi.getPuid()).append(",");
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.deleteUsersFromPersonGroup(myUid, myPuid, groupId, "",
                sb.toString(), new Observer<Resource2<TDataList<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<String>> resource) {
                        if (resource.isSuccess()) {
                            TDataList<String> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                removeMembers(cpis);
                                EventBus.getDefault().post(new FriendUpdateEvent());
                            }
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Confirm dialog in front of removeMembersFromGroup, built on the manager's context with
     * literal text.
     */
    public void confirmRemoveMembers(final String groupId, final List<ContactPersonInfo> cpis, final AsyncCallback callback) {
        new CustomerDialog(context).setMessage("确定要删除吗？")
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setOkButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeMembersFromGroup(groupId, cpis, callback);
                    }
                })
                .show();
    }

    /**
     * Has no in-progress guard, so every call sends a request. On code 1 groupMembers is refilled
     * in place from the single 9999-sized page, and a copy is saved.
     */
    public void loadGroupMembers(final AsyncCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactDataUtil.getContactPersons(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 9999, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                if (resource.isSuccess()) {
                    TDataList<ContactPersonInfo> result = resource.data;
                    if (result != null && result.getResult() == 1) {
                        getGroupMembers().clear();
                        getGroupMembers().addAll(result.getData().getList());
                        // The copy means the background clear-and-insert writes the list as it was
                        // when this response arrived.
                        ContactManager2.this.saveGroupMembers(new ArrayList<ContactPersonInfo>(getGroupMembers()));
                    }
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(result);
                    }
                } else if (resource.isError()) {
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
    }

    /**
     * The person group groupId of the account puid; the groups held are those of the current
     * account, so another account has none.
     */
    public PersonGroup getGroup(String puid, int groupId) {
        if (TextUtils.isEmpty(puid) || !TextUtils.equals(puid,
                com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getPuid())) {
            return null;
        }
        // The int id is turned into text, because the group lookup compares ids as strings.
        return getGroupById("" + groupId);
    }

    /**
     * Compares the string form of each group id with groupId, so text such as 07 matches nothing.
     * The search runs over a copy of the cache.
     */
    public PersonGroup getGroupById(String groupId) {
        if (TextUtils.isEmpty(groupId)) return null;
        PersonGroup personGroup;
        List<PersonGroup> groups = new ArrayList<>(ContactManager2.groups);
        int i = 0, size = groups.size();
        while (i < size) {
            personGroup = groups.get(i);
            if (groupId.equals("" + personGroup.getId())) return personGroup;
            i++;
        }
        return null;
    }

    /**
     * Returns the members whose gid, as text, equals groupId, in cache order. The result is a new
     * list, but it holds the same member objects as the cache.
     */
    public List<ContactPersonInfo> getMembersByGroupId(String groupId) {
        List<ContactPersonInfo> cpis = new ArrayList<>();
        if (TextUtils.isEmpty(groupId)) return cpis;
        ContactPersonInfo cpi;
        List<ContactPersonInfo> groupMembers = new ArrayList<>(ContactManager2.groupMembers);
        for (int i = 0, size = groupMembers.size(); i < size; i++) {
            cpi = groupMembers.get(i);
            if (groupId.equals("" + cpi.getGid())) cpis.add(cpi);
        }
        return cpis;
    }

    /**
     * For each moved contact, finds its entry in the old group by gid and puid. Before rewriting
     * that entry's gid, it drops any entry the same puid already has in the target group, so the
     * contact is not listed there twice. Counts are recomputed and saved at the end.
     */
    private void setMembersGroup(List<ContactPersonInfo> cpis, int toGroupId) {
        for (ContactPersonInfo cpi : cpis) {
            for (int i = 0; i < groupMembers.size(); i++) {
                ContactPersonInfo c = groupMembers.get(i);
                if (cpi.getGid() != c.getGid() || !TextUtils.equals(cpi.getPuid(), c.getPuid())) continue;
                ContactPersonInfo removed = findMember(cpi.getPuid(), toGroupId);
                if (removed != null) groupMembers.remove(removed);
                c.setGid(toGroupId);
            }
        }
        refreshMemberCounts();
    }

    /**
     * Returns the first member matching both puid and gid, or null.
     */
    public ContactPersonInfo findMember(String puid, int gid) {
        ContactPersonInfo cpi;
        for (int i = 0; i < groupMembers.size(); i++) {
            cpi = groupMembers.get(i);
            if (TextUtils.equals(cpi.getPuid(), puid) && cpi.getGid() == gid) {
                return cpi;
            }
        }
        return null;
    }

    /**
     * Adds only contacts that equal no current friend. It changes the in-memory list only: no
     * event is posted and nothing is written to the database.
     */
    public void addFriendsIfAbsent(List<ContactPersonInfo> cpis) {
        for (ContactPersonInfo cpi : cpis) {
            boolean addNew = true;
            for (int j = 0; j < friends.size(); j++) {
                ContactPersonInfo f = friends.get(j);
                if (f.equals(cpi)) addNew = false;
            }
            if (addNew) friends.add(cpi);
        }
    }

    /**
     * Renames the first group whose id text matches, then writes it through groupDao.update on the
     * calling thread.
     */
    public void updateGroupName(String groupId, String name) {
        if (TextUtils.isEmpty(groupId)) return;
        for (PersonGroup pg : groups) {
            if (groupId.equals("" + pg.getId())) {
                pg.setName(name);
                groupDao.update(pg);
                break;
            }
        }
    }

    /**
     * toGroupId must parse as an int, because the success path runs Integer.parseInt on it. An
     * empty contact list or an empty id returns before onPreExecute.
     */
    public void moveMembersToGroup(String fromGroupId, final String toGroupId, final List<ContactPersonInfo> cpis, final AsyncCallback callback) {
        if (cpis == null || cpis.isEmpty()) return;
        if (TextUtils.isEmpty(fromGroupId) || TextUtils.isEmpty(toGroupId)) return;
        StringBuilder sb = new StringBuilder();
        for (ContactPersonInfo cpi : cpis) {
            // Each puid is followed by a comma, so two contacts give p1,p2, with a trailing comma.
            sb.append(cpi.getPuid()).append(",");
        }
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.changeUserFriendGroup(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(), fromGroupId, toGroupId, "", sb.toString(), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (resource.isSuccess()) {
                    TData<String> result = resource.data;
                    if (result != null && result.getResult() == 1) {
                        // The cache is changed only after result code 1. setMembersGroup then
                        // moves the matching entries and recounts the groups.
                        setMembersGroup(cpis, Integer.parseInt(toGroupId));
                    }
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(result);
                    }
                } else if (resource.isError()) {
                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                        callback.onPostExecute(null);
                    }
                }
            }
        });
    }

    /**
     * Removes only the first group whose id text matches, then deletes that group from the
     * database in the background. The break ends the loop right after the list has shrunk.
     */
    public void removeGroup(String gid) {
        if (TextUtils.isEmpty(gid)) return;
        PersonGroup group;
        for (int i = 0; i < groups.size(); i++) {
            group = groups.get(i);
            if (gid.equals("" + group.getId())) {
                groups.remove(group);
                // The group is copied into a final local so the anonymous task can read it.
                final PersonGroup group1 = group;
                TaskExecutor.getSerialExecutor().submit(new BackgroundTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        groupDao.delete("" + group1.getId());
                        return null;
                    }
                }).execute();
                break;
            }
        }
    }

    /**
     * Steps i back after each removal so the entry that moved into slot i is checked too. With
     * members [a, a, b] and uid a, both a entries are removed and b stays.
     */
    public void removeMemberByUid(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        for (int i = 0; i < groupMembers.size(); i++) {
            if (TextUtils.equals(uid, groupMembers.get(i).getUid())) {
                groupMembers.remove(i);
                i--;
            }
        }
        refreshMemberCounts();
    }

    /**
     * Uses the same step back after each removal. It saves the list afterwards but does not
     * recompute group counts.
     */
    public void removeMembersByGroupId(String gid) {
        if (TextUtils.isEmpty(gid)) return;
        for (int i = 0; i < groupMembers.size(); i++) {
            ContactPersonInfo cpi = groupMembers.get(i);
            if (gid.equals("" + cpi.getGid())) {
                groupMembers.remove(cpi);
                i--;
            }
        }
        persistGroupMembers();
    }

    /**
     * Counts, for each group, the members whose gid equals the group id. Groups 1 and 2 with
     * member gids [1, 1, 2, 5] get counts 2 and 1; gid 5 has no group and is counted nowhere. The
     * member list is saved afterwards.
     */
    public void refreshMemberCounts() {
        for (PersonGroup pg : groups) {
            int cnt = 0;
            for (ContactPersonInfo cpi : groupMembers) {
                if (cpi.getGid() == pg.getId()) cnt++;
            }
            pg.setCnt(cnt);
        }
        persistGroupMembers();
    }

    /**
     * Clears the stored group-member rows (flag false) and inserts cpis. Friend rows are left
     * alone.
     */
    public void saveGroupMembers(final List<ContactPersonInfo> cpis) {
        TaskExecutor.getParallelExecutor().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                contactDao.clearByGroupFlag(false);
                contactDao.insertAll(cpis);
                return null;
            }
        }).execute();
    }

    /**
     * Same as getGroupsOfPuid, but matches members by uid.
     */
    public List<PersonGroup> getGroupsOfUid(String uid) {
        List<PersonGroup> goi = new ArrayList<>();
        if (TextUtils.isEmpty(uid)) return goi;
        for (ContactPersonInfo cpi : groupMembers) {
            if (TextUtils.equals(cpi.getUid(), uid)) {
                PersonGroup pg = getGroupById("" + cpi.getGid());
                if (pg != null) goi.add(pg);
            }
        }
        return goi;
    }

    /**
     * Replaces the whole stored group table with the given list in the background. The list should
     * not change before the task runs.
     */
    public void saveGroups(final List<PersonGroup> groups) {
        TaskExecutor.getParallelExecutor().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                groupDao.deleteAll();
                groupDao.insertAll(groups);
                return null;
            }
        }).execute();
    }

    /**
     * Returns 0 for the signed-in user (unless the account is a guest) and for unknown uids. A
     * friend entry with eachother 1 gives 2, and any other friend entry gives 1.
     */
    public int getRelationshipByUid(String uid) {
        if (!AccountManager.getInstance().isGuest() && TextUtils.equals(uid, AccountManager.getInstance().getCurrentAccount().getUid())) return 0;
        // A friend list that has not been loaded starts a fetch, but this call still answers from
        // the current cache, so early calls can return 0 for a real friend.
        if (!friendsLoaded) {
            fetchFriends(null);
        }
        if (TextUtils.isEmpty(uid)) return 0;
        for (ContactPersonInfo cpi : friends) {
            if (TextUtils.equals(uid, cpi.getUid())) {
                if (cpi.getEachother() == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
        return 0;
    }

    public int getRelationshipByPuid(String puid) {
        // Same rules as getRelationshipByUid, matched on puid.
        if (!AccountManager.getInstance().isGuest() && TextUtils.equals(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) return 0;
        if (!friendsLoaded) {
            fetchFriends(null);
        }
        if (TextUtils.isEmpty(puid)) return 0;
        for (ContactPersonInfo cpi : friends) {
            if (TextUtils.equals(puid, cpi.getPuid())) {
                if (cpi.getEachother() == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Confirm dialog in front of deleteFriend, built on the manager's context with literal text.
     */
    public void confirmRemoveFriend(final String uid, final String puid, final AsyncCallback callback) {
        new CustomerDialog(context).setMessage("确定要删除吗？")
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setOkButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteFriend(uid, puid, callback);
                    }
                })
                .show();
    }

    /**
     * Needs at least one of uid and puid. The chat flag is cleared even when no friend matches.
     * Only the first friend matching either id is removed; it goes into removedFriends, a
     * ContactsRefreshEvent is posted, and its row is deleted in the background.
     */
    public void removeFriend(String uid, String puid) {
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(puid)) return;
        ChatCallback.getInstance(context).setChatFlag(uid, puid, false);
        for (int i = 0; i < friends.size(); i++) {
            final ContactPersonInfo cpi = friends.get(i);
            if (TextUtils.equals(puid, cpi.getPuid()) || TextUtils.equals(uid, cpi.getUid())) {
                friends.remove(i);
                removedFriends.add(cpi);
                EventBus.getDefault().post(new ContactsRefreshEvent());
                TaskExecutor.getSerialExecutor().submit(new BackgroundTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        contactDao.deletePerson(cpi);
                        return null;
                    }
                }).execute();
                break;
            }
        }
    }

    /**
     * Clears topsign on the first friend with this uid. The change stays in memory and is not
     * saved.
     */
    public void cancelTop(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        if (friends == null) fetchFriends(null);
        for (ContactPersonInfo cpi : friends) {
            if (TextUtils.equals(uid, cpi.getUid())) {
                cpi.setTopsign(0);
                break;
            }
        }
    }

    /**
     * Falls back to nullRet whenever getRemarkByPuid gives null or empty text.
     */
    public String getRemarkByPuidOr(String puid, String nullRet) {
        String remark = getRemarkByPuid(puid);
        return TextUtils.isEmpty(remark) ? nullRet : remark;
    }

    /**
     * Falls back to nullRet whenever getRemarkByUid gives null or empty text.
     */
    public String getRemarkByUidOr(String uid, String nullRet) {
        String remark = getRemarkByUid(uid);
        return TextUtils.isEmpty(remark) ? nullRet : remark;
    }

    public String getRemarkByPuid(String puid) {
        if (!AccountManager.getInstance().isGuest() && TextUtils.equals(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) return "";
        if (!friendsLoaded) {
            fetchFriends(null);
        }
        if (TextUtils.isEmpty(puid)) return "";
        return "";
    }

    public String getRemarkByUid(String uid) {
        if (!AccountManager.getInstance().isGuest() && TextUtils.equals(uid, AccountManager.getInstance().getCurrentAccount().getUid())) return "";
        if (!friendsLoaded) {
            fetchFriends(null);
        }
        if (TextUtils.isEmpty(uid)) return "";
        return "";
    }

    /**
     * Closes the dialog first, then reads its text. Empty input sends no request; any other input
     * goes to renameGroupRemote.
     */
    public void showRenameGroupDialog(final String groupId, final AsyncCallback callback) {
        final InputDialog dialog = new InputDialog(context);
        dialog.setTitle("修改分组");
        dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                String name = dialog.getText();
                if (!TextUtils.isEmpty(name)) {
                    ContactManager2.this.renameGroupRemote(groupId, name, callback);
                }
            }
        });
        dialog.show();
    }

    /**
     * The local name changes through updateGroupName only after result code 1, which is followed
     * by FriendUpdateEvent.
     */
    public void renameGroupRemote(final String groupId, final String name, final AsyncCallback callback) {
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(groupId))
            return;
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.updatePersonGroup(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                groupId, name, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                updateGroupName(groupId, name);
                                EventBus.getDefault().post(new FriendUpdateEvent());
                            }
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Sends only the part of the order that changed. The forward loop strips the common prefix and
     * the backward loop strips the common suffix, meaning positions where both lists hold the same
     * id. For cached ids 1,2,3,4,5 and new ids 1,4,3,2,5, the loops remove 1 and 5, so 4,3,2, is
     * sent.
     */
    public void reorderGroups(final List<PersonGroup> groups, final AsyncCallback callback) {
        if (groups == null || groups.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        int size = ContactManager2.groups.size();
        // Lists of different length are rejected without calling the callback.
        if (size != groups.size()) return;

        List<PersonGroup> copy = new ArrayList(groups);
        for (int i = 0; i < size; i++) {
            PersonGroup og = ContactManager2.groups.get(i);
            PersonGroup g = groups.get(i);
            if (og.getId() != g.getId()) break;
            // The entry is removed from the copy with List.remove, which finds it through equals.
            copy.remove(g);
        }
        for (; size > 0; size--) {
            PersonGroup og = ContactManager2.groups.get(size - 1);
            PersonGroup g = groups.get(size - 1);
            if (og.getId() != g.getId()) break;
            copy.remove(g);
        }

        for (PersonGroup pg : copy) {
            sb.append(pg.getId()).append(",");
        }
        // An unchanged order sends no request. The callback gets null without an onPreExecute
        // first.
        if (TextUtils.isEmpty(sb)) {
            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                callback.onPostExecute(null);
            }
            return;
        }
        if (callback != null) callback.onPreExecute();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid(), puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ContactDataUtil.updatePersonGroupOrder(uid, puid, sb.toString(),
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            TData<String> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                // On success the cache is refilled in place in the caller's order
                                // and then saved.
                                getGroups().clear();
                                getGroups().addAll(groups);
                                EventBus.getDefault().post(new FriendUpdateEvent());
                                saveGroups(getGroups());
                            }
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * If a friend with this uid exists, only its eachother value is updated. Otherwise an entry is
     * taken from the stored person info, or built with just the uid, and added as a new friend.
     */
    public void setMutualFriend(String uid, boolean mutual) {
        if (TextUtils.isEmpty(uid)) return;
        for (int i = 0; i < friends.size(); i++) {
            ContactPersonInfo cpi = friends.get(i);
            if (TextUtils.equals(cpi.getUid(), uid)) {
                cpi.setEachother(mutual ? 1 : 0);
                return;
            }
        }
        // not in the friend list, fall back to the cached person info
        ContactPersonInfo cpi = ContactPersonInfoDao.getInstance(context).findByUidOrCache(uid);
        if (cpi == null) {
            cpi = new ContactPersonInfo();
            cpi.setUid(uid);
        }
        cpi.setEachother(mutual ? 1 : 0);
        addFriend(cpi);
    }

    /**
     * Appends without a duplicate check, sets the chat flag, posts ContactsRefreshEvent, and saves
     * the row in the background.
     */
    private void addFriend(final ContactPersonInfo cpi) {
        friends.add(cpi);
        ChatCallback.getInstance(context).setChatFlag(cpi.getUid(), cpi.getPuid(), true);
        EventBus.getDefault().post(new ContactsRefreshEvent());

        TaskExecutor.getParallelExecutor().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                contactDao.save(cpi);
                return null;
            }
        }).execute();
    }

    /**
     * True for relationship 1 or 2. The signed-in user gets 0 and so false, unless the account is
     * a guest.
     */
    public boolean isPuidFriend(String puid) {
        return getRelationshipByPuid(puid) != 0;
    }

    public boolean isUidFriend(String uid) {
        return getRelationshipByUid(uid) != 0;
    }

    /**
     * Joins every matched person group name and then every Group name, each followed by the
     * separator. The id loop stops at the first empty id. Ids {"3"} with name A plus a Group named
     * B build A、B、 , which is then cut to A、B.
     */
    public String joinGroupNames(String[] gids, List<Group> gs) {
        List<PersonGroup> groups = getGroupsCopy();
        String groupNames = "";
        if (gids != null) {
            for (int i = 0; i < gids.length; i++) {
                String gid = gids[i];
                if (TextUtils.isEmpty(gid)) break;
                for (PersonGroup pg : groups) {
                    if (String.valueOf(pg.getId()).equals(gid)) {
                        groupNames += pg.getName() + "、";
                        break;
                    }
                }
            }
        }
        if (gs != null && !gs.isEmpty()) {
            for (Group g : gs) {
                groupNames += g.getName() + "、";
            }
        }
        // When any name was added, the final character is a separator, so dropping one character
        // removes just that.
        if (!TextUtils.isEmpty(groupNames) && groupNames.contains("、")) {
            groupNames = groupNames.substring(0, groupNames.length() - 1);
        }
        return groupNames;
    }

    /**
     * Returns a new list that holds the same PersonGroup objects as the cache.
     */
    public static List<PersonGroup> getGroupsCopy() {
        List<PersonGroup> copy = new ArrayList(groups);
        return copy;
    }

    /**
     * The friends removed since the lists were loaded; the list itself, so callers may take
     * entries out once handled.
     */
    public static List<ContactPersonInfo> getBlockedPersons() {
        return removedFriends;
    }

    /**
     * Returns a new list that holds the same member objects as the cache.
     */
    public static List<ContactPersonInfo> getGroupMembersCopy() {
        return new ArrayList(groupMembers);
    }

    /**
     * Type 1 reads the full friend list and starts a fetch if it is not loaded, though the answer
     * still comes from the current cache. Any other type reads the paged list. Entries with an
     * empty name are left out either way.
     */
    public List<ContactPersonInfo> getFriendsByType(int type) {
        List<ContactPersonInfo> set = new ArrayList();
        switch (type) {
            case 1:
                if (!friendsLoaded) {
                    fetchFriends(null);
                }
                for (int i = 0; i < friends.size(); i++) {
                    ContactPersonInfo cpi = friends.get(i);
                    if (!TextUtils.isEmpty(cpi.getName())) {
                        set.add(cpi);
                    }
                }
                break;
            default:
                for (int j = 0; j < friendPage.getList().size(); j++) {
                    ContactPersonInfo cpi = friendPage.getList().get(j);
                    if (!TextUtils.isEmpty(cpi.getName())) {
                        set.add(cpi);
                    }
                }
                break;
        }
        return set;
    }

    /**
     * Returns the live list, so edits made by callers change the cache.
     */
    public static List<ContactPersonInfo> getGroupMembers() {
        return groupMembers;
    }

    /**
     * Returns an empty string when no group has this id.
     */
    public String getGroupName(int gid) {
        for (PersonGroup pg : groups) {
            if (pg.getId() == gid) return pg.getName();
        }
        return "";
    }

    /**
     * Fetches all followed contacts as page 1 with size 9000. On code 1 the friends reference is
     * replaced with the server list, friendsLoaded is set, an event is posted and a copy is saved.
     * Unlike the group calls, the callback runs without the activity-destroyed check.
     */
    public void loadFriends(final AsyncCallback callback) {
        // A second call while a load runs returns without calling the callback.
        if (membersLoading) return;
        membersLoading = true;
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactDataUtil.getFollowers(1, -1, 1,
                9000, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        if (resource.isSuccess()) {
                            setMembersLoading(false);
                            TDataList<ContactPersonInfo> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                replaceFriends(result.getData().getList());
                                setFriendsLoaded(true);
                                EventBus.getDefault().post(new ContactsRefreshEvent());
                                if (getFriends() != null) {
                                    // A copy goes to saveFriends, so the background write is not
                                    // affected by later edits to friends.
                                    ContactManager2.this.saveFriends(new ArrayList<ContactPersonInfo>(getFriends()));
                                }
                            }
                            if (callback != null) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            setMembersLoading(false);
                            if (callback != null) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Falls back to literal text when context is null. Empty names are ignored, and any other name
     * goes to createGroup.
     */
    public void showNewGroupDialog(final AsyncCallback callback) {
        final InputDialog dialog = new InputDialog(context);
        dialog.setTitle(context != null ? context.getString(R.string.pcenter_new_grrop) : "新建分组");
        dialog.setCancelButton(context != null ? context.getString(R.string.comment_cancle) : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(context != null ? context.getString(R.string.comment_sure) : "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                String gname = dialog.getText();
                if (!TextUtils.isEmpty(gname)) {
                    ContactManager2.this.createGroup(gname, callback);
                }
            }
        });
        dialog.show();
    }

    /**
     * Works like showNewGroupDialog, but the dialog is built on ctx while its text still comes
     * from the manager's context.
     */
    public void showNewGroupDialogFor(Context ctx, final AsyncCallback callback) {
        final InputDialog dialog = new InputDialog(ctx);
        dialog.setTitle(context != null ? context.getString(R.string.pcenter_new_grrop) : "新建分组");
        dialog.setCancelButton(context != null ? context.getString(R.string.comment_cancle) : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(context != null ? context.getString(R.string.comment_sure) : "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                String gname = dialog.getText();
                if (!TextUtils.isEmpty(gname)) {
                    ContactManager2.this.createGroup(gname, callback);
                }
            }
        });
        dialog.show();
    }

    /**
     * Copies the list on the calling thread, then replaces the stored friend rows (flag true) in
     * the background.
     */
    public void saveFriends(final List<ContactPersonInfo> contacts) {
        final List<ContactPersonInfo> cpis = new ArrayList();
        cpis.addAll(contacts);

        TaskExecutor.getParallelExecutor().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                contactDao.clearByGroupFlag(true);
                contactDao.insertAll(cpis);
                return null;
            }
        }).execute();

    }

    /**
     * Swaps the list reference and posts ContactsRefreshEvent. A null list is accepted and only
     * skips the save.
     */
    public void setFriends(List<ContactPersonInfo> cpis) {
        friends = cpis;
        EventBus.getDefault().post(new ContactsRefreshEvent());
        if (friends != null) {
            saveFriends(new ArrayList<ContactPersonInfo>(friends));
        }
    }

    /**
     * When refresh is true it loads page 1 and replaces friendPage. Otherwise it asks for
     * getPage() + 1 and merges the result, so a page holding page 2 asks for page 3 next.
     */
    public void loadFriendPage(final AsyncCallback callback, final boolean refresh) {
        final int startPageNo = 1;
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.getFollowers(0, -1, !refresh ? friendPage.getPage() + 1 : startPageNo,
                PAGE_SIZE, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        if (resource.isSuccess()) {
                            TDataList<ContactPersonInfo> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                if (refresh) {
                                    // setFriendPage swaps in the response's TList, so page,
                                    // pageCount and allCount all come from the server.
                                    setFriendPage(result.getData());
                                } else {
                                    // appendToFriendPage drops entries that are already shown. The
                                    // counters are then copied from the response, so hasMorePages
                                    // sees the new page number.
                                    appendToFriendPage(result.getData().getList());
                                    getFriendPage().setAllCount(result.getData().getAllCount());
                                    getFriendPage().setPage(result.getData().getPage());
                                    getFriendPage().setPageCount(result.getData().getPageCount());
                                }
                                EventBus.getDefault().post(new ContactsRefreshEvent());
                            }

                            if (callback != null) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            if (callback != null) callback.onPostExecute(null);
                        }
                    }
                });
    }

    /**
     * Raw-typed access to the live group cache.
     */
    public static List getGroups() {
        return groups;
    }

    public static TList getFriendPage() {
        return friendPage;
    }

    public static List getFriends() {
        return friends;
    }

    /**
     * Assigns and returns the new TList. Earlier references to the old one are no longer updated.
     */
    public static TList setFriendPage(TList ori) {
        return friendPage = ori;
    }

    public static boolean setGroupsLoading(boolean l) {
        return groupsLoading = l;
    }

    public static boolean setFriendsLoaded(boolean l) {
        return friendsLoaded = l;
    }

    public static boolean setMembersLoading(boolean l) {
        return membersLoading = l;
    }

    /**
     * Reassigns friends instead of copying into it, so the list returned earlier by getFriends
     * stops being the cache.
     */
    public static List replaceFriends(List ori) {
        return friends = ori;
    }

    /**
     * Static entry point that reaches the private addFriend on the given manager.
     */
    public static void addFriendInternal(ContactManager2 cm, ContactPersonInfo cpi) {
        cm.addFriend(cpi);
    }

    /**
     * For each entry already shown, removes at most one equal entry from the incoming list, then
     * appends what is left. Existing [a, b] and incoming [b, c] give [a, b, c]. The incoming list
     * itself is modified.
     */
    private void appendToFriendPage(List<ContactPersonInfo> cpis) {
        if (cpis == null || cpis.isEmpty()) return;
        List<ContactPersonInfo> exist = friendPage.getList();
        for (int i = 0; i < exist.size(); i++) {
            ContactPersonInfo cpiO = exist.get(i);
            for (int j = 0; j < cpis.size(); j++) {
                ContactPersonInfo cpiN = cpis.get(j);
                if (cpiO.equals(cpiN)) {
                    cpis.remove(j);
                    break;
                }
            }
        }
        exist.addAll(cpis);
    }

    public int getFriendCount() {
        int tot = friends.size();
        return tot;
    }

    public int getFriendPageAllCount() {
        return friendPage.getAllCount();
    }

    /**
     * With page 2 of a pageCount of 5 this is true; once page reaches pageCount it is false.
     */
    public boolean hasMorePages() {
        return friendPage.getPageCount() > friendPage.getPage();
    }

    /**
     * Marks the first friend with this uid that is not yet on top and stamps attentionTime with
     * the current time. If no friend qualifies, an entry holding only the uid and topsign 1 is
     * appended.
     */
    public void addToTop(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        if (friends == null) fetchFriends(null);
        for (ContactPersonInfo cpi : friends) {
            if (TextUtils.equals(uid, cpi.getUid()) && cpi.getTopsign() != 1) {
                cpi.setAttentionTime(System.currentTimeMillis());
                cpi.setTopsign(1);
                return;
            }
        }
        ContactPersonInfo cpi = new ContactPersonInfo();
        cpi.setUid(uid);
        cpi.setTopsign(1);
        friends.add(cpi);
    }

    /**
     * The signed-in user counts as on top unless the account is a guest. Otherwise the first
     * friend with this uid decides, and unknown or empty uids give false.
     */
    public boolean isTopSigned(String uid) {
        if (!AccountManager.getInstance().isGuest() && TextUtils.equals(uid, AccountManager.getInstance().getCurrentAccount().getUid())) return true;
        if (friends == null) fetchFriends(null);
        if (TextUtils.isEmpty(uid)) return false;
        for (ContactPersonInfo cpi : friends) {
            if (TextUtils.equals(uid, cpi.getUid())) {
                if (cpi.getTopsign() == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Proceeds when groupId or groupIds is set. Contacts with a puid go into the puid list and the
     * rest into the uid list; both are comma lists with trailing commas.
     */
    public void addMembersToGroup(final String groupId, String groupIds, final List<ContactPersonInfo> cpis, final AsyncCallback callback) {
        if (!TextUtils.isEmpty(groupId) || !TextUtils.isEmpty(groupIds)) {
            // cpis must not be null. An empty list returns without calling the callback.
            if (cpis.isEmpty()) return;
            String uid = AccountManager.getInstance().getCurrentAccount().getUid(), puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            StringBuilder sbPuids = new StringBuilder();
            StringBuilder sbUids = new StringBuilder();
            for (ContactPersonInfo cpi : cpis) {
                if (!TextUtils.isEmpty(cpi.getPuid())) {
                    sbPuids.append(cpi.getPuid()).append(",");
                } else {
                    sbUids.append(cpi.getUid()).append(",");
                }
            }
            if (callback != null) callback.onPreExecute();
            ContactDataUtil.addUsersToPersonGroup(uid, puid, groupIds,
                    sbPuids.toString(), sbUids.toString(), new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                            if (resource.isSuccess()) {
                                TDataList<ContactPersonInfo> result = resource.data;
                                if (result == null) {
                                    if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                        callback.onPostExecute(null);
                                    }
                                    return;
                                }
                                if (result.getResult() == 1) {
                                    // This local list shadows the parameter, so the cache is
                                    // updated from the members the server reports, not from the
                                    // request.
                                    List<ContactPersonInfo> cpis = result.getData().getList();
                                    if (cpis != null && !cpis.isEmpty()) {
                                        addToGroupMembers(cpis);
                                        addFriendsIfAbsent(cpis);
                                    }

                                    // A server message is shown as a toast on success, and the
                                    // fallback literal is shown when a failure comes without one.
                                    String msg = result.getMsg();
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils2.showToast(context, msg);
                                    }
                                    EventBus.getDefault().post(new FriendUpdateEvent());
                                    EventBus.getDefault().post(new ContactsRefreshEvent());
                                } else {
                                    String errMsg = result.getErrorMsg();
                                    if (TextUtils.isEmpty(errMsg)) {
                                        errMsg = "分组失败";
                                    }
                                    ToastUtils2.showToast(context, errMsg);
                                }
                                if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                    callback.onPostExecute(result);
                                }
                            } else if (resource.isError()) {
                                String msg = resource.error.getMessage();
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "分组失败";
                                }
                                ToastUtils2.showToast(context, msg);
                                if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                    callback.onPostExecute(null);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Sends a follow request for uid or puid into groupId. On code 1 the returned members join the
     * membership cache and the first one becomes a friend through addFriend.
     */
    public void addGroupMember(final String groupId, String uid, String puid, final AsyncCallback callback) {
        if (callback != null) callback.onPreExecute();
        ContactDataUtil.addUserFollow(AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                groupId, uid, puid, "", new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        if (resource.isSuccess()) {
                            TDataList<ContactPersonInfo> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                List<ContactPersonInfo> cpis = result.getData().getList();
                                if (!cpis.isEmpty()) {
                                    addToGroupMembers(cpis);
                                    addFriendInternal(ContactManager2.this, cpis.get(0));
                                } else {
                                    setMutualFriend(groupId, false);
                                }
                                EventBus.getDefault().post(new FriendUpdateEvent());
                            }
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            if (callback != null && !CommonUtils2.isActivityDestroyed(context)) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Matches on puid and gid, whereas addToGroupMembers matches on equals and gid.
     */
    public boolean containsMember(ContactPersonInfo cpi) {
        boolean found = false;
        for (int j = 0; j < groupMembers.size(); j++) {
            ContactPersonInfo memberInfo = groupMembers.get(j);
            if (TextUtils.equals(cpi.getPuid(), memberInfo.getPuid()) && cpi.getGid() == memberInfo.getGid()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Prepends the group to the cache and inserts it into the database on the calling thread.
     */
    public void addGroup(PersonGroup pg) {
        groups.add(0, pg);
        groupDao.insert(pg);
    }

    /**
     * Follows the same flow as loadFriends, with ContactDataUtil.getFollowersWithPull as the
     * source. Both share the membersLoading guard, so a running loadFriends blocks this call and
     * the other way round.
     */
    public void reloadFriends2(final AsyncCallback callback) {
        if (membersLoading) return;
        membersLoading = true;
        if (callback != null) {
            callback.onPreExecute();
        }
        ContactDataUtil.getFollowersWithPull(1, -1, 1,
                9000, new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                        if (resource.isSuccess()) {
                            setMembersLoading(false);
                            TDataList<ContactPersonInfo> result = resource.data;
                            if (result != null && result.getResult() == 1) {
                                replaceFriends(result.getData().getList());
                                setFriendsLoaded(true);
                                EventBus.getDefault().post(new ContactsRefreshEvent());
                                if (getFriends() != null) {
                                    ContactManager2.this.saveFriends(new ArrayList<ContactPersonInfo>(getFriends()));
                                }
                            }
                            if (callback != null) {
                                callback.onPostExecute(result);
                            }
                        } else if (resource.isError()) {
                            setMembersLoading(false);
                            if (callback != null) {
                                callback.onPostExecute(null);
                            }
                        }
                    }
                });
    }

    /**
     * Starts the friend and member load and the database group load together; neither waits for
     * the other. callback reports only the result of the group database read.
     */
    public void reloadAll(TaskCallback<List<PersonGroup>> callback) {
        loadFriendsAndMembers();
        loadGroupsFromDb(callback);
    }
}
