/*
 * Opens StudentCurriculumCourseActivity for a curriculum parsed from the web payload, after first
 * pointing the API hosts at mirror or normal servers. When that activity returns an intent with
 * curriculumChanged set to true, a CXWEB_DATA_RELOAD message with an empty info object goes to the
 * page over CLIENT_WEB_EXTRAINFO.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.course.StudentCurriculumCourseActivity;
import com.elnoren.mobile.course.bean.Curriculum;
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
 * 课程（学生端）
 *
 * @JsApiDes 课程日程各个模块详情
 * @JSApiName CLIENT_STU_CURRICULUM_DETAIL
 */
@Protocol(name = "CLIENT_STU_CURRICULUM_DETAIL")
public class StudentCurriculumDetailProtocol extends BaseProtocol {

    public static final int REQUEST_CODE_CURRICULUM = 0xEF01;

    public StudentCurriculumDetailProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {

        if (StringUtils2.isEmpty(data)) return;

        Curriculum curriculum = GsonFactory.fromJson(data, Curriculum.class);
        if (curriculum == null) return;

        // The hosts are set up before the activity starts. For a mirror curriculum, an fid of "0"
        // or an empty fid applies the account's mirror, and any other fid applies that unit's
        // mirror. A non-mirror curriculum passes nulls to setHosts.
        if (curriculum.getIsMirror() == 1) {
            if (StringUtils3.isEqual("0", curriculum.getFid()) || StringUtils3.isEmpty(curriculum.getFid())) {
                MirrorConfig2.applyAccountMirror();
            } else {
                MirrorConfig2.applyMirrorForUnit(curriculum.getFid());
            }

        } else {
            ApiHosts.setHosts(null, null, null, null, null, null);
        }

        Intent intent = new Intent(hostActivity, StudentCurriculumCourseActivity.class);
        intent.putExtra("curriculum", curriculum);
        getHost().startActivityForResult(intent, REQUEST_CODE_CURRICULUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code and result code are not checked, so any returned intent with
        // curriculumChanged true triggers the reload. A null intent or a missing flag does
        // nothing.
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
