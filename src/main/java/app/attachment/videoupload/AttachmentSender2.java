package app.attachment.videoupload;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages picked in the chat's multi-select mode (with their attachments, when they carry
 * one), in the order they were picked, for forwarding them together.
 */
public class AttachmentSender2 {
    private static AttachmentSender2 instance;

    private final Map<String, EMMessage> selectedMessages = new LinkedHashMap<>();
    private final Map<String, Attachment> selectedAttachments = new LinkedHashMap<>();

    public static synchronized AttachmentSender2 getInstance() {
        if (instance == null) {
            instance = new AttachmentSender2();
        }
        return instance;
    }

    public synchronized boolean isSelected(String msgId) {
        return selectedMessages.containsKey(msgId);
    }

    /**
     * Picks message (and its attachment, which may be null); false when there is no message.
     */
    public synchronized boolean select(EMMessage message, Attachment attachment) {
        if (message == null) {
            return false;
        }
        selectedMessages.put(message.getMsgId(), message);
        if (attachment != null) {
            selectedAttachments.put(message.getMsgId(), attachment);
        }
        return true;
    }

    public synchronized void deselect(String msgId) {
        selectedMessages.remove(msgId);
        selectedAttachments.remove(msgId);
    }
}
