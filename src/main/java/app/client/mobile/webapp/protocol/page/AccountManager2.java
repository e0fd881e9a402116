package app.client.mobile.webapp.protocol.page;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.elnoren.ocr.R;
import com.gartetor.ui.WebClient;

import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 自定义标题栏右侧按钮：show 1 显示文字或图标按钮，点击时执行页面给的 option；其他值隐藏
 */
@Protocol(name = "CLIENT_CUSTOM_TOPBTN")
public class AccountManager2 extends BaseProtocol {

    public WebActionView topWebAction;

    public AccountManager2(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        WebToolbar toolbar = rootView.findViewById(R.id.title);
        if (toolbar != null) {
            topWebAction = toolbar.getRightWebAction2();
        }
    }

    @Override
    public void onInvoke(String params) {
        if (StringUtils2.isEmpty(params) || topWebAction == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            if (json.optInt("show", 1) != 1) {
                topWebAction.setVisibility(View.GONE);
                return;
            }
            String title = json.optString("title");
            String icon = json.optString("icon");
            final String option = json.optString("option");
            // Text wins over the icon, as on the custom menu button.
            if (!StringUtils2.isEmpty(title)) {
                topWebAction.getLabel().setVisibility(View.VISIBLE);
                topWebAction.getIcon().setVisibility(View.GONE);
                topWebAction.getLabel().setText(title);
            } else if (!StringUtils2.isEmpty(icon)) {
                topWebAction.getIcon().setVisibility(View.VISIBLE);
                topWebAction.getLabel().setVisibility(View.GONE);
                CommonUtils2.loadImage2(activity, icon, topWebAction.getIcon(), 0);
            } else {
                topWebAction.setVisibility(View.GONE);
                return;
            }
            topWebAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils2.isEmpty(option)) {
                        client.performOption(option);
                    }
                }
            });
            topWebAction.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
