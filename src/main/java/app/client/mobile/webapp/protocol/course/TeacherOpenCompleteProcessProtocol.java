package app.client.mobile.webapp.protocol.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.classtask.HomeworkStudentsFragment;
import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 教师查看任务完成情况：已完成（finished 1）或未完成的成员列表
 */
@Protocol(name = "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS")
public class TeacherOpenCompleteProcessProtocol extends BaseProtocol {

    public TeacherOpenCompleteProcessProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            Bundle args = new Bundle();
            args.putBoolean("choiceMode", false);
            args.putString("courseid", object.optString("courseId"));
            args.putString("clazzid", object.optString("classId"));
            args.putString("knowledgeid", object.optString("knowledgeId"));
            args.putString("jobid", object.optString("jobId"));
            args.putBoolean("finished", object.optInt("finished") == 1);
            args.putInt("students", object.optInt("students"));
            Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
            intent.putExtras(args);
            intent.putExtra("fragment", HomeworkStudentsFragment.class.getName());
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
