/*
 * Shows a dialog with an invite code and its QR image, and lets the user copy the code or pass a
 * share tap to a listener. show() stores the invite info and listener, then loadQrCode() fills in
 * the code text and loads the QR image through Glide. Before loading, it looks for a cached file
 * whose path is derived from the QR URL. A successful load is written back to that cache path, and
 * a failed load deletes it. The Glide target callbacks toggle the progress bar and reload link,
 * and the reload link runs the same load again.
 */
package app.chat.popup;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;

import app.base2.util.StringUtils2;
import app.clipboard.ClipboardHelper;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.File;

public class InviteCodeDialog extends Dialog {

    /**
     * Set by show() and null until then; while null, copying does nothing and loading only shows a
     * failure toast.
     */
    public ImInviteCodeInfo inviteInfo;

    /**
     * Receives taps on the share icon; while it is null the tap is ignored.
     */
    public ShareListener shareListener;

    public TextView inviteCodeText;
    public ImageView qrImageView;
    public CircleProgressBar progressBar;
    public TextView reloadView;
    public ImageView shareView;

    /**
     * Kept apart from getContext() and used for the Glide request and the long-press copy, so
     * Glide ties the request's lifecycle to this context.
     */
    public Context hostContext;


    /**
     * Builds and wires all views in the constructor, so every view field is set before show() can
     * be called.
     */
    public InviteCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.hostContext = context;
        initViews();
    }

    /**
     * The layout from getLayoutResId() must contain each id looked up here, because the results
     * are used without null checks.
     */
    public void initViews() {
        setContentView(getLayoutResId());
        inviteCodeText = findViewById(R.id.tvInviteCode);
        qrImageView = findViewById(R.id.ivQRCode);
        progressBar = findViewById(R.id.pbLoading);
        // The spinner and reload link start hidden and are only shown by the Glide callbacks once
        // a load begins.
        progressBar.setVisibility(View.GONE);

        shareView = findViewById(R.id.ivShare);
        shareView.setVisibility(View.VISIBLE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.onShareClick();
                }
            }
        });

        reloadView = findViewById(R.id.tvReloadQRCode);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQrCode();
            }
        });

        // The copy icon goes through ClipboardHelper, while the long press on the code text, bound
        // in loadQrCode, uses StringUtils3.
        findViewById(R.id.iv_copy).setOnClickListener(v -> copyInviteCode());
    }

    /**
     * Returns silently when no info is set or the code is empty, so no toast appears in that case.
     */
    private void copyInviteCode() {
        String inviteCode = null;
        if (inviteInfo != null) {
            inviteCode = inviteInfo.getInviteCode();
        }
        if (StringUtils2.isEmpty(inviteCode)) {
            return;
        }
        ClipData clip = ClipData.newPlainText(null, inviteCode);
        ClipboardHelper.from(getContext())
                .setClip(clip);
        ToastUtils2.show(getContext(), R.string.mine_invite_code_copied);
    }

    /**
     * Only stores the data and starts loading; it never calls Dialog.show() itself.
     */
    public void show (ImInviteCodeInfo inviteCodeInfo, ShareListener listener) {
        this.inviteInfo = inviteCodeInfo;
        this.shareListener = listener;
        loadQrCode();
    }

    /**
     * Needs a non-empty QR URL, otherwise it only toasts a failure and leaves every view
     * unchanged; the code text is set only when the code itself is non-empty.
     */
    private void loadQrCode() {
        if (inviteInfo == null || StringUtils3.isEmpty(inviteInfo.getCode2Url())) {
            ToastUtils2.showMessage(getContext(), "邀请码获取失败了");
            return;
        }
        if (!StringUtils3.isEmpty(inviteInfo.getInviteCode())) {
            inviteCodeText.setText(inviteInfo.getInviteCode());
        }
        // Bound here rather than in initViews, so the long press copies only after a load has
        // passed the QR URL check.
        bindCopyLongClick();

        String code2Url = inviteInfo.getCode2Url();
        // If a file already exists at the cache path, Glide loads it as a file URI instead of the
        // remote URL, so a previously saved image is reused.
        String cachePath = PathUtils.getCacheFilePath(code2Url);
        if(!StringUtils3.isEmpty(cachePath)){
            File file = new File(cachePath);
            if (file.exists()) {
                code2Url = Uri.fromFile(file).toString();
            }
        }

        Glide.with(hostContext)
                .asBitmap()
                .load(code2Url)
                .into(new SimpleTarget<Bitmap>() {
                    // Deleting the cached file means the next tap on the reload link goes back to
                    // the remote URL instead of failing on the same file.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        progressBar.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        // 图片加载失败后进行删除操作
                        if (!StringUtils3.isEmpty(cachePath)) {
                            File file = new File(cachePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    // Runs at the start of each load, including reloads, so the previous image is
                    // replaced by the default one while the spinner shows.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        qrImageView.setImageResource(R.drawable.ic_default_image);
                        progressBar.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                    }

                    // Saves the decoded bitmap as a PNG at the cache path, which the next
                    // loadQrCode call then picks up from disk.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        progressBar.setVisibility(View.GONE);
                        if (resource == null) {
                            reloadView.setVisibility(View.VISIBLE);
                            return;
                        }
                        qrImageView.setImageBitmap(resource);
                        // 保存到缓存文件夹
                        CommonUtils2.saveBitmapAsPng(resource, cachePath);
                    }
                });
    }

    /**
     * The listener returns true, which consumes the long press so no normal click follows it.
     */
    private void bindCopyLongClick() {
        inviteCodeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringUtils3.copyToClipboard(hostContext, inviteInfo.getInviteCode());
                ToastUtils2.showText(hostContext, "邀请码已复制到粘贴板");
                return true;
            }
        });
    }

    /**
     * The layout must provide every view id that initViews looks up.
     */
    public @LayoutRes int getLayoutResId() {
        return R.layout.dialog_chat_qrcode_view;
    }

    public interface ShareListener{
        void onShareClick();
    }

}
