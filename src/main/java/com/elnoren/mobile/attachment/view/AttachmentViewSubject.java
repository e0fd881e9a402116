/*
 * Shows a subject attachment of types 3 to 6 in one of two layouts. A subject card with logo,
 * title and description is used when the payload category is 0, and a chapter card with logo,
 * title and a two-colour source line otherwise. Logos are requested at a resized URL that is 68 dp
 * wide. The constructor installs operationCallback2 as the callback, so card clicks go to
 * defaultCallback and taps on the source line open the attachment detail through
 * AttachmentManagerHolder. When status is 1 a remove button is shown and aligned to whichever card
 * is visible.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.base.util.DisplayUtils;
import app.media.image.ImageLoader2;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import app.attachment.AttachmentManagerHolder;
import net.ralrero.UrlParamUtils;

/**
 * 专题
 *
 */
public class AttachmentViewSubject extends AttachmentView {

    /** subject */
    public LinearLayout subjectLayout;
    public RoundedImageView subjectIcon;
    public TextView subjectTitleView;
    public TextView subjectAuthorView;

    /** chapter */
    public LinearLayout chapterLayout;
    public RoundedImageView chapterIcon;
    public TextView chapterTitleView;
    public TextView chapterSourceView;

    /** remove */
    public ImageView removeView;

    public AttachmentViewSubject(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewSubject(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewSubject(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lib_attachment_view_subject, this, true);

        // Field initializers run before the constructor body, so operationCallback2 already exists
        // here. A callback passed to setOperationCallback later replaces it.
        this.operationCallback = operationCallback2;

        subjectLayout = findViewById(R.id.subject);
        subjectIcon = findViewById(R.id.iv_subject_icon);
        subjectTitleView = findViewById(R.id.tv_subject_title);
        subjectAuthorView = findViewById(R.id.tv_subject_author);
        chapterLayout = findViewById(R.id.chapter);
        chapterIcon = findViewById(R.id.iv_chapter_icon);
        chapterTitleView = findViewById(R.id.tv_chapter_title);
        chapterSourceView = findViewById(R.id.tv_chapter_source);
        removeView = findViewById(R.id.iv_remove);
    }

    /**
     * Computes a height that keeps the source aspect ratio. For example, with 400 by 300 read from
     * the URL and a target width of 136 px, the height is 300 * 136 / 400 = 102. The multiply and
     * divide are int arithmetic, so the value is truncated before Math.round sees it. An empty URL
     * is returned unchanged.
     */
    private String getResizedImageUrl(String url) {
        if (!StringUtils2.isEmpty(url)) {
            int scale = 1;
            int resizedWidth = DisplayUtils.dp2px(getContext(), 68F);
            int resizedHeight = 0;
            int oldWidth = 0;
            int oldHeight = 0;

            try {
                String str = UrlParamUtils.getUrlParam(url, "");
                if (!StringUtils2.isEmpty(str)) {
                    oldWidth = Integer.parseInt(str);
                }
                str = UrlParamUtils.getUrlParam(url, "");
                if (!StringUtils2.isEmpty(str)) {
                    oldHeight = Integer.parseInt(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If either size is missing, zero or unparsable, the image is requested square at the
            // target width.
            if (oldWidth != 0 && oldHeight != 0) {
                resizedHeight = Math.round(oldHeight * resizedWidth / oldWidth);
            } else {
                resizedHeight = resizedWidth;
            }

            url = ImageUrlUtils.getResizedUrl(url, resizedWidth, resizedHeight, scale);
        }
        return url;
    }

    /**
     * Runs on every successful bind and replaces both listeners each time.
     */
    private void bindListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils2.isFastClick()) {
                    return;
                }
                OperationCallback callback = operationCallback;
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });
        chapterSourceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source line reacts only while this view is clickable, and only when the
                // callback implements SubjectOperationCallback. A plain OperationCallback set
                // through setOperationCallback makes these taps do nothing.
                if (isClickable()) {
                    OperationCallback callback = operationCallback;
                    if (callback instanceof SubjectOperationCallback) {
                        SubjectOperationCallback callback2 = (SubjectOperationCallback) callback;
                        callback2.onOpenDetail(attachment);
                    }

                }
            }
        });
    }

    @Override
    public void bindData() {
        boolean isAttSubject = false;

        /** 检查附件的类型 */
        if (attachment != null) {

            // Only types 3, 4, 5 and 6 count as subjects. Any other type, like a missing payload,
            // sends the view to reset.
            switch (attachment.getAttachmentType()) {
                case 3:
                case 4:
                case 5:
                case 6:
                    isAttSubject = true;
                    break;
            }
        }

        if (attachment != null && attachment.getAtt_subject() != null && isAttSubject) {
            AttSubject subject = attachment.getAtt_subject();

            // Category 0 selects the subject card, and every other value selects the chapter card.
            // Each branch hides the other layout, so a reused view never shows both.
            if (subject.getCategory() == 0) {
                subjectLayout.setVisibility(View.VISIBLE);
                chapterLayout.setVisibility(View.GONE);
                if (StringUtils2.isEmpty(subject.getSubjectLogo())) {
                    subjectIcon.setVisibility(View.GONE);
                } else {
                    ImageLoader2.load(getContext(), getResizedImageUrl(subject.getSubjectLogo()), subjectIcon, R.drawable.lib_attachment_icon_default_image);
                    subjectIcon.setVisibility(View.VISIBLE);
                }
                subjectTitleView.setText(subject.getSubjectTitle());
                subjectAuthorView.setText(subject.getSubjectDescription());
            } else {
                subjectLayout.setVisibility(View.GONE);
                chapterLayout.setVisibility(View.VISIBLE);
                chapterTitleView.setText(subject.getChapterTitle());
                if (StringUtils2.isEmpty(subject.getChapterLogo())) {
                    chapterIcon.setVisibility(View.GONE);
                } else {
                    ImageLoader2.load(getContext(), getResizedImageUrl(subject.getChapterLogo()), chapterIcon, R.drawable.lib_attachment_icon_default_image);
                    chapterIcon.setVisibility(View.VISIBLE);
                }

                // The source text comes from the subject title when there is one. Otherwise it
                // comes from a text chosen by the attachment type.
                String chapterSource = "";
                if (!StringUtils2.isEmpty(subject.getSubjectTitle())) {
                    chapterSource += "";
                    chapterSource += subject.getSubjectTitle();
                    chapterSource += "";
                } else {
                    switch (attachment.getAttachmentType()) {
                        case 3:
                            chapterSource += "";
                            break;
                        case 6:
                            chapterSource += "";
                            break;
                        case 4:
                            chapterSource += "";
                            break;
                        case 5:
                            chapterSource += "";
                            break;
                        default:
                            chapterSource += "";
                            break;
                    }
                }

                // The first three characters get one colour and the rest another. setSpan
                // therefore needs chapterSource to be at least three characters long.
                SpannableString spannableString = new SpannableString(chapterSource);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 3, chapterSource.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                chapterSourceView.setText(spannableString);
            }

            // Status 1 shows the remove button, which calls notifyListeners. Any other status
            // hides it, clears its listener and adjusts no margin.
            if (status == 1) {
                removeView.setVisibility(View.VISIBLE);
                removeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyListeners();
                    }
                });

                // Only the visible card is aligned with the remove button. The category test above
                // ensures exactly one of the two is visible.
                if (subjectLayout.getVisibility() == View.VISIBLE) {
                    adjustMargin(removeView, subjectLayout);
                }

                if (chapterLayout.getVisibility() == View.VISIBLE) {
                    adjustMargin(removeView, chapterLayout);
                }

            } else {
                removeView.setVisibility(View.GONE);
                removeView.setOnClickListener(null);
            }

            bindListeners();
        } else {
            reset();
        }
    }

    @Override
    public View getAttTitleView() {
        // Uses the same category test as bindData, so it returns the title of the card that
        // bindData showed. With no attachment it returns null.
        if (attachment != null) {
            if (attachment.getAtt_subject().getCategory() == 0) {
                return subjectTitleView;
            } else {
                return chapterTitleView;
            }
        }
        return null;
    }

    @Override
    public void setOperationCallback(OperationCallback callback) {
        // Only forwards to the base class. The new callback replaces operationCallback2, and
        // source line taps then work only if it is a SubjectOperationCallback.
        super.setOperationCallback(callback);
    }


    /**
     * The default callback. Source line taps open the attachment detail through the attachment
     * manager, and card taps are passed on to defaultCallback from the base class.
     */
    public SubjectOperationCallback operationCallback2 = new SubjectOperationCallback() {
        @Override
        public void onOpenDetail(Attachment attachment) {
            AttachmentManagerHolder.getManager().openAttachmentDetail(getContext(), attachment);
        }

        @Override
        public void onOperation(Attachment attachment) {
            defaultCallback.onOperation(attachment);
        }
    };

    /**
     * Adds a second action to OperationCallback for the chapter source line. bindListeners calls
     * it only after an instanceof check.
     */
    public interface SubjectOperationCallback extends OperationCallback {

        public void onOpenDetail(Attachment attachment);
    }
}
