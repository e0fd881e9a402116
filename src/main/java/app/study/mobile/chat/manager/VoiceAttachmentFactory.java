package app.study.mobile.chat.manager;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;

import java.io.File;
import java.util.UUID;

/**
 * Makes voice attachments (type 26) of local voice files, to be uploaded and forwarded.
 */
public class VoiceAttachmentFactory {
    private static VoiceAttachmentFactory instance;

    public static synchronized VoiceAttachmentFactory getInstance() {
        if (instance == null) {
            instance = new VoiceAttachmentFactory();
        }
        return instance;
    }

    /**
     * The attachment of the voice file, lengthSeconds long, titled title.
     */
    public Attachment createAttachment(File file, int lengthSeconds, String title) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setCid(UUID.randomUUID().toString());
        AttVoice voice = new AttVoice();
        voice.setLocal_Path(file.getAbsolutePath());
        voice.setFileTitle(title);
        voice.setFileLength(file.length());
        voice.setCreateTime(System.currentTimeMillis());
        voice.setVoiceLength(lengthSeconds);
        voice.setType("amr");
        attachment.setAtt_voice(voice);
        return attachment;
    }
}
