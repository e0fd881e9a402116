/*
 * Shows the settings header of a group chat screen and carries out the group toggles on it.
 * bindGroup reads an EMGroup and the current user's role to choose which rows appear. It then
 * loads either a group invite code over HTTP or a class invitation code through CourseApi, and
 * stores the result in inviteCodeInfo and the QR text. Switch changes pass through
 * onCheckedChanged: do-not-disturb is stored locally, while silence and QR visibility are written
 * as JSON into the group description and announced through EventBus and a CMD message. Taps on
 * other rows go to a GroupInfoListener, and for course groups setChatCourseInfo must be called
 * before setGroupData.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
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
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.async.AsyncCallback;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.cache.OperationCallback;
import app.cache.store.Logger2;
import app.contacts.dao.ContactPersonInfoDao;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.http.HttpHelper;
import app.net.retrofit.NetworkBuilder;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.config.ApiHosts;
import app.api.ApiUrls;
import app.chat.message.NotifyDisabledStore;
import app.study.mobile.chat.dialog.ChatGroupInviteDialog;
import app.chat.popup.InviteCodeDialog;
import app.chat.model.StringFlagPair;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.chat.util.ChatMessageFactory;
import app.chat.util.GroupPushManager;
import app.network.api.CourseApi;
import app.startup.api.AttachmentConverter;
import app.swipeback.AppContext;
import app.swipeback.view.ViewUtils;
import app.swipeback.view.ViewUtils2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A compound view that handles its own clicks and switch changes through one onClick and one
 * onCheckedChanged, telling sources apart by identity against the bound fields. Every constructor
 * goes through init, so the view tree exists right after construction. No group is shown until
 * setGroupData or updateGroup is called.
 */
@NBSInstrumented
public class ConversationGroupHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "ConversationGroupHeader";

    public Context context;
    /**
     * Null until bindGroup runs. Most click and switch handlers dereference it, so the rows that
     * reach them stay hidden until a group is bound.
     */
    public EMGroup group;

    public boolean isCourseGroup;//是否是课程群
    public ConversationManager groupHelper;
    /**
     * Set by setTvGroupPublicContent even when the bean is null. Until then, tapping the
     * announcement row only shows a loading toast instead of calling the listener.
     */
    public boolean publicLoaded = false;
    public ChatGroupPublicBean publicBean;
    /**
     * Reset to false each time the unsilence confirm dialog opens and set to true only by its OK
     * button. The dialog's dismiss handler reads it to decide whether to re-check the silent
     * switch.
     */
    public boolean silentPending = false;//确认解除禁言后置为 true
    /**
     * Filled either from the group invite-code response or from a course QR code in
     * loadCourseQrCode. showInviteShare refuses to open while it is null, and expireInviteCode
     * needs its invite code.
     */
    public ImInviteCodeInfo inviteCodeInfo;
    /**
     * Read by the course branch of the share flow. While it is null, the class id, invite code and
     * URL of the shared card stay unset.
     */
    public CourseQrCode courseQrCode;
    /**
     * Provided by setChatCourseInfo. bindGroup reads it when it builds the course group name, and
     * loadCourseQrCode returns at once while it is null.
     */
    public ChatCourseInfo courseInfo;
    public View headerView;
    public ViewGroup memberLayout;
    public ViewGroup actionHistoryLayout;
    public ViewGroup clearRecordLayout;
    public ViewGroup searchRecordLayout;
    public ViewGroup addMemberLayout;
    public ViewGroup groupManageLayout;
    public ViewGroup associateCourseLayout;
    public ViewGroup oneKeyGroupLayout;
    public RelativeLayout silentLayout;
    public RelativeLayout noDisturbingLayout;
    public RelativeLayout groupNameLayout;
    public LinearLayout publicLayout;

    public RelativeLayout qrCodeLayout;

    public SearchBar searchBar;
    public TextView clearRecordText;
    public TextView historyFileText;
    public TextView actionHistoryText;
    public TextView groupManageText;
    public TextView associateCourseText;
    public TextView oneKeyGroupText;
    public TextView groupNameText;
    public TextView memberLabel;
    public TextView memberCountText;
    public TextView labGroupNameText;
    public TextView labQrCodeText;
    public TextView qrCodeArrowText;
    public ViewGroup reportLayout;
    public TextView reportText;
    public TextView publicContentText;
    public TextView qrCodeText;
    public SwitchButton groupQrSwitch;
    public SwitchButton noDisturbSwitch;
    public SwitchButton silentSwitch;

    /**
     * Optional host callback. Every call site checks it for null, so the clicks it would handle
     * are ignored while it is unset.
     */
    public GroupInfoListener listener;
    /**
     * Read once in init. Later role checks in bindGroup compare the owner and admins against this
     * snapshot rather than the live account.
     */
    public String currentUid;

    public ContactPersonInfoDao contactManager;
    /**
     * Created on the thread that builds the view. sendCmdMessage posts the delayed CMD send to
     * that thread's looper.
     */
    public Handler handler = new Handler();

    /**
     * The silent row and switch are looked up through this view rather than headerView, so addView
     * must come before bindViews. Otherwise those lookups would not find the inflated children. It
     * also assumes a logged-in account, because getCurrentAccount() is dereferenced at once.
     */
    public void init(Context context) {
        this.context = context;
        groupHelper = ConversationManager.getInstance(this.context);
        contactManager = ContactPersonInfoDao.getInstance(this.context);
        headerView = LayoutInflater.from(context).inflate(R.layout.view_conversation_group_header, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerView, lp);

        bindViews(headerView);
        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    /**
     * All three constructors run init, so the layout is in place and the views are bound whatever
     * way the view is created.
     */
    public ConversationGroupHeader(Context context) {
        super(context);
        init(context);
    }

    public ConversationGroupHeader(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationGroupHeader(Context context,
                                   AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Pulls every child from the inflated header and attaches click listeners. Several lookups are
     * null-checked because the layout may not contain those rows. Only the do-not-disturb switch
     * gets its change listener here; the silent and QR switches get theirs in bindGroup.
     */
    public void bindViews(View headerView) {
        searchBar = headerView.findViewById(R.id.searchBar);
        groupNameLayout = headerView.findViewById(R.id.rlGroupName);
        groupNameText = headerView.findViewById(R.id.tvGroupName);
        publicLayout = headerView.findViewById(R.id.llGroupPublic);
        publicContentText = headerView.findViewById(R.id.tvGroupPublicContent);
        publicLayout.setOnClickListener(this);

        qrCodeLayout = headerView.findViewById(R.id.rlGroupQRCode);
        qrCodeText = headerView.findViewById(R.id.tvQRCodeText);
        qrCodeText.setOnClickListener(this);
        groupQrSwitch = headerView.findViewById(R.id.cbGroupQRCode);
        addMemberLayout = headerView.findViewById(R.id.rlAddMember);

        noDisturbingLayout = headerView.findViewById(R.id.rlNoDisturbing);
        noDisturbSwitch = headerView.findViewById(R.id.cbNoDisturbing);

        clearRecordText = headerView.findViewById(R.id.tvClearChatRecord);
        actionHistoryText = headerView.findViewById(R.id.tvActionHistory);
        memberLayout = headerView.findViewById(R.id.rlGroupMember);
        actionHistoryLayout = headerView.findViewById(R.id.vgActionHistory);
        clearRecordLayout = headerView.findViewById(R.id.vgClearChatRecord);
        historyFileText = headerView.findViewById(R.id.tvHistoryFile);
        searchRecordLayout = headerView.findViewById(R.id.vgSearchChatRecord);
        memberLabel = headerView.findViewById(R.id.tvMemberLable);
        memberCountText = headerView.findViewById(R.id.tvGroupMemberCount);
        groupManageLayout = headerView.findViewById(R.id.vgGroupManage);
        groupManageText = headerView.findViewById(R.id.tvGroupManage);
        reportLayout = headerView.findViewById(R.id.vgReport);
        reportText = headerView.findViewById(R.id.tvReport);
        reportText.setOnClickListener(this);

        noDisturbSwitch.setOnCheckedChangeListener(this);
        clearRecordText.setOnClickListener(this);
        actionHistoryText.setOnClickListener(this);

        // The search bar and action history entry start hidden. bindGroup makes them visible once
        // a group exists, which keeps their handlers from reading a null group.
        actionHistoryText.setVisibility(GONE);

        // These two are found from the root view, not headerView, which is why init adds the
        // header before binding.
        silentLayout = (RelativeLayout) ViewUtils.findView(this, R.id.rlSilent);
        silentSwitch = (SwitchButton) ViewUtils.findView(this, R.id.cbSilent);

        addMemberLayout.setOnClickListener(this);
        searchBar.setVisibility(GONE);
        searchBar.setOnClickListener(this);

        associateCourseLayout = headerView.findViewById(R.id.vgAssociateCourse);
        associateCourseText = headerView.findViewById(R.id.tvAssociateCourse);
        oneKeyGroupLayout = headerView.findViewById(R.id.vgOneKeyGroup);
        oneKeyGroupText = headerView.findViewById(R.id.tvOneKeyGroup);

        labGroupNameText = headerView.findViewById(R.id.tvLabGroupName);
        labQrCodeText = headerView.findViewById(R.id.tvLabGroupQRCode);
        qrCodeArrowText = headerView.findViewById(R.id.tv_qrcode_arrow);

        if (null != associateCourseText) {
            associateCourseText.setOnClickListener(this);
        }
        if (null != oneKeyGroupText) {
            oneKeyGroupText.setOnClickListener(this);
        }
        if (null != searchRecordLayout) {
            searchRecordLayout.setOnClickListener(this);
        }
        if (null != historyFileText) {
            historyFileText.setOnClickListener(this);
        }
        if (null != groupManageText) {
            groupManageText.setOnClickListener(this);
        }

        searchBar.setSearchText(getResources().getString(R.string.pcenter_wechat_search_member));
    }

    /**
     * One dispatcher for every clickable child. Clicks within 300 ms of the previous one are
     * dropped. Each exit path, including the early ones, calls onClickEventExit so it pairs with
     * the onClickEventEnter call.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (CommonUtils.isFastClick(300)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == clearRecordText) {
            showClearChatDialog();
        } else if (v == searchBar) {
            if (null != listener)
                listener.onSearchBarClick();
        } else if (v == qrCodeText) {
            showInviteShare();
        } else if (v == addMemberLayout) {
            if (null != listener)
                listener.onAddMemberClick();
        } else if (v == actionHistoryText) {
            // Opens the group's activity history page in the in-app web viewer, built from the
            // group id and the constant 3. It relies on group being bound, which holds because
            // this entry is hidden until bindGroup.
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.phoneTimeListUrl(group.getGroupId(), 3));
            params.setUseClientTool(1);
            params.setTitle("活动历史");
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (v == groupQrSwitch) {
            onCheckedChanged(groupQrSwitch, groupQrSwitch.isChecked());
        } else if (v == searchRecordLayout) {
            openChatRecordSearch();
        } else if (v == historyFileText) {
            if (null != listener)
                listener.onHistoryFileClick();
        } else if (v == groupManageText) {
            if (null != listener)
                listener.onGroupManageClick();
        } else if (v == associateCourseText) {
            if (null != listener)
                listener.onAssociateCourseClick();
        } else if (v == oneKeyGroupText) {
            if (null != listener)
                listener.onOneKeyGroupClick();
        } else if (v == reportText) {
            if (null != listener)
                listener.onReportClick();
        } else if (v == publicLayout) {
            // Until the announcement arrives through setTvGroupPublicContent, a tap only toasts
            // and returns. The listener therefore never receives a bean that has not been loaded
            // yet.
            if (!publicLoaded) {
                ToastUtils2.showToast(
                        getContext(),
                        getContext().getString(R.string.pcenter_wechat_group_toast_public_loading));
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (null != listener)
                listener.onPublicContentClick(publicBean);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * bindGroup reads courseInfo while it runs, both for the default course group name and in
     * loadCourseQrCode. Set it before setGroupData or updateGroup, or the course name and class
     * code are skipped.
     */
    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.courseInfo = chatCourseInfo;
    }

    /**
     * Uses 1 as isBiz for the group invite code request; updateGroup lets the caller choose the
     * value.
     */
    public void setGroupData(EMGroup group) {
        if (null == group) return;

        bindGroup(group, 1);
    }

    public void setGroupInfoHeaderListener(GroupInfoListener listener) {
        this.listener = listener;
    }

    /**
     * A null bean or blank content clears the text and hides it. Either way publicLoaded becomes
     * true, so later taps reach the listener with whatever bean was given, null included.
     */
    public void setTvGroupPublicContent(ChatGroupPublicBean publicBean) {
        this.publicLoaded = true;
        this.publicBean = publicBean;
        if (publicContentText != null) {
            String content = publicBean != null ? publicBean.getContent() : "";
            publicContentText.setText(!TextUtils.isEmpty(content) ? content : "");
            publicContentText.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        }
    }

    /**
     * Gathers up to four avatar URLs, admins first and then members, and skips any uid whose
     * contact lookup fails or returns null. For example, with admins [a] and members [b, c, d, e,
     * f] where c is unknown, the pictures of a, b, d and e are used and the scan stops. A uid
     * present in both lists is counted twice. The avatars, group title, id and isBiz form the
     * request URL, which is fetched on a background task.
     */
    private void loadInviteCode(EMGroup group, int isBiz) {
        List<String> ids = new ArrayList<>(group.getAdminList());
        ids.addAll(group.getMembers());
        List<String> iconList = new ArrayList<>();
        for (String uid : ids) {
            ContactPersonInfo contactPersonInfo = null;
            try {
                contactPersonInfo = contactManager.findByUidOrCache(uid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (contactPersonInfo == null) continue;
            iconList.add(contactPersonInfo.getPic());
            if (iconList.size() == 4) {
                break;
            }
        }
        try {
            String name = groupHelper.getGroupTitleOf(group);
            String url = ApiUrls.createChatGroupUrl(group.getGroupId(),
                    name, iconList, isBiz);

            // Runs the GET off the main thread and parses the body into TData. Any exception, or
            // an empty response, yields null, which the callback treats as failure. The cast of
            // context to LifecycleOwner is inside the outer try, so a context of another type is
            // caught and only logged.
            TaskExecutor.getInstance().execute(new BackgroundTask<TData<ImInviteCodeInfo>>() {
                       @Override
                       public TData<ImInviteCodeInfo> doInBackground() {
                           TData<ImInviteCodeInfo> result = null;
                           try {
                               String response = HttpHelper.getText(url);
                               if (!TextUtils.isEmpty(response)) {
                                   Gson gson = GsonProvider.getGson();
                                   Type type = new TypeToken<TData<ImInviteCodeInfo>>() {
                                   }.getType();
                                   // gson is typed as Gson, so whenever it is non-null the parse
                                   // goes through the instrumentation wrapper with the same type
                                   // token.
                                   result = (TData<ImInviteCodeInfo>) (!(gson instanceof Gson) ? gson.fromJson(response, type)
                                           : NBSGsonInstrumentation.fromJson(gson, response, type));
                               }
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                           return result;
                       }
                   }
            ).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
                @Override
                public void onComplete(TData<ImInviteCodeInfo> data) {
                    if (data == null) {
                        // setQrCodeSwitch detaches the listener while it changes the switch, so
                        // these updates do not re-enter onCheckedChanged and start another
                        // request.
                        setQrCodeSwitch(ConversationGroupHeader.this, false);
                        getQrCodeText(ConversationGroupHeader.this).setVisibility(View.GONE);
                        ToastUtils2.show(context, "获取群二维码失败");
                        return;
                    }
                    int expire = 0;
                    if (data.getResult() == 1) {
                        setInviteCodeInfo(ConversationGroupHeader.this, data.getData());
                        if (data.getData() != null) {
                            expire = getInviteCodeInfo(ConversationGroupHeader.this).getExpire();
                        }
                        if (data.getData() != null && expire == 0) {
                            setQrCodeSwitch(ConversationGroupHeader.this, true);
                            getQrCodeText(ConversationGroupHeader.this).setText(
                                    getInviteCodeInfo(ConversationGroupHeader.this).getInviteCode());
                            getQrCodeText(ConversationGroupHeader.this).setVisibility(View.VISIBLE);
                            // Writes showQRCode into the group description when it no longer
                            // matches the switch. With the switch now on and the stored flag off,
                            // the flag becomes 1.
                            refreshQrCodeStatus(ConversationGroupHeader.this);
                            return;
                        }
                    }
                    setQrCodeSwitch(ConversationGroupHeader.this, false);
                    getQrCodeText(ConversationGroupHeader.this).setVisibility(View.GONE);
                    // expire stays 0 unless the result was 1 with data. So a result of 1 whose
                    // expire is, for example, 2 is treated as a failure and toasts.
                    if (expire == 1) {
                        refreshQrCodeStatus(ConversationGroupHeader.this);
                    } else {
                        String errorMsg = data.getErrorMsg();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "获取群二维码失败";
                        }
                        ToastUtils2.show(context, errorMsg);
                    }
                }

                @Override
                public void onError(Throwable tr) {
                    setQrCodeSwitch(ConversationGroupHeader.this, false);
                    getQrCodeText(ConversationGroupHeader.this).setVisibility(View.GONE);
                    ToastUtils2.show(context, tr.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to expire the current invite code, passing the constant 1000 in the update
     * URL. With no code loaded it returns quietly, and the switch stays off with the text hidden,
     * as onCheckedChanged already left them.
     */
    private void expireInviteCode() {
        //关闭群二维码，请求接口
        Logger2.getLogger().isConfigured().info(TAG, "expireGroupIncode...");
        if (inviteCodeInfo == null) return;
        String url = ApiUrls.updateChatGroupIncodeUrl(group.getGroupId(),
                inviteCodeInfo.getInviteCode(), 1000);
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ImInviteCodeInfo>>() {
                   @Override
                   public TData<ImInviteCodeInfo> doInBackground() {
                       TData<ImInviteCodeInfo> result = null;
                       try {
                           String response = HttpHelper.getText(url);
                           if (!TextUtils.isEmpty(response)) {
                               Gson gson = GsonProvider.getGson();
                               Type type = new TypeToken<TData<ImInviteCodeInfo>>() {
                               }.getType();
                               result = (TData<ImInviteCodeInfo>) (!(gson instanceof Gson) ? gson.fromJson(response, type)
                                       : NBSGsonInstrumentation.fromJson(gson, response, type));
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                       return result;
                   }
               }
        ).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
            @Override
            public void onComplete(TData<ImInviteCodeInfo> data) {
                if (data == null) {
                    setQrCodeSwitch(ConversationGroupHeader.this, true);
                    getQrCodeText(ConversationGroupHeader.this).setVisibility(View.VISIBLE);
                    ToastUtils2.show(context, "关闭群二维码失败");
                    return;
                }
                if (data.getResult() == 1) {
                    setQrCodeSwitch(ConversationGroupHeader.this, false);
                    getQrCodeText(ConversationGroupHeader.this).setVisibility(View.GONE);
                    refreshQrCodeStatus(ConversationGroupHeader.this);
                } else {
                    setQrCodeSwitch(ConversationGroupHeader.this, true);
                    getQrCodeText(ConversationGroupHeader.this).setVisibility(View.VISIBLE);
                    String errorMsg = data.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "关闭群二维码失败";
                    }
                    ToastUtils2.show(context, errorMsg);
                }
            }

            @Override
            public void onError(Throwable tr) {
                setQrCodeSwitch(ConversationGroupHeader.this, true);
                getQrCodeText(ConversationGroupHeader.this).setVisibility(View.VISIBLE);
                ToastUtils2.show(context, tr.getMessage());
            }
        });
    }

    /**
     * Course groups take their code from CourseApi using the course and class ids, not from the
     * group invite endpoint. Without courseInfo nothing is requested.
     */
    private void loadCourseQrCode() {
        if (null == courseInfo) return;
        new NetworkBuilder().setRequestMode(
                ApiClient.RequestMode.DEFAULT,
                ApiHosts.DEFAULT_HOST)
                .create(CourseApi.class)
                .getInvitationCode(courseInfo.getCourseid(), courseInfo.getClassid(), "")
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<DataModel<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> resource) {
                        // Loading emissions are ignored. Failures go to the resource's own
                        // handleError. A success replaces inviteCodeInfo with a new object that
                        // holds only the QR URL and invite code of the class, and shows that code.
                        if (!resource.isLoading()) {
                            if (resource.isSuccess()) {
                                if (resource.data != null && resource.data.getData() != null) {
                                    CourseQrCode data = resource.data.getData();
                                    setInviteCodeInfo(ConversationGroupHeader.this, new ImInviteCodeInfo());
                                    getInviteCodeInfo(ConversationGroupHeader.this).setCode2Url(data.getCls2dbcurl());
                                    getInviteCodeInfo(ConversationGroupHeader.this).setInviteCode(data.getInvitecode());
                                    getQrCodeText(ConversationGroupHeader.this).setText(
                                            getInviteCodeInfo(ConversationGroupHeader.this).getInviteCode());
                                    getQrCodeText(ConversationGroupHeader.this).setVisibility(VISIBLE);
                                }
                            } else {
                                resource.handleError();
                            }
                        }
                    }
                });
    }

    /**
     * The three switches share this handler, which branches on the source. Do-not-disturb adds or
     * removes the group id in the muted list, then stores the list both in GroupPushManager and in
     * NotifyDisabledStore keyed by the logged-in chat user. Turning it on for an id already listed
     * makes no GroupPushManager call but still saves the list. With no group bound, the switch
     * moves and nothing is stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == noDisturbSwitch) {
            if (group != null) {
                List<String> mutedList = GroupPushManager.getMutedList();
                if (mutedList == null) mutedList = new ArrayList<>();
                String groupId = group.getGroupId();
                if (noDisturbSwitch.isChecked()) {//开启免打扰
                    if (!mutedList.contains(groupId)) {
                        mutedList.add(groupId);
                        GroupPushManager.enableGroupPush(groupId);
                    }
                } else {//关闭免打扰
                    mutedList.remove(groupId);
                    GroupPushManager.disableGroupPush(groupId);
                }
                // 设置免打扰
                GroupPushManager.setMutedList(mutedList);
                String uid = EMClient.getInstance().getCurrentUser();
                NotifyDisabledStore.setDisabledGroupsNew(getContext(), mutedList, uid);
            }
        } else if (buttonView == silentSwitch) {
            toggleSilent();
        } else if (buttonView == groupQrSwitch) {
            // Turning the QR switch on always requests a code with isBiz 0, whatever value
            // bindGroup used. Turning it off hides the code at once, before the server confirms
            // the expiry.
            if (groupQrSwitch.isChecked()) {
                loadInviteCode(group, 0);
            } else {
                getQrCodeText(this).setVisibility(View.GONE);
                expireInviteCode();
            }
        }
    }

    /**
     * It reattaches this as the listener unconditionally. Calling it therefore also attaches the
     * listener for users whose bind never did, for example through loadInviteCode on a non-admin's
     * group.
     */
    private void setGroupQRCode(boolean isChecked) {
        // 临时移除监听，避免触发 onCheckedChanged
        groupQrSwitch.setOnCheckedChangeListener(null);
        groupQrSwitch.setChecked(isChecked);
        groupQrSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Does nothing when the stored showQRCode flag already matches the switch. Otherwise it merges
     * the flag into the description JSON. An empty or unparseable description starts from an empty
     * object, so its other keys are dropped. For example, {"silent":1} with the switch on becomes
     * {"silent":1,"showQRCode":1}. The write result is only logged.
     */
    private void changeQrCodeStatus() {
        if (ChatManager.showQRCodeEnabled(group) == groupQrSwitch.isChecked()) {
            return;
        }
        Logger2.getLogger().isConfigured().info(TAG, "changeQRCodeStatus...");
        JSONObject object = null;
        String groupDes = group.getDescription();
        if (!TextUtils.isEmpty(groupDes)) {
            try {
                object = new JSONObject(groupDes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object == null) object = new JSONObject();
        try {
            if (groupQrSwitch.isChecked()) {
                object.put("showQRCode", 1);
            } else {
                object.put("showQRCode", 0);
            }
            editQrCode(group.getGroupId(), object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是不是群主或管理员
     */
    private boolean isGroupAdmin(EMGroup group) {
        // Reads the uid from the account again rather than using currentUid, so it reflects the
        // account at call time.
        if (group == null) return false;
        AccountManager mAccountManager = AccountManager.getInstance();
        String uid = mAccountManager.getCurrentAccount().getUid();
        return ChatManager.isGroupOwnerOrAdmin(group, uid);
    }

    /**
     * Clearing is destructive, so it only runs from the OK button. Cancel just closes the dialog.
     */
    private void showClearChatDialog() {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(R.string.comment_clear_message)
                .setOkButton(R.string.common_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearChatRecord();
                    }
                }).setCancelButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must be pressed. OK unmutes
     * through the server, and Cancel re-checks the silent switch so it still shows the group as
     * muted.
     */
    private void showSilentDialog() {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setCancelable(false);
        dialog
                .setMessage(AppContext.getString(R.string.message_chat_talk))
                .setOkButton(R.string.comment_done, (dialog1, which) -> {
                    muteGroupChat(false);
                })
                .setCancelButton(R.string.comment_cancle, (dialog12, which) -> {
                    ViewUtils2.setChecked(silentSwitch, true);
                }).show();
    }

    /**
     * The write happens only on OK, which records silent 0 and marks the change as pending. The
     * dismiss listener runs after either button or any other dismissal, and it re-checks the
     * switch whenever pending is still false. So cancelling leaves the switch on, matching the
     * unchanged group.
     */
    private void showSilentConfirmDialog(final JSONObject object) {
        silentPending = false;
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isSilentPending(ConversationGroupHeader.this)) {
                    getSilentSwitch(ConversationGroupHeader.this).setChecked(true);
                }
            }
        });
        dialog.setMessage(R.string.message_chat_talk)
                .setOkButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // object is the description parsed by toggleSilent, so the other keys
                            // survive and only silent is replaced with 0.
                            object.put("silent", 0);
                            editGroupDetailFromHeader(ConversationGroupHeader.this,
                                    getGroup(ConversationGroupHeader.this).getGroupId(), object);
                            // Posted right after the write is requested, not after it succeeds.
                            // The flag is the switch state at this moment, which is off.
                            EventBus.getDefault().post(new StringFlagPair(
                                    getGroup(ConversationGroupHeader.this).getGroupId(),
                                    getSilentSwitch(ConversationGroupHeader.this).isChecked()));
                            setSilentPending(ConversationGroupHeader.this, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Checked mutes the group through the server right away. Unchecked asks for confirmation first
     * through showSilentDialog.
     */
    private void onMuteSwitchChanged(boolean isChecked) {
        Logger2.getLogger().log("onMuteSBChange = " + isChecked);
        if (isChecked)
            muteGroupChat(true);
        else showSilentDialog();
    }

    /**
     * Reads the description as JSON, falling back to an empty object when it is blank or
     * unparseable. Turning the switch off defers everything to the confirm dialog and returns.
     * Turning it on writes silent 1 at once and posts the state. For example, {"showQRCode":1}
     * becomes {"showQRCode":1,"silent":1}.
     */
    private void toggleSilent() {
        JSONObject object = null;
        String groupDes = group.getDescription();
        if (!TextUtils.isEmpty(groupDes)) {
            try {
                object = new JSONObject(groupDes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object == null) object = new JSONObject();
        try {
            if (!silentSwitch.isChecked()) {
                showSilentConfirmDialog(object);
                return;
            } else {
                object.put("silent", 1);
            }
            editGroupDetail(group.getGroupId(), object);
            EventBus.getDefault().post(new StringFlagPair(group.getGroupId(), silentSwitch.isChecked()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the header for a group; it is safe to call again when the group changes. It reveals
     * the base rows, applies owner and admin options, relabels course groups, restores
     * do-not-disturb from the muted list and decides the QR row. getOwner() must be non-null,
     * since it is dereferenced several times.
     */
    private void bindGroup(EMGroup group, int isBiz) {
        if (null == group) return;
        searchBar.setVisibility(VISIBLE);
        memberLayout.setVisibility(VISIBLE);
        actionHistoryText.setVisibility(VISIBLE);
        noDisturbSwitch.setVisibility(VISIBLE);

        this.group = group;
        // The silent row is hidden on every bind, even though its switch state and listener are
        // still set up below.
        silentLayout.setVisibility(GONE);
        if (null != groupManageLayout) groupManageLayout.setVisibility(GONE);
        // On a first bind the silent listener is not attached until the end of this method, so
        // checking the switch here does not reach toggleSilent. The switch is only ever set to
        // checked here and never cleared.
        if (group.getOwner().equals(currentUid) || ChatManager.isGroupAdmin(group, currentUid)) {
            //自己是群主或者管理员
            if (ChatManager.isSilentGroup(group))
                silentSwitch.setChecked(true);
            if (null != groupManageLayout) groupManageLayout.setVisibility(VISIBLE);
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_right_arrow), null);
            groupNameText.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 6));
            // Only owners and admins get a clickable name row. The captured group is the one
            // passed to this bind.
            groupNameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (null != listener)
                        listener.onGroupNameClick(group);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else
            groupNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Course groups swap the row labels for class wording. Owners and admins of a course group
        // also lose the history file entry.
        isCourseGroup = ConversationManager.isCourseGroup(group);
        if (isCourseGroup) {
            labGroupNameText.setText("班级名称");
            labQrCodeText.setText("班级邀请码");
            historyFileText.setText("课堂活动");
            groupManageText.setText("班级管理");
            if (isGroupAdmin(group)) {
                //群主，管理员都不显示，即使已经在班级群里了
                historyFileText.setVisibility(GONE);
            }
        }

        // A default group name is replaced by the course name when courseInfo is known, and by a
        // fixed placeholder otherwise. Failures while resolving the name are caught and only
        // logged, leaving the previous text.
        try {
            if (isCourseGroup && null != courseInfo)
                groupNameText.setText(ChatManager.isGroupNameDefault(group) ? courseInfo.getCoursename() : group.getGroupName());
            else
                groupNameText.setText(ChatManager.isGroupNameDefault(group) ? "未命名" : group.getGroupName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores do-not-disturb from the muted list. A null list counts as not muted.
        List<String> mutedList = GroupPushManager.getMutedList();
        if (mutedList != null && mutedList.contains(group.getGroupId()))
            noDisturbSwitch.setChecked(true);
        else
            noDisturbSwitch.setChecked(false);
        // A group in ConversationFolderManager folder 1002 gets a do-not-disturb switch that
        // cannot be clicked. Nothing in this method makes it clickable again.
        if (ConversationFolderManager.getInstance(context).isInFolder(group.getGroupId(), 1002))
            noDisturbSwitch.setClickable(false);

        // Add member is shown only for groups that are not locked, and in course groups only to
        // the owner or an admin. The row is never hidden here, so its state outside these cases
        // comes from the layout or an earlier bind.
        boolean isRestricted = ConversationManager.isLockedGroup(group);
        if (!isRestricted && (!isCourseGroup || group.getOwner().equals(currentUid) || ChatManager.isGroupAdmin(group, currentUid))) {
            addMemberLayout.setVisibility(VISIBLE);
        }

        if (isCourseGroup && (group.getOwner().equals(currentUid) || ChatManager.isGroupAdmin(group, currentUid))) {
            if (null != associateCourseLayout)
                associateCourseLayout.setVisibility(VISIBLE);
        }

        // One-key group options go to the owner only, not to admins.
        if (ConversationManager.isOneKeyGroup(group) && group.getOwner().equals(currentUid)) {
            if (null != oneKeyGroupLayout)
                oneKeyGroupLayout.setVisibility(VISIBLE);
        }

        // Three QR cases. Locked groups hide the row. Owners and admins get the switch, and if the
        // stored flag is on, course groups swap the switch for an arrow and load the class code
        // while other groups load the invite code. Other members never see the switch and see the
        // row only for a non-course group whose flag is on.
        if (isRestricted) {
            qrCodeLayout.setVisibility(GONE);
        } else if (group.getOwner().equals(currentUid) || ChatManager.isGroupAdmin(group, currentUid)) {
            //群主或管理员可以操作群二维码开关
            groupQrSwitch.setOnCheckedChangeListener(this);
            groupQrSwitch.setVisibility(VISIBLE);
            if (ChatManager.showQRCodeEnabled(group)) {
                //课程群二维码，单独处理
                if (isCourseGroup) {
                    groupQrSwitch.setVisibility(GONE);
                    qrCodeArrowText.setVisibility(VISIBLE);
                    loadCourseQrCode();
                } else {
                    loadInviteCode(group, isBiz);
                }
            }
        } else {
            groupQrSwitch.setVisibility(GONE);
            if (ChatManager.showQRCodeEnabled(group)) {
                //课程群二维码，单独处理
                if (isCourseGroup) {
                    qrCodeLayout.setVisibility(GONE);
                } else {
                    loadInviteCode(group, isBiz);
                    qrCodeLayout.setVisibility(VISIBLE);
                }
            } else {
                qrCodeLayout.setVisibility(GONE);
            }
        }
        // Attached last so that the state changes made above during the first bind do not start a
        // silence write.
        silentSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Same as setGroupData, but the caller chooses the isBiz value sent with the invite-code
     * request.
     */
    public void updateGroup(EMGroup group, int isBiz) {
        if (null == group) return;
        bindGroup(group, isBiz);
    }

    /**
     * Deletes the conversation locally, then saves a new message from the current user to the
     * group stamped with the old last message's time, or the current time if there was none. For
     * example, a last message at time T leaves one stored message at T. The success toast shows
     * even when no group or conversation was found.
     */
    private void clearChatRecord() {
        String conversationId = null;
        if (group != null) conversationId = group.getGroupId();
        if (!TextUtils.isEmpty(conversationId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation != null) {
                if (group != null) {
                    EMMessage message = conversation.getLastMessage();
                    long postTime = System.currentTimeMillis();
                    if (message != null) postTime = message.getMsgTime();
                    ChatManager.deleteConversation2(getContext(), conversationId);
                    message = ChatMessageFactory.create();
                    message.setMsgTime(postTime);
                    message.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
                    message.setTo(conversationId);
                    ChatManager.saveReadMessage(message);
                } else
                    ChatManager.deleteConversation2(getContext(), conversationId);
            }
        }
        ToastUtils2.show(getContext(), "聊天记录已清空");
    }

    /**
     * Passes the group id, null if none is bound, together with the member-search flag to the
     * search screen.
     */
    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        intent.putExtra("conversationId", group != null ? group.getGroupId() : null);
        intent.putExtra("searchByMember",true);
        getContext().startActivity(intent);
    }

    /**
     * Sends the updated description to the server. The callback only logs, so a failed write
     * leaves the switch where the user put it.
     */
    private void editQrCode(String conversationId, JSONObject object) {
        Logger2.getLogger().isConfigured().info(TAG, "editQRCode...");
        groupHelper.updateGroupConfig(conversationId, object, new AsyncCallback() {
            @Override
            public void onPostExecute(Object data) {
                Logger2.getLogger().isConfigured().info(TAG, "editQRCode...onPostExecute");
            }
        });
    }

    /**
     * After a successful update, the group is told through a CMD message. The silent value comes
     * from the switch state when the callback runs, 1 if checked and 0 otherwise, not from the
     * JSON that was sent.
     */
    private void editGroupDetail(final String conversationId, final JSONObject object) {
        Logger2.getLogger().isConfigured().info(TAG, "editGroupDetail...");
        groupHelper.updateGroupConfig(conversationId, object, new AsyncCallback() {
            @Override
            public void onPostExecute(Object data) {
                if ((boolean) data) {
                    sendSilentCmdFromHeader(ConversationGroupHeader.this, conversationId,
                            getSilentSwitch(ConversationGroupHeader.this).isChecked() ? 1 : 0);
                }
            }
        });
    }

    /**
     * Builds a group CMD message with action "silentTalk" and a silent attribute of 1 or 0. It is
     * sent 100 ms later on the handler's thread rather than right away.
     */
    private void sendCmdMessage(final String conversationId, int slient) {
        Logger2.getLogger().isConfigured().info("CMD_SILENT_TALK", "sendCmdMessage..." + conversationId + ";slient =" + slient);
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("silentTalk");
        message.addBody(cmdBody);
        message.setTo(conversationId);
        message.setAttribute("silent", slient);
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                }
                            },
                100);
    }

    /**
     * Asks ConversationManager to mute or unmute the group on the server. On a true result it
     * posts the new state. On a false result or an error it flips the switch back to !mute so the
     * UI matches the server, and an error also shows the message.
     */
    private void muteGroupChat(final boolean mute) {
        if (group == null) {
            Logger2.getLogger().log("mGroupInfo == null)");
            return;
        }
        Logger2.getLogger().log("muteGroutChat...");
        final String chatCmdGroupId = group.getGroupId();
        ConversationManager.getInstance(context).muteChatGroup(chatCmdGroupId, mute, new OperationCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger2.getLogger().log("muteGroutChat onSuccess data = " + data);
                if (data instanceof Boolean) {
                    if ((Boolean) data) {
                        // The group is read again when the callback runs, so a group rebound in
                        // the meantime is the one reported.
                        EventBus.getDefault().post(new StringFlagPair(getGroup(ConversationGroupHeader.this).getGroupId(), mute));
                    } else {
                        ViewUtils2.setChecked(getSilentSwitch(ConversationGroupHeader.this), !mute);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger2.getLogger().log("muteGroutChat onFailed msg = " + errorMsg);
                ViewUtils2.setChecked(getSilentSwitch(ConversationGroupHeader.this), !mute);
                ToastUtils2.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Takes only the first entry of the top-level "data" array. For {"data":[X, Y]} it returns X
     * parsed as CourseQrCode. Blank input, a missing or empty array, or invalid JSON returns null.
     */
    private CourseQrCode parseCourseQrCode(String data) {
        if (StringUtils3.isEmpty(data)) return null;
        try {
            JSONObject jObject = new JSONObject(data);
            JSONArray jArray = jObject.optJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                Gson gson = GsonProvider.getGson();
                String json = jArray.get(0).toString();
                return !(gson instanceof Gson) ? gson.fromJson(json, CourseQrCode.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void hideOneKeyGroup() {
        if (null != oneKeyGroupLayout) oneKeyGroupLayout.setVisibility(GONE);
    }

    /**
     * Callbacks for the actions the header leaves to its host. Each call from onClick is skipped
     * while no listener is set.
     */
    public interface GroupInfoListener {

        void onGroupNameClick(EMGroup group);

        void onGroupManageClick();

        void onPublicContentClick(ChatGroupPublicBean publicBean);

        void onAddMemberClick();

        void onSearchBarClick();

        void onMemberCountClick();

        void onAssociateCourseClick();

        void onOneKeyGroupClick();

        void onHistoryFileClick();

        void onReportClick();
    }

    /**
     * Static accessors that take the header explicitly. The anonymous callbacks above use them to
     * read and write its fields and to call its private methods.
     */
    public static SwitchButton getSilentSwitch(ConversationGroupHeader groupHeader) {
        return groupHeader.silentSwitch;
    }

    public static boolean isSilentPending(ConversationGroupHeader groupHeader) {
        return groupHeader.silentPending;
    }

    /**
     * Returns the value it was given, which callers may ignore.
     */
    public static boolean setSilentPending(ConversationGroupHeader groupHeader, boolean silentPending) {
        groupHeader.silentPending = silentPending;
        return silentPending;
    }

    public static void clearChatRecordFromHeader(ConversationGroupHeader groupHeader) {
        groupHeader.clearChatRecord();
    }

    public static EMGroup getGroup(ConversationGroupHeader groupHeader) {
        return groupHeader.group;
    }

    public static TextView getQrCodeText(ConversationGroupHeader groupHeader) {
        return groupHeader.qrCodeText;
    }

    public static void sendSilentCmdFromHeader(ConversationGroupHeader groupHeader, String groupId, int silent) {
        groupHeader.sendCmdMessage(groupId, silent);
    }

    public static void editGroupDetailFromHeader(ConversationGroupHeader groupHeader, String groupId, JSONObject jsonObject) {
        groupHeader.editGroupDetail(groupId, jsonObject);
    }

    /**
     * Only syncs the showQRCode flag in the description with the switch, through
     * changeQrCodeStatus.
     */
    public static void refreshQrCodeStatus(ConversationGroupHeader groupHeader) {
        groupHeader.changeQrCodeStatus();
    }

    /**
     * Moves the QR switch without triggering onCheckedChanged.
     */
    public static void setQrCodeSwitch(ConversationGroupHeader groupHeader, boolean isChecked) {
        groupHeader.setGroupQRCode(isChecked);
    }

    public static ImInviteCodeInfo getInviteCodeInfo(ConversationGroupHeader groupHeader) {
        return groupHeader.inviteCodeInfo;
    }

    public static ImInviteCodeInfo setInviteCodeInfo(ConversationGroupHeader groupHeader, ImInviteCodeInfo info) {
        groupHeader.inviteCodeInfo = info;
        return info;
    }

    public static ChatCourseInfo getCourseInfo(ConversationGroupHeader groupHeader) {
        return groupHeader.courseInfo;
    }

    public static CourseQrCode getCourseQrCode(ConversationGroupHeader groupHeader) {
        return groupHeader.courseQrCode;
    }

    public static ConversationGroupHeader.GroupInfoListener getListener(ConversationGroupHeader groupHeader) {
        return groupHeader.listener;
    }

    /**
     * Needs a loaded invite code, otherwise it only toasts. Course groups use the base
     * InviteCodeDialog, and other groups use ChatGroupInviteDialog. The share action forwards a
     * class QR card with source type 44 or a group card with source type 23.
     */
    private void showInviteShare() {
        if (null == inviteCodeInfo) {
            ToastUtils2.show(context, "获取群二维码失败");
            return;
        }
        final boolean courseGroup = ConversationManager.isCourseGroup(group);
        InviteCodeDialog inviteCodeDialog;
        if (courseGroup) {
            inviteCodeDialog = new InviteCodeDialog(getContext());
        } else {
            inviteCodeDialog = new ChatGroupInviteDialog(getContext());
        }

        inviteCodeDialog.show(inviteCodeInfo, new InviteCodeDialog.ShareListener() {
            @Override
            public void onShareClick() {
                // Fills the class card only from the pieces present: the class id, code and join
                // URL come from courseQrCode, and the course id, logo, name and teacher from
                // courseInfo. Each block is skipped while its source is null.
                if (courseGroup) {
                    SourceData data = new SourceData();
                    data.setSourceType(44);
                    AttClassQRCodeInfo attClassQRCodeInfo = new AttClassQRCodeInfo();
                    if (getCourseQrCode(ConversationGroupHeader.this) != null) {
                        attClassQRCodeInfo.setClazzId(getCourseQrCode(ConversationGroupHeader.this).getId());
                        attClassQRCodeInfo.setInvitecode(getCourseQrCode(ConversationGroupHeader.this).getInvitecode());
                        attClassQRCodeInfo.setUrl(ApiUrls.toParticipateClassUrl(getCourseQrCode(ConversationGroupHeader.this).getInvitecode()));
                    }
                    if (getCourseInfo(ConversationGroupHeader.this) != null) {
                        attClassQRCodeInfo.setCourseId(getCourseInfo(ConversationGroupHeader.this).courseid);
                        attClassQRCodeInfo.setCourseLogo(getCourseInfo(ConversationGroupHeader.this).getImageUrl());
                        attClassQRCodeInfo.setCourseName(getCourseInfo(ConversationGroupHeader.this).coursename);
                        attClassQRCodeInfo.setCourseTeacher(getCourseInfo(ConversationGroupHeader.this).teacherfactor);
                    }
                    data.setAttClassQRCodeInfo(attClassQRCodeInfo);
                    AttachmentConverter.forward(context, data);
                } else {
                    // The group card carries the id, the resolved title, the current invite code
                    // and the group's list pictures. It relies on inviteCodeInfo and group being
                    // non-null, which the guard at the top and the bound group provide.
                    AttChatGroup attChatGroup = new AttChatGroup();
                    attChatGroup.setGroupId(getGroup(ConversationGroupHeader.this).getGroupId());
                    attChatGroup.setGroupName(groupHelper.getGroupTitleOf(getGroup(ConversationGroupHeader.this)));
                    attChatGroup.setInviteCode(getInviteCodeInfo(ConversationGroupHeader.this).getInviteCode());
                    attChatGroup.setListPic((ArrayList<String>) groupHelper.getGroupListPic(
                            new chat.model.GroupWrapper(getGroup(ConversationGroupHeader.this)), new ArrayList<String>()));
                    SourceData data = new SourceData();
                    data.setSourceType(23);
                    data.setAttChatGroup(attChatGroup);
                    AttachmentConverter.forward(context, data);
                }
            }
        });

        inviteCodeDialog.show();
    }
}
