/*
 * Background loader that fetches a note as JSON, parses it into TData<NoteInfo> and reconciles it
 * with local storage. An empty URL, an empty response or any thrown exception yields an error
 * result with result 0. On success the raw JSON is attached; if the note belongs to the current
 * account, a newer version is saved or a notebook sync is posted, and image records are merged;
 * otherwise the note cache may be refreshed. The type helper builds the generic type that Gson
 * needs.
 */
package app.attachment.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import app.attachment.AttachmentTitleHelper;
import d.g.w.n1.sync.NoteManager;
import app.base2.task.TaskCallback;
import app.base2.util.StringUtils2;
import app.database2.NoteImageDao;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;
import app.note.draft.NoteDao;
import app.preload.notecache.NoteCacheManager;
import app.util2.StringUtils3;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import errors.ErrorMessages;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**
 * 加载笔记内容
 */
@NBSInstrumented
public class NoteInfoLoader extends AsyncTaskLoader<TData<NoteInfo>> {
    private Context context;
    private String url;
    private String noteId;
    private int preloadNoteVersion;
    /**
     * Type argument placed inside TData when Gson parses the response.
     */
    private Class dataClass;
    private NoteDao noteDao;
    /**
     * Handler bound to the looper of the thread that builds the loader; it is used to run the
     * notebook sync away from the background thread.
     */
    private Handler handler = new Handler();
    private NoteImageDao noteImageDao;

    public NoteInfoLoader(Context context, Bundle args, Class dataClass) {
        super(context);
        this.context = context;
        url = args.getString("url");
        noteId = args.getString("noteId");
        // Bundle.getInt gives 0 when the key is missing.
        preloadNoteVersion = args.getInt("preloadNoteVersion");
        this.dataClass = dataClass;
        noteDao = NoteDao.getInstance(context);
        noteImageDao = NoteImageDao.getInstance(context);
    }

    /**
     * Builds a failed result with result 0; an exception's user message wins, so infoStr is used
     * only when e is null.
     */
    public TData<NoteInfo> generateErrorResult(Exception e, String infoStr) {
        TData<NoteInfo> data = new TData<NoteInfo>();
        data.setResult(0);
        if (e != null) {
            data.setErrorMsg(ErrorMessages.toUserMessage(e));
        } else {
            data.setErrorMsg(infoStr);
        }
        return data;
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh load every time the loader starts, so each start makes a network request.
        forceLoad();
    }

    @Override
    public TData<NoteInfo> loadInBackground() {
        TData<NoteInfo> data = null;
        String json = null;
        try {
            if (StringUtils3.isEmpty(url))
                return generateErrorResult(null, context.getString(R.string.exception_url_is_empty));
            json = HttpHelper.getText(url);

            if (StringUtils2.isEmpty(json)) {
                return generateErrorResult(new ApiDataEmptyException(), null);
            }

            // Gson loses generic types at runtime, so TData<dataClass> is described with a
            // hand-built ParameterizedType.
            final ParameterizedType type = type(TData.class, dataClass);
            // 解析
            Gson gson = GsonProvider.getGson();
            data = NBSGsonInstrumentation.fromJson(gson, json, type);
        } catch (Exception e) {
            e.printStackTrace();
            data = generateErrorResult(e, null);
        }

        // JSON is set on error results too: it is null if the request itself threw, or the
        // response text if parsing failed.
        if (data != null) {
            data.setJson(json);
        }
        // Local reconciliation runs only for a successful response (result 1) that carries data.
        if (data != null && data.getResult() == 1 && data.getData() != null) {
            final NoteInfo noteInfo = data.getData();
            // The note counts as the current user's if either the uid matches the creator id or
            // the puid matches the creator puid.
            if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getUid(), noteInfo.getCreaterId()) || StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), noteInfo.getCreaterPuid())) {
                Note note = this.noteDao.getNote(noteInfo.getCid());
                // Saves when there is no local copy, or when the server version is higher and the
                // server update time is no earlier than the local one. For example, server version
                // 5 over local version 4 is saved only if its update time is at least the local
                // one; otherwise nothing is written.
                if ((note != null && noteInfo.getVersion() > note.getVersion()) || note == null) {
                    if (note == null || noteInfo.getUpdateTime() >= note.getUpdateTime()) {
                        List<Attachment> atts = noteInfo.getAttachment();
                        // Attachment titles that aren't blank are put into a JSON array string on
                        // the note; if none qualify, the field keeps its old value.
                        if (atts != null && !atts.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (Attachment att : atts) {
                                String name = AttachmentTitleHelper.getTitle(att);
                                if (!StringUtils3.isBlank(name)) {
                                    jsonArray.put(name);
                                }
                            }
                            if (jsonArray.length() > 0) {
                                noteInfo.setAttachTitles(NBSJSONArrayInstrumentation.toString(jsonArray));
                            }
                        }
                        this.noteDao.saveNoteAuto(noteInfo);
                    }
                } else if (note.getEditStatus() != 0 && note.getEditStatus() != 5) {
                    this.handler.post(new Runnable() {
                        public void run() {
                            NoteManager.getInstance(NoteInfoLoader.this.getContext()).updateNoteBook(noteInfo.getCid(), (TaskCallback) null);
                        }
                    });
                }

                // Images are merged for every owned note, whether or not the note was saved. A
                // stored image with the same code keeps its local path and file time, and then
                // each image is saved or updated.
                List<NoteImage> noteImages = noteInfo.getImgs();
                if (noteImages != null) {
                    for (NoteImage itemImage : noteImages) {
                        NoteImage localImage = NoteImageDao.getInstance(this.getContext()).getById(itemImage.getCode());
                        if (localImage != null) {
                            itemImage.setLocalPath(localImage.getLocalPath());
                            itemImage.setLocalFileTime(localImage.getLocalFileTime());
                        }
                        this.noteImageDao.saveOrUpdate(itemImage);
                    }
                }
            } else {
                // For other users' notes the cache is touched only when a noteId was passed. It
                // receives the preloaded version, the raw JSON and the server version.
                if (StringUtils2.isNotEmpty(this.noteId)) {
                    NoteCacheManager.getInstance().updateNoteIfNewer(noteInfo.getCid(), this.preloadNoteVersion, json, noteInfo.getVersion());
                }
            }
        }

        return data;
    }

    /**
     * Builds a ParameterizedType such as TData<NoteInfo> from a raw class and its type arguments.
     * The owner type is null, as for a top-level class, and the args array is returned as passed.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
