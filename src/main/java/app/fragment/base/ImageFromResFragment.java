/*
 * Shows one drawable resource in an ImageView, with the resource id and a name passed as fragment
 * arguments. newInstance puts both into the arguments, onAttach reads the name, and onCreateView
 * inflates the subclass layout and makes the fragment the image's click listener.
 * onActivityCreated then sets the image from the stored resource id. Subclasses supply the layout
 * id and onClick.
 */
package app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public abstract class ImageFromResFragment extends Fragment implements View.OnClickListener {
	public static final String KEY_IMAGE_RESOURCE = "image_resource";
	public static final String KEY_IMAGE_NAME = "image_name";
	public ImageView imageView;

	public String imageName;
	public NBSTraceUnit _nbs_trace;

	/**
	 * Takes an already built subclass instance, since this class is abstract, and returns the same
	 * object. The arguments must be set before attachment, because onAttach and onActivityCreated
	 * call getArguments() without checking for null.
	 */
	public static ImageFromResFragment newInstance(ImageFromResFragment fragment, int imageResourceId, String imageName) {
		Bundle args = new Bundle();
		args.putInt(KEY_IMAGE_RESOURCE, imageResourceId);
		args.putString(KEY_IMAGE_NAME, imageName);
		fragment.setArguments(args);
		return fragment;
	}

	public abstract int getLayoutId();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing key gives 0 from getInt.
		int resourceId = getArguments().getInt(KEY_IMAGE_RESOURCE);
		imageView.setImageResource(resourceId);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read here, before the view exists; this class stores imageName but does not use it.
		imageName = getArguments().getString(KEY_IMAGE_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment", container);
		View view = inflater.inflate(getLayoutId(), container, false);
		// The subclass layout must contain an ImageView with id imageView.
		imageView = (ImageView)view.findViewById(R.id.imageView);
		// Clicks on the image go to the subclass's onClick.
		imageView.setOnClickListener(this);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment");
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment");
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.ImageFromResFragment");
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
		super.onPause();
	}
}
