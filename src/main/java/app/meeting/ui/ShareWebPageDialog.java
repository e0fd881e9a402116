package app.meeting.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.note.launch.NoteLauncher;
import app.util.Md5Util;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;

/**
 * 分享课堂: shows the lesson title and code with the lesson's web page; the page can be copied
 * as a link or shared as a web-page attachment.
 */
public class ShareWebPageDialog extends Dialog implements View.OnClickListener {

    public String lessonCode;
    public String lessonTitle;
    public AttWebPage webPage;
    public TextView titleView;
    public TextView codeView;
    public TextView linkView;
    public TextView copyView;
    public TextView shareView;
    public TextView cancelView;

    public ShareWebPageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lesson_share_web);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        titleView = (TextView) findViewById(R.id.tv_share_title);
        codeView = (TextView) findViewById(R.id.tv_share_code);
        linkView = (TextView) findViewById(R.id.tv_share_link);
        copyView = (TextView) findViewById(R.id.tv_share_copy);
        shareView = (TextView) findViewById(R.id.tv_share_note);
        cancelView = (TextView) findViewById(R.id.tv_share_cancel);
        copyView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        bindViews();
    }

    public void setLessonInfo(String code, String title) {
        this.lessonCode = code;
        this.lessonTitle = title;
        bindViews();
    }

    public void setWebPage(AttWebPage page) {
        this.webPage = page;
        bindViews();
    }

    private void bindViews() {
        if (titleView == null) {
            return;
        }
        titleView.setText(TextUtils.isEmpty(lessonTitle) && webPage != null ? webPage.getTitle() : lessonTitle);
        codeView.setText(getContext().getString(R.string.lesson_share_code, lessonCode == null ? "" : lessonCode));
        linkView.setText(webPage == null ? "" : webPage.getUrl());
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == copyView) {
            if (webPage != null && !TextUtils.isEmpty(webPage.getUrl())) {
                StringUtils3.copyText(getContext(), webPage.getUrl());
                ToastUtils2.showToast(getContext(), getContext().getString(R.string.course_online_clipboard_tip));
            }
            dismiss();
        } else if (v == shareView) {
            dismiss();
            shareToNote();
        } else if (v == cancelView) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Shares the page the same way a web page is shared elsewhere: a type-25 attachment in a new
     * note keyed by the MD5 of the URL.
     */
    private void shareToNote() {
        if (webPage == null || TextUtils.isEmpty(webPage.getUrl())) {
            return;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(webPage);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        NoteLauncher.startNoteWithAll(getContext(), null, 11, Md5Util.md5(webPage.getUrl()),
                attachments, false, true, true, true,
                true, null, false, 0, lessonTitle, null, null, null, null,
                null, 0);
    }
}
