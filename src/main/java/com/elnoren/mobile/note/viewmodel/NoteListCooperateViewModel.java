/*
 * Keeps the paged note list of one notebook for a screen and toggles likes on those notes.
 * loadNotes asks for a page of PAGE_SIZE notes for cid starting at pageCursor. It appends the
 * returned notes to noteItems and moves pageCursor and lastPage on from the page's offset data.
 * reset clears those three so the next loadNotes starts from the beginning. praiseNote flips a
 * note's like state locally, sends the matching add or cancel request, and on success clears the
 * topic cache and broadcasts the change. Each request returns a new MediatorLiveData that detaches
 * from its source after the first non-loading reply.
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

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.gartetor.to.PagesOffset;
import com.gartetor.to.TData;
import com.gartetor.to.TDataPageOffList;
import com.gartetor.to.TPageOffList;

import app.attachment.convert.TopicCacheManager;
import app.attachment.menu.NoteChangeNotifier;
import d.g.w.n1.remote.NoteRemoteApi;
import d.g.w.n1.remote.NoteRepository;
import app.api.ApiUrls;
import app.net.Resource2;
import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteListCooperateViewModel extends AndroidViewModel {
    /**
     * Cursor sent with the next page request; it is set from the last value of the previous page
     * and cleared to an empty string by reset.
     */
    public String pageCursor;
    public boolean hasMore;
    //lastPage: 0不是最后一页  1最后一页
    public boolean lastPage = false;
    /**
     * Notes of every page loaded since the last reset, in arrival order; loadNotes appends to it
     * and removeNoteByCid drops one entry.
     */
    public ArrayList<Parcelable> noteItems = new ArrayList<>();
    public MediatorLiveData<ArrayList<Parcelable>> itemsLiveData = new MediatorLiveData();
    public String cid;
    public boolean pendingRefresh;
    public int itemWidth;
    /**
     * Page size sent with every notes request; it is a mutable static, so changing it affects
     * every instance.
     */
    public static int PAGE_SIZE = 100;
    public NoteBook noteBook;


    public NoteListCooperateViewModel(@NonNull Application application) {
        super(application);
        // Width for three items across the screen after taking 36dp off; for example, if dip2px
        // gives 108 on a 1080-pixel-wide screen, each item is (1080 - 108) / 3 = 324 pixels.
        itemWidth = (DisplayUtils.getScreenWidth(getApplication()) - DisplayUtils.dip2px(getApplication(), 36)) / 3;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    /**
     * Removes only the first Note whose cid matches and skips entries that are not Notes; a null
     * or empty list or an empty cid leaves the list as it is.
     */
    public void removeNoteByCid(String newCid) {
        if (noteItems == null || noteItems.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(newCid)) {
            return;
        }
        for (Parcelable item : noteItems) {
            if (item instanceof Note) {
                Note note = (Note) item;
                if (TextUtils.equals(note.getCid(), newCid)) {
                    // Returning right after the removal keeps the for-each loop from stepping on
                    // through the list it just changed, which could throw
                    // ConcurrentModificationException.
                    noteItems.remove(item);
                    return;
                }
            }
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public ArrayList<Parcelable> getNoteItems() {
        return noteItems;
    }

    public MediatorLiveData<ArrayList<Parcelable>> getItemsLiveData() {
        return itemsLiveData;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isNoteListEmpty() {
        return noteItems == null || noteItems.isEmpty();
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public String getNoteBookName() {
        return noteBook == null ? "" : noteBook.getName();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public LiveData<NoteBook> loadNoteBook(String cid) {
        return NoteRepository.getInstance().getNoteBook(getApplication(), cid);
    }

    /**
     * 加载笔记本下的笔记列表
     */
    public LiveData<TDataPageOffList<NoteInfo>> loadNotes() {
        MediatorLiveData<TDataPageOffList<NoteInfo>> liveData = new MediatorLiveData<>();

        LiveData<Resource2<TDataPageOffList<NoteInfo>>> source =
                NoteRemoteApi.getInstance().getNotePage(pageCursor, PAGE_SIZE, itemWidth, cid);
        liveData.addSource(source, new Observer<Resource2<TDataPageOffList<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataPageOffList<NoteInfo>> response) {
                // Loading updates are ignored, so only the final reply is handled.
                if (response.isLoading()) {
                    return;
                }
                // Detaching on the first final reply means later emissions from the same source
                // are not handled, so a page is appended only once.
                liveData.removeSource(source);
                TDataPageOffList<NoteInfo> t = response.data;
                // A missing body is replaced by an empty object, so the value posted below is
                // never null.
                if (t == null) t = new TDataPageOffList<>();

                // Only a result of 1 updates the cursor and the items; any other result is still
                // posted so the caller can react to it.
                if (t != null && t.getResult() == 1) {
                    TPageOffList<NoteInfo> poff = t.getData();
                    if (poff != null) {
                        PagesOffset pageOffset = poff.getPoff();
                        if (pageOffset != null) {
                            // For example, if the page's last value is 42, the next request sends
                            // pageCursor "42".
                            pageCursor = pageOffset.getLastValue() + "";
                            lastPage = pageOffset.getLastPage() == 1;
                        }
                        List<NoteInfo> list = poff.getList();
                        if (list != null && !list.isEmpty()) {
                            noteItems.addAll(list);
                        } else {
                            // An empty or missing list marks the end even when the offset data
                            // said otherwise.
                            lastPage = true;
                        }
                    }
                }
                liveData.postValue(t);
            }
        });
        return liveData;
    }

    /**
     * 重置加载条件
     */
    public void reset() {
        // Call before loading the first page again; without it, new notes would be appended after
        // the old ones and the request would go on from the old cursor.
        pageCursor = "";
        lastPage = false;
        noteItems.clear();
    }


    /**
     * 为笔记点赞或取消点赞
     */
    public LiveData<TData<PraiseResult>> praiseNote(NoteInfo info) {
        MediatorLiveData<TData<PraiseResult>> liveData = new MediatorLiveData<>();

        // The URL is chosen from the state before the local flip below: 0 means not yet liked, so
        // the add URL is used, and any other value uses the cancel URL.
        String praisePath = info.getIsPraise() == 0 ?
                ApiUrls.addNotePraiseUrl(getApplication(), info.getCid()) :
                ApiUrls.cancelNotePraiseUrl(getApplication(), info.getCid());
        // The flag and count change before the request is sent, so the screen can show the new
        // state at once; for example, unliked with 5 likes becomes liked with 6.
        if (info.getIsPraise() == 0) {
            info.setIsPraise(1);
            info.setPraise_count(info.getPraise_count() + 1);
        } else {
            info.setIsPraise(0);
            info.setPraise_count(info.getPraise_count() - 1);
        }

        // A null value is posted straight away, so observers are notified before the server
        // replies.
        liveData.postValue(null);

        LiveData<Resource2<TData<PraiseResult>>> source = NoteRemoteApi.getInstance().praiseNote(praisePath);
        liveData.addSource(source, new Observer<Resource2<TData<PraiseResult>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<PraiseResult>> response) {
                if (response.isLoading()) {
                    return;
                }
                liveData.removeSource(source);
                TData<PraiseResult> t = response.data;
                // Only a result of 1 clears the topic cache, broadcasts the changed note and posts
                // the reply.
                if (t != null && t.getResult() == 1) {
                    //清除话题缓存
                    TopicCacheManager.getInstance().clear();
                    NoteChangeNotifier.getInstance().notifyNoteChanged(info, NotifyFrom.TOPICBODY);
                    liveData.postValue(t);
                }
                // These two calls run for every final reply, successful or not, so listeners
                // always learn that the like request has ended.
                info.setPraiseing(false);
                NoteChangeNotifier.getInstance().notifyPraiseChanged(info.isPraiseing(), NotifyFrom.TOPICBODY, info);
            }
        });
        return liveData;
    }
}
