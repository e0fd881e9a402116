/*
 * Shows the shared notes about a user named by the web page: execute reads puid, realname and sex
 * and picks a page title, and showShareNotes packs these into a Bundle for NoteDetailPage, opened
 * through ActivityLauncher.startFragment.
 */
package app.bridge.note;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.base.lifecycle.ActivityLauncher;
import app.contacts.ContactManager2;
import note.detail.NoteDetailPage;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_SHARENOTES")
public class OpenShareNotesExecutor extends BaseProtocol {
    public OpenShareNotesExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optInt gives 0 for a missing puid, which is then compared and passed on as the
            // string "0".
            int puid = jsonObject.optInt("puid");
            String realname = jsonObject.optString("realname");
            int gender = jsonObject.optInt("sex");
            String title;
            // The own-notes title is used when the page's puid matches the signed-in account's
            // puid as text; otherwise sex 0 and 1 each pick their own string and any other value
            // falls back to a third. Example: puid 1001 against an account puid "1001" matches
            // whatever the sex.
            if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.js_xuexitong_mynote);
            } else if (gender == 0) {
                title = activity.getString(R.string.js_xuexitong_hernote);
            } else if (gender == 1) {
                title = activity.getString(R.string.js_xuexitong_hisnote);
            } else {
                title = activity.getString(R.string.js_xuexitong_himnote);
            }
            showShareNotes(activity, title, puid + "", realname, gender);
        } catch (Exception e) {
            // Any exception from parsing, the account lookup or the launch is printed and nothing
            // opens.
            e.printStackTrace();
        }
    }

    private void showShareNotes(Activity activity, String title, String puid, String name, int gender) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        bundle.putString("puid", puid);
        bundle.putInt("gender", gender);
        // aboutUserName comes from ContactManager2's getRemarkByPuidOr, given the puid and the
        // page's realname, not from realname directly.
        bundle.putString("aboutUserName", ContactManager2.getInstance(activity).getRemarkByPuidOr(puid, name));
        bundle.putString("tag", "note_topic");
        bundle.putString("title", title);
        ActivityLauncher.startFragment(activity, NoteDetailPage.class, bundle, true);
    }
}
