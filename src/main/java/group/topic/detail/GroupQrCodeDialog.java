/*
 * Shows a group's invite code, its QR code image and, when one is set, the day the code expires,
 * all in a dialog. The constructor inflates the layout and wires the buttons. setGroup stores the
 * group and calls loadQrCode, which fills in the code text, binds copying and loads the QR image
 * through Glide. A loaded bitmap is written to a cache path derived from the image URL and is used
 * instead of the URL on later loads. A failed load deletes that cached file and shows a reload
 * button, which runs loadQrCode again.
 */
package group.topic.detail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.swipeback.view.ViewUtils2;
import app.util2.ToastUtils2;
import app.common.file.PathUtils;
import app.common.util.StringUtils;
import app.util2.CommonUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GroupQrCodeDialog extends Dialog {
    public Context context;
    public Group group;
    public TextView inviteCodeView, reloadButton;
    public ImageView qrCodeView, copyButton;
    public CircleProgressBar progressBar;
    public TextView editTimeView, expireTimeView;

    /**
     * The layout and listeners are ready after construction, but no code or image appears until
     * setGroup supplies a group.
     */
    public GroupQrCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * Long-press copies the group's own invite code; it is bound only after loadQrCode has checked
     * that the group is not null.
     */
    private void bindCopyInviteCode() {
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                StringUtils.copyToClipboard(context, group.getInviteCode());
                ToastUtils2.show(context, "邀请码已复制到粘贴板");
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
    }

    private void initViews() {
        super.setContentView(R.layout.dialog_group_qrcode_view);
        inviteCodeView = findViewById(R.id.tvInvitCode);
        qrCodeView = findViewById(R.id.ivQRCode);
        progressBar = findViewById(R.id.pbLoading);
        editTimeView = findViewById(R.id.tv_edit_time);
        // The progress bar and reload button start hidden; the Glide callbacks toggle them during
        // each load.
        progressBar.setVisibility(View.GONE);
        reloadButton = findViewById(R.id.tvReloadQRCode);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadQrCode();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        copyButton = findViewById(R.id.iv_copy);
        // Unlike the long-press, this copies the trimmed text shown in the view, which loadQrCode
        // leaves unchanged when the group has no invite code.
        copyButton.setOnClickListener(v -> {
            StringUtils.copyToClipboard(context, inviteCodeView.getText().toString().trim());
            ToastUtils2.show(context, "邀请码已复制到粘贴板");
        });
        expireTimeView = findViewById(R.id.tv_effectiveTime);
    }

    /**
     * Returns the dialog itself so calls can be chained.
     */
    public Dialog setEditTimeAction(boolean isVisibility, View.OnClickListener listener) {
        ViewUtils2.setVisible(editTimeView, isVisibility);
        ViewUtils2.setClickListener(editTimeView, listener);
        return this;
    }

    public void setGroup(Group group) {
        this.group = group;
        loadQrCode();
    }

    private void loadQrCode() {
        // Without a group or a QR image URL, nothing is loaded and the invite code and expiry
        // views are left as they were.
        if(group == null || StringUtils.isEmpty(group.getQrcode_img())) {
            ToastUtils2.showMessage(getContext(), "邀请码获取失败了");
            return;
        }

        if(!StringUtils.isEmpty(group.getInviteCode())) {
            inviteCodeView.setText(group.getInviteCode());
        }
        bindCopyInviteCode();

        String imgUrl = group.getQrcode_img();
        // When a cache file already exists for this URL, the local file URI replaces the remote
        // URL, so the image loads without a network fetch.
        String fileCachePath = PathUtils.getCachePath(imgUrl);
        if (!StringUtils.isEmpty(fileCachePath)) {
            File file = new File(fileCachePath);
            if (file.exists()) {
                imgUrl = Uri.fromFile(new File(fileCachePath)).toString();
            }
        }
        Glide
                .with(context)
                .asBitmap()
                .load(imgUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A null bitmap is handled like a failure and offers the reload button; a
                        // real bitmap is shown and saved to the cache path for the next load.
                        progressBar.setVisibility(View.GONE);
                        if(resource == null) {
                            reloadButton.setVisibility(View.VISIBLE);
                        }else {
                            qrCodeView.setImageBitmap(resource);
                            CommonUtils2.saveBitmap(resource, fileCachePath);
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        qrCodeView.setImageResource(R.drawable.ic_default_image);
                        progressBar.setVisibility(View.VISIBLE);
                        reloadButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        progressBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                        // Deleting the cached file makes the next load, for example one from the
                        // reload button, go back to the remote URL.
                        if (!StringUtils.isEmpty(fileCachePath)) {
                            File file = new File(fileCachePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                });
        // An expiry time above zero is formatted as a two-digit month and day in the default
        // locale; zero or a negative value hides the expiry line.
        if(group != null && group.getExpireTime() > 0) {
            String endTime = new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date(group.getExpireTime()));
            expireTimeView.setVisibility(View.VISIBLE);
            expireTimeView.setText(String.format(
                    "该邀请码%s前有效", endTime+""));
        }else {
            expireTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides the expiry text and shows the view; a later setGroup or reload resets or hides it
     * again, so call this after setGroup.
     */
    public void setExpireText(String expireText) {
        ViewUtils2.setVisible(expireTimeView, true);
        ViewUtils2.setText((View) expireTimeView, expireText);
    }

}
