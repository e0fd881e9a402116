package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

import app.launch.ResourceHelper;
import app.media.image.ImageLoader2;
import app.util2.StringUtils3;

import java.util.List;

/**
 * 课程资料列表：文件夹行（cataid 100000017）和资料行；资料行可带“相关”入口和选择框
 */
public class CourseResourceDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String FOLDER_CATAID = "100000017";

    public enum ViewType {
        TYPE_FOLDER,
        TYPE_RESOURCE
    }

    public Activity activity;
    public List<Resource> resources;
    public OnItemActionListener itemActionListener;
    // 是否显示选择框（教师引用资料时）
    public boolean selectMode;

    public CourseResourceDataAdapter(Activity activity, List<Resource> resources) {
        this.activity = activity;
        this.resources = resources;
    }

    public void setOnItemActionListener(OnItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        return StringUtils3.isEqual(resources.get(position).getCataid(), FOLDER_CATAID)
                ? ViewType.TYPE_FOLDER.ordinal() : ViewType.TYPE_RESOURCE.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == ViewType.TYPE_FOLDER.ordinal()) {
            return new FolderHolder(inflater.inflate(R.layout.item_course_resource_folder, parent, false));
        }
        return new ResourceHolder(inflater.inflate(R.layout.item_course_resource_data, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Resource resource = resources.get(position);
        if (holder instanceof FolderHolder) {
            FolderInfo folder = ResourceHelper.toFolder(resource);
            ((FolderHolder) holder).nameView.setText(folder == null ? resource.getDataName() : folder.getFolderName());
            return;
        }
        ResourceHolder resourceHolder = (ResourceHolder) holder;
        resourceHolder.nameView.setText(resource.getDataName());
        ImageLoader2.load(activity, resource.getSourceLogo(), resourceHolder.iconView, R.drawable.ic_course_task_resource);
        // The related page is found by the resource key, so it is offered only when there is one.
        resourceHolder.relatedView.setVisibility(StringUtils3.isEmpty(resource.getKey()) ? View.GONE : View.VISIBLE);
        resourceHolder.relatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onShowRelated(resource);
                }
            }
        });
        resourceHolder.selectView.setOnCheckedChangeListener(null);
        resourceHolder.selectView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        resourceHolder.selectView.setChecked(itemActionListener != null && itemActionListener.isSelected(resource));
        resourceHolder.selectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (itemActionListener != null) {
                    itemActionListener.onSelectChanged(isChecked, resource);
                }
            }
        });
    }

    public static class FolderHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public FolderHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_resource_folder_name);
        }
    }

    public static class ResourceHolder extends RecyclerView.ViewHolder {
        public CheckBox selectView;
        public ImageView iconView;
        public TextView nameView;
        public TextView relatedView;

        public ResourceHolder(View itemView) {
            super(itemView);
            selectView = (CheckBox) itemView.findViewById(R.id.cb_resource_select);
            iconView = (ImageView) itemView.findViewById(R.id.iv_resource_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_resource_name);
            relatedView = (TextView) itemView.findViewById(R.id.tv_resource_related);
        }
    }

    public interface OnItemActionListener {
        boolean isSelected(Resource resource);

        void onShowRelated(Resource resource);

        void onSelectChanged(boolean checked, Resource resource);
    }
}
