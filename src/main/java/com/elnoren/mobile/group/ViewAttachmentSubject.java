package com.elnoren.mobile.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttSubject;

import app.web.WebLauncher;
import app.util2.CommonUtils2;

/**
 * Attachment view of a course subject or one of its chapters (types 3 to 6): logo, title and
 * description; a tap opens the chapter link, or the subject link, in the web viewer.
 */
public class ViewAttachmentSubject extends ViewAttachment {

    public ImageView logoView;
    public TextView titleView;
    public TextView contentTextView;
    public Context context;

    public ViewAttachmentSubject(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ViewAttachmentSubject(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_attachment_card, null);
        this.contentView = contentView;
        logoView = (ImageView) contentView.findViewById(R.id.ivCardLogo);
        titleView = (TextView) contentView.findViewById(R.id.tvCardTitle);
        contentTextView = (TextView) contentView.findViewById(R.id.tvCardContent);
        addView(contentView);
    }

    /**
     * Shows the logo (hidden when there is none), the title and the second line (hidden when
     * empty).
     */
    private void showCard(String logo, String title, String content) {
        if (TextUtils.isEmpty(logo)) {
            logoView.setVisibility(GONE);
        } else {
            logoView.setVisibility(VISIBLE);
            CommonUtils2.loadImage(context, logo, logoView);
        }
        titleView.setText(title);
        contentTextView.setText(content);
        contentTextView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        if (att == null || att.getAtt_subject() == null) {
            return;
        }
        final AttSubject subject = att.getAtt_subject();
        // A chapter title marks a chapter; otherwise the subject itself is shown.
        final boolean isChapter = !TextUtils.isEmpty(subject.getChapterTitle());
        if (isChapter) {
            showCard(subject.getChapterLogo(), subject.getChapterTitle(), subject.getChapterDescription());
        } else {
            showCard(subject.getSubjectLogo(), subject.getSubjectTitle(), subject.getSubjectDescription());
        }
        if (enableOpenBroswer) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = isChapter ? subject.getChapterLink() : subject.getSubjectLink();
                    if (!TextUtils.isEmpty(url)) {
                        WebLauncher.open(context, titleView.getText().toString(), url);
                    }
                }
            });
        }
    }

    /**
     * The whole view is the container ViewAttachment.getContainer returns for this type.
     */
    public View getRlcontainer() {
        return this;
    }
}
