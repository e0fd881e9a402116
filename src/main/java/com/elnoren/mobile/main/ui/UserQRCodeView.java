/*
 * Compound view that shows the user's invite code as text and as a QR bitmap. It offers hooks for
 * scan-hint and forward taps, and a long press copies the code. initViews inflates
 * user_qrcode_view into this vertical layout and caches its children; settingQrcodeView stores a
 * UserProfile, and bindData then wires the listeners and draws the code. Making the view visible
 * redraws the code from the stored profile, so userProfile must be set before
 * setVisibility(VISIBLE) is called. Callbacks go to the OnQRCodeActionListener given to
 * setOnViewClickListener.
 */
package com.elnoren.mobile.main.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.api.chat.qrcode.QrCodeUtils;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.util.Calendar;

public class UserQRCodeView extends LinearLayout {

    /**
     * Receives the forward, scan-hint and expiry callbacks; the click handlers skip their call
     * when it is null.
     */
    public OnQRCodeActionListener listener;
    public Context context;
    public UserProfile userProfile;

    public ImageView qrCodeView;
    public TextView scanHintView;
    public CircleProgressBar loadingBar;
    public TextView inviteCodeView;
    public TextView instructView;

    public TextView forwardInstructionsView;

    public UserQRCodeView(Context context) {
        this(context, null);
    }

    public void setOnViewClickListener(OnQRCodeActionListener listener) {
        this.listener = listener;
    }

    public UserQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.inflate(context, R.layout.user_qrcode_view, this);
        qrCodeView = (ImageView) findViewById(R.id.ivQRCode);
        scanHintView = (TextView) findViewById(R.id.tvScanHint);
        loadingBar = (CircleProgressBar) findViewById(R.id.pbLoading);
        inviteCodeView = (TextView) findViewById(R.id.tvInvitCode);
        instructView = (TextView) findViewById(R.id.tvInstruct);
        forwardInstructionsView = (TextView) findViewById(R.id.tvForwardInstructions);
        forwardInstructionsView.setVisibility(VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        // The view redraws only when it becomes visible, and it does so before the base call
        // applies the new visibility; INVISIBLE and GONE skip the refresh.
        if (visibility == VISIBLE) {
            refreshInviteCode();
        }
        super.setVisibility(visibility);
    }

    public void settingQrcodeView(UserProfile userProfile) {
        // A null profile leaves the previous profile and listeners in place.
        if (userProfile == null) {
            return;
        }
        this.userProfile = userProfile;
        bindData();
    }

    private void bindData() {
        String scanHint = context.getString(R.string.something_xuexitong_users);

        scanHintView.setText(scanHint);
        scanHintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onScanHintClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        inviteCodeView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // The profile is read at click time, so a later settingQrcodeView call changes
                // what gets copied; returning true consumes the long press.
                StringUtils3.copyToClipboard(context, userProfile.getInviteCode());
                ToastUtils2.showMessage(context, "邀请码已复制到粘贴板");
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        forwardInstructionsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onForwardClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // When StringUtils3.isEmpty reports the code as empty, it is replaced by an empty string;
        // refreshInviteCode then takes its error branch.
        if (StringUtils3.isEmpty(userProfile.getInviteCode())) {//如果InviteCode为空,就设置为""
            userProfile.setInviteCode("");
        }

        refreshInviteCode();
    }

    private void openVersionUpgrade(){
        VersionUpgradActivity.openDownloadPage(context);
    }

    private void refreshInviteCode() {
        // An empty code only shows an error toast; the text and QR image keep whatever they showed
        // before.
        if (StringUtils3.isEmpty(userProfile.getInviteCode())) {
            ToastUtils2.showError(getContext(), "邀请码获取失败了");
        } else {
            loadingBar.setVisibility(VISIBLE);
            inviteCodeView.setText(userProfile.getInviteCode());
            // The size argument is 146 passed through DensityUtils.dp2px. A null bitmap leaves the
            // previous image in place, and the loading bar is hidden either way.
            Bitmap qrCodeBitmap = QrCodeUtils.createQrCode(userProfile.getInviteCode(), DensityUtils.dp2px(getContext(), 146.0F));
            if (qrCodeBitmap != null) {
                qrCodeView.setImageBitmap(qrCodeBitmap);
            }
            loadingBar.setVisibility(GONE);
        }

    }

    public void setExpireTime(long time) {

    }

    public interface OnQRCodeActionListener {
        void onForwardClick();

        void onExpireSet(long expireTime);

        void onScanHintClick();
    }

    public class ExpireDateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar time = Calendar.getInstance();
            // The time is set to 23:59:00 on the picked day, so the result falls in the last
            // minute of that day. Month numbering is zero-based in both DatePicker and Calendar,
            // and the millisecond field keeps the value it had from getInstance.
            time.set(year, monthOfYear, dayOfMonth, 23, 59, 0);
            listener.onExpireSet(time.getTimeInMillis());
        }
    }


}
