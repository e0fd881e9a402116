/*
 * Checks an invite code passed to the screen and, if the server accepts it, opens a profile page
 * for the ids it returns. onCreate reads the code from the launching intent and starts the request
 * at once, while a transparent waiting layout is shown. The response is observed with this
 * activity as lifecycle owner, so it is delivered only while the screen is alive. A result code of
 * 6 with business type 1 starts the profile page. Any other result code shows a toast. The other
 * lifecycle overrides only wrap their super calls with NBS instrumentation.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mine.info.ProfileIntents;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.net.Resource2;
import app.net.ApiClient;
import app.main.mobile.login.api.InviteCodeService;
import app.api.ApiUrls;
import app.util2.AppConfig;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@NBSInstrumented
public class ValidateUserCodeActivity extends BaseActivity {
    public Activity hostActivity;
    public LoaderManager loaderManager;
    public NBSTraceUnit traceUnit;

    /**
     * Sends the code and the app version as query parameters to the URL built by ApiUrls, then
     * reacts to each state the returned LiveData emits. Because the observer is tied to this
     * activity, no toast or navigation happens after the activity is destroyed.
     */
    private void validateInviteCode(String inviteCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("invitecode", inviteCode));
        params.add(new BasicNameValuePair("version", AppConfig.versionName));
        String url = ApiUrls.verifyIncodeUrl(params);
        LiveData<Resource2<ResponseResult<ValidInvitationCodeResult>>> liveData =
                ApiClient.create("http://apps.example/").service(InviteCodeService.class).request(url);
        liveData.observe(this, new Observer<Resource2<ResponseResult<ValidInvitationCodeResult>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<ValidInvitationCodeResult>> resource) {
                // Loading emissions are ignored. Success and error take the same path because an
                // error can still carry a response body. A missing body is replaced by an empty
                // ResponseResult, so the code below never reads a null result.
                if (resource.isSuccess() || resource.isError()) {
                    ResponseResult<ValidInvitationCodeResult> re = resource.data == null ? new ResponseResult<ValidInvitationCodeResult>() :
                            resource.data;
                    // Result code 6 is the only code handled as acceptance. Every other code,
                    // including whatever an empty ResponseResult reports, goes to the toast
                    // branch.
                    if (re.getResult() == 6) {
                        ValidInvitationCodeResult result = re.getData();
                        if (result == null || result.getParams() == null) {
                            return;
                        }
                        // Only business type 1 leads anywhere. Other types, like missing data or
                        // params above, return without a toast, so the user stays on the waiting
                        // layout.
                        if (result.getBizType() == 1) {
                            startTargetPage(result.getParams().getUid(), result.getParams().getPuid());
                        }
                    } else {
                        //邀请码校验失败
                        String str = re.getErrorMsg();
                        // When the server sends no message, a fixed Chinese text is shown instead,
                        // so the toast is never blank.
                        if (StringUtils3.isEmpty(str)) {
                            str = "邀请码验证失败了";
                        }
                        ToastUtils2.show(hostActivity, str);
                    }
                }
            }
        });
    }

    /**
     * A zero id is turned into null rather than "0". For example, uid 42 and puid 0 give uidstring
     * "42" and puidstring null before both go to the profile intent factory.
     */
    private void startTargetPage(int uid, int puid) {
        String puidstring = null;
        if (puid != 0) {
            puidstring = puid + "";
        }
        String uidstring = null;
        if (uid != 0) {
            uidstring = uid + "";
        }
        startActivity(ProfileIntents.createProfileIntentForIds(this, puidstring, uidstring));
    }


    /**
     * The layout is a waiting spinner. The code is read from the "args" bundle extra under the key
     * "inviteCode". The request is sent on every onCreate, so a recreated activity sends it again.
     * Tracing starts before super.onCreate and ends after setup finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ValidateUserCodeActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_circle_bar_with_text_match_parent_transprent);
        StatusBarHelper.from(this).setLightMode(false);
        this.hostActivity = this;
        loaderManager = getSupportLoaderManager();
        Bundle pendingResource = getIntent().getBundleExtra("args");
        validateInviteCode(pendingResource.getString("inviteCode"));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only delegates to the superclass, so key handling is the same as in BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onRestart, onResume, onStart and onStop each bracket their super call with NBS monitoring
     * calls that carry this class name, and add no other behaviour.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ValidateUserCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ValidateUserCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ValidateUserCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ValidateUserCodeActivity.class.getName());
        super.onStop();
    }
}
