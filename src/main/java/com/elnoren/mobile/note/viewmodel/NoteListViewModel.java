/*
 * Backs a note list screen that shows notebooks first and then notes in one list. It also keeps
 * the selection and the flags for share, multi-select and single-select modes, and publishes the
 * list through itemListLiveData. loadNoteList builds the list in a background task from the local
 * DAOs, either searching or browsing the current book or the root. When it completes it refills
 * itemList and starts the recycle-bin count, the notebook counts and the shared-note merge, each
 * of which can post itemList again later. Selection methods toggle entries in selectedItems within
 * maxSelectCount. Delete methods remove items from itemList at once and then call NoteRepository.
 */
package com.elnoren.mobile.note.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.library.data.DataHolder;
import com.elnoren.library.network.Status;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.NoteListData;
import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.live.EditorUpdateManager;
import app.cache.store.Logger2;
import app.startup.api.AttachmentConverter;
import app.datalist.ListRequestCodes;
import app.attachment.menu.NoteBookListHelper;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import app.note.event.NoteChangeEvent;
import d.g.w.n1.remote.NoteRecycleRemoteApi;
import d.g.w.n1.remote.NoteRepository;
import d.g.w.n1.sync.DraftSyncManager;
import d.g.w.n1.sync.NoteCountCache;
import d.g.w.n1.sync.NoteManager;
import app.course.track.NoteEventReporter;
import app.voicerecord.AudioRecordManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Uses AndroidViewModel so getApplication() can serve as the Context for every DAO, manager and
 * string lookup. The fields are public and also have getters and setters, so callers may set up a
 * mode either way before loading.
 */
public class NoteListViewModel extends AndroidViewModel {
    /** 共享笔记列表 */
    public List<NoteInfo> displayList = new ArrayList<>();
    /** 限制选择的数量 */
    public int maxSelectCount;
    /** 选择的笔记 */
    public ArrayList<Parcelable> selectedItems = new ArrayList<>();
    /** 列表辅助类 */
    public NoteBookListHelper adapter;
    /** 列表 */
    public ArrayList<Parcelable> itemList = new ArrayList<>();
    /** 列表数据支持 */
    public MediatorLiveData<ArrayList<Parcelable>> itemListLiveData = new MediatorLiveData<>();
    /** 是否可编辑 */
    public boolean canEdit;
    /** 是否多选 */
    public boolean multiSelect;
    /** 宽度 */
    public int itemWidth;
    /**
     * Only stored and returned through setItemCount and getItemCount; no shown method reads it
     * while building the list.
     */
    public int itemCount;
    /** 当前笔记本 */
    public NoteBook currentBook;
    /** 是否正在加载数据 */
    public boolean loading = false;
    /** 搜索关键字 */
    public String searchKeyword;
    /** 列表类型 */
    public int listType;
    /** 是否共享笔记 */
    public boolean shareMode;
    /** 单选标记 */
    public boolean singleSelect;
    /**
     * Only stored and returned through setSortKey and getSortKey; loadNoteList does not read it.
     */
    public String sortKey;
    /** 额外参数key */
    public String extraKey;

    public NoteListViewModel(@NonNull Application application) {
        super(application);
        // Splits the screen width, less 36dp, into three columns. For example, a 1080 px screen at
        // density 3 loses 108 px, and (1080 - 108) / 3 gives 324 px per item. The same value is
        // sent as a size argument in loadShareNotes.
        itemWidth = (DisplayUtils.getScreenWidth(application) - DisplayUtils.dpToPx(application, 36f)) / 3;
        // itemList is never reassigned anywhere in this class, only cleared and refilled, so the
        // instance handed to the helper here stays the one every later method changes.
        adapter = new NoteBookListHelper(application, itemList);
    }

    /**
     * Its only caller is clearAllNotes, after a successful clear. The returned LiveData is not
     * observed there, so the repository call runs only for its effect.
     */
    private LiveData<Object> observeNoteCount() {
        return NoteRepository.getInstance().clearNoteDrafts(getApplication());
    }

    /**
     * Returns false without asking the helper when itemList is empty. It returns true only when
     * the helper reports that a sync is needed and a reload of the notes has been started.
     * toggleNoteTop relies on this: true means the reload will handle the change, so no local save
     * is done.
     */
    private boolean syncIfNeeded() {
        if (itemList.isEmpty()) {
            return false;
        }
        if (adapter.needSync()) {
            NoteManager.getInstance(getApplication()).reloadNotes();
            return true;
        }
        return false;
    }

    /** 更新列表 */
    public void refreshBookCounts() {
        // The recycle-bin count runs first. It is asynchronous and posts the list itself once the
        // server answers.
        addRecycleBinCount();
        // Collects only the NoteBook entries, including the draft and recycle-bin books.
        // updateBookCounts sets their counts in place, so the same objects inside itemList show
        // the new numbers when the list is posted.
        if (itemList != null && !itemList.isEmpty()) {
            List<NoteBook> bookList = new ArrayList<>();
            // 1. 获取笔记本列表
            for (Parcelable item : itemList) {
                if (item instanceof NoteBook) {
                    bookList.add((NoteBook) item);
                }
            }
            // 2. 统计各个笔记本中的数量
            updateBookCounts(bookList);
        }
    }

    /**
     * Starts a full reload through NoteManager. deleteSelectedItems uses it after notebooks are
     * deleted.
     */
    public void syncNotes() {
        NoteManager.getInstance(getApplication()).reloadNotes();
    }

    /**
     * Asks NoteManager to sync only when an account is logged in. It is used after notes are
     * deleted and when the unread count is small.
     */
    public void refreshNotes() {
        NoteManager.getInstance(getApplication()).syncIfLoggedIn();
    }

    public boolean isSyncing() {
        return NoteManager.getInstance(getApplication()).isSyncPending();
    }

    /**
     * Only the root list outside share and multi-select mode shows a recycle-bin entry. Each call
     * with network access adds a new one-shot source to itemListLiveData.
     */
    public void addRecycleBinCount() {
        if (shareMode || multiSelect || currentBook != null) {
            return;
        }
        if (!StringUtils2.isNetworkAvailable(getApplication())) {
            return;
        }
        // 检查数量
        LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> recycleCount =
                NoteRecycleRemoteApi.getInstance().getRecycleBinCount();
        if (recycleCount != null) {
            // Sources of a MediatorLiveData are only observed while the mediator itself has active
            // observers. If nothing observes itemListLiveData, this handler does not run.
            itemListLiveData.addSource(recycleCount, new Observer<Resource2<TData<NoteRecyclebinResouceCount>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TData<NoteRecyclebinResouceCount>> resource) {
                    // Loading states are skipped so the handler acts only on the final success or
                    // error value.
                    if (resource.isLoading()) {
                        return;
                    }
                    // 移除一次处理
                    itemListLiveData.removeSource(recycleCount);
                    if (resource.status == Status.SUCCESS && resource.data != null) {
                        NoteRecyclebinResouceCount recyclebinResouceCount =
                                resource.data.getData();
                        NoteBook noteBook = null, recycleNoteBook = null;
                        int lastIndex = -1;
                        if (itemList != null && !itemList.isEmpty()) {
                            // Walks only the leading run of NoteBook entries and stops at the
                            // first non-book. noteBook and lastIndex end up at the last book in
                            // that run. With [draft, A, bin, note], noteBook is the bin entry and
                            // lastIndex is 2.
                            for (int i = 0; i < itemList.size(); i++) {
                                Parcelable item = itemList.get(i);
                                if (item instanceof NoteBook) {
                                    noteBook = (NoteBook) item;
                                    lastIndex = i;
                                } else {
                                    break;
                                }
                            }
                            // 如果最后是回收站的笔记本，移除该书
                            if (noteBook != null && TextUtils.equals("-3",
                                    noteBook.getCid())) {
                                // 移除最后的回收站
                                itemList.remove(lastIndex);
                                // After removing the old bin entry, lastIndex steps back so the
                                // new entry can take the same slot. In the example above the index
                                // goes 2, then 1, then back to 2 after the increment.
                                lastIndex--;
                            }
                            // Points just past the last book. With [draft, A, note] the index goes
                            // from 1 to 2, so the bin goes after A. When the list starts with a
                            // note, -1 becomes 0 and the bin goes first.
                            lastIndex++;
                            // 添加回收站到列表项汇总
                            if (recyclebinResouceCount != null && recyclebinResouceCount.getCount() > 0) {
                                // 构造回收站笔记本
                                recycleNoteBook = new NoteBook();
                                // Builds the bin entry with cid "-3". That is the cid the removal
                                // check above, updateBookCounts, loadNoteList and getTitleIcon all
                                // test for, and NumCount is set here from the server value rather
                                // than from a local count.
                                recycleNoteBook.setName(getApplication().getString(R.string.comment_rubish));
                                recycleNoteBook.setOpenedState(0);
                                recycleNoteBook.setCid("-3");
                                recycleNoteBook.setNumCount(recyclebinResouceCount.getCount());
                                // 添加到笔记本的最后一个位置
                                itemList.add(lastIndex, recycleNoteBook);
                            }
                            // 通知列表更新
                            itemListLiveData.postValue(itemList);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取全部笔记
     *
     * @return
     */
    public LiveData<List<Note>> getAllNotes() {
        // The value is posted only after the draft sync completes. If the sync reports an error,
        // the returned LiveData never receives a value.
        final MediatorLiveData<List<Note>> resultLiveData = new MediatorLiveData<>();
        DraftSyncManager.getInstance(getApplication()).syncDrafts(new TaskCallback<Void>() {
            @Override public void onComplete(Void result) {
                // The load starts only inside the completion callback, so it reads the saved notes
                // after the sync has finished writing them.
                loadAllNotes(resultLiveData);
            }

            @Override public void onError(Throwable error) {

            }
        });
        return resultLiveData;
    }

    /**
     * Reads the saved notes in the background and posts them to the caller. It then writes the
     * same list back through saveNotes, which marks each note as not a normal save.
     */
    private void loadAllNotes(MediatorLiveData<List<Note>> resultLiveData) {
        TaskExecutor.getInstance().submit(new BackgroundTask<List<Note>>() {

            @Override public List<Note> doInBackground() {
                return NoteDraftDao.getInstance(getApplication()).listNormalSaved();
            }
        }).setCallback(new TaskCallback<List<Note>>() {
            @Override public void onComplete(List<Note> result) {
                if (resultLiveData != null) {
                    resultLiveData.postValue(result);
                }
                // 保存到草稿库
                saveNotes(result);
            }

            @Override public void onError(Throwable error) {

            }
        });
    }

    public String getSearchKeywordValue() {
        return searchKeyword;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public ArrayList<Parcelable> getSelectedItems() {
        return selectedItems;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public NoteBook getCurrentBookValue() {
        return currentBook;
    }

    public int getItemCount() {
        return itemCount;
    }

    public ArrayList<Parcelable> getItemList() {
        return itemList;
    }

    public MediatorLiveData<ArrayList<Parcelable>> getItemListLiveData() {
        return itemListLiveData;
    }

    /** 笔记数量 */
    public LiveData<Integer> getNoteCountLiveData() {
        // The returned LiveData gets a value only in the root list outside share and multi-select
        // mode. In every other case it stays empty.
        MediatorLiveData<Integer> countLiveData = new MediatorLiveData<>();
        if (!shareMode && !multiSelect && currentBook == null) {
            LiveData<Integer> count = NoteRepository.getInstance().getUnreadCount(getApplication());
            countLiveData.addSource(count, new Observer<Integer>() {
                @Override public void onChanged(@Nullable Integer integer) {
                    // A count from 1 to 20 also starts a logged-in sync. For example, 5 triggers
                    // refreshNotes, while 0, null or 21 do not. The count is posted either way.
                    if (integer != null && integer <= 20 && integer > 0) {
                        refreshNotes();
                    }
                    if (countLiveData != null) {
                        // Removing the source makes this a one-shot read: only the first count the
                        // repository emits is forwarded.
                        countLiveData.removeSource(count);
                        countLiveData.postValue(integer);
                    }
                }
            });
        }
        return countLiveData;
    }

    public ArrayList<Attachment> getAttachments() {
        // Converts each selected item in selection order. Notes use the current account and
        // notebooks use their own converter, and items that convert to null are left out, so the
        // result can be shorter than the selection.
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Parcelable item : selectedItems) {
            if (item instanceof Note || item instanceof NoteInfo) {
                Note note = (Note) item;
                Attachment attachment = AttachmentConverter.fromNote(getApplication(), note,
                        AccountManager.getInstance().getCurrentAccount());
                if (attachment != null) {
                    attachments.add(attachment);
                }
            } else if (item instanceof NoteBook) {
                NoteBook book = (NoteBook) item;
                Attachment attachment = AttachmentConverter.fromNoteBook(book);
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
        }
        return attachments;
    }

    public int getSelectedCount() {
        // Returns -1 as a marker when neither multi-select nor share mode is on, even if
        // selectedItems is not empty.
        if (multiSelect || shareMode) {
            return selectedItems.size();
        }
        return -1;
    }

    /** 检查是否有笔记 */
    public LiveData<Boolean> checkHasNotes() {
        // Returns true at once when itemList already holds entries. Otherwise it asks the database
        // in the background, first for child books of the current book and then for child notes.
        final MediatorLiveData<Boolean> resultLiveData = new MediatorLiveData<>();
        if (itemList != null && !itemList.isEmpty()) {
            resultLiveData.postValue(true);
            return resultLiveData;
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override public Boolean doInBackground() {
                // itemList is checked again on the worker thread because a load may have filled it
                // after the first check.
                boolean hasBooks = (itemList != null && !itemList.isEmpty()) ? true :
                        NoteBookDao.getInstance(getApplication()).countChildBooks(currentBook == null ? "" :
                                currentBook.getCid()) > 0;
                // The || short-circuits, so notes are counted only when no child book was found.
                return hasBooks || NoteBookDao.getInstance(getApplication())
                        .countChildNotes(currentBook != null ? currentBook.getCid() : "") > 0;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override public void onComplete(Boolean result) {
                if (resultLiveData != null) {
                    resultLiveData.postValue(result);
                }
            }

            @Override public void onError(Throwable error) {

            }
        });
        return resultLiveData;
    }

    public SelectNoteData getSelectData() {
        // Builds a new SelectNoteData holding the currently selected objects, suitable to hand to
        // another screen. replaceSelected and appendSelectedFromData read the same type back.
        SelectNoteData selectNoteData = new SelectNoteData();
        selectNoteData.addAll(selectedItems);
        return selectNoteData;
    }

    public ArrayList<Note> getSelectedNotes() {
        // Keeps only entries that are Note instances, in selection order. Notebooks are skipped.
        ArrayList<Note> selectedNotes = new ArrayList<>();
        if (!selectedItems.isEmpty()) {
            for (Parcelable item : selectedItems) {
                if (item instanceof Note) {
                    selectedNotes.add((Note) item);
                }
            }
        }
        return selectedNotes;
    }

    public ArrayList<NoteBook> getSelectedNoteBooks() {
        // Keeps only the NoteBook entries of the selection, in selection order.
        ArrayList<NoteBook> selectNoteBooks = new ArrayList<>();
        if (!selectedItems.isEmpty()) {
            for (Parcelable item : selectedItems) {
                if (item instanceof NoteBook) {
                    selectNoteBooks.add((NoteBook) item);
                }
            }
        }
        return selectNoteBooks;
    }

    public int getSelectedNoteCount() {
        // Counts selected Note and NoteInfo entries and ignores notebooks. The same rule limits
        // selection in note-select mode.
        int total = 0;
        if (!selectedItems.isEmpty()) {
            for (Parcelable item : selectedItems) {
                if (item instanceof Note || item instanceof NoteInfo) {
                    total++;
                }
            }
        }
        return total;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean hasSelectedItems() {
        // Is false whenever multi-select is off, even if selectedItems was filled by
        // replaceSelected or setSelectedItems.
        return multiSelect && !selectedItems.isEmpty();
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isDraftBook() {
        // Recognises the draft book by cid "-2", the cid loadNoteList gives to the draft entry it
        // builds.
        return (currentBook != null && TextUtils.equals(currentBook.getCid(), "-2"));
    }

    public boolean isItemListEmpty() {
        return itemList.isEmpty();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isAllNotesBook() {
        // Treats no open book, cid "-1" or an empty cid alike as the all-notes view.
        return currentBook == null || TextUtils.equals(currentBook.getCid(), "-1") ||
                TextUtils.isEmpty(currentBook.getCid());
    }

    public boolean isShareMode() {
        return shareMode;
    }

    public boolean isSelectedEmpty() {
        return selectedItems.isEmpty();
    }

    public String getTitle() {
        // Uses the open book's name, or a fixed string resource at the root.
        return (currentBook != null) ? currentBook.getName()
                : getApplication().getString(R.string.dynamic_my_note);
    }

    public int getTitleIcon() {
        // Each call also sends a tracking event, except for the "-3" bin book, so calling it
        // repeatedly reports repeatedly.
        if (currentBook != null) {
            if (TextUtils.equals(currentBook.getCid(), "-2")) {
                NoteEventReporter.reportNotebookDrafts();
                return R.drawable.note_draft_title_icon;
            } else if (TextUtils.equals(currentBook.getCid(), "-3")) {
                return R.drawable.note_recycle_title_icon;
            } else {
                NoteEventReporter.reportNotebook();
                // An opened state of 0 or less picks the plain detail icon, and any positive state
                // picks the other icon.
                return (currentBook.getOpenedState() <= 0) ? R.drawable.note_detail_title_icon :
                        R.drawable.note_detail_title_public_icon;
            }
        }
        NoteEventReporter.reportNotebook();
        // Returns 0 at the root. Android treats 0 as no resource, so the root title has no icon.
        return 0;
    }

    /** 添加/移除选中的item */
    public MediatorLiveData<TData<String>> selectNoteBook(final NoteBook noteBook) {
        // Toggles a notebook in the selection by cid. A match is removed and reported as success,
        // and no limit applies to removals.
        final MediatorLiveData<TData<String>> resultLiveData = new MediatorLiveData<>();
        boolean matched = false;
        TData<String> result = new TData<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            Parcelable item = selectedItems.get(i);
            if (item instanceof NoteBook && ((NoteBook) item).getCid().equals(noteBook.getCid())) {
                selectedItems.remove(i);
                matched = true;
                break;
            }
        }
        if (!matched) {
            // 检查
            if (maxSelectCount > 0) {
                int size = 0;
                // In note-select mode only notes count toward maxSelectCount, so notebooks never
                // use up the limit. In other modes every selected item counts. With a limit of 3,
                // two notes and one book already selected, note-select mode gives a size of 2 and
                // allows the add, while other modes give 3 and reject it.
                if (listType != ListRequestCodes.REQUEST_CODE_NOTE_SELECT) {
                    size = selectedItems.size();
                } else {
                    // 只统计笔记
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        for (Parcelable item : selectedItems) {
                            if (item instanceof Note || item instanceof NoteInfo) {
                                size++;
                            }
                        }
                    }
                }
                // The limit is checked before singleSelect clears the list. With maxSelectCount 1
                // and one item already selected, the new item is rejected instead of replacing the
                // old one.
                if (size >= maxSelectCount) {
                    result.setResult(0);
                    result.setErrorMsg("最多只能加" + maxSelectCount + "个，不能再加了哦！");
                    // postValue delivers on the main thread later, so the LiveData is returned
                    // before its value arrives. Result 0 with a message means rejected, and 1
                    // means the toggle was applied.
                    resultLiveData.postValue(result);
                    return resultLiveData;
                }
            }
            if (singleSelect) {
                selectedItems.clear();
            }
            selectedItems.add(noteBook);
        }
        result.setResult(1);
        resultLiveData.postValue(result);
        return resultLiveData;
    }

    /** 清空选择列表 */
    public void clearSelectedItems() {
        // Clears the selection without posting anything. Observers must refresh their own view.
        selectedItems.clear();
    }

    /** 添加/移除选中的item */
    public MediatorLiveData<TData<String>> selectNote(final Note note) {
        // Works the same way as selectNoteBook, but matches only Note and NoteInfo entries by cid,
        // so a notebook sharing a cid with the note is never removed here.
        final MediatorLiveData<TData<String>> resultLiveData = new MediatorLiveData<>();
        boolean matched = false;
        TData<String> result = new TData<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            Parcelable item = selectedItems.get(i);
            if (item instanceof Note || item instanceof NoteInfo) {
                if (((Note) item).getCid().equals(note.getCid())) {
                    selectedItems.remove(i);
                    matched = true;
                    break;
                }
            }
        }
        if (!matched) {
            // 检查
            if (maxSelectCount > 0) {
                int size = 0;
                if (listType != ListRequestCodes.REQUEST_CODE_NOTE_SELECT) {
                    size = selectedItems.size();
                } else {
                    // 只统计笔记
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        for (Parcelable item : selectedItems) {
                            if (item instanceof Note || item instanceof NoteInfo) {
                                size++;
                            }
                        }
                    }
                }
                if (size >= maxSelectCount) {
                    result.setResult(0);
                    result.setErrorMsg("最多只能加" + maxSelectCount + "个，不能再加了哦！");
                    resultLiveData.postValue(result);
                    return resultLiveData;
                }
            }
            if (singleSelect) {
                selectedItems.clear();
            }
            selectedItems.add(note);
        }
        result.setResult(1);
        resultLiveData.postValue(result);
        return resultLiveData;
    }

    public ArrayList<NoteBook> getNoteBooks() {
        // Returns the NoteBook entries of itemList in list order, pseudo books included.
        ArrayList<NoteBook> editTimeSortNoteBooks = new ArrayList<>();
        if (!itemList.isEmpty()) {
            for (Parcelable item : itemList) {
                if (item instanceof NoteBook) {
                    editTimeSortNoteBooks.add((NoteBook) item);
                }
            }
        }
        return editTimeSortNoteBooks;
    }

    public ArrayList<Note> getNotes() {
        // Returns the Note entries of itemList in list order.
        ArrayList<Note> editTimeSortNotes = new ArrayList<>();
        if (!itemList.isEmpty()) {
            for (Parcelable item : itemList) {
                if (item instanceof Note) {
                    editTimeSortNotes.add((Note) item);
                }
            }
        }
        return editTimeSortNotes;
    }

    /** 从列表中移除笔记 */
    private void removeNoteFromSelection(Note note) {
        // Removes from itemList, not from selectedItems, the first Note whose cid matches. item is
        // reset to null after each miss, so it is non-null after the loop only when the loop broke
        // on a match.
        if (note != null) {
            if (itemList != null && !itemList.isEmpty()) {
                Parcelable item = null;
                for (Iterator iter = itemList.iterator(); iter.hasNext(); ) {
                    item = (Parcelable) iter.next();
                    if (item instanceof Note && TextUtils.equals(((Note) item).getCid(), note.getCid())) {
                        break;
                    }
                    item = null;
                }
                if (item != null) {
                    // Removal happens after the iteration has ended, so the iterator never sees a
                    // structural change and cannot throw ConcurrentModificationException.
                    itemList.remove(item);
                }
            }
        }
    }

    /**
     * 从数据中删除指定的笔记信息
     */
    public void removeNote(Note note) {
        // The list shrinks and is posted at once, before any repository work. The bin count is
        // then asked again because the deletion can change it.
        removeNoteFromSelection(note);
        itemListLiveData.postValue(itemList);
        // 重新处理回收站的数量
        addRecycleBinCount();

    }

    /** 清空列表 */
    public void clearItemList() {
        // Empties itemList without posting, so observers keep showing the old data until the next
        // post.
        itemList.clear();
    }

    /** 从列表中移除笔记本 */
    private void removeBookFromSelection(NoteBook book) {
        if (book != null) {
            // A notebook without a cid is ignored and nothing is removed.
            if (TextUtils.isEmpty(book.getCid())) {
                return;
            }
            if (itemList != null && !itemList.isEmpty()) {
                Parcelable item = null;
                for (Iterator iter = itemList.iterator(); iter.hasNext(); ) {
                    item = (Parcelable) iter.next();
                    if (item instanceof NoteBook && TextUtils.equals(((NoteBook) item).getCid(), book.getCid())) {
                        break;
                    }
                    item = null;
                }
                if (item != null) {
                    itemList.remove(item);
                }
            }
        }
    }

    /**
     * 从数据中删除指定的笔记本
     */
    private void removeBook(NoteBook noteBook) {
        // Updates the UI list and the bin count. deleteBook calls the repository separately.
        removeBookFromSelection(noteBook);
        itemListLiveData.postValue(itemList);
        // 重新处理回收站的数量
        addRecycleBinCount();
    }

    /** 删除选中的笔记和笔记本 */
    public void deleteSelectedItems() {
        // For each selected note it broadcasts a NoteChangeEvent, hands the note to
        // NoteRepository.saveNote and drops it from itemList. For each notebook it hands the book
        // to NoteRepository.deleteBook and drops it. The LiveData those calls return is not
        // observed here.
        boolean noteDeleted = false;
        boolean bookDeleted = false;
        if (!selectedItems.isEmpty()) {
            for (Parcelable item : selectedItems) {
                if (item instanceof Note || item instanceof NoteInfo) {
                    Note note = (Note) item;
                    // 通知其他程序
                    EventBus.getDefault().post(new NoteChangeEvent(note));
                    saveNote(note);
                    removeNoteFromSelection(note);
                    noteDeleted = true;
                } else if (item instanceof NoteBook) {
                    NoteBook book = (NoteBook) item;
                    updateBook(book);
                    removeBookFromSelection(book);
                    bookDeleted = true;
                }
            }
        }
        // The selection is cleared and the list posted only once, after the whole loop, so
        // observers see a single update.
        selectedItems.clear();
        itemListLiveData.postValue(itemList);
        addRecycleBinCount();
        // Notes and books trigger different follow-ups: a logged-in sync for notes and a full
        // reload for books. Both run when both kinds were selected.
        if (noteDeleted) {
            refreshNotes();
        }
        if (bookDeleted) {
            syncNotes();
        }
    }

    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setCurrentBook(NoteBook currentBook) {
        // Stores the given book first. If the local database has a record with that cid whose edit
        // status is not 2, that record replaces the passed object. This DAO read runs on the
        // calling thread.
        this.currentBook = currentBook;
        if (currentBook != null) {
            NoteBook noteBook = NoteBookDao.getInstance(getApplication()).getBook(currentBook.getCid());
            if (noteBook != null && noteBook.getEditStatus() != 2) {
                this.currentBook = noteBook;
            }
        }
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setSelectedItems(ArrayList<Parcelable> selectedItems) {
        // Keeps the caller's list itself, so later selection changes also change that list.
        this.selectedItems = selectedItems;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setSingleSelect(boolean single) {
        singleSelect = single;
    }

    public LiveData<Note> queryNote(String cid) {
        return NoteRepository.getInstance().getNote(getApplication(), cid);
    }

    public LiveData<NoteBook> queryNoteBook(String cid) {
        return NoteRepository.getInstance().getNoteBook(getApplication(), cid);
    }

    public LiveData<Boolean> toggleNoteTop(Note note) {
        // Flips the flag on the given object in the background: 1 becomes 0 and any other value
        // becomes 1. The result is true when a reload was started. It is false when the note was
        // saved locally with NoteDao instead.
        final MediatorLiveData<Boolean> resultLiveData = new MediatorLiveData<>();
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override public Boolean doInBackground() {
                // 更改状态
                note.setTop(note.getTop() == 1 ? 0 : 1);
                boolean syncRemoteResult = syncIfNeeded();
                // 没有同步的话保存到本地
                if (!syncRemoteResult) {
                    NoteDao.getInstance(getApplication()).saveNote(note, false);
                }
                return syncRemoteResult;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override public void onComplete(Boolean result) {
                if (resultLiveData != null) {
                    resultLiveData.postValue(result);
                }
            }

            @Override public void onError(Throwable error) {

            }
        });
        return resultLiveData;
    }

    public void setSortKey(String sortBy) {
        this.sortKey = sortBy;
    }

    /** 设置置顶 */
    public LiveData<Boolean> toggleBookTop(final NoteBook book) {
        // Computes 1 - top, which swaps 0 and 1, and lets the list helper persist it. The helper's
        // boolean is posted as the result.
        final MediatorLiveData<Boolean> resultLiveData = new MediatorLiveData<>();
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override public Boolean doInBackground() {
                book.setTop(1 - book.getTop());
                return adapter.updateBookTop(book);
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override public void onComplete(Boolean result) {
                if (resultLiveData != null) {
                    resultLiveData.postValue(result);
                }
            }

            @Override public void onError(Throwable error) {

            }
        });
        return resultLiveData;
    }

    public LiveData<Object> deleteNote(Note note) {
        // Removes the note from the list and broadcasts the change before the repository call. The
        // first MediatorLiveData is replaced by the repository's LiveData, and that is what the
        // caller gets.
        MediatorLiveData<Object> resultLiveData = new MediatorLiveData<>();
        // 立即更新list数据
        removeNote(note);
        // 通知其他程序
        EventBus.getDefault().post(new NoteChangeEvent(note));
        // Inside the draft book the note goes to NoteRepository.deleteNote through updateNote.
        // Elsewhere it goes to NoteRepository.saveNote.
        if (isDraftBook()) {
            resultLiveData = updateNote(note);
        } else {
            resultLiveData = saveNote(note);
        }
        return resultLiveData;
    }

    public LiveData<Object> deleteBook(NoteBook noteBook) {
        // Updates the visible list first and then returns the repository's delete LiveData for the
        // caller to observe.
        removeBook(noteBook);
        return updateBook(noteBook);
    }

    /** 复制笔记的基本信息 */
    public ArrayList<Note> copyNotes(List<Note> notes) {
        // Builds new Note objects carrying only cid, notebook cid and edit status. All other
        // fields keep their defaults. A null or empty input gives an empty list.
        ArrayList<Note> copies = new ArrayList<>();
        if (notes != null && !notes.isEmpty()) {
            for (Note note : notes) {
                Note copy = new Note();
                copy.setCid(note.getCid());
                copy.setNotebookCid(note.getNotebookCid());
                copy.setEditStatus(note.getEditStatus());
                copies.add(copy);
            }
        }
        return copies;
    }

    private NoteInfo convertToNoteInfo(Note myNote) {
        // The converted note gets the current account as its creator, and its text and images are
        // parsed from the rich content. A null image list becomes an empty list, so later code
        // never gets null from getImgs for these notes.
        NoteInfo note = NoteInfo.convertFromNote2(myNote);
        // 设置创建者用户信息
        note.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
        note.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
        note.setCreaterPic(AccountManager.getInstance().getCurrentAccount().getPic());
        note.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        Logger2.getLogger().i("convertFromMyNote", "------note------cid====" + myNote.getCid());

        ContentItems contentItems = new ContentItems(getApplication());
        contentItems.setContentText2(myNote.getContent());
        String content = contentItems.getTxtContentText();
        ArrayList<NoteImage> noteImages = contentItems.getAllNoteImages();
        if (noteImages == null) {
            noteImages = new ArrayList<>();
        }
        Logger2.getLogger().i("convertFromMyNote", "------note------img====" + noteImages.size());
        note.setTextContent(content);
        note.setImgs(noteImages);

        return note;
    }

    /** 查询 */
    public List<NoteBook> queryBooks(String keyword, NoteBook parentBook) {
        // Without a parent book the search covers all books, passing the null parent on. With a
        // parent the search is limited to books under its cid.
        if (parentBook == null) {
            return NoteBookDao.getInstance(getApplication()).searchBooks(keyword, parentBook);
        } else {
            return NoteBookDao.getInstance(getApplication()).searchBooksInBook(parentBook.getCid(), keyword);
        }
    }

    /** 查询 */
    public List<Note> queryNotes(Context context, String keyword, NoteBook parentBook) {
        // Note search delegated to NoteManager. loadNoteList calls it once per book when searching
        // inside a book.
        return NoteManager.getInstance(context).searchNotes(keyword, parentBook);
    }

    /** 查询 */
    private List<Note> queryNotes(Context context, String keyword, int listType) {
        // The draft-book search: draft-category lists use the category search, and other list
        // types use the plain keyword search. A null result is passed on as null.
        List<Note> notes = null;
        if (listType == ListRequestCodes.REQUEST_CODE_CATEGORY_DRAFT) {
            notes = NoteDraftDao.getInstance(context).searchCategoryByKeyword(keyword);
        } else {
            notes = NoteDraftDao.getInstance(context).searchByKeyword(keyword);
        }
        if (notes == null) {
            return null;
        }
        // 过滤一次获得更精确的结果
        Note note = null;
        String content = null;
        // Walks backwards so remove(i) shifts only entries already checked. With three notes,
        // removing index 2 and then 1 leaves index 0 still valid.
        for (int i = notes.size() - 1; i >= 0; i--) {
            note = notes.get(i);
            // A note survives when its title, its attachment titles or its parsed plain text
            // contains the keyword. These checks are done in that order, and the content is parsed
            // only when the first two fail.
            if (TextUtils.isEmpty(note.getTitle()) || !note.getTitle().contains(keyword)) {
                // 检查附件标题
                if (TextUtils.isEmpty(note.getAttachTitles()) || !note.getAttachTitles().contains(keyword)) {
                    // 检查内容
                    ContentItems contentItems = new ContentItems(context);
                    contentItems.setContentText(note.getContent());
                    content = contentItems.getTxtContentText();
                    if (TextUtils.isEmpty(content) || !content.contains(keyword)) {
                        notes.remove(i);
                    }
                }
            }
        }
        return notes;
    }

    public MediatorLiveData<Object> saveNote(Note note) {
        // Passes the note to NoteRepository.saveNote. deleteNote and deleteSelectedItems use it
        // for notes outside the draft book.
        return NoteRepository.getInstance().saveNote(note, getApplication());
    }

    private MediatorLiveData<Object> updateNote(Note note) {
        // Passes the note to NoteRepository.deleteNote. Only deleteNote calls it, for the draft
        // book.
        return NoteRepository.getInstance().deleteNote(getApplication(), note);
    }

    private LiveData<Object> updateBook(NoteBook book) {
        // Passes the book to NoteRepository.deleteBook. deleteBook and deleteSelectedItems use it.
        return NoteRepository.getInstance().deleteBook(book, getApplication());
    }

    /** 更新笔记本的数量 */
    public void updateBookCounts(final List<NoteBook> noteBooks) {
        // Sets counts on the given NoteBook objects in place on a worker thread, then posts
        // itemList. When the books are entries of itemList, the posted list already carries the
        // new numbers.
        TaskExecutor.getInstance().submit(new BackgroundTask<List<NoteBook>>() {
            @Override public List<NoteBook> doInBackground() {
                if (noteBooks != null && !noteBooks.isEmpty()) {
                    for (NoteBook book : noteBooks) {
                        if (TextUtils.equals(book.getCid(), "-2")) {
                            int draftCount;
                            // 设置数量
                            if (listType == ListRequestCodes.REQUEST_CODE_CATEGORY_DRAFT) {
                                draftCount = NoteDraftDao.getInstance(getApplication())
                                        .countByCategory(5);
                            } else {
                                draftCount = NoteDraftDao.getInstance(getApplication())
                                        .countByEditStatus(5);
                            }
                            // loadNoteList hides the draft whose cid equals the recording business
                            // id, so the count drops by one to match. For example, 4 drafts with a
                            // business id set show 3, and 0 stays 0.
                            if (!TextUtils.isEmpty(AudioRecordManager.getBizId()) && draftCount > 0) {
                                draftCount -= 1;
                            }
                            // Entries with cid "-3" or "-4" are left as they are, so the bin count
                            // set by addRecycleBinCount is not overwritten.
                            book.setNumCount(draftCount);
                        } else if (TextUtils.equals(book.getCid(), "-3") ||
                                TextUtils.equals(book.getCid(), "-4")) {
                            // 自定义的
                        } else {
                            // 数据库中根据状态
                            int count = NoteBookDao.getInstance(getApplication()).countBookNotes(book);
                            // Counts from the database are also cached by cid. loadNoteList reads
                            // that cache to show counts before the next recount finishes.
                            book.setNumCount(count);
                            // 缓存
                            NoteCountCache.getInstance().put(book.getCid(), count);
                        }
                    }
                }
                return noteBooks;
            }
        }).setCallback(new TaskCallback<List<NoteBook>>() {
            @Override public void onComplete(List<NoteBook> result) {
                if (itemListLiveData != null) {
                    // 设置数据
                    itemListLiveData.postValue(itemList);
                }
            }

            @Override public void onError(Throwable error) {

            }
        });
    }

    private void prepareImages(final NoteListData result) {
        // Replaces the images of every note in both the note list and the draft list with images
        // parsed from each note's content. A null parse becomes an empty list.
        if (result == null) {
            return;
        }
        final List<NoteInfo> noteInfoList = result.getNoteList();
        if (noteInfoList != null && !noteInfoList.isEmpty()) {
            for (NoteInfo note : noteInfoList) {
                ArrayList<NoteImage> betterImages = note.getAllImgsFromContent(getApplication());
                if (betterImages == null) {
                    betterImages = new ArrayList<>();
                }
                note.setImgs(betterImages);
            }
        }
        final List<NoteInfo> tDraftDatasList = result.getList_Draft();
        if (tDraftDatasList != null && !tDraftDatasList.isEmpty()) {
            for (NoteInfo note : tDraftDatasList) {
                ArrayList<NoteImage> betterImages = note.getAllImgsFromContent(getApplication());
                if (betterImages == null) {
                    betterImages = new ArrayList<>();
                }
                note.setImgs(betterImages);
            }
        }
    }

    private void saveNotes(final List<Note> result) {

        // Runs with execute() and no callback, so the caller is never told when the writes finish
        // or fail.
        TaskExecutor.getInstance().submit(new BackgroundTask<Object>() {
            @Override public Object doInBackground() {
                for (Note myNote : result) {
                    // Each note's editor data is read before the note is flagged and written to
                    // the draft database, one note per loop pass.
                    myNote.getEditorData();
                    // 保存到数据库
                    myNote.setIsNormalSave(0);
                    NoteDraftDao.getInstance(getApplication()).saveNote(myNote);
                }
                return null;
            }
        }).execute();
    }

    /** 请求笔记列表 */
    public LiveData<NoteListData> loadNoteList() {
        // loading stays true from here until the completion callback, which
        // isMultiSelect-independent callers can read through isLoading. l only measures elapsed
        // time for the four log lines.
        final MutableLiveData<NoteListData> liveData = new MutableLiveData<>();
        // 表示正在加载
        loading = true;
        final long l = System.currentTimeMillis();
        TaskExecutor.getInstance().submit(new BackgroundTask<NoteListData>() {
            @Override public NoteListData doInBackground() {
                List<NoteInfo> noteList = new ArrayList<>();
                List<NoteInfo> list_Draft = new ArrayList<>();
                List<NoteBook> list_notebook = null;
                List<Note> list = null;

                // There are four paths: search in the draft book, search elsewhere, browse a book,
                // or browse the root. Each path fills list_notebook and list, and either may stay
                // null.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    // 笔记搜索
                    if (isDraftBook()) {
                        // 直接在草稿箱中搜索
                        list = queryNotes(getApplication(), searchKeyword, listType);
                        // 移除与录音业务id相同的笔记
                        if (!TextUtils.isEmpty(AudioRecordManager.getBizId()) && list != null &&
                                !list.isEmpty()) {
                            Note note;
                            // list.remove is called on the list itself while an iterator is open.
                            // This works only because the loop breaks right away, so the iterator
                            // is never advanced after the change.
                            for (Iterator<Note> iter = list.iterator(); iter.hasNext(); ) {
                                note = iter.next();
                                if (TextUtils.equals(note.getCid(), AudioRecordManager.getBizId())) {
                                    // 移除该笔记
                                    list.remove(note);
                                    break;
                                }
                            }
                        }
                    } else {
                        // 先查笔记本
                        list_notebook = findBooks(searchKeyword, currentBook);
                        if (currentBook != null) {
                            // 当前笔记本及其子笔记本
                            List<NoteBook> subBookList =
                                    NoteBookDao.getInstance(getApplication())
                                            .listChildBooks(currentBook.getCid());
                            if (subBookList == null) {
                                subBookList = new ArrayList<>();
                            }
                            // The open book is added to its child books so that its own notes are
                            // searched too. The results of each book are appended in that order.
                            subBookList.add(currentBook);

                            if (subBookList != null && !subBookList.isEmpty()) {
                                for (NoteBook subBook : subBookList) {
                                    // 再检查其中的笔记
                                    List<Note> notes = queryNotes(getApplication(), searchKeyword, subBook);
                                    if (notes != null && !notes.isEmpty()) {
                                        if (list == null) {
                                            list = new ArrayList<>();
                                        }
                                        list.addAll(notes);
                                    }
                                }
                            }
                        } else {
                            // 在所有笔记中查找
                            list = queryNotes(getApplication(), searchKeyword, (NoteBook) null);
                        }
                    }
                } else {
                    if (currentBook != null) {
                        // 此时是查询某一个笔记本
                        list_notebook = NoteBookDao.getInstance(getApplication())
                                .listBooksByParent(currentBook.getCid());
                        for (NoteBook book : list_notebook) {
                            // 检查发布状态是否有更改
                            if (book.isChangedOpenedState(book)) {
                                // 有更改则更新
                                book.setOpenedState(book.getOpenedState());
                                book.setFriendsGroupIds(book.getFriendsGroupIds());
                                book.setCircleGroupIds(book.getCircleGroupIds());
                                book.setDeptIds(book.getDeptIds());
                                book.setTag(book.getTag());
                                book.setUsersGroupId(book.getUsersGroupId());
                                book.setIntroduce(book.getIntroduce());
                                book.setOperable(book.getOperable());
                                book.setDisplayable(book.getDisplayable());
                                NoteBookDao.getInstance(getApplication()).updateBook(book);
                            }
                        }
                        if (TextUtils.equals(currentBook.getCid(), "-2")) {
                            // 草稿箱
                            if (listType == ListRequestCodes.REQUEST_CODE_CATEGORY_DRAFT) {
                                list =
                                        NoteDraftDao.getInstance(getApplication()).listCategoryDrafts();
                            } else {
                                list = NoteDraftDao.getInstance(getApplication())
                                        .listByEditStatus(5);
                            }
                            // 移除与录音业务id相同的笔记
                            if (!TextUtils.isEmpty(AudioRecordManager.getBizId()) && list != null &&
                                    !list.isEmpty()) {
                                Note note;
                                for (Iterator<Note> iter = list.iterator(); iter.hasNext(); ) {
                                    note = iter.next();
                                    if (TextUtils.equals(note.getCid(), AudioRecordManager.getBizId())) {
                                        // 移除该笔记
                                        list.remove(note);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // A regular book lists its own notes. The root branch below lists root
                            // books plus the notes that belong to no book.
                            list = NoteDao.getInstance(getApplication()).listByNotebook(currentBook.getCid());
                        }

                    } else {
                        // 此时是查询所有笔记本
                        list_notebook = NoteBookDao.getInstance(getApplication()).listRootBooks();
                        // 未分配的笔记
                        list = NoteDao.getInstance(getApplication()).listUnassignedNotes();
                    }
                }

                // 处理笔记本显示
                if (!shareMode && !multiSelect) {
                    // 草稿
                    if (currentBook == null) {
                        NoteBook draftBook = new NoteBook();
                        draftBook.setName(getApplication().getString(R.string.comment_draftbox));
                        draftBook.setOpenedState(0);
                        draftBook.setCid("-2");
                        if (list_notebook == null) {
                            list_notebook = new ArrayList<>();
                        }
                        list_notebook.add(0, draftBook);
                    }

                }
                Logger2.getLogger()
                        .i("mObjList", "------time111111-------" + (System.currentTimeMillis() - l));
                if (list != null && !list.isEmpty()) {
                    noteList.clear();
                    // Notes read while inside the draft book go to list_Draft and all others to
                    // noteList. The completion step shows only one of the two.
                    if (currentBook != null &&
                            TextUtils.equals(currentBook.getCid(), "-2")) {
                        // 草稿
                        if (list != null) {
                            list_Draft.addAll(convertNoteList(isMultiSelect(), list));
                        }
                    } else {
                        noteList.addAll(convertNoteList(isMultiSelect(), list));
                    }
                }
                Logger2.getLogger()
                        .i("mObjList", "------time222222-------" + (System.currentTimeMillis() - l));
                if (list_notebook != null && !list_notebook.isEmpty()) {
                    // 重新统计数量
                    for (NoteBook book : list_notebook) {
                        // The draft, bin and "-4" entries are skipped because their counts do not
                        // come from the per-book cache.
                        if (TextUtils.equals(book.getCid(), "-2") ||
                                TextUtils.equals(book.getCid(), "-3") ||
                                TextUtils.equals(book.getCid(), "-4")) {
                            // 草稿 以及其他的就不统计了
                            continue;
                        }
                        // These are cached values from earlier updateBookCounts runs. Fresh counts
                        // arrive when the completion step calls updateBookCounts again.
                        book.setNumCount(NoteCountCache.getInstance().getCount(book.getCid()));
                    }
                }

                NoteListData result = new NoteListData();
                // 合并共享笔记的状态
                mergeNoteStatus(noteList);
                Logger2.getLogger()
                        .i("mObjList", "------time3333333-------" + (System.currentTimeMillis() - l));
                result.setNoteList(noteList);
                result.setList_Draft(list_Draft);
                result.setList_notebook(list_notebook);
                // 返回结果
                return result;
            }
        }).setCallback(new TaskCallback<NoteListData>() {
            @Override public void onComplete(NoteListData result) {
                Logger2.getLogger()
                        .i("mObjList", "------time44444444-------" + (System.currentTimeMillis() - l));
                // loading is reset only on completion. An error leaves it true.
                loading = false;
                if (result == null) {
                    return;
                }
                List<NoteInfo> noteList = result.getNoteList();
                List<NoteInfo> list_Draft = result.getList_Draft();
                List<NoteBook> list_notebook = result.getList_notebook();

                // Clearing and refilling the same list keeps the adapter's reference valid, and
                // books are added before notes so they stay first.
                itemList.clear();
                if (list_notebook != null && !list_notebook.isEmpty()) {
                    itemList.addAll(list_notebook);
                    // Starts after the books are in place. When the answer arrives, the
                    // leading-book scan puts the bin entry after them and before any notes.
                    addRecycleBinCount();
                    updateBookCounts(list_notebook);
                }
                if (noteList != null && !noteList.isEmpty()) {
                    itemList.addAll(noteList);
                    // Drafts are added only when there are no regular notes. Inside the draft book
                    // noteList is always empty, so the drafts show there.
                    loadShareNotes(noteList);
                } else if (list_Draft != null && !list_Draft.isEmpty()) {
                    itemList.addAll(list_Draft);
                }
                // 同步数据
                if (currentBook == null || (!TextUtils.equals(currentBook.getCid(), "-2") &&
                        !TextUtils.equals(currentBook.getCid(), "-3") &&
                        !TextUtils.equals(currentBook.getCid(), "-4"))) {
                    syncIfNeeded();
                }

                if (itemListLiveData != null) {
                    // 设置数据
                    itemListLiveData.postValue(itemList);
                }
                if (liveData != null) {
                    // The raw NoteListData is also posted to the caller's LiveData, after itemList
                    // has been rebuilt.
                    liveData.postValue(result);
                }
            }

            @Override public void onError(Throwable error) {

            }
        });
        return liveData;
    }

    /** 请求共享的笔记列表 */
    public void loadShareNotes(final List<NoteInfo> noteList) {
        // Does nothing in share mode. Elsewhere it asks for the current account's shared notes in
        // the open book's folder, or folder "0" at the root, filtered by the search keyword.
        if (shareMode) {
            return;
        }
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String folderId = currentBook == null ? "0" : currentBook.getCid();
        LiveData<Resource2<TShareNoteDataList>> source =
                NoteRepository.getInstance().getShareNoteList(puid, puid, folderId, "",
                        0, searchKeyword, 40, itemWidth,
                        1, 999999);
        itemListLiveData.addSource(source, new Observer<Resource2<TShareNoteDataList>>() {
            @Override public void onChanged(@Nullable Resource2<TShareNoteDataList> resource) {
                if (resource.isLoading()) {
                    return;
                }
                // 移除一次处理
                itemListLiveData.removeSource(source);
                TShareNoteDataList data = resource.data;
                // displayList is replaced only when the response reports result 1. Otherwise it
                // keeps its old contents, but the list is still posted.
                if (data != null && data.getResult() == 1) {
                    List<NoteInfo> shareNotes = data.getData().getList();
                    displayList.clear();
                    if (shareNotes != null) {
                        displayList.addAll(shareNotes);
                    }
                    if (!noteList.isEmpty()) {
                        // The merge writes into the NoteInfo objects the caller passed in. When
                        // those are the entries in itemList, the next post shows the merged
                        // figures.
                        mergeNoteStatus(noteList);
                    }
                }
                // 通知列表更新
                if (itemListLiveData != null) {
                    // 设置数据
                    itemListLiveData.postValue(itemList);
                }
            }
        });
    }

    /** 合并共享笔记 */
    private void mergeNoteStatus(final List<NoteInfo> localNotes) {
        // Copies praise, reply and read figures, the user's access level and the share URL from
        // the shared copy onto each local note with the same cid.
        if (shareMode) {
            return;
        }
        if (localNotes == null) {
            return;
        }
        if (displayList == null || displayList.isEmpty()) {
            return;
        }
        // Works on a copy so matched entries can be removed. Each shared entry then updates at
        // most one local note, later searches get shorter, and displayList itself is left whole.
        List<NoteInfo> temp = new ArrayList<>(displayList);
        for (NoteInfo localNote : localNotes) {
            for (int i = 0; i < temp.size(); i++) {
                NoteInfo note = temp.get(i);
                if (TextUtils.equals(localNote.getCid(), note.getCid())) {
                    // 设置
                    localNote.setIsPraise(note.getIsPraise());
                    localNote.setPraise_count(note.getPraise_count());
                    localNote.setReply_count(note.getReply_count());
                    localNote.setReadCount(note.getReadCount());
                    localNote.setReadPersonCount(note.getReadPersonCount());
                    localNote.setUserAuth(note.getUserAuth());
                    localNote.setShareUrl(note.getShareUrl());
                    temp.remove(i);
                    break;
                }
            }
        }
    }

    /** 查询笔记本 */
    private List<NoteBook> findBooks(String keyword, NoteBook parentBook) {
        // Passes to queryBooks; loadNoteList uses it for the notebook half of a search.
        return queryBooks(keyword, parentBook);
    }

    /** 转换数据集 */
    private List<NoteInfo> convertNoteList(boolean isMultiSelect, List<Note> notes) {
        // A null input returns null, and loadNoteList then only skips adding. In multi-select mode
        // notes whose version is 0 are dropped, so three notes with versions 0, 1 and 2 give two
        // entries. Outside multi-select every note is kept.
        if (notes == null) {
            return null;
        }
        List<NoteInfo> list = new ArrayList<>();
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            if (!isMultiSelect || note.getVersion() != 0) {
                list.add(convertToNoteInfo(note));
            }
        }
        return list;
    }

    public LiveData<TData<String>> queryNoteText(String cid) {
        // Passes the cid to NoteRepository.requestNoteStatus.
        return NoteRepository.getInstance().requestNoteStatus(cid, getApplication());
    }

    public LiveData<TData<String>> queryNoteData(String cid) {
        // Passes the cid to NoteRepository.requestNoteData.
        return NoteRepository.getInstance().requestNoteData(cid, getApplication());
    }

    /** 清空笔记，成功后重新同步 */
    public LiveData<Resource2<TData<String>>> clearAllNotes() {
        MediatorLiveData<Resource2<TData<String>>> resultLiveData = new MediatorLiveData<>();
        LiveData<Resource2<TData<String>>> source = NoteRepository.getInstance().clearAllNotes();
        resultLiveData.addSource(source, new Observer<Resource2<TData<String>>>() {
            @Override public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (resource.isLoading()) {
                    return;
                }
                resultLiveData.removeSource(source);
                // Only a successful response with result 1 clears itemList and starts the
                // draft-clearing call. itemList is emptied here without being posted.
                if (resource.isSuccessful()) {
                    TData<String> data = resource.data;
                    if (data != null && data.getResult() == 1) {
                        observeNoteCount();
                        itemList.clear();
                    }
                }
                // Every final response is forwarded, success or failure, so the caller decides
                // what to show.
                resultLiveData.postValue(resource);
            }
        });
        return resultLiveData;
    }

    public LiveData<Integer> getLocalNoteCount() {
        // Reads the local note count from the repository as LiveData.
        return NoteRepository.getInstance().getNoteCount(getApplication());
    }

    public int getListType() {
        return listType;
    }

    public int getNoteCount() {
        // Returns EditorUpdateManager's target version, the same value getEditorVersion returns.
        return EditorUpdateManager.getInstance(getApplication()).getTargetVersion();
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getExtraKey() {
        return extraKey;
    }

    /** 设置额外的key */
    public void setExtraKey(String extraKey) {
        this.extraKey = extraKey;
    }

    /**
     * 用传入的数据替换选择列表
     */
    public LiveData<TData<String>> replaceSelected(String data) {
        // Replaces the whole selection with the items parsed from a serialized SelectNoteData.
        // Empty or unreadable data gives an empty selection, which is reported as success.
        MutableLiveData<TData<String>> liveData =
                new MediatorLiveData<>();
        TData<String> result = new TData<>();
        ArrayList<Parcelable> selects = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            DataHolder dataHolder = DataHolder.get(data, SelectNoteData.class);
            if (dataHolder != null) {
                SelectNoteData selectNoteData = (SelectNoteData) dataHolder.getData();
                if (selectNoteData != null) {
                    selects.addAll(selectNoteData);
                }
            }
        }
        if (maxSelectCount > 0) {
            int size = 0;
            if (listType != ListRequestCodes.REQUEST_CODE_NOTE_SELECT) {
                size = selects.size();
            } else {
                // 只统计笔记
                if (selects != null && !selects.isEmpty()) {
                    for (Parcelable item : selects) {
                        if (item instanceof Note || item instanceof NoteInfo) {
                            size++;
                        }
                    }
                }
            }
            // Uses > where the toggles use >=, because here the new set replaces the selection
            // instead of adding to it. With a limit of 3, three notes pass and four are rejected,
            // and the old selection is kept unchanged.
            if (size > maxSelectCount) {
                result.setErrorMsg("最多只能加" + maxSelectCount + "个，不能再加了哦！");
                result.setResult(0);
                liveData.postValue(result);
                return liveData;
            }
        }
        selectedItems.clear();
        selectedItems.addAll(selects);
        result.setResult(1);
        liveData.postValue(result);
        return liveData;
    }

    public void appendSelectedFromData(String data) {
        // Appends the parsed items without a limit check or a duplicate check. An item already
        // selected can appear twice.
        if (!TextUtils.isEmpty(data)) {
            DataHolder dataHolder = DataHolder.get(data, SelectNoteData.class);
            if (dataHolder != null) {
                SelectNoteData selectNoteData = (SelectNoteData) dataHolder.getData();
                if (selectNoteData != null) {
                    selectedItems.addAll(selectNoteData);
                }
            }
        }
    }

    /**
     * 当前使用的富文本编辑器版本
     */
    public int getEditorVersion() {
        // Reads the rich-text editor's target version from EditorUpdateManager.
        return app.live.EditorUpdateManager.getInstance(getApplication()).getTargetVersion();
    }
}
