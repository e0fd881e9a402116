/*
 * Drives one WheelView, looked up in the given view by R.id.text, that shows a list of strings and
 * reports selections to an OnOptionSelectedListener. The constructor binds the view and builds the
 * adapter from the list right away, so the view must already contain that wheel. Each style setter
 * stores its value and applies it to the wheel immediately.
 */
package widget.picker;

import android.view.View;

import com.elnoren.pickerview.lib.WheelView;
import com.gartetor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.core.widget.adapter.ListWheelAdapter;
import app.core.widget.listener.OnItemSelectedListener;

/**
 * 单列滚轮选择器
 */
public class SingleWheelPicker {
	public View rootView;
	public WheelView wheel;

	public static DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public int textSize = 18;
	public int gravity;


	public int textColorOut;
	public int textColorCenter;
	public int dividerColor;
	public WheelView.DividerType dividerType;
	public int currentItem;

	public float lineSpacing = 1.6F;

	/**
	 * Replaced by the constructor's list, and getSelectedItem indexes into whatever list this
	 * holds.
	 */
	public List<String> items = new ArrayList<>();

	public OnOptionSelectedListener listener;

	/**
	 * setView must run before setupWheel, because setupWheel uses the wheel that setView looks up.
	 */
	public SingleWheelPicker(List<String> items,View view,int currentItem) {
		this.items = items;
		this.currentItem = currentItem;
		setView(view);
		setupWheel();
	}

	private void applyTextSize() {
		wheel.setTextSize(textSize);
	}

	private void applyDividerColor() {
		wheel.setDividerColor(dividerColor);
	}

	private void applyDividerType() {
		wheel.setDividerType(dividerType);
	}

	private void applyLineSpacing() {
		wheel.setLineSpacingMultiplier(lineSpacing);
	}

	private void applyTextColorCenter() {
		wheel.setTextColorCenter(textColorCenter);
	}

	private void applyTextColorOut() {
		wheel.setTextColorOut(textColorOut);
	}


	public void setGravity(int gravity) {
		this.gravity = gravity;
		wheel.setGravity(gravity);
	}

	/**
	 * Updates the stored index and moves the wheel to it.
	 */
	public void setCurrentItem(int currentItem) {
		this.currentItem =currentItem;
		this.wheel.setCurrentItem(currentItem);

	}

	public void setupWheel() {

		// The adapter gets the list and its size; with an empty list, getSelectedItem throws
		// IndexOutOfBoundsException.
		wheel.setAdapter(new ListWheelAdapter<String>(items,items.size()));
		wheel.setCurrentItem(currentItem);

		// Each selection goes to onItemReselected; the listener field is read at selection time,
		// so it may be set later or stay null.
		wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				if(listener !=null){
					listener.onItemReselected(index);
				}
			}
		});


	}

	/**
	 * A null label falls back to the pickerview_hours string from rootView's context.
	 */
	public void setLabel(String label) {
		if(label !=null){
			wheel.setLabel(label);
		}else{
			wheel.setLabel(rootView.getContext().getString(R.string.pickerview_hours));
		}


	}

	public void setTextColorCenter(int textColorCenter) {
		this.textColorCenter = textColorCenter;
		applyTextColorCenter();
	}

	public void setTextColorOut(int textColorOut) {
		this.textColorOut = textColorOut;
		applyTextColorOut();
	}

	/**
	 * Uses the wheel's live index, not the currentItem field; for example, items a, b, c with the
	 * wheel on index 1 gives b.
	 */
	public String getSelectedItem(){
		int currentItem = wheel.getCurrentItem();
		return items.get(currentItem);
	}

	public View getView() {
		return rootView;
	}

	public void setCyclic(boolean cyclic) {
		wheel.setCyclic(cyclic);
	}


	/**
	 * The currentItem field changes only through the constructor and setCurrentItem, so it can
	 * differ from this value after the user scrolls.
	 */
	public int getCurrentItem() {
		return wheel.getCurrentItem();
	}

	public void setView(View view) {
		this.rootView = view;
		// Rebinding replaces the wheel but does not give it an adapter or listener; call
		// setupWheel again for that.
		this.wheel = view.findViewById(R.id.text);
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

	public void setCenterLabel(Boolean aBoolean) {
		wheel.setCenterLabel(aBoolean);
	}

	public static OnOptionSelectedListener getListener(SingleWheelPicker timePicker) {
		return timePicker.listener;
	}

	public void setListener(OnOptionSelectedListener listener){
		this.listener = listener;
	}

	public interface OnOptionSelectedListener{
		void onItemSelected(int index);
		void onItemReselected(int index);
	}
}
