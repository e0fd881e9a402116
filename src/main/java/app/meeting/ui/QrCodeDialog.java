package app.meeting.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.api.chat.qrcode.QrCodeUtils;
import app.common.util.tools.DensityUtil;
import app.note.launch.NoteLauncher;
import app.util.Md5Util;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;

/**
 * 直播二维码: the live code and its department, a QR code of the live link, and actions to copy
 * the link or share the live attachment.
 */
public class QrCodeDialog extends Dialog implements View.OnClickListener {

    public String liveCode;
    public String department;
    public String linkText;
    public Attachment attachment;
    public TextView codeView;
    public TextView departmentView;
    public ImageView qrImage;
    public TextView linkView;
    public TextView copyView;
    public TextView shareView;
    public TextView closeView;

    public QrCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lesson_live_qrcode);
        codeView = (TextView) findViewById(R.id.tv_live_code);
        departmentView = (TextView) findViewById(R.id.tv_live_department);
        qrImage = (ImageView) findViewById(R.id.iv_live_qrcode);
        linkView = (TextView) findViewById(R.id.tv_live_link);
        copyView = (TextView) findViewById(R.id.tv_live_copy);
        shareView = (TextView) findViewById(R.id.tv_live_share);
        closeView = (TextView) findViewById(R.id.tv_live_close);
        copyView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        bindViews();
    }

    public void setLiveInfo(String liveCode, String department) {
        this.liveCode = liveCode;
        this.department = department;
        bindViews();
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        bindViews();
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
        bindViews();
    }

    /**
     * The link is the given link text, else the URL of the attachment's web page.
     */
    private String getLink() {
        if (!TextUtils.isEmpty(linkText)) {
            return linkText;
        }
        AttWebPage page = attachment == null ? null : attachment.getAtt_web();
        return page == null ? null : page.getUrl();
    }

    private void bindViews() {
        if (codeView == null) {
            return;
        }
        codeView.setText(getContext().getString(R.string.lesson_live_code, liveCode == null ? "" : liveCode));
        departmentView.setText(department == null ? "" : department);
        String link = getLink();
        linkView.setText(link == null ? "" : link);
        Bitmap bitmap = TextUtils.isEmpty(link) ? null : QrCodeUtils.createQrCode(link, DensityUtil.dp2px(getContext(), 180));
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
            qrImage.setVisibility(View.VISIBLE);
        } else {
            qrImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == copyView) {
            String link = getLink();
            if (!TextUtils.isEmpty(link)) {
                StringUtils3.copyText(getContext(), link);
                ToastUtils2.showToast(getContext(), getContext().getString(R.string.course_online_clipboard_tip));
            }
        } else if (v == shareView) {
            dismiss();
            if (attachment != null) {
                ArrayList<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                String link = getLink();
                NoteLauncher.startNoteWithAll(getContext(), null, 11, Md5Util.md5(link == null ? "" : link),
                        attachments, false, true, true, true,
                        true, null, false, 0, liveCode, null, null, null, null,
                        null, 0);
            }
        } else if (v == closeView) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
