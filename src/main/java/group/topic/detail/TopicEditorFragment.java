/*
 * Full-screen editor where a logged-in user writes a group topic, attaches pictures from an album
 * screen or the camera, and posts it. Each picked picture goes to AlbumUploader as soon as it is
 * added. The upload callbacks write progress, status and the remote URL back onto the matching
 * entry in selectedItems, which the RecyclerView adapter renders. On submit, the remote URLs are
 * joined with semicolons, the request URL and form fields are built on a worker thread, and a
 * DepDataLoader is started on the main thread through the handler. Every exit, whether cancel or
 * success, goes through finishWithResult, which saves a draft through TopicHistoryDao before
 * closing the host activity.
 */
package group.topic.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.group.cache.TopicHistoryDao;
import app.note.upload.AlbumUploader;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@NBSInstrumented
public class TopicEditorFragment extends Fragment {
    /**
     * Loader id for the post request. submitTopic destroys this loader before each submission, so
     * initLoader builds a fresh loader with the new URL and fields instead of returning an earlier
     * result.
     */
    public static final int LOADER_TOPIC_EDIT = 65298;

    /**
     * Both the album picker and the single-image gallery screen report back under this code, so
     * onActivityResult hands both results to showSelectedImages.
     */
    public static final int REQUEST_ALBUM = 0xf1fa;
    public static final int REQUEST_CAMERA = 0xf1fb;
    public static final int unusedRequestCode = 0x352;

    public NBSTraceUnit traceUnit;

    private Activity activity;
    private LoaderManager loaderManager;
    /**
     * Draft store created in initPresenter; saveDraft needs it, and finishWithResult calls
     * saveDraft on every exit.
     */
    private TopicHistoryDao presenter;

    private View containerView;
    private EditText titleEdit;
    private AtToInBlueEditText contentEdit;

    private ImageView selectImageButton;
    private TextView imageCountView;
    private Button submitButton;
    private View imagePanel;

    private RecyclerView imageList;
    private TextView selectedCountView;
    private TextView selectTipView;

    private View loadingView;

    /**
     * Taken from the "inputType" argument: 1 opens the image panel at start, 2 hides the image
     * button, and any other value keeps the button but starts with the panel closed.
     */
    private int inputType;
    private Group group;
    /**
     * flagInfo and attachment come from the arguments and are passed through unchanged;
     * putFormFields adds each one only when it has text.
     */
    private String flagInfo;
    private String hintText; //提示语
    private String attachment;//附件

    /**
     * Identifies this editing session. It is sent as the uuid request parameter and also keys the
     * saved draft, and it is created only when not already set.
     */
    private UUID uuid;

    private TopicHistory topicHistory;

    /**
     * Created with the fragment, on the thread that builds it. Work posted from the submit thread
     * and the delayed scroll therefore runs there.
     */
    private Handler handler = new Handler();

    private SelectedImageAdapter adapter;

    /**
     * Placeholder tiles kept in selectedItems beside the real pictures. galleryItem and cameraItem
     * make up the empty state, and addItem trails the list once a picture is picked.
     * countSelectedImages and getSelectedImages match only SELECT_TYPE_IMAGE entries.
     */
    private AlbumItem addItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    private AlbumItem galleryItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal());
    private AlbumItem cameraItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal());

    /**
     * Word limit from the "maxW" argument. It is sent only when positive, so the Bundle default of
     * 0 for a missing key sends nothing.
     */
    private int maxWords;

    /**
     * maxImages caps what showSelectedImages keeps and what the counters show. maxImageSize is the
     * limit passed to the album screen and the size threshold in onRemoved. Both start at 9.
     */
    private int maxImages = 9;
    private int maxImageSize = 9;

    /**
     * List handed to the adapter. Each change here is followed by a notify call on the adapter so
     * the rows match.
     */
    private List<AlbumItem> selectedItems = new ArrayList<>();
    /**
     * Capture target set by takePhoto and cleared once onActivityResult has added it, so a later
     * camera result without a new file adds nothing.
     */
    private File photoFile;
    /**
     * 是否已经处理了焦点事件，主要用于处理首次输入文本框时自动获得输入焦点操作，此时不应该隐藏图片选择面板
     */
    private boolean focusHandled;


    private void showToast(String msg){
        ToastUtils2.showText(activity, msg);
    }


    /**
     * Reads the form and builds the URL off the main thread, then posts back through handler to
     * start the loader there. The isAdded check skips the loader if the fragment has been detached
     * meanwhile. Any exception while building shows the generic failure toast instead of posting.
     */
    private void submitTopic(final String files_url) {
        // Destroying first makes initLoader call onCreateLoader again with the new bundle. Without
        // it, initLoader would reuse the existing loader with this id along with its earlier
        // arguments.
        loaderManager.destroyLoader(LOADER_TOPIC_EDIT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Query parameters go into the URL. Title, content and the other form values
                    // travel separately in fieldsMap, which onCreateLoader adds to the loader's
                    // arguments.
                    final String url = ApiUrls.addTopicUrl(buildRequestParams());
                    final HashMap<String, String> fieldsMap = new HashMap<String, String>();
                    putFormFields(fieldsMap, files_url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                loaderManager.initLoader(LOADER_TOPIC_EDIT, bundle, new TopicLoaderCallbacks(fieldsMap));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null && isAdded()) {
                                showToast("抱歉，发表话题失败~~(>_<)~~，请稍后再试");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Always adds uuid and puid, plus bbsid when the group has one and maxW when maxWords is above
     * zero. For example, maxWords 500 and bbsid "b1" yield uuid, bbsid=b1, puid and maxW=500, in
     * that order.
     */
    private List<NameValuePair> buildRequestParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uuid", uuid.toString()));
        if (!StringUtils3.isEmpty(group.getBbsid())) {
            params.add(new BasicNameValuePair("bbsid", group.getBbsid()));
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        if (maxWords > 0) {
            params.add(new BasicNameValuePair("maxW", "" + maxWords));
        }
        return params;
    }

    /**
     * Looks up the views, wires click, focus and text listeners, and seeds the image list with the
     * empty-state tiles. The title field is bound but hidden, yet it still counts in
     * updateSubmitState and is sent as topicTitle.
     */
    private void initView(View container) {
        containerView = container.findViewById(R.id.rlContainer);
        containerView.setOnClickListener(new ClickListener());
        titleEdit = (EditText) container.findViewById(com.elnoren.mobile.R.id.etTitle);
        bindEditText(titleEdit);
        titleEdit.setVisibility(View.GONE);
        contentEdit = (AtToInBlueEditText) container.findViewById(R.id.etContent);
        if (!TextUtils.isEmpty(hintText)) {
            contentEdit.setHint(hintText);
        } else {
            contentEdit.setHint(com.elnoren.mobile.R.string.topic_content_hint);
        }
        bindEditText(contentEdit);
        selectImageButton = (ImageView) container.findViewById(com.elnoren.mobile.R.id.btnSelectImage);
        if (inputType == 2) { //仅录入文本则不展示选择图片的按钮
            selectImageButton.setVisibility(View.GONE);
        }
        selectImageButton.setOnClickListener(new ClickListener());
        imageCountView = (TextView) container.findViewById(com.elnoren.mobile.R.id.tvImageCount);
        submitButton = (Button) container.findViewById(com.elnoren.mobile.R.id.btnSubmit);
        submitButton.setOnClickListener(new ClickListener());
        // Starts disabled. updateSubmitState, run through resetImageList and on each text change,
        // enables it once there is text or a picture.
        submitButton.setEnabled(false);

        imagePanel = container.findViewById(com.elnoren.mobile.R.id.rlImagePanel);

        imageList = (RecyclerView) container.findViewById(com.elnoren.mobile.R.id.rvSelectedImage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(layoutManager);
        // The adapter must exist before resetImageList runs at the end of this method, because
        // that call notifies it.
        adapter = new SelectedImageAdapter(activity, selectedItems);
        imageList.setAdapter(adapter);
        adapter.setActionListener(new ImageListener());

        selectedCountView = (TextView) container.findViewById(com.elnoren.mobile.R.id.tvSelectedCount);
        selectedCountView.setText("0/" + maxImages);
        selectTipView = (TextView) container.findViewById(com.elnoren.mobile.R.id.tvSelectTip);
        selectTipView.setText("还可以选择图片");

        loadingView = container.findViewById(com.elnoren.mobile.R.id.viewLoading);

        // Runs after every count view and the adapter are set up, since it notifies the adapter
        // and fills imageCountView, selectedCountView and selectTipView.
        resetImageList();
    }

    private void initPresenter() {
        presenter = TopicHistoryDao.create(activity);
    }


    /**
     * Passes the current real pictures, with placeholders filtered out, so the album screen can
     * show them as already chosen, along with the limit maxImageSize. Its result replaces the list
     * through showSelectedImages.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", (ArrayList<AlbumItem>) getSelectedImages());
        intent.putExtra("imgMaxSize", maxImageSize);
        startActivityForResult(intent, REQUEST_ALBUM);
    }


    /**
     * Refreshes the badge, the "n/max" counter and the tip from the number of real pictures, then
     * rechecks the submit button. With 3 pictures and maxImages 9, the badge shows 3, the counter
     * 3/9, and the tip still invites more; at 9 the tip switches to the limit message.
     */
    private void updateImageCount() {
        int count = countSelectedImages();
        if (count == 0) {
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        } else {
            imageCountView.setText(count + "");
            imageCountView.setVisibility(View.VISIBLE);
        }
        selectedCountView.setText(count + "/" + maxImages);
        if (count < maxImages) {
            selectTipView.setText("还可以选择图片");
        } else {
            selectTipView.setText("不能再选择图片了");
        }
        updateSubmitState();
    }


    /**
     * Saves a draft keyed by the session uuid with the trimmed title, the trimmed content and the
     * local paths of the picked pictures. Nothing is written when all three are empty.
     */
    private void saveDraft() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        List<AlbumItem> images = getSelectedImages();
        if (StringUtils3.isEmpty(title) && StringUtils3.isEmpty(content) && images.isEmpty()) {//内容为空时不需要保留话题草稿
            return;
        }
        String imageInfo = "";
        String mediaPath = null;
        // Joins local paths with semicolons and no trailing separator: /a.jpg and /b.jpg give
        // "/a.jpg;/b.jpg".
        for (int i = 0; i < images.size(); i++) {
            AlbumItem item = images.get(i);
            mediaPath = item.getMediaPath();
            if (i == images.size() - 1) {
                imageInfo += mediaPath;
            } else {
                imageInfo += mediaPath + ";";
            }
        }
        TopicHistory history = new TopicHistory();
        history.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        history.setUuid(uuid.toString());
        history.setSelectImg(imageInfo);
        history.setTitle(title);
        history.setContent(content);
        if (group != null) {
            history.setGroupId(group.getId());
            history.setGroupBBSId(group.getBbsid());
        }
        history.setIsRtf(0);
        history.setIsNormalSave(0);
        presenter.save(history);
    }


    /**
     * inputType 1 opens the panel and hides the keyboard; any other value closes it and asks for
     * the keyboard.
     */
    private void updatePanelForInputType() {
        if (inputType == 1) {
            setImagePanelVisible(true);
        } else {
            setImagePanelVisible(false);
        }
    }


    /**
     * Starts no uploads itself; startUploads already sent each picture when it was added. This
     * shows the loading view and joins each item's remote URL with semicolons, so u1 and u2 give
     * "u1;u2". With no pictures, the string passed on is empty.
     */
    private void uploadSelectedImages() {
        loadingView.setVisibility(View.VISIBLE);
        List<AlbumItem> images = getSelectedImages();

        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            AlbumItem item = images.get(i);
            if (i == images.size() - 1) {
                urls.append(item.getMediaUrl());
            } else {
                urls.append(item.getMediaUrl());
                urls.append(";");
            }
        }
        submitTopic(urls.toString());
    }


    /**
     * Restores the empty state of just the gallery and camera tiles, then refreshes the counters
     * and the submit state.
     */
    private void resetImageList() {
        selectedItems.clear();
        selectedItems.add(galleryItem);
        selectedItems.add(cameraItem);
        adapter.notifyDataSetChanged();
        updateImageCount();
    }


    /**
     * Needs both storage-read and camera permission. Without them it only requests them with
     * request code 0, so the capture starts on a later tap once they are granted.
     */
    private void takePhoto(){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager
                .PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            // The limit is checked before any file is created, so a full list never leaves an
            // empty capture file behind.
            if (countSelectedImages() >= maxImages) {
                ToastUtils2.showText(activity, "亲，您添加的图片数量已经达到限制了哦~");
                return;
            }
            String dir = CropImageHelper.getCropCacheDir();
            // File named by the current time in milliseconds inside the crop cache directory, such
            // as "<millis>.jpg"; missing parent directories are created first.
            photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            // The camera app gets a content URI from the FileProvider, whose authority is the
            // package name followed by ".appFileProvider", rather than a file path.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".appFileProvider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            // The camera writes the full image to photoFile, which is why onActivityResult checks
            // the file on disk rather than reading the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
        }
    }


    /**
     * Opening hides the keyboard. Closing leaves the keyboard as it is, unlike
     * setImagePanelVisible(false), which also asks for it.
     */
    private void toggleImagePanel() {
        if (imagePanel.getVisibility() == View.VISIBLE) {
            imagePanel.setVisibility(View.GONE);
        } else {
            imagePanel.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }


    private void setImagePanelVisible(boolean visible) {
        if (visible) {
            imagePanel.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else {
            imagePanel.setVisibility(View.GONE);
            showKeyboard();
        }
    }


    /**
     * Opens the full-screen viewer on a copy of the real pictures. Real pictures precede the
     * placeholder tiles in selectedItems, so the tapped adapter position is also the index in that
     * copy. The result comes back under REQUEST_ALBUM and is handled like an album result.
     */
    private void openGallery(int position) {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumGalleryActivity.class);
        final ArrayList<AlbumItem> list = new ArrayList<>();
        list.addAll(getSelectedImages());
        intent.putExtra("selectedBmp", list);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Holds the form fields until the loader is created, then handles the single post response.
     */
    private final class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<TopicEditResult>> {
        private HashMap<String, String> fieldsMap;

        public TopicLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<TData<TopicEditResult>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_TOPIC_EDIT) {
                // The map rides as a serializable extra in the same bundle that already holds
                // "url", and DepDataLoader receives that bundle.
                args.putSerializable("fieldsMap", fieldsMap);
                return new DepDataLoader<TopicEditResult>(activity, args, TopicEditResult.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicEditResult>> loader, TData<TopicEditResult> result) {
            // Every response, success or not, hides the loading view and destroys the loader so
            // the next submit starts a fresh request.
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_TOPIC_EDIT);
            // A result of 1 passes the server message and JSON to onTopicPosted, which closes the
            // screen. Otherwise the server's error text is shown, falling back to the generic
            // failure message when it is empty.
            if (result.getResult() == 1) {
                onTopicPosted(result.getMsg(), result.getJson());
            } else {
                String errorMsg = result.getErrorMsg();
                if (StringUtils3.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，发表话题失败~~(>_<)~~，请稍后再试";
                }
                showToast(errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicEditResult>> loader) {

        }
    }

    /**
     * Maps adapter row actions to editor methods; both the album and gallery actions open the
     * album picker.
     */
    private final class ImageListener implements SelectedImageAdapter.ActionListener {

        @Override
        public void onPreview(SelectedImageAdapter.ImageViewHolder holder) {
            // Acts only on picture items. The tapped item alone is passed to startUploads, which
            // sends it again with fresh callbacks.
            AlbumItem item = holder.item;
            if (item == null || item.getMediaType() != AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                return;
            }
            ArrayList<AlbumItem> items = new ArrayList<>();
            items.add(holder.item);
            startUploads(items);
        }

        @Override
        public void onAddClick() {

        }

        @Override
        public void onRemove(SelectedImageAdapter.ImageViewHolder holder) {
            removeItem(holder);
        }

        @Override
        public void onTakePhoto() {
            takePhoto();
        }

        @Override
        public void onOpenAlbum() {
            openAlbum();
        }

        @Override
        public void onOpenGallery() {
            openAlbum();
        }

        @Override
        public void onOpenGalleryAt(SelectedImageAdapter.ImageViewHolder holder) {
            // The holder's current adapter position is read at click time, so earlier inserts or
            // removals do not shift the index.
            openGallery(holder.getAdapterPosition());
        }

        @Override
        public void onLongClick() {

        }
    }
    

    /**
     * One listener shared by the backdrop, the image button and the submit button, dispatched by
     * view id. A tap on the backdrop cancels, and finishWithResult still saves a draft on that
     * path.
     */
    @NBSInstrumented
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.rlContainer) {
                finishWithResult(Activity.RESULT_CANCELED, null);
            } else if (id == com.elnoren.mobile.R.id.btnSelectImage) {
                toggleImagePanel();
            } else if (id == com.elnoren.mobile.R.id.btnSubmit) {
                uploadSelectedImages();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


    /**
     * Counts only SELECT_TYPE_IMAGE entries, so the gallery, camera and add tiles never count
     * toward the limit.
     */
    public int countSelectedImages() {
        int count = 0;
        for (AlbumItem item : selectedItems) {
            if (item.getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                count++;
            }
        }
        return count;
    }


    /**
     * Returns a new list of real pictures in display order, so callers can change it without
     * touching selectedItems.
     */
    public List<AlbumItem> getSelectedImages() {
        List<AlbumItem> images = new ArrayList<>();
        if(selectedItems!=null) {
            for (AlbumItem item : selectedItems) {
                if (item.getSelectType() == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                    images.add(item);
                }
            }
        }
        return images;

    }


    /**
     * Uses the content field's window token; both fields sit in the same window, so this hides the
     * keyboard whichever one has focus.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }


    /**
     * Enabled when the title or content has non-whitespace text or at least one real picture is
     * picked. Content of only spaces with no pictures keeps it disabled.
     */
    public void updateSubmitState() {
        int count = countSelectedImages();
        if (titleEdit.getText().toString().trim().length() > 0
                || contentEdit.getText().toString().trim().length() > 0
                || count > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }


    /**
     * SHOW_FORCED asks for the keyboard even when the content field was not touched by the user,
     * such as when the panel closes.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Album and gallery results replace the whole image list, while a camera result appends one
     * item. The camera branch ignores resultCode and checks whether photoFile exists on disk, so a
     * capture that wrote no file adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<AlbumItem> images = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
            showSelectedImages(images);
        } else if (requestCode == REQUEST_CAMERA) {
            if (photoFile != null && photoFile.exists()) {
                String path = photoFile.toString();
                final AlbumItem item = new AlbumItem();
                item.setMediaPath(path);
                addSelectedItem(item);
                // Cleared so a repeated camera result cannot add the same file twice.
                photoFile = null;
            }
        }
    }


    /**
     * Caches the host activity and this fragment's LoaderManager for use from listeners, the
     * handler and the loader callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicEditorFragment.class.getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment", container);
        View rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_editor, container, false);
        // Guests are sent to the login flow and the activity is closed. The inflated view is
        // returned without initView, so no listeners are wired.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(TopicEditorFragment.class.getName(),
                    "com.elnoren.mobile.group.ui.TopicEditorFragment");
            return rootView;
        }
        // Kept if already set, so a second onCreateView on the same instance keeps the same
        // session id and draft key.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        // Reads the arguments set by newInstance. A missing group, or one with neither id nor
        // bbsid, closes the activity before any view is wired.
        Bundle extras = getArguments();
        inputType = extras.getInt("inputType");
        maxWords = extras.getInt("maxW");
        group = extras.getParcelable("group");
        flagInfo = extras.getString("flagInfo");
        hintText = extras.getString("hintText", "");
        attachment = extras.getString("attachment", "");
        if (group == null || (StringUtils3.isEmpty(group.getId()) && StringUtils3.isEmpty(group.getBbsid()))) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(TopicEditorFragment.class.getName(),
                    "com.elnoren.mobile.group.ui.TopicEditorFragment");
            return rootView;
        }
        // Order matters: initView creates the views and adapter that updatePanelForInputType uses,
        // and initPresenter must run before any exit path reaches saveDraft.
        initView(rootView);
        initPresenter();
        updatePanelForInputType();
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicEditorFragment.class.getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment");
        return rootView;
    }


    /**
     * Clears pictures and text before finishWithResult, so the draft check there finds nothing and
     * skips saving. The JSON goes back to the caller under "NewTopicJson".
     */
    public void onTopicPosted(String message, String json) {
        if(message!=null){
            ToastUtils2.showText(activity, message);
        }
        resetImageList();
        setImagePanelVisible(false);
        titleEdit.setText("");
        contentEdit.setText("");
        updateSubmitState();
        finishWithResult(Activity.RESULT_OK, json);
    }


    /**
     * Arguments must include "group" and may carry "inputType", "maxW", "flagInfo", "hintText" and
     * "attachment"; onCreateView reads them.
     */
    public static TopicEditorFragment newInstance(Bundle extras) {
        TopicEditorFragment instance = new TopicEditorFragment();
        instance.setArguments(extras);
        return instance;
    }

    /**
     * With pictures already present, the list is assumed to end with the add tile, and the new
     * item goes just before it. [img1, add] becomes [img1, new, add], and the notified position is
     * size - 2, which is 1. With no pictures, the placeholder tiles are replaced by [item,
     * addItem]. The item is then uploaded at once.
     */
    private void addSelectedItem(final AlbumItem item) {
        int count = countSelectedImages();
        List<AlbumItem> items = new ArrayList<>();
        if (count > 0) {
            selectedItems.add(selectedItems.size() - 1, item);
            adapter.notifyItemInserted(selectedItems.size() - 2);
        } else {
            selectedItems.clear();
            selectedItems.add(item);
            selectedItems.add(addItem);
            adapter.notifyDataSetChanged();
        }
        items.add(item);
        startUploads(items);
        updateImageCount();
    }


    /**
     * Null is ignored, and an empty list restores the empty state. Otherwise the list becomes the
     * first maxImages picks plus the add tile; 11 picks with maxImages 9 keep the first 9, and
     * only those are uploaded.
     */
    private void showSelectedImages(List<AlbumItem> selectedImages) {
        if (selectedImages == null) {
            return;
        }
        List<AlbumItem> items = new ArrayList<>();
        if (selectedImages.isEmpty()) {
            resetImageList();
        } else {
            selectedItems.clear();
            if (selectedImages.size() <= maxImages) {
                selectedItems.addAll(selectedImages);
                items.addAll(selectedImages);
            } else {
                selectedItems.addAll(selectedImages.subList(0, maxImages));
                items.addAll(selectedImages.subList(0, maxImages));
            }
            selectedItems.add(addItem);
            adapter.notifyDataSetChanged();
            setImagePanelVisible(true);
            updateImageCount();

            startUploads(items);
            // The 200 ms delay lets the RecyclerView lay out the new rows before scrolling to the
            // end.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) imageList.getLayoutManager());
                    layoutManager.smoothScrollToPosition(imageList, null, adapter.getItemCount());
                }
            }, 200);
        }
    }


    /**
     * Each callback finds the entry in selectedItems whose media path matches, updates the item
     * object it was given, and notifies the adapter row at that index. Upload status is set to 1
     * in onProgress, 0 in onReset, 2 in onFailed, and 3 in onSuccess together with the remote URL
     * that submit later reads.
     */
    private void startUploads(List<AlbumItem> items) {
        AlbumUploader.getInstance().upload(items, new AlbumUploader.UploadListener() {
            @Override
            public void onProgress(AlbumItem item, long progress, long maxSize) {
                if (item == null) {
                    return;
                }
                if (selectedItems == null || selectedItems.isEmpty()) {
                    return;
                }
                int size = selectedItems.size();
                AlbumItem tmpItem;
                for (int i = 0; i < size; i++) {
                    tmpItem = selectedItems.get(i);
                    if (StringUtils3.isEqual(item.getMediaPath(), tmpItem.getMediaPath())) {
                        // Converts bytes to a whole percent: 512 of 2048 gives (int)(0.25 * 100) =
                        // 25. An unchanged percent returns at once, skipping the row refresh.
                        int value = (int) (progress * 1d / maxSize * 100);
                        if (value == item.getProgress()) {
                            return;
                        }
                        item.setProgress(value);
                        item.setUploadStatus(1);
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void onReset(AlbumItem item) {
                if (item == null) {
                    return;
                }
                if (selectedItems == null || selectedItems.isEmpty()) {
                    return;
                }
                int size = selectedItems.size();
                AlbumItem tmpItem;
                for (int i = 0; i < size; i++) {
                    tmpItem = selectedItems.get(i);
                    if (StringUtils3.isEqual(item.getMediaPath(), tmpItem.getMediaPath())) {
                        item.setUploadStatus(0);
                        item.setProgress(0);
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void onFailed(AlbumItem item) {
                if (selectedItems == null || selectedItems.isEmpty()) {
                    return;
                }
                int size = selectedItems.size();
                AlbumItem tmpItem;
                for (int i = 0; i < size; i++) {
                    tmpItem = selectedItems.get(i);
                    if (StringUtils3.isEqual(item.getMediaPath(), tmpItem.getMediaPath())) {
                        item.setUploadStatus(2);
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(AlbumItem item, String url) {
                if (item == null) {
                    return;
                }
                if (selectedItems == null || selectedItems.isEmpty()) {
                    return;
                }
                int size = selectedItems.size();
                AlbumItem tmpItem;
                for (int i = 0; i < size; i++) {
                    tmpItem = selectedItems.get(i);
                    if (StringUtils3.isEqual(item.getMediaPath(), tmpItem.getMediaPath())) {
                        item.setUploadStatus(3);
                        item.setMediaUrl(url);
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void onRemoved(AlbumItem item) {
                if (item == null) {
                    return;
                }
                // Removes the item and appends the add tile while the list is below maxImageSize,
                // then redraws the whole list.
                selectedItems.remove(item);
                if (selectedItems.size() < maxImageSize) {
                    selectedItems.add(addItem);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Hides the keyboard and saves a draft before returning resultCode to the host activity and
     * closing it. The "args" extra is a bundle holding "NewTopicJson" when jsonString is non-null,
     * and null otherwise.
     */
    public void finishWithResult(int resultCode, String jsonString) {
        hideKeyboard();
        saveDraft();
        Bundle extras = null;
        try {
            if (jsonString != null) {
                extras = new Bundle();
                extras.putString("NewTopicJson", jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent result = new Intent();
        result.putExtra("args", extras);
        getActivity().setResult(resultCode, result);
        getActivity().finish();
    }


    /**
     * Tapping a field closes the image panel and asks for the keyboard. Gaining focus does the
     * same, except for the very first focus event across both fields, which only sets
     * focusHandled.
     */
    private void bindEditText(EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                setImagePanelVisible(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusHandled) {
                    if (hasFocus) {
                        setImagePanelVisible(false);
                    }
                } else {
                    focusHandled = true;
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit rechecks the submit button, so clearing both fields with no pictures
                // disables it again.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Removes the entry at the holder's position and refreshes the counters. When one entry or
     * fewer remains, the list is reset to the gallery and camera tiles.
     */
    private void removeItem(SelectedImageAdapter.ImageViewHolder holder) {
        selectedItems.remove(holder.getAdapterPosition());
        adapter.notifyItemRemoved(holder.getAdapterPosition());
        updateImageCount();
        if (selectedItems.size() <= 1) {
            resetImageList();
        }
    }

    /**
     * Title and content are always sent, trimmed, even when empty. flagInfo, files_url and
     * attachment are added only when they have text.
     */
    private void putFormFields(HashMap<String, String> fieldsMap, String files_url) throws Exception {
        fieldsMap.put("topicTitle", titleEdit.getText().toString().trim());
        fieldsMap.put("topicContent", contentEdit.getText().toString().trim());
        if (!StringUtils3.isEmpty(flagInfo)) {
            fieldsMap.put("flagInfo", flagInfo);
        }
        if (StringUtils2.hasText(files_url)) {
            fieldsMap.put("files_url", files_url);
        }
        if (!StringUtils3.isBlank(attachment)) {
            fieldsMap.put("attachment", attachment);
        }
    }


    /**
     * Lifecycle overrides from here on only wrap the superclass call in NBS session tracing calls,
     * keeping each begin call before super and each end call after it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicEditorFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicEditorFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicEditorFragment.class.getName());
    }

    /**
     * The session pause is recorded before the superclass pause runs.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicEditorFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicEditorFragment.class.getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicEditorFragment.class.getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicEditorFragment.class.getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicEditorFragment.class.getName(),
                "com.elnoren.mobile.group.ui.TopicEditorFragment");
    }
}
