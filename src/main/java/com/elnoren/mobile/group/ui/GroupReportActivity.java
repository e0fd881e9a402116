/*
 * Lets the user report a group item by choosing one reason from a list, writing up to 500
 * characters and attaching images from the album picker or the camera screen, then submits
 * everything as one multipart form. onCreate reads the reporter and source fields from the
 * intent's args bundle, and initViews builds the toolbar, reason rows, text input and image strip.
 * selectedItems holds the chosen images. displayItems, the adapter's list, mirrors selectedItems
 * and appends an add placeholder while fewer than maxImages are chosen. On submit the images are
 * recompressed to JPEG files in a background task and sent with the form fields. Their files are
 * deleted once a success or error response arrives.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.file.UriFile;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.bean.ReportItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;

import app.base.lifecycle.BaseActivity;
import async.Async;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import group.topic.detail.ReportImageAdapter;
import app.ui.common.EditorOptionPopup;
import app.core.mobile.service.api.UserAuthApi;
import cloud.belrafen.upload.FileRequestBody;
import cloud.belrafen.upload.ProgressListener;
import app.ext.file.AppFileManager;
import app.util2.BitmapUtils;
import app.util2.CommonUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class GroupReportActivity extends BaseActivity {

    /**
     * Limit in pixels for the shorter side of an uploaded image, used both for the decode sample
     * size and for the final scaling.
     */
    public static final int MAX_IMAGE_SIZE = 1080;
    public static final int MAX_TEXT_LENGTH = 500;
    /**
     * Request codes for the album picker and the camera screen, matched in onActivityResult to
     * route each result.
     */
    public static final int REQUEST_CODE_ALBUM = 65489;
    public static final int REQUEST_CODE_CAMERA = 65490;
    public static final String CLOUD_DISK_KEY = "dalnetia";

    /**
     * Reporter and source fields read from the args bundle. buildRequestBody sends puid instead of
     * uid when puid is non-empty, and sourceIdstr instead of sourceId when sourceIdstr is not
     * blank.
     */
    public String uid;
    public String puid;
    public String type;
    /**
     * Label of the tapped reason row, set by selectReportType; getReportTypeIndex turns it into
     * the numeric code that is submitted.
     */
    public String reportType;
    public long sourceId;
    /**
     * Paths of the compressed JPEGs attached to the last built request; appendFileParts rebuilds
     * it, and the response handlers use it to delete those files.
     */
    public ArrayList<String> compressedPaths;
    public String sourceContent = "";
    public String sourceIdStr = "";
    /**
     * Upper bound on attached images; it caps the album selection and the camera count, and
     * decides whether the add placeholder is shown.
     */
    public int maxImages = 9;
    /**
     * Only real images. displayItems is always rebuilt as a copy of this list plus a trailing
     * placeholder, so an image has the same position in both lists.
     */
    public List<ReportItem> selectedItems;
    public List<ReportItem> displayItems;
    public ReportImageAdapter adapter;
    public EditText inputText;
    public TextView textCountView;
    public CToolbar toolbar;
    public View loadingView;
    /**
     * Reason labels from the type_report array; typeViews holds one inflated row per label at the
     * same index.
     */
    public String[] reportTypes = null;
    public View[] typeViews = null;
    public LinearLayout reportTypeLayout;
    public View parentView;
    public RecyclerView imageRecycler;
    /**
     * Created on the activity's thread, so the delayed popup dismissal and the delayed scroll run
     * on the main thread.
     */
    public Handler handler = new Handler();
    public EditorOptionPopup popupWindow;
    /**
     * The left action goes back and the right action submits; in both cases the soft keyboard is
     * hidden afterwards.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (toolbar.getLeftAction() == v) {
                onBackPressed();
                CommonUtils2.hideSoftInput(getApplicationContext(), parentView);
            } else if (toolbar.getRightAction() == v) {
                submitReport();
                CommonUtils2.hideSoftInput(getApplicationContext(), parentView);
            }
        }
    };
    /**
     * Set once any reason row is tapped; together with a non-empty image list it enables the
     * submit action.
     */
    public boolean typeSelected = false;

    /**
     * Maps the chosen reason label to the submitted code by comparing it with eight string
     * resources, giving 1 to 8 in that order; empty text, or text matching none of them, gives 0.
     * For example, text equal to group_report_gg gives 3.
     */
    private int getReportTypeIndex(String reportType) {
        if (StringUtils2.isEmpty(reportType)) {
            return 0;
        }

        if (reportType.equals(getString(R.string.group_report_sq))) {
            return 1;
        } else if (reportType.equals(getString(R.string.group_report_sr))) {
            return 2;
        } else if (reportType.equals(getString(R.string.group_report_gg))) {
            return 3;
        } else if (reportType.equals(getString(R.string.group_report_fd))) {
            return 4;
        } else if (reportType.equals(getString(R.string.group_report_copy))) {
            return 5;
        } else if (reportType.equals(getString(R.string.group_report_bl))) {
            return 6;
        } else if (reportType.equals(getString(R.string.group_report_rsgj))) {
            return 7;
        } else if (reportType.equals(getString(R.string.group_report_jjzp))) {
            return 8;
        }
        return 0;
    }

    /**
     * Passes the URIs already chosen as the preselection, so the picker returns the full new
     * selection, which addImages then uses to replace the list rather than append to it.
     */
    private void openAlbum() {
        List<Uri> selectedUris = new ArrayList<>();
        for (ReportItem item : selectedItems) {
            if (item.getData() != null)
                selectedUris.add(item.getData());
        }
        AlbumSelector.builder()
                .setMode(0)
                .setMaxCount(maxImages)
                .setSelected(selectedUris)
                .start(this, REQUEST_CODE_ALBUM);
    }

    /**
     * Dismisses the popup after a 210 ms delay rather than at once; the null check covers a popup
     * that was never built.
     */
    private void dismissPopup() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }, 210);
    }

    /**
     * After a 200 ms delay, scrolls the horizontal strip toward its end so the newest image or the
     * placeholder is brought into view.
     */
    private void scrollToBottom() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) imageRecycler.getLayoutManager();
                layoutManager.smoothScrollToPosition(imageRecycler, null, adapter.getItemCount());
            }
        }, 200);
    }

    /**
     * Runs the submission in two asynchronous stages, both observed against this activity's
     * lifecycle. compressImages first turns every selected image into a JPEG file; the resulting
     * items are then built into a multipart body and posted. A missing reason shows a toast and
     * stops. An empty image list stops silently, so at least one image is required.
     */
    private void submitReport() {
        if (StringUtils2.isEmpty(reportType)) {
            ToastUtils2.show(this, "请先选择您要举报的原因");
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        // Submit stays disabled while the images are compressed and the request runs, which
        // blocks duplicate reports; handleSubmitResult enables it again.
        toolbar.getRightAction().setEnabled(false);
        // A copy of the list is handed over, so adding or removing images during compression does
        // not change what the background loop iterates. The ReportItem objects themselves are
        // shared and get their compress path set there.
        LiveData<CallData<List<ReportItem>>> liveData = compressImages(new ArrayList<>(selectedItems));
        liveData.observe(this, new Observer<CallData<List<ReportItem>>>() {
            @Override
            public void onChanged(@Nullable CallData<List<ReportItem>> data) {
                // A failed compression task or a null result re-enables submit without a message;
                // items whose file could not be written were already dropped inside
                // compressImages.
                if (data != null && data.isSuccess()) {
                    MultipartBody body = buildRequestBody(data.getData());
                    // buildRequestBody returns null when building the form threw; in that case
                    // nothing is sent and submit is enabled again.
                    if (body == null) {
                        toolbar.getRightAction().setEnabled(true);
                        return;
                    }
                    loadingView.setVisibility(View.VISIBLE);
                    ApiClient client = ApiClient.create("https://reports.example/", true);
                    UserAuthApi api = client.createService(UserAuthApi.class);
                    // Each submit creates a new client and service and observes a fresh response
                    // LiveData.
                    LiveData<Resource2<ResponseResult<String>>> result = api.submitGroupReport(body);
                    result.observe(GroupReportActivity.this, new Observer<Resource2<ResponseResult<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<ResponseResult<String>> resource) {
                            // Any response (success or error) clears the loading view, enables
                            // submit again and removes the compressed files.
                            if (resource.isSuccess()) {
                                // handleSubmitResult also decides from the result code whether the
                                // screen finishes with RESULT_OK.
                                handleSubmitResult(resource.data);
                            } else if (resource.isError()) {
                                loadingView.setVisibility(View.GONE);
                                toolbar.getRightAction().setEnabled(true);
                                if (compressedPaths != null) {
                                    for (String path : compressedPaths) {
                                        new File(path).delete();
                                    }
                                }
                                ToastUtils2.show(GroupReportActivity.this, "举报失败");
                            }
                        }
                    });

                } else {
                    toolbar.getRightAction().setEnabled(true);
                }
            }
        });
    }

    /**
     * Wires the text input. Touches let it scroll its own text inside the page, and each edit
     * refreshes the counter; for example, 37 characters shows 37/500.
     */
    private void initInputListeners() {
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.etInputText) {
                    // While the text can scroll, the parent is told not to intercept the gesture,
                    // so a drag scrolls the input; on ACTION_UP the parent may intercept again.
                    // Returning false still lets the EditText handle the touch itself.
                    if (canScrollInput(inputText)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textCountView.setText(s.length() + "/" + MAX_TEXT_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * position indexes selectedItems, which matches the adapter position because the placeholder
     * is always last. The display list is rebuilt, so the placeholder reappears once the count
     * drops below maxImages, for example going from 9 images to 8.
     */
    private void removeItem(int position) {
        selectedItems.remove(position);
        displayItems.clear();
        displayItems.addAll(selectedItems);
        if (displayItems.size() < maxImages) {
            displayItems.add(ReportItem.createAdd());
        }
        adapter.notifyDataSetChanged();
        updateSubmitButton();
    }

    /**
     * Submit is enabled only when there is at least one image and a chosen reason. The colour
     * changes only when switching from disabled, so repeated calls while enabled do nothing; the
     * other branch disables and greys the action on every call.
     */
    private void updateSubmitButton() {
        if ((selectedItems != null && !selectedItems.isEmpty()) && typeSelected) {
            if (!toolbar.getRightAction().isEnabled()) {
                toolbar.getRightAction().setEnabled(true);
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            }
        } else {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Opens the camera screen allowing at most maxNum captures; during an active voice call a
     * message is also set on the config.
     */
    private void openCamera(int maxNum) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(maxNum);
        if (VoiceCallManager.isActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withStatus(257);
        JCameraActivity.start(this, builder.build(), REQUEST_CODE_CAMERA);
    }

    /**
     * Builds the album/camera choice popup once and reuses it; each choice starts its screen and
     * then schedules the delayed dismissal.
     */
    private void showPopupMenu() {
        if (popupWindow == null) {
            popupWindow = new EditorOptionPopup(this);
            popupWindow.setListener(new EditorOptionPopup.EditorOptionListener() {
                @Override
                public void onPick() {
                    openAlbum();
                    dismissPopup();
                }

                @Override
                public void onCamera() {
                    // The camera choice goes through addImage, which checks the image limit before
                    // opening the camera.
                    addImage();
                    dismissPopup();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        popupWindow.show(parentView);
    }

    /**
     * Starts with no images and a display list holding only the add placeholder. Adding opens the
     * choice popup, and delete removes the image at that position.
     */
    private void initImageList() {
        selectedItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        displayItems.add(ReportItem.createAdd());
        adapter = new ReportImageAdapter(this, displayItems);
        adapter.setListener(new ReportImageAdapter.ImageActionListener() {
            @Override
            public void onDelete(int position) {
                removeItem(position);
            }

            @Override
            public void onAddImage() {
                showPopupMenu();
            }

            @Override
            public void onImageClick(int position) {

            }
        });
        imageRecycler.setAdapter(adapter);
    }

    /**
     * Inflates one row per reason label into reportTypeLayout and stores it in typeViews at the
     * same index, which selectReportType later scans. The first row has its divider hidden. A tap
     * marks a reason as chosen and refreshes submit before selectReportType records which one.
     */
    private void initReportTypeViews() {
        typeViews = new View[reportTypes.length];
        for (int i = 0; i < reportTypes.length; i++) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_reporttype_view, null);
            TextView typeDesc = item.findViewById(R.id.tvReport);
            typeDesc.setText(reportTypes[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeSelected = true;
                    updateSubmitButton();
                    selectReportType(v);
                }
            });
            if (i == 0) {
                item.findViewById(R.id.divideLine).setVisibility(View.GONE);
            }
            reportTypeLayout.addView(item);
            typeViews[i] = item;
        }
    }

    /**
     * Views are looked up before the helpers that use them, and imageRecycler gets its horizontal
     * layout manager before initImageList sets the adapter. Submit starts disabled and grey until
     * updateSubmitButton enables it.
     */
    private void initViews() {
        parentView = findViewById(R.id.parentView);
        toolbar = findViewById(R.id.topBar);
        toolbar.setTitle(R.string.topic_Report);
        toolbar.getRightAction().setText(R.string.submit);
        toolbar.getRightAction().setTextSize(14);
        toolbar.getRightAction().setEnabled(false);
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);
        loadingView = findViewById(R.id.viewLoading);

        reportTypes = getResources().getStringArray(R.array.type_report);
        reportTypeLayout = findViewById(R.id.llReportType);

        imageRecycler = findViewById(R.id.rvSelectedImage);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(linearLayoutManager);
        inputText = findViewById(R.id.etInputText);
        // The length filter enforces the same 500-character limit that the counter displays.
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        textCountView = findViewById(R.id.tvTextCount);
        TextView imgUploadTip = findViewById(R.id.tvImgUploadTip);
        String tipText = getString(R.string.report_uploadimg_tag);
        // In the upload tip, the text from the full-width opening parenthesis to the end is drawn
        // in grey, and the single asterisk in red.
        int argsStart = tipText.indexOf("（");
        SpannableString spannableString = new SpannableString(tipText);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), argsStart, tipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int redStart = tipText.indexOf("*");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0000")), redStart, redStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        imgUploadTip.setText(spannableString);
        initInputListeners();
        initReportTypeViews();
        initImageList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    AlbumResult result = AlbumSelector.parseResult(data);
                    handleAlbumResult(result);
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The camera screen returns its JCameraResult under the extra key data.
                    JCameraResult r = data.getParcelableExtra("data");
                    handleCameraResult(r);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_report);
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle == null) {
            ToastUtils2.show(this, "举报失败");
            finish();
            return;
        }
        uid = bundle.getString("uid");
        puid = bundle.getString("puid");
        type = bundle.getString("type");
        sourceId = bundle.getLong("sourceId");
        sourceIdStr = bundle.getString("sourceIdstr");
        sourceContent = bundle.getString("sourceContent");
        initViews();
    }

    /**
     * Shows the check mark only on the tapped row and hides it on all others. It stores the tapped
     * row's label as reportType, so exactly one reason is active at a time.
     */
    private void selectReportType(View report) {
        for (int i = 0; i < typeViews.length; i++) {
            View item = typeViews[i];
            TextView typeDesc = item.findViewById(R.id.tvReport);
            ImageView checked = item.findViewById(R.id.ivReport);
            if (report == item) {
                checked.setVisibility(View.VISIBLE);
                reportType = typeDesc.getText().toString();
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the whole list with the given items, since the album picker returns the full
     * selection including earlier picks; an empty list leaves the current images unchanged.
     */
    private void addImages(List<ReportItem> items) {
        if (items.size() > 0) {
            selectedItems.clear();
            displayItems.clear();
            selectedItems.addAll(items);
            displayItems.addAll(items);
            if (selectedItems.size() < maxImages) {
                displayItems.add(ReportItem.createAdd());
            }
            adapter.notifyDataSetChanged();
            scrollToBottom();
            updateSubmitButton();
        }
    }

    /**
     * Resolves each URI into a UriFile through the loader, then maps the list into image items
     * carrying the URI and file name. A null list maps to null, which the callers skip.
     */
    private LiveData<List<ReportItem>> loadImagesFromUris(List<Uri> uris) {
        LiveData<List<UriFile>> filesLiveData = UriFile
                .factory()
                .createLoader()
                .loadUriFiles(this, uris);
        LiveData<List<ReportItem>> images = Transformations.map(filesLiveData, input -> {
            if (input != null) {
                List<ReportItem> list = new ArrayList<>();
                for (UriFile file : input) {
                    ReportItem item = ReportItem.createImage(file.getUri());
                    item.setName(file.getName());
                    list.add(item);
                }
                return list;
            }
            return null;
        });
        return images;
    }

    /**
     * Each item is decoded, downscaled and written to a new JPEG. Items whose path comes back
     * empty, or whose file is missing, are dropped, so the result can be shorter than the input.
     */
    private LiveData<CallData<List<ReportItem>>> compressImages(List<ReportItem> items) {
        return Async.newThreadTask(() -> {
            List<ReportItem> list = new ArrayList<>();
            for (ReportItem item : items) {
                Uri data = item.getData();
                String compressedFile = compressImageToFile(data);
                if (!StringUtils2.isEmpty(compressedFile) && (new File(compressedFile)).exists()) {
                    item.setCompressPath(compressedFile);
                    list.add(item);
                }
            }
            return list;
        }).execute();
    }

    /**
     * Builds the form: the reporter id, the type from the intent, the source id, the optional
     * content, the reason code, the description, and one files part per compressed image. Any
     * exception is printed and null is returned, so the caller can re-enable submit.
     */
    private MultipartBody buildRequestBody(List<ReportItem> filters) {
        try {
            String reportDescribe = inputText.getText().toString();
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (StringUtils2.isEmpty(puid)) {
                builder.addFormDataPart("uid", "" + uid);
            } else {
                builder.addFormDataPart("puid", "" + puid);
            }
            builder.addFormDataPart("type", type);
            // This local holds the numeric code and shadows the reason-label field, which is read
            // through this.reportType.
            int reportType = getReportTypeIndex(this.reportType);
            if (StringUtils2.isBlank(sourceIdStr)) {
                builder.addFormDataPart("sourceId", "" + sourceId);
            } else {
                builder.addFormDataPart("sourceIdstr", sourceIdStr);
            }
            if (!StringUtils2.isBlank(sourceContent)) {
                builder.addFormDataPart("sourceContent", sourceContent);
            }
            builder.addFormDataPart("reportType", "" + reportType);
            // With code 0 and no typed text, the reason label itself becomes the description; with
            // code 0 and typed text, the typed text is sent.
            if (reportType == 0 && StringUtils2.isEmpty(reportDescribe))
                reportDescribe = this.reportType;
            builder.addFormDataPart("reportDescribe", reportDescribe);
            appendFileParts(builder, filters);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Whether the text is taller than the visible area, so the input should keep the touch for scrolling
    private boolean canScrollInput(EditText editText) {
        // offset is how far the text layout exceeds the view's inner height. For an 800 px layout
        // in a 500 px view with 40 px of vertical padding, offset is 340; with scrollY 0 the check
        // 0 < 339 holds, so the input keeps the touch. When the text fits, offset is zero or
        // negative, and the result is false while unscrolled.
        int cPadding = editText.getCompoundPaddingTop() + editText.getCompoundPaddingBottom();
        int offset = editText.getLayout().getHeight() - editText.getHeight() + cPadding;
        int y = editText.getScrollY();
        if (offset == 0) return false;
        return y > 0 || y < offset - 1;
    }

    /**
     * Caps the shorter side at MAX_IMAGE_SIZE: height is checked when it is less than width,
     * otherwise width, so square images use width. A 2000x1500 bitmap has a height of 1500, over
     * 1080, and goes to BitmapUtils.scaleByHeight; a 1000x800 one is returned as it is. Null or
     * recycled input gives null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (h < w) {
            if (h > MAX_IMAGE_SIZE) {
                bitmap = BitmapUtils.scaleByHeight(bitmap, MAX_IMAGE_SIZE);
            }
        } else {
            if (w > MAX_IMAGE_SIZE) {
                bitmap = BitmapUtils.scaleByWidth(bitmap, MAX_IMAGE_SIZE);
            }
        }
        return bitmap;
    }

    /**
     * Resets compressedPaths for this request and adds one files part per existing compressed
     * file, named after that file. Only paths actually attached are recorded for later deletion.
     */
    private void appendFileParts(MultipartBody.Builder builder, List<ReportItem> filters) throws Exception {
        compressedPaths = new ArrayList<>();
        for (ReportItem item : filters) {
            String compressPath = item.getCompressPath();
            if (StringUtils2.isEmpty(compressPath)) {
                continue;
            }
            File file = new File(compressPath);
            if (!file.exists()) {
                continue;
            }
            FileRequestBody part = new FileRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long read, long total, boolean done) {

                }
            });
            compressedPaths.add(compressPath);
            builder.addFormDataPart("files", file.getName(), part);
        }
    }

    /**
     * Decodes in two passes on one file descriptor: a bounds-only pass reads the size, then the
     * real decode uses a sample size equal to the shorter side divided by MAX_IMAGE_SIZE. For
     * 4000x3000, the height of 3000 gives 3000/1080 = 2, so the bitmap is 2000x1500, and
     * scaleBitmap reduces it further. A shorter side of at most 1080 decodes at full size. Any
     * exception gives null, and the descriptor is closed in every case.
     */
    public Bitmap decodeScaledBitmap(Uri uri) {
        ParcelFileDescriptor pfd = null;
        try {
            pfd = getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            int w = options.outWidth;
            int h = options.outHeight;
            int inSampleSize = 1;
            if (h < w) {
                if (h > MAX_IMAGE_SIZE) {
                    inSampleSize = h / MAX_IMAGE_SIZE;
                }
            } else {
                if (w > MAX_IMAGE_SIZE) {
                    inSampleSize = w / MAX_IMAGE_SIZE;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getMediaFilePath(final AlbumItem albumItem) {
        if (albumItem == null || StringUtils2.isEmpty(albumItem.getMediaPath()))
            return null;

        String mediaPath = albumItem.getMediaPath();
        if (mediaPath.startsWith("file://"))
            mediaPath = mediaPath.substring(7);
        if (StringUtils2.isEmpty(mediaPath))
            return null;

        File mediaFile = new File(mediaPath);
        if (mediaFile.exists()) {
            return mediaPath;
        }
        return null;
    }

    // Decodes, downscales and saves the image as a JPEG; returns null only when saving fails
    public String compressImageToFile(Uri uri) {
        // The file is named after the current time in milliseconds with .jpg, under the app's
        // images directory, and its path is fixed before decoding starts.
        String dir = AppFileManager.getInstance().getDirPath("images");
        Bitmap bitmap = null;

        File imageFile = new File(dir, System.currentTimeMillis() + ".jpg");
        String imagePath = imageFile.toString();

        try {
            bitmap = decodeScaledBitmap(uri);
            bitmap = scaleBitmap(bitmap);
            // Saved as JPEG at quality 80. When an OutOfMemoryError is caught, the path is still
            // returned, and compressImages keeps the item only if the file exists.
            boolean saveSuccess = CommonUtils2.saveBitmap(bitmap, imagePath,
                    Bitmap.CompressFormat.JPEG, 80);
            if (!saveSuccess) {
                imagePath = null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            // The bitmap is recycled after saving or on failure, freeing its pixels before the
            // next image in the loop.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return imagePath;
    }


    /**
     * A result code of 1 counts as success: the server message, or a default, is shown, and the
     * screen finishes with RESULT_OK. Any other code shows the error message, or a default, and
     * leaves the screen open with submit enabled.
     */
    private void handleSubmitResult(ResponseResult<String> data) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (compressedPaths != null && !compressedPaths.isEmpty()) {
            for (int i = 0; i < compressedPaths.size(); i++) {
                File compressFile = new File(compressedPaths.get(i));
                if (compressFile.exists()) {
                    compressFile.delete();
                }
            }
        }
        if (data.getResult() == 1) {
            String msg = data.getMsg();
            if (StringUtils2.isEmpty(msg)) {
                msg = "举报成功";
            }
            ToastUtils2.show(GroupReportActivity.this, msg);
            setResult(RESULT_OK);
            finish();
        } else {
            String msg = data.getErrorMsg();
            if (StringUtils2.isEmpty(msg)) {
                msg = "举报失败";
            }
            ToastUtils2.show(GroupReportActivity.this, msg);
        }
    }

    /**
     * Appends one image and rebuilds the display list, adding the placeholder back while still
     * below maxImages. It is called once per camera image, so each call refreshes, scrolls and
     * updates submit.
     */
    private void addReportItem(ReportItem item) {
        selectedItems.add(item);
        displayItems.clear();
        displayItems.addAll(selectedItems);
        if (displayItems.size() < maxImages) {
            displayItems.add(ReportItem.createAdd());
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
        updateSubmitButton();
    }

    /**
     * Only results with option mode 1 are handled. Their image URIs are loaded, and each resulting
     * item is appended after the existing images, whereas album results replace them.
     */
    private void handleCameraResult(JCameraResult r) {
        if (r != null) {
            if (r.getOptMode() == 1) {
                List<Uri> list = r.getImageUris();
                if (list != null && !list.isEmpty()) {
                    LiveData<List<ReportItem>> items = loadImagesFromUris(list);
                    items.observe(this, new Observer<List<ReportItem>>() {
                        @Override
                        public void onChanged(@Nullable List<ReportItem> items) {
                            if(items!=null){
                                for (ReportItem item : items) {
                                    addReportItem(item);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * An empty selection returns before loading, leaving the current images as they are.
     */
    private void handleAlbumResult(AlbumResult result) {
        List<Uri> selectedUris = result.getSelectedList();
        if (selectedUris.isEmpty())
            return;
        LiveData<List<ReportItem>> items = loadImagesFromUris(selectedUris);
        items.observe(this, new Observer<List<ReportItem>>() {
            @Override
            public void onChanged(@Nullable List<ReportItem> filters) {
                if (filters != null) {
                    addImages(filters);
                }
            }
        });
    }

    /**
     * Opens the camera with only the remaining capacity: with maxImages at 9 and 4 images already
     * chosen, at most 5 can be taken. At the limit, a toast is shown instead.
     */
    private void addImage() {
        if (selectedItems.size() >= maxImages) {
            ToastUtils2.show(this, "亲，您添加的图片数量已经达到限制了哦~");
        } else {
            openCamera(maxImages - selectedItems.size());
        }
    }

    /**
     * Delegates every key event to the base class unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
