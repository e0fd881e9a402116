/*
 * Lists chapter items for selection, either as headers with checkable children or, in flat mode,
 * as checkable rows only. Row titles come from the item's resource contents when those are a
 * ResWeb. Selection is held by the SubChapterSelectListener: each bind asks it which rows are
 * checked, and each tap reports the change back. Because getItemViewType reads mode for every
 * position, changing the mode only takes effect once the list is refreshed.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;
import com.elnoren.mobile.resource.ResWeb;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class SelectSubChapterAdapter extends RecyclerView.Adapter{

    public interface SubChapterSelectListener{
        void onItemSelected(SubjectChapterItem item);
        void  onItemUnselected(SubjectChapterItem item);
        boolean isItemSelected(SubjectChapterItem item);
    }

    /**
     * The ordinals serve as view type ids.
     */
    public enum ItemType{
        ITEM_NODE,
        ITEM_SUB
    }

    public final LayoutInflater inflater;
    public ArrayList<SubjectChapterItem> items = new ArrayList<>();
    public Activity activity;

    public SubChapterSelectListener  listener;

    public SelectSubChapterAdapter(Activity activity, ArrayList<SubjectChapterItem> itemList){
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        items = itemList;
    }

    /**
     * 0 shows layer-1 chapters as headers; 1 (flat) makes every item a checkable row.
     */
    public int mode = 0;

    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * Same effect as setListener; both assign the single listener field.
     */
    public void setOnItemSelectListener(SubChapterSelectListener listener){
        this.listener = listener;
    }

    public int selectedIndex = 0;

    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only exactly layer 1 becomes a header, and only in mode 0. In mode 0, a layer-0 or
        // layer-2 item still gets a checkbox row, and in mode 1 every item does.
        if(mode == 0 && items.get(position).getLayer() == 1){
            return  ItemType.ITEM_NODE.ordinal();
        }else{
            return ItemType.ITEM_SUB.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubjectChapterItem item = items.get(position);
        if(holder instanceof SelectNodeViewHolder){
            bindNodeItem((SelectNodeViewHolder) holder,item);
        }else if(holder instanceof  SelectSubItemViewHolder){
            bindSubItem((SelectSubItemViewHolder) holder,item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == ItemType.ITEM_NODE.ordinal()){
            View v = inflater.inflate(R.layout.item_select_subchapter_node,viewGroup,false);
            return new SelectNodeViewHolder(v);
        }else{
            View v = inflater.inflate(R.layout.item_select_subchapter,viewGroup,false);
            return new SelectSubItemViewHolder(v);
        }
    }

    private void bindSubItem(final SelectSubItemViewHolder holder, final SubjectChapterItem item){
        // Cleared before setChecked below, so a checked-change listener left on a recycled view
        // does not fire.
        holder.checkBox.setOnCheckedChangeListener(null);
        Object obj = item.getResource().getContents();
        // If the contents are not a ResWeb, the title view is not touched.
        if(obj instanceof ResWeb){
            ResWeb webRes = (ResWeb) obj;
            holder.titleView.setText(webRes.getResTitle());
        }

        holder.checkBox.setVisibility(View.VISIBLE);
        // Visibility, enabled state and button drawable are set on every bind, so recycled views
        // always come back checkable.
        holder.checkBox.setEnabled(true);
        // Without a listener, the checkbox keeps its recycled state.
        if(listener != null){
            if(listener.isItemSelected(item)){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
        }

        holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The old checkbox state decides the callback: unchecked becomes checked and
                // reports onItemSelected, while checked becomes unchecked and reports
                // onItemUnselected.
                boolean oldCheckState =  holder.checkBox.isChecked();
                holder.checkBox.setChecked(!oldCheckState);
                if(!oldCheckState){
                    listener.onItemSelected(item);
                }else{
                    listener.onItemUnselected(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Headers only take the ResWeb title; they have no checkbox or click handler.
     */
    private void bindNodeItem(SelectNodeViewHolder holder,SubjectChapterItem item){
        Object obj = item.getResource().getContents();
        if(obj instanceof ResWeb){
            ResWeb webRes = (ResWeb) obj;
            holder.titleView.setText(webRes.getResTitle());
        }
    }

    public class SelectSubItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;
        public View container;

        public SelectSubItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            titleView= itemView.findViewById(R.id.tvTitle);
            checkBox = itemView.findViewById(R.id.cb_checked);
        }
    }

    public class SelectNodeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public SelectNodeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }

    public void setListener(SubChapterSelectListener listener){
        this.listener = listener;
    }
}
