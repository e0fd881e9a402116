/*
 * Forwards the web page's message string to the activity before the current one. execute wraps the
 * raw message in a Bundle and sends it with SEND_MESSAGE_CODE, but only when both the current
 * activity and the activity returned by its previousActivity implement MessageBus. In every other
 * case the message is dropped without notice. The string constants are public keys declared here
 * for other code; execute sends the message without checking it against any of them.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.base.lifecycle.MessageBus;
import app.util2.StringUtils3;

/**
 * 将Web页面传入的数据发送给上一个页面的接口
 */
@Protocol(name = "CLIENT_WEB_EXTRAINFO")
public class WebExtraInfoProtocol extends BaseProtocol {

    /**
     * Public key strings that other code can compare a message's content with. execute never reads
     * them, and each stays as written.
     */
    public static final String DATA_POPUP_AGREEMENT = "CXWEB_DATA_POPUP_AGREEMENT";
    public static final String DATA_CONTINUE_STUDY_VIDEO = "CXWEB_DATA_CONTINUE_STUDY_VIDEO";
    public static final String DATA_COURSE_VIDEO_WORK = "CXWEB_DATA_COURSE_VIDEO_WORK";
    public static final String DATA_ADDRESS = "CXWEB_DATA_ADDRESS";
    public static final String DATA_MEET = "CXWEB_DATA_MEET";
    public static final String DATA_CREATE_COURSE = "CXWEB_DATA_CREAT_COURSE";
    public static final String DATA_COURSE_SEMESTER_MANAGE = "CXWEB_COURSE_SEMESTER_MANAGE";
    public static final String DATA_CLAZZ = "CX_CLIENT_CLAZZ";
    public static final String DATA_AGORA_RTM_SEND_MESSAGE = "CXWEB_DATA_AGORARTMSEND_MESSAGE";
    public static final String DATA_AGORA_RTM_GROUP_TALK = "CXWEB_DATA_AGORARTMGROUP_TALK";
    public static final String DATA_LIVE_INFO_START = "CXWEB_DATA_LIVEINFO_START";
    public static final String DATA_LIVE_INFO_END = "CXWEB_DATA_LIVEINFO_END";
    public static final String DATA_SET_VIRTUAL_BG = "CXWEB_DATA_SET_VIRTURE_BG";
    public static final String DATA_CLASS_SPACE = "CXWEB_DATA_CLASSSPACE";
    /**
     * 发送消息
     */
    public static final int SEND_MESSAGE_CODE = 14720;

    /**
     * Selection and binding keys declared beside the data keys; none of them is used in execute.
     */
    public static final String SELECT_CLOUD_RES = "CX_SELECT_CLOUDRES";
    public static final String SELECT_RES_LIB = "CX_SELECT_RESLIB";
    public static final String DATA_CLASS_PERSON = "CXWEB_DATA_CLASS_PERSON";
    /**
     * 绑定单位
     */
    public static final String BIND_UNIT = "CX_BINDUNIT";
    /**
     * 资源库（PPT）类型
     */
    public static final String DATA_TYPE_RES_LIB_PPT = "CXWEB_DATA_TYPE_RESLIB_PPT";
    /**
     * 资源库（资源）类型
     */
    public static final String DATA_TYPE_RES_LIB_RESOURCE = "CXWEB_DATA_TYPE_RESLIB_RESOURCE";
    /**
     * 资源库（章节）类型
     */
    public static final String DATA_TYPE_RES_LIB_CHAPTER = "CXWEB_DATA_TYPE_RESLIB_CHAPTER";
    /**
     * 附件类型
     */
    public static final String DATA_TYPE_ATTACHMENT = "CXWEB_DATA_TYPE_ATTACHMENT";
    /**
     * 切换班级
     */
    public static final String DATA_CLASS_CHANGE = "CXWEB_DATA_CLASS_CHANGE";
    /**
     * 素材资源搜索
     */
    public static final String DATA_SEARCH_RESOURCE = "CXWEB_DATA_SEARCH_RESOURCE";
    /**
     * 章节内容
     */
    public static final String DATA_CHAPTER_CONTENT = "CXWEB_DATA_CHAPTER_CONTENT";
    /**
     * 教学计划
     */
    public static final String DATA_TEACHING_PLAN = "CXWEB_DATA_TEACHINGPLAN";
    /**
     * 刷新页面
     */
    public static final String DATA_RELOAD = "CXWEB_DATA_RELOAD";


    public WebExtraInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        // Empty input is ignored, so only non-empty messages reach the previous activity.
        if (StringUtils3.isEmpty(message)) {
            return;
        }
        // The whole message goes into the Bundle unparsed, as a single string under the key
        // "value".
        Bundle data = new Bundle();
        data.putString("value", message);
        // A local variable is used so that moving to the previous activity does not change the
        // protocol's own activity field.
        Activity activity = this.activity;
        if (activity instanceof MessageBus) {
            // previousActivity may return an activity that is not a MessageBus. The second
            // instanceof check is false for null as well, so nothing is sent in that case.
            activity = ((MessageBus) activity).previousActivity();
            if (activity instanceof MessageBus) {
                ((MessageBus) activity).sendMessage(SEND_MESSAGE_CODE, data);
            }
        }
    }
}
