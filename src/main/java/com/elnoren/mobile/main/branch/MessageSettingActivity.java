/*
 * Settings screen for message notifications, where each switch shows a state held locally or on a
 * server and, when toggled, writes that state back. The state is written locally, through the chat
 * or push handler, or through a network request. Initial states come from the SettingsPrefs
 * fields, PushStatus, the current account's rights bits and two presenter loads started from
 * initViews. Changes that can fail remotely are undone by setting the switch again with its
 * listener detached, so the undo does not fire another request. Switching detail notices off, and
 * switching WX notices either way, first asks for confirmation in an ActionSheet.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.notify.widget.NoticePopupRemindType;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.async.AsyncCallback;
import app.async.TaskCallback;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.account.profile.AccountApi;
import account.AccountMatcher;
import errors.ErrorMessages;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.base.lifecycle.BaseActivity;
import app.attachment.videoupload.ChatManager;
import app.push.PushMessageHandler;
import app.push.status.PushStatus;
import lib.study.mobile.settings.message.MessageSettingPresenter;
import app.core.main.profile.settings.SettingsPrefs;
import app.options.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Views and listeners are fields so the refresh helpers can detach and reattach the same listener
 * instance. One listener, newMsgCheckedListener, serves both the new-message and private-message
 * switches and tells them apart by identity.
 */
@NBSInstrumented
public class MessageSettingActivity extends BaseActivity {

    /**
     * Same object as this, set in onCreate; async callbacks use it as the Context for toasts, for
     * the destroyed-activity check and for SettingsPrefs writes.
     */
    public Activity activity;

    public CToolbar toolbar;
    public SwitchButton newMsgTipSwitch;
    public SwitchButton noticeDetailSwitch;
    public SwitchButton noticeDialogSwitch;
    public View wxNoticeLayout;
    public SwitchButton wxNoticeSwitch;
    public SwitchButton privateMessageSwitch;
    public View noticeManageLayout;

    public SwitchButton pushSwitch;
    /**
     * Visible only while the notice-dialog switch is checked, as set by
     * noticeDialogCheckedListener.
     */
    public NoticePopupRemindType noticePopupType;

    /**
     * Created in initSettingPresenter; every remote load and update of notice detail and WX notice
     * goes through it and reports back through a ResultCallback.
     */
    public MessageSettingPresenter settingPresenter;

    public NBSTraceUnit traceUnit;

    /**
     * 打开手机设置
     */
    private void openAppSettings() {
        Intent localIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own task rather than on
        // top of this one.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI tells the system whose details page to show, here this app's own.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        localIntent.setData(uri);
        startActivity(localIntent);
    }

    private void initNewMsgTip() {
        // zeroInt uses an inverted sense: 0 means the tip is on, matching applyNewMsgTip, which
        // writes 0 for checked.
        if (
                SettingsPrefs.zeroInt == 0) {
            newMsgTipSwitch.setChecked(true);
        } else {
            newMsgTipSwitch.setChecked(false);
        }

        // Returning true swallows the editor action whenever CommonUtils.isFastClick returns true;
        // otherwise the event passes on.
        newMsgTipSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });

        // Attached after setChecked so the initial state does not start a setOfflinePush call.
        newMsgTipSwitch.setOnCheckedChangeListener(newMsgCheckedListener);
    }

    private void initNoticeDialog() {
        // otherInt also uses 0 for on, the same encoding saveNoticeDialog writes.
        noticeDialogSwitch.setChecked(SettingsPrefs.otherInt == 0);
        noticeDialogSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        // Attached last so the initial setChecked neither saves the setting nor changes
        // noticePopupType.
        noticeDialogSwitch.setOnCheckedChangeListener(noticeDialogCheckedListener);
    }

    private void initNoticeDetail() {
        // oneInt has the opposite sense to zeroInt: 0 means detail notices are off.
        if (
                SettingsPrefs.oneInt == 0) {
            noticeDetailSwitch.setChecked(false);
        } else {
            noticeDetailSwitch.setChecked(true);
        }
        noticeDetailSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });

        noticeDetailSwitch.setOnCheckedChangeListener(noticeDetailCheckedListener);
    }

    private void initPush() {
        // PushStatus holds 1 for enabled and anything else counts as disabled; pushCheckedListener
        // writes 1 or 0.
        if (PushStatus.getStatus(this) == 1) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }
        pushSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        pushSwitch.setOnCheckedChangeListener(pushCheckedListener);
    }

    /**
     * 刷新接收私信开关
     */
    private void refreshPrivateMessageSwitch() {
        // Detached first so setting the switch from account data does not send updateUserRights
        // again.
        privateMessageSwitch.setOnCheckedChangeListener(null);
        // Checked when bit 0x80 of the current account's rights is clear; e.g. rights 0x81 gives
        // 0x81 & 0x80 = 0x80, so the switch shows off.
        boolean checked = (AccountManager.getInstance().getCurrentAccount().getRights() & 0x00000080) != 0x00000080;
        privateMessageSwitch.setChecked(checked);
        privateMessageSwitch.setOnCheckedChangeListener(newMsgCheckedListener);
    }

    /**
     * Re-reads zeroInt into the switch without triggering setOfflinePush; used to undo a failed or
     * cancelled change.
     */
    private void refreshNewMsgTip() {
        newMsgTipSwitch.setOnCheckedChangeListener(null);
        if (
                SettingsPrefs.zeroInt == 0) {
            newMsgTipSwitch.setChecked(true);
        } else {
            newMsgTipSwitch.setChecked(false);
        }
        newMsgTipSwitch.setOnCheckedChangeListener(newMsgCheckedListener);
    }

    /**
     * Resets the detail switch from oneInt with its listener detached; used after a cancelled
     * confirmation, a failed update, or a successful initial load.
     */
    private void refreshNoticeDetail() {
        noticeDetailSwitch.setOnCheckedChangeListener(null);
        if (
                SettingsPrefs.oneInt == 0) {
            noticeDetailSwitch.setChecked(false);
        } else {
            noticeDetailSwitch.setChecked(true);
        }
        noticeDetailSwitch.setOnCheckedChangeListener(noticeDetailCheckedListener);
    }

    private void applyNewMsgTip(boolean isChecked) {
        // Stored inverted: checked gives 0 and unchecked gives 1, the sense initNewMsgTip and
        // refreshNewMsgTip read.
        int state = !isChecked ? 1 : 0;
        // The static field is updated with the persisted value so later refreshes in this process
        // read the new state.
        SettingsPrefs.zeroInt = state;
        // The key is per account: the base key with the current uid appended.
        SettingsPrefs.setIntSetting(activity, SettingsPrefs.newMsgStateKey + AccountManager.getInstance().getCurrentAccount().getUid(), state);
        // The setting is stored even when the activity is gone; only the toast is skipped.
        if (CommonUtils2.isActivityDestroyed(activity)) {
            return;
        }
        String tip;
        if (isChecked) {
            tip = getString(R.string.setting_checkbox_tip_open);
        } else {
            tip = getString(R.string.setting_checkbox_tip_close);
        }
        ToastUtils2.showShort(activity, tip);
    }

    private void updateNoticeDetail(final boolean isChecked) {
        // Unlike the local flags, the remote detail state is sent as 1 for on and 0 for off.
        int state = isChecked ? 1 : 0;
        settingPresenter.setNoticeDetail(getApplicationContext(), state, new MessageSettingPresenter.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                updateNoticeDetailResult(responseResult);
            }
        });
    }

    private void saveNoticeDialog(boolean isChecked) {
        // Same inverted encoding and per-uid key suffix as applyNewMsgTip; this write never
        // contacts a server.
        int state = !isChecked ? 1 : 0;
        SettingsPrefs.otherInt = state;
        SettingsPrefs.setIntSetting(this, SettingsPrefs.noticeDialogStateKey + AccountManager.getInstance().getCurrentAccount().getUid(), state);
    }

    /**
     * Sets the loaded state before attaching the listener so the initial load does not open a
     * confirmation sheet.
     */
    private void setWxNoticeChecked(boolean checked) {
        wxNoticeSwitch.setChecked(checked);
        wxNoticeSwitch.setOnCheckedChangeListener(wxNoticeCheckedListener);
    }

    private void setWxNoticeRemote(final boolean checked) {
        // checked is captured so updateWxNoticeResult can choose its message and undo the switch
        // on failure.
        settingPresenter.setWxNotice(checked ? 1 : 0, new MessageSettingPresenter.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                updateWxNoticeResult(responseResult, checked);
            }
        });
    }

    /**
     * Only the open item applies the change; cancelling re-reads the stored state into the switch.
     */
    private void confirmNewMsgTipOpen(final boolean state) {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.init(this, buildOpenItems(), getString(R.string.msg_distub_tip), false);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String which) {
                // The choice is matched by title text, so this comparison and the item from
                // buildOpenItems must use the same string resource.
                if (StringUtils3.isEqual(which, getString(R.string.msg_disturb_open))) {
                    applyNewMsgTip(state);
                }
            }

            @Override
            public void onCancel() {
                refreshNewMsgTip();
            }
        });
        actionSheet.show(findViewById(R.id.parentView));
    }

    /**
     * Asked only when detail notices are being switched off; cancelling restores the switch from
     * oneInt.
     */
    private void confirmNoticeDetailClose(final boolean state) {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.init(this, buildCloseItems(), getString(R.string.msg_notice_tip), false);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String which) {
                if (StringUtils3.isEqual(which, getString(R.string.msg_notice_close))) {
                    updateNoticeDetail(state);
                }
            }

            @Override
            public void onCancel() {
                refreshNoticeDetail();
            }
        });
        actionSheet.show(findViewById(R.id.parentView));
    }

    /**
     * Cancelling flips the switch back to !state without firing the listener, since no request was
     * sent.
     */
    private void confirmWxNoticeClose(final boolean state) {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.init(this, buildCloseItems(), getString(R.string.msg_WXNotice_close_tip), false);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String which) {
                if (StringUtils3.isEqual(which, getString(R.string.msg_notice_close))) {
                    setWxNoticeRemote(state);
                }
            }

            @Override
            public void onCancel() {
                setWxNoticeCheckedSilently(!state);
            }
        });
        actionSheet.show(findViewById(R.id.parentView));
    }

    /**
     * Mirror of confirmWxNoticeClose with the open item and text; state is true here.
     */
    private void confirmWxNoticeOpen(final boolean state) {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.init(this, buildOpenItems(), getString(R.string.msg_wxNotice_open_tip), false);
        actionSheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String which) {
                if (StringUtils3.isEqual(which, getString(R.string.msg_disturb_open))) {
                    setWxNoticeRemote(state);
                }
            }

            @Override
            public void onCancel() {
                setWxNoticeCheckedSilently(!state);
            }
        });
        actionSheet.show(findViewById(R.id.parentView));
    }

    /**
     * Detach, set, reattach: this changes the switch in code without the change being handled as a
     * user toggle.
     */
    private void setWxNoticeCheckedSilently(boolean checked) {
        wxNoticeSwitch.setOnCheckedChangeListener(null);
        wxNoticeSwitch.setChecked(checked);
        wxNoticeSwitch.setOnCheckedChangeListener(wxNoticeCheckedListener);
    }

    /**
     * Branches on buttonView: the new-message switch goes through the chat service, the
     * private-message switch through the account API.
     */
    public CompoundButton.OnCheckedChangeListener newMsgCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (buttonView == newMsgTipSwitch) {
                // The local setting is written only after the chat service reports success; the
                // result is cast to Boolean, so the callback must deliver one.
                ChatManager.setOfflinePush(isChecked, new TaskCallback() {

                    @Override
                    public void onPostExecute(Object result) {
                        boolean suc = (Boolean) result;
                        if (suc) {
                            applyNewMsgTip(isChecked);
                        } else {
                            if (CommonUtils2.isActivityDestroyed(activity)) {
                                return;
                            }
                            // On failure the switch is rolled back to the unchanged zeroInt.
                            refreshNewMsgTip();
                            ToastUtils2.showShort(activity, "操作失败，请重试");
                        }
                    }
                });
            } else if (buttonView == privateMessageSwitch) {//接收私信
                // Disabled until a success or error arrives so a second toggle cannot send another
                // request in flight; a resource that is neither leaves the switch disabled.
                buttonView.setEnabled(false);

                // Sends 128 for the current uid, the same bit 0x80 that
                // refreshPrivateMessageSwitch reads.
                ApiClient.forBaseUrl("https://api.example/").create(AccountApi.class)
                        .updateUserRights(AccountManager.getInstance().getCurrentAccount().getUid(), 128L).observe(MessageSettingActivity.this,
                        new Observer<Resource2<DataModel<String>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<DataModel<String>> resource) {
                                if (resource.isSuccess()) {//请求完成
                                    buttonView.setEnabled(true);

                                    // Only a result of 1 counts as applied; any other result
                                    // resets the switch from the unchanged local rights.
                                    if (resource.data != null
                                            && resource.data.getResult() == 1) {
                                        AccountManager.getInstance().updateAccount(new AccountMatcher() {
                                            @Override
                                            public boolean matches(Account account) {
                                                // 切换私信权限位
                                                int rights = account.getRights();
                                                // Flips bit 0x80 in the local account: rights 0x80
                                                // (128) becomes 0, and rights 5 becomes 133. The
                                                // switch already shows the new value, so no refresh
                                                // follows.
                                                int rights_new = (rights & 0x00000080) == 0x00000080 ? rights - 128 : rights + 128;
                                                account.setRights(rights_new);
                                                return true;
                                            }
                                        });

                                    } else {
                                        refreshPrivateMessageSwitch();
                                    }

                                } else if (resource.isError()) {//出错
                                    buttonView.setEnabled(true);

                                    // ErrorMessages turns the error into user text; the switch is
                                    // then rolled back from the local rights.
                                    ToastUtils2.show(MessageSettingActivity.this, ErrorMessages.toUserMessage(resource.error));

                                    refreshPrivateMessageSwitch();
                                }
                            }
                        });
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener noticeDialogCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saved before the visibility update; the listener fires after the change, so
            // isChecked() here equals isChecked.
            saveNoticeDialog(isChecked);
            if (noticeDialogSwitch.isChecked()) {
                noticePopupType.setVisibility(View.VISIBLE);
            } else {
                noticePopupType.setVisibility(View.GONE);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener pushCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 1 or 0 is written to PushStatus, then the push handler is registered with the
            // application, or unregistered with no callback.
            if (isChecked) {
                PushStatus.setStatus(MessageSettingActivity.this, 1);
                PushMessageHandler.getInstance().register(getApplication());
            } else {
                PushStatus.setStatus(MessageSettingActivity.this, 0);
                PushMessageHandler.getInstance().unregister((Context) getApplication(), (AsyncCallback) (null));
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener noticeDetailCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning detail notices on goes straight to the server; turning them off asks first.
            if (isChecked) {
                updateNoticeDetail(isChecked);
            } else {
                confirmNoticeDetailClose(isChecked);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener wxNoticeCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both directions ask first; the remote call is made only from the sheet's confirm
            // item.
            if (isChecked) {
                confirmWxNoticeOpen(isChecked);
            } else {
                confirmWxNoticeClose(isChecked);
            }
        }
    };

    /**
     * One red item whose title is also the key the close sheets compare against.
     */
    private List<BottomItem> buildCloseItems() {
        List<BottomItem> stopLists = new ArrayList<BottomItem>();
        BottomItem bottomItem = new BottomItem();
        bottomItem.setTitle(getString(R.string.msg_notice_close));
        bottomItem.setTextColor(Color.parseColor("#FF3B30"));
        stopLists.add(bottomItem);
        return stopLists;
    }

    /**
     * One red item whose title is the key confirmNewMsgTipOpen and confirmWxNoticeOpen compare
     * against.
     */
    private List<BottomItem> buildOpenItems() {
        List<BottomItem> stopLists = new ArrayList<BottomItem>();
        BottomItem bottomItem = new BottomItem();
        bottomItem.setTitle(getString(R.string.msg_disturb_open));
        bottomItem.setTextColor(Color.parseColor("#FF3B30"));
        stopLists.add(bottomItem);
        return stopLists;
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        newMsgTipSwitch = (SwitchButton) findViewById(R.id.cbNewMsgTip);
        noticeDetailSwitch = (SwitchButton) findViewById(R.id.cbNoticeDetail);
        noticeDialogSwitch = (SwitchButton) findViewById(R.id.cbNoticeDialog);
        wxNoticeLayout = findViewById(R.id.rlWXNotice);
        wxNoticeSwitch = (SwitchButton) findViewById(R.id.cbWXNotice);
        privateMessageSwitch = (SwitchButton) findViewById(R.id.cbReceivePrivateMessage);
        // Fills the private-message switch from the account rights and attaches its listener.
        refreshPrivateMessageSwitch();
        privateMessageSwitch.setOnCheckedChangeListener(newMsgCheckedListener);
        noticeManageLayout = findViewById(R.id.rlNoticeManage);
        noticePopupType = (NoticePopupRemindType) findViewById(R.id.noticePopupType);
        pushSwitch = (SwitchButton) findViewById(R.id.cbPush);
        toolbar.setTitle(R.string.new_message_tip);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the left action closes the screen; other toolbar actions are ignored.
                if (v == MessageSettingActivity.this.toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
        // Each init sets its switch before attaching its listener. The presenter is created after
        // the view lookups because its callbacks use noticeDetailSwitch and wxNoticeLayout.
        initNewMsgTip();
        initNoticeDetail();
        initPush();
        initNoticeDialog();
        initSettingPresenter();
        noticeManageLayout.setOnClickListener(new NoticeManageClickListener());
    }

    private void initSettingPresenter() {
        settingPresenter = new MessageSettingPresenter();
        // On result 1 the detail switch is re-read from oneInt; other results leave the value set
        // by initNoticeDetail.
        settingPresenter.loadNoticeDetail(getApplicationContext(), new MessageSettingPresenter.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                refreshNoticeDetailOnResult(responseResult);
            }
        });
        // A failed or null result hides the whole WX row.
        settingPresenter.loadWxNotice(new MessageSettingPresenter.ResultCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                renderWxNotice(responseResult);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initViews, so the traced span covers
        // layout inflation and view setup.
        NBSTraceEngine.startTracing(MessageSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_setting);
        // Must come before initViews, whose listeners and callbacks use activity.
        activity = this;
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refreshNoticeDetailOnResult(ResponseResult responseResult) {
        if (responseResult.getResult() == 1) {
            refreshNoticeDetail();
        }
    }

    private void renderWxNotice(ResponseResult<WXNoticeResult> responseResult) {
        // Hides the row when the load fails; with result 1 but no data, the row stays visible and
        // the switch is left untouched.
        if (responseResult == null || responseResult.getResult() != 1) {
            wxNoticeLayout.setVisibility(View.GONE);
            return;
        }
        WXNoticeResult wxNoticeResult = responseResult.getData();
        if (wxNoticeResult != null) {
            // Remind state 1 means checked; the listener is attached only here.
            setWxNoticeChecked(wxNoticeResult.getRemindState() == 1);
        }
    }

    private void updateNoticeDetailResult(ResponseResult responseResult) {
        String tip;
        // The toast follows the switch, which already shows the new value.
        if (responseResult.getResult() == 1) {
            if (noticeDetailSwitch.isChecked()) {
                tip = getString(R.string.setting_checkbox_tip_open);
            } else {
                tip = getString(R.string.setting_checkbox_tip_close);
            }
            ToastUtils2.showShort(activity, tip);
        } else {
            // On failure the server's message is preferred. Otherwise a local open or close
            // failure text is chosen from the switch's attempted state, which is not yet reverted,
            // and only then is the switch rolled back.
            tip = responseResult.getMsg();
            if (StringUtils2.isEmpty(tip)) {
                if (noticeDetailSwitch.isChecked()) {
                    tip = getString(R.string.setting_checkbox_open_fail);
                } else {
                    tip = getString(R.string.setting_checkbox_close_fail);
                }
            }
            refreshNoticeDetail();
            ToastUtils2.showShort(activity, tip);
        }
    }

    private void updateWxNoticeResult(ResponseResult<WXNoticeResult> responseResult, boolean checked) {
        String tip;
        // Success uses getMsg, while failure below uses getErrorMsg.
        if (responseResult.getResult() == 1) {
            tip = responseResult.getMsg();
            WXNoticeResult data = responseResult.getData();
            // With no server message, the toast reports the remind state returned by the server,
            // or the requested one when the server returns no data.
            if (StringUtils3.isEmpty(tip)) {
                if (data != null ? data.getRemindState() == 1 : checked) {
                    tip = getString(R.string.setting_wx_checkbox_tip_open);
                } else {
                    tip = getString(R.string.setting_wx_checkbox_tip_close);
                }
            }
            ToastUtils2.showShort(activity, tip);
        } else {
            // The fallback text depends on the requested state; e.g. a failed request to turn on
            // shows the open-failure text, and the switch returns to off.
            tip = responseResult.getErrorMsg();
            if (StringUtils2.isEmpty(tip)) {
                if (checked) {
                    tip = getString(R.string.setting_wx_checkbox_open_fail);
                } else {
                    tip = getString(R.string.setting_wx_checkbox_close_fail);
                }
            }
            setWxNoticeCheckedSilently(!checked);
            ToastUtils2.showShort(activity, tip);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin and end markers bracket super, so the instrumentation covers the framework's own
        // work.
        NBSAppInstrumentation.activityRestartBeginIns(MessageSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MessageSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told before super, so it records the start and stop transitions of
        // this screen.
        NBSApplicationStateMonitor.getInstance().activityStarted(MessageSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MessageSettingActivity.class.getName());
        super.onStop();
    }

    /**
     * Inner class so onClick can compare against noticeManageLayout and call openAppSettings.
     */
    @NBSInstrumented
    public class NoticeManageClickListener implements View.OnClickListener {

        public NoticeManageClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Enter and exit calls bracket the handler, so the click record covers
            // openAppSettings.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == noticeManageLayout) {
                openAppSettings();
            }
            NBSActionInstrumentation.onClickEventExit();

        }
    }
}
