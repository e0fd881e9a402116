package app.attachment.convert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.imaging.GsonProvider;
import app.startup.api.AttachmentConverter;

/**
 * Forwards a library resource into a group: the topic editor opens for that group with the
 * resource as the new topic's attachment. The caller gets RESULT_OK once the topic is posted.
 */
public class ResourceForwarder {

    public static void forward(Activity activity, Group group, Resource resource, int requestCode) {
        Attachment attachment = AttachmentConverter.fromResource(resource, AccountManager.getInstance().getCurrentAccount());
        List<Attachment> attachments = new ArrayList<>();
        if (attachment != null) {
            attachments.add(attachment);
        }
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putString("attachment", GsonProvider.getGson().toJson(attachments));
        Intent intent = new Intent(activity, TopicEditorActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
    }
}
