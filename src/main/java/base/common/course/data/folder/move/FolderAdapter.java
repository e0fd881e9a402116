package base.common.course.data.folder.move;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the course data folders to move into: the folder name, dimmed where the data already
 * sits (the folder moved from, its parent or one of the selected folders), and an arrow that
 * opens the folders inside it.
 */
public class FolderAdapter extends BaseAdapter {

    public interface OnFolderActionListener {
        boolean onOpenFolder(FolderInfo folderInfo);

        boolean isFolderDisabled(FolderInfo folderInfo);

        void onFolderChecked(FolderInfo folderInfo);
    }

    private final Context context;
    private final List<Resource> folders;
    private final long parentFolderId;
    private final long folderId;
    private final int mode;
    private List<Resource> selected = new ArrayList<>();
    private OnFolderActionListener listener;

    public FolderAdapter(Context context, List<Resource> folders, long parentFolderId, long folderId, int mode) {
        this.context = context;
        this.folders = folders;
        this.parentFolderId = parentFolderId;
        this.folderId = folderId;
        this.mode = mode;
    }

    public void setSelected(List<Resource> selected) {
        this.selected = selected == null ? new ArrayList<Resource>() : selected;
    }

    public void setOnFolderActionListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_folder_chooser, parent, false);
        }
        Resource resource = folders.get(position);
        final FolderInfo info = ResourceClassBridge.toFolderInfo(resource);
        TextView nameView = convertView.findViewById(R.id.tv_name);
        ImageView openView = convertView.findViewById(R.id.iv_open);
        nameView.setText(info.getFolderName());
        nameView.setAlpha(isDisabled(info) ? 0.4f : 1f);
        boolean hasChildren = info.getCfid() != -1 && resource.getSubResource() != null
                && !resource.getSubResource().isEmpty();
        openView.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
        openView.setOnClickListener(!hasChildren || listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenFolder(info);
            }
        });
        return convertView;
    }

    /**
     * A move (any mode but 8744, the forward pick) can't go where the data already sits.
     */
    private boolean isDisabled(FolderInfo info) {
        if (listener != null && listener.isFolderDisabled(info)) {
            return true;
        }
        if (mode == 8744) {
            return false;
        }
        if (info.getCfid() == folderId || info.getCfid() == parentFolderId) {
            return true;
        }
        for (Resource resource : selected) {
            if ("100000017".equals(resource.getCataid())
                    && ResourceClassBridge.toFolderInfo(resource).getCfid() == info.getCfid()) {
                return true;
            }
        }
        return false;
    }
}
