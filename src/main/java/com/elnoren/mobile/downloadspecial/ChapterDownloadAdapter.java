/*
 * Shows a chapter tree as a flat RecyclerView list. Items at layer 0 or 1 render as plain title
 * headers, and deeper items render as rows that show either a download status or a checkbox.
 * Selection is not stored here: each bind asks the ChapterActionListener whether a row is
 * selected, and clicks report changes back through it. The batchMode flag decides between the two
 * row looks. Binding a sub row can also mark its bean as downloaded, so the bean list is changed
 * while it is displayed.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.FileSizeUtils;

import java.util.ArrayList;

public class ChapterDownloadAdapter extends RecyclerView.Adapter{

    /**
     * Callbacks supplied by the owner. The selection state lives behind isItemSelected, which
     * every sub-row bind queries to set its checkbox.
     */
    public interface ChapterActionListener{
        void onItemSelected(ChildrenBean item);
        void  onItemUnselected(ChildrenBean item);
        void onDownloadRequested(ChildrenBean bean);
        boolean isItemSelected(ChildrenBean item);
    }

    /**
     * Passed to RecyclerView as their ordinals, so the order of these constants is what
     * getItemViewType and onCreateViewHolder compare.
     */
    public enum ItemType{
        ITEM_NODE,
        ITEM_SUB
    }

    public final LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list by reference, so later changes to that
     * list show up here; a null list yields zero rows.
     */
    public ArrayList<ChildrenBean> items = new ArrayList<>();
    public Activity activity;
    /**
     * When true, every sub row shows a checkbox, even if it has a task or is already marked
     * downloaded.
     */
    public boolean batchMode = false;

    public ChapterActionListener  listener;

    public ChapterDownloadAdapter(Activity activity,ArrayList<ChildrenBean> itemList){
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        items = itemList;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Layer 0 or 1 becomes a header node, and layer 2 or deeper becomes a sub row; for
        // example, layer 2 gives ITEM_SUB.
        if(items.get(position).getLayer() <= 1){
            return  ItemType.ITEM_NODE.ordinal();
        }else{
            return ItemType.ITEM_SUB.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildrenBean bean = items.get(position);
        if(holder instanceof ChapterNodeViewHolder){
            bindNodeItem((ChapterNodeViewHolder) holder,bean);
        }else if(holder instanceof  ChapterSubItemViewHolder){
            ChapterSubItemViewHolder  subItemViewHolder = (ChapterSubItemViewHolder) holder;
            // A recycled holder may still carry the other row look, so visibility, text style and
            // the checkbox listener are restored before bindSubItem changes them.
            resetSubItem(subItemViewHolder);
            bindSubItem(subItemViewHolder,bean);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == ItemType.ITEM_NODE.ordinal()){
            View v = inflater.inflate(R.layout.item_select_subchapter_node,viewGroup,false);
            return new ChapterNodeViewHolder(v);
        }else{
            View v = inflater.inflate(R.layout.item_chapterdownload,viewGroup,false);
            return new ChapterSubItemViewHolder(v);
        }
    }

    private void  resetSubItem(ChapterSubItemViewHolder holder){
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.expandIcon.setVisibility(View.GONE);
        // Cleared before bindSubItem calls setChecked, so no listener left on a recycled view
        // fires while the bound state is applied.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.titleView.setTextSize(16);
        // Text size and colour are set again on every bind so a reused row never keeps a style
        // applied elsewhere.
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.select_res_chapter_content_color));
    }

    private void bindSubItem(final ChapterSubItemViewHolder holder, final ChildrenBean bean){
        holder.titleView.setText(bean.getName());
        DownloadTask task = bean.getTask();
        // Outside batch mode, an existing task shows its state text instead of the size and flags
        // the bean as downloaded, which the check below then reads.
        if(task !=null && !batchMode){
            String statusText = getStatusText(task,bean.getPackSize());
            holder.sizeView.setText(statusText);
            bean.setDownload(true);
        }else{
            holder.sizeView.setText(FileSizeUtils.formatSize(bean.getPackSize()));
        }

        // Outside batch mode, downloaded rows lose their click handler and checkbox and show the
        // expand icon instead.
        if(!batchMode && bean.isDownload()){
            holder.container.setOnClickListener(null);
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }else{
            holder.expandIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);

            // With no listener, the checkbox keeps whatever checked state the recycled view had.
            if(listener != null){
                if(listener.isItemSelected(bean)){
                    holder.checkBox.setChecked(true);
                }else{
                    holder.checkBox.setChecked(false);
                }
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // 不在多选模式且没有下载地址时，直接选中
                    if(!batchMode && TextUtils.isEmpty(bean.getDownUrl())){
                        listener.onItemSelected(bean);
                    }else{
                        // The checkbox itself holds the toggle: its old state decides whether the
                        // listener hears select or unselect.
                        boolean oldCheckState =  holder.checkBox.isChecked();
                        holder.checkBox.setChecked(!oldCheckState);
                        if(!oldCheckState){
                            listener.onItemSelected(bean);
                        }else{
                            listener.onItemUnselected(bean);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * INITIALIZE and PAUSE map to the same waiting string, and DOWNLOADING maps to its own string;
     * any other state falls back to the formatted pack size.
     */
    private String getStatusText(DownloadTask task,long packSize){
        DownloadState state = task.getDownloadState();
        switch (state){
            case INITIALIZE:
               return activity.getString(R.string.downloadres_chapterDownload_waitdownload);
            case DOWNLOADING:
                return activity.getString(R.string.downloadres_chapterDownload_downloadding);
            case PAUSE:
                return activity.getString(R.string.downloadres_chapterDownload_waitdownload);
            default:
                return FileSizeUtils.formatSize(packSize);
        }
    }

    /**
     * Header rows only show the name and have no click or selection handling.
     */
    private void bindNodeItem(ChapterNodeViewHolder holder,ChildrenBean bean){
        holder.titleView.setText(bean.getName());
    }

    public class ChapterSubItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;
        public View container;
        public ImageView expandIcon;
        public RelativeLayout rootLayout;
        public TextView sizeView;

        public ChapterSubItemViewHolder(View itemView) {
            super(itemView);
            titleView= itemView.findViewById(R.id.tvTitle);
            checkBox = itemView.findViewById(R.id.cb_checked);
            container  = itemView.findViewById(R.id.llContainer);
            expandIcon = itemView.findViewById(R.id.ivShowEnable);
            rootLayout = itemView.findViewById(R.id.rlContainer);
            sizeView = itemView.findViewById(R.id.tvPacketSize);
        }
    }

    public class ChapterNodeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ChapterNodeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }

    public void setListener(ChapterActionListener listener){
        this.listener = listener;
    }

    /**
     * This only stores the flag; rows already on screen keep their look until they are rebound.
     */
    public void setBatchMode(boolean mode){
        batchMode = mode;
    }
}
