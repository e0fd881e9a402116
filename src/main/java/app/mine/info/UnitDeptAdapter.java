/*
 * Adapter that shows each UnitDept as a row with a unit name, an optional department line and an
 * optional multi-line class list. It keeps the caller's list object itself, and replaceItems
 * changes that same list in place.
 */
package app.mine.info;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.mine.UnitDept;

import app.base2.util.StringUtils2;

import java.util.List;

public class UnitDeptAdapter extends RecyclerView.Adapter<UnitDeptAdapter.UnitDeptViewHolder> {

    /**
     * Same list object the caller passed in, so changes on either side show up in both.
     */
    public List<UnitDept> units;

    public UnitDeptAdapter(List<UnitDept> units) {
        this.units = units;
    }

    @Override
    public void onBindViewHolder(@NonNull UnitDeptViewHolder holder, int position) {
        // Type 1 takes its name from Unit's schoolname and any other type from UserUnitItem's
        // name; a missing object leaves the name null.
        final UnitDept unitDept = getItem(position);

        String unitName = null;
        if (unitDept.getType() == 1) {
            Unit unit = unitDept.getUnit();
            if (unit != null) {
                unitName = unit.getSchoolname();
            }
        } else {
            UserUnitItem item = unitDept.getUserUnit();
            if (item != null) {
                unitName = item.getName();
            }
        }
        holder.unitNameView.setText(unitName);

        DeptDesc deptDesc = unitDept.getDept();
        if (deptDesc != null) {
            holder.deptView.setText(deptDesc.getDeptDesc());
            holder.deptView.setVisibility(View.VISIBLE);
        } else {
            holder.deptView.setVisibility(View.GONE);
        }

        // The class line is hidden first so that a recycled holder does not keep the previous
        // row's text; it is shown again only if content is built.
        holder.clazzView.setVisibility(View.GONE);
        List<UserUnitClass> classes = unitDept.getClazzList();
        if (classes != null && !classes.isEmpty()) {
            StringBuilder clazzContent = new StringBuilder();
            for (UserUnitClass c : classes) {
                // A separator is added only once the builder is non-empty. First class with group
                // names "A","B","C" gives "A\B\C"; with the first name empty it gives "B\C". Each
                // later class starts with a newline and always has both backslashes.
                clazzContent.append(clazzContent.length() > 0 ? "\n" : "")
                        .append(!StringUtils2.isEmpty(c.getGroup1Name()) ? c.getGroup1Name() : "")
                        .append(clazzContent.length() > 0 ? "\\" : "")
                        .append(!StringUtils2.isEmpty(c.getGroup2Name()) ? c.getGroup2Name() : "")
                        .append(clazzContent.length() > 0 ? "\\" : "")
                        .append(!StringUtils2.isEmpty(c.getGroup3Name()) ? c.getGroup3Name() : "");
            }

            // If every class has empty group names, the builder stays empty and the line stays
            // hidden.
            if (clazzContent.length() > 0) {
                holder.clazzView.setText(clazzContent.toString());
                holder.clazzView.setVisibility(View.VISIBLE);
            }
        }
    }

    public UnitDept getItem(int index) {
        // Throws on a null list or an out-of-range index; getItemCount returns 0 for a null list,
        // so binding does not reach this in that case.
        return units.get(index);
    }

    @Override
    public int getItemCount() {
        return units != null ? units.size() : 0;
    }

    @NonNull
    @Override
    public UnitDeptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unit_dept, parent, false);
        return new UnitDeptViewHolder(v);
    }

    public void replaceItems(List<UnitDept> items) {
        // Needs a non-null, mutable list, and it changes the caller's list too. It sends no notify
        // call itself, so the RecyclerView redraws only after a notify made elsewhere.
        units.clear();
        units.addAll(items);
    }

    /**
     * Looks up the three text views once per inflated row so that binding does not search the view
     * tree again.
     */
    public static class UnitDeptViewHolder extends RecyclerView.ViewHolder {

        public TextView unitNameView;
        public TextView deptView;
        public TextView clazzView;

        public UnitDeptViewHolder(View itemView) {
            super(itemView);

            unitNameView = itemView.findViewById(R.id.tv_unit);
            deptView = itemView.findViewById(R.id.tv_dept);
            clazzView = itemView.findViewById(R.id.tv_clazz);
        }
    }
}
