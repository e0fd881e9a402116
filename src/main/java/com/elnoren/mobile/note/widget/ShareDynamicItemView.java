/*
 * Renders one feed entry from a DynamicDataInfo as either a group topic (type 1) or a note (type
 * 2), and forwards the user's taps to a BaseDynamicHandler or opens profiles, reader lists and
 * folders directly. Construction inflates the layout, caches every child view and reads the
 * current account's ids once; setDynamicDataInfo then resets the shared widgets, hands content
 * binding to bindTopic or bindNote, and adjusts the header and right-hand area from ownership and
 * the title type. For notes it also shows a sync label, taken from NoteUploadStatusManager or,
 * when that status is unknown, looked up in NoteDao on a pool thread and posted back through
 * mainHandler. While attached, the view listens on EventBus for NoteChangedEvent and rebinds
 * itself when the event's cid matches the note shown. The tag, title type and fromNoteBook values
 * are read during setDynamicDataInfo, so they only take effect on the next bind.
 */
package com.elnoren.mobile.note.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.PrefixItem.PrefixFolder;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.widget.CircleImageView;

import app.util2.AppConfig;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.lifecycle.ActivityLauncher;
import app.attachment.AttachmentTitleHelper;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.datalist.TitleProvider;
import app.group.listing.GroupUtils;
import app.attachment.convert.format.CountFormatter;
import group.topic.detail.ContactFlowerFragment;
import app.attachment.menu.AttachmentActions;
import app.attachment.menu.BaseDynamicHandler;
import app.note.draft.NoteDao;
import app.note.event.NoteChangedEvent;
import app.main.core.note.detail.NoteReadersFragment;
import app.attachment.videoupload.NoteUploadStatusManager;
import app.image3.TextHighlighter;
import app.image3.TimeFormatter2;
import app.main.mobile.theme.ActivityResumeRegistry;
import app.contacts.ContactManager2;
import app.mine.info.ProfileIntents;
import app.swipeback.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Silences the lint warning for text built by concatenation, as in the read-count label and the
 * reply author name.
 */
@SuppressLint("SetTextI18n")
public class ShareDynamicItemView extends LinearLayout {

    /**
     * Static, so one pool executor serves every instance; it runs the NoteDao lookups started by
     * startSyncCheck so they stay off the UI thread.
     */
    private final static Executor executor = ThreadPools.getExecutor();
    private Context context;
    private View iconLayout;
    private ImageView attentionIcon;
    private TextView iconView;
    private ImageView downView;
    private ContactManager2 friendManager;
    private NoteDao noteManager;
    /**
     * Set through setTag(String); bindNote compares it with "note_topic", "note" and "topic", and
     * the empty default skips that check.
     */
    private String tagText2 = "";

    // 头像，名字，时间（话题部分）
    private CircleImageView avatarView;
    /**
     * bindTopic shows this circle-logo avatar and creator2View, while bindNote shows avatarView
     * and creatorView; exactly one pair is visible after a bind.
     */
    private CircleImageView avatar2View;
    /**
     * Hidden in initViews and not changed elsewhere in this class; it is public so outside code
     * can toggle it.
     */
    public View coverView;
    private TextView creatorView;
    private TextView creator2View;
    private TextView timeView;

    // 内容部分
    private TextView titleView;
    private TextView noteContentView;

    // 图片
    private TextView folderView;
    /**
     * Its layout params are cast to LinearLayout.LayoutParams by both bind methods, which change
     * topMargin depending on whether a title is present.
     */
    private View contentLayout;

    private DynamicItemImageAndVideoLayout imagesLayout;
    // 附件
    private AttachmentViewLayout attachmentLayout;

    // 评论和点赞
    private View commentLayout;
    private TextView commentNameView;
    private TextView commentView;
    private TextView commentTimeView;
    private ImageView praiseIcon;
    private TextView praiseView;
    private TextView replyView;
    private TextView notebookView; // 话题显示圈名称，笔记显示笔记本名称
    /**
     * Read once in initViews; later ownership checks compare against these values even if the
     * account changes while this view exists.
     */
    private String currentPuid;
    private String currentUid;

    // 底部layout
    private RelativeLayout bottomRelativeLayout;
    private LinearLayout bottomLayout;
    private ViewGroup shareLayout;
    private TextView readCountView;
    private View bottomLineView;
    private StatisUserDataView flowerView;

    // 详情控制
    protected DynamicDataInfo dynamicInfo;

    /**
     * When true, the notebook/circle label is hidden and gets no source-click listener on the next
     * bind.
     */
    private boolean fromNoteBook = false;
    private boolean fromHomeDynamic = true;
    private Handler handler = new Handler();

    private ViewGroup praiseLayout;
    private ViewGroup replyLayout;

    /**
     * Toggled together with dividerView throughout setDynamicDataInfo: when the right layout is
     * shown the divider is hidden, and the reverse.
     */
    private View rightLayout;                        //动态笔记本和动态话题右边布局
    private View rightContainer;
    private View noteTopicLayout;
    private LinearLayout privateIconLayout;
    private TextView unitTextView;
    private View dividerView;
    private TextView addFriendView;
    private TextView noteTopicView;                    //动态笔记本和动态话题  笔记本名称
    private TextView recommendView;
    private TextView privateNoteView;
    private View unitLayout;
    private View divider1;
    /**
     * Reset to false on every bind and set to true only for the account's own note whose opened
     * state is 0.
     */
    private boolean privateFlag;

    //内容项点击
    private BaseDynamicHandler contentItemListener;

    //标签
    private String titleType = "";

    /**
     * Shows the sync label text; starts GONE and is switched by showSyncStatus, startSyncCheck and
     * NoteSyncStatusUpdater.
     */
    private TextView uploadingView;
    private View containerView;
    private View contentView;

    /**
     * Both constructors delegate all setup to initViews, so the layout and cached views exist
     * before any setter can run.
     */
    public ShareDynamicItemView(Context context) {
        super(context);
        initViews(context);
    }

    public ShareDynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    //设置相应监听器
    public void setContentItemListener(BaseDynamicHandler handler) {
        this.contentItemListener = handler;
    }

    /**
     * Binds one feed item: reset shared widgets, bind type-specific content, adjust the header
     * from ownership, recommendation and title type, resolve the note sync label, then attach the
     * common click listeners. Items whose type is neither 1 nor 2 only get the reset and the
     * common listeners. NoteChangedEvent handling calls this again with the same item to refresh
     * it.
     */
    public void setDynamicDataInfo(DynamicDataInfo dynamicInfo) {
        // Final copy captured by the anonymous listeners below; unlike the dynamicInfo field,
        // these listeners keep the item bound by this call.
        final  DynamicDataInfo info = dynamicInfo;
        this.dynamicInfo = dynamicInfo;
        int type = dynamicInfo.getType();
        int isRecom = dynamicInfo.getIsRecom();
        int recommend = dynamicInfo.getRecommend();
        // Restores every shared widget to its default first, so visibility set for an earlier item
        // on this same view does not carry over; the branches below then change only what they
        // need.
        attentionIcon.setVisibility(View.GONE);
        downView.setVisibility(View.VISIBLE);
        privateNoteView.setVisibility(View.GONE);
        replyLayout.setVisibility(VISIBLE);
        praiseLayout.setVisibility(VISIBLE);
        iconView.setVisibility(View.GONE);
        notebookView.setVisibility(View.GONE);
        unitTextView.setVisibility(View.GONE);
        addFriendView.setVisibility(View.GONE);
        recommendView.setVisibility(View.GONE);
        recommendView.setText(R.string.btn_Recommend_text);
        bottomLayout.setVisibility(View.VISIBLE);
        unitLayout.setVisibility(View.VISIBLE);
        iconLayout.setVisibility(View.VISIBLE);
        attachmentLayout.setVisibility(VISIBLE);
        // Clears the attachment target; bindNote later sets the note cid and requestCode1 when it
        // has attachments, while bindTopic sets only the topic id, so topic items keep -1 here.
        attachmentLayout.setCurrentId(null);
        attachmentLayout.setFrom(-1);
        timeView.setVisibility(View.VISIBLE);
        unitTextView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        folderView.setOnClickListener(null);
        readCountView.setVisibility(View.GONE);
        String addFriendStr = context.getString(R.string.pcenter_contents_addFocus);
        addFriendView.setText(addFriendStr);
        // Reset here and set again only in the own-note branch for opened state 0.
        privateFlag = false;
        // type=1,为话题
        if (type == 1) {
            rightLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            privateIconLayout.setVisibility(View.GONE);
            final Topic4Newest topic = dynamicInfo.getTopic();
            // The label text is set only when the item is not marked isRecom 1, but the view stays
            // GONE on both paths.
            if (isRecom != 1) {
                iconView.setVisibility(View.GONE);
                iconView.setText("小组");
            }

            // Attention 0 attaches a listener that forwards onAddFocus with the captured item,
            // while the button itself stays GONE; attention 1 just hides both controls.
            Group4Newest circle_amn = dynamicInfo.getCircle();
            if (circle_amn != null) {
                int isAmin = circle_amn.getAttention();
                if (isAmin == 0) {
                    addFriendView.setVisibility(View.GONE);
                    attentionIcon.setVisibility(View.GONE);
                    addFriendView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (contentItemListener != null) {
                                contentItemListener.onAddFocus(info);
                            }

                        }
                    });
                } else if (isAmin == 1) {
                    attentionIcon.setVisibility(View.GONE);
                    addFriendView.setVisibility(View.GONE);
                }
            }

            // Passed false, so bindTopic treats this as a plain topic rather than a topic comment.
            bindTopic(topic, dynamicInfo.getCircle(), false);

            if (StringUtils3.isEqual(titleType, "10")) {
                downView.setVisibility(View.VISIBLE);
            }

            // The recommend button appears only for recommended topics outside title type "10",
            // and only when ContactManager2 does not list the creator's puid as a friend;
            // recommended topics also lose the right layout.
            if (recommend == 1 && !StringUtils3.isEqual(titleType, "10")) {
                if (friendManager.isPuidFriend(topic.getCreate_puid())) {
                    recommendView.setVisibility(View.GONE);
                } else {
                    recommendView.setVisibility(View.VISIBLE);
                }
                rightLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
            }

        } else if (type == 2) {
            // Note branch: bindNote fills the content first, and the ownership checks below then
            // override the header widgets it touched.
            NoteInfo note = dynamicInfo.getNote();
            bindNote(note, false);

            // Ownership is decided by comparing the creator's puid with accountPuid, read from the
            // account in initViews.
            if (StringUtils3.isEqual(note.getCreaterPuid(), accountPuid)) {
                downView.setVisibility(View.GONE);
                if (StringUtils3.isEqual(titleType, "10")) {
                    rightLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    rightLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                }
                showNoteTopic = true;
                noteTopicLayout.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);

                // Opened state 0 shows the private icon and sets privateFlag; 2 and any other
                // value hide it.
                if (note.getOpenedState() == 0) {
                    privateIconLayout.setVisibility(View.VISIBLE);
                    privateFlag = true;
                } else if (note.getOpenedState() == 2) {
                    privateIconLayout.setVisibility(View.GONE);
                } else {
                    privateIconLayout.setVisibility(View.GONE);
                }

                String topicName;
                // A note with no notebook cid is labeled with the fixed root-folder name instead
                // of a notebook name.
                if (StringUtils3.isEmpty(note.getNotebookCid())) {
                    topicName = "根目录";
                } else {
                    topicName = note.getNotebookName();
                }
                noteTopicView.setText(topicName);

            } else {
                addFriendView.setVisibility(View.GONE);
                downView.setVisibility(View.GONE);

                if (StringUtils3.isEqual(titleType, "10")) {
                    rightLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);

                    // Shows the more button for notes whose creator puid differs from the puid
                    // read at construction.
                    if (!StringUtils3.isEqual(note.getCreaterPuid(), currentPuid)) {
                        downView.setVisibility(View.VISIBLE);
                    }
                    String schoolname = note.getSchoolname();
                    // The unit label is shown only when the school name is non-empty and differs
                    // from the one excluded name.
                    if (!StringUtils3.isEmpty(schoolname) && !StringUtils3.isEqual(schoolname, "示例公司")) {
                        unitTextView.setVisibility(View.VISIBLE);
                        unitTextView.setText(schoolname);
                    }
                } else {
                    rightLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                }
                privateIconLayout.setVisibility(View.GONE);

                noteTopicLayout.setVisibility(View.VISIBLE);
                showNoteTopic = true;

                String topicName;
                // An empty notebook name leaves the label blank rather than using the root-folder
                // name used for own notes.
                if (StringUtils3.isEmpty(note.getNotebookName())) {
                    topicName = "";
                } else {
                    topicName = note.getNotebookName();
                }
                noteTopicView.setText(topicName);
            }

            // Replaces any listener bindNote set on this layout. With notes disabled in AppConfig
            // a toast is shown; otherwise the account's own note opens its notebook through
            // onOwnNotebookClick and anyone else's goes to onSourceClick.
            noteTopicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConfig.notesEnabled) {
                        if (StringUtils3.isEqual(info.getNote().getCreaterPuid(), accountPuid)) {
                            if (contentItemListener != null) {
                                contentItemListener.onOwnNotebookClick(info);
                            }
                        } else {
                            if (contentItemListener != null) {
                                contentItemListener.onSourceClick(info);
                            }
                        }
                    } else {
                        ToastUtils2.showText(context, "此单位不支持查看笔记本");
                    }
                }
            });
            // Unlike topics, recommended notes show the recommend button without a friend check.
            if (recommend == 1 && !StringUtils3.isEqual(titleType, "10")) {
                recommendView.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        // Applies to both types; bindTopic has already made notebookView visible, so only
        // fromNoteBook hides it here.
        if (type == 1 || type == 2) {

            attentionIcon.setVisibility(View.GONE);
            if (fromNoteBook) {
                notebookView.setVisibility(View.GONE);
            } else {
                notebookView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (contentItemListener != null) {
                            contentItemListener.onSourceClick(info);
                        }
                    }
                });
            }
        }

        // Title type "12" hides the unit row and recommend button; for notes the notebook row
        // stays only when its label text is non-empty, and showNoteTopic records that choice for
        // the sync label logic below.
        if (StringUtils3.isEqual(titleType, "12")) {
            unitLayout.setVisibility(View.GONE);
            if (type == 2) {
                // Same view as noteTopicView, looked up again by id; its text was set by the note
                // branch above.
                TextView topicView = findViewById(R.id.tv_Note_Topic);
                if (!StringUtils3.isEmpty(topicView.getText().toString())) {
                    noteTopicLayout.setVisibility(View.VISIBLE);
                    showNoteTopic = true;
                } else {
                    noteTopicLayout.setVisibility(View.GONE);
                    showNoteTopic = false;
                }
            } else {
                showNoteTopic = false;
                noteTopicLayout.setVisibility(View.GONE);
            }
            recommendView.setVisibility(View.GONE);
        }

        // 笔记更新的状态是否增加待同步的中。。。布局
        if (type == 2) {
            int status = NoteUploadStatusManager.getInstance().getStatus(info.getNote().getCid());
            if (status == -1) {
                // -1 不知道
                startSyncCheck(info, showNoteTopic);
            } else {
                showSyncStatus(status, info.getNote().getOpenedState(), showNoteTopic);
            }
        }
        // Attached last; these listeners read the dynamicInfo field, which was updated at the
        // start of this method.
        bindClickListeners();
    }

    /**
     * Attaches the praise, reply, share, comment and more listeners; each forwards the current
     * dynamicInfo field to the matching handler method, and the more button also passes the tapped
     * view.
     */
    private void bindClickListeners() {
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onPraiseClick(dynamicInfo);
                }
            }
        });

        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onReplyClick(dynamicInfo);
                }
            }
        });

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onShareClick(dynamicInfo);
                }
            }
        });
        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentItemListener != null) {
                    contentItemListener.onCommentClick(dynamicInfo);
                }
            }
        });

        downView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentItemListener != null) {
                    contentItemListener.onMoreClick(dynamicInfo, view);
                }
            }
        });

    }

    /**
     * Order matters: the layout must be inflated before any findViewById, and applyTheme runs last
     * because it uses views cached here. The account from AccountManager is read four times and
     * must be non-null.
     */
    private void initViews(Context context) {
        this.context = context;
        currentPuid = AccountManager.getInstance().getAccount().getPuid();
        currentUid = AccountManager.getInstance().getAccount().getUid();
        friendManager = ContactManager2.getInstance(getContext());
        noteManager = NoteDao.getInstance(this.context);
        // With a non-null root, this inflate call attaches the inflated layout to this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.item_share_dynamic_new, this);
        avatarView = findViewById(R.id.ivAvatar);
        avatar2View = findViewById(R.id.ga_avatar);

        iconLayout = findViewById(R.id.rl_icon);//动态关注方块界面
        coverView = findViewById(R.id.cover);
        // The cover view is hidden from the start; this class does not show it again.
        coverView.setVisibility(GONE);
        attentionIcon = findViewById(R.id.ivAttention);
        iconView = findViewById(R.id.iv_icon);
        downView = findViewById(R.id.ivDown);
        addFriendView = findViewById(R.id.tvAddFriend);
        rightContainer = findViewById(R.id.rl_right);
        recommendView = findViewById(R.id.tvRecommend);

        creatorView = findViewById(R.id.tv_creator);
        creator2View = findViewById(R.id.tv_creator2);
        timeView = findViewById(R.id.tv_time);
        titleView = findViewById(R.id.tv_note_title);
        noteContentView = findViewById(R.id.tv_note_content);
        folderView = findViewById(R.id.tv_Folder);
        contentLayout = findViewById(R.id.rlContent);

        praiseIcon = findViewById(R.id.ivPraise);
        praiseView = findViewById(R.id.tvPraise);
        replyView = findViewById(R.id.tvReply);

        notebookView = findViewById(R.id.tv_notebook);

        imagesLayout = findViewById(R.id.vg_images);
        // Looked up through ViewUtils and cast to AttachmentViewLayout, so the layout must declare
        // that type under this id.
        attachmentLayout = (AttachmentViewLayout) ViewUtils.findView(this, R.id.view_forward_info);

        readCountView = findViewById(R.id.tvReadCount);
        bottomRelativeLayout = (RelativeLayout) ViewUtils.findView(ShareDynamicItemView.this, R.id.ll_bottom);
        unitLayout = findViewById(R.id.ll_unit);
        praiseLayout = findViewById(R.id.rlPraise);
        replyLayout = findViewById(R.id.rlReply);
        shareLayout = findViewById(R.id.rlShare);
        commentLayout = findViewById(R.id.llComment);
        commentNameView = findViewById(R.id.tvCommentName);
        commentView = findViewById(R.id.tvComment);
        commentTimeView = findViewById(R.id.tvCommentTime);
        bottomLineView = findViewById(R.id.bottomLine);
        flowerView = findViewById(R.id.userFlower);

        rightLayout = findViewById(R.id.llRight);                            //动态笔记本和动态话题右边布局
        dividerView = findViewById(R.id.view);
        noteTopicView = findViewById(R.id.tv_Note_Topic);                          //动态笔记本和话题笔记本名称
        noteTopicLayout = findViewById(R.id.ll_Note_Topic);
        privateNoteView = findViewById(R.id.tvPrivateNote);
        containerView = findViewById(R.id.container);
        contentView = findViewById(R.id.content_view);
        uploadingView = findViewById(R.id.tvUploading); // 上传中
        // The sync label starts hidden; only the note sync logic shows it.
        uploadingView.setVisibility(View.GONE);

        // Both start hidden; setDynamicDataInfo decides per item which one shows.
        rightLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        // Same puid as currentPuid; accountPuid is used by the note ownership checks and the
        // notebook-row click listener.
        accountPuid = AccountManager.getInstance().getAccount().getPuid();
        accountUid = AccountManager.getInstance().getAccount().getUid();

        privateIconLayout = findViewById(R.id.iv_icon_private);
        bottomLayout = findViewById(R.id.ll_buttom_rlayout);
        unitTextView = findViewById(R.id.tv_unit);
        divider1 = findViewById(R.id.viewline1);
        // Must run after the views it colors have been found above.
        applyTheme();
    }

    /**
     * Resolves background and text colors through ActivityResumeRegistry and applies them to the
     * container, title, content, time, comment text and avatar background; it is public so the
     * current theme can be reapplied without rebinding.
     */
    public void applyTheme() {
        containerView.setBackgroundResource(ActivityResumeRegistry.getResourceId(context, R.color.background));
        titleView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.ShareDynamicTitleItemColor));
        noteContentView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.ShareDynamicContentItemColor));
        timeView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.ShareDynamicTimeItemColor));
        commentView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.CommentTextColor2));
        avatarView.setBackgroundResource(ActivityResumeRegistry.getResourceId(context, R.color.background));
    }

    /**
     * Package-private account ids assigned in initViews; they hold the same values as currentPuid
     * and currentUid.
     */
    String accountPuid;
    String accountUid;

    /**
     * 绑定笔记信息
     */
    private void bindNote(NoteInfo note, boolean isTopicComment) {
        avatarView.setVisibility(View.VISIBLE);
        avatar2View.setVisibility(GONE);
        creator2View.setVisibility(GONE);
        creatorView.setVisibility(View.VISIBLE);
        creatorView.setMaxEms(6);

        attentionIcon.setImageResource(R.drawable.icon_attention_avatars);
        // For the three tag values the header switches to the right layout with a source-click
        // notebook row; setDynamicDataInfo runs afterwards and resets rightLayout, dividerView,
        // downView and this row's listener.
        if (!StringUtils3.isEmpty(tagText2) && (tagText2.equals("note_topic") || tagText2.equals("note") || tagText2.equals("topic"))) {
            rightLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            downView.setVisibility(View.GONE);
            attentionIcon.setVisibility(View.GONE);
            noteTopicView.setText(note.getNotebookName());
            noteTopicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contentItemListener != null) {
                        contentItemListener.onSourceClick(dynamicInfo);
                    }
                }
            });
        }

        List<? extends TopicImage> imageList = note.getImgs();
        ArrayList<Attachment> showAttachments = note.getAttachment();
        if (showAttachments != null) {
            // Copies the list so changes made by the image or attachment layouts do not alter the
            // note's own list.
            showAttachments = new ArrayList<>(showAttachments);// 复制列表，不影响原始数据
        }
        imagesLayout.setItemsWithTotal(imageList, note.getImgs_size(), showAttachments);

        // Any image or attachment limits the title to 2 lines and the content to 3; without media
        // they get 3 and 5 lines.
        if ((imageList != null && !imageList.isEmpty()) || (showAttachments != null && !showAttachments.isEmpty())) {
            titleView.setMaxLines(2);
            noteContentView.setMaxLines(3);
        } else {
            titleView.setMaxLines(3);
            noteContentView.setMaxLines(5);
        }
        creatorView.setText(note.getCreaterName());
        // Tapping the creator name or avatar opens the creator's profile by puid through
        // ProfileIntents.
        creatorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                intent = ProfileIntents.createProfileIntent(getContext(), note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });
        timeView.setText(TimeFormatter2.formatTime(note.getUpdateTime()));
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = ProfileIntents.createProfileIntent(getContext(), note.getCreaterPuid());
                getContext().startActivity(intent);
            }
        });
        // Builds an Account from the note creator for the flower view, with sex -1 and the puid
        // taken from the flower data rather than the note.
        if (note.getFlowerData() != null) {
            Account account = new Account();
            account.setUid(note.getCreaterId());
            account.setName(note.getCreaterName());
            account.setPuid(note.getFlowerData().getPuid());
            account.setSex(-1);
            flowerView.setFlowerData(note.getFlowerData().getCount(), account, isTopicComment ? 1 : 0);
            flowerView.setVisibility(VISIBLE);
        } else {
            flowerView.setVisibility(GONE);
        }

        // Only the creator sees the read count; a tap opens NoteReadersFragment with the note id
        // and count when the count is above 0, otherwise any older listener on this reused view is
        // cleared.
        String userId = "" + note.getCreaterPuid();
        if (StringUtils3.isEqual(userId, currentPuid)) {
            readCountView.setVisibility(View.VISIBLE);
            readCountView.setText(
                    getResources().getString(R.string.topiclist_code_Read) + CountFormatter.format(note.getReadPersonCount()));
            if (note.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());
                        ActivityLauncher.startFragment(context, NoteReadersFragment.class, bundle);
                    }
                });
            } else {
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(View.GONE);
            readCountView.setOnClickListener(null);
        }

        // Loads the creator picture into the avatar with the default head image as fallback.
        loadAvatar(note.getCreaterPic());

        String content = note.getContent();
        String title = note.getTitle();

        // The params object is changed in place, so the top margin below applies to contentLayout
        // on its next layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        // 标题为空时隐藏标题部分
        if (StringUtils3.isBlank(title)) {
            titleView.setVisibility(View.GONE);
            params.topMargin = 0;

        } else {
            titleView.setVisibility(View.VISIBLE);
            params.topMargin = DensityUtils.dp2px(context, 10.0F);
            TextHighlighter.setHighlightedText(titleView, title);
        }

        // Content that is empty, or that trimContent reduces to nothing (for example "\n \n\n"),
        // hides the content area entirely.
        if (TextUtils.isEmpty(content)) {
            noteContentView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            noteContentView.setVisibility(View.VISIBLE);
            // Folder prefixes apply only to topics, so notes hide the folder label.
            folderView.setVisibility(View.GONE);
            String trimContent = trimContent(content);
            if (StringUtils3.isEmpty(trimContent)) {
                noteContentView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else {
                TextHighlighter.setHighlightedText(noteContentView, trimContent);
            }
        }
        //附件
        if (showAttachments != null && !showAttachments.isEmpty()) {
            boolean isStartDownLoad = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), note.getCreaterPuid());
            AttachmentActions.setLayoutLongClickWithFlag(attachmentLayout, isStartDownLoad);
            attachmentLayout.setCurrentId(note.getCid());
            attachmentLayout.setFrom(ListRequestCodes.requestCode1);
            attachmentLayout.setVisibility(VISIBLE);
            attachmentLayout.setAttachments(showAttachments, 0);
        } else {
            attachmentLayout.setVisibility(GONE);
        }

        // 评论
        LastReply lastReply = note.getLastReply();
        setLastReplyView(lastReply);

        // 点赞
        if (note.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        int praise_count = note.getPraise_count();
        // Zero or negative counts show the label text instead of a number; for example 0 shows the
        // like label and 12 shows CountFormatter's text for 12.
        if (praise_count <= 0) {
            praiseView.setText(R.string.topic_like);
        } else {
            praiseView.setText(CountFormatter.format(praise_count));
        }
        int replay_count = note.getReply_count();
        if (replay_count <= 0) {
            replyView.setText(R.string.topic_review);
        } else {
            replyView.setText(CountFormatter.format(replay_count));
        }


        // 笔记本
        Drawable rightDrawable = getResources().getDrawable(R.drawable.dynamic_down_arrow_ss);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
        // intrinsic minimum size first.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        notebookView.setCompoundDrawables(null, null, rightDrawable, null);
        notebookView.setText(note.getNotebookName());
        // Leaves the flower view hidden whatever the branch above set.
        flowerView.setVisibility(GONE);
    }

    /**
     * Uses the default head image when the picture is missing or cannot be loaded.
     */
    private void loadAvatar(String picUrl) {
        CommonUtils2.loadImage(getContext(), picUrl, avatarView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Collapses each run of line breaks that contains only whitespace into one "\n", returns ""
     * for empty or whitespace-only input, then removes at most one newline at each end. For
     * example "\nA\n\n\nB\n" becomes "\nA\nB\n" and then "A\nB"; " \nA" keeps its leading space
     * and newline because only a first or last character of "\n" is removed.
     */
    public static String trimContent(String content) {
        if (StringUtils3.isEmpty(content)) {
            return "";
        }
        Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
        Matcher matcher = pattern.matcher(content);
        String result = matcher.replaceAll("\n");

        // Whitespace-only text returns "" here, so the index checks below always see at least one
        // non-space character.
        if (StringUtils3.isEmpty(result.trim())) {
            return "";
        }

        if (!StringUtils3.isEmpty(result)) {
            if (result.charAt(0) == '\n') {
                result = result.substring(1, result.length());
            }
        }

        if (!StringUtils3.isEmpty(result)) {
            if (result.charAt(result.length() - 1) == '\n') {
                result = result.substring(0, result.length() - 1);
            }
        }

        return result;
    }

    /**
     * 绑定话题信息(包括图片、附件、阅读数)
     */
    private void bindTopic(final Topic4Newest topic, Group4Newest circle, boolean isTopicComment) {

        avatarView.setVisibility(View.GONE);
        avatar2View.setVisibility(View.VISIBLE);

        creator2View.setVisibility(View.VISIBLE);
        creatorView.setVisibility(View.GONE);
        downView.setVisibility(View.GONE);
        attentionIcon.setVisibility(View.GONE);
        // 图片
        List<TopicImage> imageList = topic.getContent_imgs();
        final List<Attachment> attachments = topic.getAttachment();
        List<Attachment> showAttachments = null;
        if (attachments != null) {
            showAttachments = new ArrayList<Attachment>(attachments);// 复制列表，不影响原始数据
        }
        imagesLayout.setItemsWithTotal(imageList, topic.getContent_imgs_size(), showAttachments);

        // Same line limits as bindNote, also applied to the folder label.
        if ((imageList != null && !imageList.isEmpty()) || (showAttachments != null && !showAttachments.isEmpty())) {
            titleView.setMaxLines(2);
            noteContentView.setMaxLines(3);
            folderView.setMaxLines(3);
        } else {
            titleView.setMaxLines(3);
            noteContentView.setMaxLines(5);
            folderView.setMaxLines(5);
        }

        // The circle name is set first but replaced by topic.getCircleName() at the end of this
        // method.
        if (circle != null) {
            notebookView.setText(circle.getName());
        }
        notebookView.setVisibility(View.VISIBLE);
        creator2View.setText(topic.getCreaterName());
        creator2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Opens the profile by both puid and creator id, the id converted to a string.
                intent = ProfileIntents.createProfileIntentForIds(getContext(), topic.getCreate_puid(), "" + topic.getCreaterId());
                getContext().startActivity(intent);
            }
        });
        // 时间
        timeView.setText(TimeFormatter2.formatTime(topic.getUpdate_time()));
        avatar2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null) {
                    contentItemListener.onSourceClick(dynamicInfo);
                }
            }
        });
        // 阅读数量
        if (StringUtils3.isEqual("" + topic.getCreaterId(), currentUid) ||
                StringUtils3.isEqual("" + topic.getCreate_puid(), currentPuid)) {
            readCountView.setVisibility(View.VISIBLE);

            readCountView.setText(
                    getResources().getString(R.string.topiclist_code_Read)
                            + CountFormatter.format(topic.getReadPersonCount()));

            // 话题阅读人数统计
            if (topic.getReadPersonCount() > 0) {
                readCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", topic.getId() + "");
                        bundle.putString("uuid", topic.getUuid() + "");
                        bundle.putInt("readCount", topic.getReadPersonCount());
                        ActivityLauncher.startFragment(context, ContactFlowerFragment.class, bundle);

                    }
                });
            } else {
                readCountView.setOnClickListener(null);
            }
        } else {
            readCountView.setVisibility(View.GONE);
            readCountView.setOnClickListener(null);
        }
        flowerView.setVisibility(View.GONE);

        // The circle logo is loaded only when a circle is present.
        if (circle != null) {
            loadCircleLogo(circle);
        }

        // 内容
        String trimContent = trimContent(topic.getContent());
        String topicTitle = topic.getTitle();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        // 标题为空时隐藏标题部分
        if (StringUtils3.isBlank(topicTitle)) {
            titleView.setVisibility(View.GONE);
            params.topMargin = 0;

        } else {
            titleView.setVisibility(View.VISIBLE);
            params.topMargin = DensityUtils.dp2px(context, 10.0F);
            TextHighlighter.setHighlightedText(titleView, topicTitle);
        }

        // 话题有前缀信息时，内容部分需要进行处理
        List<PrefixItem> prefix = topic.getPrefix();
        final PrefixFolder prefixFolder;
        String folderName = null;
        if (prefix != null && !prefix.isEmpty() && prefix.get(0) != null && prefix.get(0).getPrefixType() == 1) {
            prefixFolder = prefix.get(0).getPrefixFolder();
            folderName = prefixFolder.folderName;
        } else {
            prefixFolder = null;
        }

        // Shown when there is any prefix or any trimmed content; a prefix of another type with
        // empty content shows the area with folder label and content both hidden.
        if ((prefix != null && !prefix.isEmpty()) || !StringUtils3.isEmpty(trimContent)) {
            contentLayout.setVisibility(View.VISIBLE);
            if (StringUtils3.isEmpty(folderName)) {
                folderView.setVisibility(View.GONE);
            } else {
                folderView.setVisibility(View.VISIBLE);
                folderView.setText(folderName);
                folderView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(prefixFolder);
                    }
                });
            }

            // Without body text, the folder name alone fills the content view in the fixed span
            // color; for folder "Math" the view shows "Math".
            if (TextUtils.isEmpty(trimContent)) {
                noteContentView.setVisibility(View.GONE);
                // Guards the span and color parsing; a failure is printed and leaves the content
                // view as it was set before.
                try {
                    if (!StringUtils3.isEmpty(folderName) && folderName != null) {
                        noteContentView.setVisibility(View.VISIBLE);
                        SpannableString ss = new SpannableString(folderName);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0, folderName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        noteContentView.setText(ss);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                noteContentView.setVisibility(View.VISIBLE);
                try {
                    // The folder name is joined directly in front of the content and only its
                    // characters are colored: "Math" and "Hello" become "MathHello" with
                    // characters 0–3 colored.
                    if (!StringUtils3.isEmpty(folderName) && folderName != null) {
                        trimContent = folderName + trimContent;
                        SpannableString ss = new SpannableString(trimContent);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffffff")), 0, folderName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        noteContentView.setText(ss);
                    } else {
                        noteContentView.setText(trimContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        //附件
        if (showAttachments != null && !showAttachments.isEmpty()) {
            boolean isStartDownLoad = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid());
            AttachmentActions.setLayoutLongClickWithFlag(attachmentLayout, isStartDownLoad);
            attachmentLayout.setCurrentId("" + topic.getId());
            attachmentLayout.setVisibility(VISIBLE);
            int attachmentIndex = findAttachmentIndex(showAttachments);
            attachmentLayout.setAttachments(showAttachments, attachmentIndex);
        } else {
            attachmentLayout.setVisibility(GONE);
        }


        // 评论
        LastReply lastReply = topic.getLastReply();
        setLastReplyView(lastReply);

        // 点赞
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        int praise_count = topic.getPraise_count();
        if (praise_count <= 0) {
            praiseView.setText(R.string.topic_like);
        } else {
            praiseView.setText(CountFormatter.format(praise_count));
        }
        int replay_count = topic.getReply_count();
        if (replay_count <= 0) {
            replyView.setText(R.string.topic_review);
        } else {
            replyView.setText(CountFormatter.format(replay_count));
        }

        // Removes the arrow drawable that bindNote may have added when this view last showed a
        // note.
        notebookView.setCompoundDrawables(null, null, null, null);
        // Overrides the circle name set earlier in this method.
        notebookView.setText(topic.getCircleName());
        flowerView.setVisibility(GONE);
    }

    /**
     * When the hosting context implements TitleProvider, takes the title text before its first
     * comma and returns the index of the first attachment whose URL contains it; otherwise returns
     * 0. For example title "report.pdf,2" and URLs [".../a.doc", ".../report.pdf"] give 1.
     */
    private int findAttachmentIndex(List<Attachment> attachments) {
        TitleProvider titleProvider = null;
        if (context instanceof TitleProvider) {
            titleProvider = (TitleProvider) context;
        }
        int matchIndex = 0;
        if (titleProvider != null) {
            String title = titleProvider.getTitleText();

            if (title.contains(",")) {
                title = title.split(",")[0];
            }
            // An empty title or no attachments keeps the default index 0.
            if (StringUtils3.isEmpty(title) || attachments == null || attachments.isEmpty()) {
                return matchIndex;
            }
            for (int j = 0; j < attachments.size(); j++) {
                String url = AttachmentTitleHelper.getUrl(attachments.get(j));
                if (!StringUtils3.isEmpty(url)) {
                    if (url.contains(title)) {
                        matchIndex = j;
                        break;
                    }
                }
            }
        }
        return matchIndex;
    }

    /**
     * Shows contend highlighted and, when the folder name occurs in it, turns its first occurrence
     * into a tappable span that opens the folder. Empty or null text hides the view. If a folder
     * is given but its name does not occur, the method returns after making the view visible and
     * without setting any text.
     */
    private void bindTextWithFolderLink(String contend, final TextView textView, final PrefixFolder folder, final DynamicDataInfo data) {
        if (contend != null && !StringUtils3.isEmpty(contend.toString())) {
            textView.setVisibility(View.VISIBLE);
            CharSequence sp = TextHighlighter.highlight(context, contend);
            try {
                if (folder != null && !StringUtils3.isEmpty(folder.folderName)) {
                    int start = contend.indexOf(folder.folderName);
                    if (start < 0) {
                        return;
                    }
                    SpannableString ss = new SpannableString(sp);
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor("#0099FF"));
                        }

                        @Override
                        public void onClick(View widget) {
                            openFolder(folder);
                        }
                    }, start, start + folder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(ss);
                } else {
                    textView.setText(contend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Rewraps the view's current text in a new SpannableString, detaches the movement method and
     * sets the text again; exceptions are printed.
     */
    private void clearLinkSpans(final TextView textView) {
        CharSequence text = textView.getText();
        try {
            SpannableString ss = new SpannableString(text);

            ss.setSpan(null, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without a movement method, ClickableSpans in the text no longer receive taps.
            textView.setMovementMethod(null);
            textView.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFolder(PrefixFolder folder) {
        // Opens the topic list of this folder in its circle through GroupUtils, passing the folder
        // id narrowed to int.
        GroupUtils.openTopicInFolder(context, folder.circleId, (int) folder.folderId, folder.folderName, null);
    }

    private void loadCircleLogo(Group4Newest circle) {
        // Uses the default head image as the fallback for the circle logo.
        CommonUtils2.loadImage(getContext(), circle.getLogo(), avatar2View, R.drawable.icon_user_head_portrait);
    }

    /**
     * Runs on the shared executor: loads the stored Note for the item's cid from NoteDao and posts
     * a NoteSyncStatusUpdater to the item view's mainHandler, so the lookup happens off the UI
     * thread and the view updates happen on the handler's thread. Holds the view, item, showTopic
     * flag and opened state as they were when the check started.
     */
    public static class NoteSyncTask implements Runnable {
        private final ShareDynamicItemView itemView;
        private final DynamicDataInfo info;
        private final boolean showTopic;
        private final int openedState;
        public NoteSyncTask(ShareDynamicItemView shareDynamicItemView, DynamicDataInfo dynamicInfo, boolean showNoteTopic, int openendState) {
            itemView = shareDynamicItemView;
            info = dynamicInfo;
            showTopic = showNoteTopic;
            openedState = openendState;
        }

        @Override
        public void run() {
            Note syncNote = NoteDao.getInstance(itemView.context).getNote(info.getNote().getCid());
            // mainHandler uses the no-argument Handler constructor at view construction, so it
            // posts to the looper of the thread that built the view.
            itemView.mainHandler.post(new NoteSyncStatusUpdater(this, syncNote));
        }
    }

    /**
     * Sets the sync label from a stored Note: the note currently uploading in
     * NoteUploadStatusManager shows the syncing label; a missing note or an edit status other than
     * 1 or 3 hides the label and restores the notebook row and private icon; edit status 1 or 3
     * shows the not-synced label. For example edit status 3 shows not synced.
     */
    public static class NoteSyncStatusUpdater implements Runnable {

        private final Note note;
        private final NoteSyncTask task;

        public NoteSyncStatusUpdater(NoteSyncTask noteSyncTask, Note syncNote) {
            task = noteSyncTask;
            note = syncNote;
        }

        @Override
        public void run() {
            // The upload manager's current cid takes priority over the stored edit status.
            if (StringUtils3.isEqual(NoteUploadStatusManager.getInstance().getCurrentCid(), task.info.getNote().getCid())) {
                if (task.showTopic) {
                    task.itemView.noteTopicLayout.setVisibility(View.GONE);
                }
                task.itemView.uploadingView.setText("同步中");
                task.itemView.privateIconLayout.setVisibility(View.GONE);
                task.itemView.uploadingView.setVisibility(View.VISIBLE);
            } else {
                if (note == null || (note.getEditStatus() != 1 && note.getEditStatus() != 3)) {
                    task.itemView.uploadingView.setVisibility(View.GONE);
                    if (task.showTopic) {
                        task.itemView.noteTopicLayout.setVisibility(View.VISIBLE);
                    }

                    // The private icon returns only when the opened state captured at task start
                    // is 0.
                    if (task.openedState == 0) {
                        task.itemView.privateIconLayout.setVisibility(View.VISIBLE);

                    }
                } else {

                    if (task.showTopic) {
                        task.itemView.noteTopicLayout.setVisibility(View.GONE);
                    }
                    task.itemView.privateIconLayout.setVisibility(View.GONE);
                    task.itemView.uploadingView.setText("未同步");
                    task.itemView.uploadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Maps a known upload status to the label: 0 or 3 means syncing, 2 means not synced, and any
     * other value hides the label and restores the notebook row and, for opened state 0, the
     * private icon. The notebook row is touched only when showTopic is true.
     */
    private void showSyncStatus(int status, int openedState, boolean showTopic) {
        if (status == 0 || status == 3) {
            if (showTopic) {
                noteTopicLayout.setVisibility(View.GONE);
            }
            uploadingView.setText("同步中");
            privateIconLayout.setVisibility(View.GONE);
            uploadingView.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            if (showTopic) {
                noteTopicLayout.setVisibility(View.GONE);
            }
            privateIconLayout.setVisibility(View.GONE);
            uploadingView.setText("未同步");
            uploadingView.setVisibility(View.VISIBLE);
        } else {
            uploadingView.setVisibility(View.GONE);
            if (showTopic) {
                noteTopicLayout.setVisibility(View.VISIBLE);
            }

            if (openedState == 0) {
                privateIconLayout.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Only the account's own notes get a background NoteDao lookup; other people's notes are
     * resolved at once as having no sync label.
     */
    private void startSyncCheck(DynamicDataInfo dynamicInfo, boolean showNoteTopic) {
        final int openedState = dynamicInfo.getNote().getOpenedState();
        if (StringUtils3.isEqual(dynamicInfo.getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            executor.execute(new NoteSyncTask(this, dynamicInfo, showNoteTopic, openedState));
        } else {
            uploadingView.setVisibility(View.GONE);
            if (showNoteTopic) {
                noteTopicLayout.setVisibility(View.VISIBLE);
            }

            if (openedState == 0) {
                privateIconLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registration is paired with the unregister in onDetachedFromWindow, so each attach registers
     * once; attached gates events that still arrive.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    private boolean attached = false;
    private boolean showNoteTopic = false;

    /**
     * Delivered on the main thread. Ignored while detached and for items that are not notes; a
     * matching cid triggers a full rebind with the same item, which reads the sync status again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteChangedEvent event) {
        if (!attached) {
            return; // 只有attached时才处理
        }
        if (dynamicInfo.getType() == 2) {
            if (StringUtils3.isEqual(dynamicInfo.getNote().getCid(), event.getCid())) {
                setDynamicDataInfo(dynamicInfo);
            }
        }
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    /**
     * Read on the next setDynamicDataInfo call.
     */
    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /**
     * Changes only the left padding of contentView and keeps its other three sides.
     */
    public void setPaddingLeft(int paddingLeft) {
        contentView.setPadding(paddingLeft, contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());
    }

    public void setPaddingRight(int paddingRight) {
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), paddingRight, contentView.getPaddingBottom());
    }

    /**
     * Takes a String, so calls with a String argument resolve here instead of View.setTag(Object)
     * and do not change the View's own tag; the value is read by bindNote.
     */
    public void setTag(String tagText) {
        this.tagText2 = tagText;
    }

    /**
     * Compared with "10" and "12" on the next bind.
     */
    public void setTitle_type(String title_type) {
        this.titleType = title_type;
    }

    private Handler mainHandler = new Handler();

    /**
     * Shows the newest reply under the item or hides the reply area and its separator line when
     * there is none. The author tap opens a profile with the puid only when it is above 0,
     * otherwise with null, plus the uid. Empty reply content shows a fixed image label, other text
     * has smileys converted, and the time is formatted by TimeFormatter2.
     */
    private void setLastReplyView(final LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            bottomLineView.setVisibility(View.VISIBLE);
            commentNameView.setText(lastReply.getName() + "：");
            commentNameView.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    String puid = lastReply.getPuid() > 0 ? lastReply.getPuid() + "" : null;
                    String uid = lastReply.getUid() + "";
                    Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), puid, uid);
                    getContext().startActivity(intent);
                }
            });

            if (StringUtils3.isEmpty(lastReply.getContent())) { // 如果是照片
                commentView.setText("[图片]");
            } else {
                commentView.setText(SmileUtils.getSmiledText(getContext(), lastReply.getContent(), true));
            }
            commentTimeView.setText(TimeFormatter2.formatReplyTime(lastReply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.GONE);
        }
    }
}
