/*
 * Opens a notebook chosen by a numeric type from the web page. execute parses type and listType,
 * and loadNoteFolders registers an observer with NoteBookLiveData for that type. On a successful
 * result the observer saves the notebook through NoteBookDao, records its cid in preferences for
 * types 3 and 4, and hands it to openNoteBook, where listType picks the screen. The static helpers
 * give the anonymous observer access to the executor's activity and openNoteBook.
 */
package app.bridge.note;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;

import app.net.Resource2;
import app.datalist.ListRequestCodes;
import note.detail.NoteListFragment;
import app.note.draft.NoteBookDao;
import app.note.launch.NoteBookLiveData;
import app.image3.PreferenceUtils;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_NOTE_FOLDER_BYTYPE")
public class OpenNoteFolderByTypeExecutor extends BaseProtocol {

    public OpenNoteFolderByTypeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            int type = json.optInt("type");
            // listType defaults to 1 when absent; openNoteBook acts only on 1 and 2, so any other
            // value still reaches the load and save but opens no screen.
            int listType = json.optInt("listType", 1);  //0:不处理 1:分享式列表，2:编辑级别
            // A missing or zero type stops here before any load.
            if (type == 0) return;
            loadNoteFolders(type, listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadNoteFolders(final int type, final int listType) {
        NoteBookLiveData liveData = null;
        // The host activity is cast to LifecycleOwner, so it must implement that interface or a
        // ClassCastException is thrown; the observer below handles each resource the load emits.
        liveData.load((LifecycleOwner) activity, type, "", new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                // On failure the resource's own handleError reports the problem; on success the
                // chain below stops silently if the activity is destroyed, the data is null, the
                // result is not 1 or no notebook came back.
                if (resource.isSuccess()) {
                    if (CommonUtils2.isActivityDestroyed(getHostActivity(OpenNoteFolderByTypeExecutor.this))) return;
                    TData<NoteBook> data = resource.data;
                    if (data == null) return;
                    if (data.getResult() == 1) {
                        NoteBook noteBook = data.getData();
                        if (noteBook != null) {
                            ((NoteBookDao) null).forActivity(getNoteBookActivity(OpenNoteFolderByTypeExecutor.this)).save(noteBook);
                            // Types 3 and 4 also store the notebook's cid in preferences under
                            // MY_RESUME_CID and MY_WORKS_CID respectively; other types skip this.
                            if (type == 3) PreferenceUtils.putString(getResumeActivity(OpenNoteFolderByTypeExecutor.this), "MY_RESUME_CID", noteBook.getCid());
                            if (type == 4) PreferenceUtils.putString(getWorksActivity(OpenNoteFolderByTypeExecutor.this), "MY_WORKS_CID", noteBook.getCid());
                            openNoteBookOf(OpenNoteFolderByTypeExecutor.this, noteBook, listType);
                        }
                    }
                } else {
                    resource.handleError();
                }
            }
        });
    }

    /**
     * Static bridge so the anonymous observer can open the notebook on the owning executor; it
     * only forwards to openNoteBook.
     */
    public static void openNoteBookOf(OpenNoteFolderByTypeExecutor owner, NoteBook noteBook, int listType) {
        owner.openNoteBook(noteBook, listType);
    }

    private void openNoteBook(NoteBook noteBook, int listType) {
        // listType 1 opens ShareNoteListActivity with the notebook and requestCode32 as the
        // extraFrom marker; listType 2 hands the notebook to NoteListFragment.launchNoteBook.
        if (listType == 1) {
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBook", noteBook);
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
            activity.startActivity(intent);
        } else if (listType == 2) {
            NoteListFragment.launchNoteBook(activity, noteBook);
        }
    }

    /**
     * This and the three getters below each return the same activity field; they differ only in
     * which call site uses them.
     */
    public static Activity getHostActivity(OpenNoteFolderByTypeExecutor owner) {
        return owner.activity;
    }

    public static Activity getWorksActivity(OpenNoteFolderByTypeExecutor owner) {
        return owner.activity;
    }

    public static Activity getResumeActivity(OpenNoteFolderByTypeExecutor owner) {
        return owner.activity;
    }

    public static Activity getNoteBookActivity(OpenNoteFolderByTypeExecutor owner) {
        return owner.activity;
    }
}
