/*
 * Shows a live-stream password screen and, once the password is accepted, opens either live play
 * or replay. onCreate reads a Params object from the launching intent and stores it in the view
 * model. It then finds the views, fills them from the view model, and starts observing the
 * password result, in that order. The confirm button asks the view model to check the typed
 * password, and the observer reacts to each result. A valid result opens the next screen and
 * closes this one; an invalid one shows the error styling and stays.
 */
package com.elnoren.mobile.rklive;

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
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.rklive.viewmodel.RkLiveVerificationViewModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.base.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

@NBSInstrumented
public class RkLiveVerificationActivity extends BaseActivity {

    /**
     * Launch arguments carried in the intent under PARAMS_KEY; the type value decides which screen
     * navigateAfterVerify opens.
     */
    public static class Params implements Parcelable {

        /**
         * Parcelable needs this to rebuild Params, and arrays of it, when the intent extra is read
         * back.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel parcel) {
                return new Params(parcel);
            }

            @Override
            public Params[] newArray(int i) {
                return new Params[i];
            }
        };

        /**
         * 0 leads to RkLivePlayActivity; any other value, such as 1, leads to
         * RkLiveReplayActivity.
         */
        private int type;
        private LiveParams liveParams;
        private String title;

        public LiveParams getLiveParams() {
            return liveParams;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setLiveParams(LiveParams liveParams) {
            this.liveParams = liveParams;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Params() {

        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The write order (int, parcelable, string) must match the read order in
            // Params(Parcel), or the fields come back shifted.
            parcel.writeInt(type);
            parcel.writeParcelable(liveParams, i);
            parcel.writeString(title);
        }

        public Params(Parcel parcel) {
            type = parcel.readInt();
            // LiveParams' class loader is passed so the nested parcelable can be instantiated when
            // it is read.
            liveParams = parcel.readParcelable(LiveParams.class.getClassLoader());
            title = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Extra key under which the caller must put Params when starting this activity.
     */
    private static final String PARAMS_KEY = "params";

    private CToolbar toolbar;
    private TextView titleText;
    private TextView usernameText;
    private TextView noticeTimeText;
    private RoundedImageView coverImage;
    private RkLivePasswordView passwordView;
    private TextView confirmButton;

    private RkLiveVerificationViewModel viewModel;

    /**
     * Reads all content from the view model, so setParams and initViews must run first. The cover
     * is hidden when its URL is empty. The notice line is hidden when ygDate is empty; otherwise
     * it shows the view model's formatted time text.
     */
    private void bindViewData() {
        toolbar.setTitle(viewModel.getTitleRes());

        if (StringUtils3.isEmpty(viewModel.getParams().getLiveParams().getCoverImgUrl())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(this, viewModel.getParams().getLiveParams().getCoverImgUrl(), coverImage);
        }

        titleText.setText(viewModel.getParams().getTitle());
        usernameText.setText(viewModel.getUserText());
        if (StringUtils3.isEmpty(viewModel.getParams().getLiveParams().getYgDate())) {
            noticeTimeText.setVisibility(View.GONE);
        } else {
            noticeTimeText.setVisibility(View.VISIBLE);
            noticeTimeText.setText(viewModel.getLiveTimeText());
        }

        // Sets the starting state: the neutral background with the control button and error tip
        // hidden.
        passwordView.setPasswordLayoutBackground(R.drawable.bg_live_password_not_input)
                .setControlButtonVisibility(View.GONE)
                .setErrorTipVisibility(View.GONE);
    }

    private void initViews() {

        toolbar = findViewById(R.id.tool_bar);

        coverImage = findViewById(R.id.cover);

        titleText = findViewById(R.id.title);

        usernameText = findViewById(R.id.username);

        noticeTimeText = findViewById(R.id.notice_time);

        passwordView = findViewById(R.id.password_view);

        confirmButton = findViewById(R.id.confirm);

        // Only the toolbar's left action is handled, and it just closes the screen; other actions
        // are ignored.
        toolbar.setOnActionClickListener((sender, target) -> {
            if (target == sender.getLeftAction()) {
                finish();
            }
        });

        passwordView.setOnLivePasswordListener(new RkLivePasswordView.OnLivePasswordListener() {
            @Override
            public void onPasswordChanged(CharSequence password) {
                // Clearing the field resets the verified flag to false, which hides the characters
                // again, and dims the confirm button. Any non-empty text restores the active
                // button background.
                if (password.length() == 0) {
                    viewModel.setVerified(false);
                    passwordView.setPasswordVisible(viewModel.isVerified());
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_live_password_confirm_not_input));
                } else {
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_live_password_confirm));
                }
            }

            @Override
            public void onControlClick() {
                // The verified flag works here as a show/hide toggle: each control click flips it
                // and applies the new value to the field's visibility.
                viewModel.setVerified(!viewModel.isVerified());
                passwordView.setPasswordVisible(viewModel.isVerified());
            }
        });

        // The result of loadLivePwd arrives through getLivePwdResult, handled in
        // observePasswordResult, not here.
        confirmButton.setOnClickListener(v -> {
            viewModel.loadLivePwd(passwordView.getPassword().toString());
        });

    }

    /**
     * Both targets get the same live params and title; only Params.type picks between them.
     */
    private void navigateAfterVerify() {
        if (viewModel.getParams().getType() == 0) {
            openPlay(viewModel.getParams().getLiveParams(), viewModel.getParams().getTitle());
        } else {
            openReplay(viewModel.getParams().getLiveParams(), viewModel.getParams().getTitle());
        }
    }

    private void observePasswordResult() {
        viewModel.getLivePwdResult().observe(this, livePwd -> {
            // Null emissions are skipped, so nothing changes on screen.
            if(livePwd == null) {
                return;
            }

            // Accepted: clear any earlier error styling, open the target, and finish, so pressing
            // back does not return to this screen.
            if(livePwd.isValidate()) {
                passwordView.setPasswordLayoutBackground(R.drawable.bg_live_password_not_input)
                        .setErrorTipVisibility(View.GONE);
                navigateAfterVerify();
                finish();
            } else {
                // Rejected: show the error background and tip; the screen stays so the user can
                // try again.
                passwordView.setPasswordLayoutBackground(R.drawable.bg_live_password_input_error)
                        .setErrorTipVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is measured;
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(RkLiveVerificationActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rklive_verification);

        // ViewModelProviders scopes the view model to this activity, so it outlasts configuration
        // changes.
        viewModel = ViewModelProviders.of(this)
                .get(RkLiveVerificationViewModel.class);

        // Stays null when there is no intent or no extra under PARAMS_KEY.
        Params params = null;
        if(getIntent() != null) {
            params = getIntent().getParcelableExtra(PARAMS_KEY);
        }

        viewModel.setParams(params);

        initViews();

        bindViewData();

        // Registered last, after the views are bound, so any result delivered to this observer
        // finds the password view ready.
        observePasswordResult();

        NBSAppInstrumentation.activityCreateEndIns();
    }


    private void openReplay(LiveParams liveParams, String title) {
        Intent playbackPlay = new Intent(this, RkLiveReplayActivity.class);
        // Both targets receive the same two extra keys, "live_params" and "title".
        playbackPlay.putExtra("live_params", liveParams);
        playbackPlay.putExtra("title", title);
        startActivity(playbackPlay);
    }

    private void openPlay(LiveParams liveParams, String title) {
        Intent live = new Intent(this, RkLivePlayActivity.class);
        live.putExtra("live_params", liveParams);
        live.putExtra("title", title);
        startActivity(live);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the base class unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Monitoring begin/end calls bracket super.onRestart.
        NBSAppInstrumentation.activityRestartBeginIns(RkLiveVerificationActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RkLiveVerificationActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told about the start before super.onStart, and again about the stop
        // in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(RkLiveVerificationActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RkLiveVerificationActivity.class.getName());
        super.onStop();
    }
}
