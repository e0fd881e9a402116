/*
 * Loads shelf data for the UI as LiveData. Each load method starts a BackgroundTask on the shared
 * TaskExecutor and posts the result into a new MediatorLiveData that the caller observes.
 * queryUnclassifiedBooks does the actual content-provider read on the calling thread, and runs
 * inside such a task. Only the application context is kept, so holding the repository does not pin
 * an Activity.
 */
package app.book;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.database.Cursor;

import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.Classify;

import app.book.data.ShelfUris;
import app.database.BaseDatabase;
import app.notes.ClassifyDataSource;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class ShelfRepository {

    public Context context;

    public ShelfRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A null id posts null at once and starts no task. A load error also posts null, so an
     * observer sees the same value for a missing classify and for a failed read.
     */
    public LiveData<Classify> getClassify(final String classifyId) {
        MediatorLiveData<Classify> data = new MediatorLiveData<>();
        if (classifyId == null) {
            data.postValue(null);
        } else {
            final ClassifyDataSource dao = new ClassifyDao(context);
            BackgroundTask<Classify> task = new BackgroundTask<Classify>() {
                @Override
                public Classify doInBackground() {
                    return dao.get(classifyId);
                }
            };
            TaskCallback<Classify> callback = new TaskCallback<Classify>() {
                @Override
                public void onComplete(Classify result) {
                    data.postValue(result);
                }

                @Override
                public void onError(Throwable e) {
                    data.postValue(null);
                }
            };
            TaskExecutor.getInstance().execute(task).subscribe(callback);
        }
        return data;
    }

    public LiveData<List<Book>> loadUnclassifiedBooks() {
        final MediatorLiveData<List<Book>> liveData = new MediatorLiveData<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<List<Book>>() {
            @Override
            public List<Book> doInBackground() {
                return queryUnclassifiedBooks();
            }
        }).subscribe(new TaskCallback<List<Book>>() {
            @Override
            public void onComplete(List<Book> result) {
                liveData.postValue(result);
            }

            @Override
            public void onError(Throwable e) {
                // On failure observers receive an empty list, not null.
                liveData.postValue(new ArrayList<Book>());
            }
        });
        return liveData;
    }

    /**
     * Blocking read of the shelf rows whose classify column is NULL, sorted by orderBy descending
     * with updateTime descending breaking ties. SqliteShelfDao.BOOK_INFO_MAPPER turns the rows
     * into Books.
     */
    public List<Book> queryUnclassifiedBooks() {
        List<Book> data = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ShelfUris.getUri(),
                null, "classify IS NULL", null,
                "t_shelf.orderBy desc,t_shelf.updateTime desc");
        new BaseDatabase().query(data, cursor, SqliteShelfDao.BOOK_INFO_MAPPER);
        return data;
    }

}
