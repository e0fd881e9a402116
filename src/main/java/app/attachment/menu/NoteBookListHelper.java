package app.attachment.menu;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteBook;
import com.gartetor.to.TData;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.note.draft.NoteBookDao;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the order of one list of notebooks and notes: sorts it, fixes duplicate sort values and
 * stores the notebooks' sort and top values.
 */
public class NoteBookListHelper extends NoteSorter {

    public List<? extends Parcelable> items;

    public NoteBookListHelper(Context context, List<? extends Parcelable> items) {
        super(context);
        this.items = items;
    }

    /**
     * Sorts the list; when notebook sort values had to be renumbered they are stored, and true
     * tells the caller to sync the notebooks.
     */
    public boolean needSync() {
        if (needsReorder(items)) {
            markChanged(items);
            saveAll(items);
            return true;
        }
        return false;
    }

    /**
     * Sorts a mixed list of notebooks and notes, storing renumbered notebooks.
     */
    public void processItems() {
        needSync();
    }

    /**
     * Sorts a list of notes only (pinned first, then newest).
     */
    public void processNotes() {
        if (items != null) {
            Collections.sort(items, COMPARATOR);
        }
    }

    /**
     * Stores a book whose top flag was just changed. It goes to the front of its new group: halfway
     * between 1 and the lowest sort value of the books with the same flag.
     */
    public boolean updateBookTop(NoteBook book) {
        double min = findMinSort(book.getPcid(), book.getTop() == 1);
        book.setSort((1 + min) / 2);
        book.setCanSync(1);
        return NoteBookDao.getInstance(context).update(book);
    }

    /**
     * Moves one entry and gives it a sort value between its new neighbours, as a drag does.
     */
    public void moveItem(int origin, int target) {
        if (items == null || origin == target || origin < 0 || target < 0
                || origin >= items.size() || target >= items.size()) {
            return;
        }
        Parcelable fromItem = items.get(origin);
        double targetSort = sortOf(items.get(target));
        if (origin > target) {
            double prevSort = target > 0 ? sortOf(items.get(target - 1)) : 1;
            setSort2(fromItem, (targetSort + prevSort) / 2);
        } else {
            double nextSort = target < items.size() - 1 ? sortOf(items.get(target + 1)) : targetSort + 2;
            setSort2(fromItem, (targetSort + nextSort) / 2);
        }
        move(items, origin, target);
    }

    /**
     * Stores the notebooks of the given list in its present order, in the background. The answer
     * has result 1 once they are stored, 0 when storing failed.
     */
    public LiveData<TData<String>> submitItems(final List<? extends Parcelable> list) {
        final MutableLiveData<TData<String>> liveData = new MutableLiveData<>();
        TaskExecutor.getInstance().submit(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                int sort = 2;
                for (Parcelable item : list) {
                    if (item instanceof NoteBook && !isDefaultBook(item)) {
                        ((NoteBook) item).setSort(sort++);
                    }
                }
                markChanged(list);
                saveAll(list);
                TData<String> result = new TData<>();
                result.setResult(1);
                return result;
            }
        }).setCallback(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> data) {
                liveData.postValue(data);
            }

            @Override
            public void onError(Throwable throwable) {
                TData<String> result = new TData<>();
                result.setResult(0);
                result.setMsg(throwable.getMessage());
                liveData.postValue(result);
            }
        });
        return liveData;
    }

    public void setData(List<? extends Parcelable> items) {
        this.items = items;
    }

    /**
     * Puts the list in order, storing renumbered notebooks, before books are added to it.
     */
    public void init() {
        if (items != null) {
            needSync();
        }
    }

    /**
     * Books moved into this list go after its last entry: each gets the next sort value, and is
     * flagged for sync. The caller stores them.
     */
    public void append(List<NoteBook> books) {
        double max = 1;
        if (items != null) {
            for (Parcelable item : items) {
                max = Math.max(max, sortOf(item));
            }
        }
        for (NoteBook book : books) {
            max += 1;
            book.setSort(max);
            book.setCanSync(1);
        }
    }

    private static void markChanged(List<? extends Parcelable> list) {
        for (Parcelable item : list) {
            if (item instanceof NoteBook) {
                ((NoteBook) item).setCanSync(1);
            }
        }
    }

    private static <T> void move(List<T> list, int origin, int target) {
        T item = list.remove(origin);
        list.add(target, item);
    }
}
