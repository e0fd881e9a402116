/*
 * Keeps a horizontal strip of the images and videos picked for a reply, lets the user add more
 * from the camera or the album, and uploads each item as it is added. selectedItems holds the
 * picks, and displayItems holds the same items at the same indices followed by one extra tile: the
 * add tile, or, when nothing is picked, the gallery, camera and (outside the main entry) voice
 * tiles. Because the two lists share positions, every removal by position must touch both. Images
 * upload through AlbumUploader and are matched back by media path in uploadListener. Videos are
 * prepared on a background executor, queued on VideoUploadManager and matched back by id in the
 * UploadAttachmentListener methods; after each list change refreshDisplay reports the count to
 * Callback2 and redraws the counter text.
 */
package app.group.recyclebin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.attachment.AttachmentOpener;
import app.attachment.UploadAttachmentListener;
import app.attachment.videoupload.VideoUploadManager;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.image3.ParcelUtil;
import app.image3.VideoAttachments;
import app.imaging.AlbumIntentKeys;
import app.note.upload.AlbumUploader;
import app.swipeback.PopupManager;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import group.topic.detail.SelectedImageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import static app.util2.StringUtils3.isEmptyText;
import static app.util2.StringUtils3.isSameText;
import static com.elnoren.mobile.dalnetia.bean.AlbumItem.MEDIATYPE.TYPE_PICTURE;
import static com.elnoren.mobile.dalnetia.bean.AlbumItem.MEDIATYPE.TYPE_VIDEO;
import static com.elnoren.mobile.dalnetia.bean.AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD;
import static com.elnoren.mobile.dalnetia.bean.AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY;
import static com.elnoren.mobile.dalnetia.bean.AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO;
import static com.elnoren.mobile.dalnetia.bean.AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE_INPUT;

/**
 * 用于选择图片和视频的Fragment，通过newInstance(Bundle)获取实例
 */
@NBSInstrumented
public class ReplySelectImageFragment extends BaseFragment implements UploadAttachmentListener {
    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult to tell
     * camera, gallery-edit and album results apart.
     */
    public static final int REQUEST_JCAMERA = 0XF002;
    public static final int REQUEST_GALLERY_EDIT = 0XF003;
    public static final int REQUEST_ALBUM = 0XF001;
    /**
     * When the from argument equals VALUE_FROM_GROUP, readArguments keeps maxCount at 20 and
     * openAlbum raises pickLimit to 20; an empty value gives a limit of 9.
     */
    public static final String KEY_FROM = "from";
    public static final String VALUE_FROM_GROUP = "from_group";

    /**
     * Shared by every instance; runs video preparation off the calling thread before the results
     * are posted back through handler.
     */
    private static Executor uploadExecutor = ThreadPools.getExecutor(40);
    public NBSTraceUnit traceUnit;
    private RecyclerView recyclerView;

    /**
     * Set by the host through setCallback and null-checked at every use; without it, video
     * preparation stops for lack of an Activity and the camera opens with status 257.
     */
    private Callback2 callback;
    private SelectedImageAdapter adapter;
    private TextView selectedCountText;
    private TextView selectTipText;
    /**
     * Bound to the Looper of the thread that constructs the fragment; video preparation posts its
     * list changes here rather than changing the lists on executor threads.
     */
    private Handler handler = new Handler();
    /**
     * The user's picks, in order; the adapter never sees this list directly.
     */
    private ArrayList<AlbumItem> selectedItems = new ArrayList<>();
    /**
     * The adapter's backing list: the picks at the same indices as selectedItems, then one
     * trailing tile.
     */
    private ArrayList<AlbumItem> displayItems = new ArrayList<>();

    /**
     * Read from isFromMain; makes the limit messages mention video, sets chooseMediaType to 2 and
     * leaves the voice tile out when nothing is picked.
     */
    private boolean fromMain;
    /**
     * Upper bound on selectedItems, checked before camera, album and single additions;
     * readArguments may overwrite this default.
     */
    private int maxCount = 20;
    /**
     * Most items requested from one camera or album visit, further capped by the room left under
     * maxCount.
     */
    private int pickLimit = 9;
    private Context context;
    /**
     * Placeholder tiles identified by their SELECT_TYPE ordinal; the same instances are reused
     * each time they are added to or removed from displayItems.
     */
    private AlbumItem addItem = new AlbumItem(SELECT_TYPE_ADD.ordinal());
    private AlbumItem galleryItem = new AlbumItem(SELECT_TYPE_GALLERY.ordinal());
    private AlbumItem takePhotoItem = new AlbumItem(SELECT_TYPE_TAKE_PHOTO.ordinal());
    private AlbumItem voiceItem = new AlbumItem(SELECT_TYPE_VOICE_INPUT.ordinal());
    private int chooseMediaType;
    private int canChooseOriginalImg;
    private View rootView;
    /**
     * List restored from the historyImages argument; initAdapter applies it and then empties it.
     */
    private ArrayList<AlbumItem> historyImages;

    /**
     * Drops every picture and keeps videos. It walks backward so that removing index i does not
     * shift indices it has not yet visited, and it removes the same index from displayItems,
     * relying on both lists sharing positions for selected items.
     */
    public void removePictures() {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (int i = selectedItems.size() - 1; i >= 0; --i) {
                if (selectedItems.get(i).getMediaType() == TYPE_PICTURE.ordinal()) {
                    selectedItems.remove(i);
                    displayItems.remove(i);
                }
            }
        }
        // refreshDisplay returns true when the fragment is not added, which skips the adapter
        // call.
        if (refreshDisplay()) return;
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the selection; because the count is then zero, refreshDisplay fills displayItems
     * with the placeholder tiles.
     */
    public void clearSelection() {
        selectedItems.clear();
        displayItems.clear();
        if (refreshDisplay()) return;
        adapter.notifyDataSetChanged();
    }

    // 上传状态：0-未上传，1-上传中，2-上传失败，3-上传完成
    private AlbumUploader.UploadListener uploadListener = new AlbumUploader.UploadListener() {

        @Override
        public void onReset(AlbumItem item) {
            if (item == null) {
                return;
            }
            if (selectedItems == null || selectedItems.isEmpty()) {
                return;
            }
            for (int i = 0; i < selectedItems.size(); ++i) {
                AlbumItem selectedItem = selectedItems.get(i);
                if (isSameText(item.getMediaPath(), selectedItem.getMediaPath())) {
                    // The reset is written to the item passed in by the uploader, and the row at
                    // the matching index is redrawn.
                    item.setUploadStatus(0);
                    item.setProgress(0);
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
            for (int i = 0; i < selectedItems.size(); ++i) {
                AlbumItem selectedItem = selectedItems.get(i);
                if (isSameText(item.getMediaPath(), selectedItem.getMediaPath())) {
                    // Storing the url means that a later setSelectedItems call with this item does
                    // not queue it again, since only images with an empty media url are queued.
                    item.setUploadStatus(3);
                    item.setMediaUrl(url);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void onProgress(AlbumItem item, long current, long total) {
            if (item == null) {
                return;
            }
            if (selectedItems == null || selectedItems.isEmpty()) {
                return;
            }
            for (int i = 0; i < selectedItems.size(); ++i) {
                AlbumItem selectedItem = selectedItems.get(i);
                if (isSameText(item.getMediaPath(), selectedItem.getMediaPath())) {
                    // Whole percentage, truncated: for example, 512 of 2048 bytes gives 25. If it
                    // equals the stored progress the method returns early, so repeated callbacks
                    // within the same percent cause no redraw.
                    int progress = (int) (current * 1.0 / total * 100);
                    if (progress == item.getProgress()) {
                        return;
                    }
                    item.setProgress(progress);
                    item.setUploadStatus(1);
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
            for (int i = 0; i < selectedItems.size(); ++i) {
                AlbumItem selectedItem = selectedItems.get(i);
                if (isSameText(item.getMediaPath(), selectedItem.getMediaPath())) {
                    // Status 2 marks the failure; a later onItemUpload for this row sends it
                    // through startUpload again.
                    item.setUploadStatus(2);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void onCancel(AlbumItem item) {
            if (item == null) {
                return;
            }
            // Removes the item by equals rather than by index. The add tile is then taken out and
            // re-appended, so it appears once and only while there is room under maxCount.
            selectedItems.remove(item);
            displayItems.remove(item);
            if (displayItems.contains(addItem)) {
                displayItems.remove(addItem);
            }
            if (selectedItems.size() < maxCount) {
                displayItems.add(addItem);
            }
            if (refreshDisplay()) return;
            scrollToLast(adapter);
        }
    };

    /**
     * Shows a full-screen popup offering camera or album. It is focusable and not closed by
     * outside touches, so a tap on the viewContainer view, or on cancel, is what dismisses it.
     */
    private void showOptionsPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.pw_group_avatar_options, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        View vContainer = view.findViewById(R.id.viewContainer);
        vContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);

        TextView tvTakePhoto = (TextView) view.findViewById(R.id.btnTakePhoto);
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Each button dismisses the popup before launching the next screen; passing false
                // keeps openCamera out of its recording branch.
                popupWindow.dismiss();
                openCamera(getActivity(), ReplySelectImageFragment.this, false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        TextView tvSelectImage = (TextView) view.findViewById(R.id.btnSelectImage);
        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                openAlbum(getActivity(), ReplySelectImageFragment.this, canChooseOriginalImg,
                        chooseMediaType);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        LinearLayout llPreview = (LinearLayout) view.findViewById(R.id.llPreview);
        // The preview row is hidden; only take photo, select image and cancel are wired here.
        llPreview.setVisibility(View.GONE);

        TextView tvCancel = (TextView) view.findViewById(com.elnoren.ocr.R.id.btnCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 启动上传，同步数据
     */
    private void startUpload(List<AlbumItem> imageItems) {
        // Progress for these items comes back through uploadListener, which locates rows by media
        // path.
        AlbumUploader.getInstance().upload(imageItems, uploadListener);
    }

    /**
     * 添加一个已选项并开始上传
     */
    public void addSelectedItem(AlbumItem imageItem) {
        if (getSelectedCount() >= maxCount) {
            if (fromMain) {
                ToastUtils2.showToast(context, "亲，您添加的图片或视频数量已经达到限制了哦~");
            } else {
                ToastUtils2.showToast(context, "亲，您添加的图片数量已经达到限制了哦~");
            }
            return;
        }
        selectedItems.add(imageItem);
        displayItems.clear();
        displayItems.addAll(selectedItems);
        if (getSelectedCount() < maxCount) {
            displayItems.add(addItem);
        }
        ArrayList<AlbumItem> items = new ArrayList<>();
        items.add(imageItem);
        startUpload(items);
        // When the fragment is not added, only the count callback runs and the adapter is not
        // touched.
        if (refreshDisplay()) return;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            scrollToLast(adapter);
        }
    }

    /**
     * Returns the field itself, so callers that change it bypass displayItems and the count
     * refresh.
     */
    public ArrayList<AlbumItem> getSelectedList() {
        return selectedItems;
    }

    /**
     * 设置已选的图片，并刷新显示
     *
     * @param clearSelected 设置之前是否需要清除已选的内容
     */
    public void setSelectedItems(boolean clearSelected, List<AlbumItem> items) {
        if (clearSelected) {
            selectedItems.clear();
        }
        // Rebuilding displayItems from selectedItems drops any placeholder tiles left over from
        // the empty state.
        displayItems.clear();
        displayItems.addAll(selectedItems);
        List<AlbumItem> imageItems = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (AlbumItem item : items) {
                if (item.getMediaType() == TYPE_VIDEO.ordinal()) {
                    if (isEmptyText(item.getMediaPath())) {
                        if (displayItems.contains(addItem)) {
                            displayItems.remove(addItem);
                        }
                        item.setUploadStatus(3);
                        selectedItems.add(item);
                        displayItems.add(item);
                    } else {
                        uploadVideoItem(item);
                    }
                } else {
                    if (displayItems.contains(addItem)) {
                        displayItems.remove(addItem);
                    }
                    if (!isEmptyText(item.getMediaPath())) {
                        selectedItems.add(item);
                        displayItems.add(item);
                        if (isEmptyText(item.getMediaUrl())) {
                            imageItems.add(item);
                        }
                    } else if (!isEmptyText(item.getMediaUrl())) {
                        selectedItems.add(item);
                        displayItems.add(item);
                    }
                }
            }
        }
        // All new images go to AlbumUploader in one batch.
        if (!imageItems.isEmpty()) {
            startUpload(imageItems);
        }
        // The add tile is taken out and re-appended so that it ends up last, after everything
        // added in the loop.
        if (displayItems.contains(addItem)) {
            displayItems.remove(addItem);
        }
        if (selectedItems.size() < maxCount) {
            displayItems.add(addItem);
        }
        if (refreshDisplay()) return;
        scrollToLast(adapter);
    }

    /**
     * 已选图片的重新设置
     */
    public void setSelectedItemsFromList(List<AlbumItem> selected) {
        selectedItems.clear();
        displayItems.clear();
        displayItems.addAll(selectedItems);
        List<AlbumItem> items = new ArrayList<>();
        if (selected != null && !selected.isEmpty()) {
            for (AlbumItem item : selected) {
                if (item.getMediaType() == TYPE_VIDEO.ordinal()) {
                    if (isEmptyText(item.getMediaPath())) {
                        if (displayItems.contains(addItem)) {
                            displayItems.remove(addItem);
                        }
                        item.setUploadStatus(3);
                        selectedItems.add(item);
                        displayItems.add(item);
                    } else {
                        uploadVideoItem(item);
                    }
                } else {
                    if (displayItems.contains(addItem)) {
                        displayItems.remove(addItem);
                    }
                    if (!isEmptyText(item.getMediaPath())) {
                        selectedItems.add(item);
                        displayItems.add(item);
                        if (isEmptyText(item.getMediaUrl())) {
                            items.add(item);
                        }
                    } else if (!isEmptyText(item.getMediaUrl())) {
                        selectedItems.add(item);
                        displayItems.add(item);
                    }
                }
            }
        }
        if (!items.isEmpty()) {
            startUpload(items);
        }
        if (displayItems.contains(addItem)) {
            displayItems.remove(addItem);
        }
        if (selectedItems.size() < maxCount) {
            displayItems.add(addItem);
        }
    }

    /**
     * Redraws everything and brings the last tile into view. With 5 tiles it targets position 4,
     * and the offset of 0 aligns that tile to the start edge. The cast assumes the
     * LinearLayoutManager installed in initAdapter.
     */
    private void scrollToLast(SelectedImageAdapter adapter) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        int lastPositon = adapter.getItemCount() - 1;
        recyclerView.scrollToPosition(lastPositon);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(lastPositon, 0);
    }

    /**
     * Called after each list change. The count reaches Callback2 even when the fragment is
     * detached; when it is not added, the method returns true and callers stop, because the views
     * and adapter may not exist yet. With a count of zero, displayItems becomes the gallery and
     * camera tiles, plus the voice tile outside the main entry.
     */
    private boolean refreshDisplay() {
        //刷新已选择的数量显示
        if (callback != null) {
            callback.onCountChanged(getSelectedCount());
        }
        if (!isAdded()) return true;
        updateCountText();
        if (getSelectedCount() == 0) {
            displayItems.clear();
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);
            if (!fromMain) {
                displayItems.add(voiceItem);
                selectTipText.setVisibility(View.INVISIBLE);
                selectedCountText.setVisibility(View.INVISIBLE);
            }
        }
        selectTipText.setVisibility(View.VISIBLE);
        selectedCountText.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * 更新已选择区域的信息
     */
    private void updateCountText() {
        // The counter reads picks over the limit, for example 3/9. The tip switches to the
        // at-limit string once the count reaches maxCount, using wording that includes video when
        // fromMain is set.
        if (!isAdded()) return;
        selectedCountText.setText(getSelectedCount() + "/" + maxCount);
        if (getSelectedCount() >= maxCount) {
            if (fromMain) {
                selectTipText.setText(R.string.topic_body_select_image_can_not_select_image_and_video);
            } else {
                selectTipText.setText(R.string.topic_body_select_image_can_not_select_image);
            }
        } else {
            if (fromMain) {
                selectTipText.setText(R.string.topic_body_select_image_can_select_image_and_video);
            } else {
                selectTipText.setText(R.string.topic_body_select_image_can_select_image);
            }
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflating, toasts and VideoUploadManager, so those calls assume onAttach has
        // already run.
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_JCAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // optMode 1 returns photo URIs, each added singly through addSelectedItem so that
                // the limit is checked per photo; optMode 2 returns one video URI, which is
                // prepared in the background.
                JCameraResult result = data.getParcelableExtra("data");
                if (result == null) {
                    return;
                }
                int optMode = result.getOptMode();
                if (optMode == 1) {
                    List<Uri> images = result.getImageUris();
                    if (images == null || images.isEmpty()) {
                        return;
                    }
                    for (Uri uri : images) {
                        // The URI's scheme-specific part is used as the item's file path.
                        String path = uri.getSchemeSpecificPart();
                        AlbumItem item = new AlbumItem();
                        item.setMediaPath(path);
                        item.setMediaType(TYPE_PICTURE.ordinal());
                        addSelectedItem(item);
                    }
                } else if (optMode == 2) {
                    Uri videoUri = result.getVideoUri();
                    uploadVideoFromUri(videoUri);
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            List<AlbumItem> imgs = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
            // An empty album result is taken as the user deselecting all pictures: pictures are
            // removed and videos stay.
            if (imgs == null || imgs.isEmpty()) {
                removePictures();
                return;
            }
            // Passing false keeps the current picks, and the returned items are appended after
            // them.
            setSelectedItems(false, imgs);
        } else if (requestCode == REQUEST_GALLERY_EDIT) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            List<AlbumItem> imgs = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
            if (imgs == null || imgs.isEmpty()) {
                removePictures();
                return;
            }
            //先清除之前的图片，然后添加新图片
            if (selectedItems != null && !selectedItems.isEmpty()) {
                // Pictures are removed first so that the edited set replaces them instead of
                // duplicating them; as in removePictures, removal runs backward and by matching
                // index in both lists.
                for (int i = selectedItems.size() - 1; i >= 0; --i) {
                    if (selectedItems.get(i).getMediaType() == TYPE_PICTURE.ordinal()) {
                        selectedItems.remove(i);
                        displayItems.remove(i);
                    }
                }
            }
            // The edited pictures are appended after the videos that remain.
            setSelectedItems(false, imgs);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instrumentation begin and end calls bracket view creation; the end call is made on both
        // return paths.
        NBSFragmentSession.fragmentOnCreateViewBegin(ReplySelectImageFragment.class.getName(), "com.elnoren.mobile.group.topic.ReplySelectImageFragment", container);

        // Without arguments no view is built and null is returned.
        if (!readArguments()) {
            NBSFragmentSession.fragmentOnCreateViewEnd(ReplySelectImageFragment.class.getName(), "com.elnoren.mobile.group.topic.ReplySelectImageFragment");

            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_reply_select_img, null, false);
        // Order matters: initView finds the views that initAdapter and updateCountText use, and
        // bindAdapterListener needs the adapter that initAdapter creates.
        initView(rootView);
        initAdapter();
        bindAdapterListener();
        updateCountText();
        View createdView = rootView;

        NBSFragmentSession.fragmentOnCreateViewEnd(ReplySelectImageFragment.class.getName(), "com.elnoren.mobile.group.topic.ReplySelectImageFragment");

        return createdView;
    }

    /**
     * Reads the bundle from newInstance: historyImages, canChooseOriginalImg, isFromMain and from.
     * Returns false only when there is no bundle.
     */
    private boolean readArguments() {
        Bundle cmd = getArguments();
        if (cmd == null) {
            return false;
        }
        historyImages = cmd.getParcelableArrayList("historyImages");
        canChooseOriginalImg = cmd.getInt("canChooseOriginalImg");
        fromMain = cmd.getBoolean("isFromMain", false);
        chooseMediaType = 0;
        if (fromMain) {
            chooseMediaType = 2;
        }
        String from = cmd.getString(KEY_FROM);
        // An absent or empty from value gives a limit of 9, VALUE_FROM_GROUP gives 20, and any
        // other value leaves maxCount unchanged.
        if (isEmptyText(from)) {
            maxCount = 9;
        } else if (from.equals(VALUE_FROM_GROUP)) {
            maxCount = 20;
        }
        // A missing history list becomes an empty one.
        if (historyImages == null) {
            historyImages = new ArrayList<>();
        }
        return true;
    }


    private void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSelectedImage);
        selectedCountText = (TextView) rootView.findViewById(R.id.tvSelectedCount);
        selectTipText = (TextView) rootView.findViewById(R.id.tvSelectTip);
        // Zero durations and disabled change animations let the frequent notifyItemChanged calls
        // from upload progress rebind rows in place without animating.
        recyclerView.setHasFixedSize(true);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Applies any history, then builds displayItems from the selection and attaches a horizontal
     * adapter over that same list object, so later edits to displayItems appear after a notify
     * call.
     */
    private void initAdapter() {
        selectedCountText.setVisibility(View.VISIBLE);
        selectTipText.setVisibility(View.VISIBLE);
        if (historyImages != null && !historyImages.isEmpty()) {
            //设置要显示的image，目前与已选择的一样
            setSelectedItemsFromList(historyImages);
            historyImages.clear();
        }
        displayItems.clear();
        if (selectedItems.isEmpty()) {
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);
            if (!fromMain) {
                displayItems.add(voiceItem);
                selectedCountText.setVisibility(View.INVISIBLE);
                selectTipText.setVisibility(View.INVISIBLE);
            }

        } else {
            displayItems.addAll(selectedItems);
            if (selectedItems.size() < maxCount) {
                displayItems.add(addItem);
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectedImageAdapter(context, displayItems);
        recyclerView.setAdapter(adapter);
        scrollToLast(adapter);
    }

    private void bindAdapterListener() {
        // Connects adapter actions to this fragment; the closing registration with
        // VideoUploadManager is undone in onDetach.
        adapter.setActionListener(new SelectedImageAdapter.ActionListener() {
            @Override
            public void onSelectStart() {
                if (callback != null) {
                    callback.onSelectStart();
                }
            }

            @Override
            public void onSelectEnd() {
                if (callback != null) {
                    callback.onSelectEnd();
                }
            }

            @Override
            public void onCameraClick() {
                openCamera(getActivity(), ReplySelectImageFragment.this, false);
            }

            @Override
            public void onAlbumClick() {
                openAlbum(getActivity(), ReplySelectImageFragment.this, canChooseOriginalImg,
                        chooseMediaType);
            }

            @Override
            public void onMoreClick() {
                showOptionsPopup();
            }

            @Override
            public void onItemClick(SelectedImageAdapter.ImageViewHolder component) {
                // Pictures open the gallery editor. Any other item, including null, goes to
                // previewAttachment, which treats it as a video and ignores null.
                if (component.item != null && component.item.getMediaType() == TYPE_PICTURE.ordinal()) {
                    ReplySelectImageFragment.this.openGallery(component.item);
                } else {
                    previewAttachment(component.item);
                }
            }

            //对特定的media做出了部分处理
            @Override
            public void onItemUpload(SelectedImageAdapter.ImageViewHolder imageViewHolder) {
                // Retry path: videos are prepared again through uploadVideoItem, which finds the
                // existing row by id and resets it instead of adding a copy; other items go back
                // to AlbumUploader.
                if (imageViewHolder.item != null && imageViewHolder.item.getMediaType() == TYPE_VIDEO.ordinal()) {
                    ReplySelectImageFragment.this.uploadVideoItem(imageViewHolder.item);
                    return;
                }
                ArrayList<AlbumItem> items = new ArrayList<>();
                items.add(imageViewHolder.item);
                ReplySelectImageFragment.this.startUpload(items);
            }

            @Override
            public void onItemDelete(SelectedImageAdapter.ImageViewHolder component) {
                // The adapter position equals the selectedItems index because picks come first in
                // displayItems; removeSelectedAt ignores positions past them, such as the add
                // tile.
                removeSelectedAt(component.getAdapterPosition());
            }
        });
        VideoUploadManager.getInstance(context).addListener(this);
    }

    private void previewAttachment(AlbumItem imageItem) {
        Attachment attachment = buildVideoAttachment(imageItem);
        if (attachment != null) {
            AttachmentOpener.openAttachment(context, attachment);
        }
    }

    /**
     * Maps an item's video fields onto an Attachment of type 29 for AttachmentOpener. An item
     * without a local path is treated as uploaded and referenced by id, since onUploadSuccess
     * stores the server id there and clears the path; otherwise the local file path is used.
     */
    private Attachment buildVideoAttachment(AlbumItem item) {
        if (item == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        AttVideo attVideo = new AttVideo();
        attVideo.setFileLength(item.getSize());
        attVideo.setType(item.getSuffix());
        attVideo.setCoverUrl(item.getThumbPath());
        attVideo.setCreateTime(System.currentTimeMillis());
        attVideo.setVideoHeight(item.getHeight());
        attVideo.setVideoWidth(item.getWidth());
        attVideo.setResid(item.getOtherTag());
        attVideo.setFileTitle(item.getFileTitle());
        if (isEmptyText(item.getMediaPath())) {
            attVideo.setObjectId2(item.getId());
        } else {
            attVideo.setObjectId2("");
            attVideo.setFile_path(item.getMediaPath());
        }
        attachment.setAtt_video(attVideo);
        return attachment;
    }

    /**
     * Removes one pick from both lists at the same index and makes sure the add tile is present,
     * since a slot is now free.
     */
    private void removeSelectedAt(int position) {
        if (position < 0 || position >= selectedItems.size()) {
            return;
        }
        if (position != RecyclerView.NO_POSITION) {
            selectedItems.remove(position);
            displayItems.remove(position);
            if (!displayItems.contains(addItem)) {
                displayItems.add(addItem);
            }
            if (refreshDisplay()) return;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the gallery editor on pictures only. startPositon subtracts the videos seen before the
     * clicked item: for picks video, A, video, B with B clicked, i is 3 and two videos precede it,
     * giving position 1 in the picture list. The edited set returns as REQUEST_GALLERY_EDIT.
     */
    private void openGallery(AlbumItem imageItem) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumGalleryActivity.class);
        //计算可见的图片列表和起始位置
        ArrayList<AlbumItem> list = new ArrayList<>();
        int startPositon = 0;
        int invisibleItems = 0;//不能显示的视频数量，
        // Every pick gets edit, options and replace set to 1 before the list is handed over.
        applyPreviewConfig();
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); ++i) {
                AlbumItem item = selectedItems.get(i);
                if (item.getMediaType() == TYPE_PICTURE.ordinal()) {
                    list.add(item);
                    if (item.equals(imageItem)) {
                        //所有可以展示的图片位置
                        startPositon = i - invisibleItems;
                    }
                } else {
                    ++invisibleItems;
                }
            }
        }
        intent.putExtra("selectedBmp", list);
        intent.putExtra("position", startPositon);
        startActivityForResult(intent, REQUEST_GALLERY_EDIT);
    }

    private void applyPreviewConfig() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        for (AlbumItem item : selectedItems) {
            PreviewConfig config = item.getConfig();
            if (config == null) {
                // Items without a config get a new one, so that the three flags can always be set.
                config = new PreviewConfig();
            }
            config.setEdit(1);
            config.setShowOpt(1);
            config.setReplace(1);
            item.setConfig(config);
        }
    }

    private void uploadVideoFromUri(Uri uri) {
        // Delegates to addVideoFromUri for the camera's video result.
        addVideoFromUri(uri);
    }

    /**
     * Prepares a camera video on uploadExecutor. One fresh uuid is passed to
     * createUploadAttachment and stored as the item's id, which the upload callbacks compare with
     * the attachment id to find the row. Nothing happens when the host activity is unavailable or
     * no video attachment results.
     */
    private void addVideoFromUri(Uri uri) {
        if (uri == null) {
            return;
        }
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String uuid = UUID.randomUUID().toString();
                final Activity activity = callback != null ? callback.getHostActivity() : null;
                if (activity == null) {
                    return;
                }
                final UploadAttachment uploadAttachment = VideoAttachments.createUploadAttachment(activity, uri, uuid, ListRequestCodes.requestCode59);
                if (uploadAttachment != null && uploadAttachment.getAttachment() != null && uploadAttachment.getAttachment().getAtt_video() != null) {
                    AttVideo attVideo = uploadAttachment.getAttachment().getAtt_video();
                    final AlbumItem item = new AlbumItem();
                    item.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                    item.setMediaPath(attVideo.getFile_path());
                    item.setFileTitle(attVideo.getFileTitle());
                    item.setDuration(attVideo.getVideoLength());
                    item.setWidth(attVideo.getVideoWidth());
                    item.setHeight(attVideo.getVideoHeight());
                    item.setSuffix(attVideo.getType());
                    item.setThumbPath(attVideo.getCoverUrl());
                    item.setSize(attVideo.getFileLength());
                    item.setId(uuid);
                    item.setUploadStatus(0);
                    item.setProgress(0);
                    // List changes run on the handler's thread once the activity is confirmed
                    // alive. The placeholder and add tiles are removed so that the video lands
                    // right after the existing picks, and the add tile returns if room remains.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (CommonUtils2.isActivityDestroyed(activity)) {
                                return;
                            }
                            if (displayItems.contains(galleryItem)) {
                                displayItems.remove(galleryItem);
                            }
                            if (displayItems.contains(takePhotoItem)) {
                                displayItems.remove(takePhotoItem);
                            }
                            if (displayItems.contains(voiceItem)) {
                                displayItems.remove(voiceItem);
                            }
                            if (displayItems.contains(addItem)) {
                                displayItems.remove(addItem);
                            }
                            selectedItems.add(item);
                            displayItems.add(item);
                            // Queued after the item is in selectedItems, so that upload callbacks
                            // can find it.
                            VideoUploadManager.getInstance(activity).enqueueUpload(uploadAttachment);
                            if (selectedItems.size() < maxCount) {
                                displayItems.add(addItem);
                            }
                            if (refreshDisplay()) return;
                            scrollToLast(adapter);
                        }
                    });
                }
            }
        });
    }


    /**
     * Prepares an album video or retries one. It works on the copy returned by
     * ParcelUtil.copyParcelable, parses the media path as a Uri, and keeps any existing id so a
     * retried item still matches its row; a new uuid is made only when the id is empty. Items
     * without a path are ignored.
     */
    private void uploadVideoItem(AlbumItem imageItem) {
        if (imageItem == null || isEmptyText(imageItem.getMediaPath())) {
            return;
        }
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AlbumItem item = (AlbumItem) ParcelUtil.copyParcelable(imageItem);
                final Uri uri = Uri.parse(item.getMediaPath());
                String uuid = !isEmptyText(item.getId()) ? item.getId() : UUID.randomUUID().toString();
                final Activity activity = callback != null ? callback.getHostActivity() : null;
                if (activity == null) {
                    return;
                }
                final UploadAttachment uploadAttachment = VideoAttachments.createUploadAttachment(activity, uri, uuid, ListRequestCodes.requestCode59);
                if (uploadAttachment != null && uploadAttachment.getAttachment() != null && uploadAttachment.getAttachment().getAtt_video() != null) {
                    AttVideo attVideo = uploadAttachment.getAttachment().getAtt_video();
                    item.setFileTitle(attVideo.getFileTitle());
                    item.setDuration(attVideo.getVideoLength());
                    item.setWidth(attVideo.getVideoWidth());
                    item.setHeight(attVideo.getVideoHeight());
                    item.setSuffix(attVideo.getType());
                    item.setThumbPath(attVideo.getCoverUrl());
                    item.setSize(attVideo.getFileLength());
                    item.setId(uuid);
                    item.setUploadStatus(0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (CommonUtils2.isActivityDestroyed(activity)) {
                                return;
                            }

                            // If a pick with this id already exists, this is a retry: its status
                            // is reset and the upload is queued again without adding a new row.
                            if (clearUploadStatus(item)) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                VideoUploadManager.getInstance(activity).enqueueUpload(uploadAttachment);
                                return;
                            }
                            // Otherwise the video is new and is added like a camera video in
                            // addVideoFromUri.
                            if (displayItems.contains(galleryItem)) {
                                displayItems.remove(galleryItem);
                            }
                            if (displayItems.contains(takePhotoItem)) {
                                displayItems.remove(takePhotoItem);
                            }
                            if (displayItems.contains(voiceItem)) {
                                displayItems.remove(voiceItem);
                            }
                            if (displayItems.contains(addItem)) {
                                displayItems.remove(addItem);
                            }
                            selectedItems.add(item);
                            displayItems.add(item);
                            VideoUploadManager.getInstance(activity).enqueueUpload(uploadAttachment);
                            if (selectedItems.size() < maxCount) {
                                displayItems.add(addItem);
                            }
                            if (refreshDisplay()) return;
                            scrollToLast(adapter);
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds the first pick whose id matches, sets its status to 0 and returns true; returns false
     * when nothing is picked or nothing matches.
     */
    private boolean clearUploadStatus(AlbumItem item) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return false;
        }
        for (AlbumItem aSelect : selectedItems) {
            if (isSameText(item.getId(), aSelect.getId())) {
                aSelect.setUploadStatus(0);
                return true;
            }
        }
        return false;
    }

    /**
     * 选择拍照的方式
     *
     * @param activity
     * @param fragment
     * @param videoOnly true-正在录音，禁用录像，只允许拍照
     */
    public void openCamera(Activity activity, Fragment fragment, boolean videoOnly) {
        // The fragment must be added for the camera result to be delivered to its
        // onActivityResult.
        if (activity == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        if (getSelectedCount() >= maxCount) {
            if (fromMain) {
                ToastUtils2.showToast(context, "亲，您添加的图片或视频数量已经达到限制了哦~");
            } else {
                ToastUtils2.showToast(context, "亲，您添加的图片数量已经达到限制了哦~");
            }
            return;
        }
        int pickMaxCount;
        if (maxCount - getSelectedCount() < pickLimit) {
            pickMaxCount = maxCount - getSelectedCount();
        } else {
            pickMaxCount = pickLimit;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(pickMaxCount);
        builder.withVideoNeedCompress(true);
        builder.withStatus(259);
        if (callback == null || !callback.canOpenCamera()) {
            builder.withStatus(257);
        } else if (VoiceCallManager.isActive()) {
            //正在语音通话
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (videoOnly) {//录音模式下，禁用录像
            builder.withStatus(257);
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", builder.build());
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_JCAMERA);
    }

    /**
     * Launches AlbumActivity with the number of items still pickable. For group use pickLimit
     * becomes 20 and stays so for later calls. The count is computed before the limit check: group
     * limit 20 with 15 picked sends imgMaxSize 5, and because 5 is below pickLimit the from flag
     * is sent too.
     */
    public void openAlbum(Activity activity, Fragment fragment, int canChooseOriginalImg, int
            chooseMediaType) {
        //过滤group
        Bundle args = getArguments();
        if (args != null) {
            String from = args.getString(KEY_FROM);
            if (!isEmptyText(from) && from.equals(VALUE_FROM_GROUP)) {
                pickLimit = 20;
            }
        }
        int pickMaxCount;
        if (maxCount - getSelectedCount() < pickLimit) {
            pickMaxCount = maxCount - getSelectedCount();
        } else {
            pickMaxCount = pickLimit;
        }
        if (getSelectedCount() >= maxCount) {
            if (fromMain) {
                ToastUtils2.showToast(context, "亲，您添加的图片或视频数量已经达到限制了哦~");
            } else {
                ToastUtils2.showToast(context, "亲，您添加的图片数量已经达到限制了哦~");
            }
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra(AlbumIntentKeys.KEY_CAN_CHOOSE_ORIGINAL, canChooseOriginalImg);
        intent.putExtra("imgMaxSize", pickMaxCount);
        if (pickMaxCount < pickLimit) {
            intent.putExtra(KEY_FROM, VALUE_FROM_GROUP);
        }
        // Passed through as readArguments set it.
        intent.putExtra("chooseMediaType", chooseMediaType);
        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Host-side hooks. getHostActivity must return a live Activity for video preparation to go
     * ahead, canOpenCamera decides whether the camera keeps its default status, and onSelectStart
     * and onSelectEnd are relayed from the adapter.
     */
    public interface Callback2 {
        /**
         * 已选图片数量发生变化，需要显示新的已选中数量
         */
        void onCountChanged(int count);

        void onUriReceived(Uri uri);

        Activity getHostActivity();

        void onSelectStart();

        void onSelectEnd();

        /**
         * 是否可以调起相机
         */
        boolean canOpenCamera();
    }


    @Override
    public void onUploadStart(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedItems.size(); ++i) {
            AlbumItem aSelected = selectedItems.get(i);
            if (isSameText(aSelected.getId(), attachment.getId())) {
                aSelected.setUploadStatus(2);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onUploadProgress(UploadAttachment attachment, int uploaded, int total) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedItems.size(); ++i) {
            AlbumItem aSelected = selectedItems.get(i);
            if (isSameText(aSelected.getId(), attachment.getId())) {
                // For example, 30 of 120 gives 25. An unchanged value returns early, so only
                // whole-percent steps cause a redraw.
                int progress = (int) (uploaded * 1.0 / total * 100);
                if (progress == aSelected.getProgress()) {
                    return;
                }
                aSelected.setProgress(progress);
                aSelected.setUploadStatus(1);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    @Override
    public void onUploadSuccess(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedItems.size(); ++i) {
            AlbumItem aSelected = selectedItems.get(i);
            if (isSameText(aSelected.getId(), attachment.getId())) {
                // Swaps the local details for the uploaded ones. The id becomes the server object
                // id and the path is cleared, so buildVideoAttachment and setSelectedItems then
                // treat the item as uploaded, and later events carrying the old id no longer
                // match.
                AttVideo attVideo = attachment.getAttachment().getAtt_video();
                aSelected.setId(attVideo.getObjectId2());
                aSelected.setSuffix(attVideo.getType());
                aSelected.setOtherTag(attVideo.getResid());
                aSelected.setThumbPath(attVideo.getCoverUrl());
                aSelected.setSize(attVideo.getFileLength());
                aSelected.setDuration(attVideo.getVideoLength());
                aSelected.setWidth(attVideo.getVideoWidth());
                aSelected.setHeight(attVideo.getVideoHeight());
                aSelected.setMediaPath(null);
                aSelected.setUploadStatus(3);
                aSelected.setProgress(100);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    @Override
    public void onUploadCancel(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedItems.size(); ++i) {
            AlbumItem aSelected = selectedItems.get(i);
            if (isSameText(aSelected.getId(), attachment.getId())) {
                // A cancelled video stays in the list, reset to status 0 with no progress so that
                // it can be retried.
                aSelected.setUploadStatus(0);
                aSelected.setProgress(0);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    @Override
    public void onUploadFailed(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedItems.size(); ++i) {
            AlbumItem aSelected = selectedItems.get(i);
            if (isSameText(aSelected.getId(), attachment.getId())) {
                // A failed video is removed from both lists at the same index.
                selectedItems.remove(i);
                displayItems.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in bindAdapterListener, so the manager stops calling into
        // this fragment.
        VideoUploadManager.getInstance(context).removeListener(this);
    }


    /**
     * Call this before media is added: without a callback, video preparation stops at the missing
     * activity and the camera opens with status 257.
     */
    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * The arguments are read in onCreateView; without them the fragment shows no view.
     */
    public static ReplySelectImageFragment newInstance(Bundle args) {
        ReplySelectImageFragment fragment = new ReplySelectImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ReplySelectImageFragment.class.getName());

        super.onCreate(savedInstanceState);

        NBSFragmentSession.fragmentOnCreateEnd(ReplySelectImageFragment.class.getName());

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ReplySelectImageFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {

        NBSFragmentSession.fragmentSessionResumeBegin(ReplySelectImageFragment.class.getName(), "com.elnoren.mobile.group.topic.ReplySelectImageFragment");

        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(ReplySelectImageFragment.class.getName(), "com.elnoren.mobile.group.topic.ReplySelectImageFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ReplySelectImageFragment.class.getName(), "com.elnoren.mobile.group.topic.ReplySelectImageFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ReplySelectImageFragment.class.getName(), "com.elnoren.mobile.group.topic.ReplySelectImageFragment");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ReplySelectImageFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
