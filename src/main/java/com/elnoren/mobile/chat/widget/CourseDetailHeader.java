/*
 * Builds the header of a course group's detail screen and handles its actions. After construction
 * the caller passes the group, course info and class to bindData. bindData stores them, sets the
 * mute switch from the stored muted list, shows the class or course section depending on whether
 * the user can manage, fetches the class invitation code and inserts the announcement item. Clicks
 * arrive in onClick, which forwards some to CourseDetailHeaderListener or the fragment and opens
 * screens, dialogs or clearing for the rest. Mute toggles go through onCheckedChanged into the
 * push and notification stores, and the announcement arrives later through
 * setTvGroupPublicContent, which unlocks its click.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.ApiHosts;
import app.core.study.ui.dialog.QrCodeDialog;
import app.net.Resource2;
import app.net.ApiClient;
import app.net.retrofit.NetworkBuilder;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ChatManager;
import chat.conversation.ui.ChatGroupSettingActivity;
import chat.conversation.ui.CourseDetailFragment;
import app.chat.util.ChatMessageFactory;
import app.chat.util.GroupPushManager;
import app.network.api.CourseApi;
import app.list.IntentRouter;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.chat.message.NotifyDisabledStore;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.contacts.dao.ContactPersonInfoDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CourseDetailHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public Context context;//上下文
    public ConversationManager chatHelper;// 消息管理助手

    public View rootView;//View视图
    public SearchBar searchBar;//搜索框

    public ViewGroup courseInfoLayout; // 课程相关布局
    public LinearLayout groupPublicLayout; // 群公告布局
    public TextView tvGroupPublic; // 群公告内容
    public TextView teacherNameView; // 教师名称
    public RelativeLayout noDisturbLayout; // 消息免打扰
    public SwitchButton noDisturbSwitch; // 消息免打扰开关
    public TextView clearRecordView; // 清空聊天记录
    public TextView reportView; // 举报
    public ViewGroup courseHistoryLayout; // 课程回顾
    public LinearLayout classManagerLayout; // 班级管理
    public ViewGroup examLayout; // 课程考试

    public ViewGroup historyFileLayout; // 历史文件布局
    public ViewGroup searchRecordLayout; // 查找聊天记录布局

    public TextView nameView;//名称视图
    public LinearLayout classesInfoLayout;// 班级信息布局
    public TextView classesNameView;// 班级名称
    public TextView classesQrCodeView;// 班级邀请码
    public TextView courseNameView;// 课程信息名称
    public View qrCodeView; // 二维码视图
    public View courseTaskView;  // 课程任务视图

    /**
     * Set while an invitation code request is running, so repeated QR clicks or bindData calls
     * don't start a second one.
     */
    public boolean qrRequesting;// 二维码请求标识
    /**
     * Cached invitation code. Once it is set, a QR click opens the dialog instead of requesting
     * again, and a later bindData shows it without a request.
     */
    public CourseQrCode qrCode; // 二维码
    public Handler handler = new Handler();//处理器
    public Clazz clazz;// 班级

    public ChatCourseInfo courseInfo;// 相关课程信息

    public ChatGroupPublicBean groupPublicBean;// 课程群公共信息
    /**
     * Stays false until setTvGroupPublicContent runs, even if that call passes null. Until then
     * the announcement click only shows a toast.
     */
    public boolean groupPublicLoaded = false;// 公告加载完成标识
    public CourseDetailHeaderListener listener;// 课程相关监听
    /**
     * Used as the lifecycle owner for the invitation code request and as the target of the class
     * name click. Only the three-argument constructor sets it.
     */
    public CourseDetailFragment infoCallback;// Fragment回调
    public ExecutorService executor;
    public ContactPersonInfo contact;
    public EMGroup group;
    public ContactPersonInfoDao conversationConfig;
    public String uid;

    /**
     * The fragment passed here decides how long loadQrCode's observer lives.
     */
    public CourseDetailHeader(Context context, CourseDetailFragment callback, ExecutorService executor) {
        super(context);
        this.infoCallback = callback;
        this.executor = executor;
        init(context);
    }

    public void setCourseDetailHeaderListener(CourseDetailHeaderListener listener) {
        this.listener = listener;
    }

    public interface CourseDetailHeaderListener {
        /**
         * 回顾
         */
        public void onCourseHistoryClick();


        /**
         * 搜索
         */
        public void onSearchBarClick();

        /**
         * 成员
         */
        public void onMemberListClick();

        /**
         * 班级管理
         */
        public void onClassManagerClick();

        /**
         * 试题
         */
        public void onExamClick();

        /**
         * 群公告
         */
        public void onGroupPublicClick(ChatGroupPublicBean chatGroupPublicBean);

        /**
         * 班级人员举报
         */
        public void onReportClick();
    }

    /**
     * 加载二维码
     */
    private void loadQrCode() {
        // Returns at once if a request is already running.
        if (qrRequesting) {
            return;
        }
        qrRequesting = true;
        // With no class there is no class id to send, so the flag is cleared again and nothing is
        // requested.
        if (clazz == null) {
            qrRequesting = false;
            return;
        }

        // The course id falls back to an empty string when no course info is bound. Observing with
        // the fragment as owner means results are delivered only while it is started, and the
        // observer is dropped when the fragment is destroyed.
        new NetworkBuilder().setup(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_HOST).create(CourseApi.class)
                .getInvitationCode(courseInfo != null ? courseInfo.getCourseid() : "", clazz.id, "").observe(this.infoCallback, new Observer<Resource2<DataModel<CourseQrCode>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> resource) {
                // An error clears the flag so the next QR click can request again. On success the
                // code is cached and written into the text view if that view exists.
                if (resource.isError()) {
                    qrRequesting = false;
                } else if (resource.isSuccess()) {
                    if (resource.data != null) {
                        qrCode = resource.data.getData();
                        if (qrCode != null && classesQrCodeView != null) {
                            classesQrCodeView.setText(qrCode.getInvitecode());
                        }
                    }
                } else {
                    resource.isLoading();
                }
            }
        });
    }

    private void openClassTask() {
        // Needs both course info and a class; otherwise the click does nothing.
        if (courseInfo != null && clazz != null) {
            ClassTaskActivity.launchById(getContext(), clazz.id, courseInfo.courseid, 2);
        }
    }

    /**
     * 打开群聊天记录搜索
     */
    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        // A group id takes precedence over a contact uid. With neither, the conversationId extra
        // is null.
        String conversationId = null;
        if (group != null) {
            conversationId = group.getGroupId();
        } else if (contact != null) {
            conversationId = contact.getUid();
        }
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("chatCourseInfo", courseInfo);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode12);
        getContext().startActivity(intent);
    }

    private void showQrCodeDialog() {
        // The dialog appears only once a code is cached. Because the dialog takes a Course object,
        // one is assembled from the bound course info, with the class shown and sharing hidden.
        if (courseInfo != null && qrCode != null) {
            Course course = new Course();
            course.id = courseInfo.getCourseid();
            course.teacherfactor = courseInfo.getTeacherfactor();
            course.name = courseInfo.getCoursename();
            course.imageurl = courseInfo.getImageUrl();
            course.classscore = courseInfo.getClassscore();
            QrCodeDialog dlg = new QrCodeDialog(getContext());
            dlg.setQrCode(qrCode);
            dlg.setClazzId(clazz.id);
            dlg.setClazzName(clazz.name);
            dlg.setCourse(course);
            dlg.setCourseName(course.name);
            dlg.setShowClazz(true);
            dlg.setShowShare(false);
            dlg.show();
        }
    }

    /**
     * 确认清空聊天记录
     */
    private void confirmClearChat() {
        CustomerDialog dlg = new CustomerDialog(context);
        // Clearing runs only from the positive button; cancel just dismisses the dialog.
        dlg.setMessage("确认要清空？").setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                clearChatRecord();
            }
        }).setNegativeButton(R.string.cancel, null);
        dlg.show();
    }

    /**
     * 消息免打扰开关事件监听器
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener is registered in bindViews, so bindData's setChecked also lands here
        // whenever it changes the switch state.
        if (buttonView == noDisturbSwitch) {
            if (group != null) {
                // A null list from the manager is treated as empty, so the first mute creates it.
                List<String> disabledGroups = GroupPushManager.getMutedList();
                if (disabledGroups == null) {
                    disabledGroups = new ArrayList<>();
                }

                String groupId = group.getGroupId();
                // This reads the switch's new state. Muting adds the group id at most once, and
                // unmuting removes it; removing an absent id changes nothing.
                if (noDisturbSwitch.isChecked()) {
                    // 开启消息免打扰时
                    if (!disabledGroups.contains(groupId)) {
                        disabledGroups.add(groupId);
                        GroupPushManager.enableGroupPush(groupId);
                    }
                } else {
                    // 关闭消息免打扰时
                    disabledGroups.remove(groupId);
                    GroupPushManager.disableGroupPush(groupId);
                }
                // The updated list is given back to the manager and persisted under the current
                // chat user name, so the two copies stay in step.
                GroupPushManager.setMutedList(disabledGroups);
                String username = EMClient.getInstance().getCurrentUser();
                NotifyDisabledStore.setDisabledGroupsNew(getContext(), disabledGroups, username);
            } else if (contact != null) {
                // Single chats use a separate list keyed by the contact uid, with the same
                // add-once and remove logic.
                List<String> disabledUsers = GroupPushManager.getPendingList();
                if (disabledUsers == null) {
                    disabledUsers = new ArrayList<>();
                }
                if (noDisturbSwitch.isChecked()) {
                    if (!disabledUsers.contains(contact.getUid())) {
                        disabledUsers.add(contact.getUid());
                    }
                } else {
                    disabledUsers.remove(contact.getUid());
                }
                // The contact list is handed to the manager and then persisted.
                GroupPushManager.onMutedListChanged(disabledUsers);
                NotifyDisabledStore.setDisabledUsers(getContext(), disabledUsers);
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Toggling is handled in onCheckedChanged, so a click on the switch only closes the
        // monitoring bracket and returns.
        if (v == noDisturbSwitch) {// 消息免打扰
            NBSActionInstrumentation.onClickEventExit();
            return;
        } else if (v == courseHistoryLayout) {// 课程回顾
            // Actions routed to the listener do nothing while no listener is set.
            if (listener != null) {
                listener.onCourseHistoryClick();
            }
        } else if (v == classManagerLayout) {// 班级管理
            if (listener != null) {
                listener.onClassManagerClick();
            }
        } else if (v == examLayout) {// 课程考试
            if (listener != null) {
                listener.onExamClick();
            }
        } else if (v == searchBar) {// 搜索框
            if (listener != null) {
                listener.onSearchBarClick();
            }
        } else if (v == clearRecordView) {// 清空聊天记录
            confirmClearChat();
        } else if (v == searchRecordLayout) {// 查找聊天记录
            openChatRecordSearch();
        } else if (v == historyFileLayout) {// 查看历史文件
            openGroupSetting();
        } else if (v == reportView) {// 举报
            if (listener != null) {
                listener.onReportClick();
            }
        } else if (v == classesNameView) {// 班级名称点击事件
            // Editing the class goes through the fragment, not the listener, so it needs
            // infoCallback to be set.
            if (infoCallback != null) {
                infoCallback.openEditClass();
            }
        } else if (v == qrCodeView) {// 班级二维码
            // The first click with no cached code only starts the request. The dialog opens on a
            // later click, after the code has arrived.
            if (qrCode == null) {
                loadQrCode();
            } else {
                showQrCodeDialog();
            }
        } else if (v == courseTaskView) {// 课程学习任务
            openClassTask();
        } else if (v == groupPublicLayout) {// 群公告
            // Before the announcement has arrived, a toast says it is loading. This early return
            // must also close the monitoring bracket.
            if (!groupPublicLoaded) {
                ToastUtils2.show(getContext(), getContext().getString(R.string.pcenter_wechat_group_toast_public_loading));
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (listener != null) {
                listener.onGroupPublicClick(groupPublicBean);
            }
        }

        // A single exit call covers every branch that does not return early.
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 设置课程群公告
     *
     * @param groupPublicUrl 课程群公告
     */
    public void setTvGroupPublicContent(ChatGroupPublicBean groupPublicUrl) {
        // The flag is set even for a null bean, so a later click passes null to
        // onGroupPublicClick.
        this.groupPublicLoaded = true;
        this.groupPublicBean = groupPublicUrl;
        // tvGroupPublic exists only after addGroupPublicView has run inside bindData. Before that,
        // only the flag and bean are stored.
        if (tvGroupPublic != null) {
            String text = groupPublicUrl != null ? groupPublicUrl.getContent() : "";
            tvGroupPublic.setText(TextUtils.isEmpty(text) ? "" : text);
            // Empty or missing content hides the text line instead of leaving a blank one.
            tvGroupPublic.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    private CourseQrCode parseQrCode(String responseData) {
        if (StringUtils3.isEmpty(responseData)) {
            return null;
        }
        CourseQrCode qrCode = null;
        try {
            JSONObject responseJsonObj = new JSONObject(responseData);
            JSONArray dataJsonArray = responseJsonObj.optJSONArray("data");
            if (dataJsonArray != null && dataJsonArray.length() > 0) {
                Gson gson = GsonProvider.get();
                String data = dataJsonArray.get(0).toString();
                qrCode = (CourseQrCode) (gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, data, CourseQrCode.class) : gson.fromJson(data, CourseQrCode.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qrCode;
    }

    private void init(Context context) {
        this.context = context;
        // The helpers are fetched as shared instances tied to the same context used for inflation.
        this.chatHelper = ConversationManager.getInstance(this.context);
        this.conversationConfig = ContactPersonInfoDao.getInstance(this.context);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_course_detail_header, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);

        // The current account must exist at construction. Its uid is read once and later compared
        // against the group owner and admin list.
        this.uid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public CourseDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseDetailHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void bindViews(View view) {
        searchBar = (SearchBar) view.findViewById(R.id.searchBar);
        // Hidden until bindData receives a non-null group.
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(this);

        courseInfoLayout = (ViewGroup) view.findViewById(R.id.llCourseInfo);
        courseNameView = (TextView) view.findViewById(R.id.tv_course_name);
        teacherNameView = (TextView) view.findViewById(R.id.tv_teacher_name);
        noDisturbLayout = (RelativeLayout) view.findViewById(R.id.rlNoDisturbing);
        noDisturbSwitch = (SwitchButton) view.findViewById(R.id.cbNoDisturbing);
        // Registered here, before bindData sets the initial state, so the first setChecked can
        // already run onCheckedChanged.
        noDisturbSwitch.setOnCheckedChangeListener(this);
        clearRecordView = (TextView) view.findViewById(R.id.tvClearChatRecord);
        clearRecordView.setOnClickListener(this);
        reportView = (TextView) view.findViewById(R.id.tvReport);
        reportView.setOnClickListener(this);
        courseHistoryLayout = (ViewGroup) view.findViewById(R.id.rl_coursehistory);
        classManagerLayout = (LinearLayout) view.findViewById(R.id.course_class_manager);
        classManagerLayout.setOnClickListener(this);
        examLayout = (ViewGroup) view.findViewById(R.id.rl_exam);
        examLayout.setOnClickListener(this);
        nameView = (TextView) view.findViewById(R.id.tvName);

        // 历史文件
        historyFileLayout = (ViewGroup) view.findViewById(R.id.vgHistoryFile);
        historyFileLayout.setOnClickListener(this);
        // 查找聊天记录
        searchRecordLayout = (ViewGroup) view.findViewById(R.id.vgSearchChatRecord);
        searchRecordLayout.setOnClickListener(this);

        // 设置搜索提示
        searchBar.setSearchText(getResources().getString(R.string.pcenter_wechat_search_member));

        classesInfoLayout = (LinearLayout) view.findViewById(R.id.classes_info);
        // The class section starts hidden and is shown by bindData only when there is a class or
        // the user can manage.
        classesInfoLayout.setVisibility(View.GONE);
        classesNameView = (TextView) view.findViewById(R.id.tv_classes_name);
        classesQrCodeView = (TextView) view.findViewById(R.id.tv_classes_qrcode);
        qrCodeView = view.findViewById(R.id.rl_qr_code);
        qrCodeView.setOnClickListener(this);
        courseTaskView = view.findViewById(R.id.course_task);
        courseTaskView.setOnClickListener(this);
        // The task entry is hidden by default; bindData shows it under the same conditions as the
        // class section.
        courseTaskView.setVisibility(GONE);
    }

    /**
     * Call this after construction. A null group returns at once and keeps all earlier state.
     * Course info and class are stored before anything else because loadQrCode and canManage read
     * those fields.
     */
    public void bindData(EMGroup group, ChatCourseInfo chatCourseInfo, Clazz clazz) {
        if (group == null) {
            return;
        }
        this.courseInfo = chatCourseInfo;
        this.clazz = clazz;
        searchBar.setVisibility(View.VISIBLE);
        this.group = group;

        List<String> disabledGroups = GroupPushManager.getMutedList();
        // The switch starts checked only if the group id is in the manager's muted list; a null
        // list counts as not muted.
        if (disabledGroups != null && disabledGroups.contains(group.getGroupId())) {
            noDisturbSwitch.setChecked(true);
        } else {
            noDisturbSwitch.setChecked(false);
        }

        // 判断不应显示免打扰
        if (ConversationFolderManager.getInstance(this.context).isInFolder(group.getGroupId(), 1002)) {
            // Groups in this folder get a switch that ignores clicks, but its checked state is
            // still set from the muted list above.
            noDisturbSwitch.setClickable(false);
        }

        // With a class, its name is shown and the class section plus task entry are made visible;
        // without one, both are hidden.
        if (clazz != null) {
            classesNameView.setText(clazz.name);

            // A code cached from an earlier bind is reused; otherwise a request starts, guarded by
            // qrRequesting.
            if (qrCode != null) {
                classesQrCodeView.setText(qrCode.getInvitecode());
            } else {
                loadQrCode();
            }

            classesInfoLayout.setVisibility(View.VISIBLE);
            courseTaskView.setVisibility(View.VISIBLE);
        } else {
            classesInfoLayout.setVisibility(View.GONE);
            courseTaskView.setVisibility(View.GONE);
        }

        // Without course info the course section is hidden and the method ends before canManage
        // runs, so no announcement item is added.
        if (chatCourseInfo == null) {
            courseInfoLayout.setVisibility(View.GONE);
            return;
        }
        courseInfoLayout.setVisibility(View.VISIBLE);
        courseNameView.setText(chatCourseInfo.getCoursename());
        teacherNameView.setText(chatCourseInfo.getTeacherfactor());

        // canManage overrides the class-based visibility above. For example, a teacher with a null
        // class still gets the class section and task entry shown, while a non-manager who has a
        // class gets them hidden again.
        if (canManage()) {
            courseInfoLayout.setVisibility(View.GONE);
            classesInfoLayout.setVisibility(View.VISIBLE);
            classManagerLayout.setVisibility(View.VISIBLE);
            courseTaskView.setVisibility(View.VISIBLE);
        } else {
            classesInfoLayout.setVisibility(View.GONE);
            courseTaskView.setVisibility(View.GONE);
            classManagerLayout.setVisibility(View.GONE);
        }

        // This runs last because the item's host is picked from the visibility just set. For a
        // manager the course section is gone, so the item goes into the class section; otherwise
        // it goes into the course section.
        addGroupPublicView();
    }

    /**
     * 当前用户是否为教师或群管理员
     */
    private boolean canManage() {
        // The user can manage if the course marks them as teacher or ChatManager reports the
        // current uid as a group admin. It returns false when no course info is bound.
        return this.courseInfo != null && (this.courseInfo.isTeacher()
                || ChatManager.isGroupAdmin(group, AccountManager.getInstance().getCurrentAccount().getUid()));
    }


    /**
     * 添加群公告item
     */
    private void addGroupPublicView() {

        try {
            View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.view_group_public_item, null);
            View viewLine = LayoutInflater.from(getContext()).inflate(R.layout.view_line_magin_left_12dp, null);

            groupPublicLayout = (LinearLayout) viewItem.findViewById(R.id.llGroupPublic);
            tvGroupPublic = (TextView) viewItem.findViewById(R.id.tvGroupPublicContent);
            groupPublicLayout.setOnClickListener(this);

            // Children are inserted at fixed indexes: in the course section the divider goes at 3
            // and the item at 4, and in the class section the item goes at 2 and the divider at 3.
            // If a section has fewer children than the index, addView throws and the catch leaves
            // the header without the item. If neither section is visible, tvGroupPublic is still
            // assigned but never attached.
            if (courseInfoLayout != null && courseInfoLayout.getVisibility() == VISIBLE) {
                courseInfoLayout.addView(viewLine, 3);
                courseInfoLayout.addView(groupPublicLayout, 4);
            } else if (classesInfoLayout != null && classesInfoLayout.getVisibility() == VISIBLE) {
                classesInfoLayout.addView(groupPublicLayout, 2);
                classesInfoLayout.addView(viewLine, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearChatRecord() {
        String conversationId = null;
        // The group id is used first, then the contact uid. The toast at the end appears in every
        // case.
        if (this.group != null) {
            conversationId = group.getGroupId();
        } else if (contact != null) {
            conversationId = contact.getUid();
        }

        if (!TextUtils.isEmpty(conversationId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation != null) {
                if (this.group != null) {
                    // For a group, the last message time is read before deleting, falling back to
                    // now for an empty conversation. A placeholder message from the current user
                    // to the group is then saved with that time, so after clearing the
                    // conversation holds one entry stamped like the newest removed message.
                    EMMessage lastMsg = conversation.getLastMessage();
                    long currentTime = System.currentTimeMillis();
                    if (lastMsg != null) {
                        currentTime = lastMsg.getMsgTime();
                    }
                    ChatManager.deleteConversation2(getContext(), conversationId);
                    EMMessage newMsg = ChatMessageFactory.createMessage();
                    newMsg.setMsgTime(currentTime);
                    newMsg.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
                    newMsg.setTo(conversationId);
                    ChatManager.saveReadMessage(newMsg);
                } else {
                    // A single chat is only deleted, with no placeholder saved.
                    ChatManager.deleteConversation2(getContext(), conversationId);
                }
            }
        }
        ToastUtils2.showShort(getContext(), "聊天记录已清空");
    }

    public void setQrCodeVisible(boolean visible) {
        if (visible) {
            qrCodeView.setOnClickListener(null);
            qrCodeView.setVisibility(View.GONE);
        } else {
            qrCodeView.setOnClickListener(this);
            qrCodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开群设置
     */
    private void openGroupSetting() {
        // Ignores taps within 300 ms of the previous one, then requires a bound group.
        if (CommonUtils.isFastClick(300L)) {
            return;
        }
        if (group == null) {
            return;
        }
        Intent settingIntent = new Intent(getContext(), ChatGroupSettingActivity.class);
        settingIntent.putExtra("chatId", group.getGroupId());
        // isOwner compares the group owner with the uid read in init. isAdmin is added only when
        // the group has an admin list, so otherwise the receiving screen finds no such extra.
        settingIntent.putExtra("isOwner", group.getOwner().equals(uid));
        if (group.getAdminList() != null) {
            settingIntent.putExtra("isAdmin", group.getAdminList().contains(uid));
        }
        // The intent goes through IntentRouter.startFragment rather than startActivity.
        IntentRouter.startFragment(getContext(), settingIntent);
    }
}
