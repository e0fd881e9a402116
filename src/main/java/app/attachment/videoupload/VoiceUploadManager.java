/*
 * Queues voice attachments of type 26 for cloud upload and reports progress and results to a
 * static set of listeners. Callers add work through addVoiceAttachment, enqueueVoice, enqueueAll
 * or enqueueWithCallback. These skip voices that already have objectId2, or that are still waiting
 * in the queue under the same local path, from and id, then append to uploadQueue and call
 * uploadPending. uploadPending starts one CloudUploadManager upload per file; on success it stores
 * the returned object id on the voice, writes it into the note through VoiceUpdateTask or applies
 * it directly, and drops the entry from the queue. Context, queue, listeners, executor and handler
 * are all static and shared by every instance.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.gartetor.loader.Result;

import app.base2.util.StringUtils2;
import app.cloud.audio.UploadCallback;
import cloud.belrafen.upload.CloudUploadManager;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.attachment.UploadAttachmentListener;
import note.detail.CreateNoteEditorFragment;
import app.note.event.NoteChangedEvent;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;

/**
 * 异步处理录音附件上传
 */
public class VoiceUploadManager {
    /**
     * Set by each constructor call, so getContext returns null until an instance exists.
     */
    public static Context context;
    public static VoiceUploadManager instance;
    /**
     * An entry stays until its upload succeeds, its file is found missing, or clearQueue runs;
     * entries whose upload failed stay here with isUploaded 1.
     */
    public static ArrayList<UploadAttachment> uploadQueue = new ArrayList<>();

    public static VoiceUploadManager getInstance(Context context) {
        if (instance == null) {
            // Holds the application context so the static field does not keep an activity alive.
            instance = new VoiceUploadManager(context.getApplicationContext());
        }

        return instance;
    }

    public VoiceUploadManager(Context context) {
        VoiceUploadManager.context = context;
    }

    /**
     * CopyOnWriteArraySet lets a listener remove itself while the set is being iterated, as the
     * wrapper in enqueueWithCallback does, without a ConcurrentModificationException.
     */
    public static Set<UploadAttachmentListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(UploadAttachmentListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs VoiceUpdateTask off the main thread.
     */
    public static Executor uploadExecutor = ThreadPools.getExecutor(99);
    /**
     * Main-looper handler that VoiceUpdateTask uses to post its follow-up work.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Wraps the caller's callback in a listener that only forwards events for this exact object
     * (identity, not equality). Note that removeListener(callback) removes the caller's object;
     * the wrapper also removes itself from the static set on its terminal events.
     */
    public void enqueueWithCallback(final UploadAttachment target, final UploadAttachmentListener callback) {
        // With a null callback this is the same as enqueueVoice.
        if (callback != null) {
            addListener(new UploadAttachmentListener() {
                @Override
                public void onUploadStart(UploadAttachment attachment) {
                    // uploadPending reports a failed result through onUploadStart, so the wrapper
                    // also detaches on a failure.
                    if (target == attachment) {
                        callback.onUploadStart(attachment);
                        removeListener(callback);
                        removeListener(this);
                    }
                }

                @Override
                public void onUploadProgress(UploadAttachment attachment, int uploadedSize, int total) {
                    if (target == attachment) {
                        callback.onUploadProgress(attachment, uploadedSize, total);
                    }
                }

                @Override
                public void onUploadSuccess(UploadAttachment attachment) {
                    // Success is reported from applyVoice, which runs on the main thread or
                    // directly in the upload callback.
                    if (target == attachment) {
                        callback.onUploadSuccess(attachment);
                        removeListener(callback);
                        removeListener(this);
                    }
                }

                @Override
                public void onUploadFailed(UploadAttachment attachment) {
                    if (target == attachment) {
                        callback.onUploadFailed(attachment);
                        removeListener(callback);
                        removeListener(this);
                    }
                }

                @Override
                public void onUploadCancel(UploadAttachment attachment) {
                    // uploadPending fires onUploadCancel just before each upload starts; the
                    // wrapper forwards it and stays registered.
                    if (target == attachment) {
                        callback.onUploadCancel(attachment);
                    }
                }
            });
        }
        enqueueVoice(target);
    }

    /**
     * Assumes target.getAttachment() is non-null; returns early when there is no voice or it
     * already has objectId2.
     */
    public void enqueueVoice(final UploadAttachment target) {
        AttVoice attVoice = target.getAttachment().getAtt_voice();
        if (attVoice == null || !TextUtils.isEmpty(attVoice.getObjectId2())) {
            return;
        }
        for (UploadAttachment att : uploadQueue) {
            if (att.getAttachmentType() == target.getAttachmentType()) {
                if (TextUtils.equals(target.getAttachment().getAtt_voice().getLocal_Path(),
                        att.getAttachment().getAtt_voice().getLocal_Path())) {
                    // A queued entry matches only when type, local path, from and id are all
                    // equal.
                    if (target.getFrom() != att.getFrom()) {
                        continue;
                    }
                    if (TextUtils.equals(att.getId(), target.getId())) {
                        // isUploaded 0 means the entry is still waiting for a result, so the
                        // target is not added again.
                        if (att.getIsUploaded() == 0) {
                            return; // 正在上传
                        } else {
                            // An entry with a result is removed, and the target is appended and
                            // uploaded again; the break right after remove stops the for-each
                            // before its iterator is reused.
                            uploadQueue.remove(att); // 上传完成后重新放到队列后面
                        }
                        break;
                    }
                }
            }
        }
        uploadQueue.add(target);
        // The anonymous ArrayList with an initializer block is a one-element list, so only this
        // target is started, not the whole queue.
        uploadPending(new ArrayList<UploadAttachment>() {
            {
                add(target);
            }
        });
    }


    /**
     * Edits the caller's list in place: entries that already have objectId2 or lack a local path
     * are dropped, as are entries that match a queued one, whatever that entry's isUploaded.
     * Assumes every entry has a voice.
     */
    public void enqueueAll(ArrayList<UploadAttachment> attachments) {
        if (attachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < attachments.size(); i++) {
            UploadAttachment target = attachments.get(i);
            if (!TextUtils.isEmpty(target.getAttachment().getAtt_voice().getObjectId2()) ||
                    TextUtils.isEmpty(target.getAttachment().getAtt_voice().getLocal_Path())) {
                // Decrementing i keeps the index on the element that moved into this slot: [A
                // done, B] removes A, i goes to -1, then 0 checks B.
                attachments.remove(i);
                i--;
                continue;
            }
            for (UploadAttachment att : uploadQueue) {
                if (att.getAttachmentType() == target.getAttachmentType()) {
                    if (TextUtils.equals(target.getAttachment().getAtt_voice().getLocal_Path(),
                            att.getAttachment().getAtt_voice().getLocal_Path())) {
                        if (target.getFrom() != att.getFrom()) {
                            continue;
                        }
                        if (TextUtils.equals(att.getId(), target.getId())) {
                            attachments.remove(i);
                            i--;
                            // The break ends the queue scan so the same index is not removed
                            // twice.
                            break;
                        }
                    }
                }
            }
        }
        if (!attachments.isEmpty()) {
            uploadQueue.addAll(attachments);
            uploadPending(attachments);
        }
    }

    /**
     * Entries that are not type 26, have objectId2, or have an empty local path are skipped
     * without any listener event.
     */
    public static void uploadPending(ArrayList<UploadAttachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < attachments.size(); i++) {
            final UploadAttachment target = attachments.get(i);
            if (null == target) {
                continue;
            }
            if (target.getAttachmentType() == 26) {
                final AttVoice attVoice = target.getAttachment().getAtt_voice();
                if (attVoice == null || !TextUtils.isEmpty(attVoice.getObjectId2())) {
                    continue;
                }
                String localPath = attVoice.getLocal_Path();
                if (TextUtils.isEmpty(localPath)) {
                    continue;
                }
                final File file = new File(localPath);
                // onUploadFailed goes to every listener, and the wrappers for other attachments
                // ignore it by identity.
                if (!file.exists()) {
                    for (UploadAttachmentListener listener : listeners) {
                        if (listener != null) {
                            listener.onUploadFailed(target);
                        }
                    }
                    // 本地录音文件不存在时，将笔记中的录音标记为失败
                    if (!TextUtils.isEmpty(target.getId()) && (target.getFrom() == ListRequestCodes.requestCode1 || target.getFrom() == ListRequestCodes.requestCode43)) {
                        // Only requestCode1 and requestCode43 sources with an id get their stored
                        // note updated, through a status-only VoiceUpdateTask on the executor.
                        runVoiceTask(attVoice, target, true);
                    }
                    // Removing inside this loop is fine because it iterates the argument list, not
                    // uploadQueue.
                    uploadQueue.remove(target);
                    continue;
                }
                for (UploadAttachmentListener listener : listeners) {
                    if (listener != null) {
                        listener.onUploadCancel(target);
                    }
                }
                // The callback can run after this method returns, so target, attVoice and file are
                // captured as finals.
                CloudUploadManager.getInstance().startUpload(Uri.fromFile(file), new UploadCallback() {
                    @Override
                    public void onResult(Result result) {
                        // Returning here also skips setIsUploaded(1) below, so the queue entry
                        // keeps isUploaded 0.
                        if (CommonUtils2.isActivityDestroyed(getContext())) {
                            // 如果Activity已经销毁，提前退出
                            return;
                        }
                        if (result.getStatus() == 1) {
                            DalneTiaFile1 data = (DalneTiaFile1) result.getData();
                            // Status 1 without an object id is handled like any other failed
                            // status: the cid is recorded with 2, the current cid is cleared, a
                            // NoteChangedEvent is posted, and listeners get onUploadStart; the
                            // entry stays queued.
                            if (data == null || StringUtils2.isEmpty(data.getObjectId())) {
                                if (!TextUtils.isEmpty(target.getId())) {
                                    NoteUploadStatusManager.getInstance().addCid(target.getId(), 2);
                                    NoteUploadStatusManager.getInstance().setCurrentCid("");
                                    EventBus.getDefault().post(new NoteChangedEvent(target.getId(), 2));
                                }
                                for (UploadAttachmentListener listener : (Set<UploadAttachmentListener>) getListeners()) {
                                    if (listener != null) {
                                        listener.onUploadStart(target);
                                    }
                                }
                            } else {
                                // The type is the text after the last dot of the file name: a path
                                // ending in rec/a1.amr gives a1.amr and then amr, and a name with
                                // no dot becomes the type as a whole.
                                String path = file.getPath();
                                int index1 = path.lastIndexOf("/");
                                path = path.substring(index1 + 1, path.length());
                                String type = path.substring(path.lastIndexOf(".") + 1, path.length());
                                // attVoice is the same object as the target's voice, so these
                                // writes also change the target's attachment.
                                attVoice.setUrl(null);
                                attVoice.setObjectId(null);
                                attVoice.setObjectId2(data.getObjectId());
                                attVoice.setType(type);
                                // An id equal to CreateNoteEditorFragment.currentNoteId is applied
                                // to the attachment directly; any other non-empty id goes through
                                // VoiceUpdateTask, which saves it into the stored note first.
                                if (!TextUtils.isEmpty(target.getId())) {
                                    // 如果已保存到草稿箱，将录音和草稿箱同步
                                    if (!TextUtils.equals(target.getId(), CreateNoteEditorFragment.currentNoteId)) {
                                        submitVoiceTask(attVoice, target, false);
                                    } else {
                                        attachVoice(attVoice, target);
                                    }
                                } else {
                                    attachVoice(attVoice, target);
                                }
                                // The entry leaves the queue only on success.
                                getUploadQueue().remove(target);
                            }
                        } else {
                            if (!TextUtils.isEmpty(target.getId())) {
                                NoteUploadStatusManager.getInstance().addCid(target.getId(), 2);
                                NoteUploadStatusManager.getInstance().setCurrentCid("");
                                EventBus.getDefault().post(new NoteChangedEvent(target.getId(), 2));
                            }
                            for (UploadAttachmentListener listener : (Set<UploadAttachmentListener>) getListeners()) {
                                if (listener != null) {
                                    listener.onUploadStart(target);
                                }
                            }
                        }
                        // Every result that passes the destroyed check sets isUploaded to 1,
                        // success or failure, so getPendingCount stops counting it and
                        // enqueueVoice will re-add it.
                        target.setIsUploaded(1);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress, int total) {
                        // Progress goes to every listener; wrappers forward only their own target.
                        for (UploadAttachmentListener listener : (Set<UploadAttachmentListener>) getListeners()) {
                            if (listener != null) {
                                listener.onUploadProgress(target, progress, total);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Requires type 26 and a non-empty id, and assumes the attachment has a voice.
     */
    public void addVoiceAttachment(Attachment attachment, String id, int from) {
        if (null == attachment || attachment.getAttachmentType() != 26 ||
                TextUtils.isEmpty(id)) {
            return;
        }
        if(!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())){
            return;
        }
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadAttachment att = uploadQueue.get(i);
            if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), att.getAttachment().getAtt_voice().getLocal_Path())
                    && from == att.getFrom() && TextUtils.equals(id, att.getId())) {
                // A matching entry is removed, reset to 0 and passed to enqueueVoice, which then
                // finds no match, appends it and uploads it again. The same object is reused, so
                // identity-based wrappers still match it.
                uploadQueue.remove(i);
                att.setIsUploaded(0);
                enqueueVoice(att);
                return;
            }
        }

        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setId(id);
        uploadAttachment.setFrom(from);
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setIsUploaded(0);
        enqueueVoice(uploadAttachment);
    }

    /**
     * @param attachment 录音附件
     * @param from       来源
     * @param id         所属id
     * @return 队列中的上传状态；-1：数据不存在
     */
    public int getUploadState(Attachment attachment, int from, String id) {
        // Returns -1 when the attachment is null, is not type 26, or has no queue entry with the
        // same path, from and id; otherwise returns that entry's isUploaded.
        int isUploaded = -1;
        if (null == attachment || attachment.getAttachmentType() != 26) {
            return isUploaded;
        }
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadAttachment att = uploadQueue.get(i);
            if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), att.getAttachment().getAtt_voice().getLocal_Path()) && att.getFrom() == from && TextUtils.equals(id, att.getId())) {
                isUploaded = att.getIsUploaded();
                break;
            }
        }
        return isUploaded;
    }

    /**
     * Counts non-null entries whose isUploaded is not 1: a queue with values 0, 1, 0 gives 2.
     */
    public int getPendingCount() {
        if (uploadQueue.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (UploadAttachment attachment : uploadQueue) {
            if (attachment == null) {
                continue;
            }
            int uploaded = attachment.getIsUploaded();
            if (uploaded != 1) {
                count++;
            }
        }
        return count;
    }

    public void removeListener(UploadAttachmentListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only empties the list; it makes no call to CloudUploadManager.
     */
    public void clearQueue() {
        uploadQueue.clear();
    }

    /**
     * Applies the voice on the calling thread by delegating to applyVoice.
     */
    public static void attachVoice(AttVoice attVoice, UploadAttachment uploadAttachment) {
        applyVoice(attVoice, uploadAttachment);
    }

    public static void submitVoiceTask(AttVoice attVoice, UploadAttachment uploadAttachment, boolean onlyUpdateStatus) {
        runVoiceTask(attVoice, uploadAttachment, onlyUpdateStatus);
    }

    /**
     * Null arguments are ignored; otherwise a VoiceUpdateTask runs on uploadExecutor.
     */
    public static void runVoiceTask(AttVoice attVoice, UploadAttachment uploadAttachment, boolean onlyUpdateStatus) {
        if (attVoice != null && uploadAttachment != null) {
            uploadExecutor.execute(new VoiceUpdateTask(uploadAttachment, onlyUpdateStatus, attVoice));
        }
    }

    /**
     * Sets the voice on the attachment and reports onUploadSuccess to every listener; returns
     * early when any part is null.
     */
    public static void applyVoice(AttVoice attVoice, UploadAttachment uploadAttachment) {
        if (null == attVoice || null == uploadAttachment) {
            return;
        }
        Attachment attachment = uploadAttachment.getAttachment();
        if (attachment == null) {
            return;
        }
        attachment.setAtt_voice(attVoice);
        for (UploadAttachmentListener listener : listeners) {
            if (listener != null) {
                listener.onUploadSuccess(uploadAttachment);
            }
        }
        // The local path is cleared only after all listeners have run, so they still see it during
        // onUploadSuccess.
        attachment.getAtt_voice().setLocal_Path(null);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the live static list as a raw type, so callers change the shared queue directly.
     */
    public static ArrayList getUploadQueue() {
        return uploadQueue;
    }

    /**
     * Returns the live listener set as a raw type; callers cast it when iterating.
     */
    public static Set getListeners() {
        return listeners;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
