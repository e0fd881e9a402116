/*
 * Shows a list of images as swipeable pages, one page per image that loads. The argument URIs are
 * loaded in order once the activity exists, and a page is added to the shared page list only when
 * its bitmap comes back non-null. The start position from the arguments is moved back for each
 * failed image before it, so the pager still opens on the intended image. The pager must already
 * be set up by onCreateView before onActivityCreated runs.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.adapter.ViewPagerAdapter;
import common.imageloader.ImageLoader2;

import java.util.ArrayList;

@NBSInstrumented
public class ImagePagerFragment extends Fragment {
	
	public static final String TAG = ImagePagerFragment.class
			.getSimpleName();

	public static final String KEY_URIS = "imageuris";
	public static final String KEY_POSITION = "imageposition";

	public static final String KEY_RES = "imageres";

	/**
	 * Shared loader instance; loadImage uses its returned bitmap, and a null result counts as a
	 * failed image.
	 */
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	/**
	 * Each page view carries its ImageView as its tag, set in createPageView, so page lookups can
	 * reach the image without searching the layout.
	 */
	public ArrayList<View> pageViews;
	public ViewPager pager;
	public ViewPagerAdapter adapter;
	public int currentPosition;
	public static final int PRELOAD_COUNT = 4;
	public NBSTraceUnit _nbs_trace;

	/**
	 * Sizes the image on page position: a bitmap narrower than a quarter of the screen gets a
	 * minimum size of four times its own size, otherwise the full screen unless isPre is set. For
	 * example, on a 1080-pixel-wide screen a 200x150 bitmap (200 < 270) gets a minimum of 800x600.
	 */
	private ImageView scaleImageView(Bitmap bitmap, int position,
			boolean isPre) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		ImageView view = (ImageView) (pageViews.get(position).getTag());
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		if (bw < width / 4) {
			view.setMinimumHeight(bh * 4);
			view.setMinimumWidth(bw * 4);
		} else if (!isPre) {
			view.setMinimumHeight(height);
			view.setMinimumWidth(width);
		} else {
			view.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		return view;
	}

	/**
	 * i counts the images loaded so far and is also the index of the next page, so after a page is
	 * added, index i is the page just added. On failure no page is added and i stays the same.
	 */
	private int loadImage(String url, int i, int curItem) {	
		Bitmap bitmap = imageLoader.loadBitmap(url);
		if (bitmap != null) {
			pageViews.add(createPageView());
			adapter.notifyDataSetChanged();
			ImageView v = scaleImageView(bitmap, i, false);
			v.setImageBitmap(bitmap);
			i++;
		} else if(currentPosition > curItem)//图片加载失败时前移当前图片位置
			currentPosition--;
		return i;
	}

	public View createPageView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(R.layout.rss_channel_content_image, null);
		ImageView image = (ImageView) view
				.findViewById(com.elnoren.ocr.R.id.image);
		view.setTag(image);
		return view;
	}

	public void loadImages() {
		String[] imageUris = getArguments().getStringArray(KEY_URIS);
		if (imageUris != null) {
			int i = 0;
			// The running page index i is passed through each call so that failed URIs leave no
			// gaps in the page list.
			for (int curItem = 0; curItem < imageUris.length; curItem++)
				i = loadImage(imageUris[curItem], i, curItem);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Page list and adapter are rebuilt here, and loadImages adds pages to this same list.
		pageViews = new ArrayList<View>();
		adapter = new ViewPagerAdapter(pageViews);
		pager.setAdapter(adapter);

		// The position comes from the arguments and defaults to 0 when absent; loading moves it
		// back for each image before it that fails.
		currentPosition = getArguments().getInt(KEY_POSITION, 0);
		loadImages();
		// Set only after loading so that currentPosition already reflects the failed images.
		pager.setCurrentItem(currentPosition);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(ImagePagerFragment.class.getName(), "com.elnoren.mobile.fragment.ImagesViewPagerFragment" , container );
		View view = inflater.inflate(
				R.layout.rss_channel_content_viewpager, null);
		// Stored for onActivityCreated, which attaches the adapter to it.
		pager = (ViewPager) view.findViewById(R.id.vpReadContent);

		NBSFragmentSession.fragmentOnCreateViewEnd(ImagePagerFragment.class.getName(), "com.elnoren.mobile.fragment.ImagesViewPagerFragment");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	

	/** NBSFragmentSession instrumentation **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(ImagePagerFragment.class
				.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(ImagePagerFragment.class.getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(ImagePagerFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(ImagePagerFragment.class.getName(), "com.elnoren.mobile.fragment.ImagesViewPagerFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(ImagePagerFragment.class.getName(), "com.elnoren.mobile.fragment.ImagesViewPagerFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(ImagePagerFragment.class.getName(), "com.elnoren.mobile.fragment.ImagesViewPagerFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(ImagePagerFragment.class.getName(), "com.elnoren.mobile.fragment.ImagesViewPagerFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ImagePagerFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

}
