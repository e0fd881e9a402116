/*
 * Routes a class-topic request carried in a Bundle to the right screen. With no class id, the
 * discussion screen opens at once. Otherwise the course API is asked for the discussion status,
 * and only a successful reply whose result is 1 goes through routeTopicStatus. There a status of 0
 * opens the discussion detail with course and class, and any other status opens the group topic.
 * The two-argument navigate instead starts ChoiceActivity for a result. No state is kept between
 * calls.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.bean.ClassTopicStatusResponse;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;

import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.lifecycle.ActivityLauncher;
import app.net.ApiClient;
import app.window.controller.listener.NavigationHelper;
import app.assistant.CourseApi;
import group.topic.detail.TopicBodyFragment;
import note.detail.ChoiceActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassTopicBridge implements NavigationHelper {

    /**
     * Static hop into the private routeTopicStatus. The parameter named finish is the bridge
     * instance itself, passed in as ClassTopicBridge.this from the anonymous callback.
     */
    public static void dispatchTopic(ClassTopicBridge finish, Context context, ClassTopicStatusResponse response, String courseId, String classId) {
        finish.routeTopicStatus(context, response, courseId, classId);
    }

    @Override
    public void navigate(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        // ctx is only used to stop early: it is null when a fragment is given but has no activity,
        // or when both arguments are null.
        Context ctx = (fragment != null) ? fragment.getActivity() : activity;
        if (ctx == null) return;
        // When both a fragment and an activity are passed, the fragment is the one used to start
        // ChoiceActivity.
        if(fragment!=null){
            ActivityLauncher.startForResult(fragment, ChoiceActivity.class,args,requestCode);
        }else{
            ActivityLauncher.startForResult(activity, ChoiceActivity.class,args,requestCode);
        }
    }

    @Override
    public void navigate(Context context, Bundle bundle) {
        //处理话题
        if (null != bundle) {
            final String courseId = bundle.getString("courseId");
            final String classId = bundle.getString("classId");
            // aid is the activity id; it becomes activeId for the direct screen and the second
            // argument of the status query.
            final String aid = bundle.getString("aid");
            // Without a class id there is no status to query, so only the course id and activity
            // id are passed on.
            if (StringUtils3.isEmpty(classId)) {
                openTopicDiscussion(context,aid,courseId);
            }else {
                // The request is enqueued, so navigate returns at once and any screen opens later
                // from onResponse, using the captured final courseId and classId.
                ApiClient.builder().baseUrl("https://mobilelearn.example/").create(CourseApi.class).getDiscussStatus(classId, aid).enqueue(new Callback<ClassTopicStatusResponse>() {
                    @Override
                    public void onResponse(Call<ClassTopicStatusResponse> call, Response<ClassTopicStatusResponse> response) {
                        if(response.isSuccessful()){
                            ClassTopicStatusResponse statusResponse=response.body();
                            // An unsuccessful HTTP status, a null body or any result other than 1
                            // leaves the user where they are, with no message.
                            if(statusResponse!=null && statusResponse.getResult()==1){
                                dispatchTopic(ClassTopicBridge.this,context,statusResponse,courseId,classId);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ClassTopicStatusResponse> call, Throwable t) {
                    }
                });
            }
        }
    }

    private void routeTopicStatus(Context context, ClassTopicStatusResponse resp, String courseId, String classId) {
        // Null data means nothing is opened. Otherwise status 0 opens the detail, and any other
        // value, for example 1 or -1, opens the group topic.
        if(resp.getData() == null) return;
        if (resp.getData().getStatus() == 0) {
            openTopicDetail(context, resp, courseId, classId);
        } else {
            openGroupTopic(context, resp, courseId, classId);
        }
    }

    /**
     * 跳转到小组话题
     */
    private void openGroupTopic(Context context, ClassTopicStatusResponse resp, String courseId, String classId) {
        if(resp.getData() == null) return;
        String topicId = resp.getData().getTopicId();
        String groupId = resp.getData().getGroupId();
        // The check passes only when both ids are present. A non-numeric topicId still fails
        // in Integer.valueOf below.
        if(StringUtils3.isEmpty(topicId) || StringUtils3.isEmpty(groupId)){
            ToastUtils2.show(context,"小组id不能为空");
            return;
        }
        // The two middle arguments are passed as empty strings. topicId is parsed to an Integer,
        // for example "42" becomes 42.
        TopicBodyFragment.launchActiveTopic(context,groupId,"","",Integer.valueOf(topicId),resp.getData().getActiveId());
    }

    /**
     * 打开话题
     */
    private void openTopicDiscussion(Context context,String activeId,String courseId) {
        Intent intent = new Intent(context, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        // Only the course id is set; every other Course field keeps its default.
        Course course=new Course();
        course.id=courseId;
        ClassTask classTask=new ClassTask();
        classTask.setAid(activeId);
        bundle.putParcelable("course", course);
        bundle.putInt("from", 13107);
        bundle.putParcelable("editClassTask", classTask);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!Activity.class.isInstance(context)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * 打开话题详情
     */
    private void openTopicDetail(Context context,ClassTopicStatusResponse statusResponse,String courseId,String classId) {
        // Differs from openTopicDiscussion by also passing a Clazz holding the class id and by
        // taking the activity id from the response data.
        if(statusResponse.getData()==null) return;
        Intent intent = new Intent(context, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        Course course=new Course();
        course.id=courseId;

        com.elnoren.fanya.common.model.Clazz curClazz=new com.elnoren.fanya.common.model.Clazz();
        curClazz.id=classId;
        ClassTask classTask=new ClassTask();
        classTask.setAid(statusResponse.getData().getActiveId());
        bundle.putInt("from", 13107);
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", curClazz);
        bundle.putParcelable("editClassTask", classTask);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
