/*
 * Shows a list of Clazz entries as rows with a name, a student-count line and a checkbox. A
 * checkbox is checked when the row's clazz id also appears in a separate selected list. Rows are
 * inflated once per view holder and filled on each bind. A row tap is passed to an optional
 * listener with the position and the clazz. Selection is worked out afresh on each bind, so
 * changes to the selected list only show after the rows are rebound, for example after
 * notifyDataSetChanged.
 */
package app.classtask;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.List;

public class ClazzSelectAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Clazz> clazzes;
    private Context context;
    private boolean multiSelect;
    private List<Clazz> selectedClazzes;
    private OnClazzClickListener clickListener;

    public ClazzSelectAdapter2(Context context, List<Clazz> clazzes, List<Clazz> selectedClazzes) {
        this.context=context;
        this.clazzes = clazzes;
        this.selectedClazzes = selectedClazzes;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows zero rows instead of failing.
        return clazzes==null?0:clazzes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClazzViewHolder clazzViewHolder=(ClazzViewHolder)holder;
        Clazz clazz = clazzes.get(position);
        clazzViewHolder.nameView.setText(clazz.name);
        // The count is appended straight after the localized tag text with nothing between them;
        // for example, a count of 30 gives the tag followed by "30".
        String content = context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount;
        clazzViewHolder.contentView.setText(content);
        boolean isSelected=isSelected(clazz);
        clazzViewHolder.checkBox.setChecked(isSelected);
        // Each bind replaces the listener on this possibly recycled row and captures this bind's
        // position. clickListener is read only at tap time, so a listener set after binding still
        // receives clicks.
        clazzViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onClazzClick(position,clazz);
                }
            }
        });
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_select_clazz, null);
        return new ClazzViewHolder(itemView);
    }

    /**
     * Compares ids, not object identity, so a different Clazz instance with the same id counts as
     * selected; it is a linear scan on every bind.
     */
    private boolean isSelected(Clazz clazz){
        if(selectedClazzes==null){return false;}
        for(Clazz sClazz:selectedClazzes){
            if(sClazz.id.equals(clazz.id)){
                return true;
            }
        }
        return false;
    }
    /**
     * Looks up the three child views once per inflated row, so binding only sets values.
     */
    private class ClazzViewHolder extends RecyclerView.ViewHolder{
        private CheckBox checkBox;
        private TextView nameView;
        private TextView contentView;

        public ClazzViewHolder(View itemView) {
            super(itemView);
            checkBox=itemView.findViewById(R.id.cbSelected);
            nameView=itemView.findViewById(R.id.tvName);
            contentView=itemView.findViewById(R.id.tv_content);
        }
    }
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setClickListener(OnClazzClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the tapped row's position as it was when the row was bound, together with its
     * clazz.
     */
    public interface OnClazzClickListener{
        void onClazzClick(int position,Clazz clazz);
    }
}
