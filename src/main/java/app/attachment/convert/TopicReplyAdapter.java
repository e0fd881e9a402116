/*
 * Renders each reply in a topic's reply list as one row, and turns long presses on its text,
 * images or attachments into an action popup. Binding runs from the overridden a method through
 * bindReply into bindReplyText, bindImages and bindAttachments. Every long-press handler ends in
 * showReplyPopup, whose Delete choice goes on to deleteReply. The text's long-click handler sets a
 * view tag, tag_on_long_clicked, and every ClickableSpan reads and clears it, so a press that
 * opened the popup does not also open a profile. The keyword, highlightId and auth fields are set
 * from outside and read at bind or popup time, and inflater must be set by a bind before any popup
 * is built.
 */
package app.attachment.convert;

import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.LinkUtil;
import app.util2.StringUtils3;
import app.clipboard.ClipboardHelper;
import app.book.util.BitmapUtils;
import app.datalist.ThreadPools;
import app.study.mobile.drawable.TimeTextDrawable;
import app.attachment.menu.AttachmentActions;
import app.main.home.UserAuthManager;
import app.study.mobile.web.LinkOpener;
import app.util2.ToastUtils2;
import app.swipeback.PopupManager;
import d.f.a.a.a.e_2;
import d.h.a.a_2;

/**
 * 回复列表
 */
public class TopicReplyAdapter extends a_2<Parcelable, e_2> {
    /**
     * Six minutes in milliseconds (6 × 60 × 1000 = 360000). In the shown code it only decides
     * whether a reply's time is drawn red (new) or light gray.
     */
    public static final long EDIT_WINDOW_MILLIS = 6L * 60 * 1000;
    public static Executor executor = ThreadPools.getExecutor();

    /**
     * Text that StringUtils3.highlight paints red inside each reply's text. It is set through
     * setKeyword.
     */
    public String keyword;
    /**
     * The reply with this id gets the sub_reply_bg background. Every other row has its background
     * reset to 0, so a recycled row does not keep the highlight.
     */
    public int highlightId;
    /**
     * Assigned on every bind and used by showReplyPopup to inflate, so a popup can only be built
     * after at least one row has been bound.
     */
    public LayoutInflater inflater;
    /**
     * Receives row taps, profile opens, edits, reports and deletes. Every call site checks it for
     * null first, so without a listener those actions do nothing.
     */
    public ReplyItemListener listener;
    /**
     * When non-null, showReplyPopup copies its reply and operation auth into the two fields below
     * each time a popup opens, replacing any value given through setOperationAuth. deleteReply
     * also reads its group auth.
     */
    public UserAuth userAuth;
    public ReplyAuth replyAuth;
    /**
     * Lets someone other than the author edit (getUpdate() == 1) or delete (getDelete() == 1) a
     * reply.
     */
    public OperationAuth operationAuth;

    /**
     * Callback set for reply actions: opening a user, replying, editing, copying, favoriting,
     * liking, reporting, sharing, retrying and confirming a delete.
     */
    public interface ReplyActionListener {
        void onUserClick(String userId, String puid);

        void onReplyClick(TopicReply reply, int pos);

        void onEditReply(TopicReply reply, int pos);

        void onCopyReply(TopicReply reply);

        void onFavorite(TopicReply reply);

        void onLikeReply(TopicReply reply, int pos);

        UserFlower getFlowers(TopicReply reply);

        void onReport(TopicReply reply);

        void onShare(TopicReply reply);

        void onRetry();

        void onReplyTo(TopicReply reply, TopicReply parentReply);

        void onDeleteConfirmed(TopicReply reply);
    }



    @Override
    public void a(e_2 helper, Parcelable item, int position) {
        this.inflater = LayoutInflater.from(a);
        bindReply((TopicReply) item, helper, position);
    }

    /**
     * 查找指定ID的回复
     */
    private TopicReply findReplyById(int replyId) {
        // A negative id returns null without scanning; so does an empty or null b.
        if (replyId < 0) return null;

        if (b == null || b.isEmpty()) return null;

        TopicReply result = null;
        // The loop does not stop at a match, so if several TopicReply entries in b share the id,
        // the last one is returned. Entries that are not TopicReply are skipped.
        for (Parcelable o : b) {
            if (o instanceof TopicReply) {
                TopicReply reply = (TopicReply) o;
                if (reply.getId() == replyId) {
                    result = reply;
                }
            }
        }

        return result;
    }

    /**
     * Hides the image strip first so a recycled row never shows stale images, then shows it only
     * when the reply has at least one image. A tap opens the preview at the tapped index, a long
     * press opens the action popup for that image, and a tap on the strip itself counts as a tap
     * on the reply.
     */
    private void bindImages(final TopicReply reply, final TopicReply parentReply, e_2 helper, final int pos) {
        final ReplyItemImageLayout llReplyImage = (ReplyItemImageLayout) helper.c(R.id.ll_ReplyImage);
        llReplyImage.setVisibility(View.GONE);
        final List<TopicImage> imageList = reply.getImg_data();
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        llReplyImage.setVisibility(View.VISIBLE);
        llReplyImage.setData(imageList);
        llReplyImage.setOnClickAndLongClickListener(new ReplyItemImageLayout.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                showImagePreview(imageList, position);
            }

            @Override
            public void onImageLongClick(View v, TopicImage item) {
                showReplyPopup(reply, parentReply, v, item, null, pos);
            }
        });
        llReplyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(reply, pos);
                }
            }
        });
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setListener(ReplyItemListener listener) {
        this.listener = listener;
    }

    /**
     * Makes every occurrence of each display name of each @-target clickable and blue
     * (0xFF0099FF). A click opens that user through onUserClick unless it is the end of a long
     * press. Empty names are skipped.
     */
    private void highlightAtMentions(SpannableStringBuilder span, List<AtToInfo> atToInfoList) {
        for (final AtToInfo atTo : atToInfoList) {
            String[] names = atTo.getDisplayNames();
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (TextUtils.isEmpty(name)) continue;
                int start = 0;
                // After each match a zero-width space is inserted right after the name, so the
                // text grows by one char and the search resumes at end + 1, past it. Example:
                // "Ann" found at 5 gets a span on 5..8, U+200B goes in at 8, and the next search
                // starts at 9.
                while (start < span.length()) {
                    // toString() is taken fresh on each pass because the insert below shifts all
                    // later text.
                    int idx = span.toString().indexOf(name, start);
                    if (idx < 0) break;
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            // The text's long-click handler sets this tag to true, so a click that
                            // ends a long press is ignored. The tag is cleared either way so the
                            // next tap works.
                            if (v.getTag(R.id.tag_on_long_clicked) == null) {
                                if (listener != null) {
                                    listener.onUserClick(atTo.getUid(), atTo.getPuid());
                                }
                            }
                            v.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xFF0099FF);
                        }
                    }, idx, idx + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 添加一个空格，避免clickablespan粘连的情况
                    int end = idx + name.length();
                    // Because the span is EXCLUSIVE_EXCLUSIVE, this insert at its end stays
                    // outside the clickable range.
                    span.insert(end, "\u200B");
                    start = end + 1;
                }
            }
        }
    }

    /**
     * Fills one row: divider, highlight background, text, edit tip, images and attachments. Taps
     * on the row background or on the text both go to onReplyClick.
     */
    private void bindReply(final TopicReply reply, e_2 helper, final int pos) {

        // The divider is hidden by default. It is shown only when the last entry of b is a
        // TopicReply with the same id as this reply.
        helper.c(R.id.bottomline,false);
        if (b!=null&&!b.isEmpty()){
            Parcelable parcelable = b.get(b.size() - 1);
            if (parcelable instanceof TopicReply){
                TopicReply data = (TopicReply)(parcelable);
                if (data!=null&&data.getId()==reply.getId()){
                    helper.c(R.id.bottomline,true);
                }else {
                    helper.c(R.id.bottomline,false);
                }
            }
        }
        View contentView = helper.c(R.id.rl_sub);
        if (reply.getId() == highlightId) {
            contentView.setBackgroundResource(R.drawable.sub_reply_bg);
        } else {
            contentView.setBackgroundResource(0);
        }

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(reply, pos);
                }
            }
        });

        final TextView subReplyTextView = (TextView) helper.c(R.id.tvReply);
        final View viewCover = helper.c(R.id.viewCover);
        // The cover starts hidden on each bind. It is only shown while a popup opened from the
        // text is up, and the popup's dismiss listener hides it again.
        helper.c(R.id.viewCover, false);
        final TextView tvReplyEditTip = (TextView) helper.c(R.id.tvReplyEditTip);
        bindReplyText(helper, reply);

        subReplyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(reply, pos);
                }
            }
        });
        // The parent is looked up among the entries of b by parent id. It stays null when nothing
        // matches, and it is passed to every popup opened from this row.
        final TopicReply parentReply = findReplyById(reply.getParent_id());

        subReplyTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showReplyPopup(reply, parentReply, subReplyTextView, null, viewCover, pos);
                    // Set after the popup opens, so the span handlers skip the click that comes
                    // with this long press and then clear the tag.
                    v.setTag(R.id.tag_on_long_clicked, true);
                    return true;
                }
            }
        );
        // The edit tip is shown only when the reply carries non-empty update text.
        if (StringUtils3.isEmpty(reply.getUpdateText())) {
            tvReplyEditTip.setVisibility(View.GONE);
        } else {
            tvReplyEditTip.setText(reply.getUpdateText());
            tvReplyEditTip.setVisibility(View.VISIBLE);
        }
        bindImages(reply, parentReply, helper, pos);
        bindAttachments(reply, parentReply, helper, pos);
    }

    /**
     * Shows attachments, without the tail view, when the list is non-empty, and hides the layout
     * otherwise. A long press opens the popup anchored on the pressed AttachmentView, and the
     * handler returns false.
     */
    private void bindAttachments(final TopicReply reply, final TopicReply parentReply, e_2 helper, final int pos) {
        final AttachmentViewLayout attachmentLayout = (AttachmentViewLayout) helper.c(com.gartetor.R.id.attachmentLayout);
        if (reply.getAttachment() == null || reply.getAttachment().isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            final List<Attachment> atts = reply.getAttachment();
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setAttachmentList(atts);
            attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isLimit, AttachmentView attachmentView) {
                    showReplyPopup(reply, parentReply, attachmentView, null, null, pos);
                    return false;
                }
            });
            attachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds "name[prefix target]：content  time" as one spannable: clickable blue names, gray
     * prefix and content, and the time replaced by a drawn bitmap. Keyword highlights, links and
     * @-mentions are added on top, and SmileUtils converts emoticons last.
     */
    private void bindReplyText(e_2 helper, final TopicReply reply) {
        TextView subReplyTextView = (TextView) helper.c(R.id.tvReply);
        final long createTime = reply.getCreate_time();
        String replyName = reply.getCreater_name();

        //当无人名的时候会自动缩进去，等号和人名
        if (StringUtils3.isBlank(replyName)) {
            replyName = "  ";
        }
        String replyToPrefix = "";
        String replyToName = "";
        final TopicReply replyTo = reply.getReplyTo();
        // The reply-to part is added only when both the uid and the puid of the author differ from
        // the target's, so a reply to oneself shows no prefix.
        if (replyTo != null
                && reply.getCreater_id() != replyTo.getReplyToUid() && reply.getCreaterPuid() != replyTo.getReplyToPuid()) {
            replyToName = replyTo.getReplyToName();
            //当被回复人名为空的情况，也会自动缩进
            if (StringUtils3.isBlank(replyToName)) {
                replyToName = "  ";
            }
            // Without a target, replyToPrefix and replyToName stay empty, so the span ranges below
            // that use them collapse to empty ranges at replyNameLen.
            replyToPrefix = a.getResources().getString(R.string.topiclist_code_reply);
        }

        // Example with no target: name "Li" and content "hi" give the prefix "Li：" (3 chars) and
        // replyText "hi  " (4 chars), so the time text starts at index 7.
        String replayPrefix = replyName + replyToPrefix + replyToName + "：";
        String replyText = reply.getContent() + "  ";
        String str = CommonUtils2.formatTimeWithDate(createTime);
        // True when the reply is at most 360000 ms old. A createTime in the future also counts as
        // new, because the difference is negative.
        boolean isNew = System.currentTimeMillis() - createTime <= EDIT_WINDOW_MILLIS;
        SpannableStringBuilder span = new SpannableStringBuilder((replayPrefix + replyText) + str);
        final int replyNameLen = replyName.length();
        final int replyPrefixLen = replayPrefix.length();
        // Author name range 0..replyNameLen. It opens the author unless the reply is anonymous
        // (getIsAnonymous() == 1) or the tap ends a long press. Underline and background are
        // cleared so only the color span shows.
        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.tag_on_long_clicked) == null) {
                    if (listener != null && reply.getIsAnonymous() != 1) {
                        listener.onUserClick(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
                    }
                }
                v.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, 0, replyNameLen, Spannable.SPAN_MARK_MARK);

        // Target name range. Before opening the target, it scans the parent's second_data for the
        // first entry whose author puid equals the target puid and stops if that entry is
        // anonymous. It also skips the target when the target itself is anonymous.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.tag_on_long_clicked) == null) {
                    if (listener != null) {
                        int parentReplyId = reply.getParent_id();
                        TopicReply parentTopicReply = findReplyOf(TopicReplyAdapter.this, parentReplyId);
                        if (parentTopicReply != null) {
                            List<TopicReply> topicReplies = parentTopicReply.getSecond_data();
                            for (int i = 0; i < topicReplies.size(); i++) {
                                TopicReply topicReply = topicReplies.get(i);
                                if (replyTo.getReplyToPuid() == topicReply.getCreaterPuid()) {
                                    if (topicReply.getIsAnonymous() == 1) {
                                        return;
                                    }
                                    break;
                                }
                            }
                        }
                        //若是对别人的回复，被回复人匿名，则不能查看被回复人的详聊
                        if (replyTo.getIsAnonymous() != 1) {
                            listener.onUserClick(replyTo.getReplyToUid() + "", replyTo.getReplyToPuid() + "");
                        }
                    }
                }
                v.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, replyNameLen + replyToPrefix.length(), replyNameLen + replyToPrefix.length() + replyToName.length(), Spannable.SPAN_MARK_MARK);

        // Color ranges: the name is blue, the reply prefix gray, the target name plus the
        // full-width colon blue, and the content with its two trailing spaces gray. With the
        // example above: blue 0..2, gray 2..2, blue 2..3, gray 3..7.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, replyNameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), replyNameLen, replyNameLen + replyToPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), replyNameLen + replyToPrefix.length(), replyPrefixLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), replyPrefixLen, replayPrefix.length() + replyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The time is drawn at text size 12, red when isNew and light gray otherwise.
        TimeTextDrawable drawable = new TimeTextDrawable(a);
        drawable.setTextSize(12);
        if (isNew) {
            drawable.setTextColor(Color.parseColor("#FFFF3333"));
        } else {
            drawable.setTextColor(Color.parseColor("#FFCCCCCC"));
        }
        drawable.setText(str);

        int topPadding = DensityUtils.dpToPx(a, 3);
        // Adds 3dp to the drawable's intrinsic height before it is turned into a bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + topPadding);
        Bitmap bitmap = BitmapUtils.toBitmap(drawable);
        ImageSpan imgSpan = new ImageSpan(a, bitmap);
        // The ImageSpan covers exactly the time chars (7 up to 7 + time length in the example), so
        // the bitmap is displayed in place of the plain time text.
        span.setSpan(imgSpan, (replayPrefix + replyText).length(), (replayPrefix + replyText + str).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // highlight returns a builder that replaces span, so every later step works on its result.
        span = StringUtils3.highlight(span, keyword, Color.parseColor("#FFFF0000"));
        // Only URL taps do anything, opening the link through LinkOpener. The hashtag and @
        // callbacks are empty.
        LinkUtil.linkify(span, new LinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                LinkOpener.openLink(TopicReplyAdapter.this.a, url);
            }

            @Override
            public void onHashtagClick(String topic) {

            }

            @Override
            public void onAtClick(String name) {

            }
        }, null);
        // Mention spans are applied only when the reply lists @-targets, and after linkify.
        List<AtToInfo> atToInfoList = reply.getAtTo();
        if (atToInfoList != null && !atToInfoList.isEmpty()) {
            highlightAtMentions(span, atToInfoList);
        }
        subReplyTextView.setText(SmileUtils.getSmiledText(a, span));
        // LinkMovementMethod is what routes touches on the text to its ClickableSpans.
        subReplyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a focusable action popup above the anchor: Copy always, then Edit, Delete, a
     * forward/save item for image and attachment anchors, and Report for other people's replies.
     * Each item dismisses the popup before acting. image is only read for image anchors, and
     * maskView, when given, is visible while the popup is up.
     */
    public void showReplyPopup(final TopicReply reply, final TopicReply parentReply, final View anchor, final TopicImage image, final View maskView, final int pos) {
        View popupView = inflater.inflate(R.layout.pw_toolbar_5, null);
        final LinearLayout llItems = (LinearLayout) popupView.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(a.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        // Hides the mask however the popup closes, whether by an item, a tap outside or a call to
        // dismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
            }
        });

        Button btn = (Button) popupView.findViewById(R.id.btn);
        btn.setText(R.string.topiclist_code_Copy);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // What Copy copies depends on the anchor type. A TextView copies the reply body
                // and shows a toast, an ImageView copies the image URL when image is non-null, and
                // an AttachmentView copies its attachment. Any other anchor copies nothing.
                if (anchor instanceof TextView) {
                    ClipboardHelper.from(a).setClip(ClipData.newPlainText(null, reply.getContent()));
                    ToastUtils2.showToast(a, R.string.copy_success_tip);
                } else if (anchor instanceof ImageView) {
                    if (image != null)
                        AttachmentActions.copyText(a, image.getImgUrl());
                } else if (anchor instanceof AttachmentView) {
                    AttachmentView attachment = (AttachmentView) anchor;
                    AttachmentActions.copyAttachment(a, attachment.getAttachment());
                }
            }
        });

        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        // Edit and Delete are allowed for the author (the uid or puid matches the current account)
        // or with the matching operation flag. Role 1 from UserAuthManager grants both regardless.
        boolean canDelete =
                StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
                        || StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())
                        || (operationAuth != null && operationAuth.getDelete() == 1);

        boolean canEdit =
                StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
                        || StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())
                        || (operationAuth != null && operationAuth.getUpdate() == 1);
        if (UserAuthManager.getInstance().getRole() == 1) {
            canDelete = true;
            canEdit = true;
        }
        if (canEdit) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            View view = itemView.findViewById(R.id.show_divler);
            llItems.addView(itemView);
            btn1.setText(R.string.topiclist_code_Edit);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        // Edit passes the row's parent reply along with the reply and position.
                        listener.onEditReply(reply, parentReply, pos);
                    }
                }
            });
        }

        if (canDelete) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            View view = itemView.findViewById(R.id.show_divler);
            llItems.addView(itemView);
            btn1.setText(R.string.common_delete);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Delete goes through deleteReply, which decides whether to confirm first.
                    deleteReply(reply);
                }
            });
        }
        // The forward item appears only for image and attachment anchors. It saves images via
        // saveTopicImage and forwards attachments.
        if (anchor instanceof ImageView || anchor instanceof AttachmentView) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            final Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            llItems.addView(itemView);
            btn1.setText(a.getString(R.string.forward_shard));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (anchor instanceof ImageView) {
                        AttachmentActions.saveTopicImage(a, image);
                    } else if (anchor instanceof AttachmentView) {
                        AttachmentView attachment = (AttachmentView) anchor;
                        AttachmentActions.forwardAttachment(a, attachment.getAttachment());
                    }
                }
            });
        }

        // The Report item is always built, but it is added only when the current account is not
        // the author, matched by uid or puid.
        View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
        final Button btn1 = (Button) itemView.findViewById(R.id.btn1);
        btn1.setText(a.getString(R.string.topic_Report));
        View view = itemView.findViewById(R.id.show_divler);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onReport(reply);
                }
            }
        });

        if (!(StringUtils3.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils3.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid()))) {
            llItems.addView(itemView);
        }


        // The popup is measured unconstrained to get its natural size before placement.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = popupView.getMeasuredWidth();
        int measuredHeight = popupView.getMeasuredHeight();
        Rect rc = new Rect();
        // Nothing is shown or registered with PopupManager when anchor is null.
        if (anchor != null) {
            anchor.getGlobalVisibleRect(rc);
            // showAsDropDown offsets from the anchor's bottom-left, so y = -(anchor height + popup
            // height) places the popup directly above the anchor.
            int x = 0, y = -anchor.getHeight() - measuredHeight;
            int screenWidth = DensityUtils.getScreenWidth(a);
            int padding = DensityUtils.dpToPx(a, 15);
            final int anchorWidth = rc.right - rc.left;
            // x centers the popup on the anchor when both sides keep more than 15dp to the screen
            // edge; otherwise the popup is pinned 15dp from the nearer edge. Example: screen
            // 1080px, padding 45px, anchor 0..200, popup 300px wide gives centerX 100 and
            // leftPadding -50 < 45, so x = 45 - 0 = 45.
            int centerX = (rc.right + rc.left) / 2;
            int leftPadding = centerX - measuredWidth / 2;
            int rightPadding = screenWidth - (centerX + measuredWidth / 2);

            if (leftPadding > padding && rightPadding > padding) {
                x = (anchorWidth - measuredWidth) / 2;
            } else if (leftPadding < padding) {
                x = padding - rc.left;
            } else {
                x = screenWidth - padding - rc.left - measuredWidth;
            }
            View vArrow = popupView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) vArrow.getLayoutParams();
            // Keeps the arrow under the anchor's center: half the anchor width minus x minus half
            // the arrow width. With the example and a 30px arrow: 100 - 45 - 15 = 40.
            llp.leftMargin = anchorWidth / 2 - x - vArrow.getMeasuredWidth() / 2;

            popupWindow.showAsDropDown(anchor, x, y);
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }
            PopupManager.getInstance().register(popupWindow);
        }
    }

    /**
     * Picks one of two delete paths. If group auth asks for a delete reason (getShowDelReason() ==
     * 1) and the reply belongs to someone else by puid, it hands off to listener.getFlowers.
     * Otherwise it asks for confirmation in a CustomerDialog and calls onDeleteConfirmed on OK.
     */
    public void deleteReply(final TopicReply reply) {
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getShowDelReason() == 1 && !TextUtils.equals(puid, reply.getCreaterPuid() + "")) {
            if (listener != null) {
                listener.getFlowers(reply);
            }
        } else {
            final CustomerDialog dialog = new CustomerDialog(a);
            dialog.setMessage(a.getString(R.string.note_delete_reply));
            dialog.setCancelButton(R.string.comment_cancle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.setOkButton(R.string.common_delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (listener != null) {
                                listener.onDeleteConfirmed(reply);
                            }
                        }
                    });
            dialog.show();
        }

    }

    /**
     * Gives each image a new PreviewConfig with edit and showOpt set to 1, changing the caller's
     * items in place. It then opens the viewer on a new ArrayList of them at the given index.
     */
    private void showImagePreview(List<TopicImage> imageList, int index) {
        for (TopicImage item : imageList) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            item.setConfig(config);
        }
        TopicImageViewerActivity.startWithItemsAnim(a, new ArrayList<TopicImage>(imageList), index, true);
    }

    /**
     * Overwrites both layout dimensions in pixels; the ImageView must already have layout params.
     */
    private void setImageSize(ImageView imageView, int w, int h) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = w;
        params.height = h;
        imageView.setLayoutParams(params);
    }

    /**
     * Static entry points that let other code reach a given adapter's private lookup and preview
     * methods.
     */
    public static TopicReply findReplyOf(TopicReplyAdapter adapter, int replyId) {
        return adapter.findReplyById(replyId);
    }

    public static void showImagesOf(TopicReplyAdapter adapter, final List<TopicImage> imageList, int index) {
        adapter.showImagePreview(imageList, index);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setHighlightId(int id) {
        this.highlightId = id;
    }
    @Override
    public int b() {
        return 2;
    }

    @Override
    public int a() {
        return R.layout.item_topic_sub_reply;
    }
}
