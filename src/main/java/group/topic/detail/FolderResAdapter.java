/*
 * Shows folder resources as list rows that can slide to reveal edit and delete options. getView
 * inflates a new row or reuses a recycled one, and keeps the row's child views in a
 * FolderViewHolder stored as the view tag. It then fills in the folder name from ResourceHelper
 * and sets up the options according to the editable flag. Taps on an option go to the
 * FolderActionListener given through setListener. On every bind, adjustSwipeMargin moves the
 * options area past the row's right edge.
 */
package group.topic.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.widget.ViewSwipeListItem;

import app.launch.ResourceHelper;

import java.util.List;

public class FolderResAdapter extends ArrayAdapter<Resource> {
    /**
     * Read on every bind, so rows already on screen only change after setEditable once the list is
     * redrawn and their rows are bound again.
     */
    public boolean editable = true;
    public Context context;
    public LayoutInflater inflater;
    /**
     * The same list reference is handed to ArrayAdapter in the constructor, so getView and the
     * inherited count read the same data.
     */
    public List<Resource> resources;
    public FolderActionListener listener;

    public FolderResAdapter(Context context, List<Resource> foldersList) {
        super(context, R.layout.item_group_res_folder_item, foldersList);
        this.context = context;
        this.resources = foldersList;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup par) {
        View view = convertView;
        FolderViewHolder holder;
        // A null convertView means no recycled row is available. The child views are looked up
        // only in this case, and later binds read them back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_group_res_folder_item, par, false);
            holder = new FolderViewHolder();
            holder.itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);
            holder.icon = (ImageView) view.findViewById(com.gartetor.R.id.ivIcon);
            holder.folderName = (TextView) view.findViewById(R.id.tvFolderName);
            holder.optionsLayout = (LinearLayout) view.findViewById(R.id.ll_options);
            holder.editOption = (TextView) view.findViewById(R.id.tv_option1);
            holder.deleteOption = (TextView) view.findViewById(com.gartetor.R.id.tv_option2);

            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        final Resource resource = resources.get(position);

        bindFolderName(holder,resource);
        bindActions(view, holder, resource);

        return view;
    }

    public class FolderViewHolder {
        public LinearLayout itemContainer;
        public ImageView icon;
        public TextView folderName;
        public LinearLayout optionsLayout;
        public TextView editOption;
        public TextView deleteOption;

        public FolderViewHolder() {
        }
    }

    private void bindFolderName(FolderViewHolder holder,Resource resource){
        holder.folderName.setText(ResourceHelper.getFolder(resource).getFolderName());
    }

    private void bindActions(View view, FolderViewHolder holder, final Resource resource) {
        // Both branches set visibility and slideability explicitly because rows are recycled.
        // Without that, a view last bound in the other mode would keep its old options and swipe
        // state.
        if (editable) {
            holder.editOption.setVisibility(View.VISIBLE);
            holder.editOption.setText(context.getResources().getString(R.string.grouplist_Edit));
            // Each bind replaces the click listener, so a recycled row reports the resource it now
            // shows, not the one it was created for. The listener field is read only at click
            // time, so setListener has to be called before the user taps.
            holder.editOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEdit(resource);
                }
            });
            setItemSlideable(view,true);

            holder.deleteOption.setVisibility(View.VISIBLE);
            holder.deleteOption.setText(context.getResources().getString(R.string.grouplist_Delete));
            holder.deleteOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(resource);
                }
            });
            setItemSlideable(view,true);

        } else {
            holder.editOption.setVisibility(View.GONE);
            holder.deleteOption.setVisibility(View.GONE);
            setItemSlideable(view,false);
        }

        //调整滑动项间距
        adjustSwipeMargin(holder);
    }

    /**
     * Measures the options layout with no size limits to get its natural width. It then gives the
     * item container a right margin of minus that width, so the container extends past the
     * parent's right edge by exactly that width. For example, options that measure 180 px give
     * rightMargin = -180.
     */
    private void adjustSwipeMargin(FolderViewHolder holder){
        // 测量布局的宽度
        int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(specWidth, specHeight);
        int width = holder.optionsLayout.getMeasuredWidth();
        // 获取布局参数
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        // 设置右边距为负值
        params.rightMargin = -width;
        holder.itemContainer.setLayoutParams(params);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Only a row whose root view is a ViewSwipeListItem can be toggled; for any other root view
     * the call does nothing.
     */
    private void setItemSlideable(View view,boolean enable) {
        if (ViewSwipeListItem.class.isInstance(view)) {
            ((ViewSwipeListItem) view).setSlideable(enable);
        }
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    public interface FolderActionListener {
        void onEdit(Resource resource);

        void onDelete(Resource resource);
    }
}
