/*
 * Renders the sub-replies of one parent reply in a RecyclerView, where each row shows a styled
 * "creator, reply word, target: content" line, an optional strip of images and an optional list of
 * attachments. onBindViewHolder hands each bean to bindItem, which wires taps to the listener and
 * then calls bindContent, bindImages and bindAttachments in that order. A long press on the text,
 * an image or an attachment opens showPopupMenu, which builds copy, edit, delete, forward and
 * report entries from the current account, the role and the permissions in userAuth, and places
 * the popup above the pressed view. Delete asks for confirmation in confirmDelete before it
 * reaches the listener. The setters supply shared state that is read at bind time and when a popup
 * opens.
 */
package app.group.topic.reply;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.note.widget.ReplyItemImageLayout;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;

import app.attachment.menu.AttachmentActions;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.ToastUtils2;
import app.clipboard.ClipboardHelper;
import app.main.home.UserAuthManager;
import app.util2.DensityUtils;
import app.util2.LinkUtil;
import app.util2.StringUtils3;
import app.web.WebLauncher;
import app.swipeback.PopupManager;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public Context context;
    public ReplyActionListener listener;
    /**
     * Held by reference and read by getItem and getItemCount, so any change to this list is seen
     * at the next bind.
     */
    public List<ReplyInfoBean> replies;
    /**
     * Read by bindContent, so a new keyword takes effect only for rows bound after setKeyword.
     */
    public String keyword;
    public int selectedPosition;
    /**
     * Position of the parent reply in the outer list; getPosition returns it as the last argument
     * of every onItemClick call.
     */
    public int position;
    public UserAuth userAuth;
    /**
     * Reloaded from userAuth each time a popup opens; when userAuth is null it keeps whatever
     * value it held before.
     */
    public ReplyAuth replyAuth;
    /**
     * Captured by bindItem at bind time and passed on to onEditReply.
     */
    public ReplyInfoBean parentReply;


    /**
     * 1000 * 60 * 6 = 360000 ms.
     */
    public static final long RECENT_THRESHOLD_MS = 1000 * 60 * 6; // 六分钟之内

    /**
     * The inflater built here is used for the popup and its rows; rows themselves are inflated
     * from the parent's context.
     */
    public ReplyAdapter(Context context, List<ReplyInfoBean> replies) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.replies = replies;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Total count of the parent's replies; the list may hold only the first of them.
     */
    public int totalCount;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public ReplyInfoBean getItem(int position){
        return replies.get(position);
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReplyInfoBean bean  = getItem(position);
        if(holder instanceof ReplyViewHolder){
            bindItem(bean,(ReplyViewHolder) holder,position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zhi_sub_reply_new, parent, false);
        return new ReplyViewHolder(view);
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder{
        public View subReplyLayout;
        public TextView contentText;
        public View coverView;
        public ReplyItemImageLayout imageLayout;
        public AttachmentViewLayout attachmentLayout;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            subReplyLayout = itemView.findViewById(R.id.rl_sub);
            contentText = (TextView) itemView.findViewById(R.id.tvReply);
            coverView = itemView.findViewById(R.id.viewCover);
            imageLayout = (ReplyItemImageLayout) itemView.findViewById(R.id.ll_ReplyImage);
            attachmentLayout = (AttachmentViewLayout) itemView.findViewById(com.gartetor.R.id.attachmentLayout);
        }
    }

    public void setParentReply(ReplyInfoBean parentReply) {
        this.parentReply = parentReply;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Splits contentImgs on ';' into one TopicImage per piece: "a.jpg;b.jpg" gives two images, and
     * String.split drops trailing empty pieces, so "a.jpg;" gives one.
     */
    private void bindImages(final ReplyInfoBean bean, final ReplyInfoBean parent,ReplyViewHolder holder,final int position) {
        // Hidden first so a recycled row that showed images before shows none when this bean has
        // none.
        holder.imageLayout.setVisibility(View.GONE);
        String images = bean.getContentImgs();
        final List<TopicImage> imgs = new ArrayList<>();
        if (!TextUtils.isEmpty(images)) {
            String[] temps = images.split(";");
            TopicImage image;
            for (int i = 0; i < temps.length; i++) {
                image = new TopicImage();
                image.setImgUrl(temps[i]);
                imgs.add(image);
            }
        }
        if (imgs.isEmpty()) {
            return;
        }
        holder.imageLayout.setVisibility(View.VISIBLE);
        holder.imageLayout.setData(imgs);
        // A tap opens the viewer at the tapped index; a long press passes the pressed view as
        // anchor, so the popup takes its image branches when that view is an ImageView.
        holder.imageLayout.setOnClickAndLongClickListener(new ReplyItemImageLayout.ImageClickListener() {
            @Override
            public void onImageClick(int index) {
                showImages(imgs, index);
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onImageLongClick(View v, TopicImage image) {
                showPopupMenu(bean,parent, v, image,null,position);
            }
        });
        // A tap on the image area outside any image counts as a tap on the whole row.
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(bean,position,true,getPosition());
                }
            }
        });
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    /**
     * Sets up one row: the row and the text both report taps through onItemClick, a long press on
     * the text opens the popup with coverView as its indicator, then images and attachments are
     * bound.
     */
    private void bindItem(final ReplyInfoBean bean,final ReplyViewHolder holder,final int position){
        holder.subReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(bean,position,true,getPosition());
                }
            }
        });
        // Reset on every bind; showPopupMenu shows coverView while the popup is open and hides it
        // again on dismiss.
        holder.coverView.setVisibility(View.GONE);
        // Copied into a local so this row's listeners keep the parent set at bind time, even if
        // setParentReply is called again later.
        final ReplyInfoBean parent = parentReply;
        bindContent(holder, bean);
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(bean,position,true,getPosition());
                }
            }
        });
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(bean, parent, holder.contentText,null, holder.coverView,position);
                // Marks the long press so that the span onClick fired when the finger lifts skips
                // its profile callback; each span clears this tag again.
                v.setTag(R.id.tag_on_long_clicked, true);
                return true;
            }
        });
        bindImages(bean,parent,holder,position);
        bindAttachments(bean,parent,holder,position);

    }


    /**
     * A null or empty attachment list hides the layout, so a recycled row does not keep the
     * previous row's files.
     */
    private void bindAttachments(final ReplyInfoBean bean, final ReplyInfoBean parent, ReplyViewHolder holder, final int position) {
        if (bean.getAttachment() == null || bean.getAttachment().isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
            return;
        }
        List<Attachment> attachList = bean.getAttachment();
        holder.attachmentLayout.setShowTailView(false);
        holder.attachmentLayout.setAttachmentList(attachList);
        holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean isEdit, AttachmentView attachmentView) {
                // The AttachmentView is the anchor, which makes the popup use its attachment copy
                // and forward actions.
                showPopupMenu(bean, parent, attachmentView, null,null,position);
                return false;
            }
        });
        holder.attachmentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one line "creator + replayWord + parentName + ：+ content + two spaces" and marks its
     * parts by offset: with creator "Ann", target "Bob" and content "hi", the creator span covers
     * [0,3) and the target span starts at 3 plus the reply word's length. Without a lastLevelUuid,
     * replayWord and parentName are empty and the target span has zero length.
     */
    private void bindContent(ReplyViewHolder holder, final ReplyInfoBean bean) {
        String creatorName = bean.getCreatorName();
        if (StringUtils3.isEmpty(creatorName)) {
            // A blank name becomes two spaces so the creator span still covers visible characters.
            creatorName = "  ";
        }

        String parentName = bean.getCommentCreatorName();
        String replayWord ="";
        // The reply word and the target's name appear only when the reply answers another
        // sub-reply, shown by a non-empty lastLevelUuid.
        if (!StringUtils3.isEmpty(bean.getLastLevelUuid())) {

            if(StringUtils3.isEmpty(parentName)){
              parentName= "  ";
            }
            replayWord = " "+context.getResources().getString(R.string.topiclist_code_reply)+" ";
        }else{
            parentName = "";
        }

        String replayContent = bean.getContent();
        String replayStr = creatorName + replayWord + parentName + "："+replayContent+"  ";
        long recentTime = System.currentTimeMillis() - bean.getInsertTime();
        int status = recentTime < RECENT_THRESHOLD_MS ? -1 : (recentTime == RECENT_THRESHOLD_MS ? 0 : 1);
        SpannableStringBuilder ssb = new SpannableStringBuilder(replayStr);
        // Opens the creator's profile by passing an empty uid and the creator puid as a string.
        ClickableSpan creatorNameSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                    if (listener != null) {
                        listener.onUserClick("", bean.getCreatorPuid() + "");
                    }
                }
                widget.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // A fully transparent background, so a pressed name gets no highlight box.
                ds.bgColor = Color.parseColor("#00000000");
            }
        };
        // Covers only the creator's name, not the reply word or the colon.
        ssb.setSpan(creatorNameSpan, 0, creatorName.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

        // Opens the profile of the person being answered, using the comment creator's puid.
        ClickableSpan commentCreatorNamespan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                    if (listener != null) {
                        listener.onUserClick("", bean.getCommentCreatorPuid() + "");
                    }
                }
                widget.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        };
        ssb.setSpan(commentCreatorNamespan, (creatorName + replayWord).length(), (creatorName +
                replayWord + parentName).length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);


        //创建人昵称颜色
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, creatorName.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        //回复
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), (creatorName).length(), (creatorName +
                replayWord).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //回复人昵称颜色
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (creatorName + replayWord).length(), (creatorName + replayWord +
                parentName + "：").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        //回复内容颜色
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")),
                (creatorName + replayWord +
                        parentName + "：").length(), replayStr.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);

        //结尾颜色
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), replayStr.length(), replayStr.length(),
                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

        // Highlights the keyword in red; the returned builder kssb, not ssb, is the one that gets
        // links, mentions and smileys.
        SpannableStringBuilder kssb = StringUtils3.highlight(ssb, keyword, Color.parseColor("#FFFF0000"));

        // Only URL taps do something, opening the address through WebLauncher; phone and number
        // taps are ignored.
        LinkUtil.addLinks(kssb, new LinkUtil.LinkClickListener() {
            @Override
            public void onPhoneClick(String phoneNumber) {

            }

            @Override
            public void onUrlClick(String url) {
                WebLauncher.open(context, null, url);
            }

            @Override
            public void onNumberClick(String numbers) {

            }

        }, null);
        if(bean.getAtTo()!=null && !bean.getAtTo().isEmpty()){
            linkAtMentions(kssb,bean.getAtTo());
        }
        // Smiley conversion runs last, after all offsets from the steps above are set;
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        Spannable span = SmileUtils.getSmiledText(context, kssb);
        holder.contentText.setText(span);
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void linkAtMentions(SpannableStringBuilder spannableStringBuilder, List<AtToInfo> atToInfoList){
        for (final AtToInfo atTo : atToInfoList) {
            String[] displayNames = atTo.getDisplayNames();
            for (int j = 0; j < displayNames.length; j++) {
                String destStr = displayNames[j];
                if (TextUtils.isEmpty(destStr)) {
                    continue;
                }
                int startIndex = 0;
                while (startIndex < spannableStringBuilder.length()) {
                    // The String is rebuilt on every pass because the insert below changes the
                    // text. Empty display names are skipped above, as they match at every index.
                    int id = spannableStringBuilder.toString().indexOf(destStr, startIndex);
                    if (id >= 0) {
                        final ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                                    if (listener != null) {
                                        listener.onUserClick(atTo.getUid(), atTo.getPuid());
                                    }
                                }
                                widget.setTag(R.id.tag_on_long_clicked, null);
                            }


                            // Sets only the text color, the creator-name blue, and does not call
                            // super, so mentions are not underlined.
                            public void updateDrawState(TextPaint p) {
                                p.setColor(0xFF0099FF);
                            }
                        };
                        spannableStringBuilder.setSpan(clickableSpan, id, id + destStr.length(), Spanned
                                .SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 在名字后插入零宽空格，并从其后继续查找
                        spannableStringBuilder.insert(id + destStr.length(), "\u200b");
                        // The + 1 steps past the inserted zero-width space so it is not searched
                        // again.
                        startIndex = id + destStr.length() + 1;
                    } else {
                        break;
                    }
                }
            }
        }

    }


    /**
     * Builds and shows the action popup for one reply. The type of anchor picks what Copy copies
     * and whether Forward appears, and indicator, if given, stays visible while the popup is open.
     * Nothing is shown when anchor is null.
     */
    public void showPopupMenu(final ReplyInfoBean bean,
                              final ReplyInfoBean parent,
                              final View anchor, final TopicImage image,
                              final View indicator,int position) {
        View contentView = inflater.inflate(R.layout.pw_toolbar_5, null);
        final LinearLayout viewGroup = (LinearLayout) contentView.findViewById(R.id.llItems);

        // Focusable, with a transparent background and outside touches enabled, so a tap outside
        // closes the popup.
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (indicator != null) {
                    indicator.setVisibility(View.GONE);
                }
            }
        });

        Button btn = (Button) contentView.findViewById(R.id.btn);
        btn.setText(R.string.topiclist_code_Copy);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // Text copies the reply content, an image copies its URL, and an attachment is
                // copied through AttachmentActions.
                if (anchor instanceof TextView) {
                    ClipboardHelper.from(AppLifecycleManager.getInstance().getApplication())
                            .setClip(ClipData.newPlainText(null, bean.getContent()));
                    ToastUtils2.showToast(ReplyAdapter.this.context, R.string.copy_success_tip);
                } else if (anchor instanceof ImageView) {
                    if (image == null) {
                        return;
                    }
                    AttachmentActions.copyText(ReplyAdapter.this.context, image.getImgUrl());
                } else if (anchor instanceof AttachmentView) {
                    AttachmentView attachmentView = (AttachmentView) anchor;
                    AttachmentActions.copyAttachment(ReplyAdapter.this.context, attachmentView.getAttachment());
                }
            }
        });

        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
        }

        boolean showDelete = false;
        // Delete is offered when the creator puid, as a string, equals the current account's uid
        // or puid, or when replyAuth grants delete with the value 1.
        if (StringUtils3.isEqual(bean.getCreatorPuid() + "",
                AccountManager.getInstance().getCurrentAccount().getUid()) || StringUtils3.isEqual(bean.getCreatorPuid
                ()
                + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
            // 帖子创建人显示删除按钮
            showDelete = true;
        } else if (replyAuth != null && replyAuth.getDelete() == 1) {
            showDelete = true;
        }

        boolean showEdit = false;
        // Same owner test as for delete; otherwise edit needs replyAuth's update flag to be 1.
        if (StringUtils3.isEqual(bean.getCreatorPuid() + "",
                AccountManager.getInstance().getCurrentAccount().getUid()) || StringUtils3.isEqual(bean.getCreatorPuid
                ()
                + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
            // 帖子创建人显示编辑按钮
            showEdit = true;
        } else if (replyAuth != null && replyAuth.getUpdate() == 1) {
            showEdit = true;
        }

        // 角色为 1 时显示编辑和删除
        if (UserAuthManager.getInstance().getRole() == 1) {
            // Role 1 turns on both entries whatever the owner and permission checks gave.
            showDelete = true;
            showEdit = true;
        }

        // Rows go in after the Copy button from the layout, in the order edit, delete, forward,
        // report.
        if (showEdit) {
            View item3 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn3 = (Button) item3.findViewById(R.id.btn1);
            View divler = item3.findViewById(R.id.show_divler);
            viewGroup.addView(item3);
            btn3.setText(R.string.topiclist_code_Edit);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null) {
                        listener.onEditReply(bean, parent, position);
                    }
                }
            });
        }
        if (showDelete) {
            View item3 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn4 = (Button) item3.findViewById(R.id.btn1);
            View divler = item3.findViewById(R.id.show_divler);
            viewGroup.addView(item3);
            btn4.setText(R.string.common_delete);
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // Delete is not sent to the listener here; confirmDelete asks first.
                    confirmDelete(bean);
                }
            });
        }

        // Forward appears only for images and attachments: images are saved with saveTopicImage
        // and attachments are forwarded.
        if (anchor instanceof ImageView || anchor instanceof AttachmentView) {
            View item4 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn5 = (Button) item4.findViewById(R.id.btn1);
            viewGroup.addView(item4);
            btn5.setText(context.getString(R.string.forward_shard));
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (anchor instanceof ImageView) {
                        AttachmentActions.saveTopicImage(ReplyAdapter.this.context, image);
                    } else if (anchor instanceof AttachmentView) {
                        AttachmentView attachmentView = (AttachmentView) anchor;
                        AttachmentActions.forwardAttachment(ReplyAdapter.this.context, attachmentView.getAttachment());
                    }
                }
            });
        }

        View item5 = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btn5 = (Button) item5.findViewById(R.id.btn1);
        btn5.setText(context.getString(R.string.topic_Report));
        View divler = item5.findViewById(R.id.show_divler);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (listener != null) {
                    listener.onReportReply(bean);
                }
            }
        });
        // Report is added only when the reply is not the current account's own, by the same uid
        // and puid test.
        if (!StringUtils3.isEqual(bean.getCreatorPuid()
                + "", AccountManager.getInstance().getCurrentAccount().getUid()) && !StringUtils3.isEqual(bean.getCreatorPuid()
                + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
            viewGroup.addView(item5);
        }


        // Measured with no limits so its width and height are known before it is shown and can be
        // used for the offsets.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        Rect location = new Rect();
        if (anchor != null) {
            anchor.getGlobalVisibleRect(location);
            int screenWidth = DensityUtils.getScreenWidth(context);
            int arrowPadding = DensityUtils.dp2px(context, 15.0f);
            // showAsDropDown places the popup under the anchor; moving it up by the anchor's
            // height plus its own height puts it just above.
            int yoff = -anchor.getHeight() - height;
            int xoff;
            int tw = location.right - location.left;
            int centerX = (location.right + location.left) / 2;
            int left = centerX - width / 2;
            // The popup is centered on the anchor when it stays at least arrowPadding from both
            // screen edges, otherwise it is pinned to the near edge. With a 1080 px screen, 45 px
            // padding, an anchor at 100..300 and a 400 px popup, left is 0, so xoff = 45 - 100 =
            // -55 and the popup starts at x = 45.
            if (left > arrowPadding && centerX + width / 2 < (screenWidth - arrowPadding)) {
                xoff = (tw - width) / 2;
            } else if (left < arrowPadding) {
                xoff = arrowPadding - location.left;
            } else {
                xoff = screenWidth - arrowPadding - width - location.left;
            }
            View arrowView = contentView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            // Moves the arrow under the anchor's center: in the example it is 100 + 55 -
            // arrowWidth/2 = 155 - arrowWidth/2, and 45 + 155 = 200 is the anchor's center.
            params.leftMargin = tw / 2 - xoff - arrowView.getMeasuredWidth() / 2;
            window.showAsDropDown(anchor, xoff, yoff);
            if (indicator != null) {
                indicator.setVisibility(View.VISIBLE);
            }
            // Registered with PopupManager only when the popup is actually shown.
            PopupManager.getInstance().addPopup(window);
        }
    }

    /**
     * Cancel only closes the dialog; OK hands the bean to onDeleteReply.
     */
    public void confirmDelete(final ReplyInfoBean bean) {
        final CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(context.getString(R.string.note_delete_reply));
        dialog.setCancelButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (listener != null) {
                    listener.onDeleteReply(bean);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sets a PreviewConfig with edit and showOpt at 1 on each image, which changes the same
     * TopicImage objects the row holds, then opens the viewer at index on a copy of the list.
     */
    private void showImages(List<TopicImage> imgs, int index) {
        for (TopicImage topicImage : imgs) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            topicImage.setConfig(config);
        }
        ArrayList<TopicImage> images = new ArrayList<>(imgs);
        TopicImageViewerActivity.startWithItemsAnim(context, images, index, true);
    }


    /**
     * Writes the width and height into the view's current layout params and applies them again;
     * the view must already have layout params.
     */
    private void setImageSize(ImageView view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    public void setListener(ReplyActionListener listener) {
        this.listener = listener;
    }
}
