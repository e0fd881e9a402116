/*
 * Writes the outcome of a video upload into the stored note that owns it, running on the
 * background executor through syncNoteVideo. Attachments from requestCode43 are read and saved
 * through NoteDraftDao, all others through NoteDao. Each side has a failed branch that only marks
 * the matching video with status 2, and a success branch that copies the cloud identifiers in.
 * After saving, follow-up work is posted to the main handler: a draft sync, a notebook refresh, or
 * a retry task that completes the upload in memory.
 */
package app.attachment.videoupload;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.note.Note;

import app.datalist.ListRequestCodes;
import app.attachment.menu.NoteDraftManager;
import app.note.draft.NoteDao;
import app.note.draft.NoteDraftDao;
import d.g.w.n1.sync.NoteManager;
import app.live.HtmlEditorManager;
import app.base2.task.TaskCallback;

import java.util.ArrayList;

public final class NoteVideoSyncTask implements Runnable {

    public final UploadAttachment uploadAttachment;
    /**
     * Chooses between marking the stored video with status 2 and copying the upload results into
     * it.
     */
    public final boolean isFailed;
    public final AttVideo atchVideo;
    /**
     * Written into the stored video's type on success.
     */
    public final String deviceName;

    public NoteVideoSyncTask(UploadAttachment uploadAttachment, boolean isFailed, AttVideo atchVideo, String deviceName) {
        this.uploadAttachment = uploadAttachment;
        this.isFailed = isFailed;
        this.atchVideo = atchVideo;
        this.deviceName = deviceName;
    }

    @Override
    public void run() {
        // The request code picks the storage: NoteDraftDao with updateTopicAttachment, or NoteDao
        // with updateNoteAttachment.
        if (uploadAttachment.getFrom() == ListRequestCodes.requestCode43) {
            if (isFailed) {
                // The upload attachment's id is the owning note's cid; with no note found nothing
                // is marked and nothing is posted.
                final Note note = NoteDraftDao.getInstance(VideoUploadManager.getContext()).findByCid(uploadAttachment.getId());
                if (note != null) {
                    ArrayList<Attachment> attachments = note.getAttachment();
                    if (attachments != null) {
                        // Only the first type-29 attachment whose local file path equals the
                        // uploaded video's path is changed; the loop breaks right after it.
                        for (int i = 0; i < attachments.size(); i++) {
                            Attachment att = attachments.get(i);
                            if (att.getAttachmentType() == 29) {
                                AttVideo attVideo = att.getAtt_video();
                                if (attVideo != null && TextUtils.equals(attVideo.getFile_path(), atchVideo.getFile_path())) {
                                    // Status 2 is set on the stored copy here and, below, on the
                                    // upload attachment's own video before it is written into the
                                    // editor data, so both carry the same status.
                                    attVideo.setStatus(2);
                                    note.setAttachment(attachments);
                                    // Notes without editor data keep only the attachment list
                                    // change; otherwise the editor content is rebuilt from the
                                    // upload attachment and stored back on the note.
                                    if (note.getEditorData() != null) {
                                        Attachment src = uploadAttachment.getAttachment();
                                        src.getAtt_video().setStatus(2);
                                        note.setEditorData(HtmlEditorManager.getInstance(VideoUploadManager.getContext()).updateTopicAttachment(note.getEditorData().getId(), src));
                                    }
                                    // The save finishes on this background thread before the draft
                                    // sync is posted.
                                    NoteDraftDao.getInstance(VideoUploadManager.getContext()).saveNote(note);
                                    // Draft syncing is posted to the main handler rather than run
                                    // on this thread.
                                    VideoUploadManager.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            NoteDraftManager.getInstance(VideoUploadManager.getContext()).syncNote(note.getCid());
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // Same lookup as the failed branch, but the stored video is pointed at the
                // uploaded cloud file.
                final Note note = NoteDraftDao.getInstance(VideoUploadManager.getContext()).findByCid(uploadAttachment.getId());
                if (note != null && note.getAttachment() != null) {
                    ArrayList<Attachment> attachments = note.getAttachment();
                    if (!attachments.isEmpty()) {
                        for (int i = 0; i < attachments.size(); i++) {
                            Attachment att = attachments.get(i);
                            if (att.getAttachmentType() == 29) {
                                AttVideo attVideo = att.getAtt_video();
                                // The match works because the uploaded video still holds its local
                                // path here; only applyVideoUpload clears it.
                                if (attVideo != null && TextUtils.equals(att.getAtt_video().getFile_path(), atchVideo.getFile_path())) {
                                    // Cloud fields come from the uploaded video: url and objectId
                                    // are cleared and objectId2 carries the cloud object id, as
                                    // uploadVideoToCloud set them.
                                    attVideo.setResid(atchVideo.getResid());
                                    attVideo.setUrl(null);
                                    attVideo.setObjectId(null);
                                    attVideo.setObjectId2(atchVideo.getObjectId2());
                                    attVideo.setType(deviceName);
                                    // Clearing the local path means this stored video no longer
                                    // matches this lookup, and enqueueVideo and enqueueUpload skip
                                    // videos with no path or with objectId2 set.
                                    attVideo.setFile_path(null);
                                    attVideo.setCoverUrl(atchVideo.getCoverUrl());
                                    attVideo.setFileLength(atchVideo.getFileLength());
                                    attVideo.setVideoLength(atchVideo.getVideoLength());
                                    attVideo.setCreateTime(atchVideo.getCreateTime());
                                    att.setAtt_video(attVideo);
                                    note.setAttachment(attachments);
                                    if (note.getEditorData() != null) {
                                        // When called from uploadVideoToCloud, the upload
                                        // attachment's video already carries the cloud fields, so
                                        // the editor data gets the uploaded state.
                                        note.setEditorData(HtmlEditorManager.getInstance(VideoUploadManager.getContext()).updateTopicAttachment(note.getEditorData().getId(), uploadAttachment.getAttachment()));
                                    }
                                    NoteDraftDao.getInstance(VideoUploadManager.getContext()).saveNote(note);
                                    VideoUploadManager.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            NoteDraftManager.getInstance(VideoUploadManager.getContext()).syncNote(note.getCid());
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // No stored note or no attachment list: the upload is completed in memory
                    // only, through RetryUploadTask. A note whose list has no matching video gets
                    // no follow-up on this side.
                    VideoUploadManager.getMainHandler().post(new RetryUploadTask(this));
                }
            }
        } else {
            // The NoteDao side has the same two branches, reading with getNote and writing with
            // saveNoteDefault.
            if (isFailed) {
                final Note note = NoteDao.getInstance(VideoUploadManager.getContext()).getNote(uploadAttachment.getId());
                if (note != null) {
                    ArrayList<Attachment> attachments = note.getAttachment();
                    if (attachments != null) {
                        for (int i = 0; i < attachments.size(); i++) {
                            Attachment att = attachments.get(i);
                            if (att.getAttachmentType() == 29) {
                                AttVideo attVideo = att.getAtt_video();
                                if (attVideo != null && TextUtils.equals(attVideo.getFile_path(), atchVideo.getFile_path())) {
                                    attVideo.setStatus(2);
                                    note.setAttachment(attachments);
                                    if (note.getEditorData() != null) {
                                        Attachment src = uploadAttachment.getAttachment();
                                        src.getAtt_video().setStatus(2);
                                        // Here updateNoteAttachment is used where the NoteDraftDao
                                        // side uses updateTopicAttachment.
                                        note.setEditorData(HtmlEditorManager.getInstance(VideoUploadManager.getContext()).updateNoteAttachment(note.getEditorData().getId(), src));
                                    }
                                    NoteDao.getInstance(VideoUploadManager.getContext()).saveNoteDefault(note);
                                    // The notebook for the note's cid is refreshed on the main
                                    // thread with no callback; this failed path does not complete
                                    // the upload in memory.
                                    VideoUploadManager.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            NoteManager.getInstance(VideoUploadManager.getContext()).updateNoteBook(note.getCid(), (TaskCallback) null);
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // The posted flag makes each outcome end in completing the upload: a match posts
                // NoteCoverRefreshTask, anything else RetryNoteSyncTask.
                final Note note = NoteDao.getInstance(VideoUploadManager.getContext()).getNote(uploadAttachment.getId());
                String id = uploadAttachment.getId();
                boolean posted = false;
                if (note != null && note.getAttachment() != null) {
                    ArrayList<Attachment> attachments = note.getAttachment();
                    if (!attachments.isEmpty()) {
                        for (int i = 0; i < attachments.size(); i++) {
                            Attachment att = attachments.get(i);
                            if (att.getAttachmentType() == 29) {
                                AttVideo attVideo = att.getAtt_video();
                                if (attVideo != null && TextUtils.equals(att.getAtt_video().getFile_path(), atchVideo.getFile_path())) {
                                    attVideo.setResid(atchVideo.getResid());
                                    attVideo.setUrl(null);
                                    attVideo.setObjectId(null);
                                    attVideo.setObjectId2(atchVideo.getObjectId2());
                                    attVideo.setType(deviceName);
                                    attVideo.setFile_path(null);
                                    attVideo.setCoverUrl(atchVideo.getCoverUrl());
                                    attVideo.setFileLength(atchVideo.getFileLength());
                                    attVideo.setVideoLength(atchVideo.getVideoLength());
                                    attVideo.setCreateTime(atchVideo.getCreateTime());
                                    att.setAtt_video(attVideo);
                                    note.setAttachment(attachments);
                                    if (note.getEditorData() != null) {
                                        note.setEditorData(HtmlEditorManager.getInstance(VideoUploadManager.getContext()).updateNoteAttachment(note.getEditorData().getId(), uploadAttachment.getAttachment()));
                                    }
                                    // The save returns before the refresh task is posted, so the
                                    // notebook refresh follows the write.
                                    NoteDao.getInstance(VideoUploadManager.getContext()).saveNoteDefault(note);
                                    // NoteCoverRefreshTask refreshes the notebook and then calls
                                    // completeVideoUpload, which clears the local path and drops
                                    // the entry from the queue.
                                    VideoUploadManager.getMainHandler().post(new NoteCoverRefreshTask(this, note));
                                    posted = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Reached when the note has an attachment list but nothing in it matches,
                    // including an empty list.
                    if (!posted) {
                        VideoUploadManager.getMainHandler().post(new RetryNoteSyncTask(this));
                    }
                } else {
                    // No note or no attachment list: the upload is completed in memory without
                    // writing any note.
                    VideoUploadManager.getMainHandler().post(new RetryNoteSyncTask(this));
                }
            }
        }
    }
}
