/*
 * Builds a full-screen, focusable popup with camera, pick and cancel choices and passes taps to an
 * EditorOptionListener. The constructor inflates the layout and routes every click to this object.
 * show places the popup at the bottom of a parent view and registers it with PopupManager. onClick
 * maps the tapped view id to a listener call: camera and pick leave the popup open, while cancel
 * or a tap on the backdrop container dismisses it before onCancel.
 */
package app.ui.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.swipeback.PopupManager;

@NBSInstrumented
public class EditorOptionPopup implements View.OnClickListener {

	public PopupWindow popupWindow;
	public Context context;
	public EditorOptionListener listener;

	public EditorOptionPopup(Context context) {
		this.context = context;
		initViews();
	}

	public void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.pw_topic_editor_option, null);
		// MATCH_PARENT on both sides makes the root container cover the screen, so a tap outside
		// the three options lands on rlContainer and counts as a cancel; the final true makes the
		// window focusable.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The container id comes from a different R class than the option ids, and onClick must
		// check it against that same class.
		View rootView = contentView.findViewById(com.gartetor.R.id.rlContainer);
		rootView.setOnClickListener(this);
		TextView choose_camera = (TextView) contentView.findViewById(R.id.choose_camera);
		choose_camera.setOnClickListener(this);
		TextView choose_pick = (TextView) contentView.findViewById(R.id.choose_pick);
		choose_pick.setOnClickListener(this);
		TextView choose_canncel = (TextView) contentView.findViewById(R.id.choose_canncel);
		choose_canncel.setOnClickListener(this);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popup_window);
	}

	/**
	 * Does nothing when the popup is not showing, so it can be called from listener callbacks
	 * after a cancel has already closed it.
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void setListener(EditorOptionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v.getId() == R.id.choose_camera) {
			if (listener != null) {
				listener.onCamera();
			}
		} else if (v.getId() == R.id.choose_pick) {
			if (listener != null) {
				listener.onPick();
			}
		} else if (v.getId() == R.id.choose_canncel || v.getId() == com.gartetor.R.id.rlContainer) {
			popupWindow.dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	public void show(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		PopupManager.getInstance().register(popupWindow);
	}

	public interface EditorOptionListener {

		void onCamera();

		void onPick();

		void onCancel();
	}
}
