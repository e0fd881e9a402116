/*
 * Overlays a container with a loading, failed or retry state, and removes itself once loading is
 * done. The static show methods add it under a fixed tag, or re-add the instance already under
 * that tag. The state callbacks update the text, the icon and the progress bar, and enable the
 * root layout as a retry button only after a failure. A click shows the loading text again and
 * calls the reload listener.
 */
package app.viewer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.Logger2;

/**
 * The lint check is suppressed because of the constructor that takes a listener, which is not the
 * default one.
 */
@SuppressLint("ValidFragment")
@NBSInstrumented
public class LoadStateFragment extends Fragment implements View.OnClickListener,
		LoadSateCallback {

	public static final String KEY_STATE_LOADING = "key_state_loading";
	public static final String KEY_STATE_WHITE = "key_state_whitecolor";
	public static final String TAG = LoadStateFragment.class
			.getSimpleName();

	// 重试的listener
	public ReloadListener reloadListener;
	public RelativeLayout waitLayout;
	/**
	 * Can be set before the view exists through setLoadingText, and onCreateView then applies it.
	 */
	public String loadingHint;// 自定义loading提示语，用于传递给loading中的提示语
	public TextView loadingText;// 加载中提示
	public View loadContainer;
	public View progressBar;
	public ImageView stateIcon;
	public TextView messageText;

	public static interface ReloadListener {
		public void onReload();
	}

	
	public LoadStateFragment() {
		super();

	}

	public LoadStateFragment(ReloadListener reloadListener) {
		super();
		this.reloadListener = reloadListener;
	}

	@Override
	public void loading(String msg, int iconRes) {
		if (msg != null) {
			 messageText.setText(msg);
			 loadingText.setText(msg);
		}
		else
			if (this.loadingHint != null) {
				 loadingText.setText(this.loadingHint);
				 messageText.setText(this.loadingHint);
			}
			else
				 messageText.setText(R.string.isLoading);

		// 是否显示提示默认的图片，如果显示，则显示进度条
		if (iconRes == 0) {
			 stateIcon.setImageResource(com.gartetor.R.drawable.state_loading_fail);
			 loadContainer.setVisibility(View.GONE);
			 progressBar.setVisibility(View.VISIBLE);
		}
		// 否则显示指定图片
		else
			 stateIcon.setImageResource(iconRes);

		// 不接受点击事件的处理
		waitLayout.setEnabled(false);
	}

	@Override
	public void loadFailed(String msg, int iconRes) {

		if (msg != null)
			messageText.setText(msg);
		else
			messageText.setText(R.string.retry_load);

		// 默认显示
		loadContainer.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if (iconRes == 0)
			stateIcon.setImageResource(com.gartetor.R.drawable.state_loading_fail);
		else
			stateIcon.setImageResource(iconRes);

		// 接受点击事件的处理
		((View)waitLayout).setEnabled(true);
	}

	/**
	 * 加载完成
	 */
	@Override
	public void loadSuccess(FragmentManager fm) {
		// The commit is allowed after the state has been saved, so a late success can still remove
		// the overlay.
		fm.beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A non-zero icon resource shows the static icon in place of the progress bar. getInt
		// returns 0 when the key is absent.
		if (getArguments().getInt(KEY_STATE_LOADING) != 0) {
			 progressBar.setVisibility(View.GONE);
			 loadContainer.setVisibility(View.VISIBLE);
			 stateIcon.setImageResource(getArguments().getInt(
					KEY_STATE_LOADING));
		}
		 // Zero or absent means a white background. show and showLoading never put this key, so
		 // they always get white.
		 if(getArguments().getInt(KEY_STATE_WHITE)==0){
			 waitLayout.setBackgroundResource(com.elnoren.ocr.R.color.white);
		} 
		waitLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Restores the loading text before the reload starts, so the failure message does not stay
		// on screen during the retry.
		if (this.loadingHint != null) {
			messageText.setText(this.loadingHint);
			loadingText.setText(this.loadingHint);
		} else {
			messageText.setText(R.string.isLoading);
			loadingText.setText(R.string.isLoading);
		}

		if (reloadListener != null) {
			reloadListener.onReload();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		NBSFragmentSession.fragmentOnCreateViewBegin(LoadStateFragment.class.getName(), "com.elnoren.mobile.fragment.LoadStateFragment", container );
		View view = inflater.inflate(R.layout.fragment_load_state, container,
				false);
		waitLayout = (RelativeLayout) view.findViewById(R.id.rlPbWait);
		loadContainer = view.findViewById(R.id.loadContainer);
		progressBar = view.findViewById(R.id.pbWait);
		loadingText = (TextView)view.findViewById(R.id.tvLoading);
		stateIcon = (ImageView)view.findViewById(R.id.ivLoad);
		messageText = (TextView)view.findViewById(R.id.tvLoad);
		if (this.loadingHint != null)
			loadingText.setText(this.loadingHint);
		NBSFragmentSession.fragmentOnCreateViewEnd(LoadStateFragment.class.getName(), "com.elnoren.mobile.fragment.LoadStateFragment");
		return view;

	}

	@Override
	public void setLoadingText(String loadingHint) {
		this.loadingHint = loadingHint;
		// The view may not exist yet; in that case the hint is only stored.
		if (this.loadingText != null)
			this.loadingText.setText(this.loadingHint);
	}

	/**
	 * 显示加载界面，不指定图片
	 */
	public static Fragment show(ReloadListener reloadListener, FragmentManager fm,
			int containerResId) {
		return showLoading(reloadListener, fm, containerResId, 0);
	}

	public static Fragment showLoading(ReloadListener reloadListener,
			FragmentManager fm, int containerResId, int resId) {
		// The fixed tag keeps at most one overlay that these methods can find again in the
		// manager.
		Fragment loadFragment = fm.findFragmentByTag(TAG);
		Bundle args = new Bundle();
		args.putInt(KEY_STATE_LOADING, resId);
		// New arguments are set only on a new instance. A reused fragment keeps its earlier
		// arguments and listener.
		if (loadFragment == null) {
			loadFragment = new LoadStateFragment(reloadListener);
			loadFragment.setArguments(args);
			Logger2.d(TAG, "newInstanceAndCommit add");
			fm.beginTransaction()
					.add(containerResId, loadFragment, TAG).commitAllowingStateLoss();
		} else {
			Logger2.d(TAG, "newInstanceAndCommit replace");
			fm.beginTransaction()
					.replace(containerResId, loadFragment, TAG).commitAllowingStateLoss();
		}
		return loadFragment;
	}
	
	
	/**
	 * 显示加载指定图片的界面，white 为 0 时使用白色背景
	 */
	public static Fragment showLoadingWithColor(
			ReloadListener reloadListener, FragmentManager fm, int containerResId,
			int resId, int white) {
		// Same flow as showLoading, except that the background flag is also stored in the
		// arguments.
		Fragment loadFragment = fm.findFragmentByTag(TAG);
		Bundle args = new Bundle();
		args.putInt(KEY_STATE_LOADING, resId);
		args.putInt(KEY_STATE_WHITE, white);
		if (loadFragment == null) {
			loadFragment = new LoadStateFragment(reloadListener);
			loadFragment.setArguments(args);
			Logger2.d(TAG, "newInstanceAndCommit add");
			
			fm.beginTransaction()
					.add(containerResId, loadFragment, TAG).commitAllowingStateLoss();
		} else {
			Logger2.d(TAG, "newInstanceAndCommit replace");
			fm.beginTransaction()
					.replace(containerResId, loadFragment, TAG).commitAllowingStateLoss();
		}
		return loadFragment;
	}

	/** NBSFragmentSession instrumentation **/
	public NBSTraceUnit _nbs_trace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and ends after it, so the tracing covers the whole
		// creation step.
		NBSTraceEngine.startTracingInFragment(LoadStateFragment.class
				.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(LoadStateFragment.class.getName());
	}

	@Override
	public void onPause() {
		
		NBSFragmentSession.getInstance().fragmentSessionPause(LoadStateFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(LoadStateFragment.class.getName(), "com.elnoren.mobile.fragment.LoadStateFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(LoadStateFragment.class.getName(), "com.elnoren.mobile.fragment.LoadStateFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(LoadStateFragment.class.getName(), "com.elnoren.mobile.fragment.LoadStateFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(LoadStateFragment.class.getName(), "com.elnoren.mobile.fragment.LoadStateFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, LoadStateFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

}
