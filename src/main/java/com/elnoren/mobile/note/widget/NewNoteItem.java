/*
 * Renders one note as a row in a list. It fills in the title, text, attachments, creator, counts,
 * source line and sync marker, then sends taps to a ContentItemListener or opens screens directly.
 * bindNote is the entry point: it calls setNoteAttachment, setNoteContent, setNoteInfo,
 * setFromText and the upload-status helpers in order, and leaves currentNoteInfo set for the click
 * handlers and the event handler. Attachment strings may be parsed on a background task, and its
 * callback checks the view tag to skip rows that were rebound to another note. While attached to a
 * window, the row is registered on the default EventBus and rebinds itself when a NoteChangedEvent
 * names its note.
 */
package com.elnoren.mobile.note.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.CircleImageView;

import app.mine.info.ProfileIntents;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base.lifecycle.ActivityLauncher;
import app.attachment.videoupload.NoteUploadStatusManager;
import app.datalist.ListRequestCodes;
import app.datalist.TitleProvider;
import note.detail.NoteListFragment;
import app.main.core.note.detail.NoteReadersFragment;
import app.attachment.menu.AttachmentActions;
import app.note.draft.NoteDao;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDraftDao;
import app.note.event.NoteBookOpenEvent;
import app.note.event.NoteChangedEvent;
import app.attachment.AttachmentParser;
import app.attachment.AttachmentTitleHelper;
import app.attachment.convert.format.CountFormatter;
import app.image3.TextHighlighter;
import app.swipeback.view.ViewUtils;
import app.util2.CommonUtils2;
import app.common.util.StringUtils;
import app.util2.DensityUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inflates item_new_note into itself. Both constructors run initViews, so every view field is set
 * before any bind call.
 */
public class NewNoteItem extends LinearLayout {
    /**
     * Used to look up a notebook by cid for the notebook label; syncManager is the store that
     * mergeTempAttachment saves into for notes whose edit status is not 5.
     */
    public NoteBookDao noteManager;
    public NoteDao syncManager;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Overwritten by each bindNote call. getNoteAttachments also reads it, so a notebook-style row
     * always gets the taller line limits.
     */
    public boolean showNotebook;
    public TextView readCountText;
    /**
     * When false, bindNote hides the bottom bar and read count. It is only read during bindNote,
     * so set it before binding.
     */
    public boolean showBottomBar = true;

    /**
     * Callbacks for taps on the row. All except onSelect are suppressed while choiceModel is true.
     * onAttachmentClick receives the whole row (NewNoteItem.this), not the tapped image view.
     */
    public interface ContentItemListener {
        void onSelect(NoteInfo noteInfo);

        void onPraise(NoteInfo noteInfo);

        void onReply(NoteInfo noteInfo);

        void onShare(NoteInfo noteInfo);

        void onAttachmentClick(Note note, View view);
    }

    public ContentItemListener contentItemListener;

    /**
     * Replaced on every bindNote. For a plain Note it is a converted copy credited to the current
     * account. The click lambdas, the upload-status code and the event handler read it when they
     * run, so they always see the latest bind.
     */
    public NoteInfo currentNoteInfo;
    public UserFlower friendFlower;
    public boolean choiceModel;//是否批量处理笔记 选中或者取消
    public boolean attached;//是否正常挂在于窗口上
    public Handler handler = new Handler();

    public View contentContainer;
    public AttachmentViewLayout attachmentLayout;
    public DynamicItemImageAndVideoLayout imagesLayout;

    public ViewGroup replyContainer;
    public ViewGroup shareContainer;
    public ViewGroup praiseContainer;
    public ViewGroup bottomBar;
    public TextView replyText;
    public TextView praiseText;
    public ImageView praiseIcon;

    public TextView topTagText;
    public TextView uploadingText;
    public TextView tagText;
    public View tagView;
    public View coverView;
    public TextView titleText;
    public TextView contentText;
    public RelativeLayout checkContainer;
    public CheckBox selectBox;
    public CircleImageView avatarView;
    public TextView creatorText;
    public StatisUserDataView flowerView;
    public TextView timeText;
    public TextView fromText;

    public LinearLayout container;
    public TextView notebookText;
    public LinearLayout privateIcon;

    public View topView;
    public View viewLine1;
    public View line1;

    public NewNoteItem(Context context) {
        super(context);
        initViews(context);
    }

    public NewNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Looks up each child once. fromText, privateIcon and line1 start hidden; bindNote and the
     * status code change fromText and privateIcon later.
     */
    private void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        noteManager = NoteBookDao.getInstance(getContext());
        syncManager = NoteDao.getInstance(getContext());
        inflater.inflate(R.layout.item_new_note, this);
        container = findViewById(R.id.llcontainer);
        checkContainer = (RelativeLayout) findViewById(R.id.rlCheckContainer);
        coverView = findViewById(R.id.cover);

        avatarView = findViewById(R.id.ivAvatar);
        creatorText = findViewById(R.id.tv_creator);
        flowerView = findViewById(R.id.userFlower);
        timeText = findViewById(R.id.tv_time);
        fromText = findViewById(R.id.tv_from);
        fromText.setVisibility(View.GONE);

        titleText = findViewById(R.id.tv_note_title);
        contentText = findViewById(R.id.tv_note_content);
        tagView = findViewById(R.id.vTag);
        tagText = findViewById(R.id.tvTag);

        uploadingText = (TextView) findViewById(R.id.tvUploading);

        topTagText = findViewById(R.id.tvTagTop);

        praiseIcon = findViewById(R.id.ivPraise);
        praiseText = findViewById(R.id.tvPraise);
        replyText = findViewById(R.id.tvReply);

        praiseContainer = findViewById(R.id.rlPraise);
        replyContainer = findViewById(R.id.rlReply);
        shareContainer = findViewById(R.id.rlShare);
        readCountText = findViewById(R.id.tvReadCount);
        bottomBar = findViewById(R.id.ll_buttom_rlayout);
        imagesLayout = findViewById(R.id.vg_images);
        contentContainer = findViewById(R.id.ll_contentainer);

        attachmentLayout = (AttachmentViewLayout) ViewUtils.findView(this, R.id.view_forward_info);
        selectBox = (CheckBox) ViewUtils.findView(this, R.id.cb_selected);
        notebookText = (TextView) ViewUtils.findView(this, R.id.tvNoteBook);
        privateIcon = findViewById(R.id.iv_icon_private);
        privateIcon.setVisibility(View.GONE);
        topView = findViewById(R.id.top);
        viewLine1 = findViewById(R.id.viewline1);
        line1 = findViewById(R.id.line1);
        line1.setVisibility(View.GONE);
        viewLine1.setVisibility(View.VISIBLE);

    }

    /**
     * Loads the note's pending attachment and appends it to the given list. For notes with isRtf 1
     * or editor data, only the list grows. For other notes, the temp attachment is promoted into
     * the note's attachment list and the note is saved. Returns the temp attachment or null; the
     * callers shown here ignore the return value.
     */
    private Attachment mergeTempAttachment(ArrayList<Attachment> attachmentList, Note note) {
        Attachment tmpAttachment = loadTempAttachment(note);
        if (note.getIsRtf() == 1 || note.getEditorData() != null) {
            if (tmpAttachment != null) {
                // Callers pass a non-null list, so the temp attachment is shown with the others.
                if (attachmentList == null)
                    attachmentList = new ArrayList<Attachment>();
                attachmentList.add(tmpAttachment);
            }
        } else {
            if (tmpAttachment != null) {
                if (attachmentList == null)
                    attachmentList = new ArrayList<Attachment>();
                attachmentList.add(tmpAttachment);
                // Clearing both temp fields before saving promotes the attachment once, so a later
                // bind finds an empty temp string and appends nothing again.
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
                // The list stored here is the copy built by getNoteAttachments, which now includes
                // the promoted attachment.
                note.setAttachment(attachmentList);
                // Notes with edit status 5 are written through NoteDraftDao; every other status
                // goes to the note DAO's saveNoteDefault.
                if (note.getEditStatus() == 5) {
                    NoteDraftDao.getInstance(context).saveNote(note);
                } else {
                    syncManager.saveNoteDefault(note);
                }
            }
        }
        return tmpAttachment;
    }

    /**
     * Returns null unless the temp attachment string is non-empty. Assumes getTempAttachment then
     * returns a non-null object. For type 26, which carries voice data, it refreshes byte length
     * and duration from the local file. This only happens when the path is set and the file exists
     * with at least one byte; otherwise the stored values stay.
     */
    private Attachment loadTempAttachment(Note note) {
        Attachment tmpAttachment = null;
        if (!StringUtils.isEmpty(note.getTempAttachment_str())) {
            tmpAttachment = note.getTempAttachment();
            if (tmpAttachment.getAttachmentType() == 26) {
                String path = tmpAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        long end = file.length();
                        tmpAttachment.getAtt_voice().setFileLength(end);
                        tmpAttachment.getAtt_voice().setVoiceLength(getVoiceDuration(file));
                    }
                }
            }
        }
        return tmpAttachment;
    }

    /**
     * prepare() runs synchronously on the calling thread, and the player is released in finally on
     * every path. The duration is truncated to whole seconds: 2750 ms gives 2. An IOException
     * yields 0; other exceptions are not caught.
     */
    private long getVoiceDuration(File file) {
        long voiceDuration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            voiceDuration = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return voiceDuration;
    }

    /**
     * When the hosting context is a TitleProvider, its title text is treated as a search keyword
     * and highlighted in the trimmed content. content must be non-null. bindNote overwrites this
     * text later whenever the content is non-empty after trimming.
     */
    public void setNoteContent(String content) {
        if (getContext() instanceof TitleProvider) {
            TitleProvider titleProvider = (TitleProvider) getContext();
            SpannableStringBuilder builder = TextHighlighter.highlight(content.trim(), titleProvider.getTitleText());
            contentText.setText(builder);
        } else {
            contentText.setText(content.trim());
        }
    }

    //获取原数组
    private ArrayList<Attachment> getNoteAttachments(Note note) {

        List imgs = note.getImgs();
        ArrayList<Attachment> attachments = note.getAttachment();
        // Copies the note's list so that appends made by mergeTempAttachment do not reach the
        // note's own list unless they are promoted explicitly.
        if (attachments != null) {
            attachments = new ArrayList<>(attachments);
        }
        imagesLayout.setItems(imgs, attachments);
        // && binds tighter than ||, so the taller limits (title 3, content 5 lines) apply when
        // there are no images and no attachments, or whenever showNotebook is true. Example: two
        // images with showNotebook false gives title 2 and content 3.
        if ((imgs == null || imgs.isEmpty())
                && (attachments == null || attachments.isEmpty()) || showNotebook) {
            titleText.setMaxLines(3);
            contentText.setMaxLines(5);
        } else {
            titleText.setMaxLines(2);
            contentText.setMaxLines(3);
        }
        // Never returns null, so callers can append the temp attachment without a check.
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }

    /**
     * Collapses every run of blank or whitespace-only lines to one newline, then strips at most
     * one leading and one trailing newline. Null, empty or whitespace-only input gives "".
     * Example: "\n\nA\n \n\nB\n" becomes "\nA\nB\n" after replaceAll, then "A\nB". Spaces before
     * the first newline are kept.
     */
    public static String trimBlankLines(String text) {
        String returnText;
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        // \r?\n followed by one or more lines that hold only whitespace, so both LF and CRLF
        // endings are matched.
        String regEx = "(\r?\n(\\s*\r?\n)+)";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        returnText = m.replaceAll("\n");
        if (StringUtils.isEmpty(returnText.trim())) {
            return "";
        }
        if (!StringUtils.isEmpty(returnText) && returnText.charAt(0) == '\n') {
            returnText = returnText.substring(1, returnText.length());
        }
        if (!StringUtils.isEmpty(returnText) && returnText.charAt(returnText.length() - 1) == '\n') {
            returnText = returnText.substring(0, returnText.length() - 1);
        }
        return returnText;
    }

    /**
     * Flattens text to one line. Blank-line runs collapse, each newline becomes four spaces, and
     * then every whitespace run, including single spaces, becomes exactly four spaces. Example:
     * "A\n\nB C" becomes "A\nB C", then "A    B C", then "A    B    C". Leading whitespace also
     * becomes four spaces, not trimmed: " A" gives "    A". Null gives "".
     */
    public static String formatText(String text) {
        String returnText;
        if (text != null) {
            String regEx = "(\r?\n(\\s*\r?\n)+)";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(text);
            returnText = m.replaceAll("\n");
            if (!StringUtils.isEmpty(returnText)) {
                String temp = returnText.replaceAll("\n", "    ");
                Pattern regx = Pattern.compile("(\\s)+");
                Matcher match = regx.matcher(temp);
                returnText = match.replaceAll("    ");
            }
        } else {
            returnText = "";
        }
        if (StringUtils.isEmpty(returnText.trim())) {
            return "";
        }
        if (!StringUtils.isEmpty(returnText) && returnText.charAt(0) == '\n') {
            returnText = returnText.substring(1);
        }
        if (!StringUtils.isEmpty(returnText) && returnText.charAt(returnText.length() - 1) == '\n') {
            returnText = returnText.substring(0, returnText.length() - 1);
        }
        return returnText;
    }

    /**
     * An empty URL is passed for guests. icon_user_head_portrait is the drawable handed to the
     * loader alongside the URL.
     */
    private void loadAvatar(String avatarUrl) {
        CommonUtils2.loadImage(getContext(), avatarUrl, avatarView, R.drawable.icon_user_head_portrait);
    }

    /**
     * choiceModel is read here, so call setChoiceModel before binding. The attachment callback
     * captures this note parameter, not currentNoteInfo.
     */
    public void bindNote(final Note note, boolean showNotebook) {
        this.showNotebook = showNotebook;
        if (choiceModel) {
            checkContainer.setVisibility(VISIBLE);
        } else {
            checkContainer.setVisibility(GONE);
        }
        // Hidden by default so a recycled row does not keep the label. setNoteInfo may still
        // change its text while it is hidden.
        notebookText.setVisibility(GONE);
        if (showNotebook) {
            notebookText.setVisibility(VISIBLE);
            setNoteBookName(note);
        }
        tagView.setVisibility(View.VISIBLE);
        // Consumes every tap on an image or video by returning true, even in choice mode, when the
        // listener is skipped.
        imagesLayout.setOnOperateItemCallbacks(new DynamicItemImageAndVideoLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onOperate(Attachment attachment, View view) {
                if (contentItemListener != null && !choiceModel) {
                    contentItemListener.onAttachmentClick(note, NewNoteItem.this);
                }
                return true;
            }
        });
        // Attachments are bound first. On the background-parse path they finish after the rest of
        // this method.
        setNoteAttachment(note);
        String noteTitle = note.getTitle();
        String noteContent = note.getTextContent();
        // A null body would make setNoteContent's trim() throw, so it becomes "" and the content
        // view is hidden below.
        if (noteContent == null) {
            noteContent = "";
        }
        setNoteContent(noteContent);

        if (note.getTop() == 1) {
            topTagText.setVisibility(View.VISIBLE);
        } else {
            topTagText.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params;

        // The cast relies on contentContainer sitting in a LinearLayout. The top margin is 0
        // without a title and 10dp with one.
        params = (LayoutParams) contentContainer.getLayoutParams();
        if (StringUtils.isBlank(noteTitle)) {
            titleText.setVisibility(View.GONE);
            params.topMargin = 0;
        } else {
            titleText.setVisibility(View.VISIBLE);
            params.topMargin = DensityUtils.dp2px(context, 10);
            // The title is cut around the search keyword before highlighting, in the same way as
            // the content below.
            noteTitle = shortenText(noteTitle);
            TextHighlighter.setHighlightedText(titleText, noteTitle);
        }

        if (TextUtils.isEmpty(noteContent)) {
            contentText.setVisibility(View.GONE);
        } else {
            // Blank lines are removed before shortening, and whitespace-only content becomes ""
            // here, so emptiness is checked again.
            noteContent = shortenText(trimBlankLines(noteContent));
            if (StringUtils.isEmpty(noteContent)) {
                contentText.setVisibility(View.GONE);
            } else {
                TextHighlighter.setHighlightedText(contentText, noteContent);
                contentText.setVisibility(View.VISIBLE);
            }
        }
        setPublishTime2View(note);
        // A plain Note is converted and given the current account's uid, name and puid as creator.
        // The ownership checks in setNoteInfo and refreshUploadStatus therefore treat it as the
        // user's own.
        if (note instanceof NoteInfo) {
            setNoteInfo(currentNoteInfo = (NoteInfo) note);
        } else {
            NoteInfo noteInfo = NoteInfo.convertFromNote2(note);
            noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
            noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
            noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            currentNoteInfo = noteInfo;
            setNoteInfo(noteInfo);
        }
        setFromText(currentNoteInfo);
        // The bottom bar stays as setNoteInfo left it only when edit status is not 5, showNotebook
        // is false and showBottomBar is true. Otherwise the read count and bar are hidden and the
        // top view gets a 12dp bottom margin. Edit status 5 also hides the private icon and tag.
        if (note.getEditStatus() != 5 && !showNotebook && showBottomBar) {
            MarginLayoutParams margin = (MarginLayoutParams) topView.getLayoutParams();
            margin.bottomMargin = 0;
        } else {
            readCountText.setVisibility(GONE);
            if (note.getEditStatus() == 5) {
                privateIcon.setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);
            }
            bottomBar.setVisibility(GONE);
            MarginLayoutParams margin = (MarginLayoutParams) topView.getLayoutParams();
            margin.bottomMargin = DensityUtils.dp2px(context, 12);
        }
        // The upload manager reports a status per cid. -1 makes the row read the stored note in
        // the background; any other value goes straight to setStatus.
        int uploadStatus = NoteUploadStatusManager.getInstance().getStatus(currentNoteInfo.getCid());
        if (uploadStatus == -1) {
            refreshUploadStatus();
        } else {
            setStatus(uploadStatus);
        }
        attachmentLayout.setCurrentId(currentNoteInfo.getCid());
        attachmentLayout.setFrom(ListRequestCodes.FROM_NOTE);
        // Runs last, so its reply listener replaces the one setNoteInfo set. Reply taps therefore
        // go to onReply and do not open ShowNoteActivity directly.
        bindClickListeners();
    }

    /**
     * Starts by showing the bottom bar and read count, so a row hidden by an earlier bind
     * reappears; bindNote may hide them again afterwards.
     */
    private void setNoteInfo(final NoteInfo info) {
        bottomBar.setVisibility(VISIBLE);
        readCountText.setVisibility(VISIBLE);
        creatorText.setText(info.getCreaterName());
        creatorText.setOnClickListener(v -> {
            Intent intent = ProfileIntents.createProfileIntent(getContext(), info.getCreaterPuid());
            getContext().startActivity(intent);
        });
        // The avatar image comes from the current account's picture, or an empty URL for a guest.
        // The avatar and name taps open the creator's profile by puid.
        if (!AccountManager.getInstance().isGuest()) {
            loadAvatar(AccountManager.getInstance().getCurrentAccount().getPic());
        } else {
            loadAvatar("");
        }
        avatarView.setOnClickListener(v -> {
            Intent intent = ProfileIntents.createProfileIntent(getContext(), info.getCreaterPuid());
            getContext().startActivity(intent);
        });
        // The bar is hidden only when all three counts are negative; a count of 0 keeps it
        // visible.
        if (info.getPraise_count() < 0 && info.getReadPersonCount() < 0 && info.getReply_count() < 0) {
            bottomBar.setVisibility(GONE);
        }
        replyContainer.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra("edit", true);
            getContext().startActivity(intent);
        });
        // 0 shows the unpraised icon, and any other value shows the praised one.
        if (info.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        // Zero or negative counts show a label string instead of a number. The same applies to
        // replies below.
        if (info.getPraise_count() <= 0) {
            praiseText.setText(context.getString(R.string.topic_like));
        } else {
            praiseText.setText(CountFormatter.format(info.getPraise_count()));
        }
        if (info.getReply_count() <= 0) {
            replyText.setText(context.getString(R.string.topic_review));
        } else {
            replyText.setText(CountFormatter.format(info.getReply_count()));
        }
        // For the user's own note, matched by uid or puid, a read count of 0 or less is raised to
        // 1 before display. The change is written into the NoteInfo object itself.
        if (StringUtils.isEqual(info.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid()) || StringUtils.isEqual(info.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            if (info.getReadPersonCount() <= 0) {
                info.setReadPersonCount(1);
            }
        }

        readCountText.setText(getResources().getString(R.string.topiclist_code_Read) + CountFormatter.format(info.getReadPersonCount()));

        // The readers screen opens only when the count is above 0 and choice mode is off.
        // Otherwise the listener is cleared, so a recycled row does not open the previous note's
        // readers.
        if (info.getReadPersonCount() > 0 && !choiceModel) {
            readCountText.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("noteId", info.getCid());
                bundle.putInt("readCount", info.getReadPersonCount());
                ActivityLauncher.launch(context, NoteReadersFragment.class, bundle);
            });
        } else {
            readCountText.setOnClickListener(null);
        }
        flowerView.setVisibility(GONE);
        // A non-empty notebook name on the info overwrites the name that setNoteBookName set.
        if (!StringUtils.isEmpty(info.getNotebookName())) {
            notebookText.setText(info.getNotebookName());
        }
    }

    /**
     * Parses the forwarded-content string. A note attachment gives "来自<creator>的笔记", and a topic
     * gives "来自<creator>的话题". A subject gives a line built from its source config and chapter
     * title. Anything else, or a failed parse, hides the line. Note is checked first, then topic,
     * then subject.
     */
    private void setFromText(NoteInfo noteInfo) {
        if (StringUtils.isEmpty(noteInfo.getTransInfo())) {
            fromText.setVisibility(View.GONE);
        } else { //转发
            Attachment attachment = AttachmentParser.parseAttachment(noteInfo.getTransInfo());
            if (attachment != null) {
                if (attachment.getAtt_note() != null) {
                    String creatorName = attachment.getAtt_note().getCreatorName();
                    String text = "来自" + creatorName + "的笔记";
                    fromText.setText(text);
                    fromText.setVisibility(View.VISIBLE);

                } else if (attachment.getAtt_topic() != null) {

                    String creatorName = attachment.getAtt_topic().getCreatorName();
                    String text = "来自" + creatorName + "的话题";
                    fromText.setText(text);
                    fromText.setVisibility(View.VISIBLE);

                } else if (attachment.getAtt_subject() != null) {

                    // Example: teacherfactor "T", magname "M", chapter "C" gives "来自T的M:C". With
                    // no settings or source config but chapter "C", it gives ":C". With nothing
                    // set, the result is empty and the line is hidden.
                    StringBuffer sb = new StringBuffer();
                    AttSubject subject = attachment.getAtt_subject();
                    SubjectSettings settings = subject.getSettings();
                    if (settings != null) {
                        SourceConfig sourceConfig = settings.getSourceConfig();
                        if (sourceConfig != null) {
                            sb.append("来自");
                            if (!StringUtils.isEmpty(sourceConfig.getTeacherfactor())) {
                                sb.append(sourceConfig.getTeacherfactor());
                                sb.append("的");
                            }
                            if (!StringUtils.isEmpty(sourceConfig.getMagname())) {
                                sb.append(sourceConfig.getMagname());
                            }

                        }
                    }
                    if (!StringUtils.isEmpty(subject.getChapterTitle())) {
                        sb.append(":");
                        sb.append(subject.getChapterTitle());
                    }
                    if (StringUtils.isEmpty(sb.toString())) {
                        fromText.setVisibility(View.GONE);
                    } else {
                        fromText.setText(sb.toString());
                        fromText.setVisibility(View.VISIBLE);
                    }

                } else {
                    fromText.setVisibility(View.GONE);
                }


            } else {
                fromText.setVisibility(View.GONE);
            }
        }


    }


    /**
     * Acts only when the context is a TitleProvider with a non-empty keyword contained in the
     * text. The text is flattened by formatText, then split on the keyword, which String.split
     * treats as a regex. The part before the first match is cut to its last 50 characters with a
     * "..." prefix. Example: an 80-character prefix, then keyword, then "xyz" gives "..." + last
     * 50 chars + keyword + "xyz".
     */
    private String shortenText(String text) {
        if (context instanceof TitleProvider) {
            TitleProvider titleProvider = (TitleProvider) context;
            if (titleProvider == null) {
                return text;
            }
            String keyword = titleProvider.getTitleText();
            if (!StringUtils.isEmpty(keyword) && text.contains(keyword)) {
                String content = formatText(text);
                String[] arr = content.split(keyword);
                // split drops trailing empty strings, so text made only of keyword repeats, such
                // as "kwkw" with keyword "kw", gives an empty array and the original text is
                // returned.
                if (arr == null || arr.length < 1) {
                    return text;
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < arr.length; i++) {
                    if (i == 0) {
                        String s = arr[0];
                        if (s.length() > 50) {
                            builder.append("...");
                            builder.append(s.substring(s.length() - 50));
                        } else {
                            builder.append(s);
                        }
                        // The keyword is always appended after the first part, so text ending in a
                        // single match, such as "abc kw", keeps it: the array is ["abc "] and the
                        // result is "abc kw".
                        builder.append(keyword);
                        continue;
                    }
                    builder.append(arr[i]);
                    if (i != arr.length - 1) {
                        builder.append(keyword);
                    }
                }
                text = builder.toString();
            }
        }
        return text;
    }

    /**
     * Each lambda reads currentNoteInfo and choiceModel when tapped. onSelect fires regardless of
     * choice mode, while praise, reply and share are suppressed in it.
     */
    private void bindClickListeners() {

        checkContainer.setOnClickListener(v -> {
            if (contentItemListener != null) {
                contentItemListener.onSelect(currentNoteInfo);
            }
        });

        praiseContainer.setOnClickListener(v -> {
            if (contentItemListener != null && !choiceModel) {
                contentItemListener.onPraise(currentNoteInfo);
            }
        });
        replyContainer.setOnClickListener(v -> {
            if (contentItemListener != null && !choiceModel) {
                contentItemListener.onReply(currentNoteInfo);
            }
        });
        shareContainer.setOnClickListener(v -> {
            if (contentItemListener != null && !choiceModel) {
                contentItemListener.onShare(currentNoteInfo);
            }
        });
    }

    /**
     * Times of 0 or less clear the text, so a recycled row does not show another note's time.
     */
    private void setPublishTime2View(final Note note) {
        if (note.getUpdateTime() > 0) {
            timeText.setText(formatTime(note.getUpdateTime()));
        } else {
            timeText.setText("");
        }
    }

    // 根据上传状态显示同步标记
    private void setStatus(int status) {
        // 0 and 3 show "同步中", and 2 shows "未同步"; both also hide the tag and private icon. Any
        // other value hides the marker and tag and leaves the private icon alone.
        switch (status) {
            case 0:
            case 3:
                uploadingText.setText("同步中");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
                break;
            case 2:
                uploadingText.setText("未同步");
                uploadingText.setVisibility(View.VISIBLE);
                tagText.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
                break;
            default:
                tagText.setVisibility(View.GONE);
                uploadingText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only notes owned by the current account, matched by puid or uid, are checked; other notes
     * have the marker hidden. The stored note is loaded on a background task. The cast requires
     * the view's context to be a LifecycleOwner.
     */
    private void refreshUploadStatus() {
        if (!StringUtils.isEqual(currentNoteInfo.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())
                && !StringUtils.isEqual(currentNoteInfo.getCreaterId(), AccountManager.getInstance().getCurrentAccount().getUid())) {
            uploadingText.setVisibility(View.GONE);
            return;
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<Note>() {
            @Override
            public Note doInBackground() {
                return NoteDao.getInstance(context).getNote(currentNoteInfo.getCid());
            }
        }).execute((LifecycleOwner) getContext(), new TaskCallback<Note>() {
            @Override
            public void onComplete(Note note) {
                // A note whose cid is the manager's current cid shows "同步中". Edit status 1, 3 or 4
                // shows "未同步". Anything else, including a missing note, hides the marker. Errors
                // leave the marker unchanged.
                if (note != null && StringUtils.isEqual(NoteUploadStatusManager.getInstance().getCurrentCid(),
                        note.getCid())) {
                    uploadingText.setText("同步中");
                    uploadingText.setVisibility(View.VISIBLE);
                    tagText.setVisibility(View.GONE);
                    privateIcon.setVisibility(View.GONE);
                } else if (note != null && (note.getEditStatus() == 1
                        || note.getEditStatus() == 3
                        || note.getEditStatus() == 4)) {
                    uploadingText.setText("未同步");
                    uploadingText.setVisibility(View.VISIBLE);
                    tagText.setVisibility(View.GONE);
                    privateIcon.setVisibility(View.GONE);
                } else {
                    tagText.setVisibility(View.GONE);
                    uploadingText.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * 当前笔记发生变化时重新绑定
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(NoteChangedEvent event) {
        // Ignores events while detached or before the first bind. A matching cid rebinds through
        // setNote, which always passes showNotebook false.
        if (!attached) {
            return;
        }
        if (currentNoteInfo == null) {
            return;
        }
        if (StringUtils.isEqual(currentNoteInfo.getCid(), event.getCid())) {
            setNote(currentNoteInfo);
        }
    }

    /**
     * Opens the note list screen with the notebook passed as a parcelable under "noteBook".
     */
    public void openNoteBook(NoteBook book) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("noteBook", book);
        bundle.remove("kw");
        ActivityLauncher.launch(context, NoteListFragment.class, bundle);
    }

    /**
     * Shows a plain label with no tap action. An empty cid or a cid with no local notebook shows
     * the root-folder string.
     */
    public void setTvNoteBookVisible(Note note) {
        notebookText.setVisibility(View.VISIBLE);
        notebookText.setOnClickListener(null);
        notebookText.setTextColor(0xff999999);
        if (StringUtils.isEmpty(note.getNotebookCid())) {
            String defNoteBookName = context != null ? context.getString(R.string.comment_root_folder) : "根目录";
            notebookText.setText(defNoteBookName);
        } else {
            NoteBook book = noteManager.getBook(note.getNotebookCid());
            if (book == null) {
                String defNoteBookName = context.getString(R.string.comment_root_folder);
                notebookText.setText(defNoteBookName);
            } else {
                notebookText.setText(book.getName());
            }
        }
    }


    /**
     * An empty cid shows the root-folder label, and a tap posts a NoteBookOpenEvent with a null
     * book. A known book shows its name and opens its list on tap. A cid with no local book shows
     * the root label and returns before setting a listener, so the label's previous listener
     * stays.
     */
    private void setNoteBookName(final Note note) {
        if (StringUtils.isEmpty(note.getNotebookCid())) {
            String defNoteBookName = context != null ? context.getString(R.string.comment_root_folder) : "根目录";
            notebookText.setText(defNoteBookName);
            notebookText.setOnClickListener(v -> {
                EventBus.getDefault().post(new NoteBookOpenEvent(getContext(), null));
            });
        } else {
            final NoteBook book = noteManager.getBook(note.getNotebookCid());
            if (book == null) {
                String defNoteBookName = context.getString(R.string.comment_root_folder);
                notebookText.setText(defNoteBookName);
                return;
            }
            notebookText.setText(book.getName());
            notebookText.setOnClickListener(v -> {
                openNoteBook(book);
            });
        }
    }

    /**
     * Tags the layout with the note cid so the async callback can tell whether the row still shows
     * this note. A note with a parsed first attachment, or with no attachment string, is bound
     * synchronously. A note with only the raw string is parsed on a background task first.
     */
    public void setNoteAttachment(final Note note) {
        attachmentLayout.setTag(note.getCid());
        if (note.getAttachment0() == null) {
            if (!StringUtils.isEmpty(note.getAttachments())) {
                attachmentLayout.setTag(note.getCid());
                TaskExecutor.getInstance().submit(new BackgroundTask<Attachment>() {
                    @Override
                    public Attachment doInBackground() {
                        // The parsed list is stored on the note, and the callback receives the
                        // note's getAttachment0 result.
                        String attachStr = note.getAttachments();
                        ArrayList<Attachment> attachments = AttachmentParser.parseAttachmentList(attachStr);
                        note.setAttachment(attachments);
                        return note.getAttachment0();
                    }
                }).execute((LifecycleOwner) getContext(), new TaskCallback<Attachment>() {
                    @Override
                    public void onComplete(Attachment attachment) {
                        // Drops the result if the host activity is already destroyed.
                        if (CommonUtils2.isActivityDestroyed(getContext())) return;
                        // The long-click action is only wired when the tag still matches this
                        // note's cid. A rebound row is left untouched.
                        if (!note.getCid().equals(attachmentLayout.getTag())) return;
                        if (attachment != null && note.getCid().equals(attachmentLayout.getTag())) {
                            if (!choiceModel) {
                                AttachmentActions.setLayoutLongClick(attachmentLayout);
                            }
                        }
                        // Same steps as the synchronous branches: copy the list, merge the temp
                        // attachment, then show the layout starting at the keyword-matching item,
                        // or hide it when the list is empty.
                        ArrayList<Attachment> attachments = getNoteAttachments(note);
                        mergeTempAttachment(attachments, note);
                        if (attachments != null && !attachments.isEmpty()) {
                            attachmentLayout.setVisibility(View.VISIBLE);
                            int startIndex = findCurrentIndex(attachments);
                            attachmentLayout.setAttachments(attachments, startIndex);
                        } else {
                            attachmentLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
            } else {
                ArrayList<Attachment> attachments = getNoteAttachments(note);
                mergeTempAttachment(attachments, note);
                if (attachments != null && !attachments.isEmpty()) {
                    attachmentLayout.setVisibility(View.VISIBLE);
                    int startIndex = findCurrentIndex(attachments);
                    attachmentLayout.setAttachments(attachments, startIndex);
                } else {
                    attachmentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Long-click actions are wired only outside choice mode.
            if (!choiceModel) {
                AttachmentActions.setLayoutLongClick(attachmentLayout);
            }
            ArrayList<Attachment> attachments = getNoteAttachments(note);
            mergeTempAttachment(attachments, note);
            if (attachments != null && !attachments.isEmpty()) {
                attachmentLayout.setVisibility(View.VISIBLE);
                int startIndex = findCurrentIndex(attachments);
                attachmentLayout.setAttachments(attachments, startIndex);
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses only the text before the first comma of the keyword: "math,physics" searches for
     * "math". Returns the index of the first attachment whose title contains it, or 0 when there
     * is no provider, no keyword or no match. Example: titles ["Intro", "Math notes"] with keyword
     * "Math" gives 1. getTitleText must not return null.
     */
    private int findCurrentIndex(List<Attachment> attachments) {
        int startIndex = 0;
        Context context = getContext();
        TitleProvider titleProvider = null;
        if (context instanceof TitleProvider) {
            titleProvider = (TitleProvider) context;
        }
        if (titleProvider != null) {
            String title = titleProvider.getTitleText();
            if (title.contains(",")) {
                String[] strings = title.split(",");
                title = strings[0];
            }

            if (!StringUtils.isEmpty(title) && attachments != null && !attachments.isEmpty()) {
                for (int i = 0; i < attachments.size(); i++) {
                    String contentTitle = AttachmentTitleHelper.getTitle(attachments.get(i));
                    if (!StringUtils.isEmpty(contentTitle)
                            && contentTitle.contains(title)) {
                        startIndex = i;
                        break;
                    }
                }
            }
        }
        return startIndex;
    }

    /**
     * Compares calendar years in the default time zone. A time in the current year is shown as
     * "MM-dd HH:mm"; any other year is shown with the year as "yyyy-MM-dd HH:mm".
     */
    public String formatTime(long time) {
        String result = "";
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String nowYear = formatter.format(date).toString();
        formatter = new SimpleDateFormat("yyyy");
        String oldYear = formatter.format(new Date(time)).toString();
        if (nowYear.equals(oldYear)) {
            formatter = new SimpleDateFormat("MM-dd HH:mm");
            result = formatter.format(new Date(time)).toString();
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result = formatter.format(new Date(time)).toString();
        }
        return result;
    }

    /**
     * Always binds without the notebook label, which is also how NoteChangedEvent rebinds.
     */
    public void setNote(Note note) {
        bindNote(note, false);
    }

    public void setFriendFlowerData(UserFlower data) {
        friendFlower = data;
    }

    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setShowBottomBar(boolean showBottomBar) {
        this.showBottomBar = showBottomBar;
    }

    /**
     * Only stores the flag. The checkbox, attachment long-click and readers link change at the
     * next bindNote, while touch interception and the click lambdas read it when events happen.
     */
    public void setChoiceModel(boolean isChoice) {
        choiceModel = isChoice;
    }

    /**
     * Returning true in choice mode sends every touch to this row, so children such as the praise
     * or attachment views receive none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (choiceModel) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Registers on the default EventBus so showUploadingSign is called, and sets attached for its
     * check. Each registration is matched by unregister on detach.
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
}
