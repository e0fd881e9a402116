package app.common.mobile.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lets the user pick one of a list of options and confirm it; the confirm listener
 * reads the choice with getSelection.
 */
public class OptionPickerDialog extends Dialog {

    private final ListView listView;
    private int selection;

    private OptionPickerDialog(Context context, String title, List<String> options, int selection,
                               final View.OnClickListener confirmListener) {
        super(context);
        setTitle(title);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, options));
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = listView.getCheckedItemPosition();
                if (checked != ListView.INVALID_POSITION) {
                    OptionPickerDialog.this.selection = checked;
                }
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        content.addView(confirmButton);
        setContentView(content);
        setSelection(selection);
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        listView.setItemChecked(selection, true);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private List<String> options = new ArrayList<>();
        private int selection;
        private View.OnClickListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOptions(List<String> options) {
            this.options = options;
            return this;
        }

        public Builder setSelection(int selection) {
            this.selection = selection;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public OptionPickerDialog build() {
            return new OptionPickerDialog(context, title, options, selection, confirmListener);
        }
    }
}
