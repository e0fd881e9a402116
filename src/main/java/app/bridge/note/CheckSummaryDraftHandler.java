/*
 * Tells the page how many category drafts are stored locally. handle queries the draft store on a
 * background task and observes the result with the activity as lifecycle owner. It then replies
 * with the count.
 */
package app.bridge.note;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import java.util.List;

import app.note.draft.NoteDraftDao;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_CHECK_SUMMARY_DRAFT")
public class CheckSummaryDraftHandler extends BaseProtocol {

    public NoteDraftDao draftStore;

    public CheckSummaryDraftHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
        draftStore = NoteDraftDao.getInstance(activity);
    }

    @Override
    public void handle(String data) {
            TaskExecutor.getInstance().execute(new BackgroundTask<List<Note>>() {
                @Override
                public List<Note> doInBackground() {
                    return draftStore.listCategoryDrafts();
                }
            }).observe((LifecycleOwner) activity, new TaskCallback<List<Note>>() {
                @Override
                public void onComplete(List<Note> notes) {
                    int count = 0;
                    if (notes != null && !notes.isEmpty()) {
                        count = notes.size();
                    }
                    // Unlike the note draft check, this sends the count itself, e.g. three drafts
                    // give {"has_draft":3}. A null or empty list gives 0.
                    sendResult("{\"has_draft\":" + count + "}");
                }

                @Override
                public void onError(Throwable th) {

                }
            });
        }
}
