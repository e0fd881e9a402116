/*
 * Feeds a RecyclerView with the participants of an online lesson in one of four modes, each built
 * from a different source: non-spectator statuses, waiting-room contacts, invited contacts with no
 * status entry, or spectators. A LiveData observer on the status manager stores each change and
 * starts a main-thread Handler loop that merges bursts of changes into one rebuild for the current
 * mode. The waiting-room and unjoined lists are built on a background task, and the result is
 * applied only if the mode has not changed meanwhile. Search mode skips that loop and shows only
 * members whose username contains the keyword. Each row holder binds one member and observes that
 * member's status and contact LiveData to refresh its name, avatar, role text and camera icon. It
 * turns clicks into microphone, camera, screen-share and waiting-room commands on the lesson
 * manager.
 */
package app.course.agora;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.cache.store.Logger2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UserLoadManager;
import app.mine.info.ProfileIntents;
import app.swipeback.view.ViewUtils2;
import app.util2.CommonUtils2;
import app.util2.NumberUtils;
import app.util2.ToastUtils2;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LessonMemberAdapter extends RecyclerView.Adapter<LessonMemberAdapter.MemberViewHolder> {
    /**
     * The only message code sent to refreshHandler; it marks one throttle tick.
     */
    private final static int MSG_REFRESH = 1008;
    /**
     * Rows in display order. The RecyclerView reads only this list, and sortMembers reorders it in
     * place.
     */
    private List<UserStatusData> visibleMembers = new ArrayList<>();
    /**
     * After each rebuild it holds the same members as visibleMembers, unsorted. Outside search
     * mode the status observer also overwrites it with the raw status list before the next tick
     * rebuilds.
     */
    private List<UserStatusData> allMembers = new ArrayList<>();
    private Context context;
    /**
     * Status of the local user, re-read on every status change outside search mode. The
     * canControlUser checks in bind use it.
     */
    private UserStatusData currentUser;
    private EmptyStateListener emptyListener;
    private MemberCountListener countListener;
    /**
     * Kept by reference from setContacts. loadUnjoinedMembers and notifyCounts read it, while the
     * waiting-room load reads the status manager's own contact list instead.
     */
    private List<ContactPersonInfo> contacts = new ArrayList<>();
    private Boolean searchMode = false;
    /**
     * Null until setKeyword runs, and set to an empty string when search mode ends. An empty or
     * null keyword matches no member in filterMembers.
     */
    private String searchKeyword;
    /**
     * Throttle state: -1 means idle with no tick expected, a positive value counts changes waiting
     * for the next tick, and 0 marks a tick being handled. Example: three quick changes take it
     * from -1 to 1, 2 and 3, and the single tick that follows sets 0 and rebuilds once.
     */
    private long pendingRefreshTime = -1;
    /** 0-当前成员 1-等候室 2-待加入 3-旁听 */
    private int mode = 0;
    /**
     * Bound to the main looper, so every rebuild and notifyDataSetChanged started by a tick runs
     * on the UI thread.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // A tick that finds the flag at 0 or -1 rebuilds nothing and only queues the next tick
            // one second later.
            if (msg.what == MSG_REFRESH && pendingRefreshTime > 0) {
                pendingRefreshTime = 0;
				Logger2.getLogger().i(TAG, "-----handleMessage----");
                // The loader and rebuild paths called here all remove queued MSG_REFRESH and reset
                // the flag to -1, either right away or when their background task finishes. They
                // return so no tick is re-queued until the next status change restarts the loop.
                // Loaders called with fromHandler true do not reset the flag, so it is reset here
                // and the loop restarts on the next change.
                if (mode == 2) {
                    loadUnjoinedMembers(true);
                    pendingRefreshTime = -1;
                    return;
                } else if(mode == 1){
                    loadContactMembers(true);
                    pendingRefreshTime = -1;
                    return;
                }else if(mode == 3){
                    loadSpectators(true);
                    pendingRefreshTime = -1;
                    return;
                }else {
                    // This resets the flag to -1 only when its sort succeeds. After five failed
                    // sort attempts the flag stays 0, so the tick below keeps the loop alive, and
                    // the next status change makes a later tick rebuild again.
                    rebuildOnlineMembers();
                    if (pendingRefreshTime == -1) {
                        return;
                    }
                }
            }
            // Reached when no rebuild ran or the rebuild left the flag set. The loop keeps ticking
            // every second until some path removes the queued message.
            sendEmptyMessageDelayed(MSG_REFRESH, 1000);
        }
    };
    private String TAG = LessonMemberAdapter.class.getSimpleName();
    /**
     * Created on the first sort and reused. It reads selfUid on every comparison, so a change of
     * the local uid takes effect on the next sort.
     */
    private Comparator<UserStatusData> memberComparator;

    /**
     * The context must be an Activity that is also a LifecycleOwner. It is cast to both, and every
     * LiveData observer in this adapter, including the one registered below, follows its
     * lifecycle.
     */
    public LessonMemberAdapter(Context context) {
        this.context = context;

        UserStatusManager.getInstance().getStatusesLiveData().observe((LifecycleOwner) context,new Observer<List<UserStatusData>>(){

            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusDataList) {
                // In search mode the incoming list is filtered directly, and the throttle loop is
                // skipped. The other modes reload their own list for the current keyword.
                if (searchMode) {
                    if (mode == 1 || mode == 2 || mode == 3) {
                        setKeyword(searchKeyword);
                    } else {
                        filterMembers(searchKeyword, userStatusDataList);
                    }
                    return;
                }
                // The raw list is stored at once but not shown. The visible list changes only when
                // the next tick rebuilds it for the current mode.
                allMembers.clear();
                allMembers.addAll(userStatusDataList);

                currentUser = UserStatusManager.getInstance().getSelfStatus();
                // A null self status shows a toast and finishes the activity before any tick is
                // scheduled.
                if (currentUser == null) {
                    ToastUtils2.showToast(context, "加载成员列表失败！");
                    ((Activity)context).finish();
                    return;
                }

                if (emptyListener != null) {
                    emptyListener.setEmptyState(false);
                }

                // The first change after idle starts the loop with an immediate tick. Changes that
                // arrive before that tick runs only raise the counter.
                if (pendingRefreshTime == -1) {
                    pendingRefreshTime = 1;
                    refreshHandler.sendEmptyMessage(MSG_REFRESH);
                } else {
                    pendingRefreshTime++;
                }
            }
        });
    }

    /**
     * Rebuilds from the new mode's source. The loaders get fromHandler false, so when they apply a
     * result they cancel any queued tick and set the flag to -1 themselves.
     */
    public void setMode(int mode){
        this.mode = mode;
        if (mode == 2) {
            loadUnjoinedMembers(false);
        } else if (mode == 1) {
            loadContactMembers(false);
        } else if (mode == 3) {
            loadSpectators(false);
        } else {
            rebuildOnlineMembers();
        }
    }
    /*** 加载旁听 */
    private void loadSpectators(boolean fromHandler) {
        // Runs synchronously on the caller's thread and keeps only SPECTATOR and ASS_SPECTATOR
        // roles from the manager's full status list.
        List<UserStatusData> spectators = new ArrayList<>();
        List<UserStatusData> userList = UserStatusManager.getInstance().getUserStatusList();
        for (UserStatusData user : userList) {
            if (user.getRole() == MeetRole.SPECTATOR || user.getRole() == MeetRole.ASS_SPECTATOR) {
                spectators.add(user);
            }
        }
        // In search mode the spectators are narrowed by keyword, and filterMembers handles the
        // notify and the loop reset.
        if (searchMode) {
            filterMembers(searchKeyword, spectators);
        } else {
            visibleMembers.clear();
            allMembers.clear();
            allMembers.addAll(spectators);
            visibleMembers.addAll(allMembers);
            sortMembers();
            // The spectator count goes through onOnlineCountChanged; nothing else in this adapter
            // calls that callback.
            if (countListener != null) {
                countListener.onOnlineCountChanged(visibleMembers.size());
            }
            if (emptyListener != null) {
                emptyListener.setEmptyState(false);
            }
            // A tick-driven call leaves the flag to handleMessage. A direct call cancels any
            // queued tick and marks the loop idle.
            if (fromHandler) {
                notifyDataSetChanged();
            } else {
                refreshHandler.removeMessages(MSG_REFRESH);
                pendingRefreshTime = -1;
                notifyDataSetChanged();
            }
        }
    }
    /*** 加载等候室成员 */
    private void loadContactMembers(boolean fromHandler) {
        // Empties the rows at once, so stale members vanish while the background task builds the
        // new list.
        visibleMembers.clear();
        notifyDataSetChanged();
        BackgroundTask<ArrayList<UserStatusData>> task = new BackgroundTask<ArrayList<UserStatusData>>() {
            @Override
            public ArrayList<UserStatusData> doInBackground() {
                // Runs off the main thread. A contact with an empty name gets picture, name and
                // nick from the local contact database by puid, and these are written into that
                // contact object.
                ArrayList<UserStatusData> contactMembers = new ArrayList<>();
                List<ContactPersonInfo> list  = UserStatusManager.getInstance().getContacts();
                if(list != null){
                    for (ContactPersonInfo contactPersonInfo : list) {
                        //添加用户状态数据
                        if (TextUtils.isEmpty(contactPersonInfo.getName())) {
                            ContactPersonInfo info = ContactPersonInfoDao.getInstance(context).findByPuid(contactPersonInfo.getPuid());
                            if (info != null) {
                                contactPersonInfo.setPic(info.getPic());
                                contactPersonInfo.setName(info.getName());
                                contactPersonInfo.setNick(info.getNick());
                            }
                        }
                        UserStatusData userStatusData = new UserStatusData();
                        // The numeric uid is parsed from the puid string, the role comes from the
                        // manager's puid lookup, and both off flags are set to 0.
                        userStatusData.mUid = NumberUtils.parseInt(contactPersonInfo.getPuid());
                        MeetRole role = UserStatusManager.getRoleByPuid(contactPersonInfo.getPuid());
                        userStatusData.setRole(role);
                        userStatusData.setPuid(contactPersonInfo.getPuid());
                        LessonMember lessonMember = new LessonMember();
                        lessonMember.setUsername(contactPersonInfo.getShowName());
                        lessonMember.setPic(contactPersonInfo.getPic());
                        lessonMember.setPuid(contactPersonInfo.getPuid());
                        lessonMember.setName(contactPersonInfo.getName());
                        lessonMember.setAudioOff(0);
                        lessonMember.setVideoOff(0);
                        userStatusData.setLessonMember(lessonMember);
                        contactMembers.add(userStatusData);
                    }
                }
                return contactMembers;
            }
        };
        TaskExecutor.getInstance().execute(task).observe((LifecycleOwner) this.context, new TaskCallback<ArrayList<UserStatusData>>() {
            @Override
            public void onComplete(ArrayList<UserStatusData> data) {
                // A result that arrives after the mode has left 1 is dropped, so a slow load
                // cannot replace another mode's list.
                if(mode != 1){
                    return;
                }
                // A null result changes nothing, so the list stays as cleared above.
                if (data != null) {
                    if (searchMode) {
                        filterMembers(searchKeyword, data);
                        return;
                    }
                    // Unlike the other loads, this one is not sorted; rows keep the manager's
                    // contact order.
                    visibleMembers.clear();
                    allMembers.clear();
                    allMembers.addAll(data);
                    visibleMembers.addAll(allMembers);

                    if (countListener != null) {
                        countListener.onWaitingCountChanged(visibleMembers.size());
                    }
                    if (fromHandler) {
                        notifyDataSetChanged();
                    } else {
                        pendingRefreshTime = -1;
                        refreshHandler.removeMessages(MSG_REFRESH);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public void setEmptyListener(EmptyStateListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void setCountListener(MemberCountListener onlineCountListener) {
        this.countListener = onlineCountListener;
    }

    /**
     * Stores the list by reference and reloads the current mode. In mode 0 the visible list is
     * left as is and only the unjoined count is recomputed.
     */
    public void setContacts(List<ContactPersonInfo> contacts) {
        this.contacts = contacts;
        if(mode == 2){
            loadUnjoinedMembers(false);
        }else if(mode == 1){
            loadContactMembers(false);
        }else if(mode == 3){
            loadSpectators(false);
        }else {
            notifyCounts();
        }
    }

    /*** 加载未加入成员 */
    private void loadUnjoinedMembers(boolean fromHandler) {
        // Clears the rows right away for the same reason as the waiting-room load.
        visibleMembers.clear();
        notifyDataSetChanged();
        BackgroundTask<ArrayList<UserStatusData>> task = new BackgroundTask<ArrayList<UserStatusData>>() {
            @Override
            public ArrayList<UserStatusData> doInBackground() {
                ArrayList<UserStatusData> unjoinedMembers = new ArrayList<>();
                // Keeps each contact with no status entry for its parsed uid and for which
                // containsContactPuid is false. Example: contact "12" with a status entry is
                // skipped, while contact "34" with none and not contained is listed.
                for (ContactPersonInfo person : contacts) {
                    if (UserStatusManager.getInstance().findStatusByUid(NumberUtils.parseInt(person.getPuid())) == null && !UserStatusManager.getInstance().containsContactPuid(person.getPuid())) {
                        UserStatusData userStatusData = new UserStatusData();
                        userStatusData.mUid = NumberUtils.parseInt(person.getPuid());
                        MeetRole role = UserStatusManager.getRoleByPuid(person.getPuid());
                        userStatusData.setRole(role);
                        userStatusData.setPuid(person.getPuid());
                        LessonMember lessonMember = new LessonMember();
                        lessonMember.setUsername(person.getShowName());
                        lessonMember.setPic(person.getPic());
                        lessonMember.setPuid(person.getPuid());
                        lessonMember.setName(person.getName());
                        lessonMember.setAudioOff(0);
                        lessonMember.setVideoOff(0);
                        userStatusData.setLessonMember(lessonMember);
                        unjoinedMembers.add(userStatusData);
                    }
                }
                return unjoinedMembers;
            }
        };
        TaskExecutor.getInstance().execute(task).observe((LifecycleOwner) this.context, new TaskCallback<ArrayList<UserStatusData>>() {
            @Override
            public void onComplete(ArrayList<UserStatusData> data) {
                // Drops results that arrive after the mode has left 2.
                if(mode != 2){
                    return;
                }
                if (data != null) {
                    if (searchMode) {
                        filterMembers(searchKeyword, data);
                        return;
                    }
                    visibleMembers.clear();
                    allMembers.clear();
                    allMembers.addAll(data);
                    visibleMembers.addAll(allMembers);

                    // The count is sent before sorting; sortMembers changes only the order, not
                    // the size.
                    if (countListener != null) {
                        countListener.onUnjoinedCountChanged(visibleMembers.size());
                    }
                    sortMembers();
                    if (fromHandler) {
                        notifyDataSetChanged();
                    } else {
                        pendingRefreshTime = -1;
                        refreshHandler.removeMessages(MSG_REFRESH);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    public void setSearchMode(Boolean searchMode) {
		Logger2.getLogger().i(TAG, "-----setSearchMode----");
        // Turning search on empties both lists and stops the loop, so the view stays blank until
        // setKeyword supplies text. Turning it off clears the keyword and reloads the mode's full
        // list.
        this.searchMode = searchMode;
        if (searchMode) {
            visibleMembers.clear();
            allMembers.clear();
            refreshHandler.removeMessages(MSG_REFRESH);
            pendingRefreshTime = -1;
            notifyDataSetChanged();
        } else {
            searchKeyword = "";
            if(mode == 2){
                loadUnjoinedMembers(false);
            }else if(mode == 1){
                loadContactMembers(false);
            }else if(mode == 3){
                loadSpectators(false);
            }else {
                rebuildOnlineMembers();
            }
        }
    }

    /**
     * Outside search mode this only stores the keyword. In search mode, modes 1 to 3 reload and
     * filter when the result arrives. Mode 0 filters the manager's whole status list, which,
     * unlike the mode-0 list outside search, includes spectators.
     */
    public void setKeyword(String keyword) {
        this.searchKeyword = keyword;
        if (this.searchMode) {
            if(mode == 2){
                loadUnjoinedMembers(false);
            }else if(mode == 1){
                loadContactMembers(false);
            }else if(mode == 3){
                loadSpectators(false);
            }else {
                filterMembers(keyword, UserStatusManager.getInstance().getUserStatusList());
            }
        }
    }

    /**
     * Matching is a case-sensitive substring test on the LessonMember username, and entries
     * without a LessonMember are skipped.
     */
    public void filterMembers(String keyword, List<UserStatusData> data) {
        if (data == null) {
            return;
        }
        ArrayList<UserStatusData> filterMembers = new ArrayList<>();
        for (UserStatusData member : new ArrayList<>(data)) {
            if (member.getLessonMember() == null) {
                continue;
            }
            String name = member.getLessonMember().getUsername();
            // A member with a null username never matches.
            if (!TextUtils.isEmpty(keyword) && name != null && name.contains(keyword)) {
                filterMembers.add(member);
            }
        }
        // Only a non-empty keyword with no match raises the empty state. An empty keyword gives an
        // empty list with the empty state cleared. Example: keyword "an" over "Ann", "Dan" and
        // "Bo" keeps only "Dan".
        boolean searchNoResult = !TextUtils.isEmpty(keyword) && filterMembers.isEmpty();
        if (searchNoResult) {
            if (emptyListener != null) {
                emptyListener.setEmptyState(true);
            }
        } else {
            if (emptyListener != null) {
                emptyListener.setEmptyState(false);
            }
        }
        visibleMembers.clear();
        allMembers.clear();
        allMembers.addAll(filterMembers);
        visibleMembers.addAll(allMembers);
        sortMembers();

        // Removes the queued tick so a pending mode-0 rebuild cannot overwrite the search result.
        refreshHandler.removeMessages(MSG_REFRESH);
        pendingRefreshTime = -1;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the mode-0 list synchronously from the manager's full status list, leaving out
     * spectator roles, then refreshes the unjoined count.
     */
    private void rebuildOnlineMembers() {
        visibleMembers.clear();
        allMembers.clear();
        ArrayList<UserStatusData> meetingRoomMember = new ArrayList<>();
        List<UserStatusData> userList = UserStatusManager.getInstance().getUserStatusList();
        for (UserStatusData user : userList) {
            if (user.getRole() == MeetRole.SPECTATOR || user.getRole() == MeetRole.ASS_SPECTATOR) {
                continue;
            }
            meetingRoomMember.add(user);
        }
        allMembers.addAll(meetingRoomMember);
        visibleMembers.addAll(allMembers);
        notifyCounts();
        // If every sort attempt fails, it returns before notifying or resetting the flag. The
        // lists already hold the new members, but the view is not told until a later rebuild.
        if(!sortMembers()){
            return;
        }
        if (emptyListener != null) {
            emptyListener.setEmptyState(false);
        }
        refreshHandler.removeMessages(MSG_REFRESH);
        pendingRefreshTime = -1;
        notifyDataSetChanged();
    }

    /**
     * 根据人员身份排序
     */
    private boolean sortMembers() {
        if (memberComparator == null) {
            // Puts the local user first, then members without status 1 (the status that shows the
            // no-camera icon in bind) before those with it. Within each group the order is: lower
            // role value first, then status 4 holders, then members without status 2. Remaining
            // ties in the first group go by status-2 change time, then status-1 change time, then
            // join time, all ascending. In the second group, members without status 2 compare by
            // status-2 change time and the rest by join time.
            memberComparator = (a, b) -> {
                if (a.getUid() == UserStatusManager.getInstance().selfUid) {
                    return -1;
                } else if (b.getUid() == UserStatusManager.getInstance().selfUid) {
                    return 1;
                }
                boolean lazyLoadA = !a.containStatus(1);
                boolean lazyLoadB = !b.containStatus(1);
                if (lazyLoadA != lazyLoadB) {
                    return lazyLoadA ? -1 : 1;
                }
                if(lazyLoadA){
                    if (b.getRole() != a.getRole()) {
                        return Integer.compare(a.getRole().value, b.getRole().value);
                    }
                    boolean isPresenterA =  a.containStatus(4);
                    boolean isPresenterB =  b.containStatus(4);
                    if (isPresenterA != isPresenterB) {
                        return isPresenterA ? -1 : 1;
                    }
                    boolean screenSharingA = !a.containStatus(2);
                    boolean screenSharingB = !b.containStatus(2);
                    if (screenSharingA != screenSharingB) {
                        return screenSharingA ? -1 : 1;
                    }
                    long aHandTime = a.getStatusChangeTime(2, false);
                    long bHandTime = b.getStatusChangeTime(2, false);
                    if(aHandTime != bHandTime){
                        return Long.compare(aHandTime,  bHandTime);
                    }
                    long aMemberTime = a.getStatusChangeTime(1, false);
                    long bMemberTime = b.getStatusChangeTime(1, false);
                    if(aMemberTime != bMemberTime){
                        return Long.compare(aMemberTime,  bMemberTime);
                    }
                    return Long.compare(a.getJoinTime(),  b.getJoinTime());
                }else{
                    if (b.getRole() != a.getRole()) {
                        return Integer.compare(a.getRole().value, b.getRole().value);
                    }
                    boolean isPresenterA =  a.containStatus(4);
                    boolean isPresenterB =  b.containStatus(4);
                    if (isPresenterA != isPresenterB) {
                        return isPresenterA ? -1 : 1;
                    }
                    boolean isHandUpA = !a.containStatus(2);
                    boolean isHandUpB = !b.containStatus(2);

                    if (isHandUpA != isHandUpB) {
                        return isHandUpA ? -1 : 1;
                    }

                    if (isHandUpA) {
                        return Long.compare(a.getStatusChangeTime(2, false), b.getStatusChangeTime(2, false));
                    }
                    return Long.compare(a.getJoinTime(), b.getJoinTime());
                }
            };
        }

        // Any exception from Collections.sort is logged and the sort is retried. Because times is
        // tested before it is incremented, there are at most five attempts, and false means all
        // five failed.
        int loopTimes = 5;
        int times = 0;
        while(times++ < loopTimes){
            try {
                Collections.sort(visibleMembers, memberComparator);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Counts unjoined contacts with the same test as loadUnjoinedMembers, without building rows,
     * and reports only that count; an empty contact list reports 0.
     */
    private void notifyCounts() {
        int unJoinedCount = 0;
        for (ContactPersonInfo person : contacts) {
            //找不到uid时，说明未入会
            if (UserStatusManager.getInstance().findStatusByUid(NumberUtils.parseInt(person.getPuid())) == null && !UserStatusManager.getInstance().containsContactPuid(person.getPuid())) {
                unJoinedCount++;
            }
        }
        if (countListener != null) {
            countListener.onUnjoinedCountChanged(unJoinedCount);
        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_lesson_member_item, null);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        holder.bind(visibleMembers.get(position));
    }

    @Override
    public int getItemCount() {
        return visibleMembers == null ? 0 : visibleMembers.size();
    }

    /**
     * No bounds check: position must be below getItemCount().
     */
    public UserStatusData getItem(int position) {
        return visibleMembers == null ? null : visibleMembers.get(position);
    }

    /**
     * Rows are reused for different members, so each bind swaps the LiveData subscriptions of the
     * previous member for the new one.
     */
    @NBSInstrumented
    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Contact LiveData of the bound member. Observers tied to the context on it are removed
         * before the next load.
         */
        LiveData<ContactPersonInfo> personLiveData;
        /**
         * The status LiveData the current statusObserver is attached to, kept so the next
         * updateAvatarBackground can detach it.
         */
        LiveData<UserStatusData> observedStatus;
        Observer<UserStatusData> statusObserver;
        TextView nameView;
        TextView roleView;
        View avatarLayout;
        RoundedImageView avatarView;
        ImageView screenShareView;
        MicStatusView micView;
        ImageView cameraView;
        ViewGroup callLayout;
        LinearLayout waitingRoomLayout;
        TextView moveInView;
        TextView moveOutView;
        /**
         * Member currently shown. The click toggles, the waiting-room buttons and both observers
         * read this field, so they act on whoever the row shows when the event fires.
         */
        UserStatusData data;

        public MemberViewHolder(View convertView) {
            super(convertView);
            nameView = convertView.findViewById(R.id.tv_name);
            roleView = convertView.findViewById(R.id.tv_role);

            callLayout = convertView.findViewById(R.id.rl_call);

            avatarLayout = convertView.findViewById(R.id.rl_avatar);
            avatarView = convertView.findViewById(R.id.iv_avatar);
            screenShareView = convertView.findViewById(R.id.iv_screen_share);
            micView = convertView.findViewById(R.id.iv_voice);
            cameraView = convertView.findViewById(R.id.iv_camera);

            waitingRoomLayout = convertView.findViewById(R.id.ll_waitingRoom);
            moveInView = convertView.findViewById(R.id.tv_move_in_class);
            moveOutView = convertView.findViewById(R.id.tv_move_out_class);
        }

        public void bind(UserStatusData data) {
			Logger2.getLogger().i(TAG, "-----setUserStatusData----");
            this.data = data;
            //音视频
            boolean isMy = data.getUid() == UserStatusManager.getInstance().selfUid;

            loadPersonInfo2();
            //角色
            updateRoleText(data);

            //额外操作按钮
            cameraView.setOnClickListener(this);
            micView.setOnClickListener(this);

            moveInView.setOnClickListener(this);
            moveOutView.setOnClickListener(this);

            // The mic view is in its normal state only for the local user or for members
            // currentUser may control. The camera below uses the same rule for its enabled state.
            micView.setNomalStaus(isMy || UserStatusManager.canControlUser(currentUser, data));
            micView.setUserId(data.getUid());
            if (data.containStatus(1)) {
                cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
            } else {
                cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
            }

            // In modes 1 and 2 the mic and camera are hidden, and the move-in and move-out buttons
            // appear only in mode 1.
            boolean waitingRoomMode = mode == 2 || mode == 1;
            if (waitingRoomMode) {
                micView.setVisibility(View.GONE);
                cameraView.setVisibility(View.GONE);
                if(mode == 1){
                    waitingRoomLayout.setVisibility(View.VISIBLE);
                }else{
                    waitingRoomLayout.setVisibility(View.GONE);
                }
            } else {
                micView.setVisibility(View.VISIBLE);
                cameraView.setVisibility(View.VISIBLE);
                waitingRoomLayout.setVisibility(View.GONE);
            }
            boolean authCamera = isMy || UserStatusManager.canControlUser(currentUser, data);
            ViewUtils2.setEnabledState(cameraView, authCamera);

            screenShareView.setOnClickListener(this);

            // The screen-share icon shows only in modes 0 and 3, for members with status 4.
            if (data.containStatus(4) && (mode == 0 || mode == 3)) {
                screenShareView.setImageResource(R.mipmap.ic_lesson_member_screen_share_2);
                screenShareView.setVisibility(View.VISIBLE);
            } else {
                screenShareView.setVisibility(View.GONE);
            }

            // Only modes 0 and 3 attach a live status observer. Other modes clear the background
            // and attach none, so an observer from an earlier bind can stay until the next bind in
            // mode 0 or 3; its uid check keeps it from drawing another member's state.
            if (mode == 0 || mode == 3) {
                updateAvatarBackground();
            } else {
                avatarLayout.setBackgroundResource(0);
            }
            //头像跳转点击事件
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    String uid = data.mUid + "";
                    if (!TextUtils.isEmpty(uid)) {
                        Intent intent = ProfileIntents.createProfileIntent(v.getContext(), uid);
                        v.getContext().startActivity(intent);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    String uid = data.mUid + "";
                    if (!TextUtils.isEmpty(uid)) {
                        Intent intent = ProfileIntents.createProfileIntent(v.getContext(), uid);
                        v.getContext().startActivity(intent);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Dispatches on which child was clicked; bind sets this same listener on all five
            // views.
            if (view == micView) {
                toggleMic();
            } else if (view == cameraView) {
                toggleCamera();
            } else if (view == screenShareView) {
                toggleScreenShare();
            } else if (view == moveInView) {
                moveClass(1);
            } else if (view == moveOutView) {
                moveClass(0);
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        /**
         * Sends the waiting-room command for this member: 1 from the move-in button, 0 from the
         * move-out button. It passes the member's name, or an empty string when the member has no
         * LessonMember.
         */
        private void moveClass(int operation) {
            LessonOnlineManager.getInstance(context).notifyWaitRoomOperation(data.getUid(),
                    data.getLessonMember() == null ? "" : data.getLessonMember().getName(), operation);
        }

        /**
         * The local user stops their own share. For other members the request is sent only if the
         * local user may control them and status 4 is set, with uid plus UID_OFFSET as the target
         * id.
         */
        private void toggleScreenShare() {
            if (UserStatusManager.getInstance().selfUid == data.getUid()) {
                LessonOnlineManager.getInstance(context).stopScreenShare();
            } else if (UserStatusManager.canControlUser(UserStatusManager.getInstance().getSelfStatus(), data) && data.containStatus(4)) {
                LessonOnlineManager.getInstance(context).stopRemoteScreenShare(data.getUid() + UserStatusManager.UID_OFFSET);
            }
        }

        /**
         * For the local user the mute flag is the inverse of status 2: with status 2 set
         * muteLocalAudio gets false, otherwise true. For a controllable remote member, status 2
         * set means asking them to open the mic, and otherwise muting it. Members the local user
         * cannot control are ignored.
         */
        private void toggleMic() {
            if (UserStatusManager.getInstance().selfUid == data.getUid()) {
                LessonOnlineManager.getInstance(context).muteLocalAudio(!data.containStatus(2), false);
            } else if (UserStatusManager.canControlUser(UserStatusManager.getInstance().getSelfStatus(), data)) {
                if (data.containStatus(2)) {
                    LessonOnlineManager.getInstance(context).askOpenMic(data.getUid());
                } else {
                    LessonOnlineManager.getInstance(context).muteRemoteMic(data.getUid());
                }
            }
        }

        /**
         * With status 1 set, the local user opens the camera and returns. The muteLocalVideo call
         * is reached only when status 1 is absent, so it always receives true. Remote members
         * follow the mic rule, using status 1.
         */
        private void toggleCamera() {
            if (UserStatusManager.getInstance().selfUid == data.getUid()) {
                if (data.containStatus(1)) {
                    LessonOnlineManager.getInstance(context).openCamera(context);
                    return;
                }
                LessonOnlineManager.getInstance(context).muteLocalVideo(!data.containStatus(1));
            } else if (UserStatusManager.canControlUser(UserStatusManager.getInstance().getSelfStatus(), data)) {
                if (data.containStatus(1)) {
                    LessonOnlineManager.getInstance(context).askOpenCamera(data.getUid());
                } else {
                    LessonOnlineManager.getInstance(context).closeRemoteCamera(data.getUid());
                }
            }
        }

        /**
         * Moves the status observer from the previous member's LiveData to this member's. Each
         * update then refreshes the role text, the speaking background and the camera icon.
         */
        private void updateAvatarBackground() {
			Logger2.getLogger().i(TAG, "-----updateAvaterBg()----");
            if (data != null) {
                LiveData<UserStatusData> statusLiveData = data.getLiveDataStatus();
                if (observedStatus != null && statusObserver != null) {
                    observedStatus.removeObserver(statusObserver);
                }
                observedStatus = statusLiveData;
                // Each bind replaces the observer of the previous bind. Since rows are reused, the
                // mUid check below drops updates meant for a different user now shown in this row.
                statusObserver = new Observer<UserStatusData>() {
                    @Override
                    public void onChanged(@Nullable UserStatusData changedData) {
                        if (data.mUid != changedData.mUid) {
                            return;
                        }
						Logger2.getLogger().i(TAG, "-----updateAvaterBg()----onChanged-----");
                        updateRoleText(changedData);
                        // With status 2 set no background is shown. Otherwise the highlight
                        // appears when the reported volume is at least the manager's filter
                        // volume. For example, with a threshold of 10 a volume of 12 shows it,
                        // while 8 or missing volume info clears it.
                        if (changedData.containStatus(2)) {
                            avatarLayout.setBackgroundResource(0);
                        } else {
                            IRtcEngineEventHandler.AudioVolumeInfo volumeInfo = changedData.getAudioVolumeInfo();
                            if (volumeInfo != null && volumeInfo.volume >= LessonOnlineManager.getInstance(context).getFilterVolume()) {
                                avatarLayout.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                            } else {
                                avatarLayout.setBackgroundResource(0);
                            }
                        }
                        if (changedData.containStatus(1)) {
                            cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
                        } else {
                            cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
                        }
                    }
                };
                statusLiveData.observe((LifecycleOwner) context, statusObserver);
            }
        }
        /**
         * Joins up to three labels: the "me" label for the local user, followed by a comma when
         * the role is privileged; the teacher or assistant label; and, with status 8, the calling
         * label after a space, which also shows the call layout. Example: the local user as
         * teacher in a call gets me, comma, teacher, space, calling. The view stays visible
         * whenever any label is added.
         */
        private void updateRoleText(UserStatusData data){
			Logger2.getLogger().i(TAG, "-----setRole----");
            boolean isCreator = data.getUid() == UserStatusManager.getInstance().selfUid;
            MeetRole role = data.getRole();
            roleView.setVisibility(View.GONE);
            StringBuilder builder = new StringBuilder();
            
            if (isCreator ) {
                roleView.setVisibility(View.VISIBLE);
                builder.append(context.getResources().getString(R.string.course_online_course_me));
                if(UserStatusManager.isPrivilegedRole(role)){
                    builder.append(",");
                }
            }
            if(UserStatusManager.isTeacherRole(role)){
                builder.append(context.getResources().getString(R.string.course_online_teacher));
                roleView.setVisibility(View.VISIBLE);
            }else if(role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR){
                builder.append(context.getResources().getString(R.string.course_online_assistant));
                roleView.setVisibility(View.VISIBLE);
            }
            if (data.containStatus(8)) {
                callLayout.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(builder)){
                    builder.append(" ");
                }
                builder.append(context.getResources().getString(R.string.course_online_calling));
                roleView.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(builder)) {
                    roleView.setVisibility(View.GONE);
                }
                callLayout.setVisibility(View.GONE);
            }
            roleView.setText(builder.toString());
        }
        /***加载头像*/
        private void loadPersonInfo2() {
            // Shows the LessonMember name, or the uid when there is none, then asks the user
            // loader for the contact and replaces name and avatar when it arrives.
            Logger2.getLogger().i(TAG, "-----loadPersonInfo()----");
            String uid = data.mUid + "";
            if(data.getLessonMember()!= null){
                nameView.setText(data.getLessonMember().getName());
            }else{
                nameView.setText(uid);
            }
            updateIcon();

            //更新用户信息
            if (personLiveData != null) {
                // Detaches observers that this context's lifecycle left on the previous LiveData,
                // so a reused row stops receiving the old member's contact.
                personLiveData.removeObservers((LifecycleOwner) context);
            }
            personLiveData = UserLoadManager.getInstance(context).loadContact(uid);
            personLiveData.observe((LifecycleOwner) context, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                    Logger2.getLogger().i(TAG, "-----loadPersonInfo()----onChanged-----");
                    if (contactPersonInfo != null) {
                        // Ignores a result for a puid other than the one now bound, since the row
                        // may have been rebound. A matching result is applied once, and then the
                        // observer removes itself.
                        if (!TextUtils.equals(contactPersonInfo.getPuid(), data.getPuid())) {
                            return;
                        }
                        CommonUtils2.loadImage(context, contactPersonInfo.getPic(), avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
                        if (data.getLessonMember() != null) {
                            // Updates the username that filterMembers searches. A member without a
                            // LessonMember gets one built from the contact.
                            data.getLessonMember().setUsername(contactPersonInfo.getName());
                        } else {
                            LessonMember lessonMember = UserStatusManager.getInstance().buildLessonMemberFromContact(contactPersonInfo);
                            data.setLessonMember(lessonMember);
                        }
                        nameView.setText(contactPersonInfo.getShowName());
                        personLiveData.removeObserver(this);
                    } else {
                        // A null result is applied only when the uid string equals the bound puid.
                        // It then sets the placeholder avatar and shows the uid as the name.
                        if (!TextUtils.equals(uid, data.getPuid())) {
                            return;
                        }
                        CommonUtils2.loadImage(context, "", avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
                        nameView.setText(uid);
                        personLiveData.removeObserver(this);
                    }
                }
            });
        }

        /**
         * 加载线上课程角色的显示Icon
         */
        private void updateIcon() {
			// Spectator roles get the audit icon after the name with 10 px padding. Other roles
			// get both reset, which a reused row needs after showing a spectator.
			Logger2.getLogger().i(TAG, "-----appendIcon()----");
            if (data.getRole() == MeetRole.SPECTATOR || data.getRole() == MeetRole.ASS_SPECTATOR) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_audit, 0);
                nameView.setCompoundDrawablePadding(10);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                nameView.setCompoundDrawablePadding(0);
            }
        }
    }

    /**
     * Size callbacks: online comes from the spectator load, waiting from the waiting-room load,
     * and unjoined from the unjoined load and notifyCounts.
     */
    public interface MemberCountListener {
        void onOnlineCountChanged(int count);

        void onWaitingCountChanged(int count);
        void onUnjoinedCountChanged(int unJoinedCount);
    }

    /**
     * Receives true only from filterMembers when a non-empty keyword matches nothing; every other
     * call passes false.
     */
    public interface EmptyStateListener {
        void setEmptyState(boolean isEmpty);
    }

}
