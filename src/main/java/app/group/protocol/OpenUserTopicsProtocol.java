/*
 * Opens the topics posted by the user whose puid, realname and sex come from the page's JSON. The
 * title is chosen the same way as for a user's groups: one title for the current account,
 * otherwise one of three depending on sex. openTopics then launches NoteDetailPage with the user
 * details through ActivityLauncher.
 */
package app.group.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.contacts.ContactManager2;
import app.base.lifecycle.ActivityLauncher;
import app.util2.StringUtils3;
import note.detail.NoteDetailPage;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_TOPICS")
public class OpenUserTopicsProtocol extends BaseProtocol {

    public OpenUserTopicsProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            int puid = json.optInt("puid");
            String realname = json.optString("realname");
            int sex = json.optInt("sex");
            String title;
            // Matching the current account's puid takes priority over sex when choosing the title.
            if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.js_xuexitong_myTopic);
            } else {
                if (sex == 0) {
                    title = activity.getString(R.string.js_xuexitong_herTopic);
                } else if (sex == 1) {
                    title = activity.getString(R.string.js_xuexitong_hisTopic);
                } else {
                    title = activity.getString(R.string.js_xuexitong_taTopic);
                }
            }

            openTopics(activity, title, puid + "", realname, sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTopics(Activity activity, String title, String puid, String aboutUserName, int gender) {
        Bundle bundle = new Bundle();
        // An empty puid opens nothing.
        if (TextUtils.isEmpty(puid))
            return;
        bundle.putString("puid", puid);
        bundle.putInt("gender", gender);
        // The displayed name comes from ContactManager2's lookup by puid, with the page's realname
        // passed in as the fallback argument.
        aboutUserName = ContactManager2.getInstance(activity).getRemarkByPuidOr(puid, aboutUserName);
        bundle.putString("aboutUserName", aboutUserName);
        // The "note_topic" tag and the title go to NoteDetailPage along with the user details.
        bundle.putString("tag", "note_topic");
        bundle.putString("title", title);
        ActivityLauncher.startFragment(activity, NoteDetailPage.class, bundle, true);
    }
}
