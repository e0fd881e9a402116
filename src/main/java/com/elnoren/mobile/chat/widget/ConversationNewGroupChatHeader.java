/*
 * Builds a group-chat header view with an add-member row, a member row and a group QR code with
 * its invite code, and lets owners or admins turn that code on or off. A caller passes the group
 * to setGroupData or showGroup, which stores it and picks the rows to show from the group type and
 * whether the current user is owner or admin. Groups of type 101 or 104 load a course code through
 * CourseApi; other groups request an invite code over HTTP on a background task. Switch changes
 * run fetch or close requests whose callbacks set the switch, the detail panel and qrCodeShown,
 * then write a showQRCode flag into the group's description JSON. The hosting Context must be a
 * LifecycleOwner, since each request is observed on it.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.hyphenate.chat.EMGroup;
import com.kyleduo.switchbutton.SwitchButton;

import app.clipboard.ClipboardHelper;
import app.config.ApiHosts;
import app.contacts.dao.ContactPersonInfoDao;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.ToastUtils2;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.api.ApiUrls;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.network.api.CourseApi;
import app.async.AsyncCallback;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊头部
 */
public class ConversationNewGroupChatHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public ViewGroup addMemberLayout;
    public ViewGroup groupMemberLayout;
    public RelativeLayout groupQRCodeLayout;

    public SwitchButton groupQRCodeSwitch;
    public TextView groupMemberLabel;
    public TextView inviteCodeLabel;
    public TextView inviteCodeText;
    public TextView qrCodeInstructions;
    public ImageView qrCodeImage;
    public View rootView;
    public View qrCodeDetailView;

    /**
     * Callback for the add-member row; onClick forwards the tap only when a listener has been set.
     */
    public  interface  GroupInfoHeaderListener{
        void  onAddMemberClick();
    }

    public Context context;
    public ConversationManager groupHelper;
    public ContactPersonInfoDao chatManager;

    /**
     * Set by updateGroupView and read by fetch, close and save; the switch listener is first
     * attached there, after this field is set.
     */
    public EMGroup group;
    public String userId;
    /**
     * Tracks whether the detail panel was opened; fetch success, close success and the row tap
     * each flip it rather than set it.
     */
    public Boolean qrCodeShown = false;
    public GroupInfoHeaderListener groupInfoHeaderListener;

    /**
     * Payload from the last successful group fetch; closeGroupQRCode needs it to name the code
     * being closed and does nothing while it is null.
     */
    public ImInviteCodeInfo inviteCodeInfo;
    /**
     * Code the copy icon puts on the clipboard, filled by either the group fetch or the course
     * load.
     */
    public String inviteCode;
    /**
     * Must be given through setChatCourseInfo before showGroup for type 101/104 groups, otherwise
     * loadCourseQRCode returns without loading.
     */
    public ChatCourseInfo courseInfo;

    public ConversationNewGroupChatHeader(Context context) {
        super(context);
        init(context);
    }

    public ConversationNewGroupChatHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationNewGroupChatHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The inflated layout is added to this view before bindViews runs, so the copy icon can be
     * looked up on this view itself. The current account's uid is read once here and used for
     * every owner and admin check.
     */
    public void init(Context context) {
        this.context = context;
        groupHelper = ConversationManager.getInstance(this.context);
        chatManager = ContactPersonInfoDao.getInstance(this.context);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_conversation_new_grouo_chat_header, null);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        bindViews(rootView);
        userId = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public void bindViews(View view) {
        groupQRCodeLayout = view.findViewById(R.id.rlGroupQRCode);
        groupQRCodeSwitch = view.findViewById(R.id.cbGroupQRCode);
        addMemberLayout = view.findViewById(R.id.rlAddMember);
        groupMemberLayout = view.findViewById(R.id.rlGroupMember);
        groupMemberLabel = view.findViewById(R.id.tvMemberLable);

        inviteCodeText = view.findViewById(R.id.tvInviteCode);
        qrCodeInstructions = view.findViewById(R.id.tvQRCodeInstructions);
        qrCodeImage = view.findViewById(R.id.ivGroupQRCode);
        qrCodeDetailView = view.findViewById(R.id.vgGroupQRCodeDetail);

        addMemberLayout.setOnClickListener(this);

        // 班级群
        inviteCodeLabel = view.findViewById(R.id.tvInviteCodeLabel);

        findViewById(R.id.iv_copy).setOnClickListener(v -> copyInviteCode());
    }

    /**
     * Detaches the listener while setting the state, so a result callback that moves the switch
     * does not fire onCheckedChanged and start another fetch or close.
     */
    private void setGroupQRCode(boolean qucode) {
        groupQRCodeSwitch.setOnCheckedChangeListener(null);
        groupQRCodeSwitch.setChecked(qucode);
        groupQRCodeSwitch.setOnCheckedChangeListener(this);
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener groupInfoHeaderListener) {
        this.groupInfoHeaderListener = groupInfoHeaderListener;
    }

    /**
     * Reads the shown text, trimmed, not the inviteCode field, and gives null only when the text
     * view was not found.
     */
    public String getInviteCode() {
        return inviteCodeText == null ? null : inviteCodeText.getText().toString().trim();
    }

    /**
     * Turning on requests a code with inviteType 0; turning off hides the panel at once, then asks
     * the server to close the current code.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == groupQRCodeSwitch) {
            if (groupQRCodeSwitch.isChecked()) { //打开群二维码
                fetchGroupQRCode(group, 0);
            } else { // 关闭群二维码
                qrCodeDetailView.setVisibility(GONE);
                closeGroupQRCode();
            }
        }
    }

    public void setChatCourseInfo(ChatCourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    /**
     * For non-admins the row acts as a local toggle: opening fetches with inviteType 1, closing
     * only hides the panel and makes no server call.
     */
    @Override
    public void onClick(View view) {
        if (view == groupQRCodeLayout) { // 群二维码
            if (!qrCodeShown) { //打开群二维码
                fetchGroupQRCode(group, 1);
            } else { // 关闭群二维码
                qrCodeShown = !qrCodeShown;
                qrCodeDetailView.setVisibility(GONE);
            }
        } else if (view == addMemberLayout) { // 添加成员
            if (groupInfoHeaderListener != null) {
                groupInfoHeaderListener.onAddMemberClick();
            }
        } else if (view == groupQRCodeSwitch) {
            onCheckedChanged(groupQRCodeSwitch, groupQRCodeSwitch.isChecked());
        }
    }

    /**
     * showGroup makes the member row visible, so hiding it must come after that call.
     */
    public void setGroupData(EMGroup group) {
        showGroup(group, 0);
        groupMemberLayout.setVisibility(GONE);
    }

    public void showGroup(EMGroup group, int inviteType) {
        if (group == null) {
            return;
        }
        updateGroupView(group, inviteType);
    }

    /**
     * Add-member shows unless the group is type 105, or type 101/104 and the user is neither owner
     * nor admin. It is never hidden here, so it keeps whatever visibility it already had.
     */
    private void updateGroupView(EMGroup group, int inviteType) {
        if (group == null) return;
        groupMemberLayout.setVisibility(VISIBLE);
        this.group = group;
        boolean isSmartGroup = ConversationManager.isGroupType101(group) || ConversationManager.isGroupType104(group);
        boolean isReplyMe = ConversationManager.isGroupType105(group);
        // Example: a type 104 group whose owner is someone else and where the user is no admin
        // keeps the add-member row unchanged.
        if (!(isReplyMe || (isSmartGroup && !group.getOwner().equals(userId) && !ChatManager.isAdmin(group, userId)))) {
            addMemberLayout.setVisibility(VISIBLE);
        }
        if (isReplyMe) {
            groupQRCodeLayout.setVisibility(GONE);
        } else if (group.getOwner().equals(userId) || ChatManager.isAdmin(group, userId)) {
            groupQRCodeSwitch.setOnCheckedChangeListener(this);
            groupQRCodeSwitch.setVisibility(VISIBLE);

            if (ChatManager.isShowQRCode(group)) { // show invite code
                if (isSmartGroup) {
                    inviteCodeLabel.setText("班级邀请码:");
                    groupQRCodeLayout.setVisibility(GONE);
                    loadCourseQRCode();
                } else {
                    fetchGroupQRCode(group, inviteType);
                }
            }
        } else {
            // Other members get no switch; the row is tappable and visible only when the group's
            // flag allows the code.
            groupQRCodeLayout.setOnClickListener(this);
            groupQRCodeSwitch.setVisibility(GONE);
            if (!ChatManager.isShowQRCode(group)) {
                groupQRCodeLayout.setVisibility(GONE);
            } else {
                groupQRCodeLayout.setVisibility(VISIBLE);
            }
        }
    }



    /**
     * Collects avatars of admins first, then members, stopping at four found contacts. A lookup
     * that throws or finds nobody is skipped, so fewer than four are possible.
     */
    private void fetchGroupQRCode(EMGroup group, int inviteType) {
        List<String> members = new ArrayList<>(group.getAdminList());
        members.addAll(group.getMembers());
        List<String> headImages = new ArrayList<>();
        for (String member : members) {
            ContactPersonInfo cp = null;
            try {
                cp = chatManager.findByUidOrCache(member);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (cp != null) {
                headImages.add(cp.getPic());
                if (headImages.size() == 4) { //最多取前4预览图
                    break;
                }
            }
        }

        // If the context is not a LifecycleOwner, the cast throws inside this try, is printed, and
        // no callback runs.
        try {
            String groupNickName = groupHelper.getGroupTitleOf(group);
            String url = ApiUrls.getCreateInviteCodeUrl(group.getGroupId(), groupNickName, headImages, inviteType);
            TaskExecutor.getInstance().submit(new BackgroundTask<TData<ImInviteCodeInfo>>() {
                @Override
                public TData<ImInviteCodeInfo> doInBackground() {
                    // Stays null on an empty body or any parse or network exception, which
                    // onComplete treats as failure.
                    TData<ImInviteCodeInfo> result = null;
                    try {
                        String s = HttpHelper.getText(url);
                        if (!TextUtils.isEmpty(s)) {
                            Gson gson = GsonProvider.getGson();
                            Type type = new TypeToken<TData<ImInviteCodeInfo>>() {
                            }.getType();
                            result = gson.fromJson(s, type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            }).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
                @Override
                public void onComplete(TData<ImInviteCodeInfo> inviteCodeInfoTData) {
                    if (inviteCodeInfoTData == null) {// 失败
                        setGroupQRCode(false);
                        qrCodeDetailView.setVisibility(GONE);
                        ToastUtils2.showText(context, "获取群二维码失败");
                        return;
                    }
                    // Remains 0 unless a result of 1 carries data, so the error branch below sees
                    // 1 only for an expired code.
                    int expire = 0;
                    if (inviteCodeInfoTData.getResult() == 1) {// 成功
                        inviteCodeInfo = inviteCodeInfoTData.getData();
                        if (inviteCodeInfo != null) {
                            inviteCode = inviteCodeInfo.getInviteCode();
                            expire = inviteCodeInfo.getExpire();
                        }
                        // Success needs result 1, non-null data and expire 0; the stored flag is
                        // then written as on.
                        if (inviteCodeInfo != null && expire == 0) {
                            setGroupQRCode(true);
                            qrCodeDetailView.setVisibility(VISIBLE);
                            qrCodeShown = !qrCodeShown;
                            showInviteCode(inviteCodeInfo);
                            saveQRCodeSetting();
                            return;
                        }
                    } // else error
                    // Reached on a non-1 result, result 1 without data, or an expired code; the
                    // switch is left off before any saving.
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    // Example: result 1, expire 1, stored flag on, switch now off, so
                    // saveQRCodeSetting posts showQRCode 0 and no toast shows.
                    if (expire == 1) {
                        saveQRCodeSetting();
                    } else {
                        String msg = inviteCodeInfoTData.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "获取群二维码失败";
                        }
                        ToastUtils2.showText(context, msg);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    ToastUtils2.showText(context, throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results arrive as observed states. A loading state is ignored, and only a success with
     * non-null data fills the image, the code text and inviteCode and shows the panel.
     */
    private void loadCourseQRCode() {
        if (courseInfo == null) {
            return;
        }
        new NetworkBuilder().setup(ApiClient.Config.DEFAULT, ApiHosts.COURSE_API_HOST)
                .create(CourseApi.class)
                .getInvitationCode(courseInfo.getCourseid(),
                        courseInfo.getClassid(), "")
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<DataModel<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> resource) {
                        if (resource.isLoading()) {
                            // loading
                        } else {
                            if (resource.isSuccess()) {
                                if (resource.data != null && resource.data.getData() != null) {
                                    CourseQrCode qrCode = resource.data.getData();
                                    qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
                                    String url = qrCode.getCls2dbcurl();
                                    // Both image paths request a 202 dp square; at density 2.0
                                    // that is 404 px passed to getSizedUrl.
                                    int sz = DensityUtils.dp2px(context, 202); // 二维码尺寸
                                    if (!TextUtils.isEmpty(url)) {
                                        url = ImageUrlUtils.getSizedUrl(url, sz);
                                    }
                                    inviteCode = qrCode.getInvitecode();
                                    CommonUtils2.loadImage(getContext(), url, qrCodeImage);
                                    inviteCodeText.setText(qrCode.getInvitecode());
                                    qrCodeDetailView.setVisibility(VISIBLE);
                                }
                            } else {
                                resource.getMessage();
                            }
                        }
                    }
                });
    }

    /**
     * Copies the inviteCode field, not the text view's content, and stays silent when it is empty.
     */
    private void copyInviteCode() {
        String text = inviteCode;
        if (!StringUtils2.isEmpty(text)) {
            ClipboardHelper.from(getContext()).setClip(ClipData.newPlainText(null, text));
            ToastUtils2.show(getContext(), R.string.mine_invite_code_copied);
        }
    }

    /**
     * A white placeholder is set first so a stale image is not seen while the new one loads.
     */
    public void showInviteCode(ImInviteCodeInfo inviteCode) {
        if (inviteCode == null) {
            return;
        }

        qrCodeImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        String url = inviteCode.getCode2Url();
        int sz = DensityUtils.dp2px(context, 202); // 二维码尺寸
        if (!TextUtils.isEmpty(url)) {
            url = ImageUrlUtils.getSizedUrl(url, sz);
        }
        CommonUtils2.loadImage(getContext(), url, qrCodeImage);
        String text = "使用示例客户端首页右上角的扫一扫";
        SpannableString spStr = new SpannableString(text);
        spStr.setSpan(new ForegroundColorSpan(0xFF0099FF), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        inviteCodeText.setText(inviteCode.getInviteCode());
        // The line under the image shows the expiry text from the response.
        qrCodeInstructions.setText(inviteCode.getExpireTimeText());
    }

    /**
     * Writes only when the group's stored flag differs from the switch, so repeated calls with no
     * change post nothing.
     */
    private void saveQRCodeSetting() {
        if (ChatManager.isShowQRCode(group) != groupQRCodeSwitch.isChecked()) { // 状态有变化
            JSONObject exObject = null;
            String desc = group.getDescription();
            if (!TextUtils.isEmpty(desc)) {
                try {
                    exObject = new JSONObject(desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An empty or unparseable description is replaced by a new object, so unparseable text
            // is not kept.
            if (exObject == null) {
                exObject = new JSONObject();
            }
            try {
                if (groupQRCodeSwitch.isChecked()) {
                    exObject.put("showQRCode", 1);
                } else {
                    exObject.put("showQRCode", 0);
                }
                // Example: description {"a":1} with the switch on is posted as
                // {"a":1,"showQRCode":1}.
                postShowQRCode(group.getGroupId(), exObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early when no code was ever fetched; the panel is already hidden by onCheckedChanged
     * and the switch stays off.
     */
    private void closeGroupQRCode() {
        if (inviteCodeInfo == null)
            return;
        String url = ApiUrls.getCloseInviteCodeUrl(group.getGroupId(),
                inviteCodeInfo.getInviteCode(),
                1000L);

        TaskExecutor.getInstance().submit(new BackgroundTask<TData<ImInviteCodeInfo>>() {
            @Override
            public TData<ImInviteCodeInfo> doInBackground() {
                TData<ImInviteCodeInfo> result = null;
                try {
                    String s = HttpHelper.getText(url);
                    if (!TextUtils.isEmpty(s)) {
                        Gson gson = GsonProvider.getGson();
                        Type type = new TypeToken<TData<ImInviteCodeInfo>>() {
                        }.getType();
                        result = gson.fromJson(s, type);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {
            @Override
            public void onComplete(TData<ImInviteCodeInfo> inviteCodeInfoTData) {
                int result = 0;
                // On null, an error result or an exception, the switch and panel go back to shown,
                // since the code was not closed.
                if (inviteCodeInfoTData == null) {// 失败
                    setGroupQRCode(true);
                    qrCodeDetailView.setVisibility(VISIBLE);
                    ToastUtils2.showText(context, "关闭群二维码失败");
                    return;
                }
                result = inviteCodeInfoTData.getResult();
                // Only a confirmed close writes showQRCode 0 and flips qrCodeShown.
                if (result == 1) {// 成功
                    setGroupQRCode(false);
                    qrCodeDetailView.setVisibility(GONE);
                    saveQRCodeSetting();
                    qrCodeShown = !qrCodeShown;
                } else { // error
                    setGroupQRCode(true);
                    qrCodeDetailView.setVisibility(VISIBLE);
                    String msg = inviteCodeInfoTData.getErrorMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "关闭群二维码失败";
                    }
                    ToastUtils2.showText(context, msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                setGroupQRCode(true);
                qrCodeDetailView.setVisibility(VISIBLE);
                ToastUtils2.showText(context, throwable.getMessage());
            }
        });
    }

    /**
     * The result of the group config update is ignored, so a failed write leaves the switch and
     * stored flag out of step until the next save.
     */
    private void postShowQRCode(String groupId, final JSONObject exObject) {
        groupHelper.updateGroupConfig(groupId, exObject, new AsyncCallback() {
            @Override
            public void onPostExecute(Object o) {

            }
        });
    }
}
