/*
 * Builds the display text for system tip rows in a chat (join, course entry and exit, recalled
 * message, interrupted call, blocked content and anti-fraud notices) and carries the tip's data
 * across a Parcel. The int type picks a builder. getShowMsg serves the live chat: it returns a
 * stored msg first and only falls back to createMsg. getShowMsgChatRecord first stores a
 * MessageActionCallback, then builds spannable versions whose member names open a profile when
 * tapped. Names are looked up through getPersonByUid, falling back to names carried in the tip.
 * The plain-string builders for join and course-entry tips write their result back into msg, so
 * later getShowMsg calls reuse it.
 */
package com.elnoren.mobile.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.chat.bean.MsgHref;
import com.elnoren.mobile.chat.bean.SenType;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util.ResultCallable;
import app.util.TaskRunner;
import app.chat.message.MessageActionCallback;
import app.chat.model.ContextStringPair;
import app.chat.model.ContextRef;
import app.attachment.videoupload.ConversationManager;
import app.chat.util.GroupWebHelper;
import app.web.WebLauncher;
import app.mine.info.ProfileIntents;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatMessageTip implements Parcelable {
    /**
     * Set by getShowMsgChatRecord; while it and its adapter are present, contact lookups go to
     * that adapter instead of ConversationManager. Not written to the parcel.
     */
    public MessageActionCallback chatRecordCallback;
    /**
     * Text kept for the re-edit actions: it is posted with the context when the user taps re-edit,
     * and when it is empty no re-edit link is offered.
     */
    public String description;
    /**
     * Timestamp in milliseconds compared with System.currentTimeMillis() to decide whether a
     * recalled message may still be re-edited.
     */
    public long time;
    /**
     * Zero makes getShowMsg treat msg as HTML; any other value is applied as a foreground colour
     * span when not online.
     */
    public int textColor;
    //邀请人在本地显示的名字
    public String showDefaultUserName;
    /**
     * 邀请人的id
     */
    public String showUserId;
    /**
     * One of the TYPE_ constants below; createMsg and getShowMsgChatRecord branch on it, and
     * unknown values fall back to the stored msg.
     */
    public int type;
    /**
     * Users named by the join tips; an empty or null list makes every join builder return an empty
     * string.
     */
    public List<BaseUser> listUser;
    public String deptName;
    /**
     * Prebuilt text. When non-empty it takes priority in getShowMsg, and the join and course-entry
     * builders overwrite it with their output.
     */
    public String msg;
    public String id;
    /**
     * Verb text placed between inviter and invitees in the TYPE_JOIN_CHAT_NEW builders.
     */
    public String action;
    /**
     * Trailing text appended after the invitee list in the TYPE_JOIN_CHAT_NEW builders.
     */
    public String msgTip;
    /**
     * Source of the anti-fraud text and its link keys; not written to the parcel.
     */
    public SenType mSenType;
    /**
     * Written by getShowMsg from its isOnline argument before any text is built.
     */
    public boolean fromConversation;
    /**
     * 推红包
     */
    public static final int TYPE_RED_PACKET = 1;
    /**
     * 加入课堂
     */
    public static final int TYPE_ENTER_COURSE = 2;
    /**
     * 退出课堂
     */
    public static final int TYPE_EXIT_COURSE = 3;
    /**
     * 加入聊天
     */
    public static final int TYPE_JOIN_CHAT = 4;
    /**
     * 加入聊天
     */
    public static final int TYPE_JOIN_CHAT_NEW = 10;
    /**
     * 进入聊天
     */
    public static final int TYPE_JOIN_CONTACT_CHAT = 5;
    /**
     * 我撤回了一条消息
     */
    public static final int TYPE_REVOKE_BY_ME = 6;
    /**
     * 通话被其他应用中断
     */
    public static final int TYPE_CALL_END_BY_OTHER = 7;
    /**
     * 消息中包含违规词
     */
    public static final int TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT = 8;
    /**
     * 消息反诈提示
     */
    public static final int TYPE_MESSAGE_ANTIFRAUD_TIPS = 9;

    /**
     * Returns a clickable span for one user, or null for an empty uid. The current user gets the
     * tag3 string, linked to their own profile. Anyone else gets the contact name, falling back to
     * the passed name when the contact is unknown or unnamed. The lookup is called directly here,
     * not through TaskRunner.
     */
    private SpannableString getShowName4(final Context context, final String uid, final String name) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        if (uid.equals(userId)) {
            return getSpanName(context, userId, context.getString(R.string.pcenter_wechat_invate_tag3));
        }
        ContactPersonInfo person = getPersonByUid(uid);
        String userName = person != null ? person.getName() : null;
        if (TextUtils.isEmpty(userName)) {
            userName = name;
        }
        return getSpanName(context, uid, userName);
    }

    /**
     * The chat adapter of the stored callback is asked first when both exist; otherwise
     * ConversationManager answers. Either source may return null for an unknown uid.
     */
    private ContactPersonInfo getPersonByUid(String uid) {
        if (chatRecordCallback != null) {
            if (chatRecordCallback.getChatAdapter() != null) {
                return chatRecordCallback.getChatAdapter().getContactPerson(uid);
            }
        }
        if (fromConversation) {
            return ConversationManager.getInstance(null).getContactPerson(uid);
        } else {
            return ConversationManager.getInstance(null).getContactPerson(uid);
        }
    }

    /**
     * Resolves the inviter named by showUserId through TaskRunner.runTask and falls back to
     * showDefaultUserName when the person is missing or has an empty name.
     */
    private String getShowName(Context context) {
        String userName = null;
        ContactPersonInfo person = TaskRunner.runTask(null, new ResultCallable<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo run() throws Throwable {
                return getPersonByUid(showUserId);
            }
        });
        if (person != null) {
            userName = person.getName();
        }
        if (TextUtils.isEmpty(userName)) {
            userName = showDefaultUserName;
        }
        return userName;
    }

    /**
     * Same resolution as getShowName3, but the current user becomes the tag1 string and anyone
     * else is wrapped in double quotes. For example, a contact named Li yields "Li" with the
     * quotes included. Returns null for an empty uid.
     */
    private String getShowName2(final Context context, final String uid, final String name) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        if (uid.equals(userId)) {
            return context.getString(R.string.pcenter_wechat_invate_tag1);
        }
        ContactPersonInfo person = TaskRunner.runTask(null, new ResultCallable<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo run() throws Throwable {
                return getPersonByUid(uid);
            }
        });
        String userName = person != null ? person.getName() : null;
        if (TextUtils.isEmpty(userName)) {
            userName = name;
        }
        return "\"" + userName + "\"";
    }

    /**
     * Unquoted variant used inside multi-user lists, where the caller adds one pair of quotes
     * around the whole list. The current user becomes the tag3 string.
     */
    private String getShowName3(final Context context, final String uid, final String name) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        if (uid.equals(userId)) {
            return context.getString(R.string.pcenter_wechat_invate_tag3);
        }
        ContactPersonInfo person = TaskRunner.runTask(null, new ResultCallable<ContactPersonInfo>() {
            @Override
            public ContactPersonInfo run() throws Throwable {
                return getPersonByUid(uid);
            }
        });
        String userName = person != null ? person.getName() : null;
        if (TextUtils.isEmpty(userName)) {
            userName = name;
        }
        return userName;
    }

    /**
     * Makes the whole name one clickable span that opens the user's profile. updateDrawState is
     * overridden without calling super, so the text gets the fixed colour and no underline.
     */
    private SpannableString getSpanName(final Context context, final String uid, String userName) {
        SpannableString spannableString = new SpannableString(userName);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                openUserProfile(context, uid);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF0099FF);
            }
        };
        spannableString.setSpan(clickableSpan, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Plain dispatch on type; the isOn flag only matters to the recall, call and blocked-content
     * builders.
     */
    public CharSequence createMsg(Context context, boolean isOn) {
        // Only course entry stores its text in msg and returns it through the final return. Course
        // exit returns a coloured span without storing it.
        if (type == TYPE_ENTER_COURSE) {
            msg = getShowName(context) + "加入了课堂";
        } else if (type == TYPE_EXIT_COURSE) {
            return getColorText(getShowName(context) + "退出了课堂", 0xffff0000);
        } else if (type == TYPE_JOIN_CHAT) {
            return createMsgForJoinChat(context);
        } else if (type == TYPE_JOIN_CHAT_NEW) {
            return createMsgForJoinChatNew(context);
        } else if (type == TYPE_JOIN_CONTACT_CHAT) {
            return createMsgForJoinContactChat(context);
        } else if (type == TYPE_REVOKE_BY_ME) {
            return createMsgForRevokeByMe(context, isOn);
        } else if (type == TYPE_CALL_END_BY_OTHER) {
            return createMsgForCallEndByOther(context, isOn);
        } else if (type == TYPE_MESSAGE_INCLUDE_ILLEGAL_CONTENT) {
            return createMsgForIllegalContent(context, isOn);
        } else if (type == TYPE_MESSAGE_ANTIFRAUD_TIPS) {
            return createMsgForAntiFraudContent(context);
        }
        // Types with no branch, such as TYPE_RED_PACKET or an unknown value, return msg unchanged,
        // which may be null.
        return msg;
    }

    /**
     * Colours the whole SenType message with a fixed grey foreground, then overlays a clickable
     * span for each MsgHref key. Returns an empty string when no SenType is set.
     */
    private CharSequence createMsgForAntiFraudContent(Context context) {
        final SenType type = getSenType();
        if (type == null) {
            return "";
        }
        String msg = type.getMsg();
        final List<MsgHref> list = type.getMsgHref();
        SpannableString ss = new SpannableString(msg);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#A5A5A5")), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With no links, the coloured text alone is returned.
        if (list == null || list.isEmpty()) {
            return ss;
        }
        for (int i = 0; i < list.size(); i++) {
            final MsgHref msgHref = list.get(i);
            final String key = msgHref.getKey();
            // Only the first occurrence of each key in the message becomes a link.
            int start = msg.indexOf(key);
            int end = start + key.length();
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    // Links of type 1 call the report callback when one is registered; other link
                    // types read their href.
                    if (msgHref.getType() == 1) {
                        if (mChatReportCallback != null) {
                            mChatReportCallback.onReport();
                        }
                    } else {
                        String href = msgHref.getHref();
                        ((WebLauncher) null).launch(context, key, href);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0099FF);
                }
            };
            ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Recall notice. The "only visible to yourself" line is always appended, and the re-edit link
     * is added only offline, within ten minutes, and when description is non-empty.
     */
    private CharSequence createMsgForRevokeByMe(final Context context, boolean isOn) {
        String msg = context.getString(R.string.withdrew_a_message);
        // Online display never offers re-edit.
        if (isOn) {
            return msg + "\n（此提示仅自己可见）";
        }
        //10分钟以内显示重新编辑
        if (System.currentTimeMillis() - time > 10 * 60 * 1000 || TextUtils.isEmpty(description)) {
            return msg + "\n（此提示仅自己可见）";
        } else {
            SpannableString spannableString = new SpannableString(msg + " 重新编辑\n（此提示仅自己可见）");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    // The listener for ContextStringPair receives the recalled text so it can be
                    // edited again.
                    EventBus.getDefault().post(new ContextStringPair(context, description));
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0099FF);
                }
            };
            // For a message of length N, the span covers N to N+5, which is the space plus the
            // four-character re-edit label, and stops before the newline.
            spannableString.setSpan(clickableSpan, msg.length(), msg.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Interrupted-call notice. Offline it gains a clickable redial label that posts a ContextRef
     * event.
     */
    private CharSequence createMsgForCallEndByOther(final Context context, boolean isOnline) {
        String msg = "通话被其他应用中断";
        if (isOnline) {
            return msg;
        }
        SpannableString spannableString = new SpannableString(msg + " 重新拨打");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                EventBus.getDefault().post(new ContextRef(context));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF0099FF);
            }
        };
        // The fixed start 9 equals the length of the nine-character msg above, so the span begins
        // at the space before the redial label. Changing msg means changing this offset.
        spannableString.setSpan(clickableSpan, 9, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Blocked-content notice. The warning part always gets a fixed colour when offline; the
     * re-edit suffix and its link exist only when description is non-empty.
     */
    private CharSequence createMsgForIllegalContent(final Context context, boolean isOnline) {
        String msg = "消息中包含违规词";
        if (isOnline) {
            return msg;
        }
        String suffix = TextUtils.isEmpty(description) ? "" : " 重新编辑";
        SpannableString spannableString = new SpannableString(msg + suffix);
        spannableString.setSpan(new ForegroundColorSpan(0xfff86161), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(suffix)) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    EventBus.getDefault().post(new ContextStringPair(context, description));
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0099FF);
                }
            };
            // The link covers exactly the suffix: from msg.length() for suffix.length()
            // characters, which is 5 for " 重新编辑".
            spannableString.setSpan(clickableSpan, msg.length(), msg.length() + suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }



    /**
     * Plain-string join notice. The result is also stored in msg, so getShowMsg returns the stored
     * copy on later calls.
     */
    private CharSequence createMsgForJoinChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean hasInvite = false;
        // A single user is quoted individually by getShowName2, or shown as the tag1 string if it
        // is the current user.
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            builder.append(getShowName2(context, user.getUid(), user.getName()));
        } else {
            // Several users share one pair of quotes: users A and B give "A、B、" before the
            // trailing separator is removed, then "A、B" inside quotes.
            builder.append("\"");
            for (BaseUser user : listUser) {
                builder.append(getShowName3(context, user.getUid(), user.getName()));
                builder.append("、");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("\"");
        }
        // An inviter is prefixed at index 0 as quoted name plus the invite string, and that also
        // switches the closing text to the join string instead of tag2.
        if (!TextUtils.isEmpty(showUserId)) {
            hasInvite = true;
            builder.insert(0, getShowName2(context, showUserId, showDefaultUserName) + context.getString(R.string.pcenter_wechat_invate));
        }
        if (hasInvite) {
            builder.append(context.getString(R.string.pcenter_wechat_join));
        } else {
            builder.append(context.getString(R.string.pcenter_wechat_invate_tag2));
        }
        msg = builder.toString();
        return msg;
    }

    /**
     * Same layout as createMsgForJoinChat, but the wording around the names comes from the action
     * and msgTip fields instead of string resources, and msgTip is always appended.
     */
    private CharSequence createMsgForJoinChatNew(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            builder.append(getShowName2(context, user.getUid(), user.getName()));
        } else {
            builder.append("\"");
            for (BaseUser user : listUser) {
                builder.append(getShowName3(context, user.getUid(), user.getName()));
                builder.append("、");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("\"");
        }
        if (!TextUtils.isEmpty(showUserId)) {
            builder.insert(0, getShowName2(context, showUserId, showDefaultUserName) + action);
        }
        builder.append(msgTip);
        msg = builder.toString();
        return msg;
    }

    /**
     * Welcome string, then the unquoted names joined by "、", then the join string. The list is
     * known to be non-empty, so exactly one trailing separator is removed.
     */
    private CharSequence createMsgForJoinContactChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.message_welcome_tag));
        for (BaseUser user : listUser) {
            builder.append(getShowName3(context, user.getUid(), user.getName()));
            builder.append("、");
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append(context.getString(R.string.contact_wechat_join));
        msg = builder.toString();
        return msg;
    }

    /**
     * Opens the profile screen for uid using an intent built by ProfileIntents.
     */
    private void openUserProfile(Context p_context, String uid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(p_context, null, uid);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it Android rejects the start.
        if (!Activity.class.isInstance(p_context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        p_context.startActivity(intent);
    }

    /**
     * Wraps the whole text in one foreground colour span.
     */
    private Spannable getColorText(String text, int color) {
        SpannableString spannable = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannable.setSpan(foregroundColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Spannable version used for chat records. The current user is checked here before
     * getShowName4: tag1 when alone, tag3 inside a list. Other names become clickable profile
     * links. Unlike createMsgForJoinChat, nothing is stored in msg.
     */
    private CharSequence getMsgForJoinChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean hasInvite = false;
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), user.getUid())) {
                builder.append(context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                builder.append("\"");
                builder.append(getShowName4(context, user.getUid(), user.getName()));
                builder.append("\"");
            }
        } else {
            builder.append("\"");
            for (BaseUser user : listUser) {
                if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), user.getUid())) {
                    builder.append(context.getString(R.string.pcenter_wechat_invate_tag3)).append("、");
                } else {
                    builder.append(getShowName4(context, user.getUid(), user.getName())).append("、");
                }
            }
            // Removes the trailing "、" left by the loop; the list has at least two users here.
            builder.delete(builder.length() - 1, builder.length());
            builder.append("\"");
        }
        // Pieces are inserted at index 0 in reverse order. Inserting the invite string, then the
        // closing quote, the inviter name and the opening quote yields "Inviter" + invite + "A、B"
        // + join.
        if (!TextUtils.isEmpty(showUserId)) {
            hasInvite = true;
            builder.insert(0, context.getString(R.string.pcenter_wechat_invate));
            if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), showUserId)) {
                builder.insert(0, context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                builder.insert(0, "\"");
                builder.insert(0, getShowName4(context, showUserId, showDefaultUserName));
                builder.insert(0, "\"");
            }
        }
        if (hasInvite) {
            builder.append(context.getString(R.string.pcenter_wechat_join));
        } else {
            builder.append(context.getString(R.string.pcenter_wechat_invate_tag2));
        }
        return builder;
    }

    /**
     * Spannable counterpart of createMsgForJoinChatNew with the same reverse insertion order. Here
     * action takes the place of the invite string and msgTip is always appended.
     */
    private CharSequence getMsgForJoinChatNew(final Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (listUser.size() == 1) {
            BaseUser user = listUser.get(0);
            if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), user.getUid())) {
                builder.append(context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                builder.append("\"");
                builder.append(getShowName4(context, user.getUid(), user.getName()));
                builder.append("\"");
            }
        } else {
            builder.append("\"");
            for (BaseUser user : listUser) {
                if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), user.getUid())) {
                    builder.append(context.getString(R.string.pcenter_wechat_invate_tag3)).append("、");
                } else {
                    builder.append(getShowName4(context, user.getUid(), user.getName())).append("、");
                }
            }
            builder.delete(builder.length() - 1, builder.length());
            builder.append("\"");
        }
        if (!TextUtils.isEmpty(showUserId)) {
            builder.insert(0, action);
            if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), showUserId)) {
                builder.insert(0, context.getString(R.string.pcenter_wechat_invate_tag1));
            } else {
                builder.insert(0, "\"");
                builder.insert(0, getShowName4(context, showUserId, showDefaultUserName));
                builder.insert(0, "\"");
            }
        }
        builder.append(msgTip);
        return builder;
    }

    /**
     * Spannable welcome notice. The current user appears as the tag1 string; others become
     * clickable names joined by "、".
     */
    private CharSequence getMsgForJoinContactChat(Context context) {
        if (listUser == null || listUser.isEmpty()) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(context.getString(R.string.message_welcome_tag));
        for (BaseUser user : listUser) {
            if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), user.getUid())) {
                builder.append(context.getString(R.string.pcenter_wechat_invate_tag1)).append("、");
            } else {
                builder.append(getShowName4(context, user.getUid(), user.getName())).append("、");
            }
        }
        builder.delete(builder.length() - 1, builder.length());
        builder.append(context.getString(R.string.contact_wechat_join));
        return builder;
    }

    /**
     * Stores the callback first so every later name lookup goes through its adapter; the field
     * stays set for subsequent calls. Join types get clickable spans, and all others go through
     * createMsg as offline.
     */
    public CharSequence getShowMsgChatRecord(MessageActionCallback chatRecordCallback, Context context) {
        this.chatRecordCallback = chatRecordCallback;
        if (type == TYPE_JOIN_CHAT) {
            return getMsgForJoinChat(context);
        } else if (type == TYPE_JOIN_CHAT_NEW) {
            return getMsgForJoinChatNew(context);
        } else if (type == TYPE_JOIN_CONTACT_CHAT) {
            return getMsgForJoinContactChat(context);
        }
        return createMsg(context, false);
    }

    /**
     * Records isOnline in fromConversation before building anything.
     */
    public CharSequence getShowMsg(Context context, boolean isOnline) {
        this.fromConversation = isOnline;
        if (type == TYPE_RED_PACKET) {
            // Red-packet text is produced entirely by GroupWebHelper from this tip.
            return GroupWebHelper.buildRedPacketText(context, this);
        } else if (!TextUtils.isEmpty(msg)) {
            // A textColor of 0 means msg is rendered as HTML.
            if (textColor == 0) {
                return Html.fromHtml(msg);
            }
            // Online display ignores textColor and returns the raw string.
            if (isOnline) {
                return msg;
            }
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
            SpannableString spannable = new SpannableString(msg);
            spannable.setSpan(foregroundColorSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
        return createMsg(context, isOnline);
    }

    public int getType() {
        return type;
    }

    public ChatMessageTip() {
    }

    public String getMsg() {
        return msg;
    }

    public List<BaseUser> getListUser() {
        return listUser;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDescription() {
        return description;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public String getAction() {
        return action;
    }

    public String getMsgTip() {
        return msgTip;
    }
    /**
     * May be null, in which case the anti-fraud builder returns an empty string.
     */
    public SenType getSenType() {
        return mSenType;
    }

    public void setSenType(SenType senType) {
        mSenType = senType;
    }

    /**
     * Invoked when the user taps an anti-fraud link of type 1.
     */
    public interface ChatReportCallback {
        void onReport();
    }

    /**
     * May stay null; the anti-fraud click then does nothing for type-1 links.
     */
    public ChatReportCallback mChatReportCallback;

    public void setChatReportCallback(ChatReportCallback chatReportCallback) {
        mChatReportCallback = chatReportCallback;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twelve fields in a fixed order that readFromParcel and the Parcel constructor must
     * read back identically. The callbacks, mSenType, chatRecordCallback and fromConversation are
     * not written, so an unparceled tip has them null or false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeString(this.action);
        dest.writeString(this.msgTip);
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.showUserId);
        dest.writeString(this.showDefaultUserName);
        dest.writeString(this.deptName);
        dest.writeLong(this.time);
        dest.writeInt(this.textColor);
        dest.writeString(this.description);
        dest.writeTypedList(this.listUser);
    }

    /**
     * Refills an existing instance by reading the fields in the same order writeToParcel wrote
     * them.
     */
    public void readFromParcel(Parcel source) {
        this.msg = source.readString();
        this.action = source.readString();
        this.msgTip = source.readString();
        this.type = source.readInt();
        this.id = source.readString();
        this.showUserId = source.readString();
        this.showDefaultUserName = source.readString();
        this.deptName = source.readString();
        this.time = source.readLong();
        this.textColor = source.readInt();
        this.description = source.readString();
        this.listUser = source.createTypedArrayList(BaseUser.CREATOR);
    }

    /**
     * Reads the same sequence as readFromParcel; a change to the written order has to be made in
     * all three methods.
     */
    public ChatMessageTip(Parcel in) {
        this.msg = in.readString();
        this.action = in.readString();
        this.msgTip = in.readString();
        this.type = in.readInt();
        this.id = in.readString();
        this.showUserId = in.readString();
        this.showDefaultUserName = in.readString();
        this.deptName = in.readString();
        this.time = in.readLong();
        this.textColor = in.readInt();
        this.description = in.readString();
        this.listUser = in.createTypedArrayList(BaseUser.CREATOR);
    }

    /**
     * Used by Android to rebuild tips from a Parcel; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ChatMessageTip> CREATOR = new Parcelable.Creator<ChatMessageTip>() {
        @Override
        public ChatMessageTip createFromParcel(Parcel source) {
            return new ChatMessageTip(source);
        }

        @Override
        public ChatMessageTip[] newArray(int size) {
            return new ChatMessageTip[size];
        }
    };

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setListUser(List<BaseUser> listUser) {
        this.listUser = listUser;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMsgTip(String msgTip) {
        this.msgTip = msgTip;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }
}
