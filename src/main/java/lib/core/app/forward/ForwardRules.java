package lib.core.app.forward;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardParams;

import java.util.List;

/**
 * Decides whether a forward can go to a chat: a forward without an attachment carries its source
 * data (text, pictures, videos) and always can; one attachment can when it has a known type.
 */
public class ForwardRules {

    private static ForwardRules instance;

    public static synchronized ForwardRules getInstance() {
        if (instance == null) {
            instance = new ForwardRules();
        }
        return instance;
    }

    public boolean isSupported(ForwardParams forward) {
        if (forward == null) {
            return false;
        }
        List<Attachment> list = forward.getAttachmentList();
        if (list == null || list.isEmpty()) {
            return true;
        }
        Attachment attachment = list.get(0);
        return attachment != null && attachment.getAttachmentType() > 0;
    }
}
