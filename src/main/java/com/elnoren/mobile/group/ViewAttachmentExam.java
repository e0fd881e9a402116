/*
 * Shows an attachment of type 34 as a card with a course test's logo and title. When opening is
 * allowed, tapping the card opens the test's URL in WebAppCommonViewer. Both constructors inflate
 * the layout, store it as contentView, look up the two child views and add the layout to this
 * view. bindAttachment fills those views from the attachment's AttCourseCeyan and, if enabled,
 * sets a click listener. The listener goes through startCeyan to openCeyanUrl, which builds
 * WebViewerParams and starts the viewer.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.widget.CircleImageView;

import app.util2.CommonUtils2;

public class ViewAttachmentExam extends ViewAttachment {

    public CircleImageView headerImage;
    public TextView titleView;
    /**
     * The constructor's context, used for inflating, image loading and building the Intent.
     */
    public Context context;

    public ViewAttachmentExam(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ViewAttachmentExam(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
        // Inflating with a null root drops the layout_* attributes of the XML root. addView then
        // gives it the default params of a vertical LinearLayout.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_attachment_exam, null);
        // This must be set in the constructor, because the wrapper ViewAttachment reads
        // contentView's background as soon as it installs this card.
        this.contentView = contentView;
        bindViews(contentView);
        addView(contentView);
    }

    private void bindViews(View contentView) {
        headerImage = (CircleImageView) contentView.findViewById(R.id.ivExamHeader);
        titleView = (TextView) contentView.findViewById(R.id.tvExamTitle);
    }

    @Override
    public void bindAttachment(Attachment att, boolean enableOpenBroswer) {
        // Nothing changes unless the type is 34 and the test data is present. In any other case
        // the views keep what they showed before.
        if (att == null) return;
        if (att.getAttachmentType() == 34 && att.getAtt_course_ceyan() != null) {
            final AttCourseCeyan ceyan = att.getAtt_course_ceyan();
            String title = ceyan.getTitle();
            String headUrl = ceyan.getLogo();
            if (!TextUtils.isEmpty(headUrl)) {
                CommonUtils2.loadImage(context, headUrl, headerImage);
            } else {
                // With no logo the image view is removed from layout, so the title takes its
                // space.
                headerImage.setVisibility(GONE);
            }
            titleView.setText(title);
            // When opening is not allowed, no click listener is set here.
            if (enableOpenBroswer) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCeyan(ViewAttachmentExam.this, ceyan);
                    }
                });
            }
        }

    }

    /**
     * A static entry point that delegates to the given card, so the click handler above and any
     * other caller share one path.
     */
    public static void startCeyan(ViewAttachmentExam examView, AttCourseCeyan ceyan) {
        examView.openCeyanUrl(ceyan);
    }

    private void openCeyanUrl(AttCourseCeyan att_course_ceyan) {
        String url = att_course_ceyan.getUrl();
        // A null or empty URL does nothing, so the tap is ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        // The toolbar type is copied unchanged from the test data into the viewer parameters.
        params.setToolbarType(att_course_ceyan.getToolbarType());
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        // putExtra accepts this object only because WebViewerParams is Parcelable or Serializable.
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);
    }

    /**
     * Returns the card itself, and ViewAttachment.getContainer returns this value for type 34.
     */
    public View getRlcontainer() {
        return this;
    }
}
