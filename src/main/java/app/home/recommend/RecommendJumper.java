/*
 * Static helpers that turn a recommended item into navigation. They either forward the item's
 * resource as a one-item attachment list, or start the note, channel or history screens. Each
 * activity launch adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android
 * needs a new task to start an activity from a non-Activity context.
 */
package app.home.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.MicroReadChannelActivity;
import com.elnoren.mobile.study.home.mainpage2.microread.history.MicroReadHistoryActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.startup.api.AttachmentConverter;

import java.util.ArrayList;

public class RecommendJumper {

    public static void openAttachment(Context context, RecommendData item) {
        // The current account is passed into the attachment conversion together with the resource.
        Account account = AccountManager.getInstance().getAccount();
        Resource resource = item.getResource();
        SourceData sourceData = new SourceData();
        Attachment a = AttachmentConverter.toAttachment(resource, account);
        // The forwarding source type is taken from the converted attachment, so both always agree.
        sourceData.setSourceType(a.getAttachmentType());
        ArrayList<Attachment> attas = new ArrayList<>();
        attas.add(a);
        AttachmentConverter.forward(context, 1, sourceData, attas);
    }
    public static void openNote(Context context, RecommendData item) {
        Resource resource = item.getResource();
        // The note's creator id and cid become the uId and noteId extras of the note screen.
        ResNote resNote = ResourceClassBridge.toResNote(resource);
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", resNote.getCreaterId());
        intent.putExtra("noteId", resNote.getCid());
        // enterMarkType 1 and isShowRecommend true are sent as fixed values for every note opened
        // from here.
        intent.putExtra("enterMarkType", 1);
        intent.putExtra("isShowRecommend", true);
        // 跳转到评论也页面
        intent.putExtra("isScrollToReply", true);
        // Same non-Activity check as the two methods below.
        if(!Activity.class.isInstance(context)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openMicroReadChannel(Context context) {
        Intent intent = new Intent(context, MicroReadChannelActivity.class);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openMicroReadHistory(Context context) {
        Intent intent = new Intent(context, MicroReadHistoryActivity.class);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
