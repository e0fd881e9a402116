/*
 * Shows a full-screen pager of topic images, given either as plain URLs or as image items. When a
 * screen-cast session is connected, it mirrors the shown image to the cast target and relays zoom,
 * rotate and move commands. Static launchers pack the images and options into an "args" bundle;
 * onCreate reads it in checkArguments, builds the cast preview list and cast state, creates one
 * fragment per image, and then wires the pager. Every cast request destroys the loader for a fixed
 * ID, starts it again with a field map, and is routed by that ID in ImageLoaderCallbacks. Edits
 * reported by fragments are collected and returned as the activity result on back.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.RockerView;
import com.elnoren.study.screencast.view.ScreenCastImageController;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import lib.json.builder.StringJsonArray;
import app.api.ApiUrls;
import app.image3.CollectionUtils;
import app.imagecompare.ImageCompareLauncher;
import app.datalist.ListRequestCodes;
import app.popup2.TickTimer;
import group.topic.detail.TopicImageViewerFragment;
import app.base.lifecycle.BaseActivity;
import app.net.http.HttpHelper;
import app.base2.util.StringUtils2;
import app.insets.WindowInsetsHelper;
import app.insets.WindowInsetsOwner;
import app.core.study.screencast.cast.ScreenCastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TopicImageViewerActivity extends BaseActivity implements WindowInsetsOwner, TopicImageViewerFragment.ImageChangeListener {
    /**
     * Fixed loader IDs, one per kind of cast request. Each sender destroys its ID before
     * initLoader, and onLoadFinished switches on the ID to choose how the result is handled.
     */
    public static final int LOADER_ID_ZOOM = 35200;
    public static final int LOADER_ID_INFO = 35201;
    public static final int LOADER_ID_MOVE = 35202;
    public static final int LOADER_ID_PREVIEW = 35193;

    /**
     * Compared with the value read from ClassCastScreenManager in initPreviewList; only
     * STATE_CONNECTED enables the cast controller, preview requests and per-page pushes.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_CONNECTED = 1;

    /**
     * Sequence counter copied into each preview JSON by buildPreviewJson and raised after each
     * preview loader is started. The first request therefore carries optNo 0 and the second
     * carries 1.
     */
    public int optNo = 0;


    /**
     * Used both as zoom modes (MODE_ONE zoom in, MODE_ZERO zoom out) and as move codes sent by the
     * rocker (1 up, 2 down, 3 left, 4 right).
     */
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;


    public View rootView;
    public ImageViewPager viewPager;
    /**
     * Page index to open, read from the launch bundle. initViewPager resets it to 0 when it falls
     * outside the fragment list.
     */
    public int offset;
    public FragmentStatePagerAdapter pagerAdapter;
    /**
     * One fragment per image, in page order. The pager adapter serves these instances directly, so
     * indexes here match pager positions.
     */
    public List<TopicImageViewerFragment> fragments = new ArrayList<>();
    public ScreenCastImageController screenController;
    /**
     * Stays STATE_NONE until initPreviewList reads the cast manager, which happens before
     * createFragments and initViewPager consult it.
     */
    public int castState = STATE_NONE;
    public boolean canCheckOriImg;
    public boolean webp;
    public ArrayList<String> imageUrlList;
    public ArrayList<TopicImage> imageItems;
    public int sourceType;
    /**
     * Only the http(s) URLs from the input, filled by initPreviewList; entries that fail the
     * filter are dropped, so its indexes can differ from page indexes.
     */
    public ArrayList<String> previewUrls = new ArrayList<>();
    /**
     * One entry per edited page position, filled by onImageEdited and sent back as "editImageList"
     * on back.
     */
    public ArrayList<TopicImage> editedImages = new ArrayList<>();
    public NBSTraceUnit traceUnit;


    /**
     * Opens the comparison screen with entries built from whichever input list is present,
     * starting at the page now shown in the pager.
     */
    private void triggerShareImage() {
        int currentItem = viewPager.getCurrentItem();
        ImageCompareLauncher.start(this, ImageCompareLauncher.buildImageItems(imageUrlList, imageItems, currentItem), currentItem);
    }

    /**
     * Uses the pager's current item as the index into the URL list, falling back to the item list.
     * It returns an empty string when both are null or empty, which every cast sender treats as
     * "nothing to send".
     */
    private String getCurrentImageUrl() {
        int currentItem = viewPager.getCurrentItem();
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            return imageUrlList.get(currentItem);
        } else if (imageItems != null && !imageItems.isEmpty()) {
            return imageItems.get(currentItem).getImgUrl();
        }
        return "";
    }

    /**
     * Asks the server to rotate the current image; the rotate option tap reaches here. On success
     * handleInfoResult rotates the shown page locally, so the two views stay in step.
     */
    private void loadImageInfo() {
        String url = getCurrentImageUrl();
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        // LoaderManager.initLoader reuses a loader that already exists for an ID, together with
        // its old arguments, so the old one is dropped first to make this request a new load with
        // the current URL.
        getLoaderManager().destroyLoader(LOADER_ID_INFO);
        try {
            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("imgUrl", url);
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.imageRotateUrl());
            getLoaderManager().initLoader(LOADER_ID_INFO, args, new ImageLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one move step for the current image. The rocker calls this on every timer tick while a
     * direction is held, and once with -1 for center.
     */
    private void sendMoveControl(int moveType) {
        String url = getCurrentImageUrl();
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_ID_MOVE);
        try {
            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("imgUrl", url);
            fieldsMap.put("moveType", moveType + "");
            fieldsMap.put("controlMoveType", "1");
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.imageMoveUrl());
            getLoaderManager().initLoader(LOADER_ID_MOVE, args, new ImageLoaderCallbacks(fieldsMap, moveType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the page now shown, skipping it when the index is out of range or the fragment is
     * not attached. Without the isAdded check, rotating a detached fragment could touch views that
     * do not exist.
     */
    private void refreshCurrentPage() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0 && currentItem < fragments.size()) {
            TopicImageViewerFragment fragment = fragments.get(currentItem);
            if (fragment != null && fragment.isAdded()) {
                fragment.rotateImage();
            }
        }
    }

    /**
     * Sends a zoom command for the current image. onZoomChanged is called once right away with
     * fromUser false, and again with true from handleMoveResult when the loader finishes, whether
     * the call succeeded or failed.
     */
    private void zoomImage(int mode) {
        String url = getCurrentImageUrl();
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_ID_ZOOM);
        try {
            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("imgUrl", url);
            fieldsMap.put("zoomType", mode + "");
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.imageZoomUrl());
            getLoaderManager().initLoader(LOADER_ID_ZOOM, args, new ImageLoaderCallbacks(fieldsMap, mode));
            onZoomChanged(mode, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives cast controller taps. The option at index 2 selects cast mode 1 on tap and cast
     * mode 2 on long press; every other index, and the end of a drag, puts the mode back to 0.
     */
    public ScreenCastImageController.OptionListener optionListener = new ScreenCastImageController.OptionListener() {
        @Override
        public void onOptionTap(int index) {
            if (index == 2) {
                ScreenCastManager.getInstance().setCastMode(1);
            } else {
                ScreenCastManager.getInstance().setCastMode(0);
            }
        }

        @Override
        public void onOptionLongPress(int index) {
            if (index == 2) {
                ScreenCastManager.getInstance().setCastMode(2);
            } else {
                ScreenCastManager.getInstance().setCastMode(0);
            }

        }

        @Override
        public void onZoomIn() {
            zoomImage(MODE_ONE);
        }

        @Override
        public void onZoomOut() {
            zoomImage(MODE_ZERO);
        }

        @Override
        public void onCompare() {
            triggerShareImage();
        }

        @Override
        public void onRotate() {
            loadImageInfo();
        }

        @Override
        public void onDragEnd() {
            ScreenCastManager.getInstance().setCastMode(0);
        }
    };

    /**
     * Turns rocker gestures into repeated move commands. Each shake first stops the shared
     * TickTimer, so only one direction repeats at a time. Up, down, left and right restart it with
     * a listener that sends codes 1, 2, 3 or 4 on every tick. Center sends -1 once and leaves the
     * timer stopped.
     */
    public RockerView.ShakeListener shakeListener = new RockerView.ShakeListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onShake(RockerView.Direction direction) {
            TickTimer.getInstance().stop();
            if (direction == RockerView.Direction.DIRECTION_UP) {
                TickTimer.getInstance().start();
                TickTimer.getInstance().setListener(new TickTimer.TickListener() {
                    @Override
                    public void onTick(int count) {
                        sendMoveControl(MODE_ONE);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_DOWN) {
                TickTimer.getInstance().start();
                TickTimer.getInstance().setListener(new TickTimer.TickListener() {
                    @Override
                    public void onTick(int count) {
                        sendMoveControl(MODE_TWO);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_LEFT) {
                TickTimer.getInstance().start();
                TickTimer.getInstance().setListener(new TickTimer.TickListener() {
                    @Override
                    public void onTick(int count) {
                        sendMoveControl(MODE_THREE);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_RIGHT) {
                TickTimer.getInstance().start();
                TickTimer.getInstance().setListener(new TickTimer.TickListener() {
                    @Override
                    public void onTick(int count) {
                        sendMoveControl(MODE_FOUR);
                    }
                });
            } else if (direction == RockerView.Direction.DIRECTION_CENTER) {
                sendMoveControl(-1);
            }
        }
    };

    /**
     * Runs on the loader's background thread. Status parsing is done there for zoom, info and move
     * results only; preview results fall through with no parsing.
     */
    public DataLoader.OnCompleteListener loadListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(int tag, Result result) {
            switch (tag) {
                case LOADER_ID_ZOOM:
                case LOADER_ID_INFO:
                case LOADER_ID_MOVE:
                    DataParser.parseResultStatus(getApplicationContext(), result);
                    break;
            }
        }
    };

    /**
     * Empty hook called before and after each zoom request, with fromUser false when the request
     * is sent and true when its result arrives.
     */
    public void onZoomChanged(int mode, boolean fromUser) {
    }

    /**
     * Carries the form fields for one request, plus the mode or move code that result handling
     * needs. The one-argument constructor leaves mode at 0 and is used for info and preview
     * requests.
     */
    public class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;
        public int mode;

        public ImageLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        public ImageLoaderCallbacks(HashMap<String, String> fieldsMap, int mode) {
            this.fieldsMap = fieldsMap;
            this.mode = mode;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The field map travels to DataLoader inside the same bundle that already holds
            // "apiUrl", so both constructors' maps reach the request.
            args.putSerializable("fieldsMap", fieldsMap);
            DataLoader loader = new DataLoader(TopicImageViewerActivity.this, args);
            loader.setOnCompleteListener(loadListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed before handling, so the next initLoader with this ID starts
            // a new request instead of handing back this finished one. Preview results match no
            // case and are only discarded.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_ID_ZOOM:
                    handleMoveResult(result, mode);
                    break;
                case LOADER_ID_MOVE:
                    showResultError(result, mode);
                    break;
                case LOADER_ID_INFO:
                    handleInfoResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * A status of 1 counts as success: the current page is rotated to match the server. Otherwise
     * the server message is shown as a toast.
     */
    private void handleInfoResult(Result result) {
        if (result.getStatus() == 1) {
            refreshCurrentPage();
        } else {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * Finishes a zoom request: it reports the mode to onZoomChanged as user-driven, then shows the
     * server message only when the status is not 1.
     */
    private void handleMoveResult(Result result, int mode) {
        onZoomChanged(mode, true);
        if (result.getStatus() != 1) {
            ToastUtils2.show(this, result.getMessage());
        }
    }


    public boolean canCompare;

    public int getLayoutId() {
        return R.layout.activity_topic_image_viewer;
    }

    /**
     * Must run after setContentView and before initPreviewList, which makes the controller
     * visible, and before the listeners can fire. When comparing is disabled, the controller is
     * put in preview mode and its drag view is reset.
     */
    public void initViews() {
        rootView = findViewById(R.id.rootView);
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        screenController = (ScreenCastImageController) findViewById(R.id.screen_control);

        screenController.setOnOptionListener(optionListener);
        screenController.setOnShakeListener(shakeListener);
        if (!canCompare) {
            screenController.setPreview(true);
            screenController.resetDragView();
        }
    }

    public void showControllerIfConnected() {
        if (castState != STATE_NONE && castState == STATE_CONNECTED) {
            screenController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A value of 0 hides the rocker and any other value shows it.
     */
    public void setRockerVisible(int isPreview) {
        if (isPreview == 0) {
            screenController.getRockerView().setVisibility(View.GONE);
        } else {
            screenController.getRockerView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * A result is set only when at least one image was edited, so callers that started this for a
     * result get the edit list or no result at all. This runs from checkArguments during onCreate
     * too, while the list is still empty.
     */
    @Override
    public void onBackPressed() {
        if (!editedImages.isEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("editImageList", editedImages);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        super.onBackPressed();
    }

    public String jsonSrt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TopicImageViewerActivity.class.getName());

        if (TextUtils.equals("DUK-AL20", Build.MODEL) || TextUtils.equals("HRY-AL00a", Build.MODEL)) {
            // Enable hardware acceleration on these device models
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // The order below matters: initPreviewList needs the controller found by initViews and
        // sets castState, createFragments reads castState, and initViewPager needs the fragments
        // to clamp offset.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // When the arguments are missing or hold no images, checkArguments has already shown a
        // toast; finishing here stops setup before any view or fragment work.
        if (!checkArguments()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initViews();
        initPreviewList(1, 1);
        createFragments();
        initViewPager();

        initSystemBars();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Makes the status and navigation bars transparent and lays the content out behind them. The
     * observer then pads rootView at the bottom by the current bottom inset, so the controls are
     * not hidden under the navigation bar.
     */
    private void initSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // Registering the decor view with the insets helper is what feeds the LiveData observed
        // just below.
        bindView(window.getDecorView());
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getInsets().observe(this, new Observer<Insets>() {
            @Override
            public void onChanged(@Nullable WindowInsetsOwner.Insets insets) {
                if (rootView != null) {
                    rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), insets.bounds.bottom);
                }
            }
        });
    }

    private void initViewPager() {
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side alive, so neighbouring fragments stay created while the
        // user pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // While casting, each newly selected page pushes its image and sends just that page's
            // preview URL, with showIndex set to the page position, then resets the fragment's
            // zoom. The size check skips the send when the filtered preview list is shorter than
            // the position.
            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                if (castState == STATE_CONNECTED) {
                    List<String> pushUrls = new ArrayList<>();
                    TopicImageViewerFragment fragment = fragments.get(position);
                    fragment.pushImageToActivity();
                    if (previewUrls != null && !previewUrls.isEmpty() && previewUrls.size() > position) {
                        pushUrls.add(previewUrls.get(position));
                        sendPreviewRequest(1, 1, pushUrls, position);
                        if (position >= 0 && position < fragments.size() && fragment != null) {
                            fragment.restoreScale();
                        }
                    }

                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Example: offset 5 with 3 fragments, or any negative offset, becomes 0.
        if (offset < 0 || offset >= fragments.size()) {
            offset = 0;
        }
        viewPager.setCurrentItem(offset);
        // Selecting page 0 leaves the current item unchanged, so the page-change listener does not
        // fire; the whole preview list is sent here instead. For other offsets, the selection
        // fires onPageSelected, which sends only that page.
        if (offset == 0) {
            sendPreviewRequest(1, 1, previewUrls, offset);
        }
    }

    /**
     * Builds a preview JSON with type 1, opt 0 and no URLs, so the payload holds only those two
     * keys, and posts it to the same screen URL. onDestroy calls this on a worker thread.
     */
    private void reportPreview() {
        try {
            Map<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("jsonData", buildPreviewJson(1, MODE_ZERO, new ArrayList<String>(), MODE_ZERO));
            HttpHelper.postFields(ApiUrls.resourceToScreenUrl(), fieldsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the item at the launch offset rather than the page now shown. It returns null when
     * only URLs were given or the index fails; the exception is caught and printed.
     */
    public TopicImage getCurrentImage() {
        try {
            if (imageItems != null) {
                TopicImage imageItem = imageItems.get(offset);
                return imageItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When casting is connected, checking the original image is turned off for every page. The URL
     * list takes precedence over the item list when it is non-empty. Each fragment gets its page
     * offset, the total count and this activity as its edit listener, which is how onImageEdited
     * receives changes.
     */
    public void createFragments() {
        boolean fixedCanCheckOriImg = canCheckOriImg;
        if (castState != STATE_NONE && castState == STATE_CONNECTED) {
            fixedCanCheckOriImg = false;
        }
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            for (int i = 0; i < imageUrlList.size(); i++) {
                // Plain URLs are wrapped in new items whose config has edit and showOpt set to 1,
                // so these pages get the same options as item pages that carry such a config.
                TopicImage imageItem = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                imageItem.setConfig(config);
                imageItem.setImgUrl(imageUrlList.get(i));
                Bundle args = new Bundle();
                args.putParcelable("imageItem", imageItem);
                args.putInt("offset", i);
                args.putInt("totalCount", imageUrlList.size());
                args.putBoolean("canCheckOriImg", fixedCanCheckOriImg);
                args.putBoolean("webp", webp);
                args.putBoolean("canClickClose", true);
                args.putInt(ListRequestCodes.extraFrom, sourceType);
                args.putString("jsonSrt", jsonSrt);
                TopicImageViewerFragment fragment = TopicImageViewerFragment.newInstance(args);
                fragment.setImageChangeListener(this);
                fragments.add(fragment);
            }
            return;
        } else if (imageItems != null && !imageItems.isEmpty()) {
            for (int i = 0; i < imageItems.size(); i++) {
                TopicImage imageItem = imageItems.get(i);
                Bundle args = new Bundle();
                args.putParcelable("imageItem", imageItem);
                args.putInt("offset", i);
                args.putInt("totalCount", imageItems.size());
                args.putBoolean("canCheckOriImg", fixedCanCheckOriImg);
                args.putBoolean("webp", webp);
                args.putBoolean("canClickClose", true);
                args.putInt(ListRequestCodes.extraFrom, sourceType);
                args.putString("jsonSrt", jsonSrt);
                TopicImageViewerFragment fragment = TopicImageViewerFragment.newInstance(args);
                fragment.setImageChangeListener(this);
                fragments.add(fragment);
            }
        }
    }


    /**
     * Reads every launch option from the "args" bundle. Defaults when absent: offset 0,
     * canCheckOriImg false, webp true, canCompare true, jsonSrt empty. It returns false, after a
     * toast and a back press, when the bundle is missing or both image lists are null or empty.
     */
    public boolean checkArguments() {
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            ToastUtils2.show(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }
        offset = args.getInt("offset");
        canCheckOriImg = args.getBoolean("canCheckOriImg", false);
        webp = args.getBoolean("webp", true);
        imageUrlList = args.getStringArrayList("imageUrlList");
        imageItems = args.getParcelableArrayList("imageItemList");
        sourceType = args.getInt(ListRequestCodes.extraFrom);
        jsonSrt = args.getString("jsonSrt", "");
        canCompare = args.getBoolean("canCompare", true);
        if ((imageUrlList == null || imageUrlList.isEmpty()) &&
                (imageItems == null || imageItems.isEmpty())) {
            ToastUtils2.show(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }
        return true;
    }

    /**
     * Serves the fixed fragment instances by position. POSITION_NONE makes the pager rebuild every
     * page on a data change. The empty destroyItem means pages that scroll out are never removed
     * from the fragment manager, so the instances in the list stay attached.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    public class ReportRunnable implements Runnable {
        @Override
        public void run() {
            reportPreview();
        }
    }

    @Override
    public void onDestroy() {
        // The report goes out on a new thread, so the post never runs on the main thread. The
        // thread is not tied to the activity and may finish after it is gone.
        Thread thread = new Thread(new ReportRunnable());
        thread.start();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same bundle as the other item launchers, but with no transition animation. The NEW_TASK flag
     * is added only for non-activity contexts, since starting an activity from one of those needs
     * a task.
     */
    public static void startWithItems(Context context, List<TopicImage> items,
                                      int offset, boolean canCheckOriImg) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent();
        intent.setClass(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void startWithItemsAnim(Context context, List<TopicImage> items,
                                          int offset, boolean canCheckOriImg) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent();
        intent.setClass(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * A null or empty URL list becomes an empty list, and the viewer then closes itself in
     * checkArguments with a toast.
     */
    public static void startWithUrls(Context context, List<String> urls, int offset) {
        ArrayList<String> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(urls)) {
            list.addAll(urls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", list);
        args.putInt("offset", offset);
        Intent intent = new Intent();
        intent.setClass(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static void startWithUrlsAnim(Context context, List<String> urls, int offset, boolean canCheckOriImg) {
        ArrayList<String> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(urls)) {
            list.addAll(urls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", list);
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent();
        intent.setClass(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static void startWithUrlsCompare(Context context, List<String> urls, int offset, boolean canCheckOriImg, boolean canCompare) {
        ArrayList<String> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(urls)) {
            list.addAll(urls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", list);
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putBoolean("canCompare", canCompare);
        Intent intent = new Intent();
        intent.setClass(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }


    /**
     * The int argument is stored under ListRequestCodes.extraFrom and read back as sourceType,
     * which each fragment receives; jsonSrt is passed through to every fragment unchanged.
     */
    public static void startWithItemsJson(Context context, List<TopicImage> items,
                                          int offset, boolean canCheckOriImg, int isWallet, String jsonSrt) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putInt(ListRequestCodes.extraFrom, isWallet);
        args.putString("jsonSrt", jsonSrt);
        Intent intent = new Intent();
        intent.setClass(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Started for a result, so the caller receives "editImageList" when the user edited images
     * before pressing back.
     */
    public static void startItemsForResult(Activity activity, List<TopicImage> items,
                                           int offset, boolean canCheckOriImg, int isWallet, int requestCode, String jsonSrt) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putInt(ListRequestCodes.extraFrom, isWallet);
        args.putString("jsonSrt", jsonSrt);
        Intent intent = new Intent();
        intent.setClass(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public static void startItemsForResultSimple(Activity activity, List<TopicImage> items,
                                                 int offset, boolean canCheckOriImg, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent();
        intent.setClass(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Delegates with webp true, the same value checkArguments assumes when the key is absent.
     */
    public static void startFromFragment(Fragment fragment, List<TopicImage> items,
                                         int offset, boolean canCheckOriImg, int reqCode) {
        TopicImageViewerActivity.startFromFragmentWebp(fragment, items, offset, canCheckOriImg, true, reqCode);
    }

    public static void startFromFragmentWebp(Fragment fragment, List<TopicImage> items,
                                             int offset, boolean canCheckOriImg, boolean webp, int reqCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        args.putBoolean("webp", webp);
        Intent intent = new Intent();
        // The fragment must be attached, because its context and activity are used to build the
        // intent and to set the transition.
        intent.setClass(fragment.getContext(), TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        fragment.startActivityForResult(intent, reqCode);
        fragment.getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Wraps the single item in a one-element list opened at offset 0, so the viewer shows one
     * page.
     */
    public static void startSingleImage(Activity activity, TopicImage item,
                                        boolean canCheckOriImg, int reqCode) {
        Bundle args = new Bundle();
        List<TopicImage> items = new ArrayList<>();
        items.add(item);
        args.putParcelableArrayList("imageItemList", new ArrayList<>(items));
        args.putInt("offset", 0);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent();
        intent.setClass(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, reqCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * An empty list returns before any state is read. When not connected, the call does nothing
     * and optNo is not raised. The counter is raised after initLoader, so the JSON built here
     * carries the value from before this send.
     */
    public void sendPreviewRequest(int type, int opt, List<String> urls, int showIndex) {
        if (urls.isEmpty()) {
            return;
        }
        if (castState != STATE_NONE && castState == STATE_CONNECTED) {
            getLoaderManager().destroyLoader(LOADER_ID_PREVIEW);
            try {
                HashMap<String, String> fieldsMap = new HashMap<>();
                fieldsMap.put("jsonData", buildPreviewJson(type, opt, urls, showIndex));
                Bundle args = new Bundle();
                args.putString("apiUrl", ApiUrls.resourceToScreenUrl());
                getLoaderManager().initLoader(LOADER_ID_PREVIEW, args, new ImageLoaderCallbacks(fieldsMap));
                optNo = optNo + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fills previewUrls from the URL list when it is non-null, otherwise from the items, using
     * each item's image URL or its little-image URL when that is empty. Blank entries and those
     * not starting with "http" are dropped. It then reads the cast state, and shows the controller
     * only when connected with at least one URL. The two parameters are not read.
     */
    private void initPreviewList(int showOpt, int edit) {
        previewUrls.clear();
        String url;
        if (imageUrlList == null) {
            if (imageItems == null) {
                return;
            }
            if (!imageItems.isEmpty()) {
                for (TopicImage image : imageItems) {
                    url = image.getImgUrl();
                    if (StringUtils2.isEmpty(url)) {
                        url = image.getLitimg();
                    }
                    if (!StringUtils3.isBlank(url)) {
                        if (url.startsWith("http") || url.startsWith("https")) {
                            previewUrls.add(url);
                        }
                    }
                }
            }
        } else if (!imageUrlList.isEmpty()) {
            for (String imageUrl : imageUrlList) {
                if (!StringUtils3.isBlank(imageUrl)) {
                    if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                        previewUrls.add(imageUrl);
                    }
                }
            }
        }
        castState = ClassCastScreenManager.getInstance().getState();
        if (castState != STATE_NONE && castState == STATE_CONNECTED) {
            if (!previewUrls.isEmpty()) {
                screenController.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Example: type 1, opt 1, one URL, showIndex 2 and optNo 0 give
     * {"type":1,"opt":1,"urls":[url],"imgPreviewInfo":{"showIndex":2,"optNo":0}}. With an empty
     * list, "urls" and "imgPreviewInfo" are left out. A JSON error is printed, and whatever was
     * built so far is returned.
     */
    private String buildPreviewJson(int type, int opt, List<String> urls, int showIndex) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("opt", opt);
            StringJsonArray array = new StringJsonArray();
            if (!urls.isEmpty()) {
                for (String url : urls) {
                    array.add(url);
                }
                json.put("urls", array);
                JSONObject imgPreviewInfo = new JSONObject();
                imgPreviewInfo.put("showIndex", showIndex);
                imgPreviewInfo.put("optNo", optNo);
                json.put("imgPreviewInfo", imgPreviewInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }


    /**
     * Finishes a move request: it shows the server message only when the status is not 1. The mode
     * is passed in but not used.
     */
    private void showResultError(Result result, int mode) {
        if (result.getStatus() != 1) {
            ToastUtils2.show(this, result.getMessage());
        }
    }

    /**
     * Keeps one entry per page position, and a later edit replaces the stored path. Example: edits
     * at offset 2 and then again at offset 2 leave one entry holding the second path.
     */
    @Override
    public void onImageEdited(String url, int offset) {
        for (TopicImage image : editedImages) {
            if (image.getPosition() == offset) {
                image.setLocalPath(url);
                return;
            }
        }
        TopicImage image = new TopicImage();
        image.setLocalPath(url);
        image.setPosition(offset);
        editedImages.add(image);
    }

    /**
     * Fade transitions used by every launcher except startWithItems.
     */
    public static int enterAnim = android.R.anim.fade_in, exitAnim = android.R.anim.fade_out;

    /**
     * Both insets methods delegate to the shared helper; bindView must run before the LiveData
     * receives values, which initSystemBars ensures.
     */
    @Nullable
    @Override
    public LiveData<Insets> getInsets() {
        return WindowInsetsHelper.getInsetsLiveData(this);
    }

    @Override
    public void bindView(@NonNull View view) {
        WindowInsetsHelper.observeInsets(TopicImageViewerActivity.this, view);
    }


    /**
     * The lifecycle overrides below only wrap the super calls in tracing begin and end hooks, with
     * no behaviour of their own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TopicImageViewerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TopicImageViewerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TopicImageViewerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TopicImageViewerActivity.class.getName());
        super.onStop();

    }
}
