package note.editor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.attachment.AttachmentParser;
import app.base.BaseFragment;
import app.contacts.widget.InputDialog;
import app.dalnetia.api.CloudUrls;
import app.editor.StringCallback;
import app.imaging.GsonProvider;
import app.live.EditorUpdateManager;
import app.live.PlainEditJsBridge;
import app.util2.ToastUtils2;
import app.voicerecord.AudioRecordManager;
import app.window.controller.ServiceHub;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 富文本编辑器
 * <p>
 * A WebView rich-text editor: the page is loaded from the local editor package, driven through
 * EditorJsBridge (zss_editor.*) and answers through EditorJsInterface. The bottom bar
 * (editorModel) holds the tools and the voice recorder. The host is told about content, saves and
 * uploads through EditorCallback.
 */
public class NoteEditorFragment extends BaseFragment implements note.editor.EditorCallback, OperationBottomFragment.OperationListener {
    public static final int REQUEST_CODE_IMAGE = 62250;

    /**
     * Upper limit of images in the editor; subclasses raise it by the images already present.
     */
    public int MAX_ATTACHMENTS = 20;
    public int mSelectedImageCount = 0;
    public boolean isChanged = false;
    public Handler handler = new Handler();
    public FragmentActivity hostActivity;
    public View contentView;
    public View bottomView;
    public EditorWebView editorWebView;
    public TextView hintView;
    public EditorJsBridge editorPresenter;
    public EditorJsInterface jsInterface;
    public OperationBottomFragment editorModel;
    public InputDialog renameDialog;

    public EditorCallback editorCallback;
    public AttachmentGate panelListener;

    public EditorData editorData;
    public String content;
    public String labelTag;
    public String focusPosition;
    public ArrayList<Attachment> attachments;
    public boolean cooperateNote;
    public boolean pageReady = false;
    public boolean titleFocused = false;
    public int scrollTop = 0;

    public NoteEditorFragment() {
    }

    public NoteEditorFragment(Bundle bundle) {
        setArguments(bundle);
    }

    public void setEditorCallback(EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    public void setPanelListener(AttachmentGate panelListener) {
        this.panelListener = panelListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_note_editor_core, container, false);
        bottomView = contentView.findViewById(R.id.ll_editor_body);
        editorWebView = (EditorWebView) contentView.findViewById(R.id.wv_editor);
        hintView = (TextView) contentView.findViewById(R.id.tv_editor_hint);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = getActivity();
        loadArguments();
        String url = getEditorUrl();
        editorPresenter = new EditorJsBridge(editorWebView, handler);
        editorPresenter.configureWebView();
        editorPresenter.setEditorCallback(this);
        WebSettings settings = editorWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        jsInterface = new EditorJsInterface(url);
        jsInterface.setListener(editorPresenter);
        editorWebView.addJavascriptInterface(jsInterface, EditorJsBridge.jsInterfaceName);

        createRecordHelper();
        if (editorModel != null) {
            editorModel.setArguments(getArguments());
            editorModel.setListener(this);
            getChildFragmentManager().beginTransaction().replace(R.id.fl_editor_bottom, editorModel).commitAllowingStateLoss();
        }
        if (!TextUtils.isEmpty(url)) {
            editorWebView.loadUrl(url);
        }
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        if (editorData == null) {
            editorData = arguments.getParcelable("editorData");
        }
        content = arguments.getString("content");
        labelTag = arguments.getString("labelTag");
        focusPosition = arguments.getString("focusPosition");
        attachments = arguments.getParcelableArrayList("listAttachment");
        cooperateNote = arguments.getBoolean("isCooperate", false);
    }

    /**
     * 编辑器页面地址
     */
    public String getEditorUrl() {
        return EditorUpdateManager.getInstance(getContext()).getEditorUrl();
    }

    /**
     * 创建底部操作栏（含录音）
     */
    public void createRecordHelper() {
        editorModel = new OperationBottomFragment();
    }

    /**
     * Puts the launch content into the page once its script is ready: the saved editor data first,
     * else the plain content, then the attachments handed over by the host.
     */
    private void fillInitialContent() {
        if (editorData != null) {
            editorPresenter.setNoteContent2(GsonProvider.getGson().toJson(editorData), null);
        } else if (!TextUtils.isEmpty(content)) {
            editorPresenter.insertHtml(content);
        }
        if (attachments != null) {
            addAttachments(attachments);
            attachments = null;
        }
        if (!TextUtils.isEmpty(labelTag)) {
            editorPresenter.setLabelEdit(labelTag, null);
        }
        if (!TextUtils.isEmpty(focusPosition)) {
            editorPresenter.focusEditor(focusPosition);
        }
    }

    //------------------------------------------------ host requests ------------------------------------------------

    /**
     * Reads everything from the page and hands it to the host with onEditorData. With
     * stopRecording set, a recording under way is ended first; its upload comes back through
     * onUploadAttachment, and the host asks again from there.
     */
    public void requestEditorData(final int action, boolean stopRecording) {
        if (stopRecording && AudioRecordManager.getInstance() != null
                && AudioRecordManager.getInstance().getState() == AudioRecordManager.STATE_RECORDING) {
            AudioRecordManager.getInstance().stopAndSubmit();
            return;
        }
        handleAction(action);
    }

    /**
     * 0 关闭, 1 完成, 2 自动保存, 3 保存后返回: the page data goes to the host with the action and
     * whether a recording is under way.
     */
    public void handleAction(final int action) {
        if (editorPresenter == null) {
            return;
        }
        editorPresenter.getAllData(new StringCallback() {
            @Override
            public void onResult(String result) {
                boolean recording = AudioRecordManager.getInstance() != null
                        && AudioRecordManager.getInstance().getState() == AudioRecordManager.STATE_RECORDING;
                if (editorCallback != null) {
                    editorCallback.onEditorData(parseEditorData(result), recording, action);
                }
            }
        });
    }

    private EditorData parseEditorData(String json) {
        EditorData data = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                data = GsonProvider.getGson().fromJson(json, EditorData.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (data == null) {
            data = new EditorData();
        }
        if (TextUtils.isEmpty(data.getId()) && editorData != null) {
            data.setId(editorData.getId());
        }
        return data;
    }

    public void scheduleDelayedRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editorPresenter != null) {
                    editorPresenter.getAllData(new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            isChanged = true;
                            if (editorCallback != null) {
                                editorCallback.onDirtyChanged(true);
                            }
                        }
                    });
                }
            }
        }, 300);
    }

    public void addAttachment(Attachment attachment) {
        if (attachment == null || editorPresenter == null) {
            return;
        }
        editorPresenter.insertAttachment(attachment, false);
        isChanged = true;
        if (editorCallback != null) {
            editorCallback.onAttachmentAdded(attachment);
        }
    }

    public void addAttachments(List<Attachment> list) {
        for (Attachment attachment : list) {
            addAttachment(attachment);
        }
    }

    public void setLabelEdit(String optionJson, StringCallback callback) {
        editorPresenter.setLabelEdit(optionJson, callback);
    }

    public void getLabelEditData(StringCallback callback) {
        editorPresenter.getLabelEditData(callback);
    }

    //------------------------------------------------ attachments ------------------------------------------------

    /**
     * 0 拍照/图片, 2 相册: opens the system picker; the result is inserted in onActivityResult.
     */
    public void openMediaChooser(int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, type == 2);
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int room = MAX_ATTACHMENTS - mSelectedImageCount;
            for (int i = 0; i < uris.size() && i < room; i++) {
                editorPresenter.insertImage(uris.get(i).toString(), uris.get(i).toString(), -1, 0);
            }
            mSelectedImageCount = 0;
            isChanged = true;
        }
    }

    /**
     * 附件类型选择
     */
    public void onAttachTypeSelected(int type, boolean isSelect) {
        if (type == R.string.attach_picture) {
            openMediaChooser(0);
        } else if (type == R.string.attach_aubum) {
            openMediaChooser(2);
        } else if (panelListener != null) {
            if (type == R.string.attach_qa) {
                panelListener.openQuestion();
            } else if (type == R.string.attach_sign_in) {
                panelListener.openPunch();
            } else {
                panelListener.openGroupApp();
            }
        }
    }

    /**
     * POST body of the attachment web pages: data={"general":0}.
     */
    public HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("general", 0);
            params.put("data", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CloudUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Asks for a new title of a voice attachment; RenameDialogListener applies it.
     */
    public void showRenameDialog(Attachment attachment, String title) {
        renameDialog = new InputDialog(hostActivity);
        renameDialog.editText.setText(title);
        renameDialog.setCancelButton(getString(R.string.cancel), null);
        renameDialog.setOkButton(getString(R.string.ok), new RenameDialogListener(this, title, attachment));
        renameDialog.show();
    }

    //------------------------------------------------ record panel ------------------------------------------------

    public void onRecordStart() {
        isChanged = true;
    }

    public void onRecordStop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editorPresenter != null) {
                    editorPresenter.scrollToCursorPos2();
                }
            }
        }, 300);
    }

    public void onEditorLayoutChanged() {
        if (editorPresenter != null && pageReady) {
            editorPresenter.scrollToCursorPos2();
        }
    }

    //------------------------------------------------ OperationListener ------------------------------------------------

    @Override
    public void onShowFontPanel() {
        editorPresenter.restoreRange();
    }

    @Override
    public void onRedo() {
        editorPresenter.redo();
    }

    @Override
    public void onUndo() {
        editorPresenter.undo();
    }

    @Override
    public void onKeyboardClick() {
        editorPresenter.focusEditor("true");
    }

    @Override
    public void onKeyboardStateChanged() {
        onEditorLayoutChanged();
    }

    @Override
    public void onRecordStateChanged(boolean isRecording) {
        if (!isRecording) {
            onRecordStop();
        }
    }

    @Override
    public void setRecordButtonState(boolean isRecording) {
        if (isRecording && editorCallback != null) {
            editorCallback.onDirtyChanged(true);
        }
    }

    @Override
    public void showCenterTip() {
        hintView.setText(R.string.note_editor_recording_tip);
        hintView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hintView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public void setMaskVisibility(int visibility) {
        hintView.setVisibility(visibility);
    }

    @Override
    public void onTimeUpdate(long time) {
    }

    @Override
    public void onMarkRecording() {
        AudioRecordManager manager = AudioRecordManager.getInstance();
        if (manager != null) {
            editorPresenter.mark(AudioRecordManager.getCid(), manager.getElapsedTime());
        }
    }

    @Override
    public void onRecordReset() {
        onRecordStop();
    }

    @Override
    public void setSoftInputVisible(boolean isShow) {
        if (isShow) {
            editorPresenter.focusEditor("true");
        } else {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editorWebView.getWindowToken(), 0);
        }
    }

    @Override
    public void onToolSelected(int tool, boolean isOpenInputMethod) {
        onAttachTypeSelected(tool, isOpenInputMethod);
    }

    @Override
    public void onToolClick(int toolId) {
        editorPresenter.executeJsForResult("zss_editor.getRangeText()", new TextResultCallback(this, toolId));
    }

    @Override
    public void onLayoutChanged() {
        onEditorLayoutChanged();
    }

    /**
     * A finished recording is put into the page and handed to the host for upload.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        editorPresenter.insertAttachment(attachment, true);
        isChanged = true;
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setId(attachment.getCid());
        uploadAttachment.setAttachmentType(attachment.getAttachmentType());
        if (editorCallback != null) {
            editorCallback.onUploadAttachment(uploadAttachment);
        }
    }

    @Override
    public void onRecordPanelShown() {
        setSoftInputVisible(false);
    }

    @Override
    public void onCheckboxClick(boolean selected) {
        editorPresenter.executeJs("zss_editor.setCheckbox()");
    }

    @Override
    public void onComposeClick(boolean selected) {
        editorPresenter.executeJs(selected ? "zss_editor.closeTypeset()" : "zss_editor.openTypeset()");
    }

    @Override
    public void onRecordAttachmentCreated(Attachment attachment) {
        if (attachment != null) {
            editorPresenter.insertAttachment(attachment, false);
        }
    }

    @Override
    public void onPanelReselected() {
        onEditorLayoutChanged();
    }

    @Override
    public void onCancelUpload() {
        if (editorCallback != null) {
            editorCallback.onAttachmentError(0, getString(R.string.cancel));
        }
    }

    @Override
    public void onAudioData(byte[] data, double volume) {
    }

    @Override
    public void onRecordError(Throwable error) {
        if (editorCallback != null) {
            editorCallback.onAttachmentError(1, error == null ? "" : error.getMessage());
        }
    }

    @Override
    public void onRecordCancel() {
        onRecordStop();
    }

    @Override
    public void onAnonymityChanged(boolean isAnonymous) {
        if (panelListener != null) {
            panelListener.onAnonymousChanged(isAnonymous);
        }
    }

    @Override
    public void onStyleClick(boolean selected) {
        editorPresenter.executeJs(selected ? "zss_editor.closeStyle()" : "zss_editor.openStyle()");
    }

    @Override
    public void onRecentImageSelected(String url) {
        if (!TextUtils.isEmpty(url)) {
            String uri = Uri.fromFile(new File(url)).toString();
            editorPresenter.insertImage(uri, url, -1, 0);
        }
    }

    //------------------------------------------------ EditorCallback (page) ------------------------------------------------

    @Override
    public void onEditorReady() {
        if (editorCallback != null) {
            editorCallback.onEditorIdle();
        }
    }

    @Override
    public int getScrollTop() {
        return scrollTop;
    }

    @Override
    public void previewImages(List<String> imageUrls, int index) {
        if (imageUrls == null || index < 0 || index >= imageUrls.size()) {
            return;
        }
        TopicImageViewerActivity.startWithUrls(getActivity(), imageUrls, index);
    }

    @Override
    public void previewReplyImages(List<String> imageUrls, int currentIndex) {
        previewImages(imageUrls, currentIndex);
    }

    @Override
    public void onVideoClick(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            startActivity(intent);
        }
    }

    @Override
    public void scrollToMarkTime(int index) {
        editorPresenter.executeFormattedJs("zss_editor.scrollMarkTimePos(%d)", index);
    }

    @Override
    public LiveStatus getLiveStatus(Attachment att) {
        return null;
    }

    @Override
    public void onRefreshContent() {
        isChanged = true;
        if (editorCallback != null) {
            editorCallback.onDirtyChanged(true);
        }
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        scrollTop = start;
    }

    @Override
    public void onReadyDom() {
        pageReady = true;
    }

    @Override
    public void onPageLoaded() {
        pageReady = true;
        fillInitialContent();
        if (editorCallback != null) {
            editorCallback.onRecordDone();
        }
    }

    @Override
    public void updateAttachment(Attachment attachment, String tag) {
        if (attachment != null) {
            editorPresenter.insertAttachment(attachment, true);
        }
    }

    @Override
    public void playVideoAt(Attachment att, long playTime) {
        ServiceHub.getAttachmentFactory().openAttachment(hostActivity, att);
    }

    @Override
    public void scrollToCursor(int currentIndex, int scrollTop) {
        this.scrollTop = scrollTop;
        editorWebView.scrollTo(0, Math.max(0, currentIndex - editorWebView.getHeight() / 2));
    }

    @Override
    public void setTitleFocused(boolean focus) {
        titleFocused = focus;
    }

    @Override
    public void insertAlbumItem(AlbumItem albumItem) {
        if (albumItem != null && !TextUtils.isEmpty(albumItem.getMediaPath())) {
            String uri = Uri.fromFile(new File(albumItem.getMediaPath())).toString();
            editorPresenter.insertImage(uri, albumItem.getMediaPath(), -1, 0);
        }
    }

    @Override
    public void connectUrl(String labelName, String linkUrl) {
        if (editorCallback != null) {
            editorCallback.onTextAdded(labelName);
        }
    }

    @Override
    public void handleVideoAttachment(Attachment att) {
        if (att != null) {
            UploadAttachment uploadAttachment = new UploadAttachment();
            uploadAttachment.setAttachment(att);
            ServiceHub.getDalneTiaHelper().uploadAttachment(uploadAttachment);
        }
    }

    @Override
    public void setContentExists(boolean hasContent) {
        if (editorCallback != null) {
            editorCallback.onLoadingChanged(hasContent);
        }
    }

    @Override
    public void onLinkOpened(String url, String content) {
        if (!TextUtils.isEmpty(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showCopyPrompt(String text, int start, int end) {
        if (!TextUtils.isEmpty(text)) {
            ToastUtils2.showToast(hostActivity, text);
        }
    }

    @Override
    public void onAttachmentClick(String url) {
        Attachment attachment = AttachmentParser.parseAttachment(url);
        if (attachment != null) {
            ServiceHub.getAttachmentFactory().openAttachment(hostActivity, attachment);
        }
    }

    @Override
    public void openReply(String type, String s, String b) {
        if (editorCallback != null) {
            editorCallback.onTextAdded(type);
        }
    }

    @Override
    public void showHintAt(int markerLinkIndex, String text) {
        hintView.setText(text);
        hintView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 编辑器内容高度变化
     */
    @Override
    public void removeMarkTime(int height) {
        onEditorLayoutChanged();
    }

    @Override
    public void showImagePreview(String url, int start, String s, int end) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        previewImages(urls, 0);
    }

    @Override
    public void onHeightUpdated(int height) {
        onEditorLayoutChanged();
    }

    @Override
    public void onPasteRequested(final String html) {
        if (!TextUtils.isEmpty(html)) {
            editorPresenter.insertHtml(html);
        }
    }

    @Override
    public void openAttachment(Attachment att, int currentPlayPosition) {
        if (att != null) {
            ServiceHub.getAttachmentFactory().openAttachment(hostActivity, att);
        }
    }

    @Override
    public void onMarkAdded(String questionId) {
        isChanged = true;
    }

    @Override
    public void onVoiceTitleEdited(String attachmentJson) {
        Attachment attachment = AttachmentParser.parseAttachment(attachmentJson);
        if (attachment != null && attachment.getAtt_voice() != null) {
            showRenameDialog(attachment, attachment.getAtt_voice().getFileTitle());
        }
    }

    @Override
    public void removeIframe(String wVCount) {
        isChanged = true;
    }

    @Override
    public void openLabelPage(String tagName) {
        if (editorCallback != null) {
            editorCallback.onTextAdded(tagName);
        }
    }

    @Override
    public void onClassStatusChanged(String headStatus) {
        if (editorCallback != null) {
            editorCallback.onPageChanged();
        }
    }

    //------------------------------------------------ accessors for the helper tasks ------------------------------------------------

    public static TextView getHintView(NoteEditorFragment fragment) {
        return fragment.hintView;
    }

    public static Context getHostContext(NoteEditorFragment fragment) {
        return fragment.hostActivity;
    }

    public static InputDialog getDialog(NoteEditorFragment fragment) {
        return fragment.renameDialog;
    }

    public static boolean isCooperateNote(NoteEditorFragment fragment) {
        return fragment.cooperateNote;
    }

    /**
     * A downloaded image was saved to path: it goes into the editor at index.
     */
    public static void applyPathAndIndex(NoteEditorFragment fragment, String path, int index) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                String uri = Uri.fromFile(new File(path)).toString();
                fragment.editorPresenter.insertImage(uri, path, index, 0);
            }
        });
    }

    /**
     * Runs the font panel's tool index (its title string id). Text styles, sizes and colours toggle
     * the editing status, and the call PlainEditJsBridge builds for them goes to the page only with
     * text selected; alignment, lists, indents, undo and redo go whatever the selection.
     */
    public static void applyRichTextActionFor(NoteEditorFragment fragment, int index, boolean hasText) {
        PlainEditJsBridge bridge = PlainEditJsBridge.getInstance(fragment.hostActivity);
        EditingItemStatus status = bridge.getEditingStatus();
        String js = null;
        String command = null;
        if (index == R.string.note_richtext_bold) {
            js = bridge.buildBoldScript(!status.isBold());
        } else if (index == R.string.note_richtext_underline) {
            js = bridge.buildUnderlineScript(!status.isUnderline());
        } else if (index == R.string.note_richtext_italic) {
            js = bridge.buildItalicScript(!status.isItalic());
        } else if (index == R.string.note_richtext_line_middleline) {
            js = bridge.buildStrikeThroughScript(!status.isStrikeThrough());
        } else if (index == R.string.note_richtext_highlight) {
            js = bridge.buildHighlightScript(!status.isHighlight());
        } else if (index == R.string.note_richtext_font_a1) {
            js = bridge.buildFontSizeScript(0);
        } else if (index == R.string.note_richtext_font_a2) {
            js = bridge.buildFontSizeScript(1);
        } else if (index == R.string.note_richtext_font_a3) {
            js = bridge.buildFontSizeScript(2);
        } else if (index == R.string.note_richtext_font_a4) {
            js = bridge.buildFontSizeScript(3);
        } else if (index == R.string.note_richtext_black) {
            js = bridge.buildTextColorScript(0);
        } else if (index == R.string.note_richtext_red) {
            js = bridge.buildTextColorScript(1);
        } else if (index == R.string.note_richtext_yellow) {
            js = bridge.buildTextColorScript(2);
        } else if (index == R.string.note_richtext_green) {
            js = bridge.buildTextColorScript(3);
        } else if (index == R.string.note_richtext_purple) {
            js = bridge.buildTextColorScript(4);
        } else if (index == R.string.note_richtext_gray) {
            js = bridge.buildTextColorScript(5);
        } else if (index == R.string.note_richtext_toleft) {
            command = bridge.buildJustifyScript(0);
        } else if (index == R.string.note_richtext_middle) {
            command = bridge.buildJustifyScript(1);
        } else if (index == R.string.note_richtext_toright) {
            command = bridge.buildJustifyScript(2);
        } else if (index == R.string.note_richtext_checkbox) {
            command = "zss_editor.setCheckbox()";
        } else if (index == R.string.note_richtext_no_order) {
            command = "zss_editor.setUnorderedList()";
        } else if (index == R.string.note_richtext_line_toright) {
            command = "zss_editor.setIndent()";
        } else if (index == R.string.note_richtext_line_toleft) {
            command = "zss_editor.setOutdent()";
        } else if (index == R.string.note_richtext_undo) {
            command = "zss_editor.undo()";
        } else if (index == R.string.note_richtext_redo) {
            command = "zss_editor.redo()";
        }
        if (js != null && hasText) {
            fragment.editorPresenter.executeJs(js);
        }
        if (command != null) {
            fragment.editorPresenter.executeJs(command);
        }
        fragment.editorModel.composeFragment.refreshState();
    }

    /**
     * Inserts items once the page answered: with success they go in, each as an attachment
     * (flag true replaces one with the same cid).
     */
    public static void sendAttachmentsWithFlag(NoteEditorFragment fragment, boolean success, List items, boolean flag, String tag) {
        if (!success || items == null) {
            return;
        }
        for (Object item : items) {
            if (item instanceof Attachment) {
                fragment.editorPresenter.insertAttachment((Attachment) item, flag);
            }
        }
        if (fragment.editorCallback != null) {
            fragment.editorCallback.onTextAdded(tag);
        }
    }

    @Override
    public void onDestroyView() {
        if (jsInterface != null) {
            jsInterface.clear();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * What the host is told about the editor.
     */
    public interface EditorCallback {
        void onAttachmentError(int code, String message);

        void onDirtyChanged(boolean dirty);

        void onTextAdded(String stage);

        void onFinishEditing();

        void onEditorData(EditorData editorData, boolean recording, int request);

        void onCancel();

        void onAttachmentAdded(Attachment attachment);

        void onPageChanged();

        void onUploadAttachment(UploadAttachment attachment);

        void onCleared();

        void onEditorIdle();

        boolean canExit();

        void onStateChanged(boolean draft, int editMode);

        void onLoadingChanged(boolean loading);

        void onRecordDone();
    }

    /**
     * Attachment types the host opens itself; true when it took the request.
     */
    public interface AttachmentGate {
        boolean openGroupApp();

        boolean openPunch();

        boolean openQuestion();

        void onAnonymousChanged(boolean anonymous);
    }
}
