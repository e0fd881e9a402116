/*
 * Drives the two right-hand toolbar actions of a web-app page from menu configuration strings sent
 * under CLIENT_CUSTOM_MENU. Each string is parsed into a MenuItem2 whose type picks the secondary
 * (0) or main (1) action. The item then either hides that action or binds it as a text label, as a
 * sized remote or cached icon, or as nothing. Clicking a bound action opens its action URL through
 * the web client; when sub-items exist, it opens a drop-down popup that lists them and opens the
 * chosen one. The view fields must be filled, by the four-argument constructor or by
 * onViewCreated, before any menu data is applied.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.ocr.R;
import com.gartetor.ui.WebClient;

import app.util2.CommonUtils2;
import app.base2.util.StringUtils2;
import app.core.base.util.DisplayUtils;
import app.swipeback.PopupManager;
import app.common.util.StringUtils;
import app.download.storage.CacheDirs;
import app.core.webapp.filepicker.MenuItem2;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.filepicker.bridge.config.FeatureFlags;

import java.io.File;
import java.util.List;

/**
 * 工作台webapp 右上角自定义按钮
 */
@Protocol(name = "CLIENT_CUSTOM_MENU")
public class CustomMenuProtocol extends BaseProtocol {

    /**
     * Action used for type 1 items; its child views are held in iconMain and labelMain, not in the
     * two fields declared just below.
     */
    public WebActionView rightWebAction;
    public ImageView iconSecond;//icon
    public TextView labelSecond;//文字label

    /**
     * Action used for type 0 items, paired with iconSecond and labelSecond.
     */
    public WebActionView rightWebAction2;
    public ImageView iconMain;//icon
    public TextView labelMain;//文字label

    public CustomMenuProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Binds the toolbar views from rootView right away, so menu data can be applied before
     * onViewCreated runs.
     */
    public CustomMenuProtocol(Activity activity, View rootView, WebClient client, WebAppViewerFragment fragment) {
        super(activity, client);
        WebToolbar toolbar = rootView.findViewById(R.id.title);

        rightWebAction2 = toolbar.getRightWebAction2();
        iconSecond = rightWebAction2.getIcon();
        labelSecond = rightWebAction2.getLabel();

        rightWebAction = toolbar.getRightWebAction();
        iconMain = rightWebAction.getIcon();
        labelMain = rightWebAction.getLabel();

        this.activity = activity;
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        WebToolbar toolbar = rootView.findViewById(R.id.title);

        rightWebAction2 = toolbar.getRightWebAction2();
        iconSecond = rightWebAction2.getIcon();
        labelSecond = rightWebAction2.getLabel();

        rightWebAction = toolbar.getRightWebAction();
        iconMain = rightWebAction.getIcon();
        labelMain = rightWebAction.getLabel();
    }

    @Override
    public void onMenuData(String data) {
        applyMenuConfig(data);
    }

    /**
     * A null parse result does nothing, and a type other than 0 or 1 is ignored. Visibility 0
     * hides the chosen action, while any other value rebinds it.
     */
    public void applyMenuConfig(String data) {
        MenuItem2 menuItem = MenuItem2.parse(data);
        if (menuItem != null) {
            // 0次要按钮 ，1是主要按钮， 即额外按钮以及图标按钮
            if (menuItem.getType() == 0) {
                if (menuItem.getVisibility() == 0) {
                    rightWebAction2.setVisibility(View.GONE);
                } else {
                    bindMenuItem(menuItem, rightWebAction2, labelSecond, iconSecond);
                }
            } else if (menuItem.getType() == 1) {
                if (menuItem.getVisibility() == 0) {
                    rightWebAction.setVisibility(View.GONE);
                } else {
                    bindMenuItem(menuItem, rightWebAction, labelMain, iconMain);
                }
            }

        }
    }

    /**
     * Uses the main looper so the delayed re-enable in loadIcon runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the container, then picks its content in priority order: title text, else an icon from
     * the URL, else hiding the container again and resetting the icon to the default drawable.
     */
    private void bindMenuItem(final MenuItem2 item, final View container, TextView label, final ImageView icon) {
        container.setVisibility(View.VISIBLE);

        if (!StringUtils.isEmpty(item.getTitle())) {// 优先展示文本
            label.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            label.setText(item.getTitle());
            // Clears compound drawables left by an earlier binding of the same label.
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (!StringUtils2.isEmpty(item.getUrl())) {// 文本为空展示图标
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            loadIcon(item, icon);
        } else {//文本及图标均为空 不做展示
            container.setVisibility(View.GONE);
            icon.setImageResource(com.elnoren.mobile.R.drawable.icon_default_webapp);
        }
        // The old listener is cleared first, so a rebind without an action or sub-items leaves the
        // container with no click handler.
        container.setOnClickListener(null);
        if (!StringUtils.isEmpty(item.getAction())
                || (item.getSubItems() != null && !item.getSubItems().isEmpty())) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 加入点击的防抖动处理，防止连续多次点击
                    if (CommonUtils.isFastClick(v.hashCode() + "", 500)) {
                        // Clicks on the same view within 500 ms are dropped.
                        return;
                    }
                    // Sub-items take precedence over the item's own action.
                    if (item.getSubItems() != null && !item.getSubItems().isEmpty()) {
                        showMenuOn(item, container);
                    } else {
                        client.openUrl(item.getAction());
                    }
                }
            });
        }
    }

    public PopupWindow popupWindow;

    /**
     * Builds a new popup on every open and shows it offset -4 dp horizontally and -6 dp vertically
     * from the container, then registers it with PopupManager.
     */
    private void showMenuOn(MenuItem2 menuItem2, View container) {
        buildPopup(menuItem2);
        popupWindow.showAsDropDown(container, DisplayUtils.dpToPx(activity, -4),
                DisplayUtils.dpToPx(activity, -6), (Gravity.RIGHT | Gravity.TOP));
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Inflates a 108 dp wide list; the popupWindow field is replaced on every build, so only the
     * latest popup is held.
     */
    private void buildPopup(MenuItem2 menu) {
        View contentView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout
                .pw_custom_menu_js_protocal, null);
        popupWindow = new PopupWindow(contentView, DisplayUtils.dpToPx(activity, 108),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = contentView.findViewById(com.elnoren.mobile.R.id.listView);
        listView.setAdapter(new MenuAdapter(menu.getSubItems()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastClick(view.hashCode() + "", 500)) {
                    return;
                }
                // The position indexes the same list the adapter shows, so it maps straight to the
                // tapped sub-item.
                MenuItem2 item = menu.getSubItems().get(position);
                popupWindow.dismiss();
                client.openUrl(item.getAction());
            }
        });
        // This background is replaced below: type 0 gets bg_pw_menu2, and every other type gets
        // bg_popup_mid.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (menu.getType() == 0) {
            popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(com.gartetor.R.drawable.bg_pw_menu2));
        } else {
            popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(com.gartetor.R.drawable.bg_popup_mid));
        }
        // Outside touches and focus let the popup close when the user taps elsewhere or presses
        // back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * A disabled icon means a load started within the last 200 ms, so the call returns early. The
     * icon is disabled while loading and re-enabled after 200 ms if the activity is still alive.
     */
    private void loadIcon(final MenuItem2 item, final ImageView icon) {
        try {
            if (!icon.isEnabled()) {
                return;
            }
            // Zero sizes default to 24 dp. Example: width 0 and height 40 give a width of
            // dpToPx(24 + 12 = 36) and a height of min(dpToPx(48), dpToPx(40 + 16 = 56)), which is
            // capped at 48 dp; the width has no cap.
            int width = item.getWidth();
            int height = item.getHeight();
            int defaultSize = 24;
            if (width == 0) width = defaultSize;
            if (height == 0) height = defaultSize;
            int padding = 12;
            int maxSize = 48;
            //设置最大高度与宽度
            width = DisplayUtils.dpToPx(activity, width + padding);
            int maxHeight = DisplayUtils.dpToPx(activity, maxSize);
            height = Math.min(maxHeight, DisplayUtils.dpToPx(activity, height + 16));
            // The pixel sizes are stored back in the item and used for the URL rewrite below.
            item.setWidth(width);
            item.setHeight(height);
            // A URL containing "origin" has it replaced by "<width>_<height>" in pixels.
            if (item.getUrl().contains("origin")) {
                item.setUrl(item.getUrl().replace("origin", width + "_" + height));
            } else if ((!item.getUrl().startsWith("http://")) && item.getUrl().contains(chaptersToken)) {
                if (!FeatureFlags.chapterPathEnabled) {
                    // With the flag off, the whole URL is resolved as a relative path under the
                    // default cache directory.
                    File file = new File(CacheDirs.getDefault(getContext()).getDirectory(), item.getUrl());
                    item.setUrl("file://" + file.getAbsolutePath());
                } else {
                    // With the flag on, only the text after the first "chapters" is kept, under
                    // the chapter cache: "a/chapters/x.png" becomes "/x.png". If the token sits at
                    // index 0, the whole URL is kept.
                    int index = item.getUrl().indexOf(chaptersToken);
                    if (index > 0) {
                        index += chaptersToken.length();
                    } else {
                        index = 0;
                    }

                    String url = item.getUrl().substring(index);
                    File file = new File(CacheDirs.getChapterCache(getContext()).getDirectory(), url);
                    item.setUrl("file://" + file.getAbsolutePath());
                }

            }
            // The icon's layout size is set to the computed pixels before the image loads.
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = width;
            params.height = height;
            icon.setLayoutParams(params);
            if (!CommonUtils2.isActivityDestroyed(activity)) {
                icon.setEnabled(false);
                CommonUtils2.loadImage(activity, item.getUrl(), icon, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!CommonUtils2.isActivityDestroyed(activity)) {
                            icon.setEnabled(true);
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            // Errors are only printed; whatever the views already show stays in place.
            e.printStackTrace();
        }
    }

    public final String originToken = "origin";


    /**
     * Marks chapter-cache paths in icon URLs; its length sets where the relative path starts.
     */
    public final String chaptersToken = "chapters";

    /**
     * Lists sub-item titles in the popup, reusing convertView rows; each row shows only the title.
     */
    public class MenuAdapter extends BaseAdapter {
        public List<MenuItem2> items;

        public MenuAdapter(List<MenuItem2> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used, because clicks are resolved by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                convertView = mInflater.inflate(com.elnoren.mobile.R.layout.group_popupwindow_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.home_tv);
            tv.setText(items.get(position).getTitle());
            return convertView;
        }
    }


}
