/*
 * Composes a new reply to a topic or edits an existing one, and gathers images and many kinds of
 * attachments into the shared albumItems and attachments lists. onReplySubmit first copies the
 * editor's current state through restoreState and then opens a picker. Most picker results are
 * merged in onActivityResult or in a listener and then passed to onReplyPrepared. onReplyPrepared
 * starts a ReplyUploadTask on a new thread, which builds the form fields and image files and then
 * posts back to the main thread to start a loader under LOADER_ID_REPLY. ReplyLoaderCallbacks
 * handles the server answer and finishes the activity with a result intent. Drafts are kept per
 * draftKey, and only for new replies.
 */
package note.detail;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.ApiUrls;
import app.attachment.menu.AttachmentManager;
import app.dalnetia.api.CloudUrls;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.files.FilesIntents;
import app.group.cache.GroupTopicReplyCache;
import app.group.listing.GroupSelectorLauncher;
import app.imaging.AlbumIntentKeys;
import app.imaging.GsonProvider;
import app.imaging.ImageUtils;
import app.launch.ResourceCache;
import app.note.launch.NoteLauncher;
import app.options.ActionSheet;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.startup.api.AttachmentConverter;
import app.voicerecord.ui.VoiceRecordFragment;
import group.topic.detail.BaseReplyEditorActivity;
import group.topic.detail.CropImageHelper;
import chat.conversation.ui.CreateRedPacketFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the post URL and react to posted attachments and red packets. This class
 * itself never assigns draftKey, so draft loading, saving and deleting only take effect if a
 * subclass sets it before they run.
 */
public abstract class TopicReplyBaseActivity extends BaseReplyEditorActivity {

    /**
     * Loader ids for the reply post and for the generic DataLoader whose result is parsed into
     * attachments. Each loader is destroyed once its load finishes, so a later initLoader with the
     * same id builds a fresh loader instead of handing back the old result.
     */
    public static final int LOADER_ID_REPLY = 65315;
    public static final int LOADER_ID_RESULT = 60929;
    /**
     * Request codes matched in onActivityResult. They must stay distinct, because the branches
     * there are chosen by comparing the returned code against each of them in turn.
     */
    public static final int REQUEST_CAMERA = 65508;
    public static final int REQUEST_ALBUM = 65509;
    public static final int REQUEST_NOTE_DATA = 65510;
    /**
     * No onActivityResult branch handles this code. Selected resources come back through
     * resourceListener, which openResourcePicker registers with ResourceCache.
     */
    public static final int REQUEST_RESOURCE = 65511;
    public static final int REQUEST_WEB_APP = 65512;
    public static final int REQUEST_RED_PACKET = 65513;
    public static final int REQUEST_IGNORED = 65440;
    public static final int REQUEST_VOICE = 65441;
    public static final int REQUEST_WECHAT = 65515;
    public static final int REQUEST_RESERVED = 65516;
    public static final int REQUEST_UPLOAD_PICK = 65518;
    public static final int REQUEST_UPLOAD_RESULT = 65519;
    public static final int REQUEST_LOCATION = 65521;
    public static final int REQUEST_NOTE_LINKER = 65522;

    /**
     * Passed together with REQUEST_NOTE_DATA to NoteLauncher. A single picked note returns under
     * this code in a "note" extra, while lists of notes and notebooks return under
     * REQUEST_NOTE_DATA through a DataHolder key.
     */
    public static final int REQUEST_NOTE_PICK = 65321;

    public static Executor executor = ThreadPools.getExecutor();

    public View rootView;
    /**
     * openCamera sets this file before the camera starts, and the REQUEST_CAMERA result reads its
     * path. A capture result is only meaningful after openCamera has run in this same instance.
     */
    public File photoFile;
    public String photoFileName;
    /**
     * Sent to the album picker as its limit. The editor bundle built in setupEditorBundle uses its
     * own fixed 9 instead of this field.
     */
    public int imageMaxCount = 9;

    /**
     * Forwarded to the editor fragment under ListRequestCodes.KEY_FROM. It is not set here, so it
     * stays 0 unless a subclass assigns it.
     */
    public int sourceType;
    /**
     * A non-null editReply switches the activity into edit mode, as isEditingReply checks. A
     * non-null parentReply means the reply answers another reply rather than the topic itself.
     * Both come from the launch bundle in readArguments.
     */
    public TopicReply editReply = null;
    public TopicReply parentReply = null;
    public int inputType;
    public int resultImageWidth;
    public String flagInfo;
    /**
     * Snapshot of the editor's text, mention string and mention list, taken by restoreState. Every
     * picker result reuses these values when it calls onReplyPrepared, so they must be stored
     * before the picker opens.
     */
    public String content;
    public String atTo;
    public List<AtToInfo> atToList;
    /**
     * Both lists grow across picker results within one session. New attachments go through
     * addAttachments, which skips entries that match one already present.
     */
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Camera results add one to this count, while album results reset it to the size of
     * albumItems.
     */
    public int attachCount;
    public int canChooseOriginal;

    public String draftKey;
    /**
     * Created in onCreate for the current account's uid, so drafts of different accounts are
     * stored separately.
     */
    public GroupTopicReplyCache draftStore;

    public LoaderManager loaderManager;

    /**
     * Cleared after a successful post; nothing in this class sets it.
     */
    public UUID uuid;

    /**
     * Created during construction on the main thread, so runnables posted from ReplyUploadTask run
     * on the main thread, where the loader and UI calls belong.
     */
    public Handler handler = new Handler();

    /**
     * Read on the main thread when the upload task starts the reply loader. The returned value
     * becomes the loader's "url" argument.
     */
    public abstract String getLoadUrl();
    /**
     * Called after every successful post with the attachment list that was sent.
     */
    public abstract void onAttachmentsChanged(List<Attachment> attachments);
    /**
     * Called only when the posted attachment list holds exactly one attachment of type 19 that
     * carries red packet data, together with the server's ReplyResult.
     */
    public abstract void onRedPacketCreated(AttRedPacket redPacket, ReplyResult result);

    /**
     * Used by the voice menu entry, so overriding it changes what that entry opens.
     */
    public void initViews() {
        openVoiceRecorder();
    }

    /**
     * The launch intent must carry an "args" bundle, because readArguments reads from it directly.
     * If readArguments returns false, the rest of setup is skipped and rootView and draftStore
     * stay null. setupEditorBundle runs last because it reads the fields readArguments fills and,
     * for new replies, the draftStore created just before.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderManager = getSupportLoaderManager();
        if (!readArguments(getIntent().getBundleExtra("args"))) return;
        rootView = findViewById(com.elnoren.ocr.R.id.container);
        draftStore = GroupTopicReplyCache.getInstance(this, AccountManager.getInstance().getCurrentAccount().getUid());
        setupEditorBundle();
    }

    /**
     * GroupSelectorLauncher is a shared instance that keeps groupListener, an inner object that
     * holds this activity. Clearing the listener here drops that reference when the activity goes
     * away.
     */
    @Override
    public void onDestroy() {
        GroupSelectorLauncher.getInstance().clearSelectListener();
        super.onDestroy();
    }

    /**
     * Each branch merges the picker's output into albumItems or attachments and then calls
     * onReplyPrepared with the state saved by restoreState. That call posts the reply at once, so
     * a successful pick leads straight to an upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes into photoFile through EXTRA_OUTPUT, so no data intent is read here.
        // The saved path becomes a local album item.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                AlbumItem item = new AlbumItem();
                item.setMediaPath(photoFile.getPath());
                albumItems.add(item);
                attachCount++;
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // The selection comes back as a serializable "selectedBmp" list. It is appended to
            // albumItems, and attachCount becomes the new total.
            if (resultCode == RESULT_OK) {
                @SuppressWarnings("unchecked")
                List<AlbumItem> albums = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (albums != null) {
                    albumItems.addAll(albums);
                    attachCount = albumItems.size();
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE_DATA) {
            if (resultCode == RESULT_OK & data != null) {
                // The notes do not travel in the intent. The intent carries only a key, and
                // DataHolder.fetch returns the selected list stored under that key. A missing key,
                // holder or list leaves noteList empty, and the branch returns without posting.
                String key = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> noteList = new ArrayList<>();
                if (!TextUtils.isEmpty(key)) {
                    DataHolder dataHolder = DataHolder.fetch(key, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData rv = (SelectNoteData) dataHolder.get();
                        if (rv != null) {
                            noteList.addAll(rv);
                        }
                    }
                }

                if (noteList.isEmpty()) {
                    return;
                }

                // This local list hides the field of the same name, which is why the call below
                // names this.attachments explicitly.
                ArrayList<Attachment> attachments = new ArrayList<>();
                // Notebooks are converted with fromNoteBook and dropped when that returns null.
                // Note and NoteInfo entries go through toAttachmentFromNote for the current
                // account, and any other type is skipped.
                for (Parcelable parcelable : noteList) {
                    if (parcelable instanceof NoteBook) {
                        Attachment att = AttachmentConverter.fromNoteBook((NoteBook) parcelable);
                        if (att != null) {
                            attachments.add(att);
                        }
                    } else if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                        attachments.add(AttachmentConverter.toAttachmentFromNote(this, (Note) parcelable, AccountManager.getInstance().getCurrentAccount()));
                    } else {
                        continue;
                    }
                }

                addAttachments(attachments);
                onReplyPrepared(content, atTo, atToList, albumItems, this.attachments);
            }
        } else if (requestCode == REQUEST_NOTE_PICK) {
            // A missing data intent ends the branch here, whatever the result code. Otherwise a
            // single note is read from the "note" extra, wrapped in a list and converted.
            if (data == null) {
                return;
            }
            if (resultCode == RESULT_OK && data != null) {
                boolean updateAttachments = false;
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    addAttachments(convertNotes(notes));
                    updateAttachments = true;
                }

                if (updateAttachments) {
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Both the question page and the sign-in page return under REQUEST_WEB_APP,
                    // and both send their output as an "attachmentList" extra.
                    ArrayList<Attachment> atts = data.getParcelableArrayListExtra("attachmentList");
                    if (atts != null) {
                        addAttachments(atts);
                        onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                    }
                }
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                if (att != null) {
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    attachments.add(att);
                    addAttachments(attachments);
                    onReplyPrepared(content, atTo, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_WECHAT) {
            if (resultCode == RESULT_OK && data != null) {
                // The chat group picker returns the chosen conversations as "selectedItems"; each
                // one becomes an attachment through convertConversations.
                ArrayList<ConversationInfo> conversations = data.getParcelableArrayListExtra("selectedItems");
                if (conversations != null) {
                    List<Attachment> atts = convertConversations(conversations);
                    addAttachments(atts);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        } else if (requestCode == REQUEST_IGNORED) {
            // nothing is attached for this request
        } else if (requestCode == REQUEST_VOICE) {
            if (resultCode == RESULT_OK && data != null) {
                // The voice attachment goes through addSingleAttachment, which converts it with
                // statusBarHelper before it joins the list.
                Attachment voiceAttachment = data.getParcelableExtra("attachment");
                addSingleAttachment(voiceAttachment);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        } else if (requestCode == REQUEST_UPLOAD_PICK) {
            // Nothing is attached at this step. The chosen file URIs are sent to the upload list
            // screen with destination "/Upload-Files" and mode 2, and the uploaded files return
            // later under REQUEST_UPLOAD_RESULT.
            if (resultCode == RESULT_OK && data != null) {
                Result result = data.getParcelableExtra("result");
                ArrayList<Uri> uris = result != null ? result.getFileUriList() : null;
                if (uris != null && !uris.isEmpty()) {
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    Intent intent = UploadListIntents.createIntent(this, uris, params);
                    startActivityForResult(intent, REQUEST_UPLOAD_RESULT);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD_RESULT) {
            if (resultCode == RESULT_OK && data != null) {
                // Files returned by the upload screen are converted by DalneTiaFileHelper and
                // attached. An empty or missing list posts nothing.
                ArrayList<DalneTiaFile1> files = data.getParcelableArrayListExtra("data");
                if (files != null && !files.isEmpty()) {
                    List<Attachment> attachments = DalneTiaFileHelper.toAttachments(files);
                    addAttachments(attachments);
                    onReplyPrepared(content, atTo, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                if (attachments != null && !attachments.isEmpty()) {
                    addAttachments(attachments);
                    onReplyPrepared(content, atTo, atToList, albumItems, this.attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Adding an empty string turns each extra into a String, so a missing extra
                    // becomes the four letters "null" rather than a null field on the link
                    // attachment.
                    String title = data.getStringExtra("title");
                    String text = data.getStringExtra("text");
                    String img = data.getStringExtra("img");
                    String linker_url = data.getStringExtra("linker_url");
                    AttLinker att_linker = new AttLinker();
                    att_linker.setTitle(title + "");
                    att_linker.setTextContent(text + "");
                    att_linker.setImgUrl(img + "");
                    att_linker.setUrl(linker_url + "");

                    // The link is wrapped in an attachment of type 31 and merged through
                    // addAttachments, like the other pickers' results.
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(31);
                    attachment.setAtt_linker(att_linker);
                    List<Attachment> attachments = new ArrayList<>();
                    attachments.add(attachment);
                    addAttachments(attachments);
                    onReplyPrepared(content, atTo, atToList, albumItems, this.attachments);
                }

            }
        }
    }

    /**
     * Builds the argument bundle for the editor fragment. In edit mode the hint names the reply's
     * author, and the old text, attachments and server images are preloaded. For a new reply the
     * hint depends on whether a parent reply exists, and any saved draft is loaded. Every branch
     * sets imageMaxCount to 9, and "isFromMain" is set only when there is no parent reply.
     */
    private void setupEditorBundle() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt(ListRequestCodes.KEY_FROM, sourceType);
        if (isEditingReply()) {
            args.putString("hintText", String.format(getString(com.elnoren.mobile.R.string.topic_reply_note_edit),
                    editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            // editReply is already known to be non-null here because isEditingReply checks
            // it. Its attachment list is cast to ArrayList, so it must be one.
            if (editReply != null && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putInt("imageMaxCount", 9);
                args.putBoolean("isFromMain", true);
            } else {
                args.putInt("imageMaxCount", 9);
            }
            // Server images are marked fromServer so that putFiles later sends their URLs in
            // files_url instead of uploading them again.
            List<TopicImage> images = editReply.getImg_data();
            if (images != null && !images.isEmpty()) {
                ArrayList<AlbumItem> albumItems = new ArrayList<>();
                for (TopicImage image : images) {
                    AlbumItem item = new AlbumItem();
                    item.setFromServer(true);
                    item.setMediaUrl(image.getImgUrl());
                    albumItems.add(item);
                }
                args.putParcelableArrayList("historyImages", albumItems);
            }
        } else {
            if (parentReply == null) {
                args.putString("hintText", getReplyHint());
                args.putInt("imageMaxCount", 9);
                args.putBoolean("isFromMain", true);
            } else {
                args.putString("hintText", getString(com.elnoren.mobile.R.string.topiclist_code_Reply) + parentReply.getCreater_name());
                args.putInt("imageMaxCount", 9);
            }

            // Draft text and images are loaded only for new replies, matching saveDraft, which
            // never stores anything in edit mode.
            loadDraftImages(args);
        }
        args.putInt("canChooseOriginalImg", canChooseOriginal);
        setupReplyFragment(args);
    }

    /**
     * Hint shown for a reply to the topic itself; subclasses can override it.
     */
    public String getReplyHint() {
        return getString(com.elnoren.mobile.R.string.reply_note_hint);
    }

    public String getNoticeText() {
        return getString(com.elnoren.mobile.R.string.something_xuexitong_notice);
    }

    /**
     * A stored draft is a map whose "replyContent" entry holds the text and whose "images" entry
     * holds a JSON array of strings. For example, ["/storage/a.jpg"] yields one local item with
     * that media path, while an entry that StringUtils3.isUrl accepts becomes a server item. Empty
     * entries are skipped. On any parse failure the images are left out, but the history text has
     * already been put into args.
     */
    private void loadDraftImages(Bundle args) {
        if (StringUtils3.isBlank(draftKey)) return;
        Map<String, String> reply = draftStore.getReplies(draftKey);
        if (reply != null) {
            args.putString("historyText", reply.get("replyContent"));
            String attmentUrls = reply.get("images");
            if (!StringUtils3.isEmpty(attmentUrls)) {
                try {
                    ArrayList<AlbumItem> albumItems = new ArrayList<>();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    Gson gson = GsonProvider.getGson();
                    List<String> mediaList = (List<String>) gson.fromJson(attmentUrls, type);
                    if (mediaList != null && !mediaList.isEmpty()) {
                        for (String img : mediaList) {
                            if (StringUtils3.isEmpty(img)) continue;
                            AlbumItem item = new AlbumItem();
                            if (StringUtils3.isUrl(img)) {
                                item.setFromServer(true);
                                item.setMediaUrl(img);
                            } else {
                                item.setMediaPath(img);
                            }
                            albumItems.add(item);
                        }

                        if (!albumItems.isEmpty()) {
                            args.putParcelableArrayList("historyImages", albumItems);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Missing keys give Bundle's defaults of 0 or null. This version always returns true; an
     * override can return false to stop onCreate before the views and the draft store are set up.
     */
    public boolean readArguments(Bundle args) {
        inputType = args.getInt("inputType");
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        resultImageWidth = args.getInt("resultImageWidth");
        flagInfo = args.getString("flagInfo");
        canChooseOriginal = args.getInt("canChooseOriginalImg");

        return true;
    }

    /**
     * True only when an existing reply is being edited. Drafts are saved only when it is false.
     */
    @Override
    public boolean isEditingReply() {
        return editReply != null;
    }

    /**
     * Stores the draft as text, mention string and a JSON list of media strings, in the same
     * format loadDraftImages reads. For example, a server image and a local image give ["<its
     * url>", "<its path>"]. Empty text together with an empty image list deletes the draft.
     * Nothing is stored in edit mode or when draftKey is blank.
     */
    @Override
    public void saveDraft(String content, String atTo, List<AlbumItem> images) {
        if (isEditingReply()) return;
        if (StringUtils3.isBlank(draftKey)) return;
        if (StringUtils3.isEmpty(content) && images.isEmpty()) {
            draftStore.delete(draftKey);
        } else {
            String files = "";
            if (images != null && !images.isEmpty()) {
                List<String> mediaList = new ArrayList<>();
                for (AlbumItem item : images) {
                    if (item.isFromServer()) {
                        mediaList.add(item.getMediaUrl());
                    } else {
                        mediaList.add(item.getMediaPath());
                    }
                }

                if (!mediaList.isEmpty()) {
                    Gson gson = GsonProvider.getGson();
                    files = gson.toJson(mediaList);
                }
            }

            draftStore.save(draftKey, content, atTo, files);
        }
    }

    /**
     * Decides how leaving the editor goes. A new reply leaves at once. An edited reply leaves at
     * once only if both its text and its image list still match editReply; otherwise the user is
     * asked to confirm discarding the changes.
     */
    @Override
    public void onImagesChanged(String content, List<AlbumItem> images) {
        if (!isEditingReply()) {
            cancelEditing();
            return;
        }
        if (!StringUtils3.isEqual(content, editReply.getContent())) {
            confirmDiscard();
            return;
        }
        if (!isSameAlbumList(images, convertTopicImages(editReply.getImg_data()))) {
            confirmDiscard();
            return;
        }
        cancelEditing();
    }

    /**
     * New replies delete their draft after a successful post; finishNewReply deletes the same key
     * again.
     */
    @Override
    public void onPublishSucceeded(String message) {
        super.onPublishSucceeded(message);
        if (!isEditingReply())
            draftStore.delete(draftKey);
    }

    /**
     * Every call uploads the complete current reply. The old reply loader is destroyed first,
     * because initLoader with an id that already exists would reuse that loader and its earlier
     * result instead of using the new callbacks.
     */
    @Override
    public void onReplyPrepared(String content, String atTo, List<AtToInfo> atToList, List<AlbumItem> albumItems, List<Attachment> attachments) {
        showLoading();
        loaderManager.destroyLoader(LOADER_ID_REPLY);
        new Thread(new ReplyUploadTask(albumItems, content, atTo, attachments, atToList)).start();
    }

    /**
     * The type is the string resource id of the chosen menu entry. restoreState runs first so that
     * the picker's result can be posted together with the text and items the user already entered.
     * The reminder and examination entries do nothing here.
     */
    @Override
    public void onReplySubmit(int type, String content, String atTo, List<AtToInfo> atToList, List<AlbumItem> albumItems, List<Attachment> attachments) {
        restoreState(content, atTo, atToList, albumItems, attachments);
        if (type == com.elnoren.mobile.R.string.attach_note) {
            NoteLauncher.startSelectNote(this, REQUEST_NOTE_PICK, REQUEST_NOTE_DATA, statusBarHelper.getSelectState());
        } else if (type == com.elnoren.mobile.R.string.attach_my) {
            openResourcePicker();
        } else if (type == com.elnoren.mobile.R.string.attach_qa) {
            openQaPage();
        } else if (type == com.elnoren.mobile.R.string.attach_live) {
            openLiveRoom();
        } else if (type == com.elnoren.mobile.R.string.attach_sign_in) {
            openSignInPage();
        } else if (type == com.elnoren.mobile.R.string.attach_red_packet) {
            openRedPacketPicker();
        } else if (type == com.elnoren.mobile.R.string.attach_grouplist) {
            openGroupPicker();
        } else if (type == com.elnoren.mobile.R.string.attach_wechat) {
            openWechatPicker();
        } else if (type == com.elnoren.mobile.R.string.attach_local_file) {
            showFileSourceMenu();
        } else if (type == com.elnoren.mobile.R.string.attach_remind) {
            // reminders are not handled here
        } else if (type == com.elnoren.mobile.R.string.attach_voice) {
            initViews();
        } else if (type == com.elnoren.mobile.R.string.attach_examination) {
            // examinations are not handled here
        } else if (type == com.gartetor.R.string.attach_yun_pan) {
            openDalneTia();
        } else if (type == com.elnoren.mobile.R.string.attach_linker) {
            openNoteLinker();
        } else if (type == com.elnoren.mobile.R.string.attach_location) {
            openLocationMap();
        }
    }

    /**
     * content and atTo are always overwritten, even with null. A null or empty image, attachment
     * or mention list leaves the stored list unchanged instead of clearing it.
     */
    private void restoreState(String content, String atTo, List<AtToInfo> atToList, List<AlbumItem> albumItems, List<Attachment> attachments) {
        this.content = content;
        this.atTo = atTo;
        if (albumItems != null && !albumItems.isEmpty()) {
            this.albumItems.clear();
            this.albumItems.addAll(albumItems);
        }
        if (attachments != null && !attachments.isEmpty()) {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
        // the passed list is copied before it is emptied
        if (atToList != null && !atToList.isEmpty()) {
            // The caller's mention list is emptied after it is copied, so the caller must not rely
            // on it afterwards.
            this.atToList = new ArrayList<>(atToList);
            atToList.clear();
        }
    }

    /**
     * The bundle's "value" string is parsed into cloud files for the current account. When that
     * gives a list, the files are attached, the reply is posted and true marks the message as
     * handled. Otherwise the message goes to the superclass.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle bundle) {
        if (bundle != null) {
            String data = bundle.getString("value");
            ArrayList<DalneTiaFile1> files = DalneTiaFileHelper.parseFileList(data, AccountManager.getInstance().getCurrentAccount());
            if (files != null) {
                List<Attachment> attachments = DalneTiaFileHelper.toAttachments(files);
                addAttachments(attachments);
                onReplyPrepared(content, atTo, atToList, albumItems, this.attachments);
                return true;
            }
        }
        return super.onReceiveMessage(what, bundle);
    }

    /**
     * Carries the prepared form fields and files into the loader, and keeps the text, mentions and
     * attachments that were sent so the success path can report exactly what was posted.
     */
    public final class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        public HashMap<String, String> fieldsMap;
        public HashMap<String, File> filesMap;
        public String content;
        public List<AtToInfo> atToList;
        public List<Attachment> attachments;

        public ReplyLoaderCallbacks(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap,
                                    String content, List<AtToInfo> atToList, List<Attachment> attachments
        ) {
            this.fieldsMap = fieldsMap;
            this.filesMap = filesMap;
            this.content = content;
            this.atToList = atToList;
            this.attachments = attachments;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader, TData<ReplyResult> data) {
            // The loader is destroyed before the result is handled, so a retry through
            // onReplyPrepared starts a new request.
            hideLoading();
            loaderManager.destroyLoader(LOADER_ID_REPLY);

            // A result of 1 counts as success only if the server also returned data with a
            // non-zero reply id. Otherwise the fixed message is reported through onPublishFailed.
            if (data.getResult() == 1) {
                uuid = null;
                if (data.getData() == null || data.getData().getReplyId() == 0) {
                    onPublishFailed("\u670d\u52a1\u5668\u672a\u8fd4\u56de\u6570\u636e");
                    return;
                }

                onPublishSucceeded(data.getMsg());

                if (attachments != null && attachments.size() == 1) {
                    Attachment att = attachments.get(0);
                    if (att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                        AttRedPacket packet = att.getAtt_red_packet();
                        onRedPacketCreated(packet, data.getData());
                    }
                }

                // The order matters: the success hook, then the red packet hook, then the
                // attachment hook, and last the finishing step that sets the result and closes the
                // activity.
                onAttachmentsChanged(attachments);

                if (!isEditingReply())
                    finishNewReply(data, content, atToList, attachments);
                else
                    finishEditReply(data, content, attachments);

            } else {
                // The server's error text is used when present; otherwise a fixed fallback message
                // is shown.
                String errorMsg = data.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg))
                    errorMsg = "\u62b1\u6b49\uff0c\u56de\u590d\u53d1\u8868\u5931\u8d25~~(>_<)~~\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
                onPublishFailed(errorMsg);
            }
        }

        /**
         * The field and file maps go into the same bundle that already holds "url", as
         * Serializable values; both HashMap and File are serializable. DepDataLoader then parses
         * the response as ReplyResult. Any other id gets no loader.
         */
        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_REPLY) {
                args.putSerializable("fieldsMap", fieldsMap);
                args.putSerializable("filesMap", filesMap);
                return new DepDataLoader<>(TopicReplyBaseActivity.this, args, ReplyResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {

        }
    }

    /**
     * Destroys each finished loader before dispatching its result, so the same id can be started
     * again for a new load.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<com.gartetor.loader.Result> {

        @Override
        public void onLoadFinished(Loader<com.gartetor.loader.Result> loader, com.gartetor.loader.Result data) {
            loaderManager.destroyLoader(loader.getId());
            dispatchLoaderResult(loader.getId(), data);
        }

        @Override
        public Loader<com.gartetor.loader.Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(TopicReplyBaseActivity.this, args);
        }

        @Override
        public void onLoaderReset(Loader<com.gartetor.loader.Result> loader) {

        }
    }

    /**
     * Only LOADER_ID_RESULT is handled; results for any other id are ignored.
     */
    private void dispatchLoaderResult(int id, com.gartetor.loader.Result result) {
        if (id == LOADER_ID_RESULT) {
            parseAttachmentJson(result);
        }
    }

    /**
     * The file name comes from the current time at second precision in the pattern "yyyyMMdd
     * HHmmss" plus ".jpg", so two captures within the same second get the same name. Missing
     * parent directories are created before the URI is built.
     */
    private void openCamera() {
        String fileDir = CropImageHelper.getCropCacheDir();
        photoFileName = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date()) + ".jpg";
        photoFile = new File(fileDir, photoFileName);
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        // The authority is the package name followed by ".appFileProvider". It has to match a
        // provider declared for the app, or getUriForFile throws.
        String autority = getPackageName() + ".appFileProvider";
        Uri uri = FileProvider.getUriForFile(this, autority, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 告诉相机保存图片到文件
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Server images add their URL followed by ";" to filesUrl, so two such images give
     * "urlA;urlB;". A local image is sent as it is when the user asked for the original or when it
     * is at most 200 * 1024 = 204800 bytes. Larger ones are replaced by the path that
     * ImageUtils.compressPathSmall returns. A file that does not exist has length 0, takes the
     * first path and is then skipped by the exists check.
     */
    private void putFiles(HashMap<String, String> fieldsMap, HashMap<String, File> filesMap, List<AlbumItem> images) {
        String filesUrl = "";
        for (AlbumItem item : images) {
            if (item.isFromServer()) {
                filesUrl += item.getMediaUrl() + ";";
            } else {
                File file = new File(item.getMediaPath());
                String fileName = "";
                if (item.isUploadOriginal() || file.length() <= 200 * 1024) {
                    fileName = item.getMediaPath();
                } else {
                    fileName = ImageUtils.compressPathSmall(this, item.getMediaPath());
                }
                if (!StringUtils3.isEmpty(fileName)) {
                    File jpgFile = new File(fileName);
                    if (jpgFile.exists())
                        filesMap.put("files", jpgFile);
                }
            }
        }

        // The list of kept server images is sent only when an existing reply is edited.
        if (isEditingReply()) {
            fieldsMap.put("files_url", filesUrl);
        }
    }

    /**
     * content is always sent, with null becoming "". atTo and flagInfo are added only when they
     * are not empty.
     */
    private void putContentFields(HashMap<String, String> fieldsMap, String content, String atTo) {
        fieldsMap.put("content", content == null ? "" : content);
        if (!StringUtils3.isEmpty(atTo)) {
            fieldsMap.put("atTo", atTo);
        }
        if (!StringUtils3.isEmpty(flagInfo)) {
            fieldsMap.put("flagInfo", flagInfo);
        }
    }

    /**
     * Builds the new reply locally from the server's answer and the current account, so the caller
     * can show it without reloading. Integer.parseInt throws NumberFormatException if the account
     * uid or puid is not numeric. A reply to the topic also gets the avatar, floor and school; a
     * reply to a reply gets its parent id instead.
     */
    private void finishNewReply(TData<ReplyResult> rv, String content, List<AtToInfo> atToList, List<Attachment> attachments) {
        draftStore.delete(draftKey);
        ReplyResult data = rv.getData();
        TopicReply reply = new TopicReply();
        reply.setId(data.getReplyId());
        reply.setContent(content);
        reply.setCreate_time(System.currentTimeMillis());
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getCurrentAccount().getName());
        reply.setImg_data(data.getImg_data());
        reply.setAttachment(attachments);
        reply.setUuid(data.getReplyUuid());

        if (parentReply == null) {
            reply.setPhoto(AccountManager.getInstance().getCurrentAccount().getPic());
            reply.setFloor(data.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getCurrentAccount().getSchoolname());
            reply.setAtTo(data.getAtTo());
        } else {
            reply.setAtTo(data.getAtTo());
            reply.setParent_id(parentReply.getId());
        }

        // The caller receives the reply object plus an "args" bundle holding resultStatus 1 and
        // the raw response JSON.
        Intent data2 = new Intent();
        data2.putExtra("reply", reply);

        Bundle args = new Bundle();
        args.putInt("resultStatus", 1);
        args.putString("resultJson", rv.getJson());
        data2.putExtra("args", args);

        setResult(RESULT_OK, data2);
        finish();
    }

    /**
     * Updates editReply in place with the new text, the server's image data, update text, mention
     * data and uuid, and returns that same object to the caller. The single red packet check from
     * onLoadFinished is applied here as well.
     */
    private void finishEditReply(TData<ReplyResult> rv, String content, List<Attachment> attachments) {
        draftStore.delete(draftKey);
        editReply.setContent(content);
        editReply.setImg_data(rv.getData().getImg_data());
        editReply.setUpdateText(rv.getData().getUpdateText());
        editReply.setAtTo(rv.getData().getAtTo());
        editReply.setAttachment(attachments);
        editReply.setUuid(rv.getData().getReplyUuid());

        if (attachments != null && attachments.size() == 1) {
            Attachment att = attachments.get(0);
            if (att.getAttachmentType() == 19 && att.getAtt_red_packet() != null) {
                AttRedPacket packet = att.getAtt_red_packet();
                onRedPacketCreated(packet, rv.getData());
            }
        }

        Intent data = new Intent();
        data.putExtra("reply", editReply);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Runs away from the main thread because putFiles reads file sizes and may compress images.
     * The fields are raw List types taken from onReplyPrepared's arguments.
     */
    class ReplyUploadTask implements Runnable {
        private final List albumItems;
        private final String content;
        private final String atTo;
        private final List attachments;
        private final List atToList;

        public ReplyUploadTask(List albumItems, String content, String atTo, List attachments, List atToList) {
            this.albumItems = albumItems;
            this.content = content;
            this.atTo = atTo;
            this.attachments = attachments;
            this.atToList = atToList;
        }

        @Override
        public void run() {
            // Any exception while the fields are built posts the fixed failure message to the main
            // thread and ends the task without starting the loader.
            HashMap<String, String> fieldsMap = new HashMap<>();
            HashMap<String, File> filesMap = new HashMap<>();
            try {
                putFiles(fieldsMap, filesMap, albumItems);
                putContentFields(fieldsMap, content, atTo);
                putAttachmentJson(fieldsMap, attachments);
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPublishFailed("\u62b1\u6b49\uff0c\u56de\u590d\u53d1\u8868\u5931\u8d25~~(>_<)~~\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    }
                });
                return;
            }

            // The loader is started from a runnable posted to the handler, so initLoader runs on
            // the main thread. The maps filled above are handed to the callbacks unchanged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle args = new Bundle();
                    args.putString("url", getLoadUrl());
                    loaderManager.initLoader(LOADER_ID_REPLY, args, new ReplyLoaderCallbacks(fieldsMap, filesMap, content, atToList, attachments));
                }
            });
        }
    }

    /**
     * The current selection is passed in so the album screen can show it, together with the
     * original-image option and the image limit.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", albumItems);
        intent.putExtra(AlbumIntentKeys.EXTRA_CAN_CHOOSE_ORIGINAL, canChooseOriginal);
        intent.putExtra("imgMaxSize", imageMaxCount);

        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openDalneTia() {
        // Cloud picker rules: at most 20 items, an empty supported-extension list, selectable
        // resource folders and the full list of subscribed catalog ids.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.allSupportedCataIds());
        // The cloud disk picker reports through LiveData observed on this activity. Only
        // DalneTiaFile1 entries are converted, and other objects are skipped.
        IDalneTiaService pro = ARouter.getInstance().navigation(IDalneTiaService.class);
        LiveData<List<Object>> live = pro.open(this, rules);
        // The observer is bound to this activity's lifecycle. Every non-null change attaches the
        // files it contains and posts the reply again.
        live.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<Attachment> atts = new ArrayList<>();
                    for (Object obj : objects) {
                        if (obj instanceof DalneTiaFile1) {
                            Attachment att = AttachmentConverter.toAttachment((DalneTiaFile1) obj);
                            atts.add(att);
                        }
                    }

                    addAttachments(atts);
                    onReplyPrepared(content, atTo, atToList, albumItems, attachments);
                }
            }
        });
    }

    /**
     * The resource callback is registered even when newIntent returns null and nothing is opened.
     */
    private void openResourcePicker() {
        Intent intent = ResourceSelectorFragment.newIntent(this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourceCache.getInstance().setCallback(resourceListener);
    }

    public void openLiveRoom() {

    }

    /**
     * The question page receives post fields from buildPostFields and returns its attachments
     * under REQUEST_WEB_APP, which it shares with the sign-in page.
     */
    private void openQaPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddQuestionUrl(this, 6));
        params.setPostFields(buildPostFields());
        params.setUseClientTool(2);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);

        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * LinkedHashMap keeps the insertion order. The map holds a single "data" entry whose value is
     * the JSON text {"general":0}.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject generalObj = new JSONObject();
            generalObj.put("general", 0);
            map.put("data", generalObj.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return map;
    }

    private void openSignInPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceSignViewUrl(this, 5));
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * The red packet screen is a fragment class launched through startFragmentForResult, with
     * stype "3" and the KEY_FROM code set. Its attachment comes back under REQUEST_RED_PACKET.
     */
    private void openRedPacketPicker() {
        Intent intent = new Intent(this, CreateRedPacketFragment.class);

        RedPaperParam param = new RedPaperParam();
        param.setStype("3");
        intent.putExtra("attachs", param);
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.requestCode2);
        startFragmentForResult(intent, REQUEST_RED_PACKET);
    }

    /**
     * The listener is registered with the shared launcher before the selector opens, and onDestroy
     * removes it again.
     */
    private void openGroupPicker() {
        GroupSelectorLauncher.getInstance().setSelectListener(groupListener);
        GroupSelectorLauncher.startGroupSelector(this);
    }

    private void openWechatPicker() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.requestCode15);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_WECHAT);
    }

    /**
     * The clicked title is compared with the same resource strings that buildFileSourceNames used
     * for the menu, so the labels and the actions stay matched. The local-file entry opens the
     * disk picker, and the computer entry opens a guide page.
     */
    private void showFileSourceMenu() {
        ActionSheet sheet = new ActionSheet();
        sheet.setItems(this, buildFileSourceNames());
        sheet.show(rootView);
        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(String title) {
                if (StringUtils3.isEqual(title, getResources().getString(com.gartetor.R.string.pupop_window_local_file))) {
                    pickFromDisk();
                } else if (StringUtils3.isEqual(title, getResources().getString(com.gartetor.R.string.pc_file))) {
                    openPcGuide();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Default SelectOptions are used; the chosen files come back under REQUEST_UPLOAD_PICK and go
     * on to the upload step.
     */
    private void pickFromDisk() {
        SelectOptions options = new SelectOptions();
        Intent intent = FilesIntents.createIntent(this, options);
        startActivityForResult(intent, REQUEST_UPLOAD_PICK);
    }

    private List<String> buildFileSourceNames() {
        List<String> names = new ArrayList<>();
        names.add(getResources().getString(com.gartetor.R.string.pc_file));
        names.add(getResources().getString(com.gartetor.R.string.pupop_window_local_file));
        return names;
    }

    /**
     * Opened with startActivity, so nothing comes back from this page and nothing is attached.
     */
    private void openPcGuide() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CloudUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * An empty raw body shows the response's message as a toast and stops. Otherwise the "message"
     * array of the JSON object is read with Gson as a list of Attachment, merged and posted. A
     * JSONException is printed and nothing is attached.
     */
    private void parseAttachmentJson(com.gartetor.loader.Result response) {
        if (response != null) {
            String rawData = response.getRawData();
            if (StringUtils3.isEmpty(rawData)) {
                ToastUtils2.showText(this, response.getMessage());
                return;
            }
            try {
                JSONObject jo = new JSONObject(rawData);
                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                JSONArray objArray = jo.optJSONArray("message");
                String json = objArray.toString();
                addAttachments((ArrayList<Attachment>) gson.fromJson(json, type));
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Used from initViews. The recorded attachment returns under REQUEST_VOICE.
     */
    private void openVoiceRecorder() {
        Intent intent = new Intent(this, VoiceRecordFragment.class);
        startFragmentForResult(intent, REQUEST_VOICE);
    }

    private void openLocationMap() {
        startActivityForResult(new Intent(this, MyLocationMapActivity.class), REQUEST_LOCATION);
    }

    /**
     * Cancel only closes the dialog. OK finishes the activity with RESULT_CANCELED, so the caller
     * receives no edited reply.
     */
    private void confirmDiscard() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("\u4eb2\uff0c\u60a8\u771f\u7684\u8981\u653e\u5f03\u6b64\u6b21\u7f16\u8f91\u5417\uff1f");
        dialog.setCancelButton(getString(com.elnoren.mobile.R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Adds nothing when the list is null or empty; otherwise the whole list is sent as one JSON
     * string in the "attachment" field.
     */
    private void putAttachmentJson(HashMap<String, String> fieldsMap, List<Attachment> attachments) throws UnsupportedEncodingException {
        if (attachments == null || attachments.size() == 0) return;
        Gson gson = GsonProvider.getGson();
        String json = gson.toJson(attachments);
        fieldsMap.put("attachment", json);
    }

    private void openNoteLinker() {
        startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_NOTE_LINKER);
    }

    /**
     * Registered with ResourceCache in openResourcePicker. Each non-empty result is converted,
     * merged and posted.
     */
    public ResourceCache.ResultCallback2 resourceListener = new ResourceCache.ResultCallback2() {
        @Override
        public void onResult(List<Resource> resources) {
            if (resources == null || resources.isEmpty()) return;
            List<Attachment> atts = convertResources(resources);
            addAttachments(atts);
            onReplyPrepared(content, atTo, atToList, albumItems, attachments);
        }
    };

    /**
     * The incoming lists are copied and then emptied, so the selector's own lists are cleared
     * after each callback.
     */
    public GroupSelectorLauncher.GroupSelectListener groupListener = new GroupSelectorLauncher.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            ArrayList<Group> dataList = new ArrayList<>();
            dataList.addAll(groups);
            groups.clear();
            List<Attachment> atts = convertGroups(dataList);
            addAttachments(atts);
            onReplyPrepared(content, atTo, atToList, albumItems, attachments);
        }

        @Override
        public void onTopicsSelected(List<Group> topicGroups, List<Topic> topics, List<TopicFolder> folders, List<Group> groups) {
            if (topicGroups != null && topicGroups.size() > 0) {
                ArrayList<Group> dataList = new ArrayList<>();
                dataList.addAll(topicGroups);
                topicGroups.clear();
                List<Attachment> atts = convertGroups(dataList);
                addAttachments(atts);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }

            if (folders != null && folders.size() > 0) {
                if (groups == null) return;

                ArrayList<TopicFolder> dataList = new ArrayList<>();
                dataList.addAll(folders);
                folders.clear();
                List<Attachment> atts = convertFolders(dataList, groups);
                addAttachments(atts);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }

            if (topics != null && topics.size() > 0) {
                ArrayList<Topic> dataList = new ArrayList<>();
                dataList.addAll(topics);
                topics.clear();
                List<Attachment> atts = convertTopics(dataList);
                addAttachments(atts);
                onReplyPrepared(content, atTo, atToList, albumItems, attachments);
            }
        }
    };

    private List<Attachment> convertNotes(List<Note> notes) {
        List<Attachment> att = new ArrayList<>();
        for (Note note : notes) {
            att.add(AttachmentConverter.toAttachmentFromNote(this, note, AccountManager.getInstance().getCurrentAccount()));
        }
        return att;
    }

    private List<Attachment> convertNoteBooks(List<NoteBook> noteBooks) {
        List<Attachment> att = new ArrayList<>();
        for (NoteBook note : noteBooks) {
            att.add(AttachmentConverter.toAttachmentFromNoteBook(note));
        }
        return att;
    }

    /**
     * Resources that the converter maps to null are dropped; the other converters here add every
     * result unchecked.
     */
    private List<Attachment> convertResources(List<Resource> resources) {
        List<Attachment> att = new ArrayList<>();
        for (Resource resource : resources) {
            Attachment attachment = AttachmentConverter.toAttachmentFromResource(resource, AccountManager.getInstance().getCurrentAccount());
            if (attachment != null) {
                att.add(attachment);
            }
        }
        return att;
    }

    private List<Attachment> convertConversations(ArrayList<ConversationInfo> conversations) {
        List<Attachment> att = new ArrayList<>();
        for (ConversationInfo info : conversations) {
            att.add(AttachmentConverter.toAttachmentFromConversation(info));
        }
        return att;
    }

    private List<Attachment> convertGroups(ArrayList<Group> groups) {
        List<Attachment> att = new ArrayList<>();
        for (Group group : groups) {
            att.add(AttachmentConverter.toAttachmentFromGroup(group));
        }
        return att;
    }

    private List<Attachment> convertTopics(ArrayList<Topic> topics) {
        List<Attachment> att = new ArrayList<>();
        for (Topic topic : topics) {
            att.add(AttachmentConverter.toAttachmentFromTopic(topic));
        }
        return att;
    }

    /**
     * Each folder is paired with the group whose id equals the folder's circle id written as a
     * decimal string; when no group has been matched, the folder is skipped.
     */
    private List<Attachment> convertFolders(ArrayList<TopicFolder> folders, List<Group> groups) {
        List<Attachment> att = new ArrayList<>();
        Group group = null;
        for (TopicFolder folder : folders) {
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(folder.getCircleId()))) {
                        group = groups.get(i);
                    }
                }
            }
            if (group != null) {
                att.add(AttachmentConverter.toAttachmentFromFolder(folder, group));
            }
        }
        return att;
    }

    /**
     * Removes from the incoming list every item for which an existing attachment's compareTo
     * returns true, then appends what is left. For example, existing [A] plus incoming [A2, B],
     * where A2 matches A, gives [A, B]. The incoming list is changed, so it must support removal,
     * and duplicates among the incoming items themselves are kept.
     */
    public void addAttachments(List<Attachment> added) {
        Iterator<Attachment> iterator = added.iterator();
        while (iterator.hasNext()) {
            Attachment item = iterator.next();
            for (Attachment ata : attachments) {
                if (ata.compareTo(item)) {
                    iterator.remove();
                    break;
                }
            }
        }
        attachments.addAll(added);
    }

    /**
     * The attachment is handed to statusBarHelper together with a converter that wraps it in a
     * one-item list. The converted list is then merged, and reset clears the helper so the next
     * call starts empty. A null attachment is still passed to the helper, but nothing is merged.
     */
    private void addSingleAttachment(Attachment attachment) {
        statusBarHelper.setAttachment(attachment, new AttachmentManager.AttachmentConvertCallback<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment attachment) {
                List<Attachment> atts = new ArrayList<>();
                atts.add(attachment);
                return atts;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });

        if (attachment == null) return;
        addAttachments(statusBarHelper.getConvertedAttachments());
        statusBarHelper.reset();
    }
}
