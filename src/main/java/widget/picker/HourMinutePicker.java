/*
 * Sets up two WheelViews as an hour wheel over 0–23 and a minute wheel over 0–59 and reports their
 * selections to an OnTimeChangedListener. The constructor only stores the wheels; setCurrentTime
 * installs the adapters, the selection and the item listeners, so it must run before any selection
 * is reported. Each style setter stores its value and applies it to both wheels at once. rootView
 * is set only by setView, and setLabels needs it when a label is null.
 */
package widget.picker;

import android.view.Gravity;
import android.view.View;

import com.elnoren.pickerview.TimePickerView;
import com.elnoren.pickerview.lib.WheelView;
import com.gartetor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import app.core.widget.adapter.NumericWheelAdapter;
import app.core.widget.listener.OnItemSelectedListener;

/**
 * 滚轮时间选择器
 */
public class HourMinutePicker {
	/**
	 * Null until setView; getView returns it and setLabels reads its context.
	 */
	public View rootView;

	public WheelView hoursWheel;
	public WheelView minutesWheel;

	/**
	 * Always HOURS_MINS, set by the constructor.
	 */
	public TimePickerView.Type type;

	public static final int MIN_YEAR = 1900;
	public static final int MAX_YEAR = 2100;

	public static final int MIN_MONTH = 1;
	public static final int MAX_MONTH = 12;

	public static final int MIN_DAY = 1;
	public static final int MAX_DAY = 31;

	public int startYear = MIN_YEAR;
	public int endYear = MAX_YEAR;
	public int startMonth = MIN_MONTH;
	public int endMonth = MAX_MONTH;
	public int startDay = MIN_DAY;
	public int endDay = MAX_DAY;

	/**
	 * May be null; both wheel callbacks check it before calling it.
	 */
	public OnTimeChangedListener listener;

	public static DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Reaches the wheels only inside setCurrentTime, so change it before that call.
	 */
	public int textSize = 18;
	/**
	 * Last value passed to setGravity, alignHoursRight or alignMinutesLeft; the last two store it
	 * but apply a fixed side.
	 */
	public int gravity;


	public int paddingLeft;

	public int textColorOut;
	public int textColorCenter;
	public int dividerColor;
	public WheelView.DividerType dividerType;

	public float lineSpacing = 1.6F;

	/**
	 * The wheels get no adapter here; setCurrentTime supplies one.
	 */
	public HourMinutePicker(WheelView hoursWheel, WheelView minutesWheel) {
		this.hoursWheel = hoursWheel;
		this.minutesWheel = minutesWheel;
		this.type = TimePickerView.Type.HOURS_MINS;
	}

	private void applyTextSize() {
		hoursWheel.setTextSize(textSize);
		minutesWheel.setTextSize(textSize);
	}

	private void applyDividerColor() {
		hoursWheel.setDividerColor(dividerColor);
		minutesWheel.setDividerColor(dividerColor);
	}

	private void applyDividerType() {
		hoursWheel.setDividerType(dividerType);
		minutesWheel.setDividerType(dividerType);
	}

	private void applyLineSpacing() {
		hoursWheel.setLineSpacingMultiplier(lineSpacing);
		minutesWheel.setLineSpacingMultiplier(lineSpacing);
	}

	private void applyTextColorCenter() {
		hoursWheel.setTextColorCenter(textColorCenter);
		minutesWheel.setTextColorCenter(textColorCenter);
	}

	private void applyTextColorOut() {
		hoursWheel.setTextColorOut(textColorOut);
		minutesWheel.setTextColorOut(textColorOut);
	}


	public void setGravity(int gravity) {
		this.gravity = gravity;
		hoursWheel.setGravity(gravity);
		minutesWheel.setGravity(gravity);
	}

	/**
	 * Replaces both adapters on every call and passes hour and minute straight in as item indices.
	 */
	public void setCurrentTime(int hour, int minuite) {
		hoursWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hoursWheel.setCurrentItem(hour);

		minutesWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minutesWheel.setCurrentItem(minuite);

		// This is the only place textSize is pushed to the wheels.
		applyTextSize();

		// The listeners read the listener field at selection time, so setListener works before or
		// after this call.
		hoursWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				if(listener !=null){
					listener.onMinuteChanged(index);
				}
			}
        });

		minutesWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				if(listener !=null){
					listener.onHourChanged(index);
				}
			}
        });
	}

	/**
	 * Stores gravity, but the hour wheel is always set to Gravity.RIGHT, whatever the argument.
	 */
	public void alignHoursRight(int gravity) {
		this.gravity = gravity;
		hoursWheel.setGravity(Gravity.RIGHT);
	}

	/**
	 * Stores gravity, but the minute wheel is always set to Gravity.LEFT, whatever the argument.
	 */
	public void alignMinutesLeft(int gravity) {
		this.gravity = gravity;
		minutesWheel.setGravity(Gravity.LEFT);
	}


	/**
	 * Sets padding on the minute wheel only; the paddingLeft field is not updated.
	 */
	public void setMinutesPaddingLeft(int paddingLeft) {
		this.minutesWheel.setPaddingLeft(paddingLeft);
	}
	/**
	 * Sets right padding on the hour wheel only.
	 */
	public void setHoursPaddingRight(int paddingLeft) {
		this.hoursWheel.setPaddingRight(paddingLeft);
	}

	public void setTextColorCenter(int textColorCenter) {
		this.textColorCenter = textColorCenter;
		applyTextColorCenter();
	}

	public void setTextColorOut(int textColorOut) {
		this.textColorOut = textColorOut;
		applyTextColorOut();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * A null label falls back to the pickerview_hours or pickerview_minutes string from rootView's
	 * context, so setView must come first when passing null.
	 */
	public void setLabels(String labelHoursValue, String labelMinutesValue) {
		if(labelHoursValue !=null){
			hoursWheel.setLabel(labelHoursValue);
		}else{
			hoursWheel.setLabel(rootView.getContext().getString(R.string.pickerview_hours));
		}

		if(labelMinutesValue !=null){
			minutesWheel.setLabel(labelMinutesValue);
		}else{
			minutesWheel.setLabel(rootView.getContext().getString(R.string.pickerview_minutes));
		}



	}

	public void setCyclic(boolean cyclic) {
		hoursWheel.setCyclic(cyclic);
		minutesWheel.setCyclic(cyclic);
	}


	public String getSummary() {
		StringBuffer buffer = new StringBuffer();

		return buffer.toString();
	}

	public void setView(View view) {
		this.rootView = view;
	}

	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
		applyLineSpacing();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		applyDividerColor();
	}

	public void setDividerType(WheelView.DividerType dividerType) {
		this.dividerType = dividerType;
		applyDividerType();
	}

	/**
	 * Toggles centered labels on both wheels; it does not change cyclic scrolling.
	 */
	public void setCenterLabel(Boolean aBoolean) {
		hoursWheel.setCenterLabel(aBoolean);
		minutesWheel.setCenterLabel(aBoolean);
	}

	/**
	 * Static accessor that returns the picker's listener field.
	 */
	public static OnTimeChangedListener getListener(HourMinutePicker timePicker) {
		return timePicker.listener;
	}

	/**
	 * Each method receives the index of the item selected on a wheel.
	 */
	public interface OnTimeChangedListener {
		public void onHourChanged(int hour);

		public void onMinuteChanged(int minute);
	}

	public void setListener(OnTimeChangedListener listener){
		this.listener = listener;
	}
}
