/*
 * Runs the settings screen: onCreate records the current theme style, inflates the layout, wires
 * each settings row to this activity's click handler, and restores the push switch and brightness
 * bar from stored values. The theme buttons are laid out and checked only after the radio group
 * has been measured, and picking one applies and saves the style at once. Dragging the brightness
 * bar changes the window brightness live, and the fraction is saved when the drag ends. Back and
 * the done button both leave through saveAndFinish, which reports isUpdate to the caller only if
 * the style differs from the one seen at creation.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.ClearCacheService;
import com.elnoren.mobile.settings.RssDownloadActivity;
import com.elnoren.mobile.settings.RssDownloadSettingsActivity;
import com.elnoren.mobile.widget.RadioButtonCenter;
import com.elnoren.mobile.widget.SettingsItemView;
import com.google.inject.Inject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.swipeback.BaseActivity;
import app.notes.ShelfDao;
import app.push.PushMessageHandler;
import app.push.TokenStore;
import app.util2.ActivityUtils;
import app.util2.DensityUtils;
import app.util2.Logger2;
import app.util2.SwipeGestureListener;
import app.swipeback.core.util.BrightnessController;
import app.swipeback.core.util.ScreenBrightnessReader;
import com.elnoren.study.account.AccountManager;
import app.main.core.rss.data.ResourceDataManager;
import app.main.mobile.shelf.prefs.ShelfPrefs;

/**
 * 设置
 */

@NBSInstrumented
public class SettingsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public final String TAG = SettingsActivity.class.getSimpleName();
    public Context context;
    public TextView titleView;
    public ImageView doneButton;
    public SettingsItemView cleanCacheItem;
    public ScrollView scrollView;
    /**
     * Whether the scroll content's top is at or below the title bar's bottom. It is recomputed on
     * every touch in dispatchTouchEvent and starts true because nothing has scrolled yet.
     */
    public boolean scrolledBelowTitle = true;
    public RadioGroup styleGroup;
    public SeekBar brightnessBar;

    public SettingsItemView openPushItem;
    public SettingsItemView accountBindItem;
    public SettingsItemView ratingItem;
    public SettingsItemView aboutItem;
    public SettingsItemView offlineDownloadItem;
    public TextView clearCacheProgressView;

    /**
     * Binder used to clear the system cache; the clear-cache click skips it while it is null.
     */
    public ClearCacheService.ClearBinder cacheCleaner;
    public AccountManager accountManager;
    @Inject
    public ShelfDao shelfDao;

    /**
     * Style index seen in onCreate; saveAndFinish compares it with the current index to decide
     * whether the caller must refresh.
     */
    public int originalStyle;
    public GestureDetector gestureDetector;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress set from code
     * does not change the window brightness.
     */
    public boolean isSeekBarTracking = false;

    /**
     * Radio button ids in style order: position i here is the value stored in
     * ThemeSettings.styleIndex, so this order must match the style list.
     */
    public final int[] styleIds = new int[]{
            R.id.rbBlueStyle,
            R.id.rbGreenStyle,
            R.id.rbYellowStyle,
            R.id.rbRedStyle,
            R.id.rbPurpleStyle,
            R.id.rbPinkStyle};
    public ResourceDataManager pageSettings;
    public SettingsItemView offlineDownloadSettingItem;

    @Override
    public void onContentChanged() {
        Logger2.d(TAG, "onContentChanged!");
        super.onContentChanged();
    }

    /**
     * Looks up every row and control and sets their titles and listeners; it reads preferences
     * through context, so onCreate must assign context before calling it.
     */
    private void injectViews() {
        titleView = findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setText(R.string.setting);

        doneButton = findViewById(R.id.btnDone);
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(this);

        scrollView = findViewById(R.id.svSetting);
        offlineDownloadItem = findViewById(R.id.sivOfflineDownload);
        offlineDownloadItem.setTitle(com.gartetor.R.string.offline_download);
        offlineDownloadItem.setRightArrowVisibility(View.VISIBLE);
        offlineDownloadItem.setOnClickListener(this);

        offlineDownloadSettingItem = findViewById(R.id.sivOfflineDownloadSetting);
        offlineDownloadSettingItem.setTitle(R.string.offline_download_setting);
        offlineDownloadSettingItem.setRightArrowVisibility(View.VISIBLE);
        offlineDownloadSettingItem.setOnClickListener(this);

        cleanCacheItem = findViewById(R.id.sivCleanCache);
        cleanCacheItem.setTitle(R.string.clear_cache);
        cleanCacheItem.setRightTitle("(0.00B)");
        cleanCacheItem.setRightTitleVisibility(View.VISIBLE);
        cleanCacheItem.setOnClickListener(this);

        openPushItem = findViewById(R.id.sivOpenPush);
        openPushItem.setTitle(R.string.show_push_msg);
        openPushItem.setSwitchVisibility(View.VISIBLE);
        openPushItem.setSwitchCheckChangedListener(new PushSwitchListener());
        // Restores the switch from the stored accept_push_msg flag, which PushSwitchListener
        // writes.
        final boolean pushSwitchChecked = TokenStore.getBoolean(context, "accept_push_msg");
        openPushItem.setSwitchChecked(pushSwitchChecked);

        accountBindItem = findViewById(R.id.sivAccountBind);
        accountBindItem.setTitle(R.string.account_bind);
        accountBindItem.setRightArrowVisibility(View.VISIBLE);
        accountBindItem.setOnClickListener(this);

        ratingItem = findViewById(R.id.sivRating);
        ratingItem.setTitle(R.string.go_rating);
        ratingItem.setRightArrowVisibility(View.VISIBLE);
        ratingItem.setOnClickListener(this);

        aboutItem = findViewById(R.id.sivAbout);
        aboutItem.setTitle(R.string.about);
        aboutItem.setRightArrowVisibility(View.VISIBLE);
        aboutItem.setOnClickListener(this);

        brightnessBar = findViewById(R.id.sbBrightness);
        brightnessBar.setOnSeekBarChangeListener(this);
        float brightness = ScreenBrightnessReader.getSavedBrightness(context);
        if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            // no saved value: fall back to the system brightness (0..255)
            brightness = (float) BrightnessController.getInstance(context).getSystemBrightness() / 255.0F;
        }
        // Maps the 0..1 brightness onto the bar: for example, system brightness 128 gives 128/255
        // ≈ 0.50, which on a bar with max 100 becomes progress 50. Tracking is off at this point,
        // so onProgressChanged does not touch the window.
        brightnessBar.setProgress((int) (brightness * brightnessBar.getMax()));

        styleGroup = findViewById(R.id.rgSelectStyle);
        clearCacheProgressView = findViewById(R.id.tvClearCacheProgress);
    }

    /**
     * Spreads the style buttons evenly across the group and checks the one matching the current
     * style; it needs the group's measured width, which is why onCreate posts it.
     */
    private void applyStyleButtons() {
        int width = styleGroup.getWidth();
        int count = styleGroup.getChildCount();
        // Gap between buttons is the width left after count buttons of 24dp each, shared among
        // count-1 gaps. For example, width 600px, 6 buttons and density 2 (48px each) gives (600 -
        // 288) / 5 = 62.4, used as 62px.
        float space = (float) ((width - DensityUtils.dpToPx(this, 24f) * count)) / (count - 1);
        for (int i = 0; i < ThemeSettings.getStyleCount(); i++) {
            RadioButtonCenter center = findViewById(styleIds[i]);
            center.setCenterDrawable(getResources().getDrawable(R.drawable.btn_select_style));
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) center.getLayoutParams();
            // Only the first button drops its left margin, so the row starts flush with the
            // group's edge.
            params.leftMargin = (i == 0 ? 0 : (int) space);
            center.setLayoutParams(params);
            if (ThemeSettings.styleIndex == i) {
                center.setChecked(true);
            } else {
                center.setChecked(false);
            }
        }
        // On selection, finds the index of the checked id, applies the new style to the app and
        // persists it; an id not in styleIds changes nothing.
        styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < styleIds.length; i++) {
                    if (checkedId == styleIds[i]) {
                        ThemeSettings.styleIndex = i;
                        ActivityUtils.onStyleChanged(SettingsActivity.this);
                        ShelfPrefs.saveStyleIndex(context, ThemeSettings.styleIndex);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Builds the detector that dispatchTouchEvent feeds with every touch.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {
            @Override
            public void onSwipeDownLong() {
                if (scrolledBelowTitle) {
                }
            }
        });
    }

    /**
     * Each touch first goes to the gesture detector, then refreshes scrolledBelowTitle, then
     * continues through normal dispatch so the views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (scrollView != null && scrollView.getChildAt(0) != null && titleView != null) {
            int[] childPosition = new int[2];
            // Compares window y positions: if the content top is at 200 and the title bottom at
            // 180, then 200 >= 180 and the content is not under the title.
            scrollView.getChildAt(0).getLocationInWindow(childPosition);
            int[] titlePosition = new int[2];
            titleView.getLocationInWindow(titlePosition);
            int titleBottom = titlePosition[1] + titleView.getHeight();
            if (childPosition[1] >= titleBottom) {
                scrolledBelowTitle = true;
            } else {
                scrolledBelowTitle = false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Back goes through saveAndFinish so a style change is still reported to the caller.
     */
    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    public void saveAndFinish() {
        Intent intent = new Intent();
        // With no style change no result is set, so the caller receives the default canceled
        // result.
        if (originalStyle != ThemeSettings.styleIndex) {
            intent.putExtra("isUpdate", true);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Captured before any UI is built, so later style picks can be compared against it.
        originalStyle = ThemeSettings.styleIndex;

        setContentView(R.layout.activity_setting);
        initGestureDetector();
        injectViews();

        // Posted so it runs after layout; before layout getWidth() returns 0 and the gaps would be
        // computed from zero width.
        styleGroup.post(new Runnable() {
            @Override
            public void run() {
                applyStyleButtons();
            }
        });
    }

    /**
     * Persists the push switch state and turns push delivery on or off to match.
     */
    public class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saved first so the next visit restores the switch to this state.
            TokenStore.putBoolean(context, "accept_push_msg", isChecked);
            if (isChecked) {
                PushMessageHandler.getInstance().enablePush(context);
            } else {
                PushMessageHandler.getInstance().disablePush(context);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtils.onActivityResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtils.onActivityPause(this);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the whole handler for click instrumentation, so every
        // branch must fall through to the exit call rather than return early.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.sivOfflineDownload) {
            Intent intent = new Intent(this, RssDownloadActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        } else if (v.getId() == R.id.sivOfflineDownloadSetting) {
            openRssDownloadSettings();
        }
        else if (v.getId() == R.id.sivCleanCache) {
            // The cache is cleared only when a binder is available, but ActivityUtils.onClearCache
            // is notified in either case.
            if (null != cacheCleaner)
                cacheCleaner.clearSystemCache();//清除缓存
            ActivityUtils.onClearCache(this);

        } else if (v.getId() == R.id.sivRating) {
        } else if (v.getId() == R.id.sivAbout) {
            startActivity(new Intent(this, AboutActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        } else if (v.getId() == R.id.btnDone) {
            saveAndFinish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        if (isSeekBarTracking) {
            BrightnessController.setWindowBrightness(this, (float) progress / (float) seekBar.getMax());
            ActivityUtils.onBrightnessChanged(this);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekBarTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves the final fraction so the next launch restores the same bar position, then ends
        // tracking.
        float brightness = (float) seekBar.getProgress() / (float) seekBar.getMax();
        ScreenBrightnessReader.saveBrightness(context, brightness);
        isSeekBarTracking = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the offline download settings screen with the same slide transition as the other rows.
     */
    public void openRssDownloadSettings() {
        startActivity(new Intent(this, RssDownloadSettingsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

}
