package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.CommModuleSetupBean;

import java.util.List;

/**
 * The community's modules, each with its name and whether it is open; a tap asks to switch it.
 */
public class CommModuleSetupAdapter extends RecyclerView.Adapter<CommModuleSetupAdapter.ModuleViewHolder> {

    public interface OnModuleCheckedListener {
        void onModuleClick(CommModuleSetupBean bean);
    }

    public final Context context;
    public final List<CommModuleSetupBean> modules;
    public OnModuleCheckedListener listener;

    public CommModuleSetupAdapter(Context context, List<CommModuleSetupBean> modules) {
        this.context = context;
        this.modules = modules;
    }

    public void setListener(OnModuleCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comm_module_setup, parent, false);
        return new ModuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        final CommModuleSetupBean bean = modules.get(position);
        holder.nameView.setText(bean.getShowName());
        holder.openBox.setChecked(bean.getOpen() == 1);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onModuleClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modules == null ? 0 : modules.size();
    }

    public static class ModuleViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public CheckBox openBox;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_module_name);
            openBox = itemView.findViewById(R.id.cb_module_open);
        }
    }
}
