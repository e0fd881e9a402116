package app.mobile.study.record;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.google.gson.Gson;

import app.imaging.GsonProvider;
import app.resource.sync.RecentRecordManager;
import app.swipeback.AppContext;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a topic the user has just posted into the recent records (学习记录), as a topic resource
 * (cataid 100000020, content a ResTopic) like ForwardHeader builds for a forwarded topic.
 */
public class TopicRecordHelper {

    public static final String TOPIC_CATAID = "100000020";

    /**
     * The images of the record are the first 5 posted pictures; the attachments are not part of a
     * topic record (ResTopic holds none).
     */
    public static void save(Group group, Topic topic, List<AlbumItem> images, List<Attachment> attachments) {
        if (group == null || topic == null) {
            return;
        }
        ResTopic resTopic = new ResTopic();
        resTopic.setCircleId(group.getId());
        resTopic.setBbsid(group.getBbsid());
        resTopic.setCircleName(group.getName());
        resTopic.setId(topic.getId() + "");
        resTopic.setUuid(topic.getUuid());
        List<String> imgs = new ArrayList<>();
        if (images != null) {
            for (AlbumItem item : images) {
                if (imgs.size() < 5 && !StringUtils3.isEmpty(item.getMediaUrl())) {
                    imgs.add(item.getMediaUrl());
                }
            }
        }
        resTopic.setImgs(imgs);
        String title = topic.getTitle();
        if (StringUtils3.isEmpty(title)) {
            title = topic.getContent();
        }
        resTopic.setTitle(StringUtils3.isEmpty(title) ? "未命名话题" : title);
        resTopic.setCreaterId(topic.getCreaterId() + "");
        resTopic.setCreaterName(topic.getCreaterName());
        Resource resource = new Resource();
        resource.setKey(topic.getId() + "");
        resource.setCataid(TOPIC_CATAID);
        Gson gson = GsonProvider.get();
        resource.setContent(gson.toJson(resTopic));
        RecentRecordManager.getInstance().addRecordAsync(AppContext.getContext(), resource);
    }
}
