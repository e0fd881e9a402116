/*
 * RecyclerView adapter that shows a list of units, each with a name and an optional account-id
 * line. The first row is styled as the default unit: its badge shows and its divider hides. Every
 * later row shows the divider instead. The adapter has one view type, and onCreateViewHolder
 * always returns UnitViewHolder, which onBindViewHolder casts back to reach the cached views.
 */
package app.invitecode;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.personalInfo.UnitItem;

import app.util2.StringUtils3;

import java.util.List;

public class UnitAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * The caller's list is kept as given, so changes to it reach the screen only after a
     * RecyclerView notify call.
     */
    public List<UnitItem> units;

    public UnitAdapter(Context context, List<UnitItem> units) {
        this.context = context;
        this.units = units;
    }

    public Object getItem(int position) {
        // Returns null for a null or empty list. For other lists the position is passed straight
        // to List.get.
        if(units == null || units.isEmpty() ) {
            return  null;
        }
        return  units.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return  units==null?0:units.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only UnitViewHolder.
        UnitViewHolder unitViewHolder = (UnitViewHolder)holder;
        UnitItem unitItem = units.get(position);
        Resources res = context.getResources();
        unitViewHolder.getNameView().setText(unitItem.getUnitname());
        String s_IdLabel = res.getString(R.string.persioninfo_OrganizationID_label);

        // With an empty uname the id line is hidden. Otherwise the localized label is prefixed,
        // and the line is made visible again, since recycled rows may have hidden it.
        if(StringUtils3.isEmpty(unitItem.getUname())) {
            unitViewHolder.getAccountIdView().setVisibility(View.GONE);
        } else {
            unitViewHolder.getAccountIdView().setText(s_IdLabel + unitItem.getUname());
            unitViewHolder.getAccountIdView().setVisibility(View.VISIBLE);
        }

        // Both branches set both views because holders are recycled; a holder reused from row 0
        // would otherwise keep the badge at a later position.
        if (position == 0) {// 设置默认单位样式显示
            unitViewHolder.getDisplayUnitView().setVisibility(View.VISIBLE);
            unitViewHolder.getDividerView().setVisibility(View.GONE);
        } else {
            unitViewHolder.getDisplayUnitView().setVisibility(View.GONE);
            unitViewHolder.getDividerView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_person_unit, parent, false);
        return  new UnitViewHolder(view);
    }

    /**
     * Divider and delete ids come from the com.gartetor R class, not the app's own R.
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView accountIdView;
        private TextView displayUnitView;
        private View dividerView;
        private TextView deleteView;

        public UnitViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvUnitName);
            displayUnitView = itemView.findViewById(R.id.tv_display_unit);
            accountIdView = itemView.findViewById(R.id.tvAccountID);
            dividerView = itemView.findViewById(com.gartetor.R.id.line);
            deleteView = itemView.findViewById(com.gartetor.R.id.delete);
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getAccountIdView() {
            return accountIdView;
        }

        public TextView getDisplayUnitView() {
            return displayUnitView;
        }

        public View getDividerView() {
            return dividerView;
        }

    }
}
