package app.popup2;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cloud.audio.DalneTiaFileHelper;
import app.files.FileTypes;
import app.json.GsonFactory;
import app.startup.api.AttachmentConverter;

/**
 * What a course tool sends as resources: the file types the cloud picker offers when the tool
 * names none, and the conversion of picked notes and cloud files into course resources.
 */
public class DefaultSupportsProvider {

    /**
     * Documents, images, video, audio, archives and e-books, by extension.
     */
    public static List<String> getDefaultSupports() {
        List<String> supports = new ArrayList<>();
        supports.addAll(Arrays.asList(FileTypes.DOCUMENT_EXTENSIONS));
        supports.addAll(Arrays.asList(FileTypes.IMAGE_EXTENSIONS));
        supports.addAll(Arrays.asList(FileTypes.VIDEO_EXTENSIONS));
        supports.addAll(Arrays.asList(FileTypes.AUDIO_EXTENSIONS));
        supports.addAll(Arrays.asList(FileTypes.ARCHIVE_EXTENSIONS));
        supports.addAll(Arrays.asList(FileTypes.EBOOK_EXTENSIONS));
        return supports;
    }

    /**
     * Each note as a note resource; notes that give no resource (no share url) are left out.
     */
    public static List<Resource> fromNotes(Context context, List<? extends Note> notes) {
        List<Resource> resources = new ArrayList<>();
        if (notes == null) {
            return resources;
        }
        for (Note note : notes) {
            Attachment attachment = AttachmentConverter.fromNote(context, note);
            Resource resource = attachment == null ? null : ForwardHeader.toResource(attachment, null);
            if (resource != null) {
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * Each cloud file as a cloud resource owned by the current account.
     */
    public static List<Resource> fromCloudFiles(List<DalneTiaFile1> files) {
        List<Resource> resources = new ArrayList<>();
        if (files == null) {
            return resources;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        for (DalneTiaFile1 file : files) {
            Resource resource = DalneTiaFileHelper.toResourceWithAccount(file, account);
            if (resource != null) {
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * The resources as a JSON array, as the course server takes them.
     */
    public static String toResourceJson(List<Resource> resources) {
        return GsonFactory.toJson(resources == null ? new ArrayList<Resource>() : resources);
    }
}
