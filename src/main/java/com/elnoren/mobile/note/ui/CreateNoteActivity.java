/*
 * Opens a note editor by picking one of two fragment classes and adding it to the container. The
 * note is found first through a DataHolder id in the extras, then by noteId in the draft store and
 * then in the note store. A found note is saved into a new auto-removing DataHolder, and that
 * holder's id is put under "_note_holder_id" in the fragment's arguments. A note with an editor
 * id, or the useNewEditor extra, selects CreateNoteEditorFragment; otherwise CreateNoteFragment is
 * used. Paths that did not get the note from a holder report an edit or write event. New intents
 * are passed to the new-style fragment, Back goes to BackHandler fragments first, and finish stops
 * the shared audio player.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.note.Note;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.lifecycle.BaseActivity;
import app.course.track.NoteEventReporter;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import note.detail.CreateNoteEditorFragment;
import note.detail.CreateNoteFragment;

import java.util.List;

@NBSInstrumented
public class CreateNoteActivity extends BaseActivity  {
    /**
     * Starts empty and is replaced by the "noteId" extra, which may be null. TextUtils.isEmpty
     * treats null and empty the same below.
     */
    public String noteId = "";
    public CreateNoteFragment editorFragment;
    public CreateNoteEditorFragment newEditorFragment;
    /**
     * From the "useNewEditor" extra, defaulting to false. It picks the new editor only when the
     * note has no editor id.
     */
    public boolean useNewEditor = false;
    public NoteDao localNoteStore;
    /**
     * The draft DAO. For a noteId it is searched before localNoteStore.
     */
    public NoteDraftDao noteStore;
    public Note note;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses getClass() instead of a class literal, so a subclass traces under its own name.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_fragment_container);
        StatusBarHelper.with(this)
                .setLightMode(false);
        initFragment();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initFragment() {
        Bundle extras = getIntent().getExtras();
        // Both stores are fetched before branching because the noteId path needs both of them.
        localNoteStore = NoteDao.getInstance(this);
        noteStore = NoteDraftDao.getInstance(this);
        //优先用_note_holder_id获取note
        if(extras != null){
            noteId = extras.getString("noteId");
            useNewEditor = extras.getBoolean("useNewEditor", false);
            String holderId = extras.getString("_note_holder_id");
            if(!TextUtils.isEmpty(holderId)){
                // If find returns null, note stays null and the noteId lookup below is used
                // instead.
                DataHolder dataHolder = DataHolder.find(holderId,Note.class);
                if(dataHolder!=null){
                    note = (Note) dataHolder.getData();
                }
            }
        }
        if(note!=null){
            if (!TextUtils.isEmpty(note.getEditorId())) {
                newEditorFragment = new CreateNoteEditorFragment();
                Bundle args = getIntent().getExtras();
                if(note!=null && args!=null){
                    // Saves the note into a fresh auto-removing holder. The new id replaces the
                    // incoming "_note_holder_id" in the arguments this fragment receives.
                    args.putString("_note_holder_id", DataHolder.with(this,Note.class).setData(note).setAutoRemove(true).save());
                }
                newEditorFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, newEditorFragment).commit();
            } else if (useNewEditor) {
                newEditorFragment = new CreateNoteEditorFragment();
                Bundle args = getIntent().getExtras();
                if(note!=null && args!=null){
                    args.putString("_note_holder_id", DataHolder.with(this,Note.class).setData(note).setAutoRemove(true).save());
                }
                newEditorFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, newEditorFragment).commit();
            } else {
                editorFragment = new CreateNoteFragment();
                Bundle args = getIntent().getExtras();
                if(note!=null && args!=null){
                    args.putString("_note_holder_id", DataHolder.with(this,Note.class).setData(note).setAutoRemove(true).save());
                }
                editorFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, editorFragment).commit();
            }
        }

        else if (!TextUtils.isEmpty(noteId)) {
            // 根据noteId获取草稿或笔记
            note = noteStore.findActiveByCid(noteId);
            // No draft matched, so it falls back to the stored note with the same id. note may
            // still be null here.
            if (note == null) {
                note = localNoteStore.getNote(noteId);
            }
            // A note with an editor id is reported as an edit and always opens the new editor,
            // whatever useNewEditor says.
            if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
                NoteEventReporter.reportNotebookEditNote();
                newEditorFragment = new CreateNoteEditorFragment();
                Bundle args = getIntent().getExtras();

                if (note != null && args != null) {
                    args.putString("_note_holder_id", DataHolder.with(this, Note.class).setData(note).setAutoRemove(true).save());
                }
                newEditorFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, newEditorFragment).commit();
            } else if (useNewEditor) {
                NoteEventReporter.reportNotebookWriteNote();
                newEditorFragment = new CreateNoteEditorFragment();
                Bundle args = getIntent().getExtras();
                if (note != null) {
                    args.putString("_note_holder_id", DataHolder.with(this, Note.class).setData(note).setAutoRemove(true).save());
                }
                newEditorFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, newEditorFragment).commit();
            } else {
                NoteEventReporter.reportNotebookWriteNote();
                editorFragment = new CreateNoteFragment();
                Bundle args = getIntent().getExtras();
                if (note != null && args != null) {
                    args.putString("_note_holder_id", DataHolder.with(this, Note.class).setData(note).setAutoRemove(true).save());
                }
                editorFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, editorFragment).commit();
            }
        } else {
            // Neither a holder note nor a noteId was given, so this is a brand-new note. The
            // fragment gets the raw extras, which may be null, with no holder id added.
            NoteEventReporter.reportNotebookWriteNote();
            // new fragment
            if (useNewEditor) {
                newEditorFragment = new CreateNoteEditorFragment();
                Bundle args = getIntent().getExtras();
                newEditorFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, newEditorFragment).commit();
            } else {
                editorFragment = new CreateNoteFragment();
                editorFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, editorFragment).commit();
            }
        }
    }

    @Override
    public void finish() {
        // Stops the shared player on every finish path before the activity closes.
        AudioPlayerController.getInstance().stop();
        super.finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the new-style fragment receives new intents. When CreateNoteFragment was added, the
        // intent only reaches super.
        if (newEditorFragment != null) {
            if (intent != null) {
                newEditorFragment.handleNewIntent(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Back is handed to added BackHandler fragments that report a previous state; when none
     * does, super handles it and the activity can close.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    if (fragment instanceof BackHandler) {
                        BackHandler handler = (BackHandler) fragment;
                        // The loop does not stop at the first match. Every added BackHandler that
                        // reports a previous state gets the call. Example: two such fragments both
                        // step back, and the activity stays open.
                        if (handler.hasPrevious()) {
                            handler.onBackPressed();
                            handled = true;
                        }
                    }
                }
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // getClass() here means a subclass reports its own name when it calls super.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
