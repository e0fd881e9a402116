/*
 * Builds launch intents for the note editor and the note-selection list, and in several entry
 * points loads a notebook through NoteBookLiveData before launching. Most public starters are thin
 * overloads that fill in defaults and funnel into one of four intent builders: launchCreateNote,
 * launchNoteWithId, launchMeetingNote and launchCreateNoteFromBundle. Each builder falls back to a
 * default notebook when none is supplied, then starts the activity from the fragment, from an
 * Activity context, or in a new task. The fetch methods observe a loader and save any returned
 * notebook through NoteBookDao; all but fetchNoteBook then launch the editor, while fetchNoteBook
 * hands the notebook to a listener. One static NoteLaunchCallback, shared by all callers, is
 * invoked after each intent builder starts its activity.
 */
package app.note.launch;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateNoteActivity4Meeting;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.cache.store.Logger2;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.note.draft.NoteBookDao;
import app.base.lifecycle.ActivityLauncher;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.net.Resource2;
import note.detail.CreateNoteEditorFragment;
import note.detail.NoteListFragment;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记创建与选择页面的启动入口
 */
public class NoteLauncher {

    /**
     * Context used by the two instance senders, sendNoteFromAttachments and sendNoteAttachments,
     * which pass it with a null fragment. If it is null, those calls end at the null guard in
     * fetchNoteAndStart and nothing is launched.
     */
    public Context context;



    /**
     * Only stores the context; nothing is loaded or launched until one of the instance send
     * methods runs.
     */
    public NoteLauncher(Context context) {
        this.context = context;
    }

    /**
     * 启动创建新的笔记（完整参数）
     */
    public static void startCreateNote(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                       ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                       boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                       ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                       String title, String content, PageMark pageMark, CBook cBook,
                                       String courseId, String classId, int from,
                                       String extension, String other) {
        // Pure pass-through with identical argument order. fetchNoteAndStart calls this name, so
        // both names launch exactly the same way.
        launchCreateNote(context, fragment, noteBook, releateId, listAttachment, showNoteDetail, canChangeFolder,
                isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode,
                title, content, pageMark, cBook, courseId, classId, from, extension, other);
    }

    /**
     * 启动创建笔记（完整参数）
     */
    public static void launchCreateNote(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                       ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                       boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                       ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                       String title, String content, PageMark pageMark, CBook cBook,
                                       String courseId, String classId, int from,
                                       String extension, String other) {
        // A context or a fragment is required. With both null the method returns before building
        // anything, and the callback is not invoked either.
        if (context == null && fragment == null) return;

        // An explicit context wins over the fragment's context. The fragment is still preferred
        // further down when starting for a result.
        Context ctx = context == null ? fragment.getContext() : context;
        Intent intent = new Intent(ctx, CreateNoteActivity.class);
        if (listAttachment != null) {
            intent.putExtra("listAttachment", listAttachment);
        }
        // Without a caller notebook, the id from DefaultNoteBookProvider decides: "-1" yields a
        // new placeholder NoteBook carrying only that cid, any other non-empty id is looked up in
        // NoteBookDao, and an empty id leaves noteBook null, which is still put as the extra. The
        // same fallback is repeated in launchNoteWithId, launchMeetingNote and
        // launchCreateNoteFromBundle, so a change here must be made in all four.
        if (noteBook == null) {
            String cid = DefaultNoteBookProvider.getNoteBookCid(ctx, 1);
            if (!TextUtils.isEmpty(cid)) {
                if ("-1".equals(cid)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(ctx).getByCid(cid);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("showNoteDetail", showNoteDetail);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);
        // Always true on this path; launchNoteWithId never sets this key, while the bundle path
        // only carries it when the caller put it in the bundle.
        intent.putExtra("useNewEditor", true);
        // Course, class, extension and other are put without checks, so null arguments reach the
        // activity as null values. The from code is stored under the shared
        // ListRequestCodes.extraFrom key.
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("extension", extension);
        intent.putExtra("other", other);
        intent.putExtra(ListRequestCodes.extraFrom, from);
        // From here on, optional payloads are added only when present, so the activity sees
        // missing keys for absent pictures, title, content, page mark or book. Title and content
        // are additionally filtered through StringUtils3.isEmpty.
        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        if (!StringUtils3.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (cBook != null) {
            intent.putExtra("cBook", cBook);
        }
        // When the relate id matches the one CreateNoteEditorFragment is currently editing,
        // FLAG_ACTIVITY_REORDER_TO_FRONT makes Android bring an existing CreateNoteActivity in the
        // task to the front instead of stacking a second one. A relate id rejected by
        // StringUtils3.isEmpty never takes this branch.
        if (!StringUtils3.isEmpty(releateId) && StringUtils3.isEqual(releateId, CreateNoteEditorFragment.currentRelateId)) {
            Logger2.getLogger().i("createNewNote", "---releateId-" + releateId + "--------onEditRelateId====" + CreateNoteEditorFragment.currentRelateId);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // The fragment is tried first so the result returns to the fragment's onActivityResult.
        // Next an Activity context receives the result itself. Any other context, such as an
        // application context, cannot start for a result, so requestCode is ignored there.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
        
        // 通知启动完成
        if (callback != null) {
            // Runs synchronously right after the start call returns, on the calling thread. It
            // signals that the intent was dispatched, not that the editor finished, and it fires
            // for every launch from any caller while a callback is registered.
            callback.onComplete();
        }
    }

    /**
     * 启动新建笔记（从Bundle创建）
     */
    public static void startCreateNoteFromBundle(Context context, Fragment fragment, Bundle args, int requestCode) {
        // Pass-through. fetchNoteBundleAndStart and fetchNoteWithDraft reach the bundle builder
        // through this name.
        launchCreateNoteFromBundle(context, fragment, args, requestCode);
    }

    /**
     * 通过提供的笔记Id编辑笔记
     */
    public static void startCreateNoteWithId(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                             ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                             boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                             ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                             String title, String content, PageMark pageMark, CBook cBook,
                                             String noteId) {
        // Pass-through with identical argument order to the id-based builder.
        launchNoteWithId(context, fragment, noteBook, releateId, listAttachment, showNoteDetail, canChangeFolder,
                isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode,
                title, content, pageMark, cBook, noteId);
    }

    /**
     * 通过提供的笔记Id编辑笔记
     */
    public static void launchNoteWithId(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                       ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                       boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                       ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                       String title, String content, PageMark pageMark, CBook cBook,
                                       String noteId) {
        if (context == null && fragment == null) return;

        Context ctx = context == null ? fragment.getContext() : context;
        // Unlike launchCreateNote, this builder puts noteId and omits useNewEditor, course id,
        // class id, extension, other and the from code. It never adds the reorder flag.
        Intent intent = new Intent(ctx, CreateNoteActivity.class);
        if (listAttachment != null) {
            intent.putExtra("listAttachment", listAttachment);
        }
        // Same default-notebook fallback as launchCreateNote: "-1" yields a placeholder, any other
        // non-empty id is looked up in NoteBookDao, and an empty id leaves null.
        if (noteBook == null) {
            String cid = DefaultNoteBookProvider.getNoteBookCid(ctx, 1);
            if (!TextUtils.isEmpty(cid)) {
                if ("-1".equals(cid)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(ctx).getByCid(cid);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        // Put even when null. The shown caller that supplies a real id is
        // fetchReadingNotesWithIdAndStart, which goes through startCreateNoteWithId.
        intent.putExtra("noteId", noteId);
        intent.putExtra("showNoteDetail", showNoteDetail);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);
        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        if (!StringUtils3.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (cBook != null) {
            intent.putExtra("cBook", cBook);
        }
        // Same three-way dispatch as launchCreateNote: fragment for result, Activity for result,
        // otherwise a new task without a result.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
        
        // Same synchronous completion notice as in launchCreateNote. It is skipped only when the
        // null guard at the top returned early.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * 创建会议笔记（带课程参数）
     */
    public static void startCreateNoteExtended(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                              ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                              boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                              ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                              String title, String content, PageMark pageMark, CBook cBook,
                                              String courseId, String classId, int from, String extension) {
        // Pass-through; fetchMeetingNoteAndStart reaches the meeting builder only through this
        // name.
        launchMeetingNote(context, fragment, noteBook, releateId, listAttachment, showNoteDetail,
                canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, needReturnData, requestCode, title, content, pageMark, cBook,
                courseId, classId, from, extension);
    }

    /**
     * 创建会议笔记（带课程参数）
     */
    public static void launchMeetingNote(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                        ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                        boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                        ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                        String title, String content, PageMark pageMark, CBook cBook,
                                        String courseId, String classId, int from, String extension) {
        if (context == null && fragment == null) return;

        Context ctx = context == null ? fragment.getContext() : context;
        // Targets CreateNoteActivity4Meeting. Apart from the activity class and the reorder flag
        // added on every call, the extras match launchCreateNote except that "other" is never set.
        Intent intent = new Intent(ctx, CreateNoteActivity4Meeting.class);
        if (listAttachment != null) {
            intent.putExtra("listAttachment", listAttachment);
        }
        if (noteBook == null) {
            // Same default-notebook fallback as the other builders, so a meeting note without a
            // notebook still lands in the default folder.
            String cid = DefaultNoteBookProvider.getNoteBookCid(ctx, 1);
            if (!TextUtils.isEmpty(cid)) {
                if ("-1".equals(cid)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(ctx).getByCid(cid);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("showNoteDetail", showNoteDetail);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("extension", extension);
        intent.putExtra(ListRequestCodes.extraFrom, from);
        // Added on every meeting launch regardless of relate id, so an existing meeting editor in
        // the task is brought forward rather than duplicated.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        if (!StringUtils3.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (cBook != null) {
            intent.putExtra("cBook", cBook);
        }
        // Same three-way dispatch; a non-Activity context again loses the result and gets
        // FLAG_ACTIVITY_NEW_TASK on top of the reorder flag.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
        
        // Completion notice, fired after the start call just as in the other builders.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * 新建笔记（带课程参数）
     */
    public static void startCreateNoteWithCourse(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                                 ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                                 boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                                 ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                                 String title, String content, PageMark pageMark, CBook cBook,
                                                 String courseId, String classId, int from) {
        // Same as startCreateNote but with extension and other fixed to null.
        launchCreateNote(context, fragment, noteBook, releateId, listAttachment, showNoteDetail, canChangeFolder,
                isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode,
                title, content, pageMark, cBook, courseId, classId, from, null, null);
    }

    /**
     * 创建笔记（带notebook）
     */
    public static void startCreateNoteWithBook(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                               ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                               boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                               ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                               String title, String content, PageMark pageMark, CBook cBook) {
        // Goes through launchCreateNoteBasic with a null extension. That method in turn nulls the
        // course id, class id and other, and sets the from code to 0.
        launchCreateNoteBasic(context, fragment, noteBook, releateId, listAttachment, showNoteDetail, canChangeFolder,
                isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode,
                title, content, pageMark, cBook, null);
    }

    /**
     * 创建笔记 - 带图片列表
     */
    public static void startCreateNoteWithPictures(Context context, Fragment fragment, boolean showNoteDetail,
                                                   boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                                   boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                                   boolean needReturnData, int requestCode, String title, String content) {
        // Fixes the notebook to null, the relate id to an empty string, and attachments, page mark
        // and book to null. The notebook therefore always comes from the default fallback in
        // launchCreateNote.
        startCreateNoteWithBook(context, fragment, null, "", null, showNoteDetail, canChangeFolder,
                isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData,
                requestCode, title, content, null, null);
    }

    /**
     * 快速创建笔记（只有图片和内容）
     */
    public static void startCreateNoteQuick(Context context, Fragment fragment, boolean isSaveDraft,
                                           boolean isShowSaveDraftPmt, ArrayList<ForwardPictureInfo> pictureList,
                                           String content) {
        // Example: startCreateNoteQuick(ctx, null, true, false, pics, "hi") becomes showNoteDetail
        // false, canChangeFolder true, isReadNoteDraft false, needReturnData false, requestCode 0
        // and an empty title. It then reaches launchCreateNote with a null notebook, from 0 and
        // "hi" as content.
        startCreateNoteWithPictures(context, fragment, false, true, isSaveDraft, isShowSaveDraftPmt,
                false, pictureList, false, 0, "", content);
    }

    /**
     * Uses the instance context with no fragment, needReturnData false and requestCode 0. The
     * notebook is loaded first through fetchNoteAndStart. There, from selects what the loader
     * fetches, noteLauncherFrom becomes the from extra, and classId becomes the relate id.
     */
    public void sendNoteFromAttachments(int from, String classId, ArrayList<Attachment> listAttachment, boolean showNoteDetail,
                                        boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                        ArrayList<ForwardPictureInfo> pictureList, int noteLauncherFrom) {
        startNoteWithAll(context, null, from, classId, listAttachment, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, pictureList, false, 0, null, null, null, null, null, null, noteLauncherFrom);
    }


    /**
     * Passes needReturnData false and requestIndex -1. That value is used as the request code, and
     * Android's startActivityForResult treats a negative code like startActivity, so no result
     * comes back.
     */
    public static void startNoteRequest(Context context, Fragment fragment, int from, String classId, boolean
            showNoteDetail, boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft) {
        startNoteRequestWithIndex(context, fragment, from, classId, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, false, -1);
    }

    /**
     * The title argument is passed in the last position, which startNoteWithAttachmentsTitle takes
     * as extension. It therefore reaches the editor as the "extension" extra, while noteTitle,
     * page mark, book and note id are null.
     */
    public static void startNoteRequestWithTitle(Context context, Fragment fragment, int from, String classId, boolean
            showNoteDetail, boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft, String title) {
        startNoteWithAttachmentsTitle(context, fragment, from, classId, null, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, null, false, -1, null, null, null, null, title);
    }

    /**
     * Fills attachments, pictures, note title, page mark, book and note id with null, then
     * continues down the same chain to fetchNoteAndStart.
     */
    public static void startNoteRequestWithIndex(Context context, Fragment fragment, int from, String classId, boolean
            showNoteDetail, boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft, boolean needReturnData, int requestIndex) {
        startNoteWithAttachmentsAndBook(context, fragment, from, classId, null, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, null, needReturnData, requestIndex, null, null, null, null);
    }

    /**
     * Instance variant that uses the stored context and a null fragment with requestCode 0. With
     * an Activity context the result comes back under code 0; otherwise the editor opens in a new
     * task.
     */
    public void sendNoteAttachments(int from, String classId, ArrayList<Attachment> listAttachment, boolean showNoteDetail,
                                    boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                    ArrayList<ForwardPictureInfo> pictureList) {
        startNoteWithAttachmentsAndBook(context, null, from, classId, listAttachment, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, pictureList, false, 0, null, null, null, null);
    }

    /**
     * Same as startNoteWithAttachmentsAndBook with note title, page mark, book and note id all
     * null.
     */
    public static void startNoteWithAttachments(Context context, Fragment fragment, int from, String classId, ArrayList<Attachment> listAttachment,
                                                boolean showNoteDetail, boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                                boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                                int requestIndex) {
        startNoteWithAttachmentsAndBook(context, fragment, from, classId, listAttachment, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestIndex, null, null, null, null);
    }

    /**
     * Adds a null extension and forwards. Whatever is passed as noteTitle later lands in the
     * editor's content extra, not its title.
     */
    public static void startNoteWithAttachmentsAndBook(Context context, Fragment fragment, int from, String classId, ArrayList<Attachment> listAttachment,
                                                       boolean showNoteDetail, boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                                       boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                                       int requestIndex, String noteTitle, PageMark pageMark, CBook cBook, String noteId) {
        startNoteWithAttachmentsTitle(context, fragment, from, classId, listAttachment, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestIndex, noteTitle, pageMark, cBook, noteId, null);
    }

    /**
     * On this path course id and class id are null and noteLauncherFrom is 0, so the editor always
     * receives a from code of 0.
     */
    public static void startNoteWithAttachmentsTitle(Context context, Fragment fragment, int from, String classId, ArrayList<Attachment> listAttachment,
                                                     boolean showNoteDetail, boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                                     boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestIndex,
                                                     String noteTitle, PageMark pageMark, CBook cBook, String noteId, String extension) {
        fetchNoteAndStart(context, fragment, from, classId, listAttachment, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestIndex, noteTitle, pageMark, cBook, noteId, null, null, 0, extension);
    }

    // 从接口获取NoteBook
    public static void fetchNoteBook(int sourceType, Context context, final Observer<NoteBook> listener) {
        // The context must implement LifecycleOwner, or the cast throws ClassCastException.
        // sourceType selects what is loaded, and an empty note id is passed, unlike
        // fetchNoteAndStart.
        NoteBookLiveData.loadNoteBook((LifecycleOwner) context, sourceType, "", new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                // Only success and error states reach the listener; other states, such as loading,
                // are ignored. On success, a destroyed context or a null payload returns without
                // notifying the listener at all.
                if (resource.isSuccess()) {
                    if (CommonUtils2.isDestroyed(context)) {
                        return;
                    }
                    TData<NoteBook> result = resource.data;
                    if (result == null) {
                        return;
                    }
                    NoteBook data = null;
                    // A result code other than 1, a null notebook and an error state all deliver
                    // null to the listener, so null alone does not say which case happened.
                    if (result.getResult() == 1) {
                        data = result.getData();
                        if (data != null) {
                            // The notebook is saved before the listener is notified.
                            NoteBookDao.getInstance(context).saveOrUpdate(data);
                        }
                    }
                    if (listener != null) {
                        listener.onChanged(data);
                    }
                } else if (resource.isError() && listener != null) {
                    listener.onChanged(null);
                }
            }
        });
    }

    public static void startNoteWithAll(Context context, Fragment fragment, int from, String classId, ArrayList<Attachment> listAttachment,
                                        boolean showNoteDetail, boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                        boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestIndex,
                                        String noteTitle, PageMark pageMark, CBook cBook, String noteId, String courseId, String courseClassId,
                                        int noteLauncherFrom) {
        fetchNoteAndStart(context, fragment, from, classId, listAttachment, showNoteDetail, canChangeFolder, isSaveDraft,
                isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestIndex, noteTitle, pageMark, cBook, noteId,
                courseId, courseClassId, noteLauncherFrom, null);
    }

    // 启动Note编辑页面
    public static void fetchNoteAndStart(final Context context, final Fragment fragment, final int from, final String classId,
                                          final ArrayList<Attachment> listAttachment, final boolean showNoteDetail, final boolean canChangeFolder,
                                          final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft,
                                          final ArrayList<ForwardPictureInfo> pictureList, final boolean needReturnData, final int requestIndex,
                                          final String noteTitle, final PageMark pageMark, final CBook cBook, String noteId, String courseId, String clssId, int noteLauncherFrom, String extension) {
        if (context == null && fragment == null) return;
        // An explicit context wins over the fragment's. It must be a LifecycleOwner because it is
        // cast for the loader below.
        final Context realContext = context == null ? fragment.getContext() : context;

        // 启动
        NoteBookLiveData.loadNoteBook((LifecycleOwner) realContext, from, noteId, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                // Loading emissions and a destroyed context end here. Every other emission,
                // success or error, launches the editor, so one launch happens per non-loading
                // emission the loader delivers.
                if (resource.isLoading() || CommonUtils2.isDestroyed(realContext) || resource == null) {
                    return;
                }
                TData<NoteBook> result = resource.data;
                NoteBook data = null;
                // An error state, a missing payload or a result code other than 1 leaves data
                // null. startCreateNote then hands null on, and launchCreateNote substitutes the
                // default notebook.
                if (result != null && result.getResult() == 1) {
                    data = result.getData();
                    if (data != null) {
                        NoteBookDao.getInstance(realContext).saveOrUpdate(data);
                    }
                }
                // In both branches classId goes into the relate-id slot and noteTitle into the
                // content slot, so it is put as "content". This branch fills the title slot with
                // the attach_note string, the other passes an empty title, and other is always
                // empty.
                if (from == 8) { // 此来源使用 attach_note 作为标题
                    NoteLauncher.startCreateNote(realContext, fragment, data, classId, listAttachment, showNoteDetail,
                            canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData,
                            requestIndex, realContext.getString(R.string.attach_note), noteTitle, pageMark, cBook,
                            courseId, clssId, noteLauncherFrom, extension, "");
                } else {
                    NoteLauncher.startCreateNote(realContext, fragment, data, classId, listAttachment, showNoteDetail,
                            canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData,
                            requestIndex, "", noteTitle, pageMark, cBook, courseId, clssId, noteLauncherFrom, extension, "");
                }
            }
        });
    }

    // 启动Note编辑页面
    public static void fetchNoteBundleAndStart(final Context context, final Fragment fragment, final int from, String noteId, Bundle args, final int reqCode) {
        if (context == null && fragment == null) return;
        // An explicit context wins over the fragment's. The $-prefixed names are plain final
        // locals captured by the observer below.
        final Context $context = context == null ? fragment.getContext() : context;
        // A null bundle becomes a new one. A caller-supplied bundle is modified in place, and its
        // noteBook key is overwritten with the loaded value, even when that value is null.
        final Bundle $args = args == null ? new Bundle() : args;

        // 启动
        NoteBookLiveData.loadNoteBook((LifecycleOwner) $context, from, noteId, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                // Loading emissions and a destroyed context end here. Every other emission
                // launches once.
                if (resource.isLoading() || CommonUtils2.isDestroyed($context) || resource == null) {
                    return;
                }
                TData<NoteBook> result = resource.data;
                NoteBook data = null;
                if (result != null && result.getResult() == 1) {
                    data = result.getData();
                    if (data != null) {
                        NoteBookDao.getInstance($context).saveOrUpdate(data);
                    }
                }
                // A null notebook is stored as well. launchCreateNoteFromBundle reads it back and
                // applies the default-notebook fallback.
                $args.putParcelable("noteBook", data);
                startCreateNoteFromBundle($context, fragment, $args, reqCode);
            }
        });
    }


    /**
     * 获取阅读笔记本后创建笔记
     */
    public static void fetchReadingNotesAndStart(final Context context, final Fragment fragment, final String courseId, final String classId,
                                                  final String chapterId, final int from,
                                                  final ArrayList<Attachment> listAttachment, final boolean showNoteDetail, final boolean canChangeFolder,
                                                  final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft,
                                                  final ArrayList<ForwardPictureInfo> pictureList, final boolean needReturnData, final int requestCode,
                                                  final String noteTitle, final PageMark pageMark, final CBook cBook, String noteId) {
        if (context == null && fragment == null) return;
        final Context $context = context == null ? fragment.getContext() : context;
        // Loads by course, class, chapter, from code and note id, and receives raw JSON text
        // instead of a NoteBook, which is parsed by hand below.
        NoteBookLiveData.loadReadingNoteBook((LifecycleOwner) $context, courseId, classId, chapterId, from, noteId, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (resource.isLoading() || CommonUtils2.isDestroyed($context) || resource == null) {
                    return;
                }
                // Stays null unless the "notebook" object parses to a non-null NoteBook. A null
                // value sends the launch to the default-notebook fallback.
                NoteBook result = null;
                TData<String> data = resource.data;
                if (data != null && data.getResult() == 1) {
                    String rawJson = data.getData();
                    if (!StringUtils3.isEmpty(rawJson)) {
                        try {
                            JSONObject json = new JSONObject(rawJson);
                            // A missing key yields an empty value from optString rather than null
                            // or an exception, so either object may be absent without failing.
                            String notebook = json.optString("notebook");
                            String readingNotebook = json.optString("readingNotebook");
                            // The reading notebook is only saved to NoteBookDao; it never becomes
                            // the launch target.
                            if(!StringUtils3.isEmpty(readingNotebook)) {
                                Gson gson = GsonProvider.getGson();
                                // When gson is a Gson instance, the parse goes through
                                // NBSGsonInstrumentation.fromJson; otherwise gson.fromJson is
                                // called directly.
                                NoteBook nbk = !(gson instanceof Gson) ? gson.fromJson(readingNotebook, NoteBook.class)
                                        : NBSGsonInstrumentation.fromJson(gson, readingNotebook, NoteBook.class);
                                if (nbk != null) {
                                    NoteBookDao.getInstance($context).saveOrUpdate(nbk);
                                }
                            }

                            // Only the plain notebook is both saved and chosen as the notebook for
                            // the new note.
                            if (!StringUtils3.isEmpty(notebook)) {
                                Gson gson = GsonProvider.getGson();
                                NoteBook book = !(gson instanceof Gson) ? gson.fromJson(notebook, NoteBook.class)
                                        : NBSGsonInstrumentation.fromJson(gson, notebook, NoteBook.class);
                                if (book != null) {
                                    NoteBookDao.getInstance($context).saveOrUpdate(book);
                                    result = book;
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed top-level JSON makes the JSONObject constructor throw. In
                            // that case nothing is saved, and the launch below still proceeds with
                            // a null notebook.
                            e.printStackTrace();
                        }
                    }
                }

                // Launches with an empty relate id and an empty title. noteTitle goes into the
                // content slot, and a null result falls back to the default notebook.
                NoteLauncher.startCreateNoteWithBook(
                        $context, fragment, result, "",
                        listAttachment, showNoteDetail, canChangeFolder, isSaveDraft,
                        isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData,
                        requestCode, "", noteTitle, pageMark, cBook
                );
            }
        });

    }

    /**
     * 获取笔记本后创建笔记，标题或内容不为空时一并带入
     */
    public static void fetchNoteWithDraft(final Context context, final Fragment fragment, final int noteId,
                                           final ArrayList<Attachment> listAttachment, final boolean showNoteDetail, final boolean canChangeFolder,
                                           final boolean needReturnData, final int requestCode,
                                           final String htmlContent, final String title, final String classId) {
        if (context == null && fragment == null) return;
        // An explicit context wins over the fragment's. It must also be a LifecycleOwner, both for
        // the loader and for the DataHolder owner when no fragment is given.
        final Context $context = context == null ? fragment.getContext() : context;

        // 启动
        NoteBookLiveData.loadNoteBook((LifecycleOwner) $context, noteId, "", new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                if (resource.isLoading() || CommonUtils2.isDestroyed($context) || resource == null) {
                    return;
                }
                TData<NoteBook> result = resource.data;
                NoteBook book = null;
                if (result != null && result.getResult() == 1) {
                    book = result.getData();
                    if (book != null) {
                        NoteBookDao.getInstance($context).saveOrUpdate(book);
                    }
                }

                // Builds the extras by hand rather than through launchCreateNote. isReadNoteDraft
                // is forced false, classId is stored under "other", and no isSaveDraft or
                // draft-prompt keys are set.
                Bundle $args = new Bundle();
                $args.putParcelable("noteBook", book);
                $args.putParcelableArrayList("listAttachment", listAttachment);
                $args.putBoolean("canChangeFolder", canChangeFolder);
                $args.putBoolean("isReadNoteDraft", false);
                $args.putString("other", classId);
                $args.putBoolean("needReturnData", needReturnData);
                $args.putBoolean("showNoteDetail", showNoteDetail);
                $args.putBoolean("useNewEditor", true); // 使用新的编辑器
                // With neither title nor HTML content there is nothing to prefill, so the bundle
                // goes straight to the launcher. A null notebook is then resolved by the default
                // fallback.
                if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(htmlContent)) {
                    startCreateNoteFromBundle($context, fragment, $args, requestCode);
                } else {
                    // Otherwise a new Note is built in memory. One random UUID serves as both the
                    // note cid and the EditorData id, so the two stay linked, and isRtf is set to
                    // 1.
                    Note note = new Note();
                    note.setTitle(title);
                    String cid = UUID.randomUUID().toString();
                    note.setCid(cid);
                    EditorData editorData = new EditorData();
                    editorData.setId(cid);
                    editorData.setContent(htmlContent);
                    editorData.setTitle(title);
                    note.setEditorData(editorData);
                    note.setIsRtf(1);

                    // The Note is handed over through a DataHolder owned by the fragment, or by
                    // the context when there is no fragment, and marked one-shot. Only the holder
                    // id string goes into the bundle, under "_note_holder_id".
                    DataHolder dataHolder = DataHolder.create(fragment == null ? (LifecycleOwner) $context : fragment, Note.class).put(note).setOneShot(true);
                    String holderId = dataHolder.getId();
                    $args.putString("_note_holder_id", holderId);
                    startCreateNoteFromBundle($context, fragment, $args, requestCode);
                }
            }
        });
    }

    /**
     * 选择笔记(无LimitCount)
     */
    public static void startSelectNote(Activity activity, int selectModel, int requestCode, ArrayList<Parcelable> selectResults) {
        // No fragment, from code 0, and through startSelectNoteIndexed a limit count of 0.
        startSelectNoteIndexed(activity, null, selectModel, requestCode, selectResults, 0);
    }

    /**
     * 选择笔记(无LimitCount)
     */
    public static void startSelectNoteFragment(Activity activity, Fragment fragment, int selectModel, int
            requestCode, ArrayList<Parcelable> selectResults) {
        // Same as startSelectNote but with a fragment, so the selection result returns to that
        // fragment.
        startSelectNoteIndexed(activity, fragment, selectModel, requestCode, selectResults, 0);
    }

    /**
     * 选择笔记
     */
    public static void startSelectNoteIndexed(Activity activity, Fragment fragment, int selectModel, int
            requestCode, ArrayList<Parcelable> selectResults, int from) {
        // Fixes limitCount to 0. This is the value all three shorter selection overloads end up
        // passing.
        startSelectNoteLimited(activity, fragment, selectModel, requestCode, selectResults, from, 0);
    }

    /**
     * 选择笔记
     */
    public static void startSelectNoteLimited(Activity activity, Fragment fragment, int selectModel, int
            requestCode, ArrayList<Parcelable> selectResults, int from, int limitCount) {
        if (activity == null && fragment == null) return;
        if (activity == null) {
            // The activity is taken from the fragment when not given. The fragment is still used
            // below as the DataHolder owner and as the launch source.
            activity = fragment.getActivity();
        }
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt(ListRequestCodes.extraFrom, from);
        // Previous selections are copied into a SelectNoteData and handed over by holder id under
        // "_note_data_holder_id". A null or empty list adds no key.
        if (selectResults != null && !selectResults.isEmpty()) {
            SelectNoteData selects = new SelectNoteData();
            selects.addAll(selectResults);
            // The holder is owned by the fragment when present, otherwise by the activity cast to
            // LifecycleOwner.
            DataHolder dataHolder = DataHolder.create(fragment != null ? fragment : (LifecycleOwner) activity, SelectNoteData.class).put(selects).setOneShot(true);
            String selectHolderId = dataHolder.getId();
            args.putString("_note_data_holder_id", selectHolderId);
        }
        args.putInt("limitCount", limitCount);
        // NoteListFragment is opened through ActivityLauncher. When a fragment is given it
        // launches from the fragment, so the result returns there with requestCode.
        if (fragment != null) {
            ActivityLauncher.launchFromFragment(fragment, NoteListFragment.class, args, requestCode);
        } else {
            ActivityLauncher.launchFromActivity(activity, NoteListFragment.class, args, requestCode);
        }
    }

    /**
     * 启动创建笔记（从Bundle）
     */
    public static void launchCreateNoteFromBundle(Context context, Fragment fragment, Bundle args, int requestCode) {
        if (context == null && fragment == null) return;

        // A null bundle is replaced with an empty one. A caller's bundle is written into directly,
        // so its noteBook key ends up holding the resolved notebook.
        if (args == null) {
            args = new Bundle();
        }
        Context ctx = context == null ? fragment.getContext() : context;
        Intent intent = new Intent(ctx, CreateNoteActivity.class);
        // Only the noteBook key is inspected. putExtras copies every other key unchanged, so the
        // caller controls the rest, including whether useNewEditor is set.
        NoteBook noteBook = args.getParcelable("noteBook");
        // Same default-notebook fallback as launchCreateNote: "-1" yields a placeholder, any other
        // non-empty id is looked up in NoteBookDao, and an empty id leaves null.
        if (noteBook == null) {
            String cid = DefaultNoteBookProvider.getNoteBookCid(ctx, 1);
            if (!TextUtils.isEmpty(cid)) {
                if ("-1".equals(cid)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(ctx).getByCid(cid);
                }
            }
        }
        args.putParcelable("noteBook", noteBook);
        intent.putExtras(args);
        // Same three-way dispatch as the other builders: fragment first, then an Activity context,
        // otherwise a new task without a result.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
        
        // Completion notice after the start call. It is reached by fetchNoteBundleAndStart,
        // fetchNoteWithDraft and startCreateNoteFromBundle alike.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * 笔记启动回调接口
     */
    public interface NoteLaunchCallback {
        /**
         * Called once per intent-builder run that passes its null guard, right after the start
         * call returns. The selection launch in startSelectNoteLimited never calls it.
         */
        void onComplete();
    }
    
    /**
     * A single static slot shared by every caller in the process. A new setCallback replaces the
     * previous callback, and the reference is held until clearCallback runs.
     */
    public static NoteLaunchCallback callback;
    
    /**
     * 设置笔记启动完成的回调
     * @param cb 回调接口
     */
    public static void setCallback(NoteLaunchCallback cb) {
        // Replaces any earlier callback without notifying it.
        callback = cb;
    }
    
    /**
     * 清除回调
     */
    public static void clearCallback() {
        // Without this call, later launches from any caller keep invoking the last registered
        // callback.
        callback = null;
    }
    
    /**
     * 启动创建笔记（基本参数）
     */
    public static void launchCreateNoteBasic(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                             ArrayList<Attachment> listAttachment, boolean showNoteDetail, boolean canChangeFolder,
                                             boolean isSaveDraft, boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                             ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode,
                                             String title, String content, PageMark pageMark, CBook cBook, String extension) {
        // Course id, class id and other are null and the from code is 0, so only extension passes
        // through beyond the common editor arguments.
        launchCreateNote(context, fragment, noteBook, releateId, listAttachment, showNoteDetail, canChangeFolder,
                isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode,
                title, content, pageMark, cBook, null, null, 0, extension, null);
    }

    /**
     * 获取阅读笔记本后按笔记Id编辑笔记
     */
    public static void fetchReadingNotesWithIdAndStart(final Context context, final Fragment fragment, final String courseId, final String classId,
                                                       final String chapterId, final int from,
                                                       final ArrayList<Attachment> listAttachment, final boolean showNoteDetail, final boolean canChangeFolder,
                                                       final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft,
                                                       final ArrayList<ForwardPictureInfo> pictureList, final boolean needReturnData, final int requestCode,
                                                       final String noteTitle, final PageMark pageMark, final CBook cBook, final String noteId) {
        if (context == null && fragment == null) return;
        final Context $context = context == null ? fragment.getContext() : context;
        // Unlike fetchReadingNotesAndStart, the loader gets an empty note id. noteId is held back
        // and handed to startCreateNoteWithId instead, so the editor opens through the id-based
        // builder.
        NoteBookLiveData.loadReadingNoteBook((LifecycleOwner) $context, courseId, classId, chapterId, from, "", new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                // Loading emissions and a destroyed context end here. Every other emission,
                // success or error, launches once.
                if (resource.isLoading() || CommonUtils2.isDestroyed($context) || resource == null) {
                    return;
                }
                NoteBook result = null;
                TData<String> data = resource.data;
                if (data != null && data.getResult() == 1) {
                    String rawJson = data.getData();
                    if (!StringUtils3.isEmpty(rawJson)) {
                        try {
                            JSONObject json = new JSONObject(rawJson);
                            String notebook = json.optString("notebook");
                            String readingNotebook = json.optString("readingNotebook");
                            // Same parsing as fetchReadingNotesAndStart: the reading notebook is
                            // only saved, and the plain notebook below becomes the target.
                            if (!StringUtils3.isEmpty(readingNotebook)) {
                                Gson gson = GsonProvider.getGson();
                                NoteBook nbk = !(gson instanceof Gson) ? gson.fromJson(readingNotebook, NoteBook.class)
                                        : NBSGsonInstrumentation.fromJson(gson, readingNotebook, NoteBook.class);
                                if (nbk != null) {
                                    NoteBookDao.getInstance($context).saveOrUpdate(nbk);
                                }
                            }

                            if (!StringUtils3.isEmpty(notebook)) {
                                Gson gson = GsonProvider.getGson();
                                NoteBook book = !(gson instanceof Gson) ? gson.fromJson(notebook, NoteBook.class)
                                        : NBSGsonInstrumentation.fromJson(gson, notebook, NoteBook.class);
                                if (book != null) {
                                    NoteBookDao.getInstance($context).saveOrUpdate(book);
                                    result = book;
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed top-level JSON text leaves nothing saved, and the launch
                            // still proceeds with a null notebook.
                            e.printStackTrace();
                        }
                    }
                }

                // Routes to launchNoteWithId, which sets noteId and drops the course, class and
                // from extras. An empty relate id and an empty title are passed, and noteTitle
                // fills the content slot.
                NoteLauncher.startCreateNoteWithId(
                        $context, fragment, result, "",
                        listAttachment, showNoteDetail, canChangeFolder, isSaveDraft,
                        isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData,
                        requestCode, "", noteTitle, pageMark, cBook, noteId
                );
            }
        });
    }

    // 获取笔记本后启动会议笔记编辑页面
    public static void fetchMeetingNoteAndStart(final Context context, final Fragment fragment, final int from, final String classId,
                                                final ArrayList<Attachment> listAttachment, final boolean showNoteDetail, final boolean canChangeFolder,
                                                final boolean isSaveDraft, final boolean isShowSaveDraftPmt, final boolean isReadNoteDraft,
                                                final ArrayList<ForwardPictureInfo> pictureList, final boolean needReturnData, final int requestIndex,
                                                final String noteTitle, final PageMark pageMark, final CBook cBook, String noteId,
                                                final String courseId, final String courseClassId, final int noteLauncherFrom, final String extension) {
        if (context == null && fragment == null) return;
        final Context realContext = context == null ? fragment.getContext() : context;

        // Same loader call as fetchNoteAndStart: the context must be a LifecycleOwner, and from
        // plus noteId select the notebook.
        NoteBookLiveData.loadNoteBook((LifecycleOwner) realContext, from, noteId, new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                // Loading emissions and a destroyed context end here. Every other emission
                // launches the meeting editor once.
                if (resource.isLoading() || CommonUtils2.isDestroyed(realContext) || resource == null) {
                    return;
                }
                TData<NoteBook> result = resource.data;
                NoteBook data = null;
                // An error state, a missing payload or a result code other than 1 leaves data
                // null, and launchMeetingNote then substitutes the default notebook.
                if (result != null && result.getResult() == 1) {
                    data = result.getData();
                    if (data != null) {
                        NoteBookDao.getInstance(realContext).saveOrUpdate(data);
                    }
                }
                // Same argument mapping as fetchNoteAndStart: classId fills the relate-id slot,
                // noteTitle the content slot, and courseClassId the class-id slot. It continues to
                // the meeting builder, which always adds the reorder flag and sets no "other"
                // extra.
                if (from == 8) { // 此来源使用 attach_note 作为标题
                    NoteLauncher.startCreateNoteExtended(realContext, fragment, data, classId, listAttachment, showNoteDetail,
                            canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData,
                            requestIndex, realContext.getString(R.string.attach_note), noteTitle, pageMark, cBook,
                            courseId, courseClassId, noteLauncherFrom, extension);
                } else {
                    NoteLauncher.startCreateNoteExtended(realContext, fragment, data, classId, listAttachment, showNoteDetail,
                            canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData,
                            requestIndex, "", noteTitle, pageMark, cBook, courseId, courseClassId, noteLauncherFrom, extension);
                }
            }
        });
    }

}
