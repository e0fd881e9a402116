/*
 * A full-screen dialog offering three choices plus cancel. Callers attach a click listener to each
 * choice through the chained setters and then open the dialog with selectOption, which marks the
 * current choice in blue. Cancel dismisses it.
 */
package group.topic.detail;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.swipeback.view.ViewUtils2;

public class TimeRangeDialog extends Dialog {

    public Context context;
    public View rootView;
    public TextView option90View;
    public TextView option180View;
    public TextView option365View;
    public TextView cancelView;

    public TimeRangeDialog(@NonNull Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        setContentView(R.layout.dialog_pop_list);
        rootView = findViewById(R.id.rootView);
        option90View = findViewById(R.id.tv_90);
        option180View = findViewById(R.id.tv_180);
        option365View = findViewById(R.id.tv_365);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(v -> dismiss());
        // The window size is set after setContentView; MATCH_PARENT in both directions makes the
        // dialog cover the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Each setter returns the dialog, so the calls can be chained before selectOption.
     */
    public TimeRangeDialog setOn365Listener(View.OnClickListener listener) {
        ViewUtils2.setOnClickListener(option365View, listener);
        return this;
    }

    public TimeRangeDialog setOn90Listener(View.OnClickListener listener) {
        ViewUtils2.setOnClickListener(option90View, listener);
        return this;
    }

    public TimeRangeDialog setOn180Listener(View.OnClickListener listener) {
        ViewUtils2.setOnClickListener(option180View, listener);
        return this;
    }

    /**
     * Index 0, 1 or 2 marks the first, second or third option in blue and leaves the others dark
     * gray; any other index leaves all three gray. The dialog is shown here, so this one call both
     * sets the highlight and opens it.
     */
    public void selectOption(int index) {
        option90View.setTextColor(context.getResources().getColor(index == 0 ? com.gartetor.R.color.blue_0099ff : com.gartetor.R.color.color_333333));
        option180View.setTextColor(context.getResources().getColor(index == 1 ? com.gartetor.R.color.blue_0099ff : com.gartetor.R.color.color_333333));
        option365View.setTextColor(context.getResources().getColor(index == 2 ? com.gartetor.R.color.blue_0099ff : com.gartetor.R.color.color_333333));
        super.show();
    }
}
