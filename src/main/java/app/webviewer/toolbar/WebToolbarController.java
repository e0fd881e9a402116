/*
 * Applies visibility, title text, the title arrow icon and custom views to a WebToolbar. It keeps
 * the params' client-tool flag in step with visibility: showing the toolbar or setting its title
 * visibility stores 1, and hiding the toolbar stores 0. Each method acts at once on the toolbar
 * given to the constructor.
 */
package app.webviewer.toolbar;

import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;

import app.main.mobile.theme.ActivityResumeRegistry;
import app.base.lifecycle.AppLifecycleManager;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;

/**
 * WebToolbar控制器
 * <p>
 * 职责：
 * <ul>
 *   <li>工具栏显示/隐藏控制</li>
 *   <li>标题文本和样式设置</li>
 *   <li>工具栏子控件管理</li>
 * </ul>
 *
 */
public class WebToolbarController {
    
    public WebToolbar toolbar;
    public WebViewerParams params;
    
    public WebToolbarController(WebToolbar toolbar, WebViewerParams params) {
        this.toolbar = toolbar;
        this.params = params;
    }
    
    /**
     * 设置工具栏可见性
     */
    public void setToolbarVisible(boolean visible) {
        if (visible) {
            toolbar.setVisibility(View.VISIBLE);
            params.setUseClientTool(1);
        } else {
            // When the toolbar is hidden, its background is still reset by theme mode: 0 chooses
            // titleBackground and any other value chooses titleBackground_n.
            toolbar.setVisibility(View.GONE);
            if (ActivityResumeRegistry.getThemeMode() == 0) {
                toolbar.setBackgroundResource(R.color.titleBackground);
            } else {
                toolbar.setBackgroundResource(R.color.titleBackground_n);
            }
            params.setUseClientTool(0);
        }
    }
    
    /**
     * 设置客户端工具模式
     */
    public void setClientToolMode(int useClientTool) {
        // The flag is written here and again inside setToolbarVisible. Only 1 shows the toolbar;
        // any other value hides it and ends up stored as 0.
        if (params != null) {
            params.setUseClientTool(useClientTool);
        }
        setToolbarVisible(useClientTool == 1);
    }
    
    /**
     * 设置标题可见性
     */
    public void setTitleVisible(boolean visible) {
        toolbar.getTitleView().setVisibility(visible ? View.VISIBLE : View.GONE);
        // Stores 1 whether the title is shown or hidden.
        params.setUseClientTool(1);
    }
    
    /**
     * 设置标题文本
     */
    public void setTitleText(String title) {
        // A title that fails isNotEmpty leaves the current title unchanged.
        if (StringUtils2.isNotEmpty(title)) {
            toolbar.setTitle(title);
        }
    }
    
    /**
     * 设置标题图标模式
     * 
     * @param useType -1: 不使用图标, 0: 向下箭头, 其他: 向上箭头
     */
    public void setTitleDrawableMode(int useType) {
        // Every value other than -1 and 0 shows the up arrow. Both arrow modes put the icon on the
        // right, with 8 dp of padding converted to pixels.
        if (useType == -1) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (useType == 0) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            toolbar.getTitleView().setCompoundDrawablePadding(
                    DisplayUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 8F));
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            toolbar.getTitleView().setCompoundDrawablePadding(
                    DisplayUtils.dpToPx(AppLifecycleManager.getInstance().getApplication(), 8F));
        }
    }
    
    /**
     * 添加工具栏自定义视图
     */
    public void addToolbarView(View view, LinearLayout.LayoutParams params) {
        toolbar.addCustomView(view, params);
    }
}
