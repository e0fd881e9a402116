/*
 * Shows each unit as an editable row that can be renamed or deleted. onBindViewHolder pulls the
 * unit at the position, bindUnit sets up the delete button, and bindEditor wires the text field.
 * The field starts unfocusable; a tap makes it focusable, focuses it and opens the keyboard.
 * Gaining focus attaches the watcher that reports each edit, and losing focus detaches it and
 * closes the keyboard. All reports go to the optional UnitEditListener.
 */
package app.course.unit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.list.KeyboardUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class UnitEditAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<UnitCourseItem> items;
    public UnitEditListener listener;

    public UnitEditAdapter(Context context, List<UnitCourseItem> items) {
        this.context = context;
        this.items = items;
    }

    public UnitCourseItem getItem(int location) {
        return items.get(location);
    }

    @Override
    public int getItemCount() {
        // Calls size() directly, so items must be non-null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseUnit unit = getItem(position).getUnit();
        if(holder instanceof EditHolder){
            bindUnit((EditHolder)holder,unit,position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One row layout is used for every view type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teach_course_edit_unit_item, parent, false);
        return new EditHolder(itemView);
    }

    public class EditHolder extends RecyclerView.ViewHolder{
        public EditText labelInput;
        public ImageView deleteButton;
        public ImageView sortButton;
        public ImageView clearButton;
        /**
         * Holds the watcher from the last bind, so rebinding this recycled holder can remove it
         * before the text changes.
         */
        private TextWatcher unitWatcher;

        public EditHolder(View itemView) {
            super(itemView);
            labelInput = itemView.findViewById(R.id.tv_label);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            sortButton = itemView.findViewById(R.id.iv_sort);
            clearButton = itemView.findViewById(R.id.iv_clear);
        }
    }



    private void bindUnit(EditHolder holder, CourseUnit unit,int position) {
        // The sort handle is always hidden. Delete shows only when more than one unit exists, so a
        // single remaining unit cannot be deleted from its row.
        holder.sortButton.setVisibility(View.GONE);
        if (getItemCount() > 1)
            holder.deleteButton.setVisibility(View.VISIBLE);
        else holder.deleteButton.setVisibility(View.GONE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (getListener() != null) getListener().onUnitDeleteClick(unit);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        bindEditor(holder, unit);
    }
    private void bindEditor(EditHolder holder, CourseUnit unit) {
        holder.clearButton.setVisibility(View.GONE);
        // Removing the previous watcher before setText stops the programmatic text load from being
        // reported as a name change.
        if (holder.unitWatcher != null) holder.labelInput.removeTextChangedListener(holder.unitWatcher);
        holder.labelInput.setText(unit.getUnitName());
        /**
         * 1.监听输入，回调给界面层记录已填入内容
         */
        TextWatcher textChangeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full current text is reported after every edit, together with the unit
                // captured at bind time.
                String title = s.toString();
                if (getListener() != null) {
                    getListener().onUnitNameChanged(title,unit);
                }
            }
        };
        // Only stored here; the focus listener below adds the watcher to the field when it gains
        // focus.
        holder.unitWatcher = textChangeWatcher;
        /**
         * 2.点击清除按钮，清空输入内容
         */
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The clear button is visible only while the field has focus, which is when the
                // watcher is attached, so the listener receives an empty name.
                holder.labelInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /**
         * 3.内容输入框单击，显示键盘，获取输入框焦点
         */
        holder.labelInput.setFocusable(false);
        holder.labelInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Focusability is turned back on here because bind turned it off. The caret is
                // moved to the end, after 5 characters for a 5-letter name, before the keyboard
                // opens.
                holder.labelInput.setFocusable(true);
                holder.labelInput.setFocusableInTouchMode(true);
                holder.labelInput.requestFocus();
                holder.labelInput.setSelection(holder.labelInput.length());
                KeyboardUtils.showSoftInput(holder.labelInput);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        /**
         * 4.监听编辑框焦点，有焦点时显示清除按钮
         */
        holder.labelInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Attaching the watcher on focus and detaching it on blur means only edits
                    // made while the field has focus are reported.
                    holder.labelInput.addTextChangedListener(textChangeWatcher);
                    holder.clearButton.setVisibility(View.VISIBLE);
                }else{
                    holder.labelInput.removeTextChangedListener(textChangeWatcher);
                    holder.clearButton.setVisibility(View.GONE);
                    KeyboardUtils.hideSoftInput(holder.labelInput);
                }
            }
        });
    }

    /**
     * onUnitNameChanged fires on every edit with the full text, so it can receive an empty string.
     */
    public interface UnitEditListener{
        void onUnitDeleteClick(CourseUnit unit);
        void onUnitNameChanged(String newTitle,CourseUnit unit);
    }
    private UnitEditListener getListener(){
        return listener;
    }
    public void setListener(UnitEditListener listener){
        this.listener=listener;
    }

}
