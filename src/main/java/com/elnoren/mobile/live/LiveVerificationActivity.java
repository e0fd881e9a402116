/*
 * Shows a password gate for a live session and, once the entered password is accepted, opens
 * LaunchLiveActivity with the same parameters. onCreate gets the view model, hands it the Params
 * parcel from the launching intent, then binds the views, fills them and subscribes to validation
 * results. The view model is the shared state that the password listeners, refreshUi, the confirm
 * click and the observer all read. Confirm sends the typed password to verifyLivePwd, and the
 * observed result either shows the error styling or forwards the Params and closes this screen.
 * The lifecycle overrides wrap the superclass calls in tracing instrumentation.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.viewmodel.LiveVerificationViewModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

@NBSInstrumented
public class LiveVerificationActivity extends BaseActivity {
    /**
     * Intent extra key under which callers must put a Params parcel; onCreate reads it back with
     * getParcelableExtra.
     */
    public static final String EXTRA_PARAMS = "params";

    public CToolbar toolbar;
    public RoundedImageView coverImage;
    public TextView titleView;
    public TextView usernameView;
    public TextView noticeTimeView;
    public LivePasswordView passwordView;
    public TextView confirmView;

    /**
     * Holds the Params and the verified flag; obtained through ViewModelProviders, so it outlives
     * configuration changes of this activity.
     */
    public LiveVerificationViewModel viewModel;
    public NBSTraceUnit traceUnit;

    /**
     * Fills the views from the view model's Params and puts the password box back in its initial
     * look; called once from onCreate after setParams, so Params must already be set.
     */
    private void refreshUi() {
        toolbar.setTitle(viewModel.getTitleRes());

        // An empty cover URL hides the image instead of loading nothing into it.
        if (StringUtils3.isEmpty(viewModel.getParams().getLiveParams().getCoverImgUrl())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(this, viewModel.getParams().getLiveParams().getCoverImgUrl(), coverImage);
        }

        titleView.setText(viewModel.getParams().getSubTitle());

        usernameView.setText(viewModel.getUserNameText());

        // The notice time row is shown only when getYgDate is non-empty; its text comes from
        // getYdTimeText.
        if (StringUtils3.isEmpty(viewModel.getParams().getLiveParams().getYgDate())) {
            noticeTimeView.setVisibility(View.GONE);
        } else {
            noticeTimeView.setVisibility(View.VISIBLE);
            noticeTimeView.setText(viewModel.getYdTimeText());
        }

        // Starting state: neutral background, with control button and error tip both hidden; the
        // observer later switches to the error background on a rejected password.
        passwordView
                .setPasswordLayoutBackground(R.drawable.bg_live_password_not_input)
                .setControlButtonVisibility(View.GONE)
                .setErrorTipVisibility(View.GONE);
    }

    private void initViews() {
        toolbar = findViewById(R.id.tool_bar);
        coverImage = findViewById(R.id.cover);
        titleView = findViewById(R.id.title);
        usernameView = findViewById(R.id.username);
        noticeTimeView = findViewById(R.id.notice_time);
        passwordView = findViewById(R.id.password_view);
        confirmView = findViewById(R.id.confirm);

        // Only the left action closes the screen; other toolbar actions are ignored.
        toolbar.setOnActionClickListener((toolbar, action) -> {
            if (action == toolbar.getLeftAction()) {
                finish();
            }
        });

        passwordView.setOnLivePasswordListener(new LivePasswordView.OnLivePasswordListener() {
            @Override
            public void onPasswordChanged(CharSequence password) {
                // Clearing the field sets the verified flag back to false and hides the password
                // with it, and gives the confirm button its not-input background; any non-empty
                // input switches it to the active background.
                if (password.length() == 0) {
                    viewModel.setVerified(false);
                    passwordView.setPasswordVisible(viewModel.isVerified());
                    confirmView.setBackground(getResources().getDrawable(R.drawable.bg_live_password_confirm_not_input));
                } else {
                    confirmView.setBackground(getResources().getDrawable(R.drawable.bg_live_password_confirm));
                }
            }

            @Override
            public void onControlClick() {
                // The control button toggles the verified flag and password visibility follows it,
                // so each click flips between shown and hidden.
                viewModel.setVerified(!viewModel.isVerified());
                passwordView.setPasswordVisible(viewModel.isVerified());
            }
        });

        // Sends whatever is typed, even an empty string; the result arrives through getLivePwdData
        // in observeValidation.
        confirmView.setOnClickListener(v -> {
            viewModel.verifyLivePwd(passwordView.getPassword().toString());
        });
    }

    /**
     * Forwards each Params field as its own extra under its own key. When started from the float
     * view, it launches from the app's current activity if one exists and is not finishing;
     * otherwise it falls back to the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because it is not an activity. REORDER_TO_FRONT brings an existing LaunchLiveActivity in the
     * task forward instead of stacking a new one.
     */
    private void launchLiveActivity() {
        Intent intent = new Intent(this, LaunchLiveActivity.class);
        intent.putExtra("method", viewModel.getParams().getMethod());
        intent.putExtra("liveParamsStr", viewModel.getParams().getLiveParamsStr());
        intent.putExtra("liveParams", viewModel.getParams().getLiveParams());
        intent.putExtra("subTitle", viewModel.getParams().getSubTitle());
        intent.putExtra("isStartFromFloatView", viewModel.getParams().isStartFromFloatView());

        if (viewModel.getParams().isStartFromFloatView()) {
            Activity sourceActivity = AppLifecycleManager.getInstance().getCurrentActivity();
            if (sourceActivity != null && !sourceActivity.isFinishing()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                sourceActivity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                AppLifecycleManager.getInstance().getApplication().startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * The observer is tied to this activity's lifecycle and skips null values. A valid result
     * clears the error styling, starts the live screen and then finishes this one; an invalid
     * result shows the error background and tip and keeps the screen open for another attempt.
     */
    private void observeValidation() {
        viewModel.getLivePwdData().observe(this, livePwd -> {
            if (livePwd == null) {
                return;
            }

            if (livePwd.isValidate()) {
                passwordView.setPasswordLayoutBackground(R.drawable.bg_live_password_not_input)
                        .setErrorTipVisibility(View.GONE);
                launchLiveActivity();
                finish();
            } else {
                passwordView.setPasswordLayoutBackground(R.drawable.bg_live_password_input_error)
                        .setErrorTipVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LiveVerificationActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_verification);

        // The view model must exist before initViews and refreshUi, since both the installed
        // listeners and the view filling read it.
        viewModel = ViewModelProviders.of(this)
                .get(LiveVerificationViewModel.class);

        // A missing intent or extra leaves params null, which is passed on to the view model
        // unchanged.
        LiveVerificationActivity.Params params = getIntent() != null
                ? getIntent().getParcelableExtra(LiveVerificationActivity.EXTRA_PARAMS) : null;

        viewModel.setParams(params);

        // Views are bound before refreshUi fills them and before the observer touches
        // passwordView.
        initViews();

        refreshUi();

        observeValidation();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LiveVerificationActivity.class.getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LiveVerificationActivity.class.getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LiveVerificationActivity.class.getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LiveVerificationActivity.class.getName());

        super.onStop();
    }

    /**
     * Parcelable bundle of what the live screen needs. writeToParcel and the Parcel constructor
     * must keep the same field order (method, liveParamsStr, liveParams, subTitle, flag), or
     * values are read into the wrong fields.
     */
    public static class Params implements Parcelable {
        public String method;
        public String liveParamsStr;
        public LiveParams liveParams;
        public String subTitle;
        public boolean isStartFromFloatView;

        public Params() {
        }

        public Params(Parcel in) {
            method = in.readString();
            liveParamsStr = in.readString();
            liveParams = in.readParcelable(LiveParams.class.getClassLoader());
            subTitle = in.readString();
            // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
            // back as true.
            isStartFromFloatView = in.readByte() != 0;
        }

        public LiveParams getLiveParams() {
            return liveParams;
        }

        public String getLiveParamsStr() {
            return liveParamsStr;
        }

        public String getMethod() {
            return method;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public boolean isStartFromFloatView() {
            return isStartFromFloatView;
        }

        public void setLiveParams(LiveParams liveParams) {
            this.liveParams = liveParams;
        }

        public void setLiveParamsStr(String liveParamsStr) {
            this.liveParamsStr = liveParamsStr;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setStartFromFloatView(boolean startFromFloatView) {
            isStartFromFloatView = startFromFloatView;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(method);
            dest.writeString(liveParamsStr);
            dest.writeParcelable(liveParams, flags);
            dest.writeString(subTitle);
            dest.writeByte((byte) (isStartFromFloatView ? 1 : 0));
        }

        /**
         * Required by the Parcelable contract; getParcelableExtra uses it to rebuild Params from
         * the intent.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
