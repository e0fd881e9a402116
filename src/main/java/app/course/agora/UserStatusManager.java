/*
 * Keeps the in-memory roster for a live lesson: one UserStatusData per participant with status
 * flags, role, profile member and volume info, plus the RTM contact list, role assignments and
 * spectator puids. Entries arrive from RTM members, RTC volume callbacks, subscriber user entities
 * or lesson members; each add path looks in the current list first, then reuses an entry parked in
 * previousStatuses by backupStatuses or resetToSelf, and only then builds a new one. Changes reach
 * the UI through the two LiveData fields, posted directly or through the main-thread refresh
 * handler, and through UserStatusChangedEvent on the EventBus. Many list-changing methods are
 * synchronized on the singleton from getInstance, and clearAll drops that singleton so the next
 * getInstance starts fresh.
 */
package app.course.agora;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.UserSubscribeStatus;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.cache.store.Logger2;
import app.swipeback.AppContext;
import app.contacts.dao.ContactPersonInfoDao;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.course.agora.roles.RoleAssignment;
import app.course.agora.events.UserStatusChangedEvent;
import app.conference.entity.UserEntity;
import app.util2.NumberUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fields are public, so callers can reach the lists directly without going through the
 * synchronized methods.
 */
public class UserStatusManager {

    /**
     * Created on the main looper in the constructor; refreshDelayed schedules REFRESH_WHAT
     * messages on it.
     */
    public Handler refreshHandler;

    /**
     * The only message code refreshHandler reacts to; other what values are ignored.
     */
    public static final int REFRESH_WHAT = 9;
    /**
     * Current roster, scanned from the end by the find and remove methods; this list object itself
     * is what notifyStatusesChanged hands to LiveData observers.
     */
    public List<UserStatusData> userStatuses = Collections.synchronizedList(new ArrayList<UserStatusData>());
    /**
     * Contacts from RTM channel membership; add, remove and contains all rely on ContactPersonInfo
     * equality, since removal and lookup use fresh objects holding only a puid.
     */
    public List<ContactPersonInfo> contacts = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());

    public List<UserSubscribeStatus> subscribeStatuses = Collections.synchronizedList(new ArrayList<UserSubscribeStatus>());

    /**
     * Entries parked by backupStatuses and resetToSelf so that re-adding a uid reuses the same
     * object, keeping its view and status flags; a plain list, touched here only inside
     * synchronized methods.
     */
    public List<UserStatusData> previousStatuses = new ArrayList<>();

    /**
     * Static, so assignments outlive an instance until clearAll clears them; getRoleByPuid treats
     * a puid with no entry here as STUDENT.
     */
    public static List<RoleAssignment> roleAssignments = Collections.synchronizedList(new ArrayList<RoleAssignment>());

    /**
     * Static list that addSpectatorPuid fills without duplicates; getRoleByPuid turns a listed
     * puid into SPECTATOR or ASS_SPECTATOR.
     */
    public static List<String> spectatorPuids = Collections.synchronizedList(new ArrayList<String>());

    public static UserStatusManager instance = null;

    /**
     * Own account puid as an int, or 0 while the account has no puid yet; getInstance fills it
     * once the puid appears.
     */
    public int selfUid;
    /**
     * selfUid plus UID_OFFSET; hasFocusedOtherUser compares the focused entry against it.
     */
    public int selfVirtualUid;
    /**
     * Cleared together with pinnedUser by removeByUid and clearAll; setPinnedUser does not touch
     * it, so callers set the two separately.
     */
    public boolean isPinned;

    public UserStatusData pinnedUser; // 钉屏用户
    public UserStatusData focusedUser; // 聚焦画面帧用户
    public MutableLiveData<List<UserStatusData>> statusesLiveData = new MutableLiveData<>(); // 在线用户列表订阅
    /**
     * Carries the contacts list object; first filled by getContactsLiveData or
     * notifyContactsChanged.
     */
    public MutableLiveData<List<ContactPersonInfo>> contactsLiveData = new MutableLiveData<>();
    public static final String TAG = "UserStatusManager";

    /**
     * Example: with account puid 12345, uid 1000012345 yields the string 12345 and returns true;
     * uid 12345 returns false because it is not above UID_OFFSET.
     */
    public static boolean isSelfVirtualUid(int uid){
        if(uid > UID_OFFSET){
            String puid = (uid - UID_OFFSET) + "";
            if(TextUtils.equals(puid,AccountManager.getInstance().getAccount().getPuid())){
                return true;
            }
        }
        return false;
    }
    /**
     * Strictly greater, so UID_OFFSET itself counts as a real uid and toRealUid leaves it
     * unchanged.
     */
    public static boolean isVirtualUid(int uid){
        return uid > UID_OFFSET;
    }

    /**
     * A virtual uid is the real puid plus this value.
     */
    public static int UID_OFFSET =  1000000000;

    /**
     * Lazily creates the singleton and, on every call, retries filling selfUid while it is still
     * 0, because the account puid may be empty at construction time; the puid must be a decimal
     * int or parseInt throws.
     */
    public synchronized static UserStatusManager getInstance() {
        if (instance == null) {
            instance = new UserStatusManager();
        }
        if (instance.selfUid == 0 && !TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            instance.selfUid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
            instance.selfVirtualUid = UID_OFFSET + instance.selfUid;
        }
        return instance;
    }

    public UserStatusManager() {
        // With an empty puid selfUid is 0 and selfVirtualUid therefore equals UID_OFFSET.
        selfUid = TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid()) ? 0 : Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
        selfVirtualUid = UID_OFFSET + selfUid;
        isPinned = false;

        // Bound to the main looper so a refresh triggered through refreshDelayed notifies from the
        // UI thread.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_WHAT:
                        notifyStatusesChanged();
                        break;
                }
            }
        };
    }


    public static List<RoleAssignment> getRoleAssignments() {
        return roleAssignments;
    }

    public void setPinnedUser(UserStatusData pinnedUser) {
        this.pinnedUser = pinnedUser;
    }

    public boolean isFocusedUid(int uid) {
        // True only for a virtual uid matching the focused entry; a real uid never counts even if
        // focusedUser holds it.
        return focusedUser != null && uid > UID_OFFSET && focusedUser.mUid == uid;
    }

    /**
     * Removes at most one matching entry from each of the current and parked lists, the last match
     * found from the end; an event is posted only when the pinned user leaves, and the LiveData is
     * not notified here.
     */
    public synchronized void removeByUid(int userId) {
        LessonOnlineManager.onLiveStateChanged("UserStatusManager-------removeById---------userId====" + userId);
        Logger2.getLogger().i("onlineCourse", "removeById====" + "userId" + userId);
        Logger2.getLogger().i("onlineCourse", "removeById====" + "size" + userStatuses.size());
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (userStatusData.mUid == userId) {
                userStatuses.remove(i);
                break;
            }
        }
        for (int i = previousStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = previousStatuses.get(i);
            if (userStatusData.mUid == userId) {
                previousStatuses.remove(i);
                break;
            }
        }
        if (pinnedUser != null && pinnedUser.mUid == userId) {
            pinnedUser = null;
            isPinned = false;
            EventBus.getDefault().post(new UserStatusChangedEvent());
        }
        Logger2.getLogger().i("onlineCourse", "removeById====" + "size" + userStatuses.size());
    }

    /**
     * Same removal as removeByUid but matched by puid string; the pin is left untouched.
     */
    public synchronized void removeByPuid(String puid) {
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                userStatuses.remove(i);
                break;
            }
        }
        for (int i = previousStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = previousStatuses.get(i);
            if (TextUtils.equals(userStatusData.getPuid(),puid)) {
                previousStatuses.remove(i);
                break;
            }
        }
    }

    /**
     * 获取LiveData，LiveData可以作为订阅者，当在线用户列表发生改变时，并且ActiveStatus为true时，
     * 订阅者可以收到回调
     */
    public LiveData<List<UserStatusData>> getStatusesLiveData() {
        // postValue delivers later on the main thread, so getValue can still be null right after
        // this and an early second call posts again.
        if (statusesLiveData.getValue() == null) {
            notifyStatusesChanged();
        }
        return statusesLiveData;
    }

    public UserStatusData getPinnedUser() {
        return pinnedUser;
    }

    /**
     * 获取画面帧数量
     */
    public synchronized int getHosterCount() {
        // Counts entries that do not hold both status 1 and status 2. Example: entries flagged
        // {1}, {2}, {} and {1,2} give 3, since only the last is skipped.
        int count = 0;
        if (userStatuses != null) {
            for (UserStatusData userStatusData : userStatuses) {
                if (userStatusData != null) {
                    if (!(userStatusData.containStatus(2)
                            && userStatusData.containStatus(1))) {
                        count++;
                    }
                }
            }
        }
        Logger2.getLogger().i("UserStatusManager", "getHosterCount..." + count);
        return count;
    }

    public List<UserStatusData> getUserStatusList() {
        return userStatuses;
    }

    public int countNonSpeakers() {
        // Counts entries without status 1 but stops at 3, so callers can tell 0, 1, 2 or at least
        // 3; five such entries still return 3.
        int count = 0;
        if (userStatuses == null || userStatuses.isEmpty()) {
            return count;
        }
        for (UserStatusData item : userStatuses) {
            if (item != null && !item.containStatus(1)) {
                count++;
                if (count >= 3) {
                    return count;
                }
            }
        }
        return count;
    }

    public List<ContactPersonInfo> getContacts() {
        return contacts;
    }


    public LiveData<List<ContactPersonInfo>> getContactsLiveData() {

        // Posts once if nothing has been posted yet, with the same delayed delivery as
        // getStatusesLiveData.
        if (contactsLiveData.getValue() == null) {
            notifyContactsChanged();
        }
        return contactsLiveData;
    }

    public boolean isPinnedFlag() {
        return isPinned;
    }

    public boolean hasFocusedOtherUser() {
        // Any focus not on selfVirtualUid counts, including a focus on a real uid.
        return focusedUser != null && selfVirtualUid != focusedUser.mUid;
    }

    /**
     * 标记不再取流的用户状态
     */
    public synchronized void markNonContactsStatus() {
        // Appends status 2 to every entry whose role is not CREATOR, TEACHER, ASSISTANT or
        // ASS_SPECTATOR; no notification follows, so the change shows only after a later notify.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData statusData = userStatuses.get(i);
            boolean isCreator = isPrivilegedRole(statusData.getRole());
            if (!isCreator && !statusData.containStatus(2)) {
                statusData.appendStatus(2);
            }
        }
    }

    /**
     * 通知数据变化
     */
    public void notifyStatusesChanged() {
        // Posts the list object, not a copy, so observers see later in-place changes, and several
        // posts before dispatch reach observers as one.
        statusesLiveData.postValue(userStatuses);
    }

    /**
     * 更新角色
     */
    public synchronized void refreshRoles() {
        // Recomputes each entry's role from roleAssignments and spectatorPuids using its mUid
        // digits as the puid, then notifies once for the whole pass.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData statusData = userStatuses.get(i);
            //主动获取角色
            statusData.setRole(getRoleByUid(statusData.mUid));
        }
        notifyStatusesChanged();
    }

    /**
     * 通知联系人变化
     */
    public void notifyContactsChanged() {
        contactsLiveData.postValue(contacts);
    }

    public static int toRealUid(int uid) {
        // Example: 1000012345 becomes 12345, while 12345 stays 12345.
        return uid > UID_OFFSET ? uid - UID_OFFSET : uid;
    }

    /**
     * 添加旁听用户
     *
     * @param puid 旁听用户puid
     */
    public void addSpectatorPuid(String puid) {
        // The contains check keeps each puid stored once; check and add are two separate list
        // calls.
        if (!spectatorPuids.contains(puid))
            spectatorPuids.add(puid);
    }

    /**
     * 联系人是否包含该puid
     */
    public boolean containsContact(ContactPersonInfo contactPersonInfo) {
        if (contactPersonInfo == null) {
            return false;
        }
        // Lookup by the caller's object through ContactPersonInfo equality.
        return contacts.contains(contactPersonInfo);
    }

    public UserStatusData getFocusedUser() {
        return focusedUser;
    }

    public static boolean hasNoRoleAssignment(String puid) {
        // True when the list is empty or no non-null entry has a matching puid; TextUtils.equals
        // lets a null puid match only an entry with a null puid.
        if (roleAssignments != null && !roleAssignments.isEmpty()) {
            for (RoleAssignment item : roleAssignments) {
                if (item != null && TextUtils.equals(item.getPuid(), puid)) {
                    return false;
                }
            }
        }
        return true;
    }

    public synchronized void addContactFromRtm(RtmChannelMember member) {
        if (member == null) {
            return;
        }
        // A user id that does not parse becomes -1 and is rejected with any other negative value.
        int uid = NumberUtils.parseIntOrDefault(member.getUserId(), -1);
        if (uid < 0) return;

        // The stored profile is preferred; without one the contact holds only the puid.
        ContactPersonInfo info = ContactPersonInfoDao.getInstance((AppContext.getContext())).findByPuid(uid + "");
        if (info == null) {
            info = new ContactPersonInfo();
            info.setPuid(uid + "");
        }
        // Puids that isHostPuid reports as privileged are never added, and each contact added
        // switches LessonOnlineManager.isMirrorEnabled off.
        if (!contacts.contains(info) && !UserStatusManager.isHostPuid(uid + "")) {
            contacts.add(info);
            LessonOnlineManager.isMirrorEnabled = false;
        }
    }

    public synchronized void removeContactFromRtm(RtmChannelMember member) {
        if (member == null) {
            return;
        }
        int uid = NumberUtils.parseIntOrDefault(member.getUserId(), -1);
        if (uid < 0) return;

        // A fresh object carrying only the puid reaches the stored entry only through
        // ContactPersonInfo equality.
        ContactPersonInfo info = new ContactPersonInfo();
        info.setPuid(uid + "");
        contacts.remove(info);
    }

    public static MeetRole getRoleByPuid(String puid) {
        // Starts at STUDENT, takes the first matching assignment, then lets spectatorPuids
        // override. Example: a puid assigned ASSISTANT and also listed as spectator returns
        // ASS_SPECTATOR, and an unassigned spectator returns SPECTATOR.
        MeetRole role = MeetRole.STUDENT;
        if (roleAssignments != null && !roleAssignments.isEmpty()) {
            for (RoleAssignment item : roleAssignments) {
                if (item != null && TextUtils.equals(item.getPuid(), puid)) {
                    role = item.getRole();
                    break;
                }
            }
        }
        if (spectatorPuids != null && !spectatorPuids.isEmpty()) {
            if (spectatorPuids.contains(puid)) {
                if (role != null && isPrivilegedRole(role)) {
                    return MeetRole.ASS_SPECTATOR;
                } else {
                    return MeetRole.SPECTATOR;
                }
            }
        }
        return role;
    }

    public void setPinned(boolean isPinned) {
        this.isPinned = isPinned;
    }

    public synchronized UserStatusData getSelfStatus() {
        // Searches by the real selfUid, so the self entry under the virtual uid is not returned.
        return findStatusByUid(selfUid);
    }

    public synchronized void addStatusFromMember(LessonMember member) {
        if (member == null) {
            return;
        }
        UserStatusData data = new UserStatusData();
        // This member is replaced by a freshly built one when addStatus's background task
        // completes.
        data.setLessonMember(member);
        addStatus(data);
    }


    /**
     * 通过Uid查询之前的user status
     */
    private synchronized UserStatusData findPreviousStatus(int uid) {
        // Returns the last parked entry with this uid, or null.
        for (int i = previousStatuses.size() - 1; i >= 0; i--) {
            UserStatusData item = previousStatuses.get(i);
            if (item.mUid == uid) {
                return item;
            }
        }
        return null;
    }

    public synchronized void addStatusFromRtm(RtmChannelMember member) {
        if (member == null) {
            return;
        }

        // Ignores ids that fail to parse or are negative, then adds synchronously through
        // addStatusByUid.
        int uid = NumberUtils.parseIntOrDefault(member.getUserId(), -1);
        if (uid < 0) return;

        LessonOnlineManager.onLiveStateChanged("UserStatusManager-------addUserStatusData3---------userId====" + uid);
        Logger2.getLogger().i("onlineCourse", "addUserStatusData3====" + member.getUserId());
        addStatusByUid(uid);
    }

    /**
     * Does a ContactPersonInfoDao lookup on the calling thread, which is why addStatus and
     * setFocusedUser run it as a background task; with no stored contact the member carries only
     * the puid, also used as username, and no role.
     */
    public LessonMember buildLessonMember(String puid) {
        LessonMember lessonMember = new LessonMember();
        lessonMember.setPuid(puid);
        ContactPersonInfo info = ContactPersonInfoDao.getInstance(AppContext.getContext()).findByPuid(puid);
        if (info != null) {
            lessonMember.setRole(getRoleByPuid(puid));
            lessonMember.setUsername(info.getShowName());
            lessonMember.setPic(info.getPic());
            lessonMember.setAudioOff(0);
            lessonMember.setVideoOff(0);
        } else {
            lessonMember.setUsername(puid);
        }
        return lessonMember;
    }

    public void clearFocusByUid(int uid) {
        // When the uid matches, setFocusedUser(null) posts the change event and notifies at once.
        if (focusedUser != null && focusedUser.mUid == uid) {
            setFocusedUser(null);
        }
    }

    /**
     * 判断是否是主持人账号
     *
     * @param puid 用户puid
     * @return 是否是主持人账号
     */
    public static boolean isHostPuid(String puid) {
        MeetRole meetRole = UserStatusManager.getRoleByPuid(puid);
        // Same four roles as isPrivilegedRole, applied to the role getRoleByPuid resolves, so a
        // spectator holding a privileged assignment still counts as host.
        return meetRole == MeetRole.CREATOR || meetRole == MeetRole.TEACHER || meetRole == MeetRole.ASSISTANT || meetRole == MeetRole.ASS_SPECTATOR;
    }

    public synchronized void clearContacts() {
        Logger2.getLogger().i("onlineCourse", "clear");
        contacts.clear();
    }


    /**
     * 是否该puid在联系人列表中， 从RTM端传入的Contact只有puid
     *
     * @param puid 标识用户的id
     * @return 是否该puid在联系人列表中
     */
    public synchronized boolean containsContactPuid(String puid) {
        // A null or empty puid is never reported as present; otherwise the same equality probe as
        // removeContactFromRtm.
        if (TextUtils.isEmpty(puid)) {
            return false;
        }
        ContactPersonInfo info = new ContactPersonInfo();
        info.setPuid(puid);
        return contacts.contains(info);
    }

    public static MeetRole getRoleByUid(int uid) {
        // Uses the uid's own decimal digits as the puid, so a virtual uid is looked up under the
        // larger number, not its real puid.
        MeetRole role = getRoleByPuid("" + uid);
        return role;
    }

    public synchronized UserStatusData addStatusByUid(int uid) {
        // uid 0 adds nothing and returns null. An existing entry is returned unchanged; otherwise
        // a parked or new entry gets its role and member refreshed and is appended. The contact
        // lookup runs on the calling thread and no notification is sent.
        if (uid == 0) {
            return null;
        }
        UserStatusData userStatusData = findStatusByUid(uid);
        LessonOnlineManager.onLiveStateChanged("UserStatusManager-------addUserStatusData1---------userId====" + uid);
        Logger2.getLogger().i("onlineCourse", "addUserStatusData1====" + "size" + userStatuses.size());
        if (userStatusData == null) {
            Logger2.getLogger().i("onlineCourse", "addUserStatusData1====" + uid);
            String puid = "" + uid;
            userStatusData = findPreviousStatus(uid);
            if (userStatusData == null) {
                Logger2.getLogger().i("onlineCourse", "addUserStatusData1====" + "null");
                userStatusData = new UserStatusData();
                userStatusData.setUid(uid);
                userStatusData.setPuid(puid);
            }
            userStatusData.setRole(getRoleByPuid(puid));
            userStatusData.setLessonMember(buildLessonMember(puid));
            userStatuses.add(userStatusData);
        }
        return userStatusData;
    }

    public synchronized void resetToSelf() {
        //先clear
        Logger2.getLogger().i("onlineCourse", "clear");
        // Clearing first drops entries parked by an earlier call instead of accumulating them;
        // afterwards only the local user is re-added, getting back its parked entry if one exists.
        previousStatuses.clear();
        previousStatuses.addAll(userStatuses);
        userStatuses.clear();
        addSelfStatus();
    }

    public synchronized void backupStatuses() {
        //先clear
        Logger2.getLogger().i("onlineCourse", "clear");
        // Same parking as resetToSelf but leaves the roster empty; later add calls pick entries
        // back out of previousStatuses.
        previousStatuses.clear();
        previousStatuses.addAll(userStatuses);
        userStatuses.clear();

    }

    public void setFocusedUser(UserStatusData focusedUser) {
        // Setting the same object again does nothing. A virtual-uid focus fetches the member for
        // the real puid off the calling thread and notifies only after it arrives; any other
        // focus, including null, notifies at once.
        if (this.focusedUser != focusedUser) {
            this.focusedUser = focusedUser;
            if (focusedUser != null && focusedUser.mUid > UID_OFFSET) {
                // Example: mUid 1000012345 gives puid 12345.
                String puid = "" + (focusedUser.mUid - UID_OFFSET);
                if (TextUtils.isEmpty(puid)) {
                    return;
                }
                TaskExecutor.getInstance().submit(new BackgroundTask<LessonMember>() {
                    @Override
                    public LessonMember doInBackground() {
                        return buildLessonMember(puid);
                    }
                }).setCallback(new TaskCallback<LessonMember>() {
                    @Override
                    public void onComplete(LessonMember result) {
                        if(result == null) return;
                        // focusedUser here is the method argument, so the fetched member lands on
                        // that object even if focus has moved on since.
                        focusedUser.setLessonMember(result);
                        EventBus.getDefault().post(new UserStatusChangedEvent());
                        notifyStatusesChanged();
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
            } else {
                EventBus.getDefault().post(new UserStatusChangedEvent());
                notifyStatusesChanged();
            }
        }
    }

    public synchronized UserStatusData findStatusByPuid(String puid) {
        // Returns the last match found scanning from the end, or null.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (TextUtils.equals(userStatusData.getPuid(), puid)) {
                return userStatusData;
            }
        }
        return null;
    }


    public synchronized UserStatusData findStatusByUid(int uid) {
        // Returns the last entry with this uid, or null; getSelfStatus and the add paths rely on
        // it to avoid duplicates.
        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            if (userStatusData.mUid == uid) {
                return userStatusData;
            }
        }
        return null;
    }

    /**
     * Highest volume seen for the local user across onAudioVolumeChanged calls; static, reset only
     * by clearAll.
     */
    public static int maxVolume = 0;

    public synchronized void clearAll() {
        Logger2.getLogger().i("onlineCourse", "clearAll");
        // Resets every list, including the static ones, and nulls instance so the next getInstance
        // builds a new manager; a caller still holding the old object sees it emptied.
        userStatuses.clear();
        previousStatuses.clear();
        contacts.clear();
        focusedUser = null;
        maxVolume = 0;
        roleAssignments.clear();
        spectatorPuids.clear();
        pinnedUser = null;
        isPinned = false;
        instance = null;
    }

    public synchronized UserStatusData removeStatusByUid(int uid, int status) {
        Logger2.getLogger().i("meetingPageAdapter", "------removeStatus----status==" + status);
        // Notifies only when removeStatus reports true; the entry, or null if the uid is absent,
        // is returned either way.
        UserStatusData userStatusData = findStatusByUid(uid);
        if (userStatusData != null) {
            Logger2.getLogger().i("meetingPageAdapter", "------removeStatus----" + "1111111");
            if (userStatusData.removeStatus(status)) {
                Logger2.getLogger().i("meetingPageAdapter", "------removeStatus----" + "222222");
                notifyStatusesChanged();
            }
        }
        return userStatusData;
    }

    public LessonMember buildLessonMemberFromContact(ContactPersonInfo info) {
        // Builds from an already loaded contact without a DAO lookup; null input gives null.
        if (info == null) return null;
        LessonMember lessonMember = new LessonMember();
        lessonMember.setPuid(info.getPuid());
        if (info != null) {
            lessonMember.setRole(getRoleByPuid(info.getPuid()));
            lessonMember.setUsername(info.getShowName());
            lessonMember.setPic(info.getPic());
            lessonMember.setAudioOff(0);
            lessonMember.setVideoOff(0);
        } else {
            lessonMember.setUsername(info.getPuid());
        }
        return lessonMember;
    }

    public static boolean isPrivilegedRole(MeetRole role) {
        // The privileged set used throughout: markNonContactsStatus skips it, updateRole keeps
        // assignments only for it, and getRoleByPuid upgrades spectators holding it to
        // ASS_SPECTATOR.
        return role == MeetRole.CREATOR || role == MeetRole.TEACHER || role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR;
    }

    public static boolean isNonPrivilegedRole(MeetRole role) {
        // Exact complement of isPrivilegedRole, so null also counts as non-privileged.
        return role != MeetRole.CREATOR && role != MeetRole.TEACHER && role != MeetRole.ASSISTANT && role != MeetRole.ASS_SPECTATOR;
    }

    public static boolean isTeacherRole(MeetRole role) {
        // The top tier in canControlRole, a subset of the privileged roles.
        return role == MeetRole.CREATOR || role == MeetRole.TEACHER;
    }

    public static boolean canControlUser(UserStatusData canControlThis, UserStatusData role) {
        // False when either entry is null; otherwise decided by the two entries' roles.
        if (canControlThis != null && role != null) {
            return canControlRole(canControlThis.getRole(), role.getRole());
        }
        return false;
    }

    public static boolean canControlRole(MeetRole canControlThis, MeetRole role) {
        // Example: TEACHER over ASSISTANT is true, while ASSISTANT over TEACHER, ASSISTANT over
        // ASS_SPECTATOR and CREATOR over TEACHER are all false.
        if (canControlThis != null && role != null) {
            Logger2.getLogger().detail().i(TAG, "canControlThis = " + canControlThis.ordinal() +
                    " role = " + role.ordinal());
            // Returns true only in three cases: a teacher role (CREATOR or TEACHER) over any
            // non-privileged role, a teacher role over ASSISTANT or ASS_SPECTATOR, or an
            // assistant role (ASSISTANT or ASS_SPECTATOR) over any non-privileged role.
            if (!((canControlThis == MeetRole.ASSISTANT || canControlThis == MeetRole.ASS_SPECTATOR)
                    && isNonPrivilegedRole(role))
                    && !(isTeacherRole(canControlThis) && isNonPrivilegedRole(role))
                    && !(isTeacherRole(canControlThis) && (role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR))) {
                Logger2.getLogger().i(TAG, "canControlThis = " + false);
                return false;
            } else {
                Logger2.getLogger().i(TAG, "canControlThis = " + true);
                return true;
            }
        } else {
            return false;
        }
    }

    public synchronized void addStatus(UserStatusData userStatusData) {
        // A null entry, one already in the list, or one with mUid 0 or below is ignored; any other
        // entry joins the roster only when the background member build completes.
        if (userStatusData == null) {
            return;
        }
        Logger2.getLogger().i(TAG, "addUserStatusData2=======userStatusData---" + userStatusData.mUid);
        Logger2.getLogger().i(TAG, "addUserStatusData3=======size---" + userStatuses.size());

        if (!userStatuses.contains(userStatusData)) {
            if (userStatusData.mUid <= 0)
                return;
            String puid = "" + userStatusData.mUid;
            if (TextUtils.isEmpty(puid))
                return;
            TaskExecutor.getInstance().submit(new BackgroundTask<LessonMember>() {
                @Override
                public LessonMember doInBackground() {
                    return buildLessonMember(puid);
                }
            }).setCallback(new TaskCallback<LessonMember>() {
                @Override
                public void onComplete(LessonMember result) {
                    if (result == null)
                        return;
                    // Looks the uid up again at completion because another path may have added it
                    // meanwhile; that entry is updated and takes this entry's view if it has none,
                    // so no duplicate is added.
                    UserStatusData finalUserStatusData = UserStatusManager.getInstance().findStatusByUid(userStatusData.mUid);
                    Logger2.getLogger().i(TAG, "addUserStatusData4=======userStatusData---" + userStatusData.mUid);
                    if (finalUserStatusData != null) {
                        finalUserStatusData.setLessonMember(result);
                        finalUserStatusData.setRole(getRoleByPuid(puid));
                        if (finalUserStatusData.mView == null && userStatusData.mView != null) {
                            finalUserStatusData.mView = userStatusData.mView;
                        }
                    } else {
                        // No entry yet, so the passed object itself is completed and appended; no
                        // notification is sent here.
                        userStatusData.setRole(getRoleByPuid(puid));
                        userStatusData.setLessonMember(result);
                        userStatuses.add(userStatusData);
                    }
                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }
    }


    public synchronized void updateRole(String puid, MeetRole role) {
        // role must be non-null, since its ordinal is read before any check.
        Logger2.getLogger().i(TAG, "updateUserStatusRole .." + role.ordinal());
        int uid = NumberUtils.parseIntOrDefault(puid, -1);
        if (uid < 0) return;

        UserStatusData userStatusData = findStatusByUid(uid);
        // Only acts when the puid has a roster entry, so assignments for users not in the roster
        // stay unchanged. Privileged roles are stored or overwritten; any other role deletes the
        // assignment, letting getRoleByPuid fall back to STUDENT or a spectator role.
        if (userStatusData != null) {

            RoleAssignment assignment = null;
            for (RoleAssignment item : roleAssignments) {
                if (TextUtils.equals(item.getPuid(), puid)) {
                    assignment = item;
                    break;
                }
            }
            if (isPrivilegedRole(role)) {
                if (assignment == null) {
                    assignment = new RoleAssignment();
                    assignment.setUserId(puid);
                    assignment.setRole(role);
                    roleAssignments.add(assignment);
                } else {
                    assignment.setRole(role);
                }
            } else {
                if (assignment != null) {
                    roleAssignments.remove(assignment);
                }
            }
            userStatusData.setRole(role);
            notifyStatusesChanged();
        }
    }

    public synchronized void addSelfStatus() {
        // The member is built from the account's name and picture rather than the contact store
        // and is rebuilt even on a reused parked entry, which keeps its old role.
        UserStatusData userStatusData = getSelfStatus();
        if (userStatusData == null) {
            String puid = AccountManager.getInstance().getAccount().getPuid();

            userStatusData = findPreviousStatus(NumberUtils.parseInt(puid));
            if (userStatusData == null) {
                userStatusData = new UserStatusData();
                userStatusData.setUid(NumberUtils.parseInt(puid));
                userStatusData.setPuid(puid);
                userStatusData.setRole(getRoleByPuid(puid));
            }
            LessonMember member = new LessonMember();
            member.setPuid(puid);
            member.setRole(getRoleByPuid(puid));
            member.setUsername(AccountManager.getInstance().getAccount().getName());
            member.setPic(AccountManager.getInstance().getAccount().getPic());
            member.setAudioOff(0);
            member.setVideoOff(0);
            userStatusData.setLessonMember(member);

            userStatuses.add(userStatusData);
        }
    }

    /**
     * 追加状态
     */
    public synchronized UserStatusData appendStatusByUid(int uid, int status) {
        Logger2.getLogger().i("meetingPageAdapter", "------appendStatus----status==" + status);
        // Notifies only when appendStatus reports true; the entry, or null if the uid is absent,
        // is returned either way.
        UserStatusData userStatusData = findStatusByUid(uid);
        if (userStatusData != null) {
            Logger2.getLogger().i("meetingPageAdapter", "------appendStatus----" + "1111111");
            if (userStatusData.appendStatus(status)) {
                Logger2.getLogger().i("meetingPageAdapter", "------appendStatus----" + "222222");
                notifyStatusesChanged();
            }
        }
        return userStatusData;
    }

    public synchronized void onAudioVolumeChanged(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, boolean isSubscriber) {
        // The copy holds the same AudioVolumeInfo objects, so rewriting uid 0 below also changes
        // the caller's array elements, while removing speakers only shortens the copy; speakers
        // must not be null.
        List<IRtcEngineEventHandler.AudioVolumeInfo> speakersList = new ArrayList<>(Arrays.asList(speakers));
        boolean removeMuteAudio = false;
        if (!speakersList.isEmpty()) {
            for (int i = 0; i < speakersList.size(); i++) {
                IRtcEngineEventHandler.AudioVolumeInfo speaker = speakersList.get(i);
                // Virtual uids skip this first pass, but the second pass can still match them to
                // roster entries.
                if (!UserStatusManager.isVirtualUid(speaker.uid)) {
                    // uid 0 stands for the local user in this callback and is rewritten to selfUid
                    // so it matches the local entry.
                    if (speaker.uid == 0) {
                        speaker.uid = selfUid;
                    }
                    if (speaker.uid == selfUid) {
                        if (speaker.volume > maxVolume) {
                            maxVolume = speaker.volume;
                        }
                    }
                    if (isSubscriber) {
                        // A change in list size means addStatusByUid created or restored an entry,
                        // which forces a notify at the end.
                        int oldSize = getInstance().getUserStatusList().size();
                        int uid2 = speaker.uid;
                        getInstance().addStatusByUid(uid2);
                        if (!removeMuteAudio && oldSize != getInstance().getUserStatusList().size()) {
                            removeMuteAudio = true;
                        }
                    }
                }

            }
        }

        for (int i = userStatuses.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = userStatuses.get(i);
            // Every entry loses its previous volume info first, so only entries heard in this
            // callback keep one.
            userStatusData.setAudioVolumeInfo(null);
            for (int j = 0; j < speakersList.size(); j++) {
                IRtcEngineEventHandler.AudioVolumeInfo speaker = speakersList.get(j);
                if (speaker.uid == 0) {
                    speaker.uid = selfUid;
                }
                if (userStatusData.mUid == speaker.uid) {
                    if (userStatusData.containStatus(2)) {
                        // For the local entry with status 2 the local audio state is synced and
                        // the inner loop continues, so that entry gets no volume info and the
                        // speaker stays available for later entries.
                        if (speaker.uid == selfUid) {
                            LessonOnlineManager.getInstance(AppContext.getContext()).syncLocalAudioState(true, false);
                            continue;
                        } else {
                            long changedTime = userStatusData.getStatusChangeTime(2, true);
                            // 用户关了麦5s后又恢复音量数据，说明取消了静音
                            long seconds = System.currentTimeMillis() - changedTime;
                            // The difference is in milliseconds. Example: status 2 set at 10,000
                            // and volume arriving at 16,000 gives 6,000, over the 5,000 limit, so
                            // status 2 is removed; at 14,000 it would stay.
                            if (seconds > 5 * 1000) {
                                if (userStatusData.removeStatus(2)) {
                                    removeMuteAudio = true;
                                }
                            }
                        }
                    }
                    userStatusData.setAudioVolumeInfo(speaker);
                    // Removing the matched speaker keeps it from matching a later entry; the break
                    // right after is needed because index j no longer fits the shortened list.
                    speakersList.remove(j);
                    break;
                }
            }
        }



        // Posts only if an entry was added or status 2 was cleared; volume changes alone do not
        // notify.
        if (removeMuteAudio) {
            notifyStatusesChanged();
        }
    }

    public void refreshDelayed(long delay) {
        Logger2.getLogger().detail().i(TAG, "refreshDelay.." + delay);
        // Dropping the pending message first collapses a burst into one notify. Example: calls at
        // 0 ms and 100 ms with delay 500 produce a single notify near 600 ms.
        refreshHandler.removeMessages(REFRESH_WHAT);
        refreshHandler.sendEmptyMessageDelayed(REFRESH_WHAT, delay);
    }

    public synchronized UserStatusData updateFromSubscriber(UserEntity user,Context context) {
        if (user == null) {
            return null;
        }
        // Returns null for a null user or an id that is negative or does not parse. Otherwise
        // publish flags map onto status bits: audio off sets 2, video off sets 1, share on sets 4.
        int userId = NumberUtils.parseIntOrDefault(user.getUserId(), -1);
        Logger2.getLogger().detail().i(TAG, "add----userId===" + userId);
        if (userId < 0) return null;

        UserStatusData userStatusData = findStatusByUid(userId);
        String puid = "" + userId;
        if (userStatusData == null) {
            userStatusData = findPreviousStatus(userId);
            if (userStatusData == null) {
                userStatusData = new UserStatusData();
                userStatusData.setUid(userId);
                userStatusData.setPuid(puid);
            }
            // The member is built only for an entry added now, with the contact lookup on the
            // calling thread; existing entries keep theirs.
            userStatusData.setLessonMember(buildLessonMember(puid));
            userStatuses.add(userStatusData);
        }
        if (user.isEnablePublishAudio()) {
            userStatusData.removeStatus(2);
        } else {
            userStatusData.appendStatus(2);
        }
        if (user.isEnablePublishVideo()) {
            // A container view is created the first time video is published and kept afterwards,
            // even when video goes off again.
            if (userStatusData.mView == null) {
                userStatusData.mView = new RelativeLayout(context);
            }
            userStatusData.removeStatus(1);
        } else {
            userStatusData.appendStatus(1);
        }
        if (user.isEnablePublishShare()) {
            userStatusData.appendStatus(4);
        } else {
            userStatusData.removeStatus(4);
        }
        // Subscriber flags are copied as given, and the role is refreshed from roleAssignments on
        // every call.
        userStatusData.setEnableSubscriberAudio(user.isEnableSubscriberAudio());
        userStatusData.setEnableSubscriberVideo(user.isEnableSubscriberVideo());
        userStatusData.setEnableSubscriberShare(user.isEnableSubscriberShare());
        userStatusData.setRole(getRoleByPuid(puid));
        return userStatusData;
    }
}
