/*
 * Shows message categories as a row of tabs above a ViewPager that has one MessageListFragment per
 * category. onCreate first shows the categories cached for the account's fid, then fetches the
 * list on a background thread. The result is posted to CategoryHandler, which runs on the main
 * thread and replaces the tabs and the cache only when the list differs from what is shown. Tabs
 * are built in the scrolling indicatorLayout. After a layout pass measures them, they move to the
 * fixed indicatorLayout2 if they all fit. Each page change restyles the tabs and scrolls the strip
 * toward the selected tab.
 */
package com.elnoren.mobile.messagecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.swipeback.PopupManager;
import app.net.http.HttpHelper;
import app.messagecenter.list.MessageCategoryStore;
import app.messagecenter.list.MessageListFragment;
import app.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MessageCenterActivity extends BaseActivity2 implements View.OnClickListener {

    public static final String TAG = MessageCenterActivity.class.getSimpleName();
    
    /**
     * Retry control. It is shown only after a failed load while no tabs are shown, and tapping it
     * reloads.
     */
    public View refreshView;
    /**
     * Unit id of the current account, read once in onCreate. It keys the cache and is copied into
     * each fetched category.
     */
    public String fid;
    public ViewPager viewPager;
    
    /**
     * Visible width of the tab strip, read when the tabs are measured. onPageSelected compares its
     * scroll targets against it.
     */
    public int scrollViewWidth = 0;
    
    /**
     * Page that was selected before the latest change. onPageSelected uses it to pick the scroll
     * direction, and every rebuild resets it to 0.
     */
    public int selectedIndex = 0;
    
    public MessageCategoryStore messageStore;
    public Handler handler;

    public HorizontalScrollView indicatorScroll;
    public LinearLayout indicatorLayout;
    public LinearLayout indicatorLayout2;
    public View loadingView;

    public LayoutInflater inflater;
    public List<MessageCategory> categories;
    public List<View> indicatorViews;
    public List<TextView> indicatorTexts;
    /**
     * Measured width of each tab, in the same order as indicatorViews. It is filled after the
     * layout pass, or lazily on the first page change, and addIndicators does not clear it.
     */
    public List<Integer> indicatorWidths;
    /**
     * Backing list of the pager. Every IndicatorPagerAdapter holds this same list object, so
     * refilling it changes what the current adapter sees.
     */
    public List<Fragment> fragments;
    public ImageView doneButton;
    public PopupWindow loadingPopup;
	public NBSTraceUnit _nbs_trace;
    /**
     * Start of the item-id range for the next adapter. Each new adapter moves it forward by
     * Integer.MAX_VALUE.
     */
    private long nextPageIdBase = 0;

    /**
     * 重新计算图标宽度
     */
    private void layoutIndicators() {
        indicatorWidths.clear();
        
        // Must run after layout, since before that getWidth gives 0. rebuildIndicators calls this
        // from a one-shot global layout listener.
        scrollViewWidth = indicatorScroll.getWidth();
        // Equal share per tab, rounded up. A 1080 strip with 4 tabs gives 270; with 7 tabs, 1080 /
        // 7 = 154.3 rounds up to 155.
        int aveWidth = (int) Math.ceil((double) scrollViewWidth / indicatorViews.size());
        int maxWidth = 0;
        // 最大宽度，总宽度
        for (View v : indicatorViews) {
            maxWidth = Math.max(maxWidth, v.getWidth());
            indicatorWidths.add(v.getWidth());
        }
        // Width of the row if every tab were as wide as the widest one.
        int totalWidth = indicatorViews.size() * maxWidth;
            
        // Example: 4 tabs measured 180, 200, 150 and 190 in a 1080 strip. The max of 200 is at
        // most 270 and the total of 800 is at most 1080, so the tabs move to the fixed row. A
        // single 300-wide tab would keep the scrolling strip.
        if (maxWidth <= aveWidth && totalWidth <= indicatorScroll.getWidth()) { // 全部放得下
            indicatorScroll.setVisibility(View.GONE);
            
            // The weight sum equals the tab count, so each weight-1 tab gets the same share of the
            // row.
            indicatorLayout2.setWeightSum(indicatorViews.size());
            
            // 将图标放到不滚动布局中
            addIndicators(indicatorLayout2);
            
            // 设置宽度
            for (View v : indicatorViews) {
                // addIndicators has just inflated new views into indicatorLayout2 and replaced
                // indicatorViews, so this loop sizes the new views. They hold LinearLayout params
                // because addView gave them the row's defaults. indicatorWidths still holds the
                // widths measured in the scrolling strip, and the first tab is styled as selected
                // again.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                // A width of 0 with weight 1 lets the weight set the size instead of the content
                // width.
                lp.width = 0;
                lp.weight = 1;
                v.setLayoutParams(lp);
            }
            indicatorLayout2.setVisibility(View.VISIBLE);
            indicatorLayout2.invalidate();
        } else {
            indicatorLayout2.setVisibility(View.GONE);
            indicatorScroll.setVisibility(View.VISIBLE);
            indicatorScroll.invalidate();
        }
    }
    
    /**
     * 重新构建图标
     */
    private void rebuildIndicators() {
        
        // Empties both rows, the tab lists and the pager first, so a null or empty category list
        // leaves no tabs and an empty pager.
        clearIndicators();
        
        if (categories == null || categories.isEmpty()) {
            return;
        }

        // 构建图标布局
        addIndicators(indicatorLayout);
        // Each rebuild makes a new fragment list and adapter and resets the selection to the first
        // tab; the pages do not depend on the tab widths, so they need no layout pass.
        setupViewPager();
        
        // 重新计算图标宽度
        indicatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the measurement runs once per rebuild, on the first layout
                // after the new tabs are added.
                indicatorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutIndicators();
            }
        });
    }
    
    /**
     * 配置ViewPager
     */
    private void setupViewPager() {
        
        selectedIndex = 0;
        fragments.clear();
        // Counts over indicatorViews. addIndicators built one view per category in the same order,
        // so categories.get(i) belongs to tab i.
        for (int i = 0; i < indicatorViews.size(); i ++) {
            Fragment f = new MessageListFragment();
            Bundle bundle = new Bundle();
            // Each page gets its category under the key "category". The shared list is refilled in
            // place before the new adapter reads it.
            bundle.putSerializable("category", categories.get(i));
            f.setArguments(bundle);
            fragments.add(f);
        }

        // A new adapter also gets a new item-id range, so fragments left by an earlier adapter are
        // not reused for these positions.
        viewPager.setAdapter(new IndicatorPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new IndicatorPageListener());
        
    }

    /**
     * 初始化UI
     * 
     */
    private void initViews() {
        
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(R.string.setting_message_center);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        // The done button stays hidden; if shown, its click would act like Back.
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                MessageCenterActivity.this.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        indicatorScroll = (HorizontalScrollView) findViewById(R.id.hsvIndicator);
        indicatorLayout = (LinearLayout) findViewById(R.id.llIndication);
        indicatorLayout2 = (LinearLayout) findViewById(R.id.llIndication2);
        loadingView = findViewById(R.id.pbLoading);
        refreshView = findViewById(R.id.refresh);
        // Retry runs the same network load as onCreate.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadCategories();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        
        viewPager = (ViewPager) findViewById(R.id.vpMessage);
        
        Button back = (Button) findViewById(R.id.btnBack);
        back.setVisibility(View.VISIBLE);
        // Back is handled in onClick below, which finishes with a custom slide animation.
        back.setOnClickListener(this);
    }
    
    /**
     * 下载类型数据
     */
    private void loadCategories() {
        
        // Hides the retry control while the request runs. The spinner shows only when there are no
        // tabs, so a refresh over cached tabs shows nothing.
        refreshView.setVisibility(View.GONE);
        if (categories == null || categories.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        
        // Network and JSON work run off the main thread. Results and failures come back only as
        // messages to handler, which is the only code here that touches the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiUrls.menusUrl(MessageCenterActivity.this);
                    String result = HttpHelper.getText(url);
                    // An empty or blank body fails, with the generic loading text as the toast.
                    if (result == null || result.trim().equals("")) {
                        handler.obtainMessage(CategoryHandler.MSG_LOAD_FAILED, getString(R.string.loading_failed)).sendToTarget();
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    // Any result other than 1 is a failure, including a missing field, which reads
                    // as 0. It is shown with the server's errorMsg or the generic text.
                    int resultCode = json.optInt("result", 0);
                    if (resultCode != 1) { // 加载失败
                        String errorMessage = json.optString("errorMsg", getString(R.string.loading_failed));
                        handler.obtainMessage(CategoryHandler.MSG_LOAD_FAILED, errorMessage).sendToTarget();
                        return;
                    }
                    // A missing msg object or results array raises an exception here or in the
                    // loop, which ends in the catch below like any other parse error.
                    JSONObject msgJson = json.optJSONObject("msg");
                    // page, pageSize and totalCount are read once from msg and copied into every
                    // category.
                    int page = msgJson.optInt("page", 0);
                    int pageSize = msgJson.optInt("pageSize", 0);
                    int totalCount = msgJson.optInt("totalCount", 0);
                    JSONArray menusJson = msgJson.optJSONArray("results");
                    List<MessageCategory> categories = new ArrayList<MessageCategory>();
                    JSONObject categoryJson;
                    MessageCategory category;
                    for (int i = 0; i < menusJson.length(); i ++) {
                        categoryJson = menusJson.optJSONObject(i);
                        // Entries that are not JSON objects are skipped.
                        if (categoryJson == null) {
                            continue;
                        }
                        category = new MessageCategory();
                        category.setPage(page);
                        category.setPageSize(pageSize);
                        category.setTotalCount(totalCount);
                        category.setId(categoryJson.optInt("id", 0));
                        category.setName(categoryJson.optString("name", null));
                        category.setNeedLogin(categoryJson.optInt("needLogin", 0));
                        category.setUnitId(fid);
                        // Only entries with a non-zero id and a name are kept. The id falls back
                        // to 0 and the name to null when absent, so entries missing either are
                        // dropped.
                        if (category.getId() != 0 && category.getName() != null) {
                            categories.add(category);
                        }
                    }
                    // The list may be empty; the handler then keeps whatever tabs are shown.
                    handler.obtainMessage(CategoryHandler.MSG_CATEGORIES_LOADED, categories).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures from the catch carry no text. The handler shows no toast for them,
                    // but still shows the retry control when no tabs are shown.
                    handler.sendEmptyMessage(CategoryHandler.MSG_LOAD_FAILED);
                }
            }
        }).start();
    }

    /**
     * 加载缓存的分类
     */
    private void loadCachedCategories() {
        // Reads the categories saved for this fid. With none cached, the tabs stay empty until the
        // network result arrives.
        List<MessageCategory> list = messageStore.getCategories(fid);
        if (list == null || list.isEmpty()) {
            return;
        }
        // Fills categories before the network load starts, so the handler later compares the
        // fetched list against these.
        categories.clear();
        categories.addAll(list);
        
        rebuildIndicators();
    }

    /**
     * 清空图标
     */
    private void clearIndicators() {
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
        }
        if (indicatorLayout2 != null) {
            indicatorLayout2.removeAllViews();
        }
        if (indicatorViews != null) {
            indicatorViews.clear();
        }
        if (indicatorTexts != null) {
            indicatorTexts.clear();
        }
        if (indicatorWidths != null) {
            indicatorWidths.clear();
        }
        // Also empties the pager, so it never keeps pages for tabs that are gone.
        clearIndicatorFragments();
    }

    /**
     * 清空图标对应的fragment
     */
    private void clearIndicatorFragments() {
        if (fragments != null) {
            fragments.clear();
            if (viewPager != null) {
                // Setting an adapter over the now-empty list makes the pager drop its pages before
                // new tabs are built.
                viewPager.setAdapter(new IndicatorPagerAdapter(getSupportFragmentManager(), fragments));
            }
        }
        selectedIndex = 0;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the back button is routed here. It finishes with the scale-in and slide-out
        // animations instead of the default.
        if (v.getId() == R.id.btnBack) {
            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after both loads have started.
        NBSTraceEngine.startTracing(MessageCenterActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // Created on the main thread, so messages from the loader thread are handled there.
        handler = new CategoryHandler();
        // The fid is read once; a later account change does not affect this activity.
        fid = AccountManager.getInstance().getCurrentAccount().getFid();
        messageStore = new MessageCategoryStore(this);
        inflater = LayoutInflater.from(this);
        categories = new ArrayList<MessageCategory>();
        indicatorViews = new ArrayList<View>();
        indicatorTexts = new ArrayList<TextView>();
        indicatorWidths = new ArrayList<Integer>();
        fragments = new ArrayList<Fragment>();
        
        // Views must be found first, because both loaders read and change them.
        initViews();
        // Cached tabs show at once; the network call that follows may replace them.
        loadCachedCategories();
        loadCategories();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * <p>隐藏加载提示框</p>
     */
	public void dismissLoading() {
		if (loadingPopup != null && loadingPopup.isShowing()) {
			loadingPopup.dismiss();
		}
	}

	/**
	 * <p>提示框是否未显示</p>
	 */
	public boolean isLoadingHidden() {
		if (loadingPopup == null || !loadingPopup.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * <p>显示加载提示框</p>
	 */
	public void showLoading() {
		// Each call inflates and shows a new popup and stores it in loadingPopup, the one that
		// dismissLoading and isLoadingHidden check.
		View loadView = inflater.inflate(R.layout.wait_circle_bar_with_text, null);
		TextView loadingData = (TextView) loadView.findViewById(R.id.tvLoading);
		loadingData.setText(R.string.loading);
		// A focusable popup sized to its content and centred over the parent view. With a
		// background set and outside touch enabled, a touch outside it can dismiss it.
		loadingPopup = new PopupWindow(loadView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		loadingPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		loadingPopup.setOutsideTouchable(true);
        loadingPopup.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
        PopupManager.getInstance().addPopupWindow(loadingPopup);
	}

    /**
     * 增加图标
     * @param layout        图标布局
     */
    private void addIndicators(LinearLayout layout) {
        
        // Clears both rows and the tab lists, whichever layout is the target, so a tab view is
        // never in both rows. indicatorWidths is left as it was.
        indicatorLayout.removeAllViews();
        indicatorLayout2.removeAllViews();
        indicatorViews.clear();
        indicatorTexts.clear();
        
        MessageCategory category;
        View v;
        TextView tv; 
        for (int i = 0; i < categories.size(); i ++) {
            category = categories.get(i);
            // Inflated without a parent; addView below gives each view the row's default layout
            // params.
            v = inflater.inflate(R.layout.message_center_indicator, null);
            tv = (TextView) v.findViewById(R.id.tvIndicator);
            // Only the first tab starts styled as selected, matching page 0, which setupViewPager
            // selects.
            if (i == 0) {
                v.setBackgroundResource(R.drawable.bg_message_center_category_selector);
                tv.setTextAppearance(this, R.style.message_center_indicator_selected);
            }
            tv.setText(category.getName());
            indicatorViews.add(v);
            indicatorTexts.add(tv);
            // The listener keeps the tab's index, so tap i opens page i.
            v.setOnClickListener(new IndicatorClickListener(i));
            layout.addView(v);
        }
        layout.postInvalidate();
    }
    
    /**
     * 比较两个分类是否相同
     * @param c1    分类1
     * @param c2    分类2
     * @return  true:相同
     *          false:不同
     */
    private boolean sameCategory(MessageCategory c1, MessageCategory c2) {
        // Only id, name and needLogin count, so differences in page, pageSize or totalCount alone
        // are not seen as a change. c1's name must not be null, since equals is called on it.
        if (c1.getId() != c2.getId()) {
            return false;
        }
        if (!c1.getName().equals(c2.getName())) {
            return false;
        }
        if (c1.getNeedLogin() != c2.getNeedLogin()) {
            return false;
        }
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An inner class, so it reaches the activity's views and lists directly.
     */
    @SuppressLint("HandlerLeak")
    public class CategoryHandler extends Handler {
        
        /**
         * 分类信息加载完成
         */
        public static final int MSG_CATEGORIES_LOADED = 1;
        
        /**
         * 分类加载失败
         */
        public static final int MSG_LOAD_FAILED = 2;

        
        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CATEGORIES_LOADED:
                
                synchronized (MessageCenterActivity.this) {
                    loadingView.setVisibility(View.GONE);
                    List<MessageCategory> list = (List<MessageCategory>) msg.obj;
                    // A null or empty result only hides the spinner. Shown tabs and the cache
                    // stay, and the retry control stays hidden.
                    if (list == null || list.isEmpty()) {   // 无数据
                        
                    } else if (categories.isEmpty()) {  // 原来无数据
                        // With nothing shown, the fetched list is shown and saved without any
                        // comparison.
                        categories.addAll(list);
                        rebuildIndicators();
                        for (MessageCategory c : categories) {
                            messageStore.saveCategory(c);
                        }
                    } else {    // 原来有数据
                        MessageCategory c1;
                        MessageCategory c2;
                        boolean same = false;
                        // The lists match only if they have the same size and each pair at the
                        // same position is equal. The same categories in another order count as a
                        // change: cached [A, B] against fetched [B, A] rebuilds the tabs.
                        if (categories.size() == list.size()) { // 相同的成员数
                            same = true;
                            for (int i = 0; i < categories.size(); i ++) {
                                c1 = categories.get(i);
                                c2 = list.get(i);
                                if (!sameCategory(c1, c2)) {
                                    same = false;
                                    break;
                                }
                            }
                        }
                        if (!same) {    // 分类发生了变化
                            // The cache for this fid is replaced as a whole with the fetched list.
                            messageStore.deleteCategories(fid);
                            for (MessageCategory c : list) {
                                messageStore.saveCategory(c);
                            }
                            for (int i = 0; i < categories.size(); i ++) {
                                c1 = categories.get(i);
                                for (int j = 0; j < list.size(); j ++) {
                                    c2 = list.get(j);
                                    if (c1.getId() == c2.getId()) {
                                        break;
                                    }
                                }
                            }
                            // Tabs and pages are rebuilt from scratch, which also returns the
                            // pager to the first page.
                            categories.clear();
                            categories.addAll(list);
                            rebuildIndicators();
                        }
                    }
                    
                }
                break;
            case MSG_LOAD_FAILED:
                // A failure hides the spinner. The toast and retry control appear only when no
                // tabs are shown, so cached tabs stay in place without notice.
                loadingView.setVisibility(View.GONE);
                if (categories == null || categories.isEmpty()) {
                    // Only failures posted with text show a toast.
                    if (msg.obj != null) {
                        Toast.makeText(MessageCenterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    refreshView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
        }
        
    }
    
    public class IndicatorPagerAdapter extends FragmentPagerAdapter {

        /**
         * The activity's fragments list itself, not a copy; getCount and getItem read it live.
         */
        public List<Fragment> pages;
        private final long idBase;
        
        public IndicatorPagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
            // FragmentPagerAdapter tags each fragment it adds with its item id and reuses a
            // fragment already holding that tag. A fresh range keeps this adapter from picking up
            // pages left by an earlier one. Example: the first adapter uses ids 0, 1, 2; the next
            // starts at 2147483647.
            idBase = nextPageIdBase;
            nextPageIdBase += Integer.MAX_VALUE;
        }

        @Override
        public long getItemId(int position) {
            // Stays inside this adapter's range while positions are below Integer.MAX_VALUE.
            return idBase + position;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int index) {
            return pages.get(index);
        }
    }
    
    @NBSInstrumented
    public class IndicatorPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            NBSActionInstrumentation.onPageSelectedEnter(index, this);
            // Ignores indexes that have no tab.
            if (index < 0 || index >= indicatorViews.size()) {
                NBSActionInstrumentation.onPageSelectedExit();
                return;
            }
            // If the layout pass has not yet measured the tabs, the widths are read here from the
            // current views and the strip.
            if (indicatorWidths == null || indicatorWidths.isEmpty()) {
                scrollViewWidth = indicatorScroll.getWidth();
                indicatorWidths = new ArrayList<Integer>();
                for (int i = 0; i < indicatorViews.size(); i ++) {
                    indicatorWidths.add(indicatorViews.get(i).getWidth());
                }
            }
            
            // 检查是否需要滚动到当前图标位置
            if (index > selectedIndex) {   // 向右滑动
                // Moving right: the target is the right edge of the selected tab plus half of the
                // next one, so part of the next tab shows. Example: tabs 200 wide in a 500 strip;
                // selecting index 2 gives 600 + 100 = 700, which is past 500, so the strip scrolls
                // to 200.
                int totalWidth = 0;
                for (int i = 0; i <= index; i ++) {
                    totalWidth += indicatorWidths.get(i);
                }
                if (index < indicatorViews.size() - 1) {
                    totalWidth += indicatorWidths.get(index + 1) / 2;
                }
                if (totalWidth > scrollViewWidth) {
                    indicatorScroll.smoothScrollTo(totalWidth - scrollViewWidth, 0);
                }
            } else {    // 向左滑动
                // Moving left, or reselecting: the target is the left edge of the selected tab
                // minus half of the previous one, and the strip scrolls only if that is below the
                // strip width. Example: tabs 200 wide; index 1 gives 200 - 100 = 100, so the strip
                // scrolls to 100; index 0 gives 0.
                int totalWidth = 0;
                for (int i = 0; i < index; i ++) {
                    totalWidth += indicatorWidths.get(i);
                }
                if (index > 0) {
                    totalWidth -= indicatorWidths.get(index - 1) / 2;
                }
                if (totalWidth < scrollViewWidth) {
                    indicatorScroll.smoothScrollTo(totalWidth, 0);
                }
            }
            
            // Every tab is reset to the normal style, then the selected one is restyled.
            for (int i = 0; i < indicatorViews.size(); i ++) {
                indicatorViews.get(i).setBackgroundResource(R.drawable.bg_message_center_category_normal);
                indicatorTexts.get(i).setTextAppearance(MessageCenterActivity.this, R.style.message_center_indicator_default);
            }
            indicatorViews.get(index).setBackgroundResource(R.drawable.bg_message_center_category_selector);
            indicatorTexts.get(index).setTextAppearance(MessageCenterActivity.this, R.style.message_center_indicator_selected);

            // Stored last, so the next selection compares against this page.
            selectedIndex = index;
            NBSActionInstrumentation.onPageSelectedExit();
        }
    }
    
    @Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(MessageCenterActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
    
    @Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MessageCenterActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MessageCenterActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MessageCenterActivity.class.getName());
		super.onStop();
	}
    
    @NBSInstrumented
    public class IndicatorClickListener implements View.OnClickListener {

        public int position;
        
        public IndicatorClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Changes the page with animation; when the page changes, onPageSelected does the
            // restyle and the scroll.
            viewPager.setCurrentItem(position, true);
            NBSActionInstrumentation.onClickEventExit();
        }
        
    }
    
}
