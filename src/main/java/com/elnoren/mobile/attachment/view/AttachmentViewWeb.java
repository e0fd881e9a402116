/*
 * Shows a web-link attachment in one of two layouts inside the same inflated view. bindData calls
 * reset() for anything but type 25 with web page data. When the page has an extract, it shows the
 * extract layout through setupBySubjectExtract; otherwise it shows the older icon, title and
 * content layout. Both paths shrink the logo through resolveLogoUrl and choose borders by whether
 * webContainer already has a background. Both also install a click handler that drops clicks
 * flagged by StringUtils2.isFastClick() and passes the attachment to operationCallback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.base.util.DisplayUtils;
import app.media.image.ImageLoader2;
import app.image3.ImageUrlUtils;
import app.base2.util.StringUtils2;
import net.ralrero.UrlParamUtils;

/**
 * 显示网页链接的附件
 *
 */
public class AttachmentViewWeb extends AttachmentView {

    /**
     * Used only by the path for pages without an extract.
     */
    public RoundedImageView iconView;
    public TextView titleView;
    public TextView contentView;
    public ImageView removeView;
    public ViewGroup container;

    /**
     * Filled by setupBySubjectExtract when the page has an extract.
     */
    public RelativeLayout newStyleParent;
    public TextView extractTitleView;
    public TextView extractContentView;
    public RelativeLayout attachmentLayout;
    public RoundedImageView webIconView;
    public TextView webTitleView;
    public TextView webContentView;

    /**
     * The presence of a background on webContainer decides borders and margins in both paths. With
     * none, this view applies its own border drawables.
     */
    public RelativeLayout webContainer;
    public RelativeLayout oldStyleParent;

    public AttachmentViewWeb(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.inflate(getContext(), R.layout.lib_attachment_view_web, this);
        initViews();
    }

    private void initViews() {
        webContainer = findViewById(R.id.rl_web_container);
        oldStyleParent = findViewById(R.id.oldStyleParent);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        removeView = findViewById(R.id.iv_remove);
        container = findViewById(R.id.rlContainer);

        // 主题段落样式
        newStyleParent = findViewById(R.id.newStyleParent);
        extractTitleView = findViewById(R.id.tv_extract_title);
        extractContentView = findViewById(R.id.tv_extract_content);
        attachmentLayout = findViewById(R.id.attachmentLayout);
        webIconView = findViewById(R.id.iv_web_icon);
        webTitleView = findViewById(R.id.tv_web_title);
        webContentView = findViewById(R.id.tv_web_content);
    }


    @Override
    public View getAttTitleView() {
        return titleView;
    }

    // 按宽高比例计算缩略图尺寸后生成图片地址
    private String resolveLogoUrl(String logo) {
        // An empty logo is returned unchanged. Otherwise reqSize is 50dp converted to pixels for
        // this screen, and reqSize and h are passed to ImageUrlUtils.getResizedUrl.
        if (!StringUtils2.isEmpty(logo)) {
            int reqSize = DisplayUtils.dp2px(getContext(), 50.0F);
            int picWidth = 0;
            int picHeigth = 0;
            // A parse failure is caught and logged. A value parsed before the failure is kept, and
            // the other value stays 0.
            try {
                String strWidth = UrlParamUtils.getUrlParam(logo, "");
                if (!StringUtils2.isEmpty(strWidth)) {
                    picWidth = Integer.parseInt(strWidth);
                }
                String strHeight = UrlParamUtils.getUrlParam(logo, "");
                if (!StringUtils2.isEmpty(strHeight)) {
                    picHeigth = Integer.parseInt(strHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If either value is 0, h is reqSize. Otherwise h follows the parsed ratio: parsed
            // values 200 and 100 with reqSize 150 give 100 * 150 / 200 = 75.
            int h = picWidth == 0 || picHeigth == 0 ? reqSize : Math.round(picHeigth * reqSize / picWidth);
            logo = ImageUrlUtils.getResizedUrl(logo, reqSize, h, 1);
        }
        return logo;
    }

    @Override
    public void bindData() {
        // Type 25 is the only type this view renders. Any other type, or missing page data just
        // below, resets the view.
        if (attachment == null || attachment.getAttachmentType() != 25) {
            reset();
            return;
        }
        AttWebPage webPage = attachment.getAtt_web();
        if (webPage == null) {
            reset();
            return;
        }

        // A non-empty extract selects the extract layout. After these lines exactly one of the two
        // parents is visible.
        boolean isEpubExtract = !StringUtils2.isEmpty(webPage.getExtract());
        oldStyleParent.setVisibility(isEpubExtract ? GONE : VISIBLE);
        newStyleParent.setVisibility(isEpubExtract ? VISIBLE : GONE);
        if (isEpubExtract) {
            setupBySubjectExtract(webPage);
            return;
        }

        // With no background on webContainer, oldStyleParent draws its own bordered background.
        // Otherwise resource id 0 removes any background from oldStyleParent.
        oldStyleParent.setBackgroundResource(webContainer.getBackground() == null ? R.drawable.lib_attachment_bg_circle_border_f4f5f6 : 0);


        String webUrl = webPage.getLogo();
        webUrl = resolveLogoUrl(webUrl);

        ImageLoader2.load(getContext(), webUrl, iconView, R.drawable.lib_attachment_icon_att_weburl2);
        titleView.setText(webPage.getTitle());

        // 内容为空，都显示2行; 不为空，显示1行+2行
        String content = webPage.getContent();
        // logoNull is true when content is non-empty. Only when there is content and showContent
        // is 1 does the title get one line and the content two. In every other case the title gets
        // two lines and contentView's max lines are left as they were.
        boolean logoNull = StringUtils2.isNotEmpty(content);
        boolean hasForwardContetn = webPage.getShowContent() == 1;
        if (logoNull && hasForwardContetn) {
            titleView.setMaxLines(1);
            contentView.setMaxLines(2);
        } else {
            titleView.setMaxLines(2);
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        content = webPage.getContent();
        // Content shows only when showContent is not 0 and the content is not blank. For example,
        // a showContent of 2 with content shows that content under a two-line title.
        if (webPage.getShowContent() == 0) {
            contentView.setVisibility(GONE);
        } else {
            if (StringUtils2.isBlank(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(content);
                contentView.setVisibility(VISIBLE);
            }
        }

        // Status 1 shows the remove button wired to notifyListeners(). Other statuses only hide
        // it.
        if (status == 1) {
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
            removeView.setVisibility(VISIBLE);
        } else {
            removeView.setVisibility(GONE);
        }
        // adjustMargin is called after the remove button's visibility has been set for this bind.
        adjustMargin(removeView, container);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils2.isFastClick()) {
                    return;
                }
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }

    private void setupBySubjectExtract(AttWebPage webPage) {
        // Returns without changes on null, although bindData only calls it with a non-null page.
        if (webPage == null) {
            return;
        }

        // With no webContainer background, both extract layers get their own border drawables.
        // Otherwise the outer background is removed. If attachmentLayout's background is a
        // GradientDrawable, its corner radii are changed in place. The eight values are x/y pairs
        // for top-left, top-right, bottom-right and bottom-left, so the top corners are square and
        // the bottom ones are rounded at 4dp.
        if (webContainer.getBackground() == null) {
            newStyleParent.setBackgroundResource(R.drawable.lib_attachment_bg_epub_border_lightgray);
            attachmentLayout.setBackgroundResource(R.drawable.lib_attachment_bg_epub_border_fill_f4f5f6);
        } else {
            newStyleParent.setBackgroundResource(0);
            Drawable background = attachmentLayout.getBackground();
            if (background instanceof GradientDrawable) {
                int radius = DisplayUtils.dp2px(getContext(), 4.0F);
                ((GradientDrawable)background).setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius ,radius });
            }
        }

        // attachmentLayout gets 1dp margins on the left, right and bottom, and none on top, only
        // when webContainer has no background. Otherwise every margin is 0. The cast needs its
        // parent to be a RelativeLayout.
        int margin = 0;
        if (webContainer.getBackground() == null) {
            margin = DisplayUtils.dp2px(getContext(),1.0F);
        }
        // 给margin
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)attachmentLayout.getLayoutParams();
        lp.setMargins(margin, 0, margin, margin);
        attachmentLayout.setLayoutParams(lp);

        // Values that StringUtils2.isEmpty flags are swapped for empty strings before the header
        // is built.
        String title = StringUtils2.isEmpty(webPage.getTitle()) ? "" : webPage.getTitle();
        String chapterTitle = StringUtils2.isEmpty(webPage.getChapter()) ? "" : webPage.getChapter();


        // The header is the extracted-from string resource, then the title, then the chapter
        // between two '#' characters. For example, title Book and chapter One give the resource
        // text followed by Book#One#.
        extractTitleView.setText(new StringBuilder().append(getContext().getResources().getString(R.string.lib_attachment__epub_extracted_from)).append("").append(title).append("").append('#').append(chapterTitle).append('#'));
        extractContentView.setText(webPage.getExtract());
        // The logo goes through the same resizing as in the old layout. webTitleView gets the raw
        // title, not the substituted one used in the header.
        ImageLoader2.load(getContext(), resolveLogoUrl(webPage.getLogo()), webIconView, R.drawable.lib_attachment_icon_att_weburl2);
        webTitleView.setText(webPage.getTitle());

        String content = webPage.getContent();
        // The same visibility rule as the old layout: hidden when showContent is 0 or the content
        // is blank.
        if (webPage.getShowContent() == 0) {
            webContentView.setVisibility(GONE);
        } else {
            if (StringUtils2.isBlank(content)) {
                webContentView.setVisibility(GONE);
            } else {
                webContentView.setText(content);
                webContentView.setVisibility(VISIBLE);
            }
        }

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils2.isFastClick()) {
                    return;
                }
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });

    }

}
