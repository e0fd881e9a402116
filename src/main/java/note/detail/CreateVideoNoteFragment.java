/*
 * Backs the video-note editor. It keeps a list of tick times taken from a DanmakuController's
 * playback position and sends each new tick to the editor presenter as an annex keyed by videoCid.
 * It reloads that list from the annex whenever the editor state changes. On save it appends the
 * video Attachment, stamped with videoCid, to the Note before the superclass saves it. Tick and
 * capture clicks and the leave check depend on a recorder supplied through setRecorder, and each
 * of them checks for null first.
 */
package note.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.cache.store.Logger2;
import app.editor.StringCallback;
import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.live.room.DanmakuController;
import app.main.mobile.event.ManagerHub;
import app.note.draft.NoteDraftDao;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 视频笔记
 */
@NBSInstrumented
public class CreateVideoNoteFragment extends CreateNoteEditorFragment {

    public View headerView;
    public TextView tickView;
    public TextView captureView;
    public View saveContainer;
    public TextView saveText;
    /**
     * Source of tick times and of the leave check. It stays null until setRecorder is called, and
     * every use here checks for null first.
     */
    public DanmakuController recorder;
    /**
     * Created on the first showAbandonDialog call and reused after that.
     */
    public BottomMenuDialog savePopup;
    /**
     * The video that is saved with the note. If it is still null at save time, onContentSaved
     * tries to take it from the recorder.
     */
    public Attachment videoAttachment;
    /**
     * Tick times, each a playback position divided by 1000. Taps in onClick keep the list
     * ascending and free of duplicates. onEditorStateChanged replaces the whole list with the
     * stored array, in whatever order that array has.
     */
    public List<Long> tickList = new ArrayList<>();
    /**
     * Key that ties the tick annex to the video attachment. It comes from the attachment, or is
     * generated as a random UUID on the first tick, and saveNote writes it back onto the
     * attachment.
     */
    @Nullable
    public String videoCid = null;

    /**
     * A null attachment leaves any earlier videoCid unchanged.
     */
    public void setVideoAttachment(Attachment videoAttachment) {
        this.videoAttachment = videoAttachment;
        if (videoAttachment != null) {
            this.videoCid = videoAttachment.getCid();
        }
    }

    /**
     * Reloads tickList from the annex stored under videoCid. Nothing happens unless both an
     * attachment and a cid are present.
     */
    @Override
    public void onEditorStateChanged() {
        if (videoAttachment == null || StringUtils3.isEmpty(videoCid)) {
            return;
        }
        editorFragment.editorPresenter.getOneAnnex(videoCid, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (StringUtils3.isEmpty(result)) {
                    return;
                }
                try {
                    // The annex is parsed as a JSON number array, so "[10,30]" gives tickList [10,
                    // 30]. If parsing throws, clear() never runs and the old list is kept. A JSON
                    // null gives a null array, which just empties the list.
                    long[] data = GsonProvider.getGson().fromJson(result, long[].class);
                    Logger2.getLogger().i("CreateVideoNoteFragment", "--------onAfterSetData--------");
                    tickList.clear();
                    if (data != null && data.length > 0) {
                        for (long l : data) {
                            tickList.add(l);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 判断是否可以保存笔记
     * 如果视频正在播放，那么就需要先先停止录播才能保存笔记
     */
    @Override
    public boolean isLeaveAllowed() {
        return recorder != null ? !recorder.isPlaying() : true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The superclass handles the click first. Tick and capture clicks are then ignored while no
     * recorder is set.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == saveContainer) {
            onSaveClicked();
        } else if (v == captureView) {
            if (recorder != null) {
                recorder.release();
            }
        } else if (v == tickView) {
            if (recorder != null) {
                // Integer division truncates. A position of 12999 gives 12, so any tap before
                // 13000 maps to the same tick and is dropped below as a duplicate.
                long currentTime = recorder.getCurrentPosition() / 1000;
                if (StringUtils3.isEmpty(videoCid)) {
                    // The cid is created on the first tick so that tick has a key to be stored
                    // under. saveNote later copies it onto the attachment.
                    videoCid = UUID.randomUUID().toString();
                }
                int position = 0;
                if (!tickList.isEmpty()) {
                    // 按时间顺序插入，已存在的时间点不重复添加
                    for (int i = 0; i < tickList.size(); i++) {
                        // Example with tickList [10, 30]. A tap at 20 passes 10, sets position to
                        // 1 and is inserted before 30. A tap at 5 is below 10 and goes in at index
                        // 0. A tap at 40 passes both entries, reaches position 2, which equals the
                        // size, and is appended. A tap at 30 returns before changeAnnex is called.
                        long tick = tickList.get(i);
                        if (currentTime == tick) {
                            return;
                        } else if (currentTime > tick) {
                            position = i + 1;
                            if (position >= tickList.size()) {
                                tickList.add(currentTime);
                                break;
                            } else if (currentTime < tickList.get(position)) {
                                tickList.add(position, currentTime);
                                break;
                            }
                        } else {
                            position = i;
                            tickList.add(position, currentTime);
                            break;
                        }
                    }
                    if (editorFragment != null) {
                        // Only the newly added time is sent under videoCid, not the whole list.
                        editorFragment.editorPresenter.changeAnnex(videoCid, String.valueOf(currentTime));
                    }
                } else {
                    // An empty list takes the first tick directly, with no ordering to check.
                    tickList.add(currentTime);
                    if (editorFragment != null) {
                        editorFragment.editorPresenter.changeAnnex(videoCid, String.valueOf(currentTime));
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_video_note_editor, null);
        bindViews(view);
        return view;
    }

    @Override
    public void updateSaveButton(boolean enabled) {
        // Returns early when the fragment is not added, because getResources() would throw then.
        if (!isAdded()) {
            return;
        }
        super.updateSaveButton(enabled);
        if (enabled) {
            saveText.setTextColor(getResources().getColor(R.color.elnorenBlue));
            saveText.setBackgroundResource(R.drawable.bg_btn_video_save_0099ff);
            // Clickability follows the enabled state, so a disabled button cannot trigger
            // onSaveClicked.
            saveContainer.setClickable(true);
        } else {
            saveText.setTextColor(getResources().getColor(R.color.color_550099ff));
            saveText.setBackgroundResource(R.drawable.bg_btn_video_save_80bfff);
            saveContainer.setClickable(false);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 80 to a new UUID-named path inside the task's
     * doInBackground. It then inserts the result into the editor as a picture album item marked
     * not to upload the original. A null bitmap or a failed save gives a null item, which
     * onComplete skips; it also skips when there is no editor fragment.
     */
    public void addCapture(final Bitmap bitmap) {
        TaskExecutor.getInstance().execute(new BackgroundTask<AlbumItem>() {
            @Override
            public AlbumItem doInBackground() {
                AlbumItem albumItem = null;
                if (bitmap != null) {
                    String path = PathUtils.getFilePath(UUID.randomUUID().toString());
                    if (CommonUtils2.saveBitmapWithFormat(bitmap, path, Bitmap.CompressFormat.JPEG, 80)) {
                        albumItem = new AlbumItem();
                        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        albumItem.setMediaPath(path);
                        albumItem.setUploadOriginal(false);
                    }
                }
                return albumItem;
            }
        }).observe(this, new TaskCallback<AlbumItem>() {
            @Override
            public void onComplete(AlbumItem item) {
                if (editorFragment != null && item != null) {
                    ArrayList<AlbumItem> items = new ArrayList<>();
                    items.add(item);
                    editorFragment.insertAlbumItem(item);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Falls back to the recorder's attachment when none was set. If the recorder has none either,
     * the save stops here and the superclass never runs. With no recorder at all, it goes on with
     * videoAttachment still null.
     */
    @Override
    public void onContentSaved(EditorData data) {
        if (videoAttachment == null) {
            if (recorder != null) {
                videoAttachment = recorder.getAttachment();
                if (videoAttachment == null) {
                    return;
                }
            }
        }
        super.onContentSaved(data);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        headerView = view.findViewById(R.id.ll_video_header);
        tickView = view.findViewById(R.id.tv_tick);
        captureView = view.findViewById(R.id.tv_capture);
        saveContainer = view.findViewById(R.id.rl_save);
        saveText = view.findViewById(R.id.tv_save);
        tickView.setOnClickListener(this);
        captureView.setOnClickListener(this);
        saveContainer.setOnClickListener(this);
        // The shared toolbar is hidden for this screen, and the ManagerHub callback is cleared by
        // passing null.
        toolbar.setVisibility(View.GONE);
        ManagerHub.getInstance().setCallback((ManagerHub.HubCallback) null);
    }

    /**
     * Nothing is saved without a video attachment. Otherwise the attachment, stamped with
     * videoCid, is appended to the note's attachments before the superclass saves. A new list is
     * created when the note has none.
     */
    @Override
    public void saveNote(Note note, boolean isStoragePublish, boolean isLocalSave) {
        if (videoAttachment == null) {
            return;
        }
        ArrayList<Attachment> attachmentList = note.getAttachment();
        if (attachmentList == null) {
            attachmentList = new ArrayList<>();
        }
        videoAttachment.setCid(videoCid);
        attachmentList.add(videoAttachment);
        note.setAttachment(attachmentList);
        super.saveNote(note, isStoragePublish, isLocalSave);
    }

    /**
     * Passes attachment failures on to the recorder when one is set.
     */
    @Override
    public void onAttachmentError(int mediaType, String cid) {
        if(recorder != null){
            recorder.onStatus(mediaType, cid);
        }
    }

    /**
     * The dialog is built once, but its listener is replaced on every call. Save clears the editor
     * finish listener and then runs the normal save. Discard deletes the draft stored under the
     * note's cid and finishes the activity.
     */
    @Override
    public void showAbandonDialog() {
        if (savePopup == null) {
            savePopup = new BottomMenuDialog(activity);
            savePopup.setTitle("是否保存学习笔记？");
            savePopup.setConfirmText(activity.getString(R.string.note_Save));
            savePopup.setHighlightColor(0xFFFF3B30);
        }
        savePopup.setMenuListener(new BottomMenuDialog.BottomMenuListener() {
            @Override
            public void onSave() {
                setEditorFinishListener(null);
                onSaveClicked();
            }

            @Override
            public void onDiscard() {
                NoteDraftDao.getInstance(activity).deleteByCid(note.getCid());
                activity.finish();
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
            }
        });
        savePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Scrolls the editor to the index of each entry equal to tickPosition. With ticks [10, 20] and
     * a position of 20, it scrolls to index 1.
     */
    public void onTickRemoved(String cid, long tickPosition) {
        if (tickList == null || tickList.isEmpty()) {
            return;
        }
        int removeIndex = 0;
        for (int i = 0; i < tickList.size(); i++) {
            long time = tickList.get(i);
            if (tickPosition == time) {
                removeIndex = i;
                if (editorFragment != null) {
                    editorFragment.scrollToMarkTime(removeIndex);
                }
            }
        }
    }

    public void setRecorder(DanmakuController recorder) {
        this.recorder = recorder;
    }
}
