/*
 * Handles an invitation-code request from the web page by either opening the native code-entry
 * screen or checking the given code and acting on the verdict. onInvoke parses the JSON inside a
 * TaskRunner task, and the check result comes back through an Observer to handleResult.
 * handleResult branches on the result value to open a validation screen, log out, show messages,
 * store the new code on the account, add an active code and go home, handle a logged-out state, or
 * open a completion screen. Going home clears activities above MainTabActivity and posts a
 * ReturnToMainEvent on EventBus, which also happens when request 889 returns RESULT_OK.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.util.TaskRunner;
import app.util.ThrowingRunnable;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.mobile.main.home.event.ReturnToMainEvent;

import account.AccountMatcher;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.util2.ToastUtils2;

@Protocol(name = "CLIENT_CHANGE_CODE")
public class ChangeCodeProtocol extends BaseProtocol {
    /**
     * Kept so the static getHostActivity can reach the activity given to the constructor.
     */
    public Activity hostActivity;

    public ChangeCodeProtocol(Activity activity, WebClient client) {
        super(activity, client);
        hostActivity = activity;
    }

    private void returnToMain() {
        // 跳转到首页
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        }
        EventBus.getDefault().post(new ReturnToMainEvent());
    }

    @Override
    public void onInvoke(String s) {
        TaskRunner.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // A parse failure throws out of run, so TaskRunner receives the error.
                JSONObject json = new JSONObject(s);
                final String code = json.optString("incode");
                int type = json.optInt("type");

                int showInput = json.optInt("showInput");
                // showInput 1 opens the entry screen and ignores any incode sent with it.
                if (showInput == 1) {
                    InviteCodeManager.getInstance().startInvitationCode(getActivity());
                } else if (StringUtils2.isNotEmpty(code)) {
                    InviteCodeManager.getInstance().fetchInviteCodeResult(getFragment(), code, -1, type, 0, new Observer<Resource2<InviteCodeResult>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                            // Only successful resources reach handleResult; other states are
                            // ignored here.
                            if (resource.isSuccess()) {
                                handleResult(code, resource.data);
                            }
                        }
                    });
                } else {
                    // An empty or missing incode only shows this toast, through the stored host
                    // activity.
                    ToastUtils2.showToast(getHostActivity(ChangeCodeProtocol.this), "邀请码为空");
                }
            }
        });
    }

    private void handleResult(final String code, final InviteCodeResult result) {
        // The result value picks the branch; values outside 0 to 4 do nothing.
        int type = result.getResult();
        if (type == 0) {
            int errorCode = result.getErrorCode();
            // Builds an account from the returned new id, dxfid and school name, with the numeric
            // id turned into a string for setUid, then opens validation with the login id and
            // code.
            if (errorCode == -2) {
                Account newAccount = new Account();
                newAccount.setUid(result.getData().getNewfid() + "");
                newAccount.setDxfid(result.getData().getNewdxfid());
                newAccount.setSchoolname(result.getData().getNewfname());
                InviteCodeManager.getInstance().startValidInvitationCode(getActivity(), newAccount,
                        result.getData().getLoginid(), code);
            } else if (errorCode == -3) {
                ToastUtils2.show(getFragment().getContext(), result.getErrorMsg());
                // Shows the server message, then logs the user out.
                AccountManager.getInstance().logout();
            } else if (errorCode == -4) {
                ToastUtils2.show(getFragment().getContext(), result.getErrorMsg());
            } else {
                // Any other error code falls back to a fixed message when the server sends none.
                String msg = result.getErrorMsg();
                if (msg == null) {
                    msg = "邀请码验证失败";
                }
                ToastUtils2.show(getFragment().getContext(), msg);
            }
        } else if (type == 1) {
            final InviteCode inviteCode = result.getData().getHomeConfig();
            // The matcher writes the new code onto the account it receives and returns true to
            // accept it.
            AccountManager.getInstance().updateAccount(new AccountMatcher() {
                @Override
                public boolean matches(Account account) {
                    account.setInvitecode(inviteCode.getDwcode());
                    return true;
                }
            });
            ToastUtils2.show(getFragment().getContext(), result.getMsg());
        } else if (type == 2) {
            InviteCode inviteCode = result.getData().getHomeConfig();
            // Only an active code (isActive 1) is added and followed by the return home; an
            // inactive one does nothing.
            if (inviteCode.getIsActive() == 1) {
                InviteCodeManager.getInstance().addInviteCode(getFragment().getContext(), inviteCode);
                returnToMain();
            }
        } else if (type == 3) {
            AccountManager.getInstance().handleNotLoggedIn();
        } else if (type == 4) {
            InviteCodeManager.getInstance().startCompleteValue(getActivity(), result.getData());
        }
    }

    /**
     * Static accessor for the constructor's activity, used by the empty-code toast.
     */
    public static Activity getHostActivity(ChangeCodeProtocol protocol) {
        return protocol.hostActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 889 with RESULT_OK returns home; other results go no further than the base
        // class.
        if (requestCode == 889 && resultCode == Activity.RESULT_OK) {
            returnToMain();
        }
    }

    /**
     * Lets code outside the class run the private result handling on a given instance.
     */
    public static void handleResultFrom(ChangeCodeProtocol proxy, final String code, final InviteCodeResult result) {
        proxy.handleResult(code, result);
    }
}
