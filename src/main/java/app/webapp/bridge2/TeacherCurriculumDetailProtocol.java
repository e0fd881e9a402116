/*
 * Teacher-side counterpart of the curriculum detail bridge. It parses the payload into Curriculum,
 * configures mirror or normal API hosts, then opens ClassCurriculumTaskActivity for a result. A
 * returned intent with curriculumChanged set to true makes the page reload through a
 * CXWEB_DATA_RELOAD message sent over CLIENT_WEB_EXTRAINFO.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.fanya.ui.ClassCurriculumTaskActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import app.api.MirrorConfig2;
import app.base2.util.StringUtils2;
import app.json.GsonFactory;
import app.util2.StringUtils3;
import app.config.ApiHosts;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * Description:
 *
 * 课程（老师端）
 *
 * @JsApiDes 课程日程各个模块详情
 * @JSApiName CLIENT_TEA_CURRICULUM_DETAIL
 */
@Protocol(name = "CLIENT_TEA_CURRICULUM_DETAIL")
public class TeacherCurriculumDetailProtocol extends BaseProtocol {

    public static final int REQUEST_CODE_TASK = 0xEF02;

    public TeacherCurriculumDetailProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {

        if (StringUtils2.isEmpty(data)) return;

        Curriculum curriculum = GsonFactory.fromJson(data, Curriculum.class);
        if (curriculum == null) return;

        // For a mirror curriculum, an fid of "0" or an empty fid applies the account mirror, and
        // any other fid applies the unit's mirror. Otherwise setHosts gets nulls. All of this
        // happens before the launch.
        if (curriculum.getIsMirror() == 1) {
            if (StringUtils3.isEqual("0", curriculum.getFid()) || StringUtils3.isEmpty(curriculum.getFid())) {
                MirrorConfig2.applyAccountMirror();
            } else {
                MirrorConfig2.applyMirrorForUnit(curriculum.getFid());
            }

        } else {
            ApiHosts.setHosts(null, null, null, null, null, null);
        }

        Intent intent = new Intent(hostActivity, ClassCurriculumTaskActivity.class);
        intent.putExtra("curriculum", curriculum);
        getHost().startActivityForResult(intent, REQUEST_CODE_TASK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This override does not call super and checks neither the request code nor the result
        // code. Any returned intent with curriculumChanged true sends the reload message.
        if (data != null && data.getBooleanExtra("curriculumChanged", false)) {

            try {
                JSONObject object = new JSONObject();
                object.put("typeflag", "CXWEB_DATA_RELOAD");
                object.put("info", new JSONObject());

                sendToWeb("CLIENT_WEB_EXTRAINFO", object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
