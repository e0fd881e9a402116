/*
 * Renders a web-page attachment as a tappable card. Construction inflates the card layout into
 * this view and caches its child views, which every later method relies on. bindAttachment fills
 * the logo, title and optional content line from the attachment's page model and attaches or
 * clears the click handlers. A tap opens the page URL in the in-app web viewer activity. Before
 * loading, the logo URL is rewritten to a pixel size derived from its "rw"/"rh" query parameters.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.HttpUtils2;
import app.util2.StringUtils3;
import app.image3.ImageUrlUtils;
import app.main.mobile.theme.ActivityResumeRegistry;

public class ViewAttachmentWebPage extends ViewAttachment {
    // UI references.
    public RelativeLayout subjectLayout;
    public CircleImageView subjectIcon;
    public TextView subjectTitle;
    public TextView subjectAuthor;
    public View rlContainer;

    /**
     * Kept for inflation, image loading, themed resource lookup and building the viewer Intent.
     */
    public Context context;
    public LayoutInflater inflater;

    public View getRlcontainer() {
        return rlContainer;
    }

    public ViewAttachmentWebPage(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentWebPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context c) {
        context = c;
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the layout's own root params, so the addView call
        // below sets match-parent width and wrap-content height.
        contentView = inflater.inflate(R.layout.view_attachment_web_page, null);
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, contentViewParams);
        // Must run after inflation because each lookup searches contentView; bindAttachment and
        // setupOrientation assume these fields are already set.
        bindViews(contentView);
    }

    /**
     * 绑定视图列表
     *
     * @param contentView
     */
    private void bindViews(View contentView) {
        subjectLayout = (RelativeLayout) contentView.findViewById(R.id.rlSubject);
        subjectIcon = (CircleImageView) contentView.findViewById(R.id.ivSubjectIcon);
        subjectTitle = (TextView) contentView.findViewById(R.id.tvSubjectTitle);
        subjectAuthor = (TextView) contentView.findViewById(R.id.tvSubjectAuthor);
        rlContainer = contentView.findViewById(R.id.rlcontainer);
    }

    /**
     * 显示网页附件，isMy 为 true 时响应点击和长按
     */
    @Override
    public void bindAttachment(Attachment attachment, boolean isMy) {
        // Only attachment type 25 that also carries a page model is drawn. Anything else hides the
        // card and clears both handlers, so a reused view cannot keep a previous page's listeners.
        if (attachment != null && attachment.getAttachmentType() == 25 && attachment.getAtt_web() != null) {
            final AttWebPage page = attachment.getAtt_web();
            contentView.setVisibility(View.VISIBLE);
            subjectLayout.setVisibility(View.VISIBLE);
            subjectIcon.setVisibility(View.VISIBLE);
            // The logo is loaded at the size computed by getResizedLogoUrl, with the web-url icon
            // drawable passed as the default image resource.
            CommonUtils2.loadImage(context, getResizedLogoUrl(page.getLogo()), subjectIcon,
                    R.drawable.icon_att_weburl);
            subjectTitle.setText(page.getTitle());
            String content = page.getContent();
            // With no content text the second line is removed from layout, so the title stands
            // alone instead of leaving a blank row.
            if (StringUtils3.isEmpty(content)) {
                subjectAuthor.setVisibility(View.GONE);
            } else {
                subjectAuthor.setVisibility(View.VISIBLE);
                subjectAuthor.setText(content);
            }
            // Handlers are attached only when isMy is true; otherwise both are nulled so earlier
            // bindings cannot fire.
            if (isMy) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        openWebPage(page);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Returning true consumes the long press even when no longClickListener is
                        // set, so the click handler does not also open the page.
                        return true;
                    }
                });
            } else {
                contentView.setOnClickListener(null);
                contentView.setOnLongClickListener(null);
            }

        } else {
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    /**
     * Reapplies the themed container background and text colors through ActivityResumeRegistry; it
     * needs initView to have run so the views exist.
     */
    public void setupOrientation() {
        rlContainer.setBackgroundResource(
                ActivityResumeRegistry.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        subjectTitle.setTextColor(ActivityResumeRegistry.getColor(context, R.color.textcolor_black));
        subjectAuthor.setTextColor(ActivityResumeRegistry.getColor(context, (R.color.CommentTextColor2)));
    }

    /**
     * 按 url 中 rw/rh 参数的宽高比，把图片缩放到 68dp 宽并拼装url
     */
    private String getResizedLogoUrl(String url) {
        // A null or empty URL is returned unchanged and nothing is resized.
        String retUrl = url;
        if (!StringUtils3.isEmpty(url)) {
            int size = DensityUtils.dp2px(context, 68.0F);
            int w = 0;
            int h = 0;
            try {
                String rw = HttpUtils2.getUrlParam(url, "rw");
                w = StringUtils3.isEmpty(rw) ? 0 : Integer.parseInt(rw);
                String rh = HttpUtils2.getUrlParam(url, "rh");
                h = StringUtils3.isEmpty(rh) ? 0 : Integer.parseInt(rh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the logo's aspect ratio at a fixed width. Example: size 204 px, rw=400, rh=300
            // gives 300*204/400 = 153, so 204x153. A missing or zero value gives 204x204.
            int height = w == 0 || h == 0 ? size : Math.round(h * size / w);
            retUrl = ImageUrlUtils.getResizedUrl(url, size, height, 1);
        }
        return retUrl;
    }

    //打开网页
    private void openWebPage(AttWebPage page) {
        // Rapid repeat taps return before any work, so one double tap cannot start two viewer
        // activities.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (page == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(page.getUrl());
        params.setTitle(page.getTitle());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        // The params travel as an Intent extra under the key "webViewerParams".
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);
    }
}
