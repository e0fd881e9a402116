/*
 * Turns a parsed invite-code response into app actions. handleResult switches on the numeric
 * result: it updates the stored account or the invite-code list, hands over to not-logged-in
 * handling, shows the server message as a toast, and reports to an optional Callback2. Result 0
 * goes to handleError, which branches again on the error code. The three public helpers act on
 * data a callback receives: loginWithInviteCode starts the invite-code login, openWebViewer opens
 * a web page, and startValidateCode opens a profile screen.
 */
package app.invitecode.popup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResultData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import account.AccountMatcher;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.ToastUtils2;

public class InviteCodeResultHandler {

    /**
     * callback may be null, and every branch checks it before use, so with null only the account,
     * invite-code and toast side effects happen; a result outside 0 to 6 matches no case and does
     * nothing.
     */
    public void handleResult(InviteCodeResult result, Callback2 callback) {

        // No Context is passed in, so toasts use the application taken from the lifecycle manager.
        Application application = AppLifecycleManager.getInstance().getApplication();

        int type = result.getResult();

        switch (type) {
            case 0:
                handleError(result, callback);
                break;

            case 1:
                // Only the nested home config is optional here; without it there is no account
                // update or toast, but onFinished still fires.
                InviteCode inviteCode = result.getData().getHomeConfig();
                if (inviteCode != null) {
                    // The matcher returns true for whatever account it is given and sets the
                    // invite code as a side effect, so every account updateAccount applies it to
                    // is changed.
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account account) {
                            account.setInvitecode(inviteCode.getDwcode());
                            return true;
                        }
                    });
                    ToastUtils2.show(application, result.getMsg());
                }
                if (callback != null) {
                    callback.onFinished();
                }
                break;

            case 2:
                InviteCode inviteCodeJoined = result.getData().getHomeConfig();
                if (inviteCodeJoined != null) {
                    // The code saved through saveHoldCode is cleared before the joined code is
                    // registered with InviteCodeManager.
                    InviteCodeMenu.saveHoldCode(null);
                    InviteCodeManager.getInstance().addInviteCode(application, inviteCodeJoined);
                    ToastUtils2.show(application, result.getMsg());
                }
                if (callback != null) {
                    // onJoined runs before onFinished, so the listener gets the joined data before
                    // the flow is marked as ended.
                    callback.onJoined(result.getData());
                    callback.onFinished();
                }
                break;

            case 3:
                // Result 3 sends no callback at all, not even onFinished.
                AccountManager.getInstance().handleNotLoggedIn();
                break;

            case 4:
                if (callback != null) {
                    callback.onBound(result.getData());
                    callback.onFinished();
                }
                break;

            case 5:
                if (callback != null) {
                    // Result 5 reports the pending data without onFinished, leaving the caller's
                    // flow open.
                    callback.onPending(result.getData());
                }
                break;

            case 6:
                // Result 6 acts only when bizType is 1; any other bizType, or a null callback,
                // ignores the response.
                if (result.getData().getBizType() == 1 && callback != null) {
                    callback.onValidateParams(result.getData().getParams());
                }
        }
    }

    /**
     * Codes -2, -3 and -4 each get their own handling; any other code, including 0 when the server
     * sent none, only shows the message and never calls the callback.
     */
    private void handleError(InviteCodeResult result, Callback2 callback) {
        Application application = AppLifecycleManager.getInstance().getApplication();

        int errorCode = result.getErrorCode();
        // The data passed to onRetry comes from the error's msg object and is null when the server
        // sent none.
        if (errorCode == -2) {
            if (callback != null) {
                callback.onRetry(result.getData());
                callback.onFinished();
            }
        } else if (errorCode == -3) {
            ToastUtils2.show(application, result.getErrorMsg());
            if (callback != null) {
                callback.onFinished();
            }
            AccountManager.getInstance().logout();
        } else if (errorCode == -4) {
            ToastUtils2.show(application, result.getErrorMsg());
            if (callback != null) {
                callback.onFinished();
            }
        } else {
            String errorMsg = result.getErrorMsg();
            if (errorMsg == null) {
                errorMsg = "";
            }
            ToastUtils2.show(application, errorMsg);
        }
    }

    /**
     * Builds an Account holding only the new uid, dxfid and school name, then passes it with the
     * login id and phone to InviteCodeManager; the numeric newfid becomes text by concatenation,
     * for example 1024 gives "1024".
     */
    public void loginWithInviteCode(Activity activity, InviteCodeResultData data, String phone) {
        Account account = new Account();
        account.setUid("" + data.getNewfid());
        account.setDxfid(data.getNewdxfid());
        account.setSchoolname(data.getNewfname());
        InviteCodeManager.getInstance().startValidInvitationCode(activity, account, data.getLoginid(), phone);
    }

    /**
     * Null data does nothing. toolbarType picks the screen (2 selects WebAppCommonViewer, any
     * other value WebAppViewerActivity) and is also passed on as the client-tool setting.
     */
    public void openWebViewer(Activity activity, InviteCodeResultData data) {
        if (data != null) {
            int toolbarType = data.getToolbarType();
            Intent intent = new Intent();
            if (toolbarType == 2) {
                intent.setClass(activity, WebAppCommonViewer.class);
            } else {
                intent.setClass(activity, WebAppViewerActivity.class);
            }
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUseClientTool(toolbarType);
            webViewerParams.setUrl(data.getUrl());
            webViewerParams.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", webViewerParams);
            activity.startActivity(intent);

            // An abandonFlag of 1 finishes the calling activity after the web viewer has been
            // started.
            if (data.getAbandonFlag() == 1) {
                activity.finish();
            }
        }
    }

    /**
     * An id of 0 counts as absent and is passed as null; for example puid 0 and uid 77 give fid
     * null and uid "77".
     */
    public void startValidateCode(Activity activity, ValidateCodeParams params) {
        String fid = null;
        if (params.getPuid() != 0) {
            fid = "" + params.getPuid();
        }
        String uid = null;
        if (params.getUid() != 0) {
            uid = "" + params.getUid();
        }
        Intent intent = ProfileIntents.createProfileIntentForIds(activity, fid, uid);
        activity.startActivity(intent);
    }

    /**
     * onFinished ends a flow and follows onJoined, onBound and onRetry, but is never sent after
     * onPending or onValidateParams.
     */
    public interface Callback2 {
        void onJoined(InviteCodeResultData data);

        void onBound(InviteCodeResultData data);

        void onPending(InviteCodeResultData data);

        void onRetry(InviteCodeResultData data);

        void onValidateParams(ValidateCodeParams params);

        void onFinished();
    }

}
