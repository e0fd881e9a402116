/*
 * Opens a topic's detail screen from a page request. The JSON args give the group ids, a topic id
 * and a numeric source. The source decides the "from" extra and any extra payload: source 4 builds
 * an IaskInfo from label fields, and source 100 attaches parsed class info. The ids are also
 * handed to the TopicNavigator singleton before launch. The screen's result returns to
 * onActivityResult, which may ask the page to refresh.
 */
package app.group.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;

import app.group.listing.TopicNavigator;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * 打开专题详情
 */
@Protocol(name = "CLIENT_OPEN_TOPIC")
public class TopicOpenProtocol extends BaseProtocol {
    public TopicOpenProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {
        if(StringUtils3.isEmpty(args)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(args);

            String groupId = object.optString("GroupId");
            String groupbbsId = object.optString("Groupbbsid");
            // optLong yields 0 when TopicId is missing or not numeric.
            long topicId = object.optLong("TopicId");
            int source = object.optInt("source");
            String groupName = object.optString("GroupName");
            String tipMsg = object.optString("tipMsg");
            String replyPlaceholder = object.optString("replyPlaceholder");
            String headTitle = object.optString("headTitle");
            IaskInfo iAskInfo = null;
            // Only source 4 builds IaskInfo; for any other source it stays null and no iaskBean
            // extra is added.
            if (source == 4){
                iAskInfo = new IaskInfo();
                iAskInfo.setTitleName(groupName);
                iAskInfo.setTipMsg(tipMsg);
                iAskInfo.setReplyPlaceholder(replyPlaceholder);
                iAskInfo.setHeadTitle(headTitle);
            }
            String uuid = object.optString("uuid");

            //在这里打开专题详情界面
            Topic _topic = new Topic();
            _topic.setId(topicId);
            Group _group = new Group();
            _group.setId(groupId);
            _group.setBbsid(groupbbsId);

            TopicArgsBean topicBean = new TopicArgsBean(_group, _topic, 4);

            // For source 2 the bean's from is set to 8, matching the from extra set below.
            if (source == 2) {
                topicBean.setFrom(8);
            }

            TopicNavigator navigator = TopicNavigator.getInstance();
            // The navigator receives the args before the activity starts, so they are in place
            // when the screen opens.
            navigator.setTopicArgs(getActivity(), topicBean);
            Intent intent = new Intent(context, TopicBodyActivity.class);
            Bundle args1 = new Bundle();

            // Mapping is 2→8, 1→4, 100→2, and any other value→4, including a missing source, which
            // optInt reads as 0.
            if (source == 2) {
                args1.putInt("from", 8);
            } else if (source == 1) {
                args1.putInt("from", 4);
            } else if (source == 100) {
                args1.putInt("from", 2);
                // When classInfo is absent, parseClassInfo returns null and no
                // courseGroupClassInfo extra is added.
                CourseGroupClassItem groupClassInfo = parseClassInfo(object);
                if (null != groupClassInfo) {
                    args1.putParcelable("courseGroupClassInfo", groupClassInfo);
                }
            } else {
                args1.putInt("from", 4);
            }

            args1.putString("groupId", groupId);
            args1.putString("groupBBSId", groupbbsId);
            args1.putLong("topicId", topicId);
            if (!TextUtils.isEmpty(uuid)) {
                args1.putString("uuid", uuid);
            }
            if (iAskInfo != null) {
                args1.putParcelable("iaskBean", iAskInfo);
            }

            // All extras are nested in one Bundle under "args" rather than placed on the intent
            // directly.
            intent.putExtra("args", args1);

            //在这里调用看主题的activity
            getFragment().startActivityForResult(intent, TOPIC_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the classInfo object into a CourseGroupClassItem, or returns null when it is absent;
     * missing string fields become empty strings through optString.
     */
    private CourseGroupClassItem parseClassInfo(JSONObject object) {
        CourseGroupClassItem groupClassInfo = null;

        JSONObject classDic = object.optJSONObject("classInfo");
        if (null != classDic) {
            groupClassInfo = new CourseGroupClassItem();
            groupClassInfo.setClassId(classDic.optString("classId"));
            groupClassInfo.setChatId(classDic.optString("classChatid"));
            groupClassInfo.setClassBbsid(classDic.optString("classBbsid"));
            groupClassInfo.setCourseId(classDic.optString("courseId"));
            int role = classDic.optInt("role", 0);
            // Role 4 is stored as 0, and other values pass through; for example 4→0, 1→1, and a
            // missing role→0.
            if (role == 4) {
                role = 0;
            }
            groupClassInfo.setRule(role);
            String className = classDic.optString("className");
            groupClassInfo.setName(className);
            // className fills both the name and the bName fields.
            groupClassInfo.setbName(className);
        }
        return groupClassInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TOPIC_REQUEST) {
                // A refresh is sent only when the detail screen returned OK and set canRefresh to
                // true.
                if (data != null && data.getBooleanExtra("canRefresh", false)) {
                    // The refresh event reaches the page 350 ms later, on the looper of the thread
                    // that received the result.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webClient.sendEvent("CLIENT_REFRESH_EVENT");
                        }
                    }, 350);
                }
            }
        }
    }

    public static final int TOPIC_REQUEST = 65433;
}
