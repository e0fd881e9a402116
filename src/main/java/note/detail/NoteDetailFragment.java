package note.detail;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.base.BaseFragment;
import app.core.base.lifecycle.swipe.SwipeEvent;
import app.net.ApiClient;
import app.net.Resource2;
import app.note.draft.NoteDao;
import app.note.remote.NoteApi;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

/**
 * One note, hosted by ShowNoteActivity: its title, its content as a web page and its praise and
 * reply counts. Arguments: "noteId" (the note cid), optionally "notebookCid", "notebookName" and
 * "preview" (opened from an editor to look at the note). The local copy is shown first, then the
 * server's.
 */
public class NoteDetailFragment extends BaseFragment {

    private static final int MAX_WIDTH = 720;

    public TextView titleView;
    public WebView contentView;
    public TextView infoView;
    public View loadingView;

    public String noteId;
    public boolean previewMode;
    public Note note;
    public boolean loadComplete;
    /** the note was deleted on the server */
    public boolean deleted;
    /** praise or reply counts changed while shown */
    public boolean countsChanged;

    public static NoteDetailFragment newInstance(Bundle args) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_note, container, false);
        titleView = view.findViewById(R.id.tvShowNoteTitle);
        contentView = view.findViewById(R.id.wvShowNoteContent);
        infoView = view.findViewById(R.id.tvShowNoteInfo);
        loadingView = view.findViewById(R.id.pbShowNote);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        noteId = args.getString("noteId");
        previewMode = args.getBoolean("preview", false);
        refreshNoteContent();
        loadNote();
    }

    /**
     * Shows the local copy of the note again, as after an edit elsewhere.
     */
    public void refreshNoteContent() {
        if (StringUtils3.isEmpty(noteId) || getContext() == null) {
            return;
        }
        Note local = NoteDao.getInstance(getContext()).getNote(noteId);
        if (local != null) {
            showNote(local);
        }
    }

    private void loadNote() {
        if (StringUtils3.isEmpty(noteId)) {
            loadingView.setVisibility(View.GONE);
            return;
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        ApiClient.create(NoteApi.noteUrl, true)
                .createService(NoteApi.class)
                .getNoteDetail(puid, MAX_WIDTH, noteId)
                .observe(this, new Observer<Resource2<TData<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteInfo>> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        TData<NoteInfo> data = resource.data;
                        if (resource.isSuccess() && data != null && data.getResult() == 1 && data.getData() != null) {
                            NoteInfo info = data.getData();
                            if (note instanceof NoteInfo && (((NoteInfo) note).getPraise_count() != info.getPraise_count()
                                    || ((NoteInfo) note).getReply_count() != info.getReply_count())) {
                                countsChanged = true;
                            }
                            showNote(info);
                            loadComplete = true;
                        } else if (resource.isSuccess() && data != null && data.getResult() == 0 && note == null) {
                            // The server no longer has the note.
                            deleted = true;
                            ToastUtils2.show(getContext(), StringUtils3.isEmpty(data.getErrorMsg())
                                    ? getString(R.string.show_note_load_failed) : data.getErrorMsg());
                        } else if (note == null) {
                            ToastUtils2.show(getContext(), getString(R.string.show_note_load_failed));
                        }
                    }
                });
    }

    private void showNote(Note shown) {
        note = shown;
        titleView.setText(shown.getTitle());
        titleView.setVisibility(StringUtils3.isEmpty(shown.getTitle()) ? View.GONE : View.VISIBLE);
        String content = shown.getContent() == null ? "" : shown.getContent();
        contentView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        if (shown instanceof NoteInfo) {
            NoteInfo info = (NoteInfo) shown;
            infoView.setText(getString(R.string.show_note_counts, info.getPraise_count(), info.getReply_count()));
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * True when the screen may close.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * An edge swipe starts leaving the screen, so the keyboard is put away.
     */
    public void onPageEvent(SwipeEvent event) {
        View view = getView();
        if (view == null || getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /**
     * Result for the editor that opened the preview: the note's cid.
     */
    public Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("noteId", noteId);
        return intent;
    }

    public boolean hasNoteTitle() {
        return note != null && !StringUtils3.isEmpty(note.getTitle());
    }

    /** 笔记已被删除 */
    public boolean isDraftMode() {
        return deleted;
    }

    /** 已从服务器取得最新内容 */
    public boolean isLoadComplete() {
        return loadComplete;
    }

    /** 点赞或回复数有变化,列表需刷新 */
    public boolean isReplyVisible() {
        return countsChanged;
    }

    @Override
    public void onDestroyView() {
        if (contentView != null) {
            contentView.destroy();
        }
        super.onDestroyView();
    }
}
