package app.client.mobile.webapp.protocol.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.course.create.SubjectListFragment;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 个人主页：打开用户的专题列表
 */
@Protocol(name = "CLIENT_USER_SUBJECTS")
public class UserSubjectsProtocol extends BaseProtocol {

    public UserSubjectsProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String puid = json.optString("puid");
            if (StringUtils3.isEmpty(puid)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("userPuid", puid);
            bundle.putString("hisUid", json.optString("uid"));
            String label = "";
            // Own subjects get no label and no count, as on the profile page.
            if (!StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), puid)) {
                int sex = json.optInt("sex", -1);
                if (sex == 0) {
                    label = "她";
                } else if (sex == 1) {
                    label = "他";
                } else {
                    label = "ta";
                }
                bundle.putInt("subjectCount", json.optInt("count"));
            }
            bundle.putString("titleNamed", label);
            Intent intent = new Intent(activity, ContainerFragmentActivity.class);
            intent.putExtra("class", SubjectListFragment.class.getName());
            intent.putExtra("data", bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
