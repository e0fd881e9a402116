package app.client.mobile.webapp.protocol.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.datalist.ListRequestCodes;
import app.live.AttachMenuProvider;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写教案：打开课程的教案编辑页
 */
@Protocol(name = "CLIENT_WRITE_TEACH_PLAN")
public class WriteTeachPlanHandler extends BaseProtocol {

    public static final int REQUEST_TEACH_PLAN = 37142;

    public WriteTeachPlanHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // The teach plan id is "aid" as in the course's task list; an empty one writes a new
            // plan.
            String aid = json.optString("aid", json.optString("teachPlanId"));
            int[] tools = new int[]{
                    AttachMenuProvider.ATTACH_ALBUM,
                    AttachMenuProvider.ATTACH_YUN_PAN,
                    AttachMenuProvider.ATTACH_FILE,
                    AttachMenuProvider.ATTACH_NOTE,
                    AttachMenuProvider.ATTACH_LINKER
            };
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("courseId", json.optString("courseId"));
            intent.putExtra("classId", json.optString("classId"));
            intent.putExtra("editorName", json.optString("courseName"));
            intent.putExtra("teachPlanId", aid);
            intent.putExtra("role", json.optInt("role"));
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode57);
            intent.putExtra("list_tools", tools);
            startActivityForResult(intent, REQUEST_TEACH_PLAN);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TEACH_PLAN) {
            try {
                JSONObject result = new JSONObject();
                result.put("status", resultCode == Activity.RESULT_OK ? 1 : 0);
                sendResult(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
