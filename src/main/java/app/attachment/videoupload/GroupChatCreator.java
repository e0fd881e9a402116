/*
 * Turns a selection of people, departments and circles held in a SelPersonInfo into either a
 * one-to-one chat or a group chat, then opens a screen for it, forwards pending items into it, or
 * just reports the result. The entry points check the selection first, try a single chat next, and
 * otherwise dispatch by mode to one of several server endpoints. Each endpoint call runs in a
 * BackgroundTask, polls the IM SDK until the new group can be fetched, caches it, and hands the
 * outcome to a TaskCallback. Outcomes go through the shared AsyncCallback, where onPostExecute
 * gets 1 for success and 0 for failure, except createCourseGroup, which passes a TData. The Bundle
 * extras taken from the launching Activity decides whether a finished group opens a chat or
 * receives forwarded items, and it is also written to before being passed on.
 */
package app.attachment.videoupload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity;
import com.elnoren.mobile.chat.ui.ConversationNewGroupDetailActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import app.attachment.dialog.PasswordDialog;
import app.async.AsyncCallback;
import app.async.SimpleAsyncCallback;
import app.net.ApiClient;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.Md5Utils;
import app.cache.store.Logger2;
import app.chat.util.ChatMessageFactory;
import app.contacts.dao.ContactPersonInfoDao;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import chat.api.ChatApi;
import group.topic.detail.ForwardManager;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one selection. Every flow reads list_person, list_dept and list_group from
 * selectedPersons at the moment it runs, so changing the selection after construction changes what
 * gets sent.
 */
public class GroupChatCreator {

    /**
     * Receives the group when createGroupFromGroup finishes with intentFlag 2, or just before
     * openChatWithGroup starts ChattingActivity. Register it with setGroupCreatedListener before
     * starting a flow.
     */
    public interface GroupCreatedListener {
        void onGroupCreated(EMGroup group);
    }

    public static final String TAG = "CreateChatOrAddMemberManager";
    /**
     * dispatchCreate branches on these values: 1 goes to the circle endpoint, 2 and 3 go to the
     * department endpoints, and any other value goes to createChatGroup. startCreate passes 0, for
     * example. The password and tip dialogs act only on 1 and 2.
     */
    public static final int MODE_CREATE = 1;
    public static final int MODE_ADD = 2;
    public static final int MODE_FORWARD = 3;

    /**
     * The dialog paths cast this to Activity, so they need an Activity. When it is some other
     * Context, the startActivity calls add FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;
    /**
     * Null is allowed and is checked at every use. Most flows call onPreExecute before network
     * work and onPostExecute when done.
     */
    public AsyncCallback callback;
    /**
     * Never null after construction. It is read for the forward request codes, written with
     * imGroupName or personInfo, and copied into the intents that get started.
     */
    public Bundle extras;
    public SelPersonInfo selectedPersons;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. The
     * delayed keyboard request and the delayed toast run on that thread.
     */
    public Handler mainHandler = new Handler();

    /**
     * Calls updateData(true) on the selection before any flow reads its lists. Falls back to an
     * empty Bundle when the context is not an Activity or its intent has no extras, so later
     * extras.getInt calls return 0 and put calls work.
     */
    public GroupChatCreator(Context context, SelPersonInfo viewData, AsyncCallback callback) {
        this.context = context;
        this.callback = callback;
        this.selectedPersons = viewData;
        viewData.updateData(true);
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            extras = intent.getExtras();
        }
        if (extras == null) {
            extras = new Bundle();
        }
    }

    /**
     * Used when nothing is selected. The typed name goes to createChatGroup with needOpenDetail
     * true and mode 0, so vs is sent as 1 and a success leads to openGroupDetail.
     */
    public void showGroupNameDialog() {
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText("输入群聊名称");
        dialog.setContentHint((String) null);
        dialog.setOkButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String groupName = dialog.getContent();
                // The keyboard is hidden before the network call starts. The cast requires context
                // to be an Activity.
                hideKeyboard((Activity) context, dialog.getContentEditText());
                createChatGroup(groupName, true, 0);
            }
        }).setCancelButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Same as startCreateWithMode(null, 0). Mode 0 reaches the createChatGroup branch, and because
     * the name is null that call leaves groupname out of the request.
     */
    public void startCreate() {
        startCreateWithMode(null, 0);
    }

    /**
     * Runs three checks in order. An empty selection asks for a name. A selection that reduces to
     * one person opens a single chat. Only after that does dispatchCreate pick a group endpoint,
     * always with intentFlag 0.
     */
    public void startCreateWithMode(String bbsid, int mode) {

        // 先判断是否没有选中成员，需弹出输入群名的dialog
        if (selectedPersons.getSize() == 0) {
            showGroupNameDialog();
            return;
        }
        // 先判断是否是在进行单聊
        if (tryStartSinglePersonChat()) {
            // 发起单聊
            return;
        }

        // 不是单聊
        dispatchCreate(bbsid, mode, 0);
    }

    /**
     * Like startCreateWithMode, but passes intentFlag through. Only createGroupFromGroup reads it,
     * and there 2 means the group goes to groupCreatedListener instead of opening a screen.
     */
    public void createChatWithMode(String bbsid, int mode, int intentFlag) {
        if (selectedPersons.getSize() == 0) {
            showGroupNameDialog();
            return;
        }
        // 先判断是否是在进行单聊
        if (tryStartSinglePersonChat()) {
            // 发起单聊
            return;
        }
        // 不是单聊
        dispatchCreate(bbsid, mode, intentFlag);
    }

    /**
     * An empty selection reports 0 here without calling onPreExecute, and nothing is sent.
     */
    private void dispatchCreate(String bbsid, int mode, int intentFlag) {
        if (selectedPersons.getSize() == 0) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (mode == MODE_CREATE) {//组内
            // The circle flow starts with no password and invite "0". A -1 or -2 reply from the
            // server continues the flow through the tip or password dialogs.
            createGroupFromGroup("", bbsid, mode, "0", intentFlag);
        } else if (mode == MODE_ADD) {//部门内
            // The bbsid argument becomes the department group name in this branch.
            createDeptGroup(bbsid, mode, "");
        } else if (mode == MODE_FORWARD) {
            createDeptGroup(bbsid, mode, "");
        } else {
            createChatGroup(bbsid, false, mode);
        }
    }

    /**
     * Password prompt shown after a -2 reply, or from the tip dialog's dismiss listener. Typing
     * goes into the dialog's EditText, and the watcher below mirrors each keystroke into
     * VerifyPwdInputView, whose text is what gets checked. Cancel hides the keyboard and reports
     * 0.
     */
    private void showInputPwdDialog(String bbsid, int mode) {
        //输入密码
        Logger2.getLogger().isConfigured().info(TAG, "showInputPwdDialog");
        PasswordDialog dialog = new PasswordDialog(context);
        dialog.setTitleText("密码建群聊");
        dialog.setMessage("密码领取请联系示例学院管理员");
        dialog.setCloseVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        VerifyPwdInputView inputView = dialog.getInputView();
        final EditText editText = dialog.getEditText();
        dialog.setOkButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int i) {
                if (mode == MODE_CREATE) {
                    String pwd = inputView.getInputText();
                    // Fewer than six characters, for example five, sets setDismissOnOk(false) and
                    // sends nothing. Six or more sets it true and retries: the circle endpoint
                    // with the password as pcode, or createDeptGroup for MODE_ADD.
                    if (pwd.length() < 6) {
                        dialog.setDismissOnOk(false);
                    } else {
                        dialog.setDismissOnOk(true);
                        createGroupFromGroup(pwd, bbsid, mode, "0", 0);//带密码
                    }
                } else if (mode == MODE_ADD) {
                    String pwd = inputView.getInputText();
                    if (pwd.length() < 6) {
                        dialog.setDismissOnOk(false);
                    } else {
                        dialog.setDismissOnOk(true);
                        createDeptGroup(bbsid, mode, "");
                    }
                }
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard((Activity) context, editText);
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
        dialog.show();
        // Added after show(). A change that inserts one character (count 1) appends that character
        // to the input view. A change that removes one character (before 1) deletes the view's
        // last digit. Changes of several characters at once are not mirrored.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    String digit = s.subSequence(start, start + 1).toString();
                    inputView.appendDigit(digit);
                } else if (before == 1) {
                    inputView.deleteLast();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Requests the soft keyboard 200 ms later on mainHandler, so the request runs after show()
        // has returned.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard((Activity) context, editText);
            }
        }, 200);
    }

    /*
     * 提示弹窗
     */
    private void showPwdDialogTip(String bbsid, int mode, String errorMsg) {
        Logger2.getLogger().isConfigured().info(TAG, "showPwdDialogTip");
        PasswordDialog dialog = new PasswordDialog(context);
        dialog.setTitleText("温馨提示");
        String tipMsg = "一键群聊超过限制，需要被邀请人同意才能加入，确定发送邀请？";
        if (!TextUtils.isEmpty(errorMsg)) {
            tipMsg = errorMsg;
        }
        dialog.setTipMessage(tipMsg);
        dialog.setCloseVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showInputPwdDialog(bbsid, mode);
            }
        });
        dialog.setOkButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int i) {
                if (mode == MODE_CREATE) {
                    createGroupFromGroup("", bbsid, mode, "1", 0);
                } else if (mode == MODE_ADD) {
                    createDeptGroup(bbsid, mode, "");
                }
            }
        }).setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
        dialog.show();

    }

    /**
     * 组内创建群聊
     */
    private void createGroupFromGroup(final String pcode, final String bbsid, final int mode, final String invite, final int intentFlag) {
        Logger2.getLogger().isConfigured().info(TAG, "CreateGroupChatFromGroup = " + intentFlag);
        if (selectedPersons.list_group.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        // doInBackground does the blocking request and the group polling, and its return value is
        // what onComplete receives. A null return, from an IOException or an empty body, is
        // treated as failure with the default message.
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<EMGroup>>() {
            @Override
            public TData<EMGroup> doInBackground() {
                //执行子线程耗时操作
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // puid takes priority over uid, so the request carries only one of the two
                    // keys.
                    String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    if (!TextUtils.isEmpty(puid)) {
                        params.put("puid", "" + puid);
                    } else {
                        params.put("uid", "" + uid);
                    }
                    // Only the first selected circle is used, even when several are selected. Its
                    // bbsid is preferred over its id when present.
                    String circleId = selectedPersons.list_group.get(0).getId();
                    String circleBbsId = selectedPersons.list_group.get(0).getBbsid();
                    if (!TextUtils.isEmpty(circleBbsId)) {
                        params.put("bbsid", "" + circleBbsId);
                    } else {
                        params.put("circleId", "" + circleId);
                    }
                    params.put("pcode", "" + pcode);
                    params.put("invite", "" + invite);
                    Response<String> response = ApiClient.forBaseUrl("https://group-chat.example/").create(ChatApi.class).getCircleGroupChat(params).execute();
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        String result = response.body();
                        return parseGroupResult(result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addCallback(new TaskCallback<TData<EMGroup>>() {
            @Override
            public void onComplete(TData<EMGroup> tdata) {
                // Drops the result when the host Activity is gone, so no dialog or toast goes to a
                // dead window. The callback is not invoked in that case.
                if (CommonUtils2.isActivityDestroyed(context)) {
                    return;
                }
                Logger2.getLogger().isConfigured().info(TAG, "CreateGroupChatFromGroup onComplete");
                EMGroup emGroup = null;
                if (tdata != null) {
                    Logger2.getLogger().isConfigured().info(TAG, "CreateGroupChatFromGroup res= " + tdata.getResult());
                    if (tdata.getResult() == 1) {
                        emGroup = tdata.getData();
                    } else {
                        if (tdata.getResult() == -1) {
                            showPwdDialogTip(bbsid, mode, tdata.getErrorMsg());
                            return;
                        } else if (tdata.getResult() == -2) {
                            showInputPwdDialog(bbsid, mode);
                            return;
                        }
                    }
                }
                String errorMsg = "操作失败";
                // intentFlag 2 gives the group to groupCreatedListener and reports 1 without
                // opening any screen.
                if (intentFlag == 2) {
                    if (emGroup != null) {
                        if (groupCreatedListener != null) {
                            groupCreatedListener.onGroupCreated(emGroup);
                        }
                        if (callback != null) {
                            callback.onPostExecute(1);
                        }
                    } else {
                        if (tdata != null && !TextUtils.isEmpty(tdata.getErrorMsg())) {
                            errorMsg = tdata.getErrorMsg();
                        }

                        ToastUtils2.show(context, errorMsg);
                        if (callback != null) {
                            callback.onPostExecute(0);
                        }
                    }
                } else {
                    // For other flags, MODE_CREATE only reports 1. The other modes go to
                    // openChatWithGroup, which reports through the callback itself.
                    if (emGroup != null) {
                        if (mode == MODE_CREATE) {
                            if (callback != null) {
                                callback.onPostExecute(1);
                            }
                        } else {
                            openChatWithGroup(emGroup);
                        }
                    } else {
                        if (tdata != null && !TextUtils.isEmpty(tdata.getErrorMsg())) {
                            errorMsg = tdata.getErrorMsg();
                        }

                        ToastUtils2.show(context, errorMsg);
                        if (callback != null) {
                            callback.onPostExecute(0);
                        }
                    }
                }
            }

            // Reached when the task fails outside the exceptions caught in doInBackground. It
            // shows the default toast and reports 0.
            @Override
            public void onError(Throwable error) {
                ToastUtils2.show(context, "操作失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });

    }

    /**
     * Sends the same circle request as createGroupFromGroup, with the bbsid argument sent as
     * pcode. Result 1 reports 1 and opens nothing. -1 and -2 reopen the dialogs with a null bbsid
     * and mode 1, which retry through createGroupFromGroup. Other codes toast the server message,
     * or the sync-failed default, and report 0.
     */
    public void createGroupFromSyncGroup(final String bbsid, final String invite) {
        if (selectedPersons.list_group.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<EMGroup>>() {
            @Override
            public TData<EMGroup> doInBackground() {
                //执行子线程耗时操作
                try {
                    HashMap<String, String> params = new HashMap<>();
                    String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    if (!TextUtils.isEmpty(puid)) {
                        params.put("puid", "" + puid);
                    } else {
                        params.put("uid", "" + uid);
                    }
                    String id = selectedPersons.list_group.get(0).getId();
                    String bbsid1 = selectedPersons.list_group.get(0).getBbsid();
                    if (!TextUtils.isEmpty(bbsid1)) {
                        params.put("bbsid", "" + bbsid1);
                    } else {
                        params.put("circleId", "" + id);
                    }
                    params.put("pcode", "" + bbsid);
                    params.put("invite", "" + invite);
                    Response<String> response = ApiClient.forBaseUrl("https://group-chat.example/").create(ChatApi.class).getCircleGroupChat(params).execute();
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        String result = response.body();
                        return parseGroupResult(result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addCallback(new TaskCallback<TData<EMGroup>>() {
            @Override
            public void onComplete(TData<EMGroup> tdata) {
                // Like the circle flow, a destroyed Activity ends the flow with no toast and no
                // callback.
                if (CommonUtils2.isActivityDestroyed(context)) {
                    return;
                }
                Logger2.getLogger().isConfigured().info(TAG, "CreateGroupChatFromSyncGroup onComplete");
                String errorMsg = "同步失败";
                if (tdata != null) {
                    Logger2.getLogger().isConfigured().info(TAG, "CreateGroupChatFromSyncGroup res= " + tdata.getResult());
                    if (tdata.getResult() == 1) {
                        if (callback != null) {
                            callback.onPostExecute(1);
                        }
                    } else {
                        if (tdata.getResult() == -1) {
                            //显示弹出框
                            showPwdDialogTip(null, 1, tdata.getErrorMsg());
                        } else if (tdata.getResult() == -2) {
                            showInputPwdDialog(null, 1);
                        } else {
                            if (!TextUtils.isEmpty(tdata.getErrorMsg())) {
                                errorMsg = tdata.getErrorMsg();
                            }
                            ToastUtils2.show(context, errorMsg);
                            if (callback != null) {
                                callback.onPostExecute(0);
                            }
                        }
                    }
                } else {
                    if (tdata != null && !TextUtils.isEmpty(tdata.getErrorMsg())) {
                        errorMsg = tdata.getErrorMsg();
                    }
                    ToastUtils2.show(context, errorMsg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils2.show(context, "同步失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * Starts parseGroupJson with its retry count at 0.
     */
    private TData<EMGroup> parseGroupResult(String result) {
        TData<EMGroup> tData = parseGroupJson(result, 0);
        return tData;
    }


    /**
     * Reads result from the JSON reply, and on 1 takes data.groupChatId and polls the IM SDK for
     * that group. Any other result carries errorMsg back for the dialogs. HyphenateException 201
     * triggers an IM login and returns result 0. Error 602 refreshes the joined groups from the
     * server and parses the same reply again with the count raised by one.
     */
    private TData<EMGroup> parseGroupJson(String result, int loginIMCount) {
        TData<EMGroup> tdata = null;
        try {
            tdata = new TData<>();
            // Caps the 602 path. Counts 0, 1 and 2 parse the reply, and a call with count 3
            // returns result 0 straight away, so at most three parse attempts happen.
            if (loginIMCount > 2) {
                tdata.setResult(0);
                return tdata;
            }
            JSONObject json = new JSONObject(result);
            int res = json.optInt("result", 0);
            tdata.setResult(res);
            // When result is 1 but groupChatId is empty, nothing inside the try returns. tdata
            // then comes back with result 1 and no data, which createGroupFromGroup treats as
            // failure.
            if (res == 1) {
                JSONObject dataJson = json.optJSONObject("data");
                String groupChatId = dataJson.optString("groupChatId");
                if (!TextUtils.isEmpty(groupChatId)) {
                    EMGroup group = null;
                    int count = 0;
                    // Up to five fetches, with a 2 s sleep after each miss. A group that never
                    // appears costs about 10 s, and then result is set to 0.
                    while (group == null && count < 5) {
                        group = ChatManager.fetchGroup(groupChatId);
                        if (group == null) {
                            SystemClock.sleep(2000);
                        }
                        count++;
                    }
                    if (group != null) {
                        // The fetched group is saved through ChatManager before it is returned, so
                        // later cache lookups can find it.
                        ChatManager.saveGroup(group);
                        tdata.setData(group);
                        return tdata;
                    } else {
                        tdata.setResult(0);
                        return tdata;
                    }
                }
            } else {
                String errorMsg = json.optString("errorMsg");
                tdata.setErrorMsg(errorMsg);
                return tdata;
            }
        } catch (JSONException e) {
            if (tdata != null) {
                tdata.setResult(0);
            }
            e.printStackTrace();
        } catch (HyphenateException e) {
            if (tdata != null) {
                tdata.setResult(0);
            }
            e.printStackTrace();
            // Error 201 logs into IM again but does not retry, so the caller sees result 0.
            if (e.getErrorCode() == 201) {
                // 重新登录 IM
                ChatManager.getInstance(context.getApplicationContext()).loginIm();
            } else if (e.getErrorCode() == 602) {
                // 刷新已加入的群组后重试
                try {
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    return parseGroupJson(result, loginIMCount + 1);
                } catch (HyphenateException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return tdata;
    }

    /**
     * 部门群聊加入 / 创建建群
     */
    private void createDeptGroup(final String groupName, final int mode, final String invite) {
        if (selectedPersons.list_dept.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        // One-element arrays let the worker hand messages to onComplete. The anonymous classes can
        // capture only final locals, but they can write into a final array.
        final String[] errMsg = new String[1];
        final String[] toastErrMsg = new String[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    ContactsDepartmentInfo dept = selectedPersons.list_dept.get(0);
                    int uid = dept.getCreatorid();
                    ContactPersonInfoDao personDao = ContactPersonInfoDao.getInstance(context);
                    // A null result leaves pic null, and then chatLogo is not sent.
                    ContactPersonInfo person = personDao.findByUidOrCache(uid + "");
                    String pic = null;
                    if (person != null) {
                        pic = "[\"" + person.getPic() + "\"]";
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("owner", "" + uid);
                    params.put("groupname", "" + groupName);
                    params.put("public", "true");
                    params.put("maxusers", "2000");
                    // Every caller passes an empty string, so invite goes out as "".
                    params.put("approval", "false");
                    params.put("deptid", "" + dept.getId());
                    params.put("invite", "" + invite);
                    if (!TextUtils.isEmpty(pic)) {
                        params.put("chatLogo", pic);
                    }
                    Response<String> response = null;
                    if (mode == MODE_ADD) {
                        response = ApiClient.forBaseUrl("https://learning.example/").create(ChatApi.class).createUnitDeptChatGroups(params).execute();
                    } else {
                        // Only the custom endpoint gets this desc field, marking the group type in
                        // JSON.
                        params.put("desc", "{\"groupType\":103}");
                        response = ApiClient.forBaseUrl("https://learning.example/").create(ChatApi.class).createCustomDeptChatGroups(params).execute();
                    }
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        String result = response.body();
                        JSONObject json = new JSONObject(result);
                        int res = json.optInt("result", 0);
                        if (res == 1) {
                            JSONObject msgJson = json.optJSONObject("msg");
                            // Result 1 without a msg object returns null, which ends in the
                            // default failure toast.
                            if (msgJson == null) {
                                return null;
                            }
                            String groupid = msgJson.optString("groupid", null);
                            toastErrMsg[0] = msgJson.optString("text");
                            if (!TextUtils.isEmpty(groupid)) {
                                EMGroup group = null;
                                int count = 0;
                                // Same polling as parseGroupJson: up to five fetches with 2 s
                                // sleeps after misses. A group still missing returns null.
                                while (group == null && count < 5) {
                                    group = ChatManager.fetchGroup(groupid);
                                    if (group == null) {
                                        SystemClock.sleep(2000);
                                    }
                                    count++;
                                }
                                if (group != null) {
                                    ChatManager.saveGroup(group);
                                }
                                return group;
                            }
                        } else {
                            errMsg[0] = json.optString("errorMsg");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    // Error 201 logs into IM again. The task still returns null, so this attempt
                    // fails.
                    if (e.getErrorCode() == 201) {
                        ChatManager.getInstance(context.getApplicationContext()).loginIm();
                    }
                }
                return null;
            }
        }).addCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                if (CommonUtils2.isActivityDestroyed(context)) {
                    return;
                }
                if (group != null) {
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.getGroupId());
                    // When the group has no local messages, a message from ChatMessageFactory
                    // addressed to the group is stored through saveReadMessage before any screen
                    // opens.
                    if (conversation == null || conversation.getAllMsgCount() == 0) {
                        EMMessage message = ChatMessageFactory.createMessage();
                        message.setTo(group.getGroupId());
                        ChatManager.saveReadMessage(message);
                    }
                    // Toasts msg.text 100 ms later on mainHandler, after the code below has
                    // already reported or started the next screen.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(toastErrMsg[0])) {
                                ToastUtils2.show(context, toastErrMsg[0]);
                            }
                        }
                    }, 100);
                    // MODE_CREATE only reports 1. Other modes open the chat or forward into it.
                    if (mode == MODE_CREATE) {
                        if (callback != null) {
                            callback.onPostExecute(1);
                        }
                    } else {
                        openChatWithGroup(group);
                    }
                } else {
                    String errorMsg = "操作失败";
                    if (!TextUtils.isEmpty(errMsg[0])) {
                        errorMsg = errMsg[0];
                    }
                    ToastUtils2.show(context, errorMsg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils2.show(context, "操作失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * When extras mark a forward (extraFrom2 equals requestCodeForward), the pending items are
     * sent into the group. Otherwise the group id goes into extras as imGroupName and
     * ChattingActivity starts with the whole bundle, after the listener and onPostExecute(1) have
     * run.
     */
    private void openChatWithGroup(EMGroup group) {
        if (extras.getInt(ListRequestCodes.extraFrom2) == ListRequestCodes.requestCodeForward) {
            forwardMessages(group);
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            // Writes into the shared extras, so any later flow on this instance also carries this
            // imGroupName.
            extras.putString("imGroupName", group.getGroupId());
            intent.putExtras(extras);
            if (groupCreatedListener != null) {
                groupCreatedListener.onGroupCreated(group);
            }
            if (callback != null) {
                callback.onPostExecute(1);
            }
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an Activity from a Context that is not
            // itself an Activity.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns null when the group is not in the local cache. Otherwise it returns the member ids
     * from ConversationManager, which joinOrCreateGroup sends as chatLogo.
     */
    private List<String> loadMemberIds(String groupId) {
        EMGroup group = ChatManager.getGroupCached(groupId);
        if (group == null) {
            return null;
        }
        return ConversationManager.getInstance(context).getGroupMemberIds(group, new ArrayList<>());
    }

    /**
     * Adds the whole selection to an existing group. Departments, circles and uids go as JSON
     * arrays, contacts without a usable uid go as objects, and cached member ids are added as
     * chatLogo when there are any. The batch reply counts results 1 and 2 as success, and 2 also
     * carries a notice shown with showInfo. The group is then fetched again, and a group that
     * cannot be fetched is reported as failure.
     */
    public void joinOrCreateGroup(final String groupId, final boolean clearHistory) {
        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errMsg = new String[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("deptids", buildDeptIdArray());
                    params.put("circleIds", buildGroupIdArray());
                    params.put("members", buildUidArray());
                    params.put("users", buildPersonInfoArray());
                    List<String> imgList = loadMemberIds(groupId);
                    if (!(imgList == null || imgList.isEmpty())) {
                        Gson gson = GsonProvider.get();
                        String chatLogo = gson.toJson(imgList);
                        params.put("chatLogo", chatLogo);
                    }
                    Response<TData<String>> response;
                    // With clearHistory, the space endpoint must accept the users first. Only its
                    // result 1 leads to the batch-for-104 call, and any other result ends the flow
                    // with that endpoint's msg as the toast.
                    if (clearHistory) {
                        HashMap<String, String> singleParams = new HashMap<>();
                        singleParams.put("chatId", "" + groupId);
                        // Comma-separated puids of the same people that buildUidArray sends, for
                        // example "p1,p2".
                        String puids = buildPuidString();
                        singleParams.put("userIds", puids);
                        singleParams.put("opUser", AccountManager.getInstance().getCurrentAccount().getPuid());
                        singleParams.put("role", "3");
                        // enc is the MD5 of the group id, the puid string and a fixed suffix,
                        // joined in that order. The first two are the same values sent as chatId
                        // and userIds.
                        singleParams.put("enc", Md5Utils.md5(groupId + puids + "YOUR_ENC_SALT"));
                        Response<String> singleResponse = ApiClient.forBaseUrl("https://space.example/").create(ChatApi.class).addSpaceUser(singleParams).execute();
                        if (singleResponse == null || singleResponse.body() == null) {
                            return null;
                        }
                        try {
                            JSONObject singleJsonObj = new JSONObject(singleResponse.body());
                            if (singleJsonObj.optInt("result", 0) == 1) {
                                response = ApiClient.forBaseUrl("https://learning.example/").create(ChatApi.class).addUsersToGroupBatchFor104(groupId, "1", params).execute();
                            } else {
                                errMsg[0] = singleJsonObj.optString("msg");
                                return null;
                            }
                        } catch (JSONException ignored) {
                            return null;
                        }
                    } else {
                        response = ApiClient.forBaseUrl("https://learning.example/").create(ChatApi.class).addUsersToGroupBatch(groupId, "1", params).execute();
                    }

                    if (response != null && response.body() != null) {
                        TData<String> tdata = response.body();
                        int res = tdata.getResult();
                        if (res == 1 || res == 2) {
                            EMGroup group = null;
                            int count = 0;
                            // Sleeps before every fetch, so even a group that is ready at once
                            // costs 1 s. The loop waits at most about 5 s.
                            while (group == null && count < 5) {
                                SystemClock.sleep(1000);
                                group = ChatManager.fetchGroup(groupId);
                                count++;
                            }
                            if (group != null) {
                                ChatManager.saveGroup(group);
                            }
                            // Only result 2 fills errMsg on success, and onComplete shows it as an
                            // info toast.
                            if (res == 2) {
                                errMsg[0] = tdata.getMsg();
                            }
                            return group;
                        } else {
                            errMsg[0] = tdata.getErrorMsg();
                            return null;
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                if (group != null) {
                    if (!TextUtils.isEmpty(errMsg[0])) {
                        ToastUtils2.showInfo(context, errMsg[0]);
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                } else {
                    String errorMsg = "操作失败";
                    if (!TextUtils.isEmpty(errMsg[0])) {
                        errorMsg = errMsg[0];
                    }
                    ToastUtils2.show(context, errorMsg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils2.show(context, "操作失败");

                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * Creates a new group owned by the current user from the whole selection, with the user's own
     * picture as chatLogo. vs is 0 for MODE_ADD and 1 otherwise, and an empty name leaves
     * groupname out. On success, an empty conversation gets a stored message from the owner.
     * needOpenDetail then chooses openGroupDetail over openChatWithGroup, and both report through
     * the callback.
     */
    public void createChatGroup(String groupName, boolean needOpenDetail, int mode) {
        // Read on the calling thread. It is captured for the owner parameter and for the sender of
        // the stored message.
        final String ownerUid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (callback != null) {
            callback.onPreExecute();
        }
        final String[] errMsg = new String[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("owner", "" + ownerUid);
                    params.put("public", "true");
                    params.put("maxusers", "2000");
                    params.put("approval", "false");
                    if (mode == MODE_ADD) {
                        params.put("vs", "" + 0);
                    } else {
                        params.put("vs", "" + 1);
                    }
                    if (!TextUtils.isEmpty(groupName)) {
                        params.put("groupname", "" + groupName);
                    }
                    params.put("deptids", buildDeptIdArray());
                    params.put("circleIds", buildGroupIdArray());
                    params.put("members", buildUidArray());
                    params.put("users", buildPersonInfoArray());
                    // chatLogo is a JSON array holding one entry, the current account's picture.
                    List imgList = new ArrayList();
                    imgList.add(AccountManager.getInstance().getCurrentAccount().getPic());
                    Gson gson = GsonProvider.get();
                    String chatLogo = gson.toJson(imgList);
                    params.put("chatLogo", chatLogo);
                    Response<String> response = ApiClient.forBaseUrl("https://learning.example/").create(ChatApi.class).createChatGroups(params).execute();
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        String result = response.body();
                        JSONObject json = new JSONObject(result);
                        int res = json.optInt("result", 0);
                        if (res == 1) {
                            JSONObject msgJson = json.optJSONObject("msg");
                            String groupid = msgJson.optString("groupid");
                            if (!TextUtils.isEmpty(groupid)) {
                                EMGroup group = null;
                                int count = 0;
                                // Up to five fetches with 2 s sleeps after misses. A group still
                                // missing returns null and ends in a failure toast.
                                while (group == null && count < 5) {
                                    group = ChatManager.fetchGroup(groupid);
                                    if (group == null) {
                                        SystemClock.sleep(2000);
                                    }
                                    count++;
                                }
                                if (group != null) {
                                    ChatManager.saveGroup(group);
                                }
                                return group;
                            }
                        } else {
                            errMsg[0] = json.optString("errorMsg");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    // Error 201 logs into IM again without retrying this request.
                    if (e.getErrorCode() == 201) {
                        ChatManager.getInstance(context.getApplicationContext()).loginIm();
                    }
                }
                return null;
            }
        }).addCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                if (group != null) {
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.getGroupId(), EMConversation.EMConversationType.GroupChat, true);
                    if (conversation == null || conversation.getAllMsgCount() == 0) {
                        EMMessage message = ChatMessageFactory.createMessage();
                        message.setFrom(ownerUid);
                        message.setTo(group.getGroupId());
                        ChatManager.saveReadMessage(message);
                    }
                    // needOpenDetail is true only from the group-name dialog. Every other caller
                    // passes false and lands in openChatWithGroup.
                    if (needOpenDetail) {
                        ConversationManager conversationManager = ConversationManager.getInstance(context);
                        openGroupDetail(conversationManager, group);
                    } else {
                        openChatWithGroup(group);
                    }
                } else {
                    String errorMsg = "操作失败";
                    if (!TextUtils.isEmpty(errMsg[0])) {
                        errorMsg = errMsg[0];
                    }
                    ToastUtils2.show(context, errorMsg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils2.show(context, "操作失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }


    /**
     * Optional. Each notification checks it for null first.
     */
    public GroupCreatedListener groupCreatedListener;

    public void setGroupCreatedListener(GroupCreatedListener groupCreatedListener) {
        this.groupCreatedListener = groupCreatedListener;
    }

    /**
     * Joins the current user to the chat of class clazzId. Guests return at once without any
     * callback. Results 1 and 2 succeed, and 2 carries a notice shown with showInfo. Unlike the
     * other flows, the callback receives a TData<String>: result 1 on success, or result 0 with
     * the server error or the default message.
     */
    public void createCourseGroup(final String clazzId) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }

        final String[] errMsg = new String[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    // clazzId is both the request argument and the IM group id polled below.
                    Response<TData<String>> response = ApiClient.forBaseUrl("https://learning.example/").create(ChatApi.class).addUserToChatGroup4C(clazzId).execute();
                    if (response != null && response.body() != null) {
                        TData<String> tdata = response.body();
                        int res = tdata.getResult();
                        if (res == 1 || res == 2) {
                            EMGroup group = null;
                            int count = 0;
                            while (group == null && count < 5) {
                                group = ChatManager.fetchGroup(clazzId);
                                if (group == null) {
                                    SystemClock.sleep(2000);
                                }
                                count++;
                            }
                            if (group != null) {
                                ChatManager.saveGroup(group);
                            }
                            if (res == 2) {
                                errMsg[0] = tdata.getMsg();
                            }
                            return group;
                        } else {
                            errMsg[0] = tdata.getErrorMsg();
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                TData<String> tdata = new TData<>();
                if (group != null) {
                    if (!TextUtils.isEmpty(errMsg[0])) {
                        ToastUtils2.showInfo(context, errMsg[0]);
                    }
                    tdata.setResult(1);
                    if (callback != null) {
                        callback.onPostExecute(tdata);
                    }
                } else {
                    String errorMsg = "操作失败";
                    if (!TextUtils.isEmpty(errMsg[0])) {
                        errorMsg = errMsg[0];
                    }
                    tdata.setResult(0);
                    tdata.setErrorMsg(errorMsg);
                    if (callback != null) {
                        callback.onPostExecute(tdata);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                TData<String> tdata = new TData<>();
                tdata.setResult(0);
                tdata.setErrorMsg("操作失败");
                if (callback != null) {
                    callback.onPostExecute(tdata);
                }
            }
        });
    }

    /**
     * Creates a class and its chat through the space endpoint. A result-1 reply gives info.chatId,
     * which is polled as the IM group, plus courseid and clazzid for the detail screen. Any other
     * result keeps msg for the failure toast. Every exception in the task, including a reply
     * without info, ends as a null group and a failure toast.
     */
    public void createClassGroup(final String className) {
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (callback != null) {
            callback.onPreExecute();
        }
        // infoIds[0] holds courseid and infoIds[1] holds clazzid. The worker fills them and the
        // main thread reads them after onComplete.
        final String[] infoIds = new String[2];
        final String[] errMsg = new String[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("className", "" + className);
                    Response<String> response = ApiClient.forBaseUrl("https://space.example/").create(ChatApi.class).addChat(params).execute();
                    if (response != null && !TextUtils.isEmpty(response.body())) {
                        String result = response.body();
                        JSONObject json = new JSONObject(result);
                        int res = json.optInt("result", 0);
                        // Read before the result check so the failure branch can use it as the
                        // toast text.
                        String msg = json.optString("msg");
                        if (res == 1) {
                            JSONObject infoJson = json.optJSONObject("info");
                            String groupChatId = infoJson.optString("chatId");
                            infoIds[0] = infoJson.optString("courseid");
                            infoIds[1] = infoJson.optString("clazzid");
                            // 获取群聊对象
                            if (!TextUtils.isEmpty(groupChatId)) {
                                EMGroup group = null;
                                int count = 0;
                                while (group == null && count < 5) {
                                    group = ChatManager.fetchGroup(groupChatId);
                                    if (group == null) {
                                        SystemClock.sleep(2000);
                                    }
                                    count++;
                                }
                                if (group != null) {
                                    ChatManager.saveGroup(group);
                                }
                                return group;
                            }
                        } else {
                            errMsg[0] = msg;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addCallback(new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                if (group != null) {
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(group.getGroupId(), EMConversation.EMConversationType.GroupChat, true);
                    // As in createChatGroup, an empty conversation gets a stored message from the
                    // current user before the detail screen opens.
                    if (conversation == null || conversation.getAllMsgCount() == 0) {
                        EMMessage message = ChatMessageFactory.createMessage();
                        message.setFrom(uid);
                        message.setTo(group.getGroupId());
                        ChatManager.saveReadMessage(message);
                    }
                    ConversationManager conversationManager = ConversationManager.getInstance(context);
                    startNewGroupChatActivity(conversationManager, group, infoIds, className);
                } else {
                    String errorMsg = "操作失败";
                    if (!TextUtils.isEmpty(errMsg[0])) {
                        errorMsg = errMsg[0];
                    }
                    ToastUtils2.show(context, errorMsg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils2.show(context, "操作失败");
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
    }

    /**
     * Sets showQRCode to 1 in the group config, and only after that call returns, whatever its
     * result, opens ConversationNewGroupDetailActivity and reports 1. A JSONException while
     * building the config reports 0 and opens nothing.
     */
    private void startNewGroupChatActivity(ConversationManager conversationManager, final EMGroup group, final String[] infoIds, final String className) {
        Logger2.getLogger().log("startNewGroupChatActivity..");
        JSONObject groupConfigParams = new JSONObject();
        try {
            groupConfigParams.put("showQRCode", 1);
            conversationManager.updateGroupConfig(group.getGroupId(), groupConfigParams, new SimpleAsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    Intent intent = new Intent(context, ConversationNewGroupDetailActivity.class);
                    // Carries the chat id, course id, class id and class name to the detail
                    // screen, with the current user marked as teacher.
                    ChatCourseInfo courseInfo = new ChatCourseInfo();
                    courseInfo.setChatid(group.getGroupId());
                    courseInfo.setCourseid(infoIds[0]);
                    courseInfo.setClassid(infoIds[1]);
                    courseInfo.setCoursename(className);
                    courseInfo.setIsTeacher(true);
                    intent.putExtra("imGroupName", group.getGroupId());
                    intent.putExtra("courseInfo", courseInfo);
                    context.startActivity(intent);
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPostExecute(0);
            }
        }
    }

    /**
     * Forward requests send the pending items into the group. Otherwise the detail screen depends
     * on whether the group still has a default name: ConversationNewGroupDetailActivity when it
     * does, ConversationGroupDetailActivity when it does not.
     */
    private void startEmptyGroupActivity(EMGroup group) {
        Logger2.getLogger().log("startEmptyGroupActivity..");
        Intent intent;
        if (extras.getInt(ListRequestCodes.extraFrom2) == ListRequestCodes.requestCodeForward) {
            forwardMessages(group);
        } else {
            if (ConversationManager.isGroupNameDefault(group)) {
                intent = new Intent(context, ConversationNewGroupDetailActivity.class);
            } else {
                intent = new Intent(context, ConversationGroupDetailActivity.class);
            }
            intent.putExtra("imGroupName", group.getGroupId());
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Message bodies and attachments are forwarded separately, each through its own
     * ForwardMessageManager aimed at the group. Result 1 opens the target conversation and toasts
     * success, 2 toasts failure, and 6 toasts that the group is muted. Every result then reports
     * 1. With both lists non-empty the callback runs twice, and with both empty it never runs.
     */
    private void forwardMessages(EMGroup group) {
        final ArrayList messages = extras.getParcelableArrayList("chatMessageBodyList");
        if (messages != null && !messages.isEmpty()) {
            final ForwardMessageManager forwardManager = new ForwardMessageManager(context);
            forwardManager.setTargetGroup(group);
            forwardManager.forwardMessages(messages, new SimpleAsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        new ForwardManager().forwardConversation(context, forwardManager.getTarget());
                        ToastUtils2.show(context, context.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.show(context, context.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(context, "转发失败,该群聊已禁言");
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        }
        final List attachments = extras.getParcelableArrayList("attachmentList");
        if (attachments != null && !attachments.isEmpty()) {
            final ForwardMessageManager forwardManager = new ForwardMessageManager(context);
            forwardManager.setTargetGroup(group);
            forwardManager.forwardAttachments(attachments, new SimpleAsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        new ForwardManager().forwardConversation(context, forwardManager.getTarget());
                        ToastUtils2.show(context, context.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils2.show(context, context.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(context, "转发失败,该群聊已禁言");
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        }
    }

    /**
     * Asks for the soft keyboard with SHOW_IMPLICIT for the given view. The Activity provides the
     * InputMethodManager.
     */
    public void showKeyboard(Activity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A null view does nothing. Otherwise the keyboard is hidden using the view's window token.
     */
    public void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens a one-to-one chat only when the selection has no departments and no circles and one or
     * two people. With two people, entries whose uid equals the current user's are removed from
     * list_person. So [me, A] becomes [A] and opens a chat with A, while two other people stay two
     * and return false. The removal changes the shared selection for later calls.
     */
    private boolean tryStartSinglePersonChat() {
        // 先判断是否是在进行单聊
        if (!selectedPersons.list_dept.isEmpty()) {
            return false;
        }
        if (!selectedPersons.list_group.isEmpty()) {
            return false;
        }
        if (selectedPersons.list_person.isEmpty()) {
            return false;
        }
        if (selectedPersons.list_person.size() > 2) {
            return false;
        }

        String uid = AccountManager.getInstance().getCurrentAccount().getUid();

        // 单聊
        if (selectedPersons.list_person.size() > 1) {
            for (int i = 0; i < selectedPersons.list_person.size(); i++) {
                String personUid = selectedPersons.list_person.get(i).getUid();
                if (uid.equals(personUid)) {
                    selectedPersons.list_person.remove(i);
                }
            }
        }
        // Either more than one person is left, which means a group is needed, or exactly one
        // remains and that person is the chat partner.
        if (selectedPersons.list_person.size() > 1) {
            return false;
        }
        startPersonChat(selectedPersons.list_person.get(0));
        return true;
    }

    /**
     * When extras mark a forward through extraFrom2 or extraFrom, the pending items go to the
     * person. If attachments exist, forwardAll sends them together with the messages; otherwise
     * forwardMessages sends only the messages. Without a forward, ChattingActivity opens with the
     * extras, and onPostExecute(1) follows the start.
     */
    private void startPersonChat(ContactPersonInfo personInfo) {
        boolean isShareMsg = extras.getInt(ListRequestCodes.extraFrom2) == ListRequestCodes.requestCodeForward;
        boolean isShareCollection = extras.getInt(ListRequestCodes.extraFrom) == ListRequestCodes.requestCodeForward;
        if (isShareMsg || isShareCollection) {
            final ArrayList messages = extras.getParcelableArrayList("chatMessageBodyList");
            final List attachments = extras.getParcelableArrayList("attachmentList");
            if (attachments != null && !attachments.isEmpty()) {
                //转发视频、图片、音频、文件
                ForwardMessageManager forwardManager = new ForwardMessageManager(context);
                forwardManager.setTargetContact(personInfo);
                forwardManager.forwardAll(attachments, messages, buildForwardCallback(forwardManager));
            } else {
                //转发文本,链接或地址
                ForwardMessageManager forwardManager = new ForwardMessageManager(context);
                forwardManager.setTargetContact(personInfo);
                forwardManager.forwardMessages(messages, buildForwardCallback(forwardManager));
            }
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            // personInfo is added only for a real uid, meaning neither empty nor "-1".
            if (!(TextUtils.isEmpty(personInfo.getUid()) || TextUtils.equals(personInfo.getUid(), "-1"))) {
                extras.putParcelable("personInfo", personInfo);
            }
            intent.putExtras(extras);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (callback != null) {
                callback.onPostExecute(1);
            }
        }
    }

    /**
     * Turns forward result codes into feedback: 1 opens the target conversation and toasts
     * success, 2 toasts failure, 6 says the group is muted, and 7 says you cannot chat with
     * yourself. After any code, the outer callback receives 1.
     */
    private AsyncCallback buildForwardCallback(final ForwardMessageManager forwardManager) {
        AsyncCallback callback = new SimpleAsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result == (Integer) 1) {
                    new ForwardManager().forwardConversation(context, forwardManager.getTarget());
                    ToastUtils2.show(context, context.getString(R.string.forward_successful));
                } else if (result.equals(2)) {
                    ToastUtils2.show(context, context.getString(R.string.forward_failed));
                } else if (result.equals(6)) {
                    ToastUtils2.show(context, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils2.show(context, "不能跟自己聊天");
                }

                // The local variable named callback shadows the field, so the field is reached
                // through GroupChatCreator.this.
                if (GroupChatCreator.this.callback != null) {
                    GroupChatCreator.this.callback.onPostExecute((Integer) 1);
                }
            }
        };
        return callback;
    }

    /**
     * Ids of all selected departments, in selection order. Sent as deptids.
     */
    private JSONArray buildDeptIdArray() {
        JSONArray jsonArray = new JSONArray();
        for (ContactsDepartmentInfo dept : selectedPersons.list_dept) {
            jsonArray.put(dept.getId());
        }
        return jsonArray;
    }

    /**
     * Ids of all selected circles, in selection order. Sent as circleIds.
     */
    private JSONArray buildGroupIdArray() {
        JSONArray jsonArray = new JSONArray();
        for (Group group : selectedPersons.list_group) {
            jsonArray.put(group.getId());
        }
        return jsonArray;
    }

    /**
     * Uids of the selected people, skipping type 4 entries and empty uids. A uid of "-1" is kept,
     * so such a person also appears among the contact objects from buildPersonInfoArray.
     */
    private JSONArray buildUidArray() {
        JSONArray jsonArray = new JSONArray();
        for (ContactPersonInfo personInfo : selectedPersons.list_person) {
            if (personInfo.getType() == 4
                    || TextUtils.isEmpty(personInfo.getUid())) {
                continue;
            }
            jsonArray.put(personInfo.getUid());
        }
        return jsonArray;
    }

    /**
     * Covers the people that do not qualify as plain members: type 4, empty uid, or uid "-1". Each
     * becomes an object with email, phone and name, with the name also sent as nick. A
     * JSONException drops only that person.
     */
    private JSONArray buildPersonInfoArray() {
        JSONArray jsonArray = new JSONArray();
        for (ContactPersonInfo person : selectedPersons.list_person) {
            if (person.getType() != 4
                    && !TextUtils.isEmpty(person.getUid()) && !"-1".equals(person.getUid())) {
                continue;
            }
            JSONObject personJson = new JSONObject();
            try {
                personJson.put("email", person.getEmail());
                personJson.put("phone", person.getPhone());
                personJson.put("name", person.getName());
                personJson.put("nick", person.getName());
                jsonArray.put(personJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Uses the same filter as buildUidArray but joins puids. Two people give "p1,p2" because the
     * trailing comma is removed, and no qualifying people give "".
     */
    private String buildPuidString() {
        StringBuilder builder = new StringBuilder();
        for (ContactPersonInfo personInfo : selectedPersons.list_person) {
            if (personInfo.getType() == 4
                    || TextUtils.isEmpty(personInfo.getUid())) {
                continue;
            }
            builder.append(personInfo.getPuid());
            builder.append(",");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Walks the whole list and keeps the last id seen, so it returns the last selected
     * department's id, or "" when none is selected.
     */
    private String getLastDeptId() {
        String deptId = "";
        for (ContactsDepartmentInfo dept : selectedPersons.list_dept) {
            deptId = dept.getId();
        }
        return deptId;
    }

    /**
     * Sets showQRCode to 1 in the group config first. When that call returns, a caller whose
     * extraFrom equals requestCodeCreateOnly gets no screen and no onPostExecute. Otherwise
     * startEmptyGroupActivity runs and 1 is reported. A JSONException while building the config
     * reports 0.
     */
    private void openGroupDetail(ConversationManager conversationManager, EMGroup group) {
        JSONObject groupConfigParams = new JSONObject();
        try {
            groupConfigParams.put("showQRCode", 1);
            conversationManager.updateGroupConfig(group.getGroupId(), groupConfigParams, new SimpleAsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (extras.getInt(ListRequestCodes.extraFrom) == ListRequestCodes.requestCodeCreateOnly) {
                        return;
                    }
                    startEmptyGroupActivity(group);
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPostExecute(0);
            }
        }
    }

}
