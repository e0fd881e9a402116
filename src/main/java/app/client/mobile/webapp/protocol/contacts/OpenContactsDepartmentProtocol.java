package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.base.lifecycle.ActivityLauncher;
import app.contacts.person.ContactPersonFragment;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_OPEN_CONTACTSDEPARTMENT: opens the contacts of a unit's departments,
 * from the unit the page names by "fid" (the user's own unit when it names none).
 */
@Protocol(name = "CLIENT_OPEN_CONTACTSDEPARTMENT")
public class OpenContactsDepartmentProtocol extends BaseProtocol {

    public OpenContactsDepartmentProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        if (!StringUtils3.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                bundle.putString("fid_mu", json.optString("fid", ""));
                bundle.putString("topTitle", json.optString("unitName", json.optString("title", "")));
                bundle.putBoolean("refresh", json.optBoolean("refresh"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ActivityLauncher.startFragment(activity, ContactPersonFragment.class, bundle);
    }
}
