package app.mobile.main.convert;

import android.content.Context;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.cloud.audio.DalneTiaFileHelper;
import app.imaging.GsonProvider;

/**
 * Turns items picked for a group's resource list (cloud files, notes) into Resource entries that
 * can be sent to the server.
 */
public class ResourceConverter {

    private static ResourceConverter instance;

    public static synchronized ResourceConverter getInstance() {
        if (instance == null) {
            instance = new ResourceConverter();
        }
        return instance;
    }

    /**
     * A cloud-disk file becomes a "100000019" resource owned by the account.
     */
    public Resource fromCloudFile(DalneTiaFile1 file, Account account) {
        return DalneTiaFileHelper.toResourceWithAccount(file, account);
    }

    /**
     * A note becomes a "100000021" resource whose content is the note in ResNote form; the owner
     * is the current account.
     */
    public Resource fromNote(NoteInfo noteInfo, Context context) {
        if (noteInfo == null) {
            return null;
        }
        ResNote resNote = new ResNote();
        resNote.setCid(noteInfo.getCid());
        resNote.setCreaterId(noteInfo.getCreaterId());
        resNote.setCreaterName(noteInfo.getCreaterName());
        resNote.setIsRtf(noteInfo.getIsRtf());
        resNote.setTitle(noteInfo.getTitle());
        resNote.setUrl(noteInfo.getUrl());
        resNote.setShareUrl(noteInfo.getShareUrl());
        if (noteInfo.getImgs() != null) {
            List<String> imgs = new ArrayList<>();
            for (NoteImage image : noteInfo.getImgs()) {
                imgs.add(image.getImgUrl());
            }
            resNote.setImgs(imgs);
        }
        Resource resource = new Resource();
        resource.setCataid("100000021");
        resource.setCataName("笔记");
        resource.setId(noteInfo.getCid());
        resource.setKey(noteInfo.getCid());
        resource.setContent(GsonProvider.getGson().toJson(resNote));
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            resource.setOwner(account.getUid());
            resource.setUnitId(account.getFid());
        }
        return resource;
    }

    public Resource toResource(DalneTiaFile1 file, Account account) {
        return fromCloudFile(file, account);
    }

    public Resource toResource(NoteInfo noteInfo, Context context) {
        return fromNote(noteInfo, context);
    }
}
