package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.CircleImageView;

import app.attachment.convert.format.CountFormatter;
import app.util2.CommonUtils2;

/**
 * One shared note in a list: creator, time, title, text, notebook, last reply and the praise,
 * reply and share buttons. Edit shows only on the user's own notes; the notebook name is hidden
 * when the list is already inside that notebook.
 */
public class ShareNoteItemView extends LinearLayout implements View.OnClickListener {

    /**
     * What the row's buttons do.
     */
    public interface ContentItemListener {
        void onPraiseClick(NoteInfo note);

        void onEditClick(NoteInfo note);

        void onLastReplyClick(NoteInfo note);

        void onShareClick(NoteInfo note);

        void onNoteBookClick(String noteBookCid, String noteBookName);
    }

    /**
     * The same row events under the names the cooperation list uses; the notebook name is not a
     * link there.
     */
    public interface ShareNoteItemListener extends ContentItemListener {
        void onShare(NoteInfo info);

        void onEdit(NoteInfo info);

        void onPraise(NoteInfo info);

        void onReply(NoteInfo info);

        void onStatusChanged(String key, String puid);

        @Override
        default void onPraiseClick(NoteInfo note) {
            onPraise(note);
        }

        @Override
        default void onEditClick(NoteInfo note) {
            onEdit(note);
        }

        @Override
        default void onLastReplyClick(NoteInfo note) {
            onReply(note);
        }

        @Override
        default void onShareClick(NoteInfo note) {
            onShare(note);
        }

        @Override
        default void onNoteBookClick(String noteBookCid, String noteBookName) {
        }
    }

    public CircleImageView avatarView;
    public TextView creatorText;
    public TextView timeText;
    public TextView editText;
    public TextView titleText;
    public TextView contentText;
    public TextView notebookText;
    public TextView lastReplyText;
    public TextView praiseText;
    public TextView replyText;
    public TextView shareText;
    public NoteInfo noteInfo;
    public boolean fromNoteBook;
    public ContentItemListener contentItemListener;

    public ShareNoteItemView(Context context) {
        this(context, null);
    }

    public ShareNoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_share_note_view, this);
        avatarView = findViewById(R.id.sn_avatar);
        creatorText = findViewById(R.id.sn_creator);
        timeText = findViewById(R.id.sn_time);
        editText = findViewById(R.id.sn_edit);
        titleText = findViewById(R.id.sn_title);
        contentText = findViewById(R.id.sn_content);
        notebookText = findViewById(R.id.sn_notebook);
        lastReplyText = findViewById(R.id.sn_last_reply);
        praiseText = findViewById(R.id.sn_praise);
        replyText = findViewById(R.id.sn_reply);
        shareText = findViewById(R.id.sn_share);
        editText.setOnClickListener(this);
        notebookText.setOnClickListener(this);
        lastReplyText.setOnClickListener(this);
        replyText.setOnClickListener(this);
        praiseText.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setContentItemListener(ContentItemListener listener) {
        this.contentItemListener = listener;
    }

    public void setNoteInfo(NoteInfo info) {
        this.noteInfo = info;
        if (info == null) {
            return;
        }
        CommonUtils2.loadImage(getContext(), info.getCreaterPic(), avatarView);
        creatorText.setText(info.getCreaterName());
        timeText.setText(info.getUpdateTimeStr());
        titleText.setText(info.getTitle());
        titleText.setVisibility(TextUtils.isEmpty(info.getTitle()) ? View.GONE : View.VISIBLE);
        contentText.setText(info.getTextContent());
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        editText.setVisibility(TextUtils.equals(puid, info.getCreaterPuid()) ? View.VISIBLE : View.GONE);
        if (fromNoteBook || TextUtils.isEmpty(info.getNotebookName())) {
            notebookText.setVisibility(View.GONE);
        } else {
            notebookText.setVisibility(View.VISIBLE);
            notebookText.setText(info.getNotebookName());
        }
        LastReply lastReply = info.getLastReply();
        if (lastReply == null) {
            lastReplyText.setVisibility(View.GONE);
        } else {
            lastReplyText.setVisibility(View.VISIBLE);
            lastReplyText.setText(getContext().getString(R.string.share_note_last_reply,
                    lastReply.getName(), lastReply.getContent()));
        }
        praiseText.setText(info.getPraise_count() > 0 ? CountFormatter.format(info.getPraise_count())
                : getContext().getString(R.string.share_note_praise));
        praiseText.setSelected(info.getIsPraise() == 1);
        replyText.setText(info.getReply_count() > 0 ? CountFormatter.format(info.getReply_count())
                : getContext().getString(R.string.share_note_reply));
    }

    @Override
    public void onClick(View v) {
        if (contentItemListener == null || noteInfo == null) {
            return;
        }
        if (v == editText) {
            contentItemListener.onEditClick(noteInfo);
        } else if (v == notebookText) {
            contentItemListener.onNoteBookClick(noteInfo.getNotebookCid(), noteInfo.getNotebookName());
        } else if (v == lastReplyText || v == replyText) {
            contentItemListener.onLastReplyClick(noteInfo);
        } else if (v == praiseText) {
            contentItemListener.onPraiseClick(noteInfo);
        } else if (v == shareText) {
            contentItemListener.onShareClick(noteInfo);
        }
    }
}
