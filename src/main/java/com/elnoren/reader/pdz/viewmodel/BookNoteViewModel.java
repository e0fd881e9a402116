package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elnoren.reader.pdz.bean.BookNote;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.reader.core.model.BookContext;
import app.common.reader.core.model.PageInfo;
import app.common.reader.core.note.NoteShapeFactory;
import app.common.reader.core.result.LoadResult;
import note.shape.AbstractNoteShape;

/**
 * The notes drawn on the pages of the open pdz book. They are kept as one JSON file per book in
 * the reader's folder; each change is written at once, off the main thread. A page's notes become
 * shapes on the page when the page asks for them.
 */
public class BookNoteViewModel extends AndroidViewModel {

    private final BookContext bookContext;
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BookNote> notes = new ArrayList<>();
    private final MutableLiveData<List<BookNote>> notesData = new MutableLiveData<>();
    private final MutableLiveData<BookNote> deletedNote = new MutableLiveData<>();
    private final MutableLiveData<Integer> refreshPage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> notesChanged = new MutableLiveData<>();
    private final MutableLiveData<Boolean> notesSynced = new MutableLiveData<>();

    public BookNoteViewModel(@NonNull Application application, BookContext bookContext) {
        super(application);
        this.bookContext = bookContext;
    }

    public List<BookNote> getNotes() {
        return notes;
    }

    public LiveData<List<BookNote>> getNotesData() {
        return notesData;
    }

    public LiveData<BookNote> getDeletedNote() {
        return deletedNote;
    }

    public LiveData<Integer> getRefreshPage() {
        return refreshPage;
    }

    public LiveData<Boolean> getNotesChanged() {
        return notesChanged;
    }

    public LiveData<Boolean> getNotesSynced() {
        return notesSynced;
    }

    private File getNotesFile() {
        String name = String.valueOf(bookContext.getBookId()).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(new File(bookContext.getHomeFolder(), "notes"), name + ".json");
    }

    /**
     * Reads the book's notes; they arrive through getNotesData, and getNotesSynced reports the
     * read done.
     */
    public void loadNotes() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<BookNote> stored = readNotes();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notes.clear();
                        notes.addAll(stored);
                        notesData.setValue(notes);
                        notesSynced.setValue(Boolean.TRUE);
                    }
                });
            }
        });
    }

    private List<BookNote> readNotes() {
        List<BookNote> stored = new ArrayList<>();
        File file = getNotesFile();
        if (!file.exists()) {
            return stored;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                List<BookNote> list = gson.fromJson(reader, new TypeToken<List<BookNote>>() {
                }.getType());
                if (list != null) {
                    stored.addAll(list);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.renameTo(new File(file.getPath() + "." + System.currentTimeMillis() + ".bak"));
        }
        return stored;
    }

    private void saveNotes() {
        final List<BookNote> snapshot = new ArrayList<>(notes);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = getNotesFile();
                File folder = file.getParentFile();
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }
                try {
                    Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                    try {
                        gson.toJson(snapshot, writer);
                    } finally {
                        writer.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts the notes of the page at position on it as shapes, then asks for the page to be drawn
     * again through getRefreshPage.
     */
    public void loadPageNotes(LoadResult<PageInfo> result, int position) {
        PageInfo page = result.getData();
        if (page == null) {
            return;
        }
        page.getNotes().clear();
        for (BookNote note : notes) {
            if (note.getPageType() == page.getPageType() && note.getPageNo() == page.getPageNo()) {
                AbstractNoteShape shape = NoteShapeFactory.restore(note.getTool(), note.getColor(),
                        note.getWidth(), note.getPoints());
                if (shape != null) {
                    shape.setLabel(note.getId());
                    page.getNotes().add(shape);
                }
            }
        }
        page.setNoteDataLoaded(true);
        refreshPage.setValue(position);
    }

    /**
     * The position of the note with the same id in getNotes, -1 for none.
     */
    public int findNote(BookNote bookNote) {
        if (bookNote == null) {
            return -1;
        }
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getId() != null && notes.get(i).getId().equals(bookNote.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deletes the note from the book's file; getDeletedNote tells the screen, which takes it out
     * of the list and the menu.
     */
    public void deleteNote(BookNote bookNote) {
        List<BookNote> remaining = new ArrayList<>(notes);
        int pos = findNote(bookNote);
        if (pos >= 0) {
            remaining.remove(pos);
        }
        notes.clear();
        notes.addAll(remaining);
        saveNotes();
        if (pos >= 0) {
            notes.add(pos, bookNote);
        }
        deletedNote.setValue(bookNote);
    }

    /**
     * The page whose shapes hold the shape, or null.
     */
    private PageInfo findPage(AbstractNoteShape shape) {
        for (LoadResult<PageInfo> result : bookContext.getPages()) {
            PageInfo page = result.getData();
            if (page != null && page.getNotes().contains(shape)) {
                return page;
            }
        }
        return null;
    }

    private BookNote findNote(AbstractNoteShape shape) {
        if (shape.getLabel() == null) {
            return null;
        }
        for (BookNote note : notes) {
            if (shape.getLabel().equals(note.getId())) {
                return note;
            }
        }
        return null;
    }

    private void fillNote(BookNote note, AbstractNoteShape shape) {
        NoteShapeFactory.Trail trail = NoteShapeFactory.getTrail(shape);
        if (trail != null) {
            note.setTool(trail.tool);
            note.setPoints(new ArrayList<PointF>(trail.points));
        }
        note.setColor(shape.getStyle().getColor());
        note.setWidth(shape.getStyle().getSize());
        if (shape.view != null) {
            note.setData(shape.toData());
        }
    }

    /**
     * A shape was drawn on a page: it becomes a note of that page.
     */
    public void addShape(AbstractNoteShape shape) {
        PageInfo page = findPage(shape);
        if (page == null) {
            page = bookContext.getCurrentPage();
        }
        if (page == null) {
            return;
        }
        BookNote note = new BookNote();
        note.setId(UUID.randomUUID().toString());
        note.setBookId(bookContext.getBookId());
        note.setPageType(page.getPageType());
        note.setPageNo(page.getPageNo());
        note.setCreateTime(System.currentTimeMillis());
        fillNote(note, shape);
        shape.setLabel(note.getId());
        notes.add(note);
        saveNotes();
        notesChanged.setValue(Boolean.TRUE);
    }

    public void updateShape(AbstractNoteShape shape) {
        BookNote note = findNote(shape);
        if (note == null) {
            return;
        }
        fillNote(note, shape);
        saveNotes();
        notesChanged.setValue(Boolean.TRUE);
    }

    public void removeShape(AbstractNoteShape shape) {
        BookNote note = findNote(shape);
        PageInfo page = findPage(shape);
        if (page != null) {
            page.getNotes().remove(shape);
        }
        if (note == null) {
            return;
        }
        notes.remove(note);
        saveNotes();
        notesChanged.setValue(Boolean.TRUE);
    }

    /**
     * Leaves note editing: no shape of any page stays selected.
     */
    public void cancelEdit() {
        for (LoadResult<PageInfo> result : bookContext.getPages()) {
            PageInfo page = result.getData();
            if (page == null) {
                continue;
            }
            for (AbstractNoteShape shape : page.getNotes()) {
                shape.setSelected(false);
            }
        }
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
        super.onCleared();
    }
}
