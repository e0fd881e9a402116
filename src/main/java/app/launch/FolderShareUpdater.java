/*
 * Makes a folder's locally stored share type win over the share type of the same folder arriving
 * as a new resource, and spreads it to every descendant. syncShareType compares the local row for
 * the old cfid with the new resource. Only when they differ does it set the new info to the local
 * value, reload folderManager and call propagateShareType. That walks the tree breadth first from
 * the folder with the info's cfid, rewriting and saving each folder's JSON content through
 * ResourceDao.
 */
package app.launch;

import android.content.Context;

import course.resource.store.ResourceDao;
import app.util2.StringUtils3;

import com.elnoren.mobile.resource.Folder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.model.Account;

import java.util.ArrayDeque;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderShareUpdater {

    private Context appContext;

    public FolderShareUpdater(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void syncShareType(Account self, FolderDataManager folderManager, long oldCfid, Resource newfoldr) {
        // Resources with any other cataid are left alone.
        if (!StringUtils3.isEqual(newfoldr.getCataid(), "100000017")) {
            return;
        }
        // The local row is found by the old cfid, turned into a string key.
        Resource localfoldr = ResourceDao.getInstance(appContext).query(self.getUid(), "100000017", "" + oldCfid);
        FolderInfo localInfo = ResourceClassBridge.toFolderInfo(localfoldr);
        FolderInfo serverInfo = ResourceClassBridge.toFolderInfo(newfoldr);

        int localShareType = localInfo.getShareType();
        int serverShareType = serverInfo.getShareType();
        if (localShareType == serverShareType) {
            return;
        }

        // 以当前文件夹为基准，向所有子孙文件夹的共享属性扩散
        // 更新当前文件夹的共享属性
        serverInfo.setShareType(localShareType);
        // 向子文件夹扩散
        // The tree is read again first, so the rows written back hold the folders' stored places.
        folderManager.update(appContext);
        propagateShareType(folderManager, serverInfo);
    }

    public void propagateShareType(FolderDataManager folderManager, FolderInfo info) {
        int shareType = info.getShareType();

        Folder root = folderManager.findFolder(info.getCfid());
        // If the cfid is not in folderManager's tree, nothing is written.
        if (root == null) return;

        ArrayDeque<Folder> queue = new ArrayDeque<>();

        queue.add(root);

        // Breadth first: root, two children and one grandchild are written in the order root,
        // child, child, grandchild; null entries in a sub-list are skipped.
        while(queue.size() != 0) {
            Folder folder = queue.poll();
            // 更新文件夹信息
            updateFolderContent(folder, shareType);

            List<Folder> subFolders = folder.getSubList();
            if (subFolders == null || subFolders.isEmpty()) {
                continue;
            }
            for (Folder sub : subFolders) {
                if (sub != null) {
                    queue.add(sub);
                }
            }
        }
    }

    private void updateFolderContent(Folder folder, int shareType) {
        String content = folder.getResource().getContent();
        // The share type is set in the stored JSON, for example "shareType":1 becomes
        // "shareType":2; content without the key, or with other spacing, gets it too.
        try {
            JSONObject json = new JSONObject(content);
            json.put("shareType", shareType);
            content = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        folder.getResource().setContent(content);
        ResourceDao.getInstance(appContext).update(folder.getResource());
    }
}
