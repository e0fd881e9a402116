/*
 * Renders one shared-note entry in a multi-type dynamic feed, as the item provider for
 * DynamicRecyclerAdapter.typeTwo. convert passes each DynamicDataInfo that carries a note to
 * bindDynamicNote. That method resets the recycled row, then fills text, media, attachments,
 * author, counts and source label. It picks which controls show from note ownership, the viewMode
 * string, the recommend flag and the follow and add-friend switches. The sync badge comes next,
 * either at once from NoteUploadStatusManager or after an asynchronous read of the local note
 * database, and click listeners are attached last so taps reach the shared BaseDynamicHandler
 * callback.
 */
package note.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.DynamicItemImageAndVideoLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.chad.library.adapter.base.BaseViewHolder;
import app.contacts.ContactManager2;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.ListRequestCodes;
import app.datalist.TitleProvider;
import app.attachment.menu.BaseDynamicHandler;
import app.attachment.menu.AttachmentActions;
import app.attachment.AttachmentTitleHelper;
import app.attachment.AttachmentParser;
import app.attachment.videoupload.NoteUploadStatusManager;
import app.preload.PreloadManager;
import app.preload.task.NotePreloadTask;
import app.note.draft.NoteDao;
import app.main.core.note.detail.NoteReadersFragment;
import app.attachment.convert.format.CountFormatter;
import app.image3.TextHighlighter;
import app.image3.TimeFormatter2;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分享动态的adapter
 */
public class ShareDynamicAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * Checked in bindDynamicNote against "note_topic", "note" and "topic"; the empty default skips
     * that branch.
     */
    public String sourceType = "";

    /**
     * Static accessor the anonymous listeners use to read the callback at click time, so a
     * callback set after a row was bound is still reached; every caller checks it for null first.
     */
    public static BaseDynamicHandler getCallback(ShareDynamicAdapter adapter) {
        return adapter.callback;
    }

    /**
     * Tells the multi-type adapter which item type this provider binds; rows whose type is
     * DynamicRecyclerAdapter.typeTwo come here.
     */
    @Override
    public int viewType() {
        return DynamicRecyclerAdapter.typeTwo;
    }

    /**
     * Every id looked up in the bind methods must exist in this layout, because getView results
     * are cast and used without null checks.
     */
    @Override
    public int layout() {
        return R.layout.item_share_dynamic_new;
    }

    /**
     * Compared as a string against "10", "12" and "13" during binding; any other value, including
     * the empty default, follows the general path.
     */
    public String viewMode = "";
    /**
     * When true, resetItemViews shows the selection checkbox container on each row it binds.
     */
    public boolean editable = false;
    /**
     * When true, title and content keep the longer line limits of 3 and 5 even if the note has
     * images or attachments.
     */
    public boolean compact = false;
    /**
     * When true, notes by others show the follow button instead of the add-friend button, and
     * llRight is hidden on every row.
     */
    public boolean followEnabled = false;
    /**
     * Together with viewMode "13", lets the add-friend button appear on notes whose creator is not
     * a friend.
     */
    public boolean addFriendEnabled = false;
    /**
     * Receives the user actions forwarded from a row; while null, those taps do nothing.
     */
    public BaseDynamicHandler callback;
    /**
     * Items found here by indexOfItem are drawn with their checkbox checked.
     */
    public ArrayList<DynamicDataInfo> dataList = new ArrayList<DynamicDataInfo>();
    /**
     * Fetched again from the context in each convert call and used to test whether a note's
     * creator is a friend.
     */
    public ContactManager2 followManager;

    public void setAddFriendEnabled(boolean addFriendEnabled) {
        this.addFriendEnabled = addFriendEnabled;
    }

    public void setFollowEnabled(boolean followEnabled) {
        this.followEnabled = followEnabled;
    }

    /**
     * Static bridge to the private updateUploadState, so bind code and the asynchronous callback
     * in loadEditStatus share one entry point.
     */
    public static void updateUploadStateOf(ShareDynamicAdapter adapter, BaseViewHolder helper, int status,
                                           int openedState, boolean hasTopic) {
        adapter.updateUploadState(helper, status, openedState, hasTopic);
    }

    /**
     * 超过10个字符的部分用省略号代替
     */
    private String abbreviateTitle(String title) {
        // Example: a 12-character name "abcdefghijkl" becomes "abcdefghij..."; names of 10
        // characters or fewer come back unchanged.
        if (!StringUtils3.isEmpty(title) && title.length() > 10) {
            title = title.substring(0, 10).concat("...");
        }
        return title;
    }


    /**
     * 去掉字符串首尾的空行
     */
    public static String normalizeText(String text) {
        // Input that StringUtils3.isEmpty treats as empty yields "" instead of being returned as
        // is.
        if (StringUtils3.isEmpty(text)) return "";

        //把连续两个自然段以上的空行替换成一个
        String pattern = "(\r?\n(\\s*\r?\n)+)";
        // The pattern matches a line break followed by one or more further line breaks, each of
        // which may be preceded by whitespace, so blank lines made only of spaces are swallowed
        // too; a single line break never matches.
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(text);
        // Example: "\n\nA\n \n\nB\n" becomes "\nA\nB\n", because the leading pair and the run
        // between A and B each collapse to one "\n" while the lone trailing "\n" does not match.
        text = m.replaceAll("\n");

        // Text that is only whitespace after collapsing counts as empty.
        if (StringUtils3.isEmpty(text.trim())) return "";

        //去掉字符串头部的一个换行符
        if (!StringUtils3.isEmpty(text)) {
            // Only one leading "\n" is dropped; a leading space or "\r" stops it. The example
            // above becomes "A\nB\n".
            if (text.charAt(0) == '\n') text = text.substring(1, text.length());
        }

        //去掉字符串尾部的一个换行符
        if (!StringUtils3.isEmpty(text)) {
            // Likewise one trailing "\n" is removed, giving "A\nB" in the example.
            if (text.charAt(text.length() - 1) == '\n') text = text.substring(0, text.length() - 1);
        }

        return text;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }


    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Items that are not DynamicDataInfo, or that carry no note, are skipped and none of the row's
     * views are touched.
     */
    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        if (!(item instanceof DynamicDataInfo)) {
            return;
        }
        DynamicDataInfo info = (DynamicDataInfo) item;
        // The contact manager is taken from this provider's context on every bind, and
        // bindDynamicNote reads it for the friend checks.
        followManager = ContactManager2.getInstance(this.mContext);
        if (info.getNote() != null) {
            bindDynamicNote(info, helper);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Order matters here: views are reset first, visibility is set by ownership and mode, later
     * blocks (recommend, viewMode "12", followEnabled) override earlier choices, the sync badge
     * runs once showNote is known, and listeners are attached last.
     */
    private void bindDynamicNote(final DynamicDataInfo info, final BaseViewHolder helper) {
        final NoteInfo note = info.getNote();
        int recommend = info.getRecommend();

        // Rows are recycled, so each view this method may show is first put back to a known
        // visible or hidden state before the note's data decides.
        this.resetItemViews(helper);
        helper.setGone(R.id.ivAvatar, true);
        helper.setVisible(R.id.ga_avatar, false);
        helper.setVisible(R.id.tv_creator2, false);

        // Set in both branches because a recycled row may still carry the previous item's checked
        // state.
        if (indexOfItem(info) >= 0) {
            helper.setChecked(R.id.cb_selected, true);
        } else {
            helper.setChecked(R.id.cb_selected, false);
        }

        // All views are fetched once up front; each cast assumes the view type declared in the row
        // layout.
        TextView tvCreator = (android.widget.TextView) helper.getView(R.id.tv_creator);
        TextView tvTopic = (android.widget.TextView) helper.getView(R.id.tv_Note_Topic);
        TextView tvNoteTitle = (android.widget.TextView) helper.getView(R.id.tv_note_title);
        TextView tvNoteContent = (android.widget.TextView) helper.getView(R.id.tv_note_content);
        TextView tvTime = (android.widget.TextView) helper.getView(com.gartetor.R.id.tv_time);
        ImageView ivAvatar = (CircleImageView) helper.getView(R.id.ivAvatar);
        RelativeLayout rlFlower = (StatisUserDataView) helper.getView(R.id.userFlower);
        DynamicItemImageAndVideoLayout imageAndVideoLayout = (DynamicItemImageAndVideoLayout) helper.getView(R.id.vg_images);
        TextView readCount = (android.widget.TextView) helper.getView(R.id.tvReadCount);
        TextView tvFolder = (android.widget.TextView) helper.getView(R.id.tv_Folder);
        TextView tvNoteBook = (android.widget.TextView) helper.getView(R.id.tv_notebook);
        TextView tvPraise = (android.widget.TextView) helper.getView(R.id.tvPraise);
        TextView tvReply = (android.widget.TextView) helper.getView(R.id.tvReply);
        ImageView ivPraise = (ImageView) helper.getView(R.id.ivPraise);
        View view = helper.getView(R.id.view);
        View llRight = helper.getView(R.id.llRight);
        View ll_Note_Topic = helper.getView(R.id.ll_Note_Topic);
        View iv_icon_private = helper.getView(R.id.iv_icon_private);
        View tvAddFriend = helper.getView(R.id.tvAddFriend);
        View ivDown = helper.getView(R.id.ivDown);
        View iv_icon = helper.getView(R.id.iv_icon);
        TextView tvRecommend = (TextView) helper.getView(R.id.tvRecommend);
        // Hidden and given its text here; only the recommend block further down can show it again.
        tvRecommend.setVisibility(View.GONE);
        tvRecommend.setText(R.string.btn_Recommend_text);

        android.widget.TextView tv_unit = (android.widget.TextView) helper.getView(R.id.tv_unit);
        View rlContent = helper.getView(com.gartetor.R.id.rlContent);
        AttachmentViewLayout attachmentViewLayout = (AttachmentViewLayout) helper.getView(R.id.view_forward_info);
        tvNoteBook.setVisibility(View.GONE);
        tvCreator.setVisibility(View.VISIBLE);
        tvCreator.setMaxEms(6);
        helper.setVisible(R.id.ivAttention, false);
        helper.setVisible(R.id.tv_focus, false);

        ivDown.setVisibility(View.GONE);
        // For these three source types the right-hand area is shown, the divider and icon are
        // hidden, and the topic label is set to the shortened notebook name.
        if (!StringUtils3.isEmpty(sourceType) && (sourceType.equals("note_topic") || sourceType.equals
                ("note") || sourceType.equals("topic"))) {
            helper.setGone(R.id.llRight, true);
            helper.setVisible(R.id.view, false);
            helper.setVisible(R.id.iv_icon, false);
            tvTopic.setText(abbreviateTitle(note.getNotebookName()));
            helper.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                        ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onCircleClick(info);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        String noteContent = note.getContent();
        // The title is always normalized; content is tested raw first and normalized only when it
        // is non-empty.
        String noteTitle = normalizeText(note.getTitle());

        boolean hasContent = false;
        boolean hasTitle = false;

        // The content block's top margin depends on the title: 0 without one, 10 dp with one, for
        // example 20 px on a screen of density 2.
        LinearLayout.LayoutParams rlContentParams = (LinearLayout.LayoutParams) rlContent.getLayoutParams();

        if (StringUtils3.isBlank(noteTitle)) {
            tvNoteTitle.setVisibility(View.GONE);
            rlContentParams.topMargin = 0;
        } else {
            hasTitle = true;
            tvNoteTitle.setVisibility(View.VISIBLE);

            rlContentParams.topMargin = DensityUtils.dp2px(this.mContext, 10.0f);

            TextHighlighter.setHighlightedText(tvNoteTitle, noteTitle);
        }

        // Content that is empty, or that normalizes to nothing but blank lines and spaces, hides
        // both the content text and its container rlContent.
        if (TextUtils.isEmpty(noteContent)) {
            tvNoteContent.setVisibility(View.GONE);
            rlContent.setVisibility(View.GONE);
            hasContent = hasTitle;
        } else {
            tvNoteContent.setVisibility(View.VISIBLE);
            // The folder label is hidden whenever the note has content text.
            tvFolder.setVisibility(View.GONE);

            String formattedContent = normalizeText(noteContent);
            if (StringUtils3.isEmpty(formattedContent)) {
                tvNoteContent.setVisibility(View.GONE);
                rlContent.setVisibility(View.GONE);
                hasContent = hasTitle;
            } else {
                hasContent = true;
                TextHighlighter.setHighlightedText(tvNoteContent, formattedContent);
            }
        }

        List imgs = note.getImgs();
        List<Attachment> attachments = note.getAttachment();
        if (attachments != null) {
            // Copies the attachment list so both layouts get a separate list from the note's own;
            // the copy is shallow, so the Attachment objects are shared.
            attachments = new ArrayList<>(attachments);
            if (hasContent || !attachments.isEmpty()) {
                hasContent = true;
            }
        }
        // The layout receives the image list, the image total reported by the note, and the copied
        // attachments.
        imageAndVideoLayout.setItemsWithTotal(imgs, note.getImgs_size(), attachments);
        // Example: a non-compact note with one image gets 2 title lines and 3 content lines; the
        // same note with compact set, or a note with no media, gets 3 and 5.
        if (!compact && ((imgs != null && !imgs.isEmpty()) || (attachments != null && !attachments.isEmpty()))) {
            tvNoteTitle.setMaxLines(2);
            tvNoteContent.setMaxLines(3);
        } else {
            tvNoteTitle.setMaxLines(3);
            tvNoteContent.setMaxLines(5);
        }

        // A tap on any image or video item counts as a tap on the whole content and is forwarded
        // through onContentClick together with the row's container view.
        imageAndVideoLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onOperate(Attachment attachment, View view) {
                if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                    ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onContentClick(info, helper.getView(com.elnoren.ocr.R
                            .id.container));
                return true;
            }
        });

        // The attachment strip shows only when there is at least one attachment; its long-click
        // options depend on whether the note's creator puid differs from the signed-in account's
        // puid.
        if (attachments != null && !attachments.isEmpty()) {
            boolean isOtherNote = !StringUtils3.isSame(AccountManager.getInstance().getCurrentAccount()
                    .getPuid(), note.getCreaterPuid());
            AttachmentActions.setLayoutLongClickWithFlag(attachmentViewLayout, isOtherNote);
            attachmentViewLayout.setCurrentId(note.getCid());
            attachmentViewLayout.setFrom(ListRequestCodes.ATTACHMENT_FROM);
            attachmentViewLayout.setVisibility(View.VISIBLE);
            // The strip opens at the attachment matched against the host screen's title, or at 0
            // when nothing matches.
            int index = findInitialAttachmentIndex(attachments);
            attachmentViewLayout.setAttachments(attachments, index);
        } else {
            attachmentViewLayout.setVisibility(View.GONE);
        }
        tvCreator.setText(note.getCreaterName());

        // Both the creator name and, below, the avatar open the creator's profile by puid.
        tvCreator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent data = ProfileIntents.createProfileIntent(v.getContext(), note.getCreaterPuid());
                v.getContext().startActivity(data);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The row shows the note's update time, not its creation time.
        String time = TimeFormatter2.formatDate(note.getUpdateTime());
        tvTime.setText(time);

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent data = ProfileIntents.createProfileIntent(v.getContext(), note.getCreaterPuid());
                v.getContext().startActivity(data);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rlFlower.setVisibility(View.GONE);
        // Read counts appear only on the signed-in user's own notes, as the read prefix string
        // followed by the count from CountFormatter.
        if (StringUtils3.isSame("" + note.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            readCount.setVisibility(View.VISIBLE);
            readCount.setText(mContext.getResources().getString(R.string.topiclist_code_Read) + CountFormatter.format(note
                    .getReadPersonCount()));
            // The readers list opens only when at least one person has read the note; otherwise
            // the listener is cleared so a recycled row does not keep the previous note's handler.
            if (note.getReadPersonCount() > 0) {
                readCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());
                        ActivityLauncher.launch(mContext, NoteReadersFragment.class, bundle);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                readCount.setOnClickListener(null);
            }
        } else {
            readCount.setVisibility(View.GONE);
            readCount.setOnClickListener(null);
        }

        // The avatar uses the default portrait drawable as its fallback resource.
        loadAvatar(note.getCreaterPic(), ivAvatar);
        bindLastReply(note.getLastReply(), helper);
        // An isPraise value of 0 shows the unpraised icon; any other value shows the praised one.
        if (note.getIsPraise() == 0) {
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }

        // A count of 0 or less shows a generic text label instead of a number; the reply count
        // below follows the same rule.
        if (note.getPraise_count() <= 0) {
            tvPraise.setText(R.string.topic_like);
        } else {
            tvPraise.setText(CountFormatter.format(note.getPraise_count()));
        }

        bindSourceLabel(note, helper);

        if (note.getReply_count() <= 0) {
            tvReply.setText(R.string.topic_review);
        } else {
            tvReply.setText(CountFormatter.format(note.getReply_count()));
        }

        // Own notes: in viewMode "10" the divider replaces llRight, the topic row always shows,
        // the private icon shows only for openedState 0, and a note with no notebook cid shows a
        // fixed root-folder label.
        if (StringUtils3.isSame(note.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {// 自己创建的笔记
            if (StringUtils3.isSame(viewMode, "10")) {
                llRight.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            } else {
                llRight.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            ll_Note_Topic.setVisibility(View.VISIBLE);

            iv_icon.setVisibility(View.GONE);

            if (note.getOpenedState() == 0) {
                iv_icon_private.setVisibility(View.VISIBLE);
            } else if (note.getOpenedState() == 2) {
                iv_icon_private.setVisibility(View.GONE);
            } else {
                iv_icon_private.setVisibility(View.GONE);
            }
            tvTopic.setText(abbreviateTitle(StringUtils3.isEmpty(note.getNotebookCid()) ? "根目录" : note
                    .getNotebookName()));
        } else {
            // Notes by other people are queued for preloading, keyed by cid and version.
            PreloadManager.getInstance().preload(new NotePreloadTask(note.getCid(), note.getVersion()));

            // The friend check is done once here and reused for the add-friend and follow buttons.
            boolean isFriend = followManager.isPuidFriend(note.getCreaterPuid());
            // Example: a non-friend creator with viewMode "13" shows add-friend even when
            // addFriendEnabled is false; if followEnabled is also true, the next block hides it
            // and shows the follow button.
            if (!isFriend && (StringUtils3.isSame(viewMode, "13") || addFriendEnabled)) {
                tvAddFriend.setVisibility(View.VISIBLE);
            } else {
                tvAddFriend.setVisibility(View.GONE);
            }
            if (followEnabled) {
                tvAddFriend.setVisibility(View.GONE);
                bindFocusButton(isFriend, helper, info);
            } else {
                helper.setVisible(R.id.tv_focus, false);
                helper.getView(R.id.tv_focus).setOnClickListener(null);
            }
            // viewMode "10": the divider replaces llRight, the more-button ivDown is shown, and
            // the unit name is shown unless it is empty or equals a fixed placeholder string.
            if (StringUtils3.isSame(viewMode, "10")) {

                llRight.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                if (!StringUtils3.isSame(note.getCreaterPuid(),
                        AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    ivDown.setVisibility(View.VISIBLE);
                }
                String unit = note.getSchoolname();
                if (!StringUtils3.isEmpty(unit) && !StringUtils3.isSame(unit, "示例单位")) {
                    tv_unit.setVisibility(View.VISIBLE);
                    tv_unit.setText(unit);
                }
            } else {
                llRight.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }

            iv_icon_private.setVisibility(View.GONE);
            ll_Note_Topic.setVisibility(View.VISIBLE);

            // Notes by others show their notebook name, or an empty label when there is none; that
            // empty text is what viewMode "12" tests further down.
            tvTopic.setText(abbreviateTitle(StringUtils3.isEmpty(note.getNotebookName()) ? "" : note.getNotebookName()));
        }

        // A recommended item (recommend == 1) outside viewMode "10" always hides llRight and shows
        // the divider, overriding the earlier choice; its label shows only when the creator is not
        // a friend.
        if (recommend == 1 && !StringUtils3.isSame(viewMode, "10")) {
            if (followManager.isPuidFriend(note.getCreaterPuid())) {
                tvRecommend.setVisibility(View.GONE);
            } else {
                tvRecommend.setVisibility(View.VISIBLE);
            }
            llRight.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        // showNote says whether the topic row may be shown. It is passed on to the sync badge
        // code, so that code does not bring back a row hidden here.
        boolean showNote = true;
        // viewMode "12" hides the unit row and the recommend label, and hides the topic row when
        // its label text is empty.
        if (StringUtils3.isSame(viewMode, "12")) {
            helper.setVisible(R.id.ll_unit, false);
            if (!StringUtils3.isEmpty(tvTopic.getText().toString())) {
                ll_Note_Topic.setVisibility(View.VISIBLE);
            } else {
                ll_Note_Topic.setVisibility(View.GONE);
                showNote = false;
            }
            tvRecommend.setVisibility(View.GONE);// 推荐
        }

        // Applied after every other llRight choice, so follow mode always hides it.
        if (followEnabled) {
            llRight.setVisibility(View.GONE);
        }

        // 上传状态未知时从本地笔记读取编辑状态
        int status = NoteUploadStatusManager.getInstance().getStatus(info.getNote().getCid());
        // Per the note above, -1 means the status is unknown and triggers the local lookup; any
        // other value is applied at once.
        if (status == -1) {
            loadEditStatus(helper, info, showNote);
        } else {
            ShareDynamicAdapter.updateUploadStateOf(this, helper, status, info.getNote().getOpenedState(), showNote);
        }

        // Listeners are attached last and again on every bind, so each one captures this row's
        // current item.
        setItemClickListeners(helper, info);
    }

    /**
     * Styles the button as followed or not followed; a click always calls onAddFocus, whatever the
     * current state.
     */
    private void bindFocusButton(boolean isFriend, BaseViewHolder helper, final DynamicDataInfo info) {
        TextView tvFocus = (TextView) helper.getView(R.id.tv_focus);
        final boolean follow = isFriend;
        if (follow) {
            tvFocus.setText(this.mContext.getString(R.string.user_Focused));
            // A followed creator gets grey text on the "yes" background; otherwise the text is
            // prefixed with "+" and shown in blue on the "no" background.
            tvFocus.setTextColor(Color.parseColor("#CCCCCC"));
            tvFocus.setBackgroundResource(R.drawable.bg_home_focus_yes);
        } else {
            tvFocus.setText("+" + this.mContext.getString(R.string.user_unFocus));
            tvFocus.setTextColor(Color.parseColor("#0099FF"));
            tvFocus.setBackgroundResource(R.drawable.bg_home_focus_no);
        }
        tvFocus.setVisibility(View.VISIBLE);
        helper.getView(R.id.tv_focus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                    ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onAddFocus(info);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Builds the "from" label from the note's transInfo. It checks for a note origin, then a topic
     * origin, then a subject origin. The label is hidden when transInfo is empty, does not parse,
     * matches none of the three, or yields empty text.
     */
    private void bindSourceLabel(NoteInfo note, BaseViewHolder helper) {
        String transInfo = note.getTransInfo();
        if (StringUtils3.isEmpty(transInfo)) {
            helper.setVisible(R.id.tv_from, false);
        } else {
            Attachment att = AttachmentParser.parseAttachment(transInfo);
            if (att != null) {
                if (att.getAtt_note() != null) {
                    String source = "来自" + att.getAtt_note().getCreatorName() + "的笔记";
                    helper.setGone(R.id.tv_from, true);
                    helper.setText(R.id.tv_from, source);
                } else if (att.getAtt_topic() != null) {
                    String source = "来自" + att.getAtt_topic().getCreatorName() + "的话题";
                    helper.setGone(R.id.tv_from, true);
                    helper.setText(R.id.tv_from, source);
                } else if (att.getAtt_subject() != null) {
                    // Example for a subject: teacherfactor "T", magname "M" and chapter title "C"
                    // give "来自T的M:C"; with no source config but a chapter title the result is
                    // ":C"; with neither it is empty and the label is hidden.
                    StringBuffer source = new StringBuffer();
                    AttSubject attSubject = att.getAtt_subject();
                    SubjectSettings subjectSettings = attSubject.getSettings();
                    if (subjectSettings != null) {
                        SourceConfig config = subjectSettings.getSourceConfig();
                        if (config != null) {
                            source.append("来自");
                            if (!StringUtils3.isEmpty(config.getTeacherfactor())) {
                                source.append(config.getTeacherfactor());
                                source.append("的");
                            }
                            if (!StringUtils3.isEmpty(config.getMagname())) {
                                source.append(config.getMagname());
                            }
                        }
                    }
                    if (!StringUtils3.isEmpty(attSubject.getChapterTitle())) {
                        source.append(":");
                        source.append(attSubject.getChapterTitle());
                    }
                    if (!StringUtils3.isEmpty(source.toString())) {
                        helper.setGone(R.id.tv_from, true);
                        helper.setText(R.id.tv_from, source.toString());
                    } else {
                        helper.setVisible(R.id.tv_from, false);
                    }
                } else {
                    helper.setVisible(R.id.tv_from, false);
                }
            } else {
                helper.setVisible(R.id.tv_from, false);
            }
        }
    }

    /**
     * Finds where the attachment strip starts. If the context implements TitleProvider, only the
     * text before the first comma of its title is used, and the first attachment whose title
     * contains it is chosen; in every other case the result is 0.
     */
    private int findInitialAttachmentIndex(List<Attachment> attachments) {

        TitleProvider titleProvider = null;

        if (this.mContext instanceof TitleProvider) {
            titleProvider = (TitleProvider) this.mContext;
        }

        String title = null;
        if (titleProvider != null) {
            title = titleProvider.getTitleText();
        }
        if (StringUtils3.isEmpty(title)) return 0;

        // Example: title "Unit 2,Lesson 5" is cut to "Unit 2", so attachments titled "Intro" and
        // "Unit 2 Notes" give index 1; a title such as ",x" leaves an empty first part and returns
        // 0.
        if (title.contains(",")) {
            String[] segments = title.split(",");
            title = segments[0];
        }

        if (StringUtils3.isEmpty(title) || attachments == null || attachments
                .isEmpty()) return 0;

        for (int i = 0; i < attachments.size(); i++) {
            Attachment att = attachments.get(i);
            String attTitle = AttachmentTitleHelper.getTitle(att);
            // Attachments without a title are skipped rather than matched.
            if (StringUtils3.isEmpty(attTitle)) {
                continue;
            }
            if (attTitle.contains(title)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * In this holder API, setGone(id, true) makes a view visible and setVisible(id, false) makes
     * it invisible while it still takes space. So this reset shows the reply, praise, bottom bar,
     * unit, time, content and forward areas, and hides the rest until the bind decides.
     */
    private void resetItemViews(BaseViewHolder helper) {
        helper.setVisible(R.id.ivAttention, false);
        helper.setGone(R.id.ivDown, true);
        helper.setVisible(R.id.tvPrivateNote, false);
        helper.setGone(R.id.rlReply, true);
        helper.setGone(R.id.rlPraise, true);
        helper.setVisible(R.id.iv_icon, false);
        helper.setVisible(R.id.tv_notebook, false);
        helper.setVisible(R.id.tv_unit, false);
        helper.setVisible(R.id.tvAddFriend, false);
        helper.setVisible(R.id.tvRecommend, false);
        helper.setGone(R.id.ll_buttom_rlayout, true);
        helper.setGone(R.id.ll_unit, true);
        helper.setGone(R.id.rl_icon, true);
        helper.setGone(R.id.view_forward_info, true);
        helper.setGone(com.gartetor.R.id.tv_time, true);
        helper.setGone(com.gartetor.R.id.rlContent, true);
        helper.setVisible(R.id.tvReadCount, false);
        // The checkbox container follows the editable flag on every bind.
        if (editable) {
            helper.setVisible(R.id.rlCheckContainer, true);
        } else {
            helper.setVisible(R.id.rlCheckContainer, false);
        }
    }

    /**
     * Looks up an item by identity, not by reference: type 1 items match on topic id, type 2 items
     * on note cid, and other types never match. Example: a note with cid "a1" matches a dataList
     * entry of type 2 with cid "a1", even when the objects differ. Returns -1 when nothing
     * matches.
     */
    private int indexOfItem(DynamicDataInfo item) {
        for (int i = 0; i < dataList.size(); i++) {
            DynamicDataInfo data = dataList.get(i);
            if (data.getType() == item.getType()) {
                if (data.getType() == 1) {
                    Topic topic1 = data.getTopic();
                    Topic topic2 = item.getTopic();
                    if (topic1 != null && topic2 != null && topic1.getId() == topic2.getId()) {
                        return i;
                    }
                } else if (data.getType() == 2) {
                    Note note1 = data.getNote();
                    Note note2 = item.getNote();
                    if (note1 != null && note2 != null && StringUtils3.isSame(note1.getCid(), note2.getCid())) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Works out the sync badge when the status manager has none. Only the signed-in user's own
     * notes are checked against the local note database; notes by others go straight to the
     * default badge.
     */
    private void loadEditStatus(final BaseViewHolder helper, final DynamicDataInfo item, final boolean
            isLayoutVisible) {
        final int openedState = item.getNote().getOpenedState();
        if (StringUtils3.isSame(item.getNote().getCreaterPuid(),
                AccountManager.getInstance().getCurrentAccount().getPuid())) {
            // The database read runs on the io scheduler and the result comes back on the main
            // thread before any view is touched.
            Observable.create(new ObservableOnSubscribe<Result<Note>>() {
                @Override
                public void subscribe(ObservableEmitter<Result<Note>> emitter) throws Exception {
                    NoteDao dao = NoteDao.getInstance(mContext);
                    String cid = item.getNote().getCid();
                    Note note = dao.getNote(cid);
                    // Wrapping the note in Result lets a missing local note (null) pass through,
                    // since RxJava 2 does not accept null items.
                    Result<Note> result = new Result<>();
                    result.setData(note);
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result<Note>>() {
                @Override
                public void accept(Result<Note> result) throws Exception {
                    Note note = result.getData();
                    int status = -1;
                    // The note currently uploading gets status 0, the syncing label. Otherwise a
                    // local editStatus of 1 or 3 gives status 2, the not-synced label. Anything
                    // else stays -1, the default badge.
                    if (StringUtils3.isSame(NoteUploadStatusManager.getInstance().getCurrentCid(), item
                            .getNote().getCid())) {
                        status = 0;
                    } else if (note != null && (note.getEditStatus() == 1 || note.getEditStatus() == 3)) {
                        status = 2;
                    }
                    ShareDynamicAdapter.updateUploadStateOf(ShareDynamicAdapter.this, helper, status, openedState,
                            isLayoutVisible);
                }
            });
        } else {
            ShareDynamicAdapter.updateUploadStateOf(this, helper, -1, openedState, isLayoutVisible);
        }
    }

    /**
     * Status 0 or 3 shows the syncing label and status 2 the not-synced label. In both cases the
     * private icon is hidden, and the topic row too when the layout allows it. Any other status
     * hides the label and restores the topic row and, for openedState 0, the private icon.
     */
    private void updateUploadState(BaseViewHolder helper, int status, int openedState, boolean
            isLayoutVisible) {
        switch (status) {
            case 0:
            case 3:
                // The topic row is touched only when isLayoutVisible is true, so a row hidden for
                // viewMode "12" stays hidden.
                if (isLayoutVisible) {
                    helper.setVisible(R.id.ll_Note_Topic, false);
                }
                helper.setGone(R.id.tvUploading, true);
                helper.setVisible(R.id.iv_icon_private, false);
                helper.setText(R.id.tvUploading, "同步中");
                break;
            case 2:
                if (isLayoutVisible) {
                    helper.setVisible(R.id.ll_Note_Topic, false);
                }
                helper.setGone(R.id.tvUploading, true);
                helper.setVisible(R.id.iv_icon_private, false);
                helper.setText(R.id.tvUploading, "未同步");
                break;
            default:
                helper.setVisible(R.id.tvUploading, false);
                if (isLayoutVisible) {
                    helper.setGone(R.id.ll_Note_Topic, true);
                }
                // For openedState values other than 0 the private icon keeps whatever the bind
                // code set earlier.
                if (openedState == 0) {
                    helper.setGone(R.id.iv_icon_private, true);
                }
                break;
        }
    }

    /**
     * Wires each tappable area to the matching callback method, passing the row's item; each call
     * is skipped while no callback is set.
     */
    private void setItemClickListeners(BaseViewHolder helper, final DynamicDataInfo info) {
        helper.getView(R.id.rlCheckContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listener here wraps its work in onClickEventEnter and onClickEventExit;
                // keep both calls when editing a handler.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // 仅拦截点击事件(选择由列表的选择模式处理,BaseDynamicHandler没有对应的回调)
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        helper.getView(R.id.tvAddFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                    ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onRequestFriend
                            (info);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        helper.getView(R.id.ll_Note_Topic).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Tapping the topic row calls onOwnNoteClick for the user's own notes and
                        // onCircleClick for anyone else's.
                        boolean mySelf = StringUtils3.isSame(info.getNote().getCreaterPuid(), AccountManager.getInstance()
                                .getCurrentAccount().getPuid());
                        if (mySelf) {
                            if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                                ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onOwnNoteClick(info);
                        } else {
                            if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                                ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onCircleClick(info);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        helper.getView(R.id.rlPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                    ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onPraiseClick(info);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        helper.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                    ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onReplyClick(info);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        helper.getView(R.id.rlShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                    ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onShareClick(info);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        helper.getView(R.id.llComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                    ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onCommentClick(info);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The more-button passes the tapped view to onMoreClick along with the item.
        helper.getView(R.id.ivDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this) != null)
                    ShareDynamicAdapter.getCallback(ShareDynamicAdapter.this).onMoreClick(info, v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Shows the latest reply under the note, with the replier's name, content and time; with no
     * reply the comment area and bottom line are made invisible.
     */
    private void bindLastReply(final LastReply reply, BaseViewHolder helper) {
        if (reply != null) {
            helper.setGone(R.id.llComment, true);
            helper.setGone(R.id.bottomLine, true);
            TextView tvName = (TextView) helper.getView(R.id.tvCommentName);
            TextView tvReplyTime = (TextView) helper.getView(R.id.tvCommentTime);
            TextView tvComment = (TextView) helper.getView(R.id.tvComment);
            // The name ends with a full-width colon.
            tvName.setText(reply.getName() + "：");
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    String puid = null;
                    // The puid is passed only when positive, else null; the uid is always passed
                    // as a string, so the profile can be opened from either id.
                    if (reply.getPuid() > 0) {
                        puid = "" + reply.getPuid();
                    }
                    String uid = "" + reply.getUid();
                    Intent data = ProfileIntents.createProfileIntentForIds(v.getContext(), puid, uid);
                    v.getContext().startActivity(data);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (StringUtils3.isEmpty(reply.getContent())) {
                // A reply with empty content shows a fixed image placeholder text; other content
                // goes through SmileUtils to render emoji codes.
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(mContext, reply.getContent(), true));
            }

            // Reply time is formatted with the context, unlike the note time above, which uses
            // formatDate.
            tvReplyTime.setText(TimeFormatter2.formatTime(reply.getTime(), mContext));
        } else {
            helper.setVisible(R.id.llComment, false);
            helper.setVisible(R.id.bottomLine, false);
        }
    }

    private void loadAvatar(String imageUrl, ImageView ivAvatar) {
        CommonUtils2.loadImage(this.mContext, imageUrl, ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
    }


    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setCallback(BaseDynamicHandler callback) {
        this.callback = callback;
    }

    /**
     * Keeps the caller's list itself, so later changes to it change which rows show as checked the
     * next time they are bound.
     */
    public void setDataList(ArrayList<DynamicDataInfo> dataList) {
        this.dataList = dataList;
    }
}
