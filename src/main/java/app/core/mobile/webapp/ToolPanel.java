package app.core.mobile.webapp;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.RightConfig;

import java.util.List;

import app.core.work.tools.StudyLauncher;

/**
 * Bottom popup of a page's attach bar: a grid of the page's tools and, when asked for, the page's
 * own menu button. Picks go to the ToolPanelListener; the caller dismisses the panel.
 */
public class ToolPanel {

    public interface ToolPanelListener {
        void onToolSelected(BottomTool tool);

        void onConfigSelected(RightConfig config);
    }

    public boolean showMenu;
    public RightConfig menu;
    public boolean outsideTouchable;
    public ToolPanelListener listener;
    public PopupWindow popupWindow;

    public ToolPanel(boolean showMenu, RightConfig menu, boolean outsideTouchable) {
        this.showMenu = showMenu;
        this.menu = menu;
        this.outsideTouchable = outsideTouchable;
    }

    public void setListener(ToolPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the tools at the bottom of the anchor's window; nothing happens when the anchor is not
     * attached.
     */
    public void show(Activity activity, View anchor, final List<BottomTool> tools) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        dismiss();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_tool_panel, null);
        GridView gridView = (GridView) contentView.findViewById(R.id.gv_tool_panel);
        gridView.setAdapter(new StudyLauncher(activity, 1, tools));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onToolSelected(tools.get(position));
                }
            }
        });
        ImageView menuView = (ImageView) contentView.findViewById(R.id.iv_tool_panel_menu);
        if (showMenu && menu != null) {
            menuView.setVisibility(View.VISIBLE);
            Glide.with(activity).load(menu.getIcon()).into(menuView);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfigSelected(menu);
                    }
                }
            });
        } else {
            menuView.setVisibility(View.GONE);
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }
}
