package app.core.main.group.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import java.util.ArrayList;
import java.util.List;

import app.group.recyclebin.CourseGroupClassHelper;

/**
 * Lets a teacher pick which class of a course group the topic list shows: a list of the classes
 * at the top of the screen, the selected one drawn in blue. A tap tells the listener; a tap
 * outside the list closes the dialog. A class picked on a search screen started with the request
 * code comes back through {@link #handleActivityResult(Intent)} ("selectClass").
 */
public class ClassSelectDialog<T extends CourseGroupClassItem> extends Dialog {

    public static final String EXTRA_SELECT_CLASS = "selectClass";

    private final List<T> items = new ArrayList<>();
    private T selectedItem;
    private int requestCode;
    private OnItemSelectedListener<T> listener;

    public ClassSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The "all classes" entry (class id -1) of a course; role is the user's role in the course
     * group, which only teachers (role other than 0) get the class choice for.
     */
    public static CourseGroupClassItem createAllClassItem(String courseId, int role) {
        CourseGroupClassItem item = new CourseGroupClassItem();
        item.setClassId(CourseGroupClassHelper.ALL_CLASSES);
        item.setCourseId(courseId);
        item.setName("全部班级");
        item.setbName("全部班级");
        item.setbId(-1);
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0x66000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final List<String> names = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            names.add(item.getName());
            if (selectedItem != null && selectedItem.getClassId() != null
                    && selectedItem.getClassId().equals(item.getClassId())) {
                checked = i;
            }
        }
        final int checkedPosition = checked;
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((android.widget.TextView) view).setTextColor(position == checkedPosition ? 0xFF0099FF : 0xFF333333);
                ((android.widget.TextView) view).setGravity(Gravity.CENTER);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = items.get(position);
                if (listener != null) {
                    listener.onItemSelected(selectedItem);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setSelectedItem(T selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Takes the class a search screen returned and tells the listener as if it was tapped.
     */
    public void handleActivityResult(Intent data) {
        if (data == null) {
            return;
        }
        T item = (T) data.getParcelableExtra(EXTRA_SELECT_CLASS);
        if (item != null) {
            selectedItem = item;
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item);
    }
}
