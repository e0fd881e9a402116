/*
 * Full-screen popup listing the send channels email, sms, call, app and wx, plus cancel. A tapped
 * channel closes the window and calls the matching SendMenuListener method when a listener is set.
 * While the object is being built, loadRemindSettings reads the ds and noticeId_s preferences. If
 * the network is up and the user is not a guest, it requests the current account's send
 * permissions from NoticeApi. The observer turns on each channel that response allows, along with
 * its divider; when the response allows none, it hides every channel and shows a test item. The
 * context has to be a LifecycleOwner, since it is cast to one to observe that request.
 */
package notice.popup;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.image3.PreferenceUtils;
import app.notice.api.NoticeApi;
import app.util2.ToastUtils2;

@NBSInstrumented
public class NotifySendMenu extends PopupWindow implements View.OnClickListener {
    public TextView emailItem;
    public TextView smsItem;
    public TextView callItem;
    public TextView appItem;
    public TextView wxItem;
    public TextView testItem;
    public TextView cancelItem;
    /**
     * Dividers under the email, sms, call and app items; each is switched on only together with
     * its item, and wx has no divider.
     */
    public View emailDivider;
    public View smsDivider;
    public View callDivider;
    public View appDivider;
    public View contentView;
    public SendMenuListener listener;
    public Context context;

    public interface SendMenuListener {
        void onEmailSelected();

        void onSmsSelected();

        void onCallSelected();

        void onWxSelected();

        void onAppSelected();

        void onCancel();
    }

    public NotifySendMenu(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.create_notify_menu, null);
        emailItem = (TextView) contentView.findViewById(R.id.btn_save_email);
        // The sms item is found by the generic btnSave id.
        smsItem = (TextView) contentView.findViewById(R.id.btnSave);
        callItem = (TextView) contentView.findViewById(R.id.btnSave_call);
        appItem = (TextView) contentView.findViewById(R.id.btnSave_app);
        wxItem = (TextView) contentView.findViewById(R.id.btnSave_wx);
        cancelItem = (TextView)
                contentView.findViewById(com.elnoren.ocr.R.id.btnCancel);
        // Shown only when the server allows no channel; no click listener is set on it.
        testItem = (TextView)
                contentView.findViewById(R.id.tv_test);
        emailDivider = contentView.findViewById(R.id.divider_email);
        smsDivider = contentView.findViewById(R.id.divider_sms);
        callDivider = contentView.findViewById(R.id.divider_call);
        appDivider = contentView.findViewById(R.id.divider_app);
        emailItem.setOnClickListener(this);
        smsItem.setOnClickListener(this);
        callItem.setOnClickListener(this);
        appItem.setOnClickListener(this);
        wxItem.setOnClickListener(this);
        cancelItem.setOnClickListener(this);
        contentView.setOnClickListener(this);
        // The visibility changes are applied inside the observer whenever it delivers a result,
        // not at this call.
        loadRemindSettings();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every channel branch closes the popup before notifying, so a callback runs with the menu
        // already gone.
        if (v.equals(emailItem)) {
            dismiss();
            if (listener != null)
                listener.onEmailSelected();
        } else if (v.equals(smsItem)) {
            dismiss();
            if (listener != null)
                listener.onSmsSelected();
        } else if (v.equals(cancelItem)) {
            dismiss();
            if (listener != null)
                listener.onCancel();
        } else if (v.equals(callItem)) {
            dismiss();
            if (listener != null)
                listener.onCallSelected();
        } else if (v.equals(appItem)) {
            dismiss();
            if (listener != null)
                listener.onAppSelected();
        } else if (v.equals(wxItem)) {
            dismiss();
            if (listener != null)
                listener.onWxSelected();
        }
        else if (v.equals(contentView)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void loadRemindSettings() {
        // ds only chooses the request type: any non-empty ds sends type "14", and otherwise type
        // stays null. noticeId_s is sent exactly as read, which is null when unset.
        String ds = PreferenceUtils.getString(context, "ds", null);
        String noticeId_s = PreferenceUtils.getString(context, "noticeId_s", null);
        // Both the network check and the guest check return before any request, so the items keep
        // their layout visibility.
        if (!StringUtils2.isNetworkAvailable(context)) {
            ToastUtils2.showNoNetwork(context);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            return;
        }
        String type = null;
        if (!TextUtils.isEmpty(ds)) {
            type = "14";
        }
        // The context is cast to LifecycleOwner, so a context that is not one throws
        // ClassCastException here.
        ApiClient.withBaseUrl("https://notice.example/").create(NoticeApi.class)
                .getNoticeSendAuth(AccountManager.getInstance().getCurrentAccount().getPuid(), type, noticeId_s)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<NoticeSendAuthInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeSendAuthInfo>> resource) {
                        // A successful resource whose result is 1 sets visibility; any other
                        // result shows the server's error message in a toast.
                        if (resource.isSuccessful()) {
                            TData<NoticeSendAuthInfo> testDataTData = resource.data;
                            if (testDataTData == null) return;
                            int result = testDataTData.getResult();
                            if (result == 1) {
                                NoticeSendAuthInfo noticeSendauthInfo = testDataTData.getData();
                                // A flag of 1 makes an item visible, and any other value leaves it
                                // unchanged; only the all-zero case below hides items.
                                if (noticeSendauthInfo.getShowEmailRemindSet() == 1) {
                                    emailItem.setVisibility(View.VISIBLE);
                                    emailDivider.setVisibility(View.VISIBLE);
                                }
                                if (noticeSendauthInfo.getShowSmsRemindSet() == 1) {
                                    smsItem.setVisibility(View.VISIBLE);
                                    smsDivider.setVisibility(View.VISIBLE);
                                }
                                if (noticeSendauthInfo.getShowVoiceRemindSet() == 1) {
                                    callItem.setVisibility(View.VISIBLE);
                                    callDivider.setVisibility(View.VISIBLE);
                                }
                                if (noticeSendauthInfo.getShowAppRemindSet() == 1) {
                                    appItem.setVisibility(View.VISIBLE);
                                    appDivider.setVisibility(View.VISIBLE);
                                }
                                if (noticeSendauthInfo.getShowWxRemindSet() == 1) {
                                    wxItem.setVisibility(View.VISIBLE);
                                }
                                // The channels are forced GONE and the test item shown only when
                                // all five flags are exactly 0. Flags 0,0,0,0,2 fall through, so
                                // nothing is hidden. The dividers are not touched in this case.
                                if (noticeSendauthInfo.getShowEmailRemindSet() == 0 &&
                                        noticeSendauthInfo.getShowSmsRemindSet() == 0 &&
                                        noticeSendauthInfo.getShowVoiceRemindSet() == 0 &&
                                        noticeSendauthInfo.getShowAppRemindSet() == 0 &&
                                        noticeSendauthInfo.getShowWxRemindSet() == 0) {
                                    emailItem.setVisibility(View.GONE);
                                    smsItem.setVisibility(View.GONE);
                                    callItem.setVisibility(View.GONE);
                                    appItem.setVisibility(View.GONE);
                                    wxItem.setVisibility(View.GONE);
                                    testItem.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtils2.showMessage(context, testDataTData.getErrorMsg());
                            }
                        } else {
                            // A failed resource shows a message only when it is an error with a
                            // non-null error; any other state is ignored.
                            if (resource.isError() && resource.error != null) {
                                ToastUtils2.showMessage(context, resource.error.getMessage());
                            }
                        }
                    }
                });
    }

    public void setListener(SendMenuListener listener) {
        this.listener = listener;
    }
}
