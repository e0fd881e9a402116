/*
 * Turns a resource shared from the page into a new note and lets the user pick a notebook to save
 * it in. handle parses the JSON into a NoteInfo on a background task. On completion, the note's
 * transInfo string is parsed back into an Attachment, and openNoteBookSelector starts the notebook
 * picker for a result. The note reaches the picker through a sticky DataHolder and the attachment
 * through the Bundle. onActivityResult reacts only to the picker's request code together with a
 * successful result.
 */
package app.bridge.note;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.image3.ParcelUtil;
import app.util2.StringUtils3;
import app.attachment.AttachmentParser;
import app.attachment.AttachmentTitleHelper;
import app.util2.ToastUtils2;
import app.imaging.GsonProvider;
import app.datalist.ListRequestCodes;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
@Protocol(name = "CLIENT_SAVE_OTHERRESOURCE_NOTE")
public class SaveOtherResourceNoteHandler extends BaseProtocol {

    public SaveOtherResourceNoteHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(final String data) {
        // Blank input is ignored before any background work starts.
        if (StringUtils3.isBlank(data)) {
            return;
        }

        TaskExecutor.getInstance().execute(new BackgroundTask<NoteInfo>() {
            @Override
            public NoteInfo doInBackground() {
                return parseNoteInfo(data);
            }
        })
                .subscribe(new TaskCallback<NoteInfo>() {
                    @Override
                    public void onComplete(NoteInfo noteInfo) {
                        // A null result means parseNoteInfo failed, so the picker is not opened
                        // and nothing else happens.
                        if (noteInfo != null) {
                            // transInfo holds the Gson string written in parseNoteInfo; it is
                            // turned back into an Attachment here for the selector's Bundle.
                            Attachment transInfo = AttachmentParser.parseAttachment(noteInfo.getTransInfo());
                            openNoteBookSelector(noteInfo, transInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable th) {

                    }
                });
    }

    private void openNoteBookSelector(NoteInfo noteInfo, Attachment transInfo) {
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSave", true);
        // The cast requires the activity to implement LifecycleOwner. The holder is marked sticky,
        // and only its id goes into the Bundle, not the NoteInfo itself.
        DataHolder holder = DataHolder.of((LifecycleOwner) activity, NoteInfo.class);
        String cid = holder.setData(ParcelUtil.copyParcelable(noteInfo)).setSticky(true).getId();
        bundle.putString("_data_holder_id_sel_person", cid);
        bundle.putParcelable("attachment", transInfo);
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode1);
        // The whole Bundle travels to the picker as a single "args" extra.
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_SAVE_NOTE);
    }

    public static final int REQUEST_SAVE_NOTE = 65289;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first. The branch below acts only on this handler's
        // request code with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SAVE_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils2.show(activity, "");
            }
        }
    }

    /**
     * Builds a NoteInfo from the page's JSON, reading title, attachment, content, rtf_content,
     * transInfo and imgs. It returns null when JSON or Gson parsing fails before the note is
     * created. Optional parts that are missing or empty (attachments, transInfo, images) stay null
     * on the note.
     */
    private NoteInfo parseNoteInfo(String data) {
        NoteInfo noteInfo = null;
        try {
            JSONObject json = new JSONObject(data);
            String title = json.optString("title");
            ArrayList<Attachment> attachmentList = null;

            JSONArray attachment = json.optJSONArray("attachment");
            if (attachment != null && attachment.length() > 0) {
                // AttachmentParser takes a string, so the array is serialized again first; imgs
                // below is handled the same way before Gson reads it.
                String thumbs = attachment instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(attachment) : attachment.toString();
                attachmentList = AttachmentParser.parseAttachmentList(thumbs);
            }

            String content = json.optString("content");
            String rtf_content = json.optString("rtf_content");

            Attachment trans = null;
            JSONObject transObj = json.optJSONObject("transInfo");
            if (transObj != null) {
                trans = AttachmentParser.fromJsonObject(transObj);
            }

            ArrayList<NoteImage> noteImageList = null;
            JSONArray imgs = json.optJSONArray("imgs");
            if (imgs != null && imgs.length() > 0) {
                Gson gson = GsonProvider.getGson();
                String imgJson = imgs instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(imgs) : imgs.toString();
                noteImageList = gson.fromJson(imgJson, new TypeToken<ArrayList<NoteImage>>() {
                }.getType());
            }

            noteInfo = new NoteInfo();
            // Each parsed note gets a fresh random cid, which is reused as the EditorData id below
            // so both carry the same id.
            noteInfo.setCid(UUID.randomUUID().toString());
            noteInfo.setIsRtf(1);
            noteInfo.setTitle(title);
            noteInfo.setContent(content);
            if (trans != null) {
                noteInfo.setTransInfo(GsonProvider.getGson().toJson(trans));
            }
            noteInfo.setAttachment(attachmentList);
            noteInfo.setImgs(noteImageList);
            noteInfo.setCreateTime(System.currentTimeMillis());
            noteInfo.setEditStatus(3);
            // Only non-empty attachment titles are kept, e.g. three attachments where one has no
            // title give a two-element array. If no attachment has a title, attachTitles is left
            // unset.
            if (attachmentList != null && !attachmentList.isEmpty()) {
                JSONArray titleArray = new JSONArray();
                for (int i = 0; i < attachmentList.size(); i++) {
                    Attachment attachment1 = attachmentList.get(i);
                    String attachTitle = AttachmentTitleHelper.getTitle(attachment1);
                    if (!TextUtils.isEmpty(attachTitle)) {
                        titleArray.put(attachTitle);
                    }
                }
                if (titleArray.length() > 0) {
                    noteInfo.setAttachTitles(NBSJSONArrayInstrumentation.toString(titleArray));
                }
            }
            EditorData editorData = new EditorData();
            editorData.setId(noteInfo.getCid());
            editorData.setTitle(title);
            editorData.setAttachmentList(attachmentList);
            // The editor data gets rtf_content as its content and the plain content as
            // noteContent, while the note itself keeps only the plain content.
            editorData.setContent(rtf_content);
            editorData.setNoteContent(content);
            noteInfo.setEditorData(editorData);
            // Creator fields come from the account that is current when the background task runs.
            noteInfo.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
            noteInfo.setCreaterName(AccountManager.getInstance().getCurrentAccount().getName());
            noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return noteInfo;
    }
}
