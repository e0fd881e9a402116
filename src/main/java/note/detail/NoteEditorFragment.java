/*
 * Hosts a child rich-text note editor under a toolbar and turns its callbacks into save, close and
 * activity-result actions. onActivityCreated reads the launch arguments plus an EditorData handed
 * over through CacheManager, gives the data an id, packs everything into a bundle for the child,
 * adds the child to the layout and only then registers its callback; it relies on bindViews having
 * run from onCreateView. Saving starts from the done button, the back key or the auto-save timer,
 * which ask the child for its data; the child answers through onEditorData with an action code. A
 * confirmed save passes checks for recording, pending uploads, length and emptiness, then
 * saveContentAsync rewrites images off the main thread, sets RESULT_OK with the data and finishes.
 * saveAction, saveTimer and lastPauseTime are shared state read across these callbacks, and the
 * static accessors let the anonymous callbacks reach the instance fields.
 */
package note.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.base.BackHandler;
import app.live.AttachMenuProvider;
import app.live.HtmlEditorManager;
import app.attachment.videoupload.VoiceUploadManager;
import app.list.KeyboardAwareFragment;
import app.popup2.CacheManager;
import app.note.event.EditorEvent;
import app.datalist.ListRequestCodes;
import app.voicerecord.AudioRecordManager;
import app.list.KeyboardUtils;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
@SuppressWarnings("all")
public class NoteEditorFragment extends KeyboardAwareFragment implements BackHandler, View.OnClickListener {
    /**
     * Id of the open editor data, set in onActivityCreated and cleared in onDestroy. Being static,
     * it holds one value for the whole process, so the last instance to set or clear it wins.
     */
    public static String currentEditorId = null;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public TextView titleView;
    public TextView titleText3;
    public TextView titleText4;
    public CToolbar toolbar;

    public String title = "";
    //onPause时记录的时间，onResume时清零
    public long lastPauseTime = 0;
    public String extension;
    public ClassPPT folder;
    public View loadingView;
    public boolean readNoteDraft;//是否读草稿
    public String relatedId;
    public boolean canChangeFolder = true, canChangeFolderFlag = true;
    public String courseId;//课程id
    public String classId;//班级id
    public int editorType;//编辑器来源类型
    public TextView loadingText;
    public String teachPlanId;//教案id
    public String editorName;//名称
    public String templateType;//笔记模版类型
    public View coverView;
    /**
     * Created on the thread that constructs the fragment. Timer ticks and background-task results
     * are posted through it so that views are touched on that thread.
     */
    public Handler uiHandler = new Handler();
    public String noteSyncUrl;
    public CBook book;//epub文章
    /**
     * The child editor that holds the content. It is created in onActivityCreated, so earlier
     * calls find it null, which is why most uses are guarded.
     */
    public note.editor.NoteEditorFragment editorFragment;
    public String content;
    public int[] toolIds;
    public String focusPosition;//聚焦位置
    public int resourcesType;//资源类型
    public String resourcesId;//资源ID
    public String action;//笔记中的跳转类型
    public EditorData editorData;
    public ArrayList<ForwardPictureInfo> pictureList = null;
    public ArrayList<Attachment> attachments = null;
    public int editPos = 0;
    public boolean showNoteDetail = false;  //是否打开笔记详情，仅仅查看
    public boolean showSaveDraftPrompt;//是否显示保存草稿提示
    public boolean isSaveDraft;//是否保存草稿
    public PageMark pageMark;//epub标注
    public int loadType;//页面内容选择方式
    public String other;
    public boolean isFromMenu;
    public boolean needReturnData;//是否需要返回数据
    public boolean pendingSave = false;
    public int pendingCount;
    public boolean isSaving = false;
    public boolean isRecording = false;
    public Context context;
    /**
     * Follow-up code read in onUploadAttachment. A value of 1 asks the child for its data again,
     * and 2 sets RESULT_OK and sends the child action 3; both reset the field to 0.
     * onSaveRequested sets it to 2 and onCancel resets it.
     */
    public int saveAction;//保存动作
    /**
     * Created by startAutoSave and cancelled when a save starts or in onDestroy. A cancelled Timer
     * cannot be rescheduled, which is why startAutoSave builds a new one.
     */
    public Timer saveTimer;
    public boolean isFromFloatView = false;   //冲浮窗进入该界面
    public boolean canRecord = true;   //是否可以录音
    /**
     * Passed to AudioRecordManager.setEnabled through isSyncAllowed in onCleared. Outside the
     * float-view path, onActivityCreated copies savedNetworkState into it, which is false in a
     * fresh instance.
     */
    public boolean networkAvailable = true;
    public boolean savedNetworkState;

    public String rightItemTitle;
    public String contentPlaceholder;
    public String titlePlaceholder;
    public boolean titleDivided;
    public NBSTraceUnit traceUnit;

    //标题直接显示
    private void setTitleText(String titleStr) {
        if (TextUtils.isEmpty(titleStr)) {
            titleView.setTextColor(0xff333333);
        } else {
            titleView.setText(titleStr);
        }
    }

    /**
     * Copies the launch arguments into fields and sets the toolbar texts. The EditorData comes
     * from CacheManager, not the bundle, and is removed right after reading, so only the first
     * fragment to read it gets it; later readers see null and start with empty data. It writes to
     * rightAction and titleView, so bindViews must already have run.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        editorData = (EditorData) CacheManager.getInstance().get("editorData");
        CacheManager.getInstance().remove("editorData");
        if (arguments != null) {
            title = arguments.getString("title");
            extension = arguments.getString("extension");
            editorType = arguments.getInt(ListRequestCodes.extraFrom);
            folder = arguments.getParcelable("folder");
            isSaveDraft = arguments.getBoolean("isSaveDraft", false);
            showSaveDraftPrompt = arguments.getBoolean("isShowSaveDraftPmt", true);
            isFromMenu = arguments.getBoolean("isFromMenu", false);
            loadType = arguments.getInt("loadType", 0);
            needReturnData = arguments.getBoolean("needReturnData", false);
            noteSyncUrl = arguments.getString("noteSyncUrl");
            content = arguments.getString("content", null);
            pageMark = arguments.getParcelable("pageMark");
            book = arguments.getParcelable("cBook");
            other = arguments.getString("other", null);
            readNoteDraft = arguments.getBoolean("isReadNoteDraft", false);
            relatedId = arguments.getString("releateId", "");
            showNoteDetail = arguments.getBoolean("showNoteDetail", false);
            // A missing key gives -1 here, not the field's initial 0.
            editPos = arguments.getInt("editPos", -1);
            attachments = arguments.getParcelableArrayList("listAttachment");
            pictureList = arguments.getParcelableArrayList("pictureList");
            canChangeFolder = arguments.getBoolean("canChangeFolder", true);
            courseId = arguments.getString("courseId", "");
            classId = arguments.getString("classId", "");
            teachPlanId = arguments.getString("teachPlanId");
            editorName = arguments.getString("editorName");
            toolIds = arguments.getIntArray("list_tools");
            focusPosition = arguments.getString("focusPosition");
            resourcesType = arguments.getInt("resourcesType");
            resourcesId = arguments.getString("resourcesId");
            action = arguments.getString("action");
            isFromFloatView = arguments.getBoolean("isFromFloatView", false);
            templateType = arguments.getString("templateType");
            canRecord = arguments.getBoolean("canRecord", true);
            rightItemTitle = arguments.getString("rightItemTitle");
            contentPlaceholder = arguments.getString("contentPlaceholder");
            titlePlaceholder = arguments.getString("titlePlaceholder");
            titleDivided = arguments.getBoolean("titleDiv", false);
        }
        // Replaces the done-button text that bindViews set only when a custom title was passed.
        if (!TextUtils.isEmpty(rightItemTitle)) {
            rightAction.setText(rightItemTitle);
        }
        //名称：编辑页面的表头字
        if (!TextUtils.isEmpty(editorName)) {
            // For requestCode57 a fixed label takes the place of the passed name.
            if (editorType == ListRequestCodes.requestCode57) {
                titleView.setText("教案");
            } else {
                titleView.setText(editorName);
            }
        } else {
            setTitleText(title);
        }
    }

    /**
     * Does nothing until the child editor exists.
     */
    private void refreshEditor() {
        if (editorFragment != null) {
            editorFragment.scheduleDelayedRefresh();
        }
    }


    /**
     * Hook for subclasses. The child asks it through canExit, and this version always allows
     * leaving.
     */
    public boolean isLeaveAllowed() {
        return true;
    }

    /**
     * Hook for subclasses, called when the child reports onPageChanged.
     */
    public void onEditorStateChanged() {
    }

    /**
     * The done button goes through onSaveClicked, which greys the button before requesting the
     * data, so repeated taps are ignored until a callback enables it again.
     */
    private void bindRightAction() {
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onSaveClicked();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Connects the child's callbacks to this screen. It is called after the child is created,
     * because editorFragment is dereferenced without a null check here.
     */
    private void registerEditorListener() {
        editorFragment.setEditorCallback(new note.editor.NoteEditorFragment.EditorCallback() {

            @Override
            public void onUploadAttachment(UploadAttachment uploadAttachment) {
                // The upload is handed to VoiceUploadManager after 500 ms. The saveAction test
                // inside reads the field when the Runnable runs, not at the moment the callback
                // arrives.
                getUiHandler(NoteEditorFragment.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //直接重新在VoiceUploadManager中进行提交上传任务
                        if (getSaveAction(NoteEditorFragment.this) != 2) {
                            VoiceUploadManager.getInstance(getContext(NoteEditorFragment.this)).enqueueVoice(uploadAttachment);
                        }
                    }
                }, 500);
                // Follow-up after an upload. With 1 the child is asked again for its data with
                // code 1; with 2 the result is set to RESULT_OK and the child gets action 3. Both
                // branches reset saveAction to 0, so each follow-up runs once per request.
                if (getSaveAction(NoteEditorFragment.this) == 1) {
                    //正文内容检测
                    if (editorFragment != null) {
                        editorFragment.requestEditorData(1, isRecordingState(NoteEditorFragment.this));
                    }
                    setSaveAction(NoteEditorFragment.this, 0);
                } else if (getSaveAction(NoteEditorFragment.this) == 2) {
                    getActivityForResult(NoteEditorFragment.this).setResult(Activity.RESULT_OK);
                    if (editorFragment != null) {
                        editorFragment.handleAction(3);
                    }
                    setSaveAction(NoteEditorFragment.this, 0);
                }

            }

            @Override
            public void onAttachmentAdded(Attachment attachment) {
            }

            @Override
            public void onAttachmentError(int action, String event) {
                NoteEditorFragment.this.onAttachmentError(action, event);
            }

            @Override
            public void onDirtyChanged(boolean isContent) {
                logDebug("-----onChangeButtonStatus-----isChange==" + isContent);
                // The child reports whether there are edits, and the done button is enabled only
                // when there are.
                updateSaveButton(isContent);
            }

            @Override
            public void onCleared() {
                // Returns early while AudioRecordManager has no instance yet; otherwise it pushes
                // the networkAvailable flag into it.
                if (AudioRecordManager.getInstance() == null) {
                    return;
                }
                AudioRecordManager.setEnabled(isSyncAllowed(NoteEditorFragment.this));
            }

            //无网时取消按钮
            @Override
            public void onCancel() {
                // Drops any pending follow-up and enables the done button again so the user can
                // retry.
                setSaveAction(NoteEditorFragment.this, 0);
                logDebug("-----onNoWifiCancel-----isChange==true");
                updateSaveButton(true);
            }

            @Override
            public boolean canExit() {
                return isLeaveAllowed();
            }

            @Override
            public void onPageChanged() {
                onEditorStateChanged();
            }

            @Override
            public void onStateChanged(boolean data, int action) {
                // Any state change reported by the child closes the hosting activity, unless the
                // activity is already destroyed; both parameters are ignored.
                if (CommonUtils2.isActivityDestroyed(getActivityForCheck(NoteEditorFragment.this))) {
                    return;
                }
                getActivityForClose(NoteEditorFragment.this).finish();
            }

            @Override
            public void onFinishEditing() {
            }

            @Override
            public void onEditorIdle() {
            }

            @Override
            public void onTextAdded(String path) {
            }

            @Override
            public void onRecordDone() {
            }

            /**
             * @param editorData 编辑器内容
             * @param action     保存动作
             */
            @Override
            public void onEditorData(EditorData editorData, boolean content, int action) {
                // Callbacks can arrive after the activity is gone, and every branch below touches
                // the activity or its views.
                if (CommonUtils2.isActivityDestroyed(getActivityForToast(NoteEditorFragment.this))) {
                    return;
                }
                logDebug("-----setLisenters-----------------onSaveContent-----action==" + action);
                //保存
                if (action == 0) {
                    if (editorData != null) {
                        finishEditor(editorData, content);
                    }
                    //确定
                } else if (action == 1) {
                    onClickOk(editorData, content);
                    //自动保存
                } else if (action == 2) {
                    // isContent false keeps the screen open, because saveEditorData finishes or
                    // starts the async save only when isContent is true.
                    handleSave(NoteEditorFragment.this, editorData, false, true, content);
                } else if (action == 3) {
                    // The result is set before onSaveRequested, which with false cancels the
                    // auto-save timer and then runs the save checks.
                    getActivityForSetResult(NoteEditorFragment.this).setResult(Activity.RESULT_OK);
                    handleSaveDone(NoteEditorFragment.this, editorData, false);
                }
            }

            //编辑器存在内容
            @Override
            public void onLoadingChanged(boolean isContent) {
                // Posted through uiHandler so the button changes on the handler's thread, whatever
                // thread reports the change.
                getUiHandler(NoteEditorFragment.this).post(new Runnable() {
                    @Override
                    public void run() {
                        logDebug("-----isExistContent-----isContent==" + isContent);
                        updateSaveButton(isContent);
                    }
                });
            }
        });
    }

//------------------------------------------------------------存储开始-----------------------------------------------------------------

    /**
     * 点击确定：正在录音或有附件未完成上传时提示，否则停止定时保存后保存
     */
    public void onClickOk(EditorData editorData, boolean isRecoding) {
        // isRecoding is the boolean the child sent with its data. Each refusal enables the done
        // button again, since onSaveClicked greyed it, so the user can tap once more.
        if (isRecoding) {
            ToastUtils2.show(activity, "正在录音...");
            logDebug("-----onClickOk-----isRecoding==true");
            updateSaveButton(true);
        } else if (hasUnfinishedAttachments(editorData)) {
            ToastUtils2.show(activity, "有附件未完成上传");
            logDebug("-----onClickOk-----isRecoding==false");
            updateSaveButton(true);
        } else {
            // isContent true means that a successful save also finishes the activity.
            saveWithTimerStop(editorData, true, isRecoding);
        }
    }

    /**
     * 关闭编辑器
     *
     * @param editorData 编辑器内容
     */
    public void finishEditor(EditorData editorData, boolean isContent) {
        // Closes the activity without writing anything, so the data and flag play no part here.
        activity.finish();
    }


    /********************************************************************数据存储***********************************************************/
    /**
     * 保存操作需停止定时保存
     *
     * @param editorData  数据
     * @param isContent   完成是否关闭当前页面
     * @param isRecoding  确认是否在录音中
     */
    private void saveWithTimerStop(EditorData editorData, boolean isContent, boolean isRecoding) {
        // Cancels the timer first so that no tick starts another save while this one runs. The
        // field stays non-null; saveEditorData nulls it only when isContent is true.
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        saveEditorData(editorData, isContent, false, isRecoding);
    }

    private void saveEditorData(EditorData editorData, final boolean isContent,
                                final boolean needCheckContent, boolean isRecoding) {
        // Checks run in this order: activity alive, not stale after a pause, content length, then
        // emptiness. Only with isContent true does the method go on to the async save.
        if (CommonUtils2.isActivityDestroyed(activity)) {
            return;
        }
        //暂停超过35秒，数据不处理
        if (lastPauseTime > 0 && System.currentTimeMillis() - lastPauseTime > 35 * 1000) {
            return;
        }
        String titleText = editorData.getTitle();
        final String contentText = editorData.getNoteContent();
        final String htmlContent = editorData.getContent();
        //内容过多
        if (isContent && contentText != null && contentText.length() > 20000) {
            ToastUtils2.show(context, "内容过长，请确保20000字以内");
            logDebug("-----saveNote-----length > 20000-----------");
            updateSaveButton(true);
            return;
            //内容为空
        } else if (TextUtils.isEmpty(htmlContent) && TextUtils.isEmpty(titleText)) {
            if (isContent) {
                activity.finish();
            }
            return;
        }
        // Nulling the timer here means onDestroy and later saves find nothing left to cancel.
        if (isContent) {
            //定时保存取消定时器
            if (saveTimer != null) {
                saveTimer.cancel();
                saveTimer = null;
            }
            saveContentAsync(editorData);
        }
    }


    @Override
    public void onClick(View v) {
        // Receives coverView taps, registered in bindViews; it only wraps the tap in the tracing
        // calls.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    /*******************************************************************退出编辑器**********************************************************/
    public void showAbandonDialog() {
        // Cancel keeps the screen open; OK finishes the activity with no save and no result set.
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("是否放弃编辑？");
        dialog.setCancelButton(R.string.cancel, null)
                .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivityForExit(NoteEditorFragment.this).finish();
                    }
                });
        dialog.show();
    }


    /**
     * 检查是否有语音或视频附件未完成上传
     *
     * @param content 编辑器内容
     * @return boolean 是否有未完成上传的附件
     */
    private boolean hasUnfinishedAttachments(EditorData content) {
        ArrayList<Attachment> att = content.getAttachmentList();
        if (att != null && !att.isEmpty()) {
            for (Attachment attachment : att) {
                // Type 26 is checked through its voice part and 29 through its video part; an
                // empty getObjectId2 on that part counts as not yet uploaded. Other types, or a
                // null part, never block the save.
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() != null && TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                        return true;
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() != null && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onSaveRequested(final EditorData editorData, boolean isSytemSave) {
        // true sets saveAction to 2 and posts EditorEvent(false) on the default EventBus. false
        // stops the timer and runs saveEditorData with isContent false.
        if (isSytemSave) {
            saveAction = 2;
            EventBus.getDefault().post(new EditorEvent(false));
        } else {
            saveWithTimerStop(editorData, false, isSytemSave);
        }
    }


    //保存内容为异步操作
    private void saveContentAsync(final EditorData editorData) {
        // Shows the loading view, then rewrites the images in the HTML on a background thread.
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {

            @Override
            public Boolean doInBackground() {
                boolean result = true;
                // Empty HTML skips processing and counts as success. A non-empty result replaces
                // the content, and an empty result marks the save as failed.
                if (!TextUtils.isEmpty(editorData.getContent())) {
                    final String content = HtmlEditorManager.getInstance(getContext(NoteEditorFragment.this))
                            .processHtmlImages(editorData.getContent());
                    result = !TextUtils.isEmpty(content);
                    editorData.setContent(content);
                }
                return result;
            }
        }).execute(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                // The task can complete after the screen is gone; this check keeps it from
                // touching views then.
                if (CommonUtils2.isActivityDestroyed(getContext(NoteEditorFragment.this))) {
                    return;
                }
                getLoadingView(NoteEditorFragment.this).setVisibility(View.GONE);
                updateSaveButton(true);
                // On success, onContentSaved runs before the result Intent carrying editorData is
                // set and the activity finishes, so an override sees the processed HTML. On
                // failure the screen stays open with the button enabled.
                if (aBoolean) {
                    onContentSaved(editorData);
                    Intent intent = new Intent();
                    intent.putExtra("editorData", editorData);
                    getActivityForIntent(NoteEditorFragment.this).setResult(Activity.RESULT_OK, intent);
                    getActivityForFinish(NoteEditorFragment.this).finish();
                } else {
                    ToastUtils2.show(getContext(NoteEditorFragment.this), "保存失败，请重试");
                }

            }

            @Override
            public void onError(Throwable t) {
                // On an error the throwable's message is shown, and the screen stays open with the
                // button enabled.
                if (CommonUtils2.isActivityDestroyed(getContext(NoteEditorFragment.this))) {
                    return;
                }
                getLoadingView(NoteEditorFragment.this).setVisibility(View.GONE);
                updateSaveButton(true);
                ToastUtils2.show(getContext(NoteEditorFragment.this), t.getMessage());
            }
        });
    }

    /**
     * 完成保存、页面关闭之前调用：编辑笔记的页面在这里保存并上传笔记
     */
    public void onContentSaved(EditorData editorData) {
    }

    /**
     * 定时保存：1秒后开始，每3秒通知编辑器保存一次
     */
    public void startAutoSave() {
        // Ticks run on the Timer's own thread, so each is posted to uiHandler before it calls the
        // child. Runs at 1 s, 4 s, 7 s and so on, each asking the child for action 2. Calling this
        // twice without a cancel leaves the first Timer running.
        saveTimer = new Timer();
        saveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getUiHandler(NoteEditorFragment.this).post(new Runnable() {
                    @Override
                    public void run() {
                        if (editorFragment != null) {
                            editorFragment.handleAction(2);
                        }
                    }
                });
            }
        }, 1000, 3000);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: loadArguments takes the cached EditorData and needs the views from
        // onCreateView. The child is built from the finished bundle, and the callback is
        // registered last because it dereferences editorFragment.
        super.onActivityCreated(savedInstanceState);
        loadArguments();
        bindRightAction();
        // With no handed-over data the note is new, and the done button starts disabled until the
        // child reports content.
        if (editorData == null) {
            editorData = new EditorData();
            updateSaveButton(false);
        }
        // Every note gets an id before the child sees it, and currentEditorId mirrors that id.
        if (TextUtils.isEmpty(editorData.getId())) {
            editorData.setId(UUID.randomUUID().toString());
        }
        // Only the float-view entry reads the live state from AudioRecordManager and keeps a copy.
        if (isFromFloatView) {
            networkAvailable = AudioRecordManager.isEnabled();
            savedNetworkState = networkAvailable;
        } else {
            networkAvailable = savedNetworkState;
        }
        currentEditorId = editorData.getId();
        Bundle arg = new Bundle();
        arg.putParcelable("editorData", editorData);
        arg.putParcelableArrayList("listAttachment", attachments);
        arg.putParcelableArrayList("pictureList", pictureList);
        arg.putString("content", content);
        arg.putString("courseId", courseId);
        arg.putString("classId", classId);
        // Without a folder, folderId is 0.
        arg.putLong("folderId", folder == null ? 0 : folder.getAid());
        arg.putString("focusPosition", focusPosition);
        arg.putString("action", action);
        arg.putBoolean("isFromFloatView", isFromFloatView);
        arg.putBoolean("canRecord", canRecord);
        arg.putString("templateType", templateType);
        arg.putString("titlePlaceholder", titlePlaceholder);
        arg.putString("contentPlaceholder", contentPlaceholder);
        arg.putBoolean("titleDiv", titleDivided);
        //设置笔记来源类型
        if (editorType == ListRequestCodes.requestCode57
                || editorType == ListRequestCodes.requestCode55
                || editorType == ListRequestCodes.requestCode50) {
            arg.putInt(ListRequestCodes.extraFrom, editorType);
        } else {
            arg.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode1);
        }
        //默认附件工具栏subMenu
        if (toolIds == null || toolIds.length <= 0) {
            toolIds = new int[]{
                    AttachMenuProvider.ATTACH_ALBUM,
                    AttachMenuProvider.ATTACH_TAKE_PHOTO,
                    AttachMenuProvider.ATTACH_VOICE,
                    AttachMenuProvider.ATTACH_YUN_PAN,
                    AttachMenuProvider.ATTACH_FILE,
                    AttachMenuProvider.ATTACH_QA,
                    AttachMenuProvider.ATTACH_RESERVED_2,
                    AttachMenuProvider.ATTACH_NOTE,
                    AttachMenuProvider.ATTACH_RESERVED_17,
                    AttachMenuProvider.ATTACH_GROUP_LIST,
                    AttachMenuProvider.ATTACH_LIVE,
                    AttachMenuProvider.ATTACH_LOCATION,
                    AttachMenuProvider.ATTACH_LINKER,
                    AttachMenuProvider.ATTACH_GRADE,
                    AttachMenuProvider.ATTACH_MICROCOURSE
            };
        }
        arg.putIntArray("list_tools", toolIds);
        editorFragment = new note.editor.NoteEditorFragment(arg);
        //设置子fragment
        getChildFragmentManager().beginTransaction().add(R.id.fl_editor, editorFragment).commitAllowingStateLoss();
        registerEditorListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the static getContext accessor used by the callbacks and toasts.
        this.context = context;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back, and the toolbar's left action, does not leave directly. It hides the keyboard and
        // sends the child action 0, and closing is left to the child's callbacks. Returning true
        // always consumes the event, so with no child present nothing happens.
        KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.handleAction(0);
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteEditorFragment.class.getName(), "com.elnoren.mobile.note.ui.CommonEditorFragment", container);
        // Inflates with a null parent, so no layout params from container are applied to the root.
        // bindViews sets the fields that loadArguments later writes to.
        View view = inflater.inflate(R.layout.fragment_create_note_editor, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteEditorFragment.class.getName(), "com.elnoren.mobile.note.ui.CommonEditorFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the auto-save so that no tick posts to a destroyed child, and clears the static
        // currentEditorId.
        KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        currentEditorId = null;
        coverView.setVisibility(View.GONE);
        super.onDestroy();
    }

    public void onAttachmentError(int action, String event) {
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteEditorFragment.class.getName(), this);
        super.onPause();
        // Starts the 35 s staleness window that saveEditorData checks.
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteEditorFragment.class.getName(), "com.elnoren.mobile.note.ui.CommonEditorFragment");
        super.onResume();
        // Setting 0 turns the staleness check off while the screen is visible.
        lastPauseTime = 0;
        NBSFragmentSession.fragmentSessionResumeEnd(NoteEditorFragment.class.getName(), "com.elnoren.mobile.note.ui.CommonEditorFragment");
    }

    /**
     * The static accessors below let the anonymous callbacks read and write this instance's
     * fields; every getActivityFor… variant returns the same activity field.
     */
    public static Handler getUiHandler(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.uiHandler;
    }

    public static FragmentActivity getActivityForToast(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.activity;
    }

    public static boolean isSyncAllowed(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.networkAvailable;
    }

    public static Context getContext(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.context;
    }

    public static View getLoadingView(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.loadingView;
    }

    public static FragmentActivity getActivityForResult(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.activity;
    }

    public static void handleSave(NoteEditorFragment noteEditorFragment, EditorData editorData, boolean isContent, boolean needCheckContent, boolean isRecoding) {
        noteEditorFragment.saveEditorData(editorData, isContent, needCheckContent, isRecoding);
    }

    public static FragmentActivity getActivityForFinish(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.activity;
    }

    public static void handleSaveDone(NoteEditorFragment noteEditorFragment, EditorData editorData, boolean isSystemSave) {
        noteEditorFragment.onSaveRequested(editorData, isSystemSave);
    }

    /**
     * Returns the value it stored.
     */
    public static int setSaveAction(NoteEditorFragment noteEditorFragment, int redo) {
        noteEditorFragment.saveAction = redo;
        return redo;
    }

    public static int getSaveAction(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.saveAction;
    }

    public static boolean isRecordingState(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.isRecording;
    }

    public static FragmentActivity getActivityForExit(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.activity;
    }

    public static FragmentActivity getActivityForSetResult(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.activity;
    }

    public static FragmentActivity getActivityForIntent(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.activity;
    }

    public static FragmentActivity getActivityForCheck(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.activity;
    }

    public static FragmentActivity getActivityForClose(NoteEditorFragment noteEditorFragment) {
        return noteEditorFragment.activity;
    }

    public void logDebug(String content) {
    }

    /**
     * 修改保存按钮状态
     */
    public void updateSaveButton(boolean isContent) {
        logDebug("-----changeButtonStatus----isChange===" + isContent);
        // true colors the done button and makes it clickable; false greys it and blocks taps.
        if (isContent) {
            rightAction.setTextColor(0xff0099ff);
            rightAction.setClickable(true);
        } else {
            rightAction.setTextColor(0xff666666);
            rightAction.setClickable(false);
        }
    }

    public void onSaveClicked() {
        // Greys the button first so that a double tap does not send two requests; the child
        // answers through onEditorData.
        updateSaveButton(false);
        if (editorFragment != null) {
            editorFragment.requestEditorData(1, isRecording);
        }
    }

    public void bindViews(View view) {
        // loadingView is looked up through a different R class than the other views. The done
        // button is set visible and titled here, and loadArguments may replace the title.
        loadingView = view.findViewById(com.gartetor.R.id.loading_view);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.note_saving);
        coverView = view.findViewById(R.id.rlcover);
        titleText3 = (TextView) view.findViewById(R.id.tvTitle3);
        titleText4 = (TextView) view.findViewById(R.id.tvTitle4);
        toolbar = view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.VISIBLE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarClickListener);
        leftAction.setVisibility(View.VISIBLE);
        rightAction.setText(R.string.commen_done);
        rightAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        rightAction.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
    }

    public CToolbar.OnActionClickListener toolbarClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left action is handled here, as a back press; the done button has its own
            // listener from bindRightAction.
            if (v == NoteEditorFragment.this.toolbar.getLeftAction()) {
                NoteEditorFragment.this.onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing calls wrap super.onCreate; no editor state is set up here.
        NBSTraceEngine.startTracingInFragment(NoteEditorFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteEditorFragment.class.getName());

    }

    @Override
    public void onStart() {
        // Tracing calls wrap super.onStart; the editor's lifecycle work happens in
        // onActivityCreated and onResume.
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteEditorFragment.class.getName(), "com.elnoren.mobile.note.ui.CommonEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteEditorFragment.class.getName(), "com.elnoren.mobile.note.ui.CommonEditorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Records the visibility change for tracing before passing it on to super.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteEditorFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
