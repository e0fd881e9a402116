/*
 * Writes the result of a voice upload back into the stored note that owns it, and runs on the
 * upload executor. attachment.getFrom() picks the store: requestCode43 reads and saves through
 * NoteDraftDao and then syncs through NoteDraftManager, while any other value uses NoteDao and
 * NoteManager. With statusOnly set, the matching voice only gets status 2. Otherwise it takes
 * objectId2 and type from the uploaded voice and loses its url, objectId and local path. The match
 * is the first type-26 attachment whose voice has the same local path; without a match nothing is
 * saved, and follow-up work is posted to the main handler after saving.
 */
package app.attachment.videoupload;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.note.Note;

import app.base2.task.TaskCallback;
import app.live.HtmlEditorManager;
import app.datalist.ListRequestCodes;
import app.attachment.menu.NoteDraftManager;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import d.g.w.n1.sync.NoteManager;

import java.util.ArrayList;

public final class VoiceUpdateTask implements Runnable {
    /**
     * The uploaded recording: its local path finds the matching attachment, and in a full update
     * its objectId2 and type are copied into the note.
     */
    public final AttVoice voice;
    /**
     * VoiceUploadManager passes true when the local file is missing and false after a successful
     * upload.
     */
    public final boolean statusOnly;
    /**
     * getFrom selects the store, getId is the cid used to look up the note, and getAttachment is
     * what goes into the editor data.
     */
    public final UploadAttachment attachment;

    public VoiceUpdateTask(UploadAttachment uploadAttachment, boolean onlyUpdateStatus, AttVoice attVoice) {
        this.attachment = uploadAttachment;
        this.statusOnly = onlyUpdateStatus;
        this.voice = attVoice;
    }

    public void run() {
        if (attachment.getFrom() == ListRequestCodes.requestCode43) {
            if (statusOnly) {
                // Drafts are looked up by cid; if no draft is found, the status-only run ends with
                // no fallback.
                final Note note = NoteDraftDao.getInstance(VoiceUploadManager.getContext()).findByCid(attachment.getId());
                if (note != null) {
                    ArrayList<Attachment> atts = note.getAttachment();
                    boolean found = false;
                    for (Attachment att : atts) {
                        if (att.getAttachmentType() != 26) {
                            continue;
                        }
                        AttVoice attVoice = att.getAtt_voice();
                        if (attVoice == null) {
                            continue;
                        }
                        // TextUtils.equals also counts two null paths as equal.
                        if (TextUtils.equals(att.getAtt_voice().getLocal_Path(), voice.getLocal_Path())) {
                            // Status 2 is set on the stored voice object in place, and the same
                            // value goes onto the upload attachment's voice below so the editor
                            // data carries it too.
                            att.getAtt_voice().setStatus(2);
                            found = true;
                            break;
                        }
                    }
                    // 没有对应的录音时不更新
                    if (!found) {
                        return;
                    }
                    // The list was edited in place; setting it back makes sure the note holds the
                    // changed list when it is saved.
                    note.setAttachment(atts);
                    // Editor data is rewritten only when the note has some: draft branches use
                    // updateTopicAttachment and the other branches use updateNoteAttachment.
                    if (note.getEditorData() != null) {
                        Attachment uploadFileAtt = attachment.getAttachment();
                        uploadFileAtt.getAtt_voice().setStatus(2);
                        note.setEditorData(HtmlEditorManager.getInstance(VoiceUploadManager.getContext()).updateTopicAttachment(note.getEditorData().getId(), uploadFileAtt));
                    }
                    // Saving before the post means syncNote, which receives only the cid, runs
                    // after the draft is stored.
                    NoteDraftDao.getInstance(VoiceUploadManager.getContext()).saveNote(note);
                    // The sync runs on the main thread, not on this executor thread.
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            NoteDraftManager.getInstance(VoiceUploadManager.getContext()).syncNote(note.getCid());
                        }
                    });
                }
            } else {
                Note note1 = NoteDraftDao.getInstance(VoiceUploadManager.getContext()).findByCid(attachment.getId());
                attachment.getId();
                // With no draft for this cid, VoiceRetryTask passes the voice to attachVoice,
                // which reports onUploadSuccess to listeners even though no note was saved.
                if (note1 != null) {
                    final Note note = note1;
                    ArrayList<Attachment> atts = note.getAttachment();
                    // Unlike the status-only branch, a null or empty list ends the run here
                    // without saving.
                    if (atts == null || atts.isEmpty()) {
                        return;
                    }
                    boolean found = false;
                    for (Attachment att : atts) {
                        if (att.getAttachmentType() != 26) {
                            continue;
                        }
                        AttVoice attVoice = att.getAtt_voice();
                        if (attVoice == null) {
                            continue;
                        }
                        if (TextUtils.equals(att.getAtt_voice().getLocal_Path(), voice.getLocal_Path())) {
                            // objectId2 and type come from the uploaded voice; once objectId2 is
                            // set, enqueueVoice and uploadPending skip this recording.
                            attVoice.setUrl(null);
                            attVoice.setObjectId(null);
                            attVoice.setObjectId2(voice.getObjectId2());
                            attVoice.setType(voice.getType());
                            // 防止录音重复上传
                            attVoice.setLocal_Path(null);
                            att.setAtt_voice(attVoice);
                            found = true;
                            break;
                        }
                    }
                    // 没有对应的录音时不更新
                    if (!found) {
                        return;
                    }
                    note.setAttachment(atts);
                    if (note.getEditorData() != null) {
                        // The upload attachment needs no change here: before submitting this task,
                        // the manager wrote objectId2 and type onto the same voice object this
                        // attachment holds.
                        Attachment uploadFileAtt = attachment.getAttachment();
                        note.setEditorData(HtmlEditorManager.getInstance(VoiceUploadManager.getContext()).updateTopicAttachment(note.getEditorData().getId(), uploadFileAtt));
                    }
                    NoteDraftDao.getInstance(VoiceUploadManager.getContext()).saveNote(note);
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            NoteDraftManager.getInstance(VoiceUploadManager.getContext()).syncNote(note.getCid());
                        }
                    });
                } else {
                    // 本地没有对应笔记时，直接将录音回写到附件
                    VoiceUploadManager.getMainHandler().post(new VoiceRetryTask(VoiceUpdateTask.this));
                }
            }
        } else {
            if (statusOnly) {
                // Notes other than drafts are read through NoteDao.getNote with the same cid.
                final Note note = NoteDao.getInstance(VoiceUploadManager.getContext()).getNote(attachment.getId());
                if (note != null) {
                    ArrayList<Attachment> atts = note.getAttachment();
                    boolean found = false;
                    for (Attachment att : atts) {
                        if (att.getAttachmentType() != 26) {
                            continue;
                        }
                        AttVoice attVoice = att.getAtt_voice();
                        if (attVoice == null) {
                            continue;
                        }
                        if (TextUtils.equals(att.getAtt_voice().getLocal_Path(), voice.getLocal_Path())) {
                            att.getAtt_voice().setStatus(2);
                            found = true;
                            break;
                        }
                    }
                    // 没有对应的录音时不更新
                    if (!found) {
                        return;
                    }
                    note.setAttachment(atts);
                    if (note.getEditorData() != null) {
                        Attachment uploadFileAtt = attachment.getAttachment();
                        uploadFileAtt.getAtt_voice().setStatus(2);
                        note.setEditorData(HtmlEditorManager.getInstance(VoiceUploadManager.getContext()).updateNoteAttachment(note.getEditorData().getId(), uploadFileAtt));
                    }
                    // Non-draft notes are saved with saveNoteDefault instead of saveNote.
                    NoteDao.getInstance(VoiceUploadManager.getContext()).saveNoteDefault(note);
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The notebook refresh is posted with a null callback, so its result
                            // is not observed here.
                            NoteManager.getInstance(VoiceUploadManager.getContext()).updateNoteBook(note.getCid(), (TaskCallback) null);
                        }
                    });
                }
            } else {
                Note note1 = NoteDao.getInstance(VoiceUploadManager.getContext()).getNote(attachment.getId());
                attachment.getId();
                // Without a note, VoiceFallbackTask applies the voice to the upload attachment on
                // the main thread.
                if (note1 != null) {
                    final Note note = note1;
                    ArrayList<Attachment> atts = note.getAttachment();
                    if (atts == null || atts.isEmpty()) {
                        return;
                    }
                    boolean found = false;
                    for (Attachment att : atts) {
                        if (att.getAttachmentType() != 26) {
                            continue;
                        }
                        AttVoice attVoice = att.getAtt_voice();
                        if (attVoice == null) {
                            continue;
                        }
                        if (TextUtils.equals(att.getAtt_voice().getLocal_Path(), voice.getLocal_Path())) {
                            attVoice.setUrl(null);
                            attVoice.setObjectId(null);
                            attVoice.setObjectId2(voice.getObjectId2());
                            attVoice.setType(voice.getType());
                            // 防止录音重复上传
                            attVoice.setLocal_Path(null);
                            att.setAtt_voice(attVoice);
                            found = true;
                            break;
                        }
                    }
                    // 没有对应的录音时不更新
                    if (!found) {
                        return;
                    }
                    note.setAttachment(atts);
                    if (note.getEditorData() != null) {
                        Attachment uploadFileAtt = attachment.getAttachment();
                        note.setEditorData(HtmlEditorManager.getInstance(VoiceUploadManager.getContext()).updateNoteAttachment(note.getEditorData().getId(), uploadFileAtt));
                    }
                    NoteDao.getInstance(VoiceUploadManager.getContext()).saveNoteDefault(note);
                    // Unlike the draft branch, the posted task both refreshes the notebook and
                    // passes the voice to attachVoice, so listeners also get onUploadSuccess.
                    VoiceUploadManager.getMainHandler().post(new NoteVoiceRefreshTask(VoiceUpdateTask.this, note));
                } else {
                    // 本地没有对应笔记时，直接将录音回写到附件
                    VoiceUploadManager.getMainHandler().post(new VoiceFallbackTask(VoiceUpdateTask.this));
                }
            }
        }
    }

}
