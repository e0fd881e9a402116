package app.startup.api;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the attachments being forwarded into resources, one per attachment that has a resource
 * form; the others are left out.
 */
public class ForwardResourceCollector {

    public static final class SingletonHolder {
        public static final ForwardResourceCollector INSTANCE = new ForwardResourceCollector();
    }

    public static ForwardResourceCollector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public List<Resource> collectResources(SourceData sourceData, ForwardParams forwardParams) {
        List<Resource> resources = new ArrayList<>();
        if (forwardParams == null || forwardParams.getAttachmentList() == null) {
            return resources;
        }
        for (Attachment attachment : forwardParams.getAttachmentList()) {
            if (attachment == null) {
                continue;
            }
            Resource resource = ForwardHeader.toResource(attachment, sourceData);
            if (resource != null) {
                resources.add(resource);
            }
        }
        return resources;
    }
}
