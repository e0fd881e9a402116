/*
 * Displays a single notice in a fixed layout. Both constructors call initViews, which inflates the
 * layout, caches the child views and computes an image width limit; setData must come after it and
 * fills every section from a NoticeInfo. Section visibility depends on the notice's numeric source
 * type, its status and its extend param, and later steps in setData override earlier ones: the
 * reader count row is made visible first, then may be hidden for approval types or when showRead
 * is 1. Receiver and cc rows are spannable text in which some names open a profile. imageUrls is
 * rebuilt on every bind and handed to the image viewer along with the tapped index.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.study.account.AccountManager;

import app.base2.util.StringUtils2;
import app.attachment.menu.AttachmentActions;
import app.image3.TimeFormatter2;
import notice.popup.SpanClickMovement;
import app.image3.ImageUtils;
import app.image3.LinkTextHelper;
import app.contacts.ContactManager2;
import app.mine.info.ProfileIntents;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class NoticeBaseItem extends RelativeLayout {
    public Context context; //上下文
    public LayoutInflater inflater;
    /**
     * Set in initViews to the screen width minus 24dp. Image thumbnails wider than a third of it
     * are scaled up to this width.
     */
    public int imageMaxWidth; //默认图片的最大宽度

    public NoticeBaseItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public NoticeBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TextView titleText,senderNameText, senderTimeText, readCountText, contentText, sendText, readerNamesText, readerCountText;
    public TextView readerNamesCsText, typeText;
    /**
     * The type label text as inflated from the layout, captured once so setData can put it back
     * for ordinary notices after the view has shown a letter or approval label.
     */
    private CharSequence defaultTypeText;
    public View senderLayout, senderNameLayout, readerCountLayout;
    public LinearLayout imageLayout;
    public View sendNameLayout;
    public View readLayout;
    public View sendNameLayoutCs;
    public AttachmentViewLayout attachmentLayout;
    public NoticeInfo noticeInfo;

    /**
     * Depends on the context field already being set, because the inflater and imageMaxWidth come
     * from it. Inflating with this as root attaches the layout to this view, so rootView is this
     * view.
     */
    public void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.create_notify_base_item, this);
        titleText = rootView.findViewById(R.id.tvTitle);
        senderLayout = rootView.findViewById(R.id.vg_sender);
        senderNameLayout = rootView.findViewById(R.id.vg_sender_name);
        senderNameText = rootView.findViewById(R.id.tv_sender_name);
        senderTimeText = rootView.findViewById(R.id.tv_sender_time);
        readLayout = rootView.findViewById(R.id.ll_read);
        readCountText = rootView.findViewById(R.id.tv_sender);
        sendNameLayout = rootView.findViewById(R.id.vg_send_name);
        sendText = rootView.findViewById(R.id.tv_send);
        readerNamesText = rootView.findViewById(R.id.tv_reader_names);
        // SpanClickMovement lets the ClickableSpans built by createClickableName receive taps.
        // Highlight colour 0 is fully transparent, so a tapped name gets no selection tint.
        readerNamesText.setMovementMethod(SpanClickMovement.getInstance());
        readerNamesText.setHighlightColor(0);
        imageLayout = rootView.findViewById(R.id.llImage);
        readerCountLayout = rootView.findViewById(R.id.vg_reader_count);
        readerCountText = rootView.findViewById(R.id.tv_reader_count);
        contentText = rootView.findViewById(R.id.tvContent);
        attachmentLayout = rootView.findViewById(R.id.view_attachments);
        readerNamesCsText = rootView.findViewById(R.id.tv_reader_names_cs);
        readerNamesCsText.setMovementMethod(SpanClickMovement.getInstance());
        readerNamesCsText.setHighlightColor(0);
        sendNameLayoutCs = rootView.findViewById(R.id.vg_send_name_cs);
        typeText = rootView.findViewById(R.id.tv_name);
        defaultTypeText = typeText.getText();
        inflater = LayoutInflater.from(context);
        // Example: a 1080px wide screen at density 3 gives 1080 - 72 = 1008.
        imageMaxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 24.0f);
    }

    /**
     * A null info is stored and the method returns without touching any view, so the previous
     * notice's content stays on screen. An empty title falls back to a string chosen by source
     * type.
     */
    public void setData(final NoticeInfo info) {
        noticeInfo = info;
        if(noticeInfo==null){
            return;
        }
        if (StringUtils3.isEmpty(info.getTitle())) {
            // The same source type groups (1000, and 4000 to 4002) decide the type label near the
            // end of setData.
            if(info.getSourceType()==1000){
                titleText.setText(getResources().getString(R.string.pcenter_letter));
            } else if(info.getSourceType() == 4000
                    || info.getSourceType() == 4001
                    || info.getSourceType() == 4002){
                titleText.setText(getResources().getString(R.string.pcenter_notice_shenpi));
            }else{
                titleText.setText(getResources().getString(R.string.message_notice));
            }
        } else {
            titleText.setText(info.getTitle());
        }
        readerCountLayout.setVisibility(VISIBLE);
        sendNameLayout.setVisibility(VISIBLE);
        if(noticeInfo!=null&&noticeInfo.getReceiverArray()!=null&&noticeInfo.getReceiverArray().size()==1){
        }else{
            readerNamesText.setTextColor(0xff666666);
        }
       if(noticeInfo!=null&&noticeInfo.getTocc()!=null&&noticeInfo.getTocc().size() ==1){
        }else{
            readerNamesCsText.setTextColor(0xff666666);
        }

        //已读人数
        if (info.getCount_read() > 10 * 10000) {
            readCountText.setText(10 * 10000 + "+");
        } else {
            readCountText.setText(info.getCount_read() + "");
        }
        // The display name is looked up through ContactManager2 from the creator puid as a string,
        // with the creator name passed as the second argument.
        String senderName = ContactManager2.getInstance(context).getRemarkByPuidOr(info.getCreaterPuid() + "", info.getCreaterName());
        // Source types 10000 and 20000 hide the sender name, the receiver, cc and reader count
        // rows, and show the read layout with the count set above instead. The time text is set to
        // 14sp.
        if(info.getSourceType() == 10000 || info.getSourceType() == 20000){
            senderNameText.setVisibility(GONE);
            sendNameLayout.setVisibility(GONE);
            sendNameLayoutCs.setVisibility(GONE);
            readerCountLayout.setVisibility(GONE);
            readLayout.setVisibility(VISIBLE);
            senderTimeText.setTextSize(14);
        }else{
            senderNameText.setVisibility(VISIBLE);
            sendNameLayout.setVisibility(VISIBLE);
            // This text is overwritten by the status branch further down. Only its visibility
            // effect on readLayout lasts.
            readerCountText.setText(info.getCount_read() + "/" + info.getCount_all());
            readLayout.setVisibility(GONE);

            // 必要发送
            if (noticeInfo == null || noticeInfo.getReceiverArray() == null || StringUtils3.isBlank(info.getReceiverStr())) {
                sendNameLayout.setVisibility(View.GONE);
            } else {
                readerNamesText.setText(joinPersonnelNames(noticeInfo.getReceiverArray()));
            }

            // 抄送
            if (noticeInfo == null || noticeInfo.getTocc() == null || StringUtils3.isBlank(info.getToccName())) {
                sendNameLayoutCs.setVisibility(View.GONE);
            } else {
                readerNamesCsText.setText(joinPersonnelNames(noticeInfo.getTocc()));
                // Made visible explicitly because an earlier bind may have hidden it. The receiver
                // row was already made visible at the top.
                sendNameLayoutCs.setVisibility(View.VISIBLE);
            }
        }
        senderNameText.setText(senderName);
        // The listener captures this info, so it opens the creator of the notice bound most
        // recently. Every setData replaces it.
        senderNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(info.getCreaterPuid() + "");
            }
        });
        senderTimeText.setText(TimeFormatter2.formatSmartDateTime(info.getInsertTime()));
        if (StringUtils3.isEmpty(info.getContent())) {
            contentText.setVisibility(GONE);
        } else {
            // Carriage returns become newlines, so "\r\n" becomes "\n\n". The result is written
            // back into the NoticeInfo, which changes the caller's object.
            String content = info.getContent().replaceAll("\r", "\n");
            info.setContent(content);
            SpannableString spanString = new SpannableString(content);
            // Only source type 3007 goes through highlightMentions before link handling.
            if(info.getSourceType()==3007){
                highlightMentions(content, spanString);
            }
            // A tap on a link sets contentClicked. This class does not clear the flag.
            LinkTextHelper.setLinkText(getContext(), contentText, spanString, new LinkTextHelper.LinkClickListener() {
                @Override
                public void onLinkClick(String url) {
                    contentClicked = true;
                }
            });

            contentText.setVisibility(VISIBLE);
        }


        // Status 0 or 1 shows read over total and makes the row clickable. For example, 3 read of
        // 10 shows "3/10". Any other status shows just "3" and is not clickable.
        if (info.getStatus() == 0 || info.getStatus() == 1) {
            readerCountText.setText(info.getCount_read() + "/" + info.getCount_all());
            readerCountLayout.setClickable(true);
        } else {
            readerCountText.setText(info.getCount_read() + "");
            readerCountLayout.setClickable(false);
        }

        bindImages(info.getImgs());
        bindAttachments();

        // 判断是否为私信
        if(info.getSourceType() == 1000){
            typeText.setText(R.string.message_original_letter);
        }else if(info.getSourceType() == 4000
                || info.getSourceType() == 4001
                || info.getSourceType() == 4002){
            typeText.setText("审批申请");
            readerCountLayout.setVisibility(View.GONE);
        }else{
            typeText.setText(defaultTypeText);
        }

        // Runs last, so showRead 1 hides the reader count row whatever the earlier branches
        // decided.
        if(info.getExtendParam() != null
                && info.getExtendParam().getShowRead() == 1){
            //showRead 为 1 时隐藏已读人数入口
            readerCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Full-size image URLs, in the same order as the image views. bindImages replaces the list on
     * each bind, and the click listeners read the current one at tap time.
     */
    public ArrayList<String> imageUrls;

    /**
     * Builds a list of names separated by "、". Null entries and entries with a null name are
     * skipped. Type 1 entries with a non-blank puid become clickable. For example, A (type 1, puid
     * p1) and B (type 2) give "A、B" where only A opens a profile. A list that StringUtils2.isEmpty
     * reports as empty returns "".
     */
    private CharSequence joinPersonnelNames(ArrayList<NoticePersonnelInfo> reads) {
        if (StringUtils2.isEmpty(reads)) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (NoticePersonnelInfo p : reads) {
            if (p == null)
                continue;

            String name = p.getName();
            int type = p.getType();
            String puid = p.getPuid();

            if (name == null)
                continue;

            if (type != 1 || StringUtils3.isBlank(puid)) {
                builder.append(name).append("、");
                continue;
            }

            builder.append(createClickableName(puid, name)).append("、");

        }
        // Every appended name is followed by a one-character "、", so removing the last character
        // drops the trailing separator. If every entry was skipped, the builder is empty and
        // nothing is removed.
        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        SpannableString ss = new SpannableString(builder);
        // The grey span covers the whole string, including the clickable names.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;

    }

    private SpannableString createClickableName(final String puid, String name) {
        SpannableString ss = new SpannableString(name);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openProfile(puid);
            }

            // Leaving this empty replaces the default link colour and underline, so clickable
            // names look like the surrounding grey text.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };
        ss.setSpan(clickableSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Shared by the sender name and the clickable receiver and cc names. It starts the profile
     * screen from this view's context.
     */
    public void openProfile(String puid) {
        Intent intent = ProfileIntents.createProfileIntent(getContext(), puid);
        getContext().startActivity(intent);
    }

    private void highlightMentions(String text, SpannableString spanString) {
    }

    /**
     * Only called from setData after its null check, so noticeInfo is non-null here. A null
     * attachment list clears the layout.
     */
    private void bindAttachments() {
        ArrayList<Attachment> attachments = noticeInfo.getList_attachment();
        if (attachments == null) {
            attachmentLayout.setAttachmentList(null);
            return;
        }

        // Compares as strings, with the creator puid converted through + "". Long-press download
        // is disabled for everyone except the notice's creator.
        boolean disableLongClickDownload = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noticeInfo.getCreaterPuid() + "");

        AttachmentActions.setLayoutLongClickWithFlag(attachmentLayout, disableLongClickDownload);
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setAttachmentList(attachments);
    }

    /**
     * Returns the list current at call time, so a listener created earlier still sees images from
     * a later bind.
     */
    public static ArrayList getImageUrls(NoticeBaseItem obj) {
        return obj.imageUrls;
    }

    /**
     * Clears old image views and inflates one per image. When the thumbnail height is known, an
     * image wider than imageMaxWidth / 3 is stretched to imageMaxWidth with its aspect ratio kept;
     * otherwise it keeps its own size. The height is then capped by ImageUtils.getMaxHeight, again
     * keeping the ratio. Example: with imageMaxWidth 1008, a 600x400 thumbnail has 600 > 336, so
     * it becomes 1008x672. Under a cap of 500 it would become 750x500.
     */
    private void bindImages(List<TopicImage> imgs) {
        imageUrls = new ArrayList<>();
        imageLayout.removeAllViews();
        if (imgs != null && imgs.size() > 0) {
            for (int i = 0; i < imgs.size(); i++) {
                final TopicImage img = imgs.get(i);
                View view = inflater.inflate(R.layout.topic_image, null);
                imageLayout.addView(view);
                ImageView imageView = view.findViewById(R.id.ivImage);
                int height;
                int width;
                if (img.getLitHeight() > 0) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // imageMaxWidth / 3 is integer division. A zero thumbnail width falls into the
                    // else branch, so the ratio below never divides by zero. The ratio after the
                    // height cap divides by the height, which is positive in this branch.
                    if (img.getLitWidth() > imageMaxWidth / 3) {
                        params.width = imageMaxWidth;
                        params.height = imageMaxWidth * img.getLitHeight() / img.getLitWidth();
                    } else {
                        params.width = img.getLitWidth();
                        params.height = img.getLitHeight();
                    }
                    if (params.height > ImageUtils.getMaxHeight()) {
                        params.height = ImageUtils.getMaxHeight();
                        params.width = params.height * img.getLitWidth() / img.getLitHeight();
                    }
                    // Integer division can give 0. For example, a 2000x1 thumbnail at 1008 wide
                    // gives 1008 * 1 / 2000 = 0, so the height is raised to 1.
                    if (params.height == 0) {
                        params.height = 1;
                    }
                    width = params.width;
                    height = params.height;
                    imageView.setLayoutParams(params);
                } else {
                    width = 0;
                    height = 0;
                }
                imageUrls.add(img.getImgUrl());
                // The view loads the thumbnail URL, while imageUrls holds the full URLs the viewer
                // opens.
                loadImage(i, imageView, img.getLitimg(), width, height);
            }
        }
        if (imgs == null || imgs.isEmpty()) {
            imageLayout.setVisibility(GONE);
        } else {
            imageLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Loads the image with the default placeholder. A tap opens the viewer at this image's index
     * over the full URL list.
     */
    private void loadImage(final int index, ImageView imageView, String url, int width, int height) {
        CommonUtils2.loadImage(getContext(), url, imageView, R.drawable.ic_default_image, 0, width, height);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(index, getImageUrls(NoticeBaseItem.this));
            }
        });
    }

    private void openImageViewer(final int index, ArrayList<String> imageUrls) {
        // Returns early when CommonUtils.isFastClick(2000) reports a repeated tap, so the viewer
        // is not started twice.
        if (CommonUtils.isFastClick(2000)) {
            return;
        }
        TopicImageViewerActivity.startWithUrlsAnim(context, imageUrls, index, true);
    }

    /**
     * Public and never cleared here. Only a tap on a content link sets it to true.
     */
    public boolean contentClicked = false;

}
