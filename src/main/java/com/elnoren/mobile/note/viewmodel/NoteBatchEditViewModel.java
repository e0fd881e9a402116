/*
 * Backs a batch-edit screen listing notebooks and notes. loadItems builds a combined list on a
 * background task, choosing the sources from currentBook, offline, keyword and openedFilter, then
 * refills items in place and posts it to itemsLive. The selection methods fill selectedNotes and
 * selectedBooks from that list, and the actions read those selections: local delete, remote
 * delete, restore, reorder and submit. Most of these set dirty so a caller can tell that something
 * changed. The remote actions each return a new MediatorLiveData that detaches its source after
 * the first non-loading response. Set the book, keyword, offline flag and filter before calling
 * loadItems.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.Resource2;
import app.datalist.ListRequestCodes;
import d.g.w.n1.sync.NoteManager;
import d.g.w.n1.remote.NoteRecycleRemoteApi;
import app.attachment.menu.NoteBookListHelper;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.startup.api.AttachmentConverter;
import app.note.event.NoteChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoteBatchEditViewModel extends AndroidViewModel {
    /**
     * Null means the top level (all books plus active user notes); otherwise the list shows this
     * book's child books and, if it is operable, its notes.
     */
    public NoteBook currentBook;
    /**
     * Books come first, then notes converted to NoteInfo, as built by loadItems; itemsLive posts
     * this same list object.
     */
    public ArrayList<Parcelable> items;
    public MediatorLiveData<ArrayList<Parcelable>> itemsLive;
    public ArrayList<Note> selectedNotes;
    public ArrayList<NoteBook> selectedBooks;
    public String keyword;
    public boolean dirty;
    public boolean offline;
    /**
     * Compared against ListRequestCodes.requestCode56 in deleteSelectedItems to choose a remote
     * delete over a local one.
     */
    public int mode;
    /**
     * -1 turns the filter off; other values keep only books whose opened state, clamped as in
     * loadItems, equals it.
     */
    public int openedFilter = -1;
    /**
     * Counts books only, after filtering; notes are not included, and removeSelectedFromItems
     * subtracts only the selected books.
     */
    public int totalCount;

    public NoteBatchEditViewModel(@NonNull Application application) {
        super(application);
        totalCount = 0;
        items = new ArrayList<>();
        itemsLive = new MediatorLiveData<>();
        selectedNotes = new ArrayList<>();
        selectedBooks = new ArrayList<>();
        dirty = false;
    }

    public ArrayList<Note> getSelectedNotes() {
        return selectedNotes;
    }

    public ArrayList<NoteBook> getSelectedBooks() {
        return selectedBooks;
    }

    public NoteBook getCurrentBook() {
        return currentBook;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public MediatorLiveData<ArrayList<Parcelable>> getItemsLive() {
        return itemsLive;
    }

    public ArrayList<Parcelable> getItems() {
        return items;
    }

    public int getOpenedFilter() {
        return openedFilter;
    }

    public String getTitle() {
        if (currentBook == null) {
            return getApplication().getString(R.string.common_batch_edit);
        }
        return currentBook.getName();
    }

    public boolean isItemsEmpty() {
        return items == null || items.isEmpty();
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Compares counts, not membership: with an empty item list this returns true even when nothing
     * is selected.
     */
    public boolean areAllSelected() {
        return selectedNotes.size() + selectedBooks.size() >= items.size();
    }

    public boolean isSelectionEmpty() {
        return selectedBooks.isEmpty() && selectedNotes.isEmpty();
    }

    /**
     * Runs the query on TaskExecutor and applies the result in the callback; onError is empty, so
     * a failed query leaves items and itemsLive as they were.
     */
    public void loadItems() {
        BackgroundTask<List<Parcelable>> query = new BackgroundTask<List<Parcelable>>() {
            @Override
            public List<Parcelable> doInBackground() {
                List<NoteBook> bookList = null;
                List<Note> noteList = null;

                // Inside a book, notes are listed only when it is operable; a book with
                // getOperable() == 0 shows just its child books.
                if (currentBook != null) {
                    bookList = NoteBookDao.getInstance(getApplication()).queryBooks(currentBook.getCid(), keyword);
                    if (currentBook.getOperable() != 0) {
                        // Online, notes come from NoteDao without the keyword; offline,
                        // NoteManager searches with the keyword and the helper processes the hits.
                        if (!isOffline()) {
                            noteList = NoteDao.getInstance(getApplication()).listByNotebook(currentBook.getCid());
                        } else {
                            noteList = NoteManager.getInstance(getApplication()).searchNotesInBooks(keyword, currentBook);
                            if (noteList != null && !noteList.isEmpty()) {
                                NoteBookListHelper helper = new NoteBookListHelper(getApplication(), noteList);
                                helper.processNotes();
                            }
                        }
                    }
                } else {
                    bookList = NoteBookDao.getInstance(getApplication()).queryBooks(null, keyword);
                    if (!isOffline()) {
                        noteList = NoteDao.getInstance(getApplication()).listActiveUserNotes();
                    } else {
                        noteList = NoteManager.getInstance(getApplication()).searchNotesInBooks(keyword, null);
                        if (noteList != null && !noteList.isEmpty()) {
                            NoteBookListHelper helper = new NoteBookListHelper(getApplication(), noteList);
                            helper.processNotes();
                        }
                    }
                }

                // Keep only books whose opened state (any positive value counts as 1) matches the filter
                if (openedFilter != -1 && bookList != null) {
                    // Walks backwards so that removing index i does not shift entries not yet
                    // visited. A state of 3 becomes 1 and is kept under filter 1 but dropped under
                    // filter 0; a negative state stays as it is and never matches 0 or 1.
                    for (int i = bookList.size() - 1; i >= 0; i--) {
                        int openState = bookList.get(i).getOpenedState();
                        if (openState > 0) {
                            openState = 1;
                        }
                        if (openState != openedFilter) {
                            bookList.remove(i);
                        }
                    }
                }

                List<Parcelable> combine = new ArrayList<>();

                // totalCount is written here on the background thread, before the callback updates
                // items.
                if (bookList == null || bookList.isEmpty()) {
                    totalCount = 0;
                } else {
                    totalCount = bookList.size();
                    combine.addAll(bookList);
                }

                if (noteList != null && !noteList.isEmpty()) {
                    combine.addAll(toNoteInfoList(noteList));
                }

                // processItems runs on the combined list only when online; offline lists were
                // already processed note by note above.
                if (!isOffline()) {
                    NoteBookListHelper helper = new NoteBookListHelper(getApplication(), combine);
                    helper.processItems();
                }

                return combine;
            }
        };

        TaskExecutor.getInstance().submit(query).setCallback(new TaskCallback<List<Parcelable>>() {
            @Override
            public void onComplete(List<Parcelable> data) {
                // Refills the existing list instead of replacing it, so any holder of the items
                // reference, including observers of itemsLive, sees the same object.
                items.clear();
                items.addAll(data);
                if (itemsLive != null) {
                    itemsLive.postValue(items);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Creator fields come from the current account for every note. The content is parsed by
     * ContentItems into plain text and images, and a null image list becomes an empty one so
     * setImgs never gets null.
     */
    private NoteInfo toNoteInfo(Note note) {
        NoteInfo info = NoteInfo.convertFromNote2(note);
        info.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
        info.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        info.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
        info.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());

        ContentItems contentItems = new ContentItems(getApplication());
        contentItems.setContentText2(note.getContent());
        String text = contentItems.getTxtContentText();
        ArrayList<NoteImage> imgs = contentItems.getAllNoteImages();
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        info.setTextContent(text);
        info.setImgs(imgs);
        return info;
    }

    /**
     * Returns null for null input; loadItems calls it only with a non-empty list.
     */
    private List<NoteInfo> toNoteInfoList(List<Note> noteList) {
        if (noteList == null) {
            return null;
        }

        List<NoteInfo> result = new ArrayList<>();
        for (int i = 0; i < noteList.size(); i++) {
            result.add(toNoteInfo(noteList.get(i)));
        }

        return result;
    }

    /**
     * Sends the selected cids, notes first and then books, joined by commas: notes a and b with
     * book c give "a,b,c". The selected entries are removed from a copy of items, and that copy
     * replaces items on the first non-loading response.
     */
    public LiveData restoreSelected() {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();

        final ArrayList items = new ArrayList(this.items);
        String sharedItems = "";
        for (Note note : selectedNotes) {
            sharedItems += note.getCid() + ",";
            items.remove(note);
        }
        for (NoteBook book : selectedBooks) {
            sharedItems += book.getCid() + ",";
            items.remove(book);
        }
        // Drops the trailing comma; an empty selection sends an empty string.
        if (!TextUtils.isEmpty(sharedItems)) {
            sharedItems = sharedItems.substring(0, sharedItems.length() - 1);
        }
        LiveData<Resource2<TData<String>>> tmp = NoteRecycleRemoteApi.getInstance().getNoteShareInfo(sharedItems);
        result.addSource(tmp, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (response.isLoading()) {
                    return;
                }
                NoteBatchEditViewModel.this.items.clear();
                NoteBatchEditViewModel.this.items.addAll(items);

                result.removeSource(tmp);
                TData<String> data = response.data;
                // A null body becomes a result-0 response with an error message. Only result 1
                // marks the model dirty and clears both selections.
                if (data == null) {
                    data = new TData<>();
                    data.setResult(0);
                    data.setErrorMsg("还原失败");
                } else if (data != null && data.getResult() == 1) {
                    dirty = true;
                    selectedNotes.clear();
                    selectedBooks.clear();
                }
                result.postValue(data);
            }
        });

        return result;
    }

    /**
     * Mode requestCode56 deletes through the remote API; every other mode deletes locally.
     */
    public LiveData<TData<String>> deleteSelectedItems(boolean deleteAll) {
        if (mode != ListRequestCodes.requestCode56) {
            return deleteSelectedNotes();
        } else {
            return deleteItemsRemote(deleteAll);
        }

    }

    /**
     * Removes entries by equals, clears the selection and posts the same list. totalCount drops by
     * the number of selected books only.
     */
    public void removeSelectedFromItems() {
        for (Note note : selectedNotes) {
            items.remove(note);
        }
        for (NoteBook book : selectedBooks) {
            items.remove(book);
        }

        dirty = true;
        totalCount -= selectedBooks.size();
        selectedNotes.clear();
        selectedBooks.clear();
        itemsLive.postValue(items);
    }

    /**
     * Hands the whole current items list, not the selection, to the helper. After its first value
     * the source is detached and NoteManager reloads notes before the result is posted.
     */
    public LiveData<TData<String>> sendSelectionRequest() {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();
        NoteBookListHelper helper = new NoteBookListHelper(getApplication(), items);
        LiveData<TData<String>> tmp = helper.submitItems(items);
        result.addSource(tmp, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> TData) {
                result.removeSource(tmp);
                NoteManager.getInstance(getApplication()).reloadNotes();
                result.postValue(TData);
            }
        });

        return result;
    }

    /**
     * Notes are converted first, then books; a null conversion is skipped, so the result can be
     * shorter than the selection.
     */
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> result = new ArrayList<>();
        Attachment attachment;
        for (Note note : selectedNotes) {
            // note
            attachment = AttachmentConverter.fromNote(getApplication(), note, AccountManager.getInstance().getCurrentAccount());
            if (attachment != null) {
                result.add(attachment);
            }
        }

        for (NoteBook book : selectedBooks) {
            // book
            attachment = AttachmentConverter.fromNoteBook(book);
            if (attachment != null) {
                result.add(attachment);
            }
        }

        return result;
    }

    /**
     * Builds new Note objects carrying only cid, notebook cid and edit status, so changes to the
     * copies do not touch the selected instances.
     */
    public ArrayList<Note> copySelectedNotes() {
        ArrayList<Note> notes = new ArrayList<>();

        if (selectedNotes != null && !selectedNotes.isEmpty()) {
            for (Note note : selectedNotes) {
                Note tmp = new Note();
                tmp.setCid(note.getCid());
                tmp.setNotebookCid(note.getNotebookCid());
                tmp.setEditStatus(note.getEditStatus());
                notes.add(tmp);
            }
        }


        return notes;
    }

    /**
     * In the background, each selected note goes to saveEditStatus and is announced with a
     * NoteChangeEvent, and each selected book is deleted. The callback syncs if notes were
     * selected, reloads if books were, and always posts result 1. The selection is left as it was.
     */
    public LiveData<TData<String>> deleteSelectedNotes() {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();

        BackgroundTask<Object> deleteTask = new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                for (Note note : selectedNotes) {
                    NoteDao.getInstance(getApplication()).saveEditStatus(note);
                    EventBus.getDefault().post(new NoteChangeEvent(note));
                }

                for (NoteBook book : selectedBooks) {
                    NoteBookDao.getInstance(getApplication()).deleteBook(book);
                }

                return null;
            }
        };

        TaskExecutor.getInstance().submit(deleteTask).setCallback(new TaskCallback<Object>() {
            @Override
            public void onComplete(Object data) {
                dirty = true;

                if (selectedNotes != null && !selectedNotes.isEmpty()) {
                    NoteManager.getInstance(getApplication()).syncIfLoggedIn();
                }

                if (selectedBooks != null && !selectedBooks.isEmpty()) {
                    NoteManager.getInstance(getApplication()).reloadNotes();
                }

                if (result != null) {
                    TData<String> response = new TData<>();
                    response.setResult(1);
                    result.postValue(response);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });


        return result;
    }

    /**
     * Marks the model dirty before the helper moves the entry from origin to target inside items.
     */
    public void reorderItems(int origin, int target) {
        dirty = true;
        NoteBookListHelper helper = new NoteBookListHelper(getApplication(), items);
        helper.moveItem(origin, target);
    }

    /**
     * Notes are always selected, but books only when operable. With two notes and one non-operable
     * book, two entries are selected and areAllSelected returns false.
     */
    public void selectAllItems() {
        selectedBooks.clear();
        selectedNotes.clear();
        for (Object item : items) {
            if (item instanceof Note) {
                selectedNotes.add((Note) item);
            } else if (item instanceof NoteBook && ((NoteBook) item).getOperable() != 0) {
                selectedBooks.add((NoteBook) item);
            }
        }
    }

    /**
     * Non-operable books are ignored. Membership uses contains and equals, so an equal but
     * different instance toggles the stored one.
     */
    public void toggleSelection(Object item) {
        if (item instanceof NoteBook) {
            NoteBook book = (NoteBook) item;
            if (book.getOperable() == 0) {
                return;
            }

            if (selectedBooks.contains(book)) {
                selectedBooks.remove(book);
            } else {
                selectedBooks.add(book);
            }
        } else if (item instanceof Note) {
            Note note = (Note) item;
            if (selectedNotes.contains(note)) {
                selectedNotes.remove(note);
            } else {
                selectedNotes.add(note);
            }
        }
    }

    public void clearSelection() {
        selectedBooks.clear();
        selectedNotes.clear();
    }

    public void setCurrentBook(NoteBook currentBook) {
        this.currentBook = currentBook;
    }

    public void setItems(ArrayList<Parcelable> items) {
        this.items = items;
    }

    /**
     * Empties items without posting; observers see no change until loadItems runs again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        items.clear();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stores the caller's list itself; later clear calls empty that list too.
     */
    public void setSelectedNotes(ArrayList<Note> notes) {
        this.selectedNotes = notes;
    }

    /**
     * Stores the caller's list itself; later clear calls empty that list too.
     */
    public void setSelectedBooks(ArrayList<NoteBook> books) {
        this.selectedBooks = books;
    }

    public void setOpenedFilter(int openedFilter) {
        this.openedFilter = openedFilter;
    }

    public void setSelectAll(boolean selectAll) {
        if (selectAll) {
            selectAllItems();
        } else {
            clearSelection();
        }
    }

    /**
     * With deleteAll true, an empty cid string and the flag are sent and the local copy is
     * emptied. Otherwise the selected cids are joined as in restoreSelected. The copy replaces
     * items on the first non-loading response.
     */
    public LiveData<TData<String>> deleteItemsRemote(boolean deleteAll) {
        MediatorLiveData<TData<String>> result = new MediatorLiveData<>();

        final ArrayList items = new ArrayList(this.items);
        String sharedItems = "";
        if (deleteAll) {
            items.clear();
        } else {
            deleteAll = false;
            for (Note note : selectedNotes) {
                sharedItems += note.getCid() + ",";
                items.remove(note);
            }

            for (NoteBook book : selectedBooks) {
                sharedItems += book.getCid() + ",";
                items.remove(book);
            }

            if (!TextUtils.isEmpty(sharedItems)) {
                sharedItems = sharedItems.substring(0, sharedItems.length() - 1);
            }
        }

        LiveData<Resource2<TData<String>>> tmp = NoteRecycleRemoteApi.getInstance().setNoteShared(sharedItems, deleteAll);
        result.addSource(tmp, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (response.isLoading()) {
                    return;
                }
                NoteBatchEditViewModel.this.items.clear();
                NoteBatchEditViewModel.this.items.addAll(items);

                result.removeSource(tmp);
                TData<String> data = response.data;
                // A null body becomes a result-0 failure; only result 1 marks the model dirty and
                // clears both selections.
                if (data == null) {
                    data = new TData<>();
                    data.setResult(0);
                    data.setErrorMsg("删除失败");
                } else if (data.getResult() == 1) {
                    dirty = true;
                    selectedNotes.clear();
                    selectedBooks.clear();
                }
                result.postValue(data);
            }
        });

        return result;
    }


}
