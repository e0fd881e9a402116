/*
 * Shows a popup menu built from the page's "menu" array and reports the chosen item's operateType
 * through sendResult. parseMenu refills the shared menuItems list on every call, and showMenu then
 * hands that list to a SharePopupMenu. Selecting an item sends a JSON object holding only
 * operateType, and cancelling sends nothing.
 */
package app.group.protocol;

import android.app.Activity;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.LearnCommMenu;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.options.SharePopupMenu;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SHOW_MENU")
public class ShowMenuProtocol extends BaseProtocol {

    /**
     * The list is reused across calls and cleared at the start of each parse, so items from an
     * earlier request do not carry over into the next menu.
     */
    public List<Parcelable> menuItems = new ArrayList<>();

    public ShowMenuProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        parseMenu(params);
    }

    private void parseMenu(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            if (menuItems != null && menuItems.size() > 0) {
                menuItems.clear();
            }
            // A missing "menu" key yields null and adds nothing; entries that are not JSON objects
            // are skipped because optJSONObject returns null for them.
            JSONArray items = new JSONObject(params).optJSONArray("menu");
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject json = items.optJSONObject(i);
                    if (json != null) {
                        LearnCommMenu item = new LearnCommMenu();
                        item.setShowName(json.optString("showName", ""));
                        item.setOperateType(json.optString("operateType", ""));
                        item.setLogoUrl(json.optString("logoUrl", ""));
                        menuItems.add(item);
                    }
                }
            }

            // When no usable entry was parsed, no menu is shown and nothing is sent to the page.
            if (menuItems != null && menuItems.size() > 0) {
                showMenu(menuItems);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMenu(List<Parcelable> menuItems) {
        SharePopupMenu popupMenu = new SharePopupMenu();
        popupMenu.setData(activity, menuItems);
        // The popup is anchored to the view that currently has focus in the activity's window.
        popupMenu.show(getActivity().getWindow().getCurrentFocus());
        popupMenu.setCallback(new SharePopupMenu.MenuItemCallback() {
            @Override
            public void onItemSelected(Parcelable item) {
                try {
                    // Only LearnCommMenu items are reported. For example, choosing an item whose
                    // operateType is "share" sends {"operateType":"share"}.
                    if (item instanceof LearnCommMenu) {
                        LearnCommMenu menu = (LearnCommMenu) item;
                        JSONObject json = new JSONObject();
                        json.put("operateType", menu.getOperateType());
                        sendResult(json.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
