/*
 * Hosts a cover flow widget and scrolls it forward on its own every 5 seconds. A Timer fires an
 * AutoScrollTask, which posts message 0 to scrollHandler, so the subclass's scrollToNext runs on
 * the handler's thread and not on the timer thread. A touch-down cancels the pending task and a
 * touch-up schedules a new one on the same Timer. The lifecycle sets things up in order: onAttach
 * takes the activity as MarketListener, onCreateView inflates and finds coverFlow, and
 * onActivityCreated configures the widget and starts the timer. onDestroyView stops the timer and
 * drops queued ticks.
 */
package app.coverflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.coverFlow.FancyCoverFlow;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.fragment.RoboFragment;

/**
 * Abstract base class for the cover flow fragment.
 */

@NBSInstrumented
public abstract class BaseCoverFlowFragment extends RoboFragment implements AdapterView.OnItemClickListener, View.OnTouchListener {

	public View rootView;
	/**
	 * Assigned in onAttach from the hosting activity, so subclasses can forward item clicks to it.
	 */
	public MarketListener listener;
	public FancyCoverFlow coverFlow;
	
	public int currentPosition;
	public Timer scrollTimer;
	public AutoScrollTask scrollTask;
	/**
	 * Written by onTouch on the UI thread and read by AutoScrollTask.run on the timer thread;
	 * while true, ticks are dropped.
	 */
	public boolean isTouching = false;
	/**
	 * Milliseconds, used as both the first delay and the period: the first auto-scroll comes 5000
	 * ms after scheduling, then one every 5000 ms.
	 */
	final public int scrollInterval = 5 * 1000;
	
	public String tag;

	public NBSTraceUnit traceUnit;

	/**
	 * Listener interface for communication between this fragment and the
	 * containing activity.
	 */
	public interface MarketListener {
		/**
		 * May be called by this fragment to indicate that an item in the
		 * cover flow has been clicked.
		 * 
		 * @param movie
		 *            the selected item
		 */
		public void onItemClicked(Object movie);

		/**
		 * May be called by this fragment to indicate that no item is currently
		 * selected in the cover flow.
		 */
		public void onNothingSelected();
	}

	/**
	 * Sets up the cover flow.
	 */
	private void setupCoverFlow() {
		coverFlow.setUnselectedAlpha(1.0f);
		coverFlow.setUnselectedSaturation(0.0f);
		coverFlow.setUnselectedScale(0.6f);
		coverFlow.setMaxRotation(45);
		coverFlow.setScaleDownGravity(0.5f);
		// Registering this fragment sends item clicks to the subclass's onItemClick and raw
		// touches to onTouch, which pauses auto-scrolling.
		coverFlow.setOnItemClickListener(this);
		coverFlow.setOnTouchListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupCoverFlow();
		// A new Timer is made on each call, so the widget must already be set up by onCreateView
		// before the first tick can reach scrollToNext.
		scrollTimer = new Timer();
        scrollTask = new AutoScrollTask();
        scrollTimer.schedule(scrollTask, scrollInterval, scrollInterval);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity does not implement MarketListener.
		listener = (MarketListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.mobile.coverFlow.CoverFlowFragment", container);
		// With a null parent the inflater ignores the root element's layout_ attributes.
		rootView = inflater.inflate(R.layout.fragment_coverflow, null);
		// Must be set here, because setupCoverFlow in onActivityCreated dereferences coverFlow.
		coverFlow = (FancyCoverFlow) rootView.findViewById(R.id.fancyCoverFlow);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.mobile.coverFlow.CoverFlowFragment");
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// scrollTimer is null only if onActivityCreated never ran. Cancelling stops future ticks;
		// removing message 0 also drops ticks already queued, so scrollToNext cannot run after the
		// view is gone.
		if (scrollTimer != null) {
			scrollTimer.cancel();
		}
		scrollHandler.removeMessages(0);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Only exact ACTION_DOWN and ACTION_UP values match; other actions, such as moves, leave
		// the scroll state unchanged.
		int action = ev.getAction();
		if(action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			// A TimerTask cannot be scheduled again once cancelled, so the up branch builds a
			// fresh task instead of reusing this one.
			if(!scrollTask.isCancelled()) {
				scrollTask.cancel();
			}
		} else if(action == MotionEvent.ACTION_UP) {
			isTouching = false;
			if(scrollTask.isCancelled()) {
				scrollTask = new AutoScrollTask();
				// After release the user gets a full 5000 ms before the next automatic step.
				scrollTimer.schedule(scrollTask, scrollInterval, scrollInterval);
			}
		}
		// Returning false leaves the event unconsumed, so the cover flow still handles the gesture
		// itself.
		return false;
	}
	
	/**
	 * Keeps its own cancelled flag because TimerTask offers no way to ask whether it was
	 * cancelled; cancel() sets the flag before delegating.
	 */
	public class AutoScrollTask extends TimerTask {
		public boolean cancelled;
		public AutoScrollTask() {
			this.setCancelled(false);
		}
		
		@Override
		public boolean cancel() {
			this.setCancelled(true);
			return super.cancel();
		}

		@Override
		public void run() {
			// Also covers a tick already running when the touch began.
			if(isTouching) {
				return;
			}
			// Runs on the Timer's background thread, so it only posts what=0 and leaves view work
			// to scrollHandler.
			scrollHandler.obtainMessage(0).sendToTarget();
		}
		

		public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				scrollToNext();
			}
		}
	};
	
	public abstract void scrollToNext();

	/**
	 * This and the remaining lifecycle overrides only wrap the superclass call in
	 * performance-tracing session calls keyed by class name.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.mobile.coverFlow.CoverFlowFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.mobile.coverFlow.CoverFlowFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.coverFlow.CoverFlowFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.coverFlow.CoverFlowFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
