/*
 * Lets the web page pick notes and notebooks and receive them as JSON. execute reads selection
 * options into the canSelectFile and onlyCanSelectOne fields and starts NoteListFragment in choice
 * mode for REQUEST_CODE_SELECT. onActivityResult fetches the selection through DataHolder, and
 * buildSelectedNotesJson turns it into the JSON handed to callback. The fields carry the options
 * from execute to the later result, so the last execute call decides whether notebooks are kept.
 */
package app.bridge.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.datalist.ListRequestCodes;
import note.detail.NoteListFragment;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SELECT_NOTE")
public class SelectNoteExecutor extends BaseProtocol {

    public static final String LINK_KEY = "link";
    public static final String NAME_KEY = "name";
    /**
     * Masking with 0xffff keeps the low 16 bits, so the code always lies between 0 and 65535.
     */
    public static final int REQUEST_CODE_SELECT = ("CLIENT_SELECT_NOTE".hashCode() + 1) & 0xffff;
    /**
     * Fields rather than locals because buildSelectedNotesJson reads canSelectFile when the result
     * arrives; they are not reset, so blank or invalid params keep the previous call's values.
     */
    public int canSelectFile = 1;
    public int onlyCanSelectOne = 0;

    public SelectNoteExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        Intent intent = new Intent(activity, NoteListFragment.class);
        if (!StringUtils3.isBlank(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                canSelectFile = jsonObject.optInt("canSelectFile", 1);
                onlyCanSelectOne = jsonObject.optInt("onlyCanSelectOne", 0);
                // The extra is true only for 1, and it is set only when params parse.
                intent.putExtra("onlyCanSelectOne", onlyCanSelectOne == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("choiceModel", true);
        // canSelectFile 0 marks the list with requestCode32 and also makes buildSelectedNotesJson
        // drop any notebooks.
        if (canSelectFile == 0) {
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode32);
        }
        startForResult(intent, REQUEST_CODE_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results send nothing to the page.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK && data != null) {
            String dataHolderId = data.getStringExtra("_note_data_holder_id");
            ArrayList<Parcelable> dataList = new ArrayList<>();
            // A blank id, an absent holder or null data each leave dataList empty, which becomes
            // an empty string for the callback.
            if (!StringUtils3.isBlank(dataHolderId)) {
                DataHolder dataHolder = DataHolder.get(dataHolderId, SelectNoteData.class);
                if (dataHolder != null) {
                    SelectNoteData selectNoteData = (SelectNoteData) dataHolder.getData();
                    if (selectNoteData != null) {
                        dataList.addAll(selectNoteData);
                    }
                }
            }
            String json = buildSelectedNotesJson(dataList);
            callback(json);
        }
    }

    private String buildSelectedNotesJson(List<Parcelable> dataList) {
        // Null or empty input returns "" rather than an object with an empty array.
        if (dataList == null || dataList.isEmpty()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (Parcelable in : dataList) {
                // Note and NoteInfo entries are both handled as Note; NoteInfo ones also carry the
                // creator's name and id.
                if (in instanceof Note || in instanceof NoteInfo) {
                    Note note = (Note) in;
                    JSONObject child = new JSONObject();
                    child.put("name", note.getNoteTitle(activity));
                    child.put("link", String.format("https://notes.example/share/%s?t=3", note.getCid()));
                    child.put("title", note.getTitle());
                    child.put("noteCid", note.getCid());
                    child.put("shareUrl", note.getShareUrl());
                    if (note instanceof NoteInfo) {
                        NoteInfo noteInfo = (NoteInfo) note;
                        child.put("createrName", noteInfo.getCreaterName());
                        child.put("createrId ", noteInfo.getCreaterId());
                    }
                    jsonArray.put(child);
                } else if (in instanceof NoteBook) {
                    // Notebooks count only when canSelectFile is not 0; with 0, a pick of two
                    // notes and one notebook yields a two-entry array.
                    if (canSelectFile != 0) {
                        NoteBook noteFile = (NoteBook) in;
                        JSONObject child = new JSONObject();
                        child.put("cid", noteFile.getCid());
                        child.put("introduce", noteFile.getIntroduce());
                        // isNoteFile 1 marks notebook entries, which carry cid, apart from note
                        // entries, which carry noteCid.
                        child.put("isNoteFile", 1);
                        child.put("name", noteFile.getName());
                        child.put("openedState", noteFile.getOpenedState());
                        jsonArray.put(child);
                    }
                }
            }
            // selectInfo holds the array as a JSON string, not a nested array, so the page has to
            // parse it a second time.
            jsonObject.put("selectInfo", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put throws inside the loop, selectInfo is never set and the result is "{}".
        return jsonObject.toString();
    }
}
