/*
 * Shows a list of Resource folders to choose from, converting each one to FolderInfo to get its
 * name. Rows are recycled through a holder kept in the view tag. Each bind shows either an enter
 * button or a right tag, depending on whether the folder has sub-resources. Tapping enter passes
 * that row's Resource to the listener given to setListener, so setListener must be called before
 * any enter button can be tapped.
 */
package group.topic.detail;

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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class FolderSelectAdapter extends BaseAdapter {
    public Context context;
    public FolderSelectListener listener;
    public List<Resource> resources;
    public LayoutInflater inflater;

    /**
     * The list must not be null, because getCount and getItem use it without a check.
     */
    public FolderSelectAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createFolderView(position, convertView);
    }

    private View createFolderView(int position, View convertView) {
        FolderSelectViewHolder viewHolder;
        // Only new rows are inflated; a recycled row reuses the holder from its tag and is just
        // rebound, so bindFolder has to set every state that can differ between folders.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_resource_folder_forselect_groupres, null);
            viewHolder = new FolderSelectViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(com.gartetor.R.id.ivIcon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.rightTagView = convertView.findViewById(R.id.ivRightTag);
            viewHolder.enterView = convertView.findViewById(R.id.tvEnter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderSelectViewHolder) convertView.getTag();
        }
        bindFolder(viewHolder, getItem(position));
        return convertView;
    }

    private void bindFolder(final FolderSelectViewHolder viewHolder, final Resource folder) {
        final FolderInfo folderInfo = ResourceClassBridge.toFolderInfo(folder);
        viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        viewHolder.nameView.setText(folderInfo.getFolderName());
        viewHolder.iconView.setVisibility(View.VISIBLE);
        viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A new listener is attached on each bind, so a recycled row reports the folder now at its
        // position, not the one it showed before.
        viewHolder.enterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onFolderSelected(folder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A folder with a null or empty sub-resource list hides the enter button and shows the
        // right tag; a folder with at least one sub-resource does the reverse.
        if (folder.getSubResource() == null || folder.getSubResource().isEmpty()) {
            viewHolder.enterView.setVisibility(View.GONE);
            viewHolder.rightTagView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.enterView.setVisibility(View.VISIBLE);
            viewHolder.rightTagView.setVisibility(View.GONE);
        }
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    public static class FolderSelectViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView rightTagView;
        public TextView enterView;
    }

    /**
     * Receives the Resource whose enter button was tapped.
     */
    public interface FolderSelectListener {
        void onFolderSelected(Resource resource);
    }
}
