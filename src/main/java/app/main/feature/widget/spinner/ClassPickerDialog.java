package app.main.feature.widget.spinner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.webapp.jsprotocal.SpinnerMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one class from a list at the top of the screen, the selected one drawn in
 * blue; with search shown, a box above the list keeps the classes whose name holds its text. A
 * tap tells the listener; a tap outside the list closes the dialog. A class that a screen started
 * with the request code returns ("selectClass") comes back through handleActivityResult.
 */
public class ClassPickerDialog<T extends SpinnerMenu.SpinnerChild> extends Dialog {

    public static final String EXTRA_SELECT_CLASS = "selectClass";

    private final List<T> items = new ArrayList<>();
    private final List<T> shown = new ArrayList<>();
    private T selected;
    private int requestCode;
    private boolean showSearch;
    private String searchHint;
    private OnClassSelectListener<T> listener;

    public ClassPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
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
        final ArrayAdapter<T> adapter = new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                T item = getItem(position);
                view.setText(item.getMenu());
                boolean checked = selected != null && selected.getbId() == item.getbId();
                view.setTextColor(checked ? 0xFF0099FF : 0xFF333333);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        };
        if (showSearch) {
            EditText search = new EditText(getContext());
            search.setBackgroundColor(Color.WHITE);
            search.setHint(searchHint);
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    filter(s.toString());
                    adapter.notifyDataSetChanged();
                }
            });
            root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        filter("");
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(shown.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void filter(String text) {
        shown.clear();
        for (T item : items) {
            if (text.isEmpty() || (item.getMenu() != null && item.getMenu().contains(text))) {
                shown.add(item);
            }
        }
    }

    private void select(T item) {
        selected = item;
        if (listener != null) {
            listener.onChildSelected(item);
        }
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setSelected(T selected) {
        this.selected = selected;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }

    public void setOnSelectListener(OnClassSelectListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Takes the class a screen returned and tells the listener as if it was tapped.
     */
    public void handleActivityResult(Intent data) {
        if (data != null && data.getSerializableExtra(EXTRA_SELECT_CLASS) != null) {
            select((T) data.getSerializableExtra(EXTRA_SELECT_CLASS));
        }
    }

    public interface OnClassSelectListener<T> {
        void onChildSelected(T child);
    }
}
