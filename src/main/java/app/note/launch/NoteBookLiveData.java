package app.note.launch;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.net.ApiClient;
import app.net.Resource2;
import app.note.remote.NotebookApi;

/**
 * Loads notebooks from the server for the note launch paths: the fixed notebook of a type, the
 * reading notebook of a course chapter and the default notebooks. Results arrive only while the
 * owner is active.
 */
public class NoteBookLiveData {

    private static NotebookApi api() {
        return ApiClient.create(NotebookApi.noteUrl, true).createService(NotebookApi.class);
    }

    private static String puid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    /**
     * Loads the fixed notebook of the type; a loaded notebook is remembered as that type's default.
     */
    public static void loadNoteBook(final LifecycleOwner owner, final int type, String tag,
                                    final Observer<Resource2<TData<NoteBook>>> callback) {
        api().getFixedNotebook(puid(), type, tag).observe(owner, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                if (resource != null && resource.isSuccess() && resource.data != null
                        && resource.data.getResult() == 1 && resource.data.getData() != null
                        && owner instanceof Context) {
                    DefaultNoteBookProvider.setNoteBookCid((Context) owner, type, resource.data.getData().getCid());
                }
                if (callback != null) {
                    callback.onChanged(resource);
                }
            }
        });
    }

    public void load(LifecycleOwner owner, int type, String tag, Observer<Resource2<TData<NoteBook>>> callback) {
        loadNoteBook(owner, type, tag, callback);
    }

    public static void loadReadingNoteBook(LifecycleOwner owner, String courseId, String classId, String chapterId,
                                           int from, String noteId, final Observer<Resource2<TData<String>>> callback) {
        api().getReadingNotebook(puid(), courseId, classId, chapterId, from, noteId)
                .observe(owner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (callback != null) {
                            callback.onChanged(resource);
                        }
                    }
                });
    }

    /**
     * Loads the account's default notebooks; the observer gets the list once the load succeeded.
     */
    public static void observe(LifecycleOwner owner, final Observer<TDataList<NoteBook>> observer) {
        api().getDefaultNotebooks(puid()).observe(owner, new Observer<Resource2<TDataList<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<NoteBook>> resource) {
                if (resource != null && resource.isSuccess() && resource.data != null) {
                    observer.onChanged(resource.data);
                }
            }
        });
    }
}
