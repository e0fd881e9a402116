/*
 * Shows a list of Subject rows from a DataSource2, followed by a load-more footer. View type -3
 * creates a holder around footerView, and every other type creates a subject row inflated from a
 * layout. onBindViewHolder fills only rows of type -1, through bindSubject, and leaves the footer
 * as it is. Tapping a row passes its holder to clickListener.
 */
package app.group.dynamic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.recyclerview.LoadMoreFooterView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.mine.info.WrapContentViewHolder;
import app.util2.CommonUtils2;

import d.g.result.DataSource2;

import widget.loadmore.ViewHolderBinder;

public class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public DataSource2 dataSource;

    public LoadMoreFooterView footerView;

    public ViewHolderBinder clickListener;

    public SubjectAdapter(DataSource2 dataSource) {
        this.dataSource = dataSource;
    }

    public LoadMoreFooterView getFooterView() {
        return footerView;
    }

    @Override
    public int getItemCount() {
        // A null data source shows as an empty list.
        return dataSource != null ? dataSource.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getEnd(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the data source, not from the holder; only -1 rows are cast
        // to Subject and bound.
        int viewType = dataSource.getEnd(position);
        if (viewType == -1) {
            Subject item = (Subject) dataSource.get(position);
            bindSubject((SubjectItemHolder) holder, item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -3) {
            return new WrapContentViewHolder(footerView);
        } else {
            return new SubjectItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_info_dynamic_subject, parent, false));
        }
    }

    public void setFooterView(LoadMoreFooterView footerView) {
        this.footerView = footerView;
    }

    public static class SubjectItemHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView contentView;

        public SubjectItemHolder(@NonNull View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused on every bind.
            coverView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }

    private void bindSubject(final SubjectItemHolder holder, Subject item) {
        // Loads the cover URL into coverView through CommonUtils2, with ic_resource_default given
        // as the default drawable.
        CommonUtils2.loadImage(holder.itemView.getContext(),
                item.getCoverUrl(),
                holder.coverView,
                com.gartetor.R.drawable.ic_resource_default);
        holder.titleView.setText(item.getName());
        holder.contentView.setText(item.getAuthor());
        // A new listener is set on every bind, replacing the one left from the view's previous
        // row. clickListener must be set before a row is tapped, and it receives the holder, not
        // the Subject.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                clickListener.onBind(holder);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setClickListener(ViewHolderBinder clickListener) {
        this.clickListener = clickListener;
    }

}
