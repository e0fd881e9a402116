/*
 * Opens the list of groups joined by the user whose puid, realname and sex come from the page's
 * JSON. The title depends on whether that puid matches the current account and, for anyone else,
 * on sex. The user is wrapped in an Account and passed with the title to AddedGroupsFragment
 * inside FragmentContainerActivity.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.person.list.AddedGroupsFragment;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_GROUPS")
public class OpenUserGroupsProtocol extends BaseProtocol {

    public OpenUserGroupsProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // optInt gives 0 when puid is missing, and the number is compared as text, so 12345
            // becomes "12345" before it is checked against the account.
            int puid = json.optInt("puid");
            String realname = json.optString("realname");
            int sex = json.optInt("sex");
            String title;
            if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid + "")) {
                title = activity.getString(R.string.something_xuexitong_myAddedGroup);
            } else {
                // Sex 0 and 1 pick two different titles, and any other value picks a third; a
                // missing sex reads as 0.
                if (sex == 0) {
                    title = activity.getString(R.string.something_xuexitong_herAddedGroup);
                } else if (sex == 1) {
                    title = activity.getString(R.string.something_xuexitong_hisAddedGroup);
                } else {
                    title = activity.getString(R.string.something_xuexitong_taAddedGroup);
                }
            }
            Account account = new Account();
            account.setPuid(puid + "");
            account.setName(realname);
            account.setSex(sex);
            // The count is always passed as 0.
            int addedGroupCount = 0;

            openAddedGroups(activity, addedGroupCount, title, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAddedGroups(Activity activity, int addedGroupCount, String title,
                           Account account) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        // The fragment is named in the "fragment" extra, while its arguments are added as
        // top-level extras rather than as a nested bundle.
        intent.putExtra("fragment", AddedGroupsFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", account);
        bundle.putInt("addedGroupCount", addedGroupCount);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
