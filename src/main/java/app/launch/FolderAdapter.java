package app.launch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Rows of the resource folders to choose from: the folder name, dimmed when it cannot be chosen,
 * and an arrow to open the folders inside it.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private Context context;
    private List<Resource> folders;
    private AdapterListener listener;

    public FolderAdapter(Context context, List<Resource> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public Resource getItem(int position) {
        return folders.get(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_resource_folder_chooser, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        final Resource resource = getItem(position);
        FolderInfo folderInfo = resource.getContents() instanceof FolderInfo ? (FolderInfo) resource.getContents() : null;
        holder.nameView.setText(folderInfo == null ? "" : folderInfo.getFolderName());
        boolean disabled = listener != null && listener.isDisabled(resource);
        holder.nameView.setAlpha(disabled ? 0.4f : 1f);
        if (listener != null && listener.hasChildFolders(resource)) {
            holder.openView.setVisibility(View.VISIBLE);
            holder.openView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOpenFolder(resource);
                }
            });
        } else {
            holder.openView.setVisibility(View.GONE);
            holder.openView.setOnClickListener(null);
        }
    }

    public interface AdapterListener {
        boolean hasChildFolders(Resource resource);

        boolean isDisabled(Resource resource);

        void onOpenFolder(Resource resource);
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView openView;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            openView = itemView.findViewById(R.id.iv_open);
        }
    }
}
