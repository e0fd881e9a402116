package app.launch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import app.cloud.audio.ResourceNames;
import app.util2.StringUtils3;

import java.util.List;

/**
 * Rows of the subject list: folders (cataid 100000017) with the folder icon, subjects with the
 * subject icon, each with its title and a mark when pinned (topsign 1).
 */
public class ResSubjectAdapter extends RecyclerView.Adapter<ResSubjectAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<Resource> resources;

    public ResSubjectAdapter(Context context, List<Resource> resources) {
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    /**
     * The resource at position, or null outside the list.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= resources.size()) {
            return null;
        }
        return resources.get(position);
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_res_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Resource resource = resources.get(position);
        if (StringUtils3.isEqual(resource.getCataid(), ResourceCache2.FOLDER_CATAID)) {
            holder.logo.setImageResource(R.drawable.ic_note_book_folder);
        } else {
            holder.logo.setImageResource(R.drawable.ic_resource_topic_40dp);
        }
        holder.title.setText(ResourceNames.resolveTitle(resource));
        holder.top.setVisibility(resource.getTopsign() == 1 ? View.VISIBLE : View.GONE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView title;
        TextView top;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.iv_subject_logo);
            title = itemView.findViewById(R.id.tv_subject_title);
            top = itemView.findViewById(R.id.tv_subject_top);
        }
    }
}
