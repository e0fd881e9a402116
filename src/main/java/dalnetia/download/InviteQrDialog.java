/*
 * Dialog that shows an invite code, an optional name line and a QR code image drawn from a link,
 * and lets the user copy the code. The constructor calls initViews, which sets the layout, binds
 * the view fields and then wires the listeners, so every field is set before showInviteInfo is
 * called.
 */
package dalnetia.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.api.chat.qrcode.QrCodeUtils;

public class InviteQrDialog extends Dialog {

    public Context context;//上下文

    /**
     * View
     */
    public ImageView qrCodeImage;//二维码
    public TextView inviteCodeText;//邀请码
    public View forwardView;//转发按钮
    public View classNameLayout;//班级名显示区
    public TextView courseNameText;//班级名称
    public ImageView copyButton;//复制邀请码按钮



    public InviteQrDialog(Context context) {
        // The dialog uses the customer_dialog style for its window look.
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    private void initListeners() {
        ((Button) findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        ((TextView) findViewById(R.id.tvScanHint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanHint();
            }
        });

        // Long-press copies the text as it is shown, including the two leading spaces that
        // showInviteInfo adds; the copy button below trims them.
        inviteCodeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringUtils3.copyToClipboard(context, inviteCodeText.getText().toString());
                ToastUtils2.show(context, "邀请码已复制到粘贴板");
                return true;
            }
        });

        copyButton.setOnClickListener(view -> {
            StringUtils3.copyToClipboard(context, inviteCodeText.getText().toString().trim());
            ToastUtils2.show(context, "邀请码已复制到粘贴板");
        });
    }

    private void initViews() {
        // The layout must be set first; before that, findViewById finds nothing to bind.
        super.setContentView(R.layout.dialog_qrcode_view);
        inviteCodeText = (TextView) findViewById(R.id.tvInvitCode);
        qrCodeImage = (ImageView) findViewById(R.id.ivQRCode);
        classNameLayout = findViewById(R.id.rl_class_name);
        // The class name area and the forward button start hidden; no code in this class shows
        // them again.
        classNameLayout.setVisibility(View.GONE);
        courseNameText = (TextView) findViewById(R.id.tvCourseName);
        forwardView = findViewById(R.id.ivForward);
        forwardView.setVisibility(View.GONE);
        copyButton = (ImageView) findViewById(R.id.iv_copy);
        initListeners();
    }

    /**
     * An empty name hides the name text. An empty invite code leaves the current code text as it
     * was. An empty link shows an error toast and leaves the image untouched. The QR side is 182
     * dp turned into pixels, for example about 546 px at density 3.0; a null bitmap keeps the old
     * image.
     */
    public void showInviteInfo(String channelName, String inviteCode, String qrLink) {
        if (StringUtils3.isEmpty(channelName)) {
            courseNameText.setVisibility(View.GONE);
        } else {
            courseNameText.setText(channelName);
            courseNameText.setVisibility(View.VISIBLE);
        }
        if (!StringUtils3.isEmpty(inviteCode)) {
            inviteCodeText.setText("  " + inviteCode);
        }

        if (StringUtils3.isEmpty(qrLink)) {
            ToastUtils2.showError(getContext(), "邀请码获取失败了");
        } else {
            int size = DensityUtils.dpToPx(getContext(), 182.0F);
            Bitmap bitmap = QrCodeUtils.createQrBitmap(qrLink, size);
            if (bitmap != null) {
                qrCodeImage.setImageBitmap(bitmap);
            }
        }
    }

    public void setLoadingState(boolean isLoading) {

    }

    private void share() {
    }

    private void scanHint() {
    }
}
