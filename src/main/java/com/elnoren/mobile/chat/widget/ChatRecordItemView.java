/*
 * Renders one row of a chat record list: a LinearLayout holding a received layout and a sent
 * layout, with tip and time text views above them. bind hides every child, then either shows tip
 * text or a chatMessageTip notice and stops, or picks the received or sent layout and dispatches
 * on the Hyphenate message type. Text, expression, call, pending-video, menu-answer, reply, image,
 * GIF, voice, file and attachment binders each make one sub-view visible and send clicks and long
 * clicks to the shared MessageActionCallback. Download and send callbacks post back to the view
 * and ask that callback to refresh the list, which rebinds the row. In choice mode the row
 * intercepts touches and a click toggles the message's selection in AttachmentSender2.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.mobile.chat.bean.ChatMsgBody;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import com.elnoren.mobile.chat.ui.ChatMessageBigTextActivity;
import com.elnoren.mobile.chat.ui.GroupMsgReadersActivity;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import app.util2.AppConfig;
import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.cache.store.Logger2;
import app.common.util.tools.DensityUtil;
import app.swipeback.view.ViewUtils;
import app.chat.message.KeyValueItem;
import app.chat.message.MessageActionCallback;
import app.chat.message.MessageItem;
import app.chat.model.ContextHolder;
import app.attachment.videoupload.AttachmentSender2;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ChatMsgReplyCache;
import app.attachment.videoupload.ChatRecordManager;
import app.attachment.videoupload.ExpressionManager;
import app.main.mobile.chat.manager.GifStateManager;
import app.attachment.videoupload.VideoAttachmentManager;
import app.attachment.videoupload.VoicePlayer;
import app.chat.util.AtMentionSpans;
import app.chat.util.ChatMessageTipParser;
import app.image3.TimeFormatter2;
import app.main.mobile.chat.view.selection.SelectableTextHelper;
import app.datalist.ThreadPools;
import app.book.util.ClickUtils;
import app.image3.ImageUtils;
import app.image3.LinkTextHelper;
import app.image3.WebViewLauncher;
import app.util2.StringUtils3;
import app.contacts.ContactCache;
import app.mine.info.ProfileIntents;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * A recycled list row: every bind call starts by hiding all children, so no visibility or listener
 * from an earlier message is trusted unless the current binder sets it again.
 */
public class ChatRecordItemView extends LinearLayout {

    public static final String TAG = "ChatRecordItemView";

    public static Executor executor = ThreadPools.newExecutor(5, 8, 10);

    private Context context;

    /**
     * The message being shown, replaced on every bind; the click listeners read this field when
     * clicked, so they act on whichever message the row holds at that moment.
     */
    public EMMessage message;

    /**
     * The list item passed to bind; showTime reads its selected, timestamp and checked fields, and
     * bindMessage reads its attachment.
     */
    private MessageItem bindData;

    /**
     * Reset to null on every bind and set only by bindAttachment, so toggleSelection passes null
     * to AttachmentSender2.select for rows without an attachment.
     */
    public Attachment attachment;

    private String chatId;
    private MessageActionCallback chatRecordCallback;

    private ProgressBar progressBar;

    private ImageView statusIcon;

    private TextView timeText;

    private ViewGroup itemContainer;

    private TextMessageView textMessageView;

    private VoiceMessageView voiceMessageView;

    private VoiceTextMessageView voiceTextMessageView;

    private TextListMessageView textListMessageView;

    private VideoMessageView videoMessageView;

    private ImageMessageView imageMessageView;

    private AttachmentMessageView attachmentMessageView;

    /**
     * Both layouts sit inside itemContainer; bind shows the one matching the message direction and
     * leaves the other hidden.
     */
    private View toItemView, fromItemView;

    private TextView userNameText;

    private ImageView avatarView;

    private TextView statusText;

    private TextView statusText2;

    private TextView tipText, tipText2, tipText3;

    private ViewGroup messageContainer;

    // 多选模式下的选择框
    private CheckBox checkBox;

    // 是否在多选模式下，默认不是
    private boolean choiceMode;

    // 在直播（课堂中）是否时从聊天室（课堂）中的群消息
    // 如果是这样，不允许收听语音
    private boolean fromChatRoom = false;

    // 需要高亮关键字的消息标记
    private MsgMarkInfo msgMarkInfo;

    /**
     * 用来处理文本的选中保存状态
     * */
    private SelectableTextHelper textSelectionHelper;
    /**
     * The text view that the current SelectableTextHelper is attached to; the selection callback
     * reads its text when a selection is reported.
     */
    private TextView selectableTextView;

    /**
     * Delegates to the two-argument constructor with no attributes; both paths keep the inflating
     * context for later string lookups and activity launches.
     */
    public ChatRecordItemView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ChatRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatRecordCallback(MessageActionCallback callback) {
        chatRecordCallback = callback;
    }

    /**
     * Only stored here; it takes effect on the next bind, where it decides whether the checkbox
     * shows and whether click and long-click listeners are attached.
     */
    public void setChoiceModel(boolean choiceModel) {
        choiceMode = choiceModel;
    }

    public void setFromChatRoom(boolean fromChatRoom) {
        this.fromChatRoom = fromChatRoom;
    }

    public void setMsgMarkInfo(MsgMarkInfo msgMarkInfo) {
        this.msgMarkInfo = msgMarkInfo;
    }

    /**
     * Looks up the row-level views once after inflation; findHiddenView also hides each one, so a
     * freshly inflated row shows nothing until bind runs.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        timeText = findHiddenView(this, R.id.tv_time);
        tipText = findHiddenView(this, R.id.tv_tip);
        tipText2 = findHiddenView(this, R.id.tv_tip2);
        tipText3 = findHiddenView(this, R.id.tv_tip3);
        itemContainer = findHiddenView(this, R.id.view_item);
        fromItemView = findHiddenView(this, R.id.view_item_from);
        toItemView = findHiddenView(this, R.id.view_item_to);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
    }

    /**
     * In choice mode every touch is taken by the row itself, so child views never receive clicks
     * and the row's own click listener toggles selection.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (choiceMode) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns true when the row shows no message body (no message, or a chatMessageTip notice) and
     * false when a message was bound into the received or sent layout. The reset steps come first
     * so a recycled row never keeps views from its previous message.
     */
    public boolean bind(MessageItem messageItem) {

        bindData = messageItem;
        message = messageItem.message;
        attachment = null;

        /**
         * Reset the view.
         * */
        itemContainer.setVisibility(GONE);
        fromItemView.setVisibility(GONE);
        toItemView.setVisibility(GONE);
        timeText.setVisibility(GONE);
        // The item's content and title fill the plain tip lines; an empty string or null hides
        // them.
        setTipMsg(messageItem.content);
        setTipMsg2(messageItem.title);
        tipText3.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);

        // An item without a message is shown as tip text only.
        if (message == null) {
            return true;
        }

        // A message carrying a chatMessageTip attribute is shown as a system notice instead of a
        // bubble; the tip is parsed through ChatMessageTipParser.getOrFetch and the bubble layouts
        // stay hidden.
        String chatMsgTipStr = message.getStringAttribute("chatMessageTip", null);
        if (!TextUtils.isEmpty(chatMsgTipStr) && context != null) {
            ChatMessageTip tip = ChatMessageTipParser.getInstance().getOrFetch(chatMsgTipStr, ChatMessageTip.class);
            setTipMsg(tip);
            showTime();
            return true;
        }
        // Received messages use the left layout and all others the right layout; bindItemViews
        // must run before bindMessage because it fetches the sub-views that the binders write to.
        bindItemViews(message.direct() == EMMessage.Direct.RECEIVE ? fromItemView : toItemView);
        bindMessage();
        return false;
    }

    /**
     * Re-finds every sub-view inside the chosen layout and hides it through findHiddenView, so
     * each bind starts from a blank bubble. Because the fields are reassigned on each call, a
     * replacement made by a binder, such as textMessageView swapped for the list view, lasts only
     * until the next bind.
     */
    private void bindItemViews(View itemView) {
        if (itemView == null) {
            return;
        }
        statusIcon = (ImageView) findHiddenView(itemView, R.id.iv_status);
        statusText = (TextView) findHiddenView(itemView, R.id.tv_status);
        statusText2 = (TextView) findHiddenView(itemView, R.id.tv_status2);
        textMessageView = (TextMessageView) findHiddenView(itemView, R.id.v_text_message);
        imageMessageView = (ImageMessageView) findHiddenView(itemView, R.id.v_image_message);
        attachmentMessageView = (AttachmentMessageView) findHiddenView(itemView, R.id.v_attachment_message);
        videoMessageView = (VideoMessageView) findHiddenView(itemView, R.id.v_video_message);
        avatarView = (ImageView) findHiddenView(itemView, R.id.iv_icon_avatar);

        // The message container, avatar and the chosen layout are made visible again after
        // findHiddenView hid them.
        messageContainer = (ViewGroup) findHiddenView(itemView, R.id.vg_message);
        messageContainer.setVisibility(View.VISIBLE);
        voiceMessageView = (VoiceMessageView) findHiddenView(itemView, R.id.v_voice_message);
        voiceTextMessageView = (VoiceTextMessageView) findHiddenView(itemView, R.id.v_voice_text_message);
        textListMessageView = (TextListMessageView) findHiddenView(itemView, R.id.v_text_list_message);
        progressBar = (ProgressBar) findHiddenView(itemView, R.id.pb_status);
        avatarView.setVisibility(View.VISIBLE);
        userNameText = (TextView) findHiddenView(itemView, R.id.tv_user_name);
        itemView.setVisibility(View.VISIBLE);
        itemContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the time, dispatches on the message type, then wires either selection or avatar and
     * send-status behaviour depending on choice mode. Types not listed in the switch get no bubble
     * content.
     */
    private void bindMessage() {
        setTag(null);
        if (message == null) {
            return;
        }
        showTime();
        switch (message.getType()) {
            case TXT:
                // This is the item's attachment, which shadows the attachment field;
                // bindAttachment copies it into the field.
                Attachment attachment = bindData.attachment;
                if (attachment == null) {
                    bindTextMessage();
                } else {
                    bindAttachment(attachment);
                }
                break;
            case IMAGE:
                bindImageMessage(message);
                break;
            case FILE:
                showFileMessage();
                break;
            case VOICE:
                bindVoiceMessage();
                break;
            default:
                break;
        }
        if (choiceMode) {
            // The checkbox mirrors AttachmentSender2's record for this message id, so a rebind
            // restores the tick after scrolling.
            checkBox.setVisibility(View.VISIBLE);
            // 根据当前消息是否选中来决定勾选状态
            if (AttachmentSender2.getInstance().isSelected(message.getMsgId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // A row click toggles selection; combined with onInterceptTouchEvent, no child
            // receives the click in this mode.
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection();
                }
            });
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Messages whose sender is the literal "course_user_id" get no avatar
                        // action. Otherwise the sender id goes to
                        // chatRecordCallback.onFileDownload when a callback is set, and a profile
                        // screen is opened when none is.
                        if (!"course_user_id".equals(message.getFrom())) {
                            if (chatRecordCallback != null) {
                                chatRecordCallback.onFileDownload(message.getFrom());
                            } else {
                                Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, message.getFrom());
                                getContext().startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, message.getFrom());
                        getContext().startActivity(intent);
                    }
                });
                // Send status is only drawn for outgoing messages; received rows leave statusText
                // and progressBar as findHiddenView left them unless a binder changed them.
                updateSendStatus();
            }

        }

    }

    /**
     * Handles a text message whose temp_video_path attribute marks a video that is still pending.
     * Returns true when the video preview was set up, false when there is no path or no video
     * information could be found, in which case bindTextMessage carries on.
     */
    private boolean bindTempVideo() {
        final String path = message.getStringAttribute("temp_video_path", null);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Hiding the checkbox blocks selection of a pending video, because toggleSelection returns
        // early while the checkbox is gone.
        if (choiceMode) {
            checkBox.setVisibility(View.GONE);
        }
        // The preview is not interactive and has no play button while the video is pending.
        videoMessageView.setClickable(false);
        videoMessageView.setLongClickable(false);
        videoMessageView.setVisibility(View.VISIBLE);
        videoMessageView.videoView.playButton.setVisibility(View.GONE);
        VideoAttachmentManager.VideoInfo videoInfo = VideoAttachmentManager.getInstance(getContext()).getPendingVideo(path);
        videoMessageView.videoView.setType(AutoVideoView.TYPE.TYPE_CHAT_RIGHT);
        ViewGroup.LayoutParams params = videoMessageView.videoView.getLayoutParams();
        // With no pending record the upload is shown as failed with a resend label; tapping it
        // registers the video again under the same message id. The info is then read straight from
        // the file path so a preview can still be drawn.
        if (videoInfo == null) {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_send_failed, 0, 0, 0);
            statusText.setCompoundDrawablePadding(DensityUtil.dpToPx(getContext(), 2));
            statusText.setTextColor(0xff666666);
            statusText.setText(context.getString(R.string.groupchat_Resend));
            statusText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    VideoAttachmentManager.getInstance(getContext()).registerVideo(getContext(), Uri.parse(path), message.getMsgId());
                }
            });
            videoInfo = VideoAttachmentManager.getInstance(getContext()).loadVideoInfo(path);
            if (videoInfo == null) {
                return false;
            }
        }
        // Portrait videos get an 88 by 148 dp box and all others 148 by 88 dp; for example a 1080
        // wide by 1920 high video takes the portrait box, and a square video takes the landscape
        // box.
        if (videoInfo.getWidth() < videoInfo.getHeight()) {
            params.width = DensityUtil.dpToPx(getContext(), 88);
            params.height = DensityUtil.dpToPx(getContext(), 148);
        } else {
            params.width = DensityUtil.dpToPx(getContext(), 148);
            params.height = DensityUtil.dpToPx(getContext(), 88);
        }
        videoMessageView.videoView.setVideoInfo(videoInfo);
        videoMessageView.videoView.setLayoutParams(params);
        return true;
    }

    /**
     * Tries the special text forms in a fixed order: expression sticker, voice call notice,
     * pending video. The first one that claims the message stops the method; only a plain or
     * menu-answer text reaches the span building below.
     */
    private void bindTextMessage() {
        if (handleExpression()) {
            return;
        }
        if (bindCallMessage()) {
            return;
        }

        if (bindTempVideo()) {
            return;
        }

        Logger2.getLogger().isConfigured().infoat(TAG, "handleTextMessage");
        // A menu answer switches rendering to textListMessageView; from here on it is used as
        // textMessageView for reply, selection, click and highlight steps.
        boolean isMenuAnswer = bindMenuAnswer();
        if (isMenuAnswer) {
            textMessageView = textListMessageView;
        }

        bindReplyMessage();

        textMessageView.setVisibility(View.VISIBLE);

        String bodyText = getTextBody(message);
        // Emoji codes in the body are turned into image spans before mention and link spans are
        // layered on.
        Spannable span = SmileUtils.getSmiledText(this.getContext(), bodyText, 1);

        // @
        try {
            // The single-argument getStringAttribute throws when the attribute is missing, and
            // that exception is swallowed, so messages without mentions keep the emoji span.
            // Mention colour is dark grey on received bubbles and white on sent ones.
            String atInfo = message.getStringAttribute("atToInfo");
            if (!TextUtils.isEmpty(atInfo)) {
                span = AtMentionSpans.buildMentionSpannable(span,
                        atInfo, message.direct() == EMMessage.Direct.RECEIVE ? 0xff333333 : 0xffffffff);
            }
        } catch (HyphenateException e) {

        }

        // Linkfity
        if (!isMenuAnswer) {
            // Menu answers skip link detection and keep the text set by bindMenuAnswer.
            LinkTextHelper.applyLinks(getContext(), textMessageView.contentView, span, textSelectionCallback, 0xff0000ff);
        }
        // Selection helpers and the full-text click are only installed outside choice mode.
        // ClickUtils.isFastClick filters rapid repeat taps. A menu answer opens the raw message
        // body, while a plain text opens what the view currently shows.
        if (!choiceMode) {
            bindSelectableText(textMessageView.contentView);
            textMessageView.contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtils.isFastClick()) {
                        if (isMenuAnswer) {
                            String text = getTextBody(message);
                            openBigTextActivity(text);
                        } else {
                            openBigTextActivity(textMessageView.contentView.getText().toString());
                        }
                    }
                }
            });
        }

        // placeText holds JSON for a KeyValueItem: the key is appended on a new line as an
        // underlined blue link, and the value is the URL it opens.
        String placeStr = message.getStringAttribute("placeText", "");
        if (!choiceMode && !TextUtils.isEmpty(placeStr)) {
            Gson gson = GsonProvider.getGson();
            final KeyValueItem item = gson.fromJson(placeStr, KeyValueItem.class);
            if (item != null) {
                textMessageView.contentView.append("\n");
                SpannableString spannable = new SpannableString(item.getKey());
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        widget.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                        // suppressClick lets a preceding gesture consume one tap: when set, the
                        // flag is cleared and the URL is not opened; onUrlClicked is reported
                        // either way.
                        if (textSelectionCallback.suppressClick) {
                            textSelectionCallback.suppressClick = false;
                        } else {
                            WebViewLauncher.openUrlWithOrientation(getContext(), item.getValue(), textSelectionCallback.useOrientation());
                        }
                        textSelectionCallback.onUrlClicked(item.getValue());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xff0000ff);
                        ds.setUnderlineText(true);
                    }
                }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                textMessageView.contentView.append(spannable);
            }

        }

        //如果这个消息是要高亮显示的
        highlightKeyword();
    }

    /**
     * Link actions shared by the link spans and the placeText span; URLs open with orientation
     * handling turned on because useOrientation always returns true. The selection callback sets
     * its selecting flag while text is selected.
     */
    public final LinkTextHelper.LinkClickListener textSelectionCallback = new LinkTextHelper.LinkClickListener() {

        @Override
        public void onOpenUrl(String url) {
            WebViewLauncher.openUrlWithOrientation(getContext(), url, useOrientation());
        }

        @Override
        public void onCopyUrl(String url) {
            StringUtils3.copyText(getContext(), url);
        }

        @Override
        public void onUrlClicked(String url) {
            Logger2.getLogger().debug("onClickUrl...");
        }

        @Override
        public boolean useOrientation() {
            return true;
        }
    };

    /**
     * Highlights the first occurrence of the search keyword once for the marked message, then asks
     * for a list refresh after 2 seconds. Because markShow is set to true here, the rebind
     * triggered by that refresh skips the highlight, so it shows only briefly.
     */
    private void highlightKeyword() {
        if (msgMarkInfo == null || msgMarkInfo.isMarkShow()) {
            return;
        }

        // Only the row whose message id matches the mark is highlighted; other rows return without
        // touching the text.
        if (!TextUtils.equals(msgMarkInfo.getMsgId(), message.getMsgId())) {
            return;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textMessageView.contentView.getText());

        String keyword = msgMarkInfo.getKeyword();
        // Only the first match is marked; for text "say hello" and keyword "hello" the index is 4
        // and the span covers 4 to 9. No match leaves the text unchanged apart from being set
        // again.
        int startIndex = spannableStringBuilder.toString().indexOf(keyword);
        if (startIndex >= 0) {
            spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#99007aff")),
                    startIndex, startIndex + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textMessageView.contentView.setText(spannableStringBuilder);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatRecordCallback != null) {
                    chatRecordCallback.notifyDataSetChanged();
                }
            }
        }, 2000);

        msgMarkInfo.setMarkShow(true);

    }

    /**
     * Fills the quoted-message box above a text bubble from the replyInfo attribute. The parsed
     * reply is cached by message id, so JSON parsing happens only when the cache has no entry. The
     * name prefers the contact's display name and falls back to the name stored in the reply.
     */
    private void bindReplyMessage() {
        String replyInfo = message.getStringAttribute("replyInfo", null);
        if (TextUtils.isEmpty(replyInfo)) {
            hideReplyView();
            return;
        }

        ChatMsgReply reply = ChatMsgReplyCache.trimToSize().getReply(message.getMsgId());
        if (reply == null) {
            Gson gson = GsonProvider.getGson();
            reply = gson.fromJson(replyInfo, ChatMsgReply.class);
        }

        if (reply == null) {
            hideReplyView();
            return;
        } else {
            ChatMsgReplyCache.trimToSize().putReply(message.getMsgId(), reply);
        }

        textMessageView.replyView.setVisibility(View.VISIBLE);
        textMessageView.replyDivider.setVisibility(View.VISIBLE);

        // 尝试到联系人缓存中找这个人
        ContactPersonInfo contactPersonInfo = ContactCache.getInstance().getByUid(reply.getUid());
        if (chatRecordCallback != null && chatRecordCallback.getChatAdapter() != null) {
            contactPersonInfo = chatRecordCallback.getChatAdapter().getContactInfo(reply.getUid());
        }
        String name = contactPersonInfo != null ? contactPersonInfo.getShowName() : null;
        if (TextUtils.isEmpty(name)) {
            name = reply.getName();
        }

        textMessageView.replyName.setText(name);
        textMessageView.replyTime.setText(TimeFormatter2.formatTime(reply.getTimestamp()));

        // Both quote bodies start hidden; each branch below makes exactly one of them visible.
        ChatMsgBody replyBody = reply.getBody();
        textMessageView.replyContent.setVisibility(View.GONE);
        textMessageView.imageMessage.setVisibility(View.GONE);


        // A text quote is shown directly and tapping it passes the quoted message id to
        // chatRecordCallback.openUrl.
        if (replyBody.isText()) {
            Spannable span = SmileUtils.getSmiledText(this.getContext(), reply.getBody().getContent(), 1);
            textMessageView.replyContent.setText(span);
            textMessageView.replyContent.setVisibility(View.VISIBLE);

            final String replyMessageId = reply.getMessageId();
            textMessageView.replyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.openUrl(replyMessageId);
                    }
                }
            });
        } else {
            // For other quote types the original message is looked up locally. Group quotes use
            // the group id; for a single chat the peer is whichever side is not the current user,
            // so if the current user "A" sent to "B" the conversation id is "B".
            EMMessage replyMessage = null;
            String conversationId;
            if (reply.isGroup()) {
                conversationId = reply.getMessageGroupId();
            } else {
                String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
                String replyFrom = reply.getMessageFrom();
                String replyTo = reply.getMessageTo();
                conversationId = TextUtils.equals(currentUid, replyFrom) ? replyTo : replyFrom;
            }

            // When the conversation or the original message is not stored locally, the quote falls
            // back to its stored text content and tapping it does nothing.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (conversation == null) {
                Spannable span = SmileUtils.getSmiledText(this.getContext(), reply.getBody().getContent(), 1);
                textMessageView.replyContent.setText(span);
                textMessageView.replyContent.setVisibility(View.VISIBLE);
                textMessageView.replyView.setOnClickListener(null);
                return;
            } else {
                replyMessage = conversation.getMessage(reply.getMessageId(), false);
            }

            if (replyMessage == null) {
                Spannable span = SmileUtils.getSmiledText(this.getContext(), replyBody.getContent(), 1);
                textMessageView.replyContent.setText(span);
                textMessageView.replyContent.setVisibility(View.VISIBLE);
                textMessageView.replyView.setOnClickListener(null);
            } else {
                // An image original gets a thumbnail with a white frame on received bubbles and a
                // blue one on sent bubbles; other types show the stored text.
                if (replyMessage.getType() == EMMessage.Type.IMAGE) {
                    textMessageView.imageMessage.setVisibility(View.VISIBLE);
                    if (message.direct() == EMMessage.Direct.RECEIVE) {
                        textMessageView.imageMessage.coverView.setBackgroundResource(R.drawable.chat_im_att_bg_white);
                    } else {
                        textMessageView.imageMessage.coverView.setBackgroundResource(R.drawable.chat_im_att_bg_blue);
                    }
                    loadImageThumbnail(replyMessage);
                } else {
                    Spannable span = SmileUtils.getSmiledText(this.getContext(), replyBody.getContent(), 1);
                    textMessageView.replyContent.setText(span);
                    textMessageView.replyContent.setVisibility(View.VISIBLE);
                }
                if (replyMessage != null) {
                    final String replyMessageId = reply.getMessageId();
                    textMessageView.replyView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (chatRecordCallback != null) {
                                chatRecordCallback.openUrl(replyMessageId);
                            }
                        }
                    });
                } else {
                    textMessageView.replyView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Loads a thumbnail for an image inside a quote box, using the same path choice as
     * bindImageMessage but into textMessageView.imageMessage. Non-image bodies are ignored.
     */
    private void loadImageThumbnail(EMMessage message) {
        EMMessageBody body = message.getBody();
        if (!(body instanceof EMImageMessageBody)) {
            return;
        }
        EMImageMessageBody imgBody = (EMImageMessageBody) body;
        String thumbnailUrl = imgBody.getThumbnailUrl();
        // For received images a status callback is set so a finished download refreshes the list;
        // the local thumbnail path is preferred and the cache path derived from the thumbnail URL
        // is the fallback.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (!prepareGifImage(message, imgBody)) {
                message.setMessageStatusCallback(new ImageMessageCallback(message, thumbnailUrl));
                String thumbPath = imgBody.thumbnailLocalPath();
                if (TextUtils.isEmpty(thumbPath)) {
                    thumbPath = PathUtils.getCacheFilePath(thumbnailUrl);
                }
                // The view's tag holds the path last shown, so a rebind with the same path skips
                // reloading the image.
                if (!thumbPath.equals(textMessageView.imageMessage.getTag())) {
                    setTextImage(message, imgBody.getThumbnailUrl(), thumbPath);
                }
            }
        } else {
            // For sent images a recorded thumbnail path is dropped when no such file exists, then
            // the original local file is tried, then the cache path.
            if (!prepareGifImage(message, imgBody)) {
                String thumbPath = imgBody.thumbnailLocalPath();
                if (!TextUtils.isEmpty(thumbPath) && !new File(thumbPath).isFile()) {
                    thumbPath = null;
                }
                if (TextUtils.isEmpty(thumbPath)) {
                    thumbPath = imgBody.getLocalUrl();
                }
                if (TextUtils.isEmpty(thumbPath)) {
                    thumbPath = PathUtils.getCacheFilePath(thumbnailUrl);
                }

                if (!thumbPath.equals(textMessageView.imageMessage.getTag())) {
                    setTextImage(message, thumbnailUrl, thumbPath);
                }
            }
        }
    }

    /**
     * Returns true only when the expression_id attribute names an expression ExpressionManager
     * knows; an unknown id falls through to other text handling.
     */
    private boolean handleExpression() {
        String id = message.getStringAttribute("expression_id", null);
        if (!TextUtils.isEmpty(id)) {
            ExpressionInfo info = ExpressionManager.getInstance(context).findExpression(id);
            if (info != null) {
                showExpression(info);
                return true;
            }
        }
        return false;
    }

    /**
     * File messages are shown as a text line made from a fixed prefix and the sender id, with no
     * reply box.
     */
    private void showFileMessage() {
        hideReplyView();
        textMessageView.setVisibility(View.VISIBLE);
        textMessageView.contentView.setText("日志文件：" + message.getFrom());
    }

    /**
     * Shows a built-in sticker resource at its natural size; the image is not clickable and the
     * cover overlay is hidden. The tag is set to the resource name.
     */
    private void showExpression(ExpressionInfo info) {
        imageMessageView.setGifIconVisibility(View.GONE);
        imageMessageView.setVisibility(View.VISIBLE);
        imageMessageView.setTag(info.getResName());
        imageMessageView.setClickable(false);
        if (!choiceMode) {
            imageMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (chatRecordCallback != null) {
                        chatRecordCallback.showAttachmentMenu(v, message, (Attachment) null);
                        return true;
                    }
                    return false;
                }
            });
        }

        ViewGroup.LayoutParams layoutParams = imageMessageView.imageView.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        imageMessageView.imageView.setLayoutParams(layoutParams);
        imageMessageView.imageView.setImageResource(info.getResId());
        imageMessageView.coverView.setVisibility(View.GONE);
    }

    /**
     * Shows either the voice-with-transcript view, when a voiceToText attribute exists, or the
     * plain voice view. Then it draws playback state, the unread marker, read receipts and send
     * progress.
     */
    private void bindVoiceMessage() {
        String voiceToText = message.getStringAttribute("voiceToText", null);
        if (voiceToText != null) {
            bindVoiceText(voiceToText);
            return;
        }
        voiceMessageView.setEmMessage(message);

        voiceMessageView.setVisibility(View.VISIBLE);
        if (!choiceMode) {
            voiceMessageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Inside a classroom chat room tapping a voice message only shows a notice and
                    // does not play it.
                    if (fromChatRoom) {
                        ToastUtils2.show(getContext(), "正在同步课堂中，暂不允许听语音");
                    } else {
                        VoicePlayer.onVoiceClick(getContext(), message);
                    }
                }
            });
            voiceMessageView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.showAttachmentMenu(v, message, (Attachment) null);
                        return true;
                    }
                    return false;
                }
            });
            // The text menu on the click area is offered only when the voice view already has
            // text; otherwise long presses there are turned off.
            final String voiceText = voiceMessageView.getText();
            if (!TextUtils.isEmpty(voiceText)) {
                voiceMessageView.clickArea.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (chatRecordCallback != null) {
                            chatRecordCallback.showTextMenu(voiceMessageView.clickArea, message, voiceText);
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                voiceMessageView.clickArea.setLongClickable(false);
            }
        }

        // VoicePlayer.currentMsgId identifies the message being played, so only that row starts
        // the animated icon; every other row shows the static last frame.
        if (VoicePlayer.currentMsgId != null && VoicePlayer.currentMsgId.equals(message.getMsgId())) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceMessageView.iconView.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceMessageView.iconView.setImageResource(R.drawable.voice_to_icon);
            }
            AnimationDrawable voiceAnimation = (AnimationDrawable) voiceMessageView.iconView.getDrawable();
            voiceAnimation.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceMessageView.iconView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            } else {
                voiceMessageView.iconView.setImageResource(R.drawable.chatto_voice_playing_f3);
            }
        }
        // Received voice messages end here. A listened message hides the unread icon with
        // INVISIBLE, which keeps its space, and is acknowledged if not yet acked: single chats
        // through Hyphenate's read ack, other chat types through ChatRecordManager.sendMessage4.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (message.isListened()) {
                // hide the unread icon
                statusIcon.setVisibility(View.INVISIBLE);
                if (!message.isAcked()) {
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        try {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ChatRecordManager.sendMessage4(getContext(), message);
                    }
                }
            } else {
                statusIcon.setVisibility(View.VISIBLE);
            }
            // While a received voice file is still downloading, a callback is attached so the
            // spinner clears and the list refreshes when it ends.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                progressBar.setVisibility(View.VISIBLE);
                message.setMessageStatusCallback(new VoiceMessageCallback(message));
            } else {
                progressBar.setVisibility(View.GONE);
            }

            return;
        }

        // Sent voice messages show the spinner only while in progress; success and failure both
        // hide the spinner and the status icon.
        switch (message.status()) {
            case SUCCESS:
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                break;
            case FAIL:
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                break;
            case INPROGRESS:
                progressBar.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Status callback for voice downloads; results are posted to the view's thread before touching
     * views, and nothing happens when no chatRecordCallback is set.
     */
    public class VoiceMessageCallback implements EMCallBack {

        private EMMessage message;

        public VoiceMessageCallback(EMMessage message) {
            this.message = message;
        }

        @Override
        public void onError(int code, String error) {
            if (chatRecordCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        chatRecordCallback.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onSuccess() {
            if (chatRecordCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        chatRecordCallback.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Progress updates are ignored; the spinner stays until success or error.
         */
        @Override
        public void onProgress(int progress, String status) {

        }
    }

    /**
     * Builds a new selection helper on each bind for the given text view. Its callback keeps
     * textSelectionCallback.selecting true while a selection menu is showing and false after a
     * reset or dismiss, so link handlers can tell a selection gesture from a tap.
     */
    private void bindSelectableText(TextView textView) {
        selectableTextView = textView;
        textSelectionHelper = new SelectableTextHelper.Builder(textView)
                .setSelectionColor(getContext().getResources().getColor(R.color.color_661F6EC2))
                .setHandleColor(getContext().getResources().getColor(R.color.color_1F6EC2))
                .build();
        textSelectionHelper.setCallback(new SelectableTextHelper.SelectionCallback() {

            private String getContentText() {
                if (selectableTextView != null) {
                    return selectableTextView.getText().toString();
                }
                return null;
            }

            @Override
            public void onSelectAllShowCustomPop() {
                Logger2.getLogger().debug("--onSelectAllShowCustomPop-");
                if (chatRecordCallback != null) {
                    chatRecordCallback.showAttachmentMenu(textMessageView, message, (Attachment) null);
                }
                textSelectionCallback.selecting = true;
            }

            @Override
            public void onReset() {
                Logger2.getLogger().debug("--onReset-");
                if (chatRecordCallback != null) {
                    chatRecordCallback.onLoadStart();
                }
                textSelectionCallback.selecting = false;
            }

            // The selected fragment and the full text are stored on the message as the
            // TextSelected and TextMessage attributes.
            @Override
            public void onTextSelected(CharSequence content) {
                Logger2.getLogger().debug("--onTextSelected-");
                if (message != null && content != null) {
                    message.setAttribute("TextSelected", content.toString());
                    message.setAttribute("TextMessage", getContentText());
                }
            }

            @Override
            public void onDismissCustomPop() {
                Logger2.getLogger().debug("--onDismissCustomPop-");
                if (chatRecordCallback != null) {
                    chatRecordCallback.onLoadStart();
                }
                textSelectionCallback.selecting = false;
            }

            @Override
            public void onScrolling() {
                Logger2.getLogger().debug("--onScrolling-");
            }

            @Override
            public void onDismiss() {
                if (chatRecordCallback != null) {
                    chatRecordCallback.onLoadStart();
                }
                textSelectionCallback.selecting = false;
            }

            @Override
            public void onLongClick(View v) {
                Logger2.getLogger().debug("--onLongClick-");
            }

            @Override
            public void onClickUrl(String url) {
                Logger2.getLogger().debug("--onClickUrl-");
            }

            @Override
            public void onClick(View v) {
                Logger2.getLogger().debug("--onClick-");
            }
        });
    }

    /**
     * Clears any old click listener, hands the callback to the quote image view, and returns
     * whether showImageView displayed the image.
     */
    private boolean setTextImage(EMMessage message, String thumbnailUrl, String path) {
        textMessageView.imageMessage.setOnClickListener(null);
        textMessageView.imageMessage.setChatRecordCallback(chatRecordCallback);
        return textMessageView.imageMessage.showImageView(message, thumbnailUrl, path);
    }

    /**
     * GIF handling for quote thumbnails, keyed on a positive gifFileSize attribute. Returns true
     * only when a local GIF file exists and was shown; otherwise the GIF icon is shown, a download
     * starts for files under 1 MiB, and the caller falls back to the static thumbnail.
     */
    private boolean prepareGifImage(EMMessage message, EMImageMessageBody imgBody) {

        textMessageView.imageMessage.setGifIconVisibility(View.GONE);
        // GIF图的大小
        long gifFileSize = message.getLongAttribute("gifFileSize", 0);
        if (gifFileSize > 0) {
            File imageFile = null;
            String localPath = imgBody.getLocalUrl();
            final String filePath;
            if (!TextUtils.isEmpty(localPath)) {
                imageFile = new File(localPath);
            }
            // The local URL is preferred; when it is missing or not a file, the path derived from
            // the remote URL is used instead.
            if (imageFile == null || !imageFile.isFile()) {

                filePath = PathUtils.getFilePathByUrl(imgBody.getRemoteUrl());
                if (!TextUtils.isEmpty(filePath)) {
                    imageFile = new File(filePath);
                }
            } else {
                filePath = localPath;
            }
            if (imageFile != null && imageFile.isFile()) {
                if (!filePath.equals(textMessageView.imageMessage.getTag())) {
                    setTextImage(message, imgBody.getThumbnailUrl(), filePath);
                }
                return true;
            } else {

                // 下载
                textMessageView.imageMessage.setGifIconVisibility(View.VISIBLE);

                final String gifKey = "gif_" + this.message.getMsgId();
                // The limit is 1,048,576 bytes: a 500,000-byte GIF downloads at once, while a
                // 2,000,000-byte GIF gets no download here.
                if (gifFileSize < 1 * 1024 * 1024) {
                    downloadImage(gifKey, filePath, imgBody.getRemoteUrl());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Downloads remoteUrl to filePath through ImageUtils.loadUrlToFile. When the result arrives
     * the GIF key is marked SUCCESS and, for a non-null file, the list is refreshed so the row
     * rebinds and finds the file on disk.
     */
    private void downloadImage(final String gifKey, final String filePath, String remoteUrl) {
        LiveData<File> loader = ImageUtils.loadUrlToFile(getContext(), filePath, remoteUrl);
        if (loader != null) {
            loader.observeForever(new Observer<File>() {
                @Override
                public void onChanged(@Nullable File file) {
                    GifStateManager.getInstance().setStatus(gifKey, EMMessage.Status.SUCCESS.ordinal());
                    if (file != null && chatRecordCallback != null) {
                        chatRecordCallback.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Shows an image bubble; GIFs are tried first, and the static thumbnail is loaded only when
     * bindGifImage returns false. The long-click menu uses the field message, not the parameter,
     * so it follows the current binding.
     */
    private void bindImageMessage(EMMessage message) {
        imageMessageView.setVisibility(View.VISIBLE);
        EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
        String thumbnailUrl = imgBody.getThumbnailUrl();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (!bindGifImage(message, imgBody)) {
                // Received images register a status callback so the row refreshes when the
                // download ends; a download error answered with code 403 saves the image through
                // Glide instead.
                message.setMessageStatusCallback(new ImageMessageCallback(message, thumbnailUrl));
                progressBar.setVisibility(View.GONE);
                String thumbPath = imgBody.thumbnailLocalPath();
                if (TextUtils.isEmpty(thumbPath)) {
                    thumbPath = PathUtils.getCacheFilePath(thumbnailUrl);
                }
                if (!TextUtils.equals(thumbPath, (String) imageMessageView.getTag())) {
                    setImageMessageContent(imageMessageView, imgBody.getThumbnailUrl(), thumbPath);
                }
            }
        } else {
            // Sent images fall back from thumbnail file to original local file to cache path,
            // skipping any candidate that is not an existing file, then reflect the send status in
            // the spinner.
            if (!bindGifImage(message, imgBody)) {
                String thumbPath = imgBody.thumbnailLocalPath();
                if (!TextUtils.isEmpty(thumbPath) && !new File(thumbPath).isFile()) {
                    thumbPath = null;
                }
                if (TextUtils.isEmpty(thumbPath)) {
                    thumbPath = imgBody.getLocalUrl();
                    if (!TextUtils.isEmpty(thumbPath) && !new File(thumbPath).isFile()) {
                        thumbPath = null;
                    }
                }
                if (TextUtils.isEmpty(thumbPath)) {
                    thumbPath = PathUtils.getCacheFilePath(thumbnailUrl);
                }
                if (!TextUtils.equals(thumbPath, (String) imageMessageView.getTag())) {
                    setImageMessageContent(imageMessageView, thumbnailUrl, thumbPath);
                }
            }
            switch (message.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    statusIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        if (!choiceMode) {
            imageMessageView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.showAttachmentMenu(v, ChatRecordItemView.this.message, (Attachment) null);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Binds a text message that carries an attachment. Red packets are replaced by a notice when
     * AppConfig.moneyEnabled is false, videos go to bindVideoMessage, and all other attachments
     * use attachmentMessageView, whose long press opens the attachment menu.
     */
    private void bindAttachment(final Attachment attachment) {
        this.attachment = attachment;
        if (!AppConfig.moneyEnabled && attachment.getAtt_red_packet() != null) {
            hideReplyView();
            textMessageView.setVisibility(View.VISIBLE);
            textMessageView.contentView.setText("[你所属单位不支持红包]");
            return;
        }

        if (attachment.getAtt_video() != null) {
            bindVideoMessage(message, attachment);
            return;
        } else {

            AttachmentMessageView attMsgView = attachmentMessageView;
            attMsgView.setVisibility(View.VISIBLE);

            attMsgView.bind(attachment, message);

            attMsgView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.showAttachmentMenu(v, message, attachment);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Toggle selection，the item
     */
    public void toggleSelection() {
        // Selection changes only while in choice mode and while the checkbox is shown;
        // bindTempVideo hides it for pending videos.
        if (!choiceMode) {
            return;
        }
        if (checkBox.getVisibility() == View.GONE) {
            return;
        }

        // Messages with a pending video are refused with a notice until the upload is done.
        String videoPath = message.getStringAttribute("temp_video_path", null);
        if (!TextUtils.isEmpty(videoPath)) {
            ToastUtils2.show(getContext(), "视频上传中，请稍后再试");
            return;
        }

        if (checkBox.isChecked()) {
            AttachmentSender2.getInstance().deselect(message.getMsgId());
            checkBox.setChecked(false);
        } else {
            // AttachmentSender2.select may refuse a message, in which case the box stays unticked.
            if (AttachmentSender2.getInstance().select(message, attachment)) {
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * Showing the transcript marks the message as listened, so received transcribed voices never
     * show the unread marker. Playback icon and download progress follow the same rules as
     * bindVoiceMessage.
     */
    private void bindVoiceText(String voiceToText) {
        message.setListened(true);

        voiceTextMessageView.setVoiceText(message, voiceToText);
        voiceTextMessageView.setVisibility(View.VISIBLE);
        if (!choiceMode) {
            voiceTextMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.onVoiceClick(getContext(), message);
                }
            });
            voiceTextMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.showAttachmentMenu(v, message, (Attachment) null);
                        return true;
                    }
                    return false;
                }
            });
        }

        if (VoicePlayer.currentMsgId != null && VoicePlayer.currentMsgId.equals(message.getMsgId())) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceTextMessageView.iconView.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceTextMessageView.iconView.setImageResource(R.drawable.voice_to_icon);
            }
            AnimationDrawable voiceAnimation = (AnimationDrawable) voiceTextMessageView.iconView.getDrawable();
            voiceAnimation.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                voiceTextMessageView.iconView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            } else {
                voiceTextMessageView.iconView.setImageResource(R.drawable.chatto_voice_playing_f3);
            }
        }
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (message.status() == EMMessage.Status.INPROGRESS) {
                progressBar.setVisibility(View.VISIBLE);
                message.setMessageStatusCallback(new VoiceMessageCallback(message));
            } else {
                progressBar.setVisibility(View.GONE);
            }

            return;
        }
    }

    /**
     * GIF handling for image bubbles, keyed on a positive gifFileSize. Returns true only when a
     * local GIF file was found and shown. Files under 1 MiB download at once; larger ones show a
     * download button or, while a recent download is running, a progress bar.
     */
    private boolean bindGifImage(EMMessage message, EMImageMessageBody imgBody) {
        // The bubble is made non-clickable first; only the large-GIF branch below installs a click
        // listener.
        imageMessageView.setClickable(false);

        imageMessageView.setGifIconVisibility(View.GONE);
        // GIF图的大小
        long gifFileSize = message.getLongAttribute("gifFileSize", 0);
        if (gifFileSize > 0) {
            File imageFile = null;
            String localPath = imgBody.getLocalUrl();
            final String filePath;
            if (!TextUtils.isEmpty(localPath)) {
                imageFile = new File(localPath);
            }
            if (imageFile == null || !imageFile.isFile()) {

                filePath = PathUtils.getFilePathByUrl(imgBody.getRemoteUrl());
                if (!TextUtils.isEmpty(filePath)) {
                    imageFile = new File(filePath);
                }
            } else {
                filePath = localPath;
            }
            if (imageFile != null && imageFile.isFile()) {
                if (!filePath.equals(imageMessageView.getTag())) {
                    setImageMessageContent(imageMessageView, imgBody.getThumbnailUrl(), filePath);
                }
                return true;
            } else {

                // 下载
                imageMessageView.setGifIconVisibility(View.VISIBLE);

                final String gifKey = "gif_" + this.message.getMsgId();
                if (gifFileSize < 1 * 1024 * 1024) {
                    downloadImage(gifKey, filePath, imgBody.getRemoteUrl());
                    return false;
                } else {
                    // GifStateManager keeps a state per gif_ plus message id, so a download
                    // started earlier survives rebinding of the row.
                    GifStateManager.GifState gifState = GifStateManager.getInstance().getState(gifKey);
                    if (gifState != null) {
                        // A state older than 50 seconds counts as stalled: a download started 60
                        // seconds ago gives 60000 ms, above 50000, so the download button returns;
                        // one started 10 seconds ago keeps the progress bar.
                        long durationInMs = System.currentTimeMillis() - gifState.startTime;
                        // 超过50秒认为这是一个不正常的状态
                        if (durationInMs > 50 * 1000) {
                            imageMessageView.gifDownloadView.setVisibility(View.VISIBLE);
                        } else {
                            imageMessageView.gifProgressBar.setVisibility(View.VISIBLE);
                            return false;
                        }
                    } else {
                        imageMessageView.gifDownloadView.setVisibility(View.VISIBLE);
                    }


                    final String gifLocalUrl = filePath;
                    // Tapping swaps the button for the progress bar, records INPROGRESS with the
                    // current key, and starts the download.
                    imageMessageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            imageMessageView.gifDownloadView.setVisibility(View.GONE);
                            imageMessageView.gifProgressBar.setVisibility(View.VISIBLE);
                            GifStateManager.getInstance().setStatus(gifKey, EMMessage.Status.INPROGRESS.ordinal());
                            downloadImage(gifKey, gifLocalUrl, imgBody.getRemoteUrl());
                        }
                    });
                }
            }
        }
        return false;
    }

    /**
     * Clears any earlier click listener before handing the bubble to showImageView, and returns
     * its result.
     */
    private boolean setImageMessageContent(ImageMessageView imageMessageView, String thumbnailUrl, String path) {
        imageMessageView.setOnClickListener(null);
        imageMessageView.setChatRecordCallback(chatRecordCallback);
        return imageMessageView.showImageView(message, thumbnailUrl, path);
    }

    /**
     * Returns the text of a text body, or an empty string after logging when the message or body
     * is missing or the body is not text.
     */
    private String getTextBody(EMMessage msg) {
        if (msg == null) {
            Logger2.getLogger().isConfigured().error("ChatRecordItemView", "getTextMessageBody null");
            return "";
        }
        if (msg.getBody() == null) {
            Logger2.getLogger().isConfigured().error("ChatRecordItemView", "getTextMessageBody null body = " + msg.getMsgId());
            return "";
        }
        if (msg.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) msg.getBody()).getMessage();
        } else {
            Logger2.getLogger().isConfigured().error("ChatRecordItemView", "getTextMessageBody= " + msg);
            return "";
        }
    }

    /**
     * Loads remoteUrl as a bitmap through Glide and writes it to file as JPEG at quality 80.
     * Nothing is written when the file already exists.
     */
    public void saveRemoteImage(final File file, String remoteUrl) {
        Glide
                .with(context.getApplicationContext())
                .asBitmap()
                .load(remoteUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> bitmapGlideAnimation) {
                        // An IOException is only printed, so a partly written or missing file is
                        // not reported to the caller.
                        if (!file.isFile()) {
                            BufferedOutputStream bos;
                            try {
                                bos = new BufferedOutputStream(new FileOutputStream(file));
                                //压缩bitmap到BufferedOutputStream中
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                bos.flush();
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Shows a video attachment through setVideoContent; received videos never show the spinner and
     * sent ones show it only while in progress. The long-click menu passes the attachment on.
     */
    private void bindVideoMessage(final EMMessage msg, Attachment attachment) {

        AttVideo video = attachment.getAtt_video();
        if (video == null) {
            return;
        }

        videoMessageView.setVisibility(View.VISIBLE);
        String coverUrl = video.getCoverUrl();
        setVideoContent(videoMessageView, coverUrl, video);
        if (msg.direct() == EMMessage.Direct.RECEIVE) {
            progressBar.setVisibility(View.GONE);
        } else {
            switch (msg.status()) {
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    break;
                case INPROGRESS:
                    statusIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        if (!choiceMode) {
            videoMessageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRecordCallback != null) {
                        chatRecordCallback.showAttachmentMenu(v, message, attachment);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Tags the view with the cover URL, clears the old click listener and shows the loading view
     * before binding, so a slow bind still shows a placeholder.
     */
    private boolean setVideoContent(VideoMessageView videoMessageView, String coverUrl, AttVideo video) {
        videoMessageView.setTag(coverUrl);
        videoMessageView.setOnClickListener(null);
        videoMessageView.loadingView.setVisibility(View.VISIBLE);
        return videoMessageView.bind(message, coverUrl, video);

    }

    /**
     * The time header is shown only when the item's selected flag is set, formatted from its
     * timestamp and checked flag.
     */
    private void showTime() {
        if (bindData.selected) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(TimeFormatter2.formatDisplayTime(bindData.timestamp, bindData.checked));
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full-screen text activity with the text under the MessageText extra.
     */
    private void openBigTextActivity(String text) {
        Intent intent = new Intent(context, ChatMessageBigTextActivity.class);
        intent.putExtra("MessageText", text);
        getContext().startActivity(intent);
    }

    private void hideReplyView() {
        textMessageView.replyView.setVisibility(View.GONE);
        textMessageView.replyDivider.setVisibility(View.GONE);
    }

    /**
     * Parses the QAData extension as an AnswerInfoBean. A MENU answer with items fills
     * textListMessageView with the answer text, sender, group and items. Any exception, such as a
     * missing QAData entry, hides the list view and returns false so the plain text path is used.
     */
    private boolean bindMenuAnswer() {
        try {
            Object qaData = message.ext().get("QAData");
            Gson gson = GsonProvider.getGson();
            AnswerInfoBean info = gson.fromJson(qaData.toString(), AnswerInfoBean.class);
            if (info != null) {
                if (!TextUtils.equals(info.getAnswerType(), "MENU") || info.getItems() == null) {
                    return false;
                }
                Logger2.getLogger().debug("answerType = MENU");
                EMGroup group = ChatManager.getGroupCached(chatId);
                textListMessageView.setSender(message.getFrom(), group);
                textListMessageView.setVisibility(View.VISIBLE);
                textListMessageView.questionView.setText(info.getAnswer());

                textListMessageView.setChatRecordCallback(chatRecordCallback);
                textListMessageView.setEMMessage(message);
                textListMessageView.setData(info.getItems());
            }
            return true;
        } catch (Exception e) {
            if (textListMessageView != null) {
                textListMessageView.setVisibility(View.GONE);
            }
            return false;
        }

    }

    /**
     * Finds a view by id and hides it before returning it; a missing view comes back as null. The
     * cast is unchecked, so a wrong id only fails at the caller's assignment.
     */
    public <T extends View> T findHiddenView(View receivedMessageView, int id) {
        T view = (T) ViewUtils.findView(receivedMessageView, id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Shows the sender name on the current bubble; it has no effect before bindItemViews has found
     * the name view.
     */
    public void setUserName(String userName) {
        if (userNameText != null) {
            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(userName);
        }
    }

    /**
     * An empty path shows the default group head image instead of loading.
     */
    public void setPicUrl(String path) {
        if (!TextUtils.isEmpty(path)) {
            CommonUtils2.loadImage(getContext(), path, avatarView, R.drawable.ic_group_head_item);
        } else {
            avatarView.setImageResource(R.drawable.ic_group_head_item);
        }
    }

    /**
     * Type 9 tips go to tipText3 and get a report action; all other tips go to tipText. Both use
     * LinkMovementMethod so clickable spans in the tip text respond, and empty tip text hides the
     * view.
     */
    public void setTipMsg(ChatMessageTip tip) {
        if (tip.getType() == 9) {
            tipText3.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence tipStr = tip.getShowMsgChatRecord(chatRecordCallback, getContext());
            if (!TextUtils.isEmpty(tipStr)) {
                tipText3.setText(tipStr);
                tipText3.setVisibility(View.VISIBLE);
            } else {
                tipText3.setVisibility(View.GONE);
            }
            // The report action looks the sender up through the adapter when there is one, else in
            // ContactCache; without a contact it logs and stops.
            tip.setChatReportCallback(new ChatMessageTip.ChatReportCallback() {
                @Override
                public void onReport() {
                    if (chatRecordCallback != null) {
                        ContactPersonInfo contactPersonInfo = null;
                        if (chatRecordCallback.getChatAdapter() != null) {
                            contactPersonInfo = chatRecordCallback.getChatAdapter().getContactInfo(message.getFrom());
                        } else {
                            contactPersonInfo = ContactCache.getInstance().getByUid(message.getFrom());
                        }
                        if (contactPersonInfo == null) {
                            Logger2.getLogger().error("setTipMsg onClickReportUser error");
                            return;
                        }
                        startReportActivity(context, "user", contactPersonInfo.getPuid());
                    }
                }
            });
        } else {
            tipText.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence tipStr = tip.getShowMsgChatRecord(chatRecordCallback, getContext());
            if (!TextUtils.isEmpty(tipStr)) {
                tipText.setText(tipStr);
                tipText.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the item title in the second tip line, or hides it when empty.
     */
    public void setTipMsg2(String tipStr) {
        if (!TextUtils.isEmpty(tipStr)) {
            tipText2.setVisibility(View.VISIBLE);
            tipText2.setText(tipStr);
        } else {
            tipText2.setVisibility(View.GONE);
        }
    }

    public void setTipMsg(String tipStr) {
        if (!TextUtils.isEmpty(tipStr)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tipStr);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * Renders a voice call notice when attChatCall is true: the body, two spaces, then a bracketed
     * label that an ImageSpan draws as the call icon.
     */
    private boolean bindCallMessage() {
        if (message.getBooleanAttribute("attChatCall", false)) {
            hideReplyView();
            textMessageView.setVisibility(View.VISIBLE);
            String text = getTextBody(message);
            // For a body "Call ended" of 10 characters the text becomes 12 characters, so the icon
            // span covers positions 12 to 18, the six characters of the label.
            text += "  ";
            SpannableString span = new SpannableString(text + "[语音聊天]");
            span.setSpan(new ImageSpan(getContext(), R.drawable.icon_message_call), text.length(), span.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textMessageView.contentView.setText(span);

            if (!choiceMode) {
                // Tapping posts a ContextHolder with this context on the default EventBus; one
                // long-click listener is shared by the bubble, reply box and text so any of them
                // opens the menu.
                textMessageView.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ContextHolder(getContext()));
                    }
                });
                OnLongClickListener longListener = new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (chatRecordCallback != null) {
                            chatRecordCallback.showAttachmentMenu((View) textMessageView, message, (Attachment) null);
                            return true;
                        }
                        return false;
                    }
                };
                textMessageView.setOnLongClickListener(longListener);
                textMessageView.replyView.setOnLongClickListener(longListener);
                textMessageView.contentView.setOnLongClickListener(longListener);
            }

            return true;
        }
        return false;
    }

    /**
     * Draws send status for outgoing messages outside choice mode; pending videos keep the state
     * bindTempVideo set. statusText is reset first because a recycled row may still hold a
     * clickable failed state.
     */
    private void updateSendStatus() {
        if (choiceMode) {
            return;
        }

        String path = message.getStringAttribute("temp_video_path", null);
        if (!TextUtils.isEmpty(path)) {
            return;
        }

        statusText.setClickable(false);
        statusText.setVisibility(View.GONE);

        boolean showMsgRead = false;

        // In group chats statusText2 starts INVISIBLE so it keeps its space until a read count is
        // shown.
        if (message.direct() == EMMessage.Direct.SEND) {
            if (chatRecordCallback != null && chatRecordCallback.isGroupChat()) {
                showMsgRead = true;
            }
            if (showMsgRead) {
                statusText2.setVisibility(View.INVISIBLE);
            } else {
                statusText2.setVisibility(View.GONE);
            }

            // An in-progress message shows the spinner only if it is under 60 seconds old and
            // newer than ChatManager.initTime; one sent 90 seconds ago is set to FAIL here, and
            // the FAIL block below then shows the resend icon in the same pass.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                long createTime = message.getMsgTime();
                if (System.currentTimeMillis() - createTime < 1000 * 60 && createTime > ChatManager.initTime) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    message.setStatus(EMMessage.Status.FAIL);
                }
            } else if (message.status() == EMMessage.Status.SUCCESS) {
                // Group messages show the reader text from the callback when this is a group chat
                // or the showRead attribute is 1; a missing attribute throws and leaves showRead
                // at 0. Tapping opens the reader list for this group and message.
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    int showRead = 0;
                    try {
                        showRead = message.getIntAttribute("showRead");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    if (showMsgRead || showRead == 1) {
                        final String msgContent = chatRecordCallback.getMessageContent(message);
                        statusText2.setVisibility(View.VISIBLE);
                        statusText2.setTextSize(14);
                        statusText2.setText(msgContent);
                        statusText2.setTextColor(0xff0099ff);
                        statusText2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), GroupMsgReadersActivity.class);
                                intent.putExtra("groupId", message.getTo());
                                intent.putExtra("msgId", message.getMsgId());
                                getContext().startActivity(intent);
                            }
                        });
                    }
                } else if (TextUtils.equals(message.getFrom(), message.getTo())) {
                    // A message sent to oneself shows no read state; other single chats show read
                    // or unread from the ack flag.
                    statusText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (message.getChatType() == EMMessage.ChatType.Chat && message.status() != EMMessage.Status.CREATE) {
                        if (message.isAcked()) {
                            statusText.setText(context.getString(R.string.groupchat_read));
                            statusText.setTextColor(0xff999999);
                        } else {
                            statusText.setText(context.getString(R.string.groupchat_unread));
                            statusText.setTextColor(0xff0099ff);
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }

        // Applies to both directions: a failed message shows the failure icon with no text, and
        // tapping it asks whether to resend.
        if (message.status() == EMMessage.Status.FAIL) {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);

            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_send_failed, 0, 0, 0);
            statusText.setText("");
            statusText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResendDialog();

                }
            });
        }
    }

    /**
     * Confirms a resend; on OK the spinner shows and, when a callback is set, the message is
     * passed to chatRecordCallback.isRevokable with true.
     */
    private void showResendDialog() {
        new CustomerDialog(getContext())
                .setMessage(getContext().getString(R.string.resend_the_message))
                .setCancelButton(R.string.cancel, null)
                .setOkButton(R.string.groupchat_Resend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressBar.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        if (chatRecordCallback != null) {
                            // Resetting the time to now restarts the 60-second window in
                            // updateSendStatus, so the next bind shows the spinner rather than
                            // failing the message at once.
                            message.setMsgTime(System.currentTimeMillis());
                            message.setAttribute("isReSend", true);
                            chatRecordCallback.isRevokable(message, true);
                        }
                    }
                }).show();
    }

    /**
     * Opens the report screen with the current user's uid and puid, the report type and the target
     * id. A non-empty target id must parse as a decimal long, since Long.valueOf throws otherwise.
     */
    private void startReportActivity(Context context, String type, String reportTargetId) {
        Intent intent = new Intent(context, GroupReportActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        if (!TextUtils.isEmpty(reportTargetId)) {
            bundle.putLong("sourceId", Long.valueOf(reportTargetId));
        }
        bundle.putString("type", type);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * Status callback for image downloads; it updates the message status on the calling thread and
     * touches views only through post.
     */
    public class ImageMessageCallback implements EMCallBack {

        private String url;
        private EMMessage message;

        public ImageMessageCallback(EMMessage message, String url) {
            this.message = message;
            this.url = url;
        }

        @Override
        public void onError(final int code, final String error) {
            message.setStatus(EMMessage.Status.FAIL);
            if (chatRecordCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // A 403 error writes the image from the URL into the cache path through
                        // Glide instead of refreshing; other errors refresh the list so the failed
                        // state is drawn.
                        if (code == 403) {
                            File localFile = new File(PathUtils.getCacheFilePath(url));
                            saveRemoteImage(localFile, url);
                        } else {
                            chatRecordCallback.notifyDataSetChanged();
                        }
                    }
                });

            }
        }

        /**
         * Success marks the message SUCCESS before the posted refresh, so the rebind sees the
         * final status.
         */
        @Override
        public void onSuccess() {
            message.setStatus(EMMessage.Status.SUCCESS);
            if (chatRecordCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        chatRecordCallback.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress, String status) {

        }
    }

}
