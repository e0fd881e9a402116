/*
 * Turns stored recent rows into the JSON array that the upload request sends. It runs on
 * TaskExecutor. Each row's resource JSON is parsed and copied into an upload item, together with
 * the row's top sign and user id. The list passed in is filled in place and then serialized.
 */
package app.resource.sync;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.recent.RecentResourceUploadItem;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.task.BackgroundTask;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UploadItemBuilder implements BackgroundTask<String> {

    public final SyncTask syncTask;
    /**
     * Raw types are used. logs holds ResourceLog rows, and items collects RecentResourceUploadItem
     * objects.
     */
    public final ArrayList logs;
    public final List items;

    public UploadItemBuilder(SyncTask syncTask, ArrayList disk, List memory) {
        this.syncTask = syncTask;
        this.logs = disk;
        this.items = memory;
    }

    @Override
    public String doInBackground() {
        for (int i = 0, count = logs.size(); i < count; ++i) {
            ResourceLog log = (ResourceLog) logs.get(i);
            if (log != null) {
                Resource resource = GsonProvider.getGson().fromJson(log.getResourceJson(), Resource.class);
                if (resource != null) {
                    RecentResourceUploadItem uploadItem = new RecentResourceUploadItem();
                    uploadItem.setCataid(resource.getCataid());
                    // For this cataid the key is the bbsid of the Group parsed from the content. A
                    // row whose content is empty, or does not parse to a Group, is left out.
                    if (StringUtils3.isEqual(resource.getCataid(), "100000013")) {
                        String content = resource.getContent();
                        if (StringUtils3.isEmpty(content)) continue;
                        Group group = GsonProvider.getGson().fromJson(content, Group.class);
                        if (group == null) continue;
                        uploadItem.setKey(group.getBbsid());
                    } else {
                        uploadItem.setKey(resource.getKey());
                    }
                    uploadItem.setCataName(resource.getCataName());
                    uploadItem.setContent(resource.getContent());
                    uploadItem.setTopsign(log.getTopSign());
                    uploadItem.setUid(log.getUserId());
                    items.add(uploadItem);
                }
            }
        }
        // Serializes every item collected, which gives "[]" when no row qualified.
        return GsonProvider.getGson().toJson(items);
    }

}
