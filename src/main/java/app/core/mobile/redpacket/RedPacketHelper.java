package app.core.mobile.redpacket;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.redpaper.RedPaperParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import app.api.ApiUrls;
import app.datalist.ThreadPools;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;

/**
 * Red packets sent with a group topic reply.
 */
public class RedPacketHelper {

    /**
     * Red packet source type of group topics.
     */
    public static final String STYPE_GROUP_TOPIC = "3";

    /**
     * Once a reply whose first attachment is a red packet is posted, tells the server which topic
     * (sid, its title as name) and which reply (sid3, its text as name3) the packet belongs to.
     * The request runs in the background; its answer is not shown.
     */
    public static void onRedPacketReply(Group group, Topic topic, TopicReply reply, List<Attachment> attachments) {
        AttRedPacket packet = attachments.get(0).getAtt_red_packet();
        RedPaperParam param = new RedPaperParam();
        param.setStype(STYPE_GROUP_TOPIC);
        param.setSid(topic.getId() + "");
        // A topic without a title is named after its group.
        String name = topic.getTitle();
        if (TextUtils.isEmpty(name) && group != null) {
            name = group.getName();
        }
        param.setName(name);
        param.setSid3(reply.getId() + "");
        param.setName3(reply.getContent());
        final HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject();
            json.put("id", packet.getId());
            // attachs is a JSON string inside the object, not a nested object.
            json.put("attachs", GsonProvider.getGson().toJson(param));
            JSONArray attachs = new JSONArray();
            attachs.put(json);
            params.put("redpacketAttach", attachs.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ThreadPools.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpHelper.postFields(ApiUrls.updateAttachsUrl(), params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
