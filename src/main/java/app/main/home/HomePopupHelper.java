/*
 * Builds and shows a small drop-down menu whose entries come from a string-array resource, and
 * turns a tapped entry into one call on a HomeMenuListener. One PopupWindow is built lazily by
 * whichever show method runs first and is then reused by all three, so the first caller fixes its
 * layout, background and items unless createPopupWindow is called again directly. Taps are
 * dispatched by comparing the entry's text with localized strings, and the window dismisses itself
 * after any tap.
 */
package app.main.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.swipeback.PopupManager;

public class HomePopupHelper {
    /**
     * Callbacks for the menu entries; each tap triggers at most one of them, chosen by the tapped
     * entry's text.
     */
    public interface HomeMenuListener {
        void onCreateGroup();

        void onCreateResource();

        void onCreateCourse();

        void onCreateSubjectFolder();

        void onSortResources();

        void onEditResources();

        void onCreateFolder();

        void onScan();

        void onPersonalTab();

        void onAppMarket();

        void onInviteCode();

        void onRoomTransfer();

        void onBookmark();
    }

    public Context context;

    /**
     * Built by createPopupWindow and kept; the show methods only build it while it is null.
     */
    public PopupWindow popupWindow;
    public HomeMenuListener listener;

    /**
     * String-array resource supplying the menu entries; it is read only in createPopupWindow, so
     * it must be set before the first show to have any effect.
     */
    public int menuArrayResId = R.array.home_popupwindow_subscripte;

    public HomePopupHelper(Context context) {
        this.context = context;
    }

    /**
     * Inflates the layout, applies the background unless bgResId is 0, and wraps it in a window
     * 100 dp wide and as tall as its content. The layout must contain a ListView with id listView,
     * which is filled from menuArrayResId. The new window is both stored in popupWindow and
     * returned, so calling this again replaces the stored window.
     */
    public PopupWindow createPopupWindow(int layoutResId, int bgResId) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        if (bgResId != 0) {
            view.setBackgroundResource(bgResId);
        }
        popupWindow = new PopupWindow(view,
                DensityUtils.dpToPx(context, 100f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView groupList = (ListView) view.findViewById(R.id.listView);
        String titleArray[] = context.getResources().getStringArray(menuArrayResId);

        final MenuAdapter adapter = new MenuAdapter(context, R.layout.group_popupwindow_item, titleArray);
        groupList.setAdapter(adapter);
        groupList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        NBSActionInstrumentation.onItemClickEnter(view, position, this);
                        // Entries are matched by display text, not position, so the array order
                        // does not matter; the first equal string wins, an entry matching none
                        // only dismisses, and a null listener gets no call. Each array entry must
                        // equal its string resource exactly to reach its handler.
                        if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.create_folder))
                                && listener != null) {
                            listener.onCreateFolder();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(com.gartetor.R.string.inviteCode_title))
                                && listener != null) {
                            listener.onInviteCode();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.to_scan))
                                && listener != null) {
                            listener.onScan();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.tab_personal))
                                && listener != null) {
                            listener.onPersonalTab();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.app_market_title))
                                && listener != null) {
                            listener.onAppMarket();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.create_group))
                                && listener != null) {
                            listener.onCreateGroup();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.create_resource))
                                && listener != null) {
                            listener.onCreateResource();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.create_course))
                                && listener != null) {
                            listener.onCreateCourse();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.sort_resource))
                                && listener != null) {
                            listener.onSortResources();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.edit_resources))
                                && listener != null) {
                            listener.onEditResources();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.create_folder_subject))
                                && listener != null) {
                            listener.onCreateSubjectFolder();
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.menu_book_room_transfer))) {
                            if (listener != null) {
                                listener.onRoomTransfer();
                            }
                        } else if (StringUtils3.isEqual(adapter.getItem(position), context.getResources().getString(R.string.menu_bookMark))) {
                            if (listener != null) {
                                listener.onBookmark();
                            }
                        }
                        // Dismisses after every tap, whether or not a handler ran.
                        popupWindow.dismiss();
                        NBSActionInstrumentation.onItemClickExit();
                    }
                });

        // A background, outside-touchable and focusable together let a touch outside the popup or
        // the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    //显示左边的浮层
    public void showAtTopStart(View view) {
        // Builds the left-hand layout with no extra background on first use; if another show
        // method built the window first, that window is shown here instead.
        if (popupWindow == null) {
            createPopupWindow(R.layout.home_popwindow_left, 0);
        }
        // Anchored to the top-left of the window holding view, offset 6 dp right and 64 dp down;
        // offsets go through DensityUtils.dpToPx so they are given in dp, not pixels.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT,
                DensityUtils.dpToPx(context, 6.0f), DensityUtils.dpToPx(context, 64.0f));
        PopupManager.getInstance().register(popupWindow);
    }


    //显示右边的浮层
    public void showAtTopEnd(View view) {
        if (popupWindow == null) {
            createPopupWindow(R.layout.group_popupwindow, com.gartetor.R.drawable.bg_popup_mid);
        }
        // With RIGHT gravity the x offset counts in from the right edge, so the menu sits 8 dp
        // from the right and 64 dp from the top.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
                DensityUtils.dpToPx(context, 8.0f), DensityUtils.dpToPx(context, 64.0f));
        PopupManager.getInstance().register(popupWindow);
    }

    //显示右边的浮层, 位置微调
    public void showAtTopEndCompact(View view) {
        // Same group layout as showAtTopEnd but with no background resource and a 5 dp right
        // offset; on an already built window neither the layout nor the background changes.
        if (popupWindow == null) {
            createPopupWindow(R.layout.group_popupwindow, 0);
        }
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT,
                DensityUtils.dpToPx(context, 5.0f), DensityUtils.dpToPx(context, 64.0f));
        PopupManager.getInstance().register(popupWindow);
    }

    public void setListener(HomeMenuListener listener) {
        this.listener = listener;
    }

    public void setMenuArrayResId(int menuArrayResId) {
        this.menuArrayResId = menuArrayResId;
    }

    /**
     * Adapter over the menu strings that keeps its own array so getItem returns String, which the
     * click handler compares by text.
     */
    public class MenuAdapter extends ArrayAdapter {
        public String[] items;

        public MenuAdapter(Context context, int resource, String[] arrayResId) {
            super(context, resource, arrayResId);
            items = arrayResId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh item view is inflated on every call and the recycled convertView is dropped;
            // the base getView then binds the entry text into that new view.
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.group_popupwindow_item, null);
            return super.getView(position, convertView, parent);
        }

        @Override
        public String getItem(int position) {
            return items[position];
        }
    }
}
