package note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

import app.base.BackHandler;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.note.draft.NoteDao;
import d.g.w.n1.sync.NoteManager;

import java.util.UUID;

/**
 * 普通笔记编辑(标题和正文),用于不使用富文本编辑器的笔记。保存后上传到服务器。
 */
public class CreateNoteFragment extends Fragment implements BackHandler, View.OnClickListener {

    /**
     * 正在编辑的笔记,同步时跳过它,以免覆盖编辑中的内容
     */
    public static String currentNoteCid;

    public Activity activity;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public EditText titleEdit;
    public EditText contentEdit;
    public Note note;
    public boolean newNote;
    public boolean saving;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        loadNote(getArguments());
        currentNoteCid = note.getCid();
    }

    /**
     * The note comes through a DataHolder id when one is being edited; otherwise a new note is
     * made in the given notebook, with the title and content passed in.
     */
    private void loadNote(Bundle args) {
        String holderId = args != null ? args.getString("_note_holder_id") : null;
        if (!TextUtils.isEmpty(holderId)) {
            DataHolder<Note> holder = DataHolder.get(holderId, Note.class);
            if (holder != null) {
                note = holder.getData();
            }
        }
        if (note == null) {
            newNote = true;
            note = new Note();
            note.setCid(UUID.randomUUID().toString());
            if (args != null) {
                NoteBook noteBook = args.getParcelable("noteBook");
                if (noteBook != null && !TextUtils.equals(noteBook.getCid(), "-1")) {
                    note.setNotebookCid(noteBook.getCid());
                }
                note.setTitle(args.getString("title"));
                note.setContent(args.getString("content"));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_note_plain, container, false);
        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);
        titleView = view.findViewById(R.id.tvTitle);
        titleEdit = view.findViewById(R.id.etNoteTitle);
        contentEdit = view.findViewById(R.id.etNoteContent);
        titleView.setText(R.string.note_write_title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleEdit.setText(note.getTitle());
        contentEdit.setText(note.getContent());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == rightButton) {
            saveAndFinish();
        } else if (v == leftButton) {
            onBackPressed();
        }
    }

    /**
     * Back saves what was changed, as the save button does, then closes the editor.
     */
    @Override
    public boolean onBackPressed() {
        if (isChanged()) {
            saveAndFinish();
        } else {
            activity.finish();
        }
        return true;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    private boolean isChanged() {
        return !TextUtils.equals(getText(titleEdit), emptyIfNull(note.getTitle()))
                || !TextUtils.equals(getText(contentEdit), emptyIfNull(note.getContent()));
    }

    /**
     * An empty note (no title and no content) is not stored. Otherwise the note is stored as a
     * user save and then uploaded.
     */
    private void saveAndFinish() {
        if (saving) {
            return;
        }
        final String title = getText(titleEdit);
        final String content = getText(contentEdit);
        if (TextUtils.isEmpty(title.trim()) && TextUtils.isEmpty(content.trim())) {
            activity.finish();
            return;
        }
        saving = true;
        rightButton.setEnabled(false);
        note.setTitle(title);
        note.setContent(content);
        note.setTextContent(content);
        if (newNote) {
            note.setEditStatus(1);
            note.setCreateTime(System.currentTimeMillis());
            note.setUserId(AccountManager.getInstance().getCurrentAccount().getUid());
        }
        final Note saved = note;
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return NoteDao.getInstance(activity).saveNoteDefault(saved);
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {
                saving = false;
                if (success != null && success) {
                    NoteManager.getInstance(activity).updateNoteBook(saved.getCid(), null);
                    Intent data = new Intent();
                    data.putExtra("noteCid", saved.getCid());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    rightButton.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                saving = false;
                rightButton.setEnabled(true);
            }
        });
    }

    private static String getText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (TextUtils.equals(currentNoteCid, note.getCid())) {
            currentNoteCid = null;
        }
    }
}
