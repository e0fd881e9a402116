package app.book.office.punch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.lib.WheelView;

/**
 * 打卡时间设置弹窗：时、分两个滚轮，确定/取消按钮的点击交给调用方处理
 */
public class TimeSettingDialog extends Dialog {

    public WheelView hourWheel;
    public WheelView minuteWheel;
    public Builder builder;

    public TimeSettingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_punch_time_setting);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        TextView titleView = findViewById(R.id.tvTitle);
        if (builder.punchIn) {
            titleView.setText(builder.selectStart ? R.string.punch_in_start_time : R.string.punch_in_end_time);
        } else {
            titleView.setText(builder.selectStart ? R.string.punch_out_start_time : R.string.punch_out_end_time);
        }
        hourWheel = findViewById(R.id.hourWheel);
        minuteWheel = findViewById(R.id.minuteWheel);
        hourWheel.setMinValue(0);
        hourWheel.setMaxValue(23);
        minuteWheel.setMinValue(0);
        minuteWheel.setMaxValue(59);
        hourWheel.setCyclic(true);
        minuteWheel.setCyclic(true);
        int[] time = builder.selectStart ? builder.startTime : builder.endTime;
        if (time != null && time.length >= 2) {
            hourWheel.setCurrentItem(time[0]);
            minuteWheel.setCurrentItem(time[1]);
        }
        View submit = findViewById(R.id.btnSubmit);
        View cancel = findViewById(R.id.btnCancel);
        submit.setOnClickListener(builder.clickListener);
        cancel.setOnClickListener(builder.clickListener);
    }

    /**
     * 当前选中的时间 {时, 分}
     */
    public int[] getSelectedTime() {
        return new int[]{hourWheel.getCurrentItem(), minuteWheel.getCurrentItem()};
    }

    public static class Builder {
        public Context context;
        public View.OnClickListener clickListener;
        public boolean selectStart;
        public boolean punchIn;
        public int[] startTime;
        public int[] endTime;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnButtonClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setSelectStart(boolean selectStart) {
            this.selectStart = selectStart;
            return this;
        }

        public Builder setPunchIn(boolean punchIn) {
            this.punchIn = punchIn;
            return this;
        }

        public Builder setStartTime(int[] startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(int[] endTime) {
            this.endTime = endTime;
            return this;
        }

        public TimeSettingDialog build() {
            return new TimeSettingDialog(this);
        }
    }
}
