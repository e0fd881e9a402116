package app.todo.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.study.account.AccountManager;

/**
 * 新建待办输入框: a bottom dialog with an edit box; saving stores the text as a new open to-do of
 * the current account and tells the listener.
 */
public class ScheduleInputDialog extends Dialog implements View.OnClickListener {

    /**
     * Told after a new to-do was saved.
     */
    public interface Listener {
        void onScheduleChanged();
    }

    public EditText contentEdit;
    public TextView saveView;
    public Listener inputListener;

    public ScheduleInputDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_schedule_input);
        contentEdit = (EditText) findViewById(R.id.schedule_input_edit);
        saveView = (TextView) findViewById(R.id.schedule_input_save);
        saveView.setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void setInputListener(Listener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Opens or closes the soft keyboard on the given edit box.
     */
    public void setKeyboardVisible(boolean visible, EditText editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveView) {
            String title = contentEdit.getText().toString().trim();
            // Blank text saves nothing.
            if (title.isEmpty()) {
                return;
            }
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            scheduleInfo.setTitle(title);
            scheduleInfo.setAccount(AccountManager.getInstance().getCurrentAccount().getUid());
            scheduleInfo.setCreattime(System.currentTimeMillis());
            ScheduleReminder.obtain(getContext()).saveSchedule(getContext(), scheduleInfo);
            contentEdit.setText("");
            setKeyboardVisible(false, contentEdit);
            dismiss();
            if (inputListener != null) {
                inputListener.onScheduleChanged();
            }
        }
    }
}
