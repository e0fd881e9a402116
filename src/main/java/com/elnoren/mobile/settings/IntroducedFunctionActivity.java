/*
 * Shows a swipeable sequence of full-screen images taken from the introduce_function_drawables
 * array resource, with a close button that finishes the screen. The activity only hosts one
 * NewNavigationFragment under the tag "newHelper" and passes it the launching Intent's extras.
 * That fragment fills the static drawableIds array in onCreate. Its pager adapter then reads the
 * same array for the page count and for each page's drawable, so onCreate must run before the
 * pager is built in onCreateView, which the fragment lifecycle ensures. Each page is a
 * NewHandImageFragment built through ImageFromResFragment.newInstance, and a true "fromLast"
 * argument opens the pager on its last page.
 */
package com.elnoren.mobile.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;
import app.fragment.base.ImageFromResFragment;
import app.util2.DensityUtils;
import app.util2.Logger2;

@NBSInstrumented
public class IntroducedFunctionActivity extends BaseActivity2 {
    /**
     * Log tag used for the add and replace messages in onCreate.
     */
    public static final String TAG = IntroducedFunctionActivity.class.getSimpleName();
    public NBSTraceUnit traceUnit;

    @Override
    public void finish() {
        // The transition is set right after super.finish(): the screen coming back to the front
        // uses cx_empty and this one leaves with slide_out_left.
        super.finish();
        overridePendingTransition(R.anim.cx_empty, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(IntroducedFunctionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newhand_navigation);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager has already restored the fragment
        // under this tag, so this lookup keeps a second copy from being added.
        Fragment newFragment = fragmentManager.findFragmentByTag("newHelper");
        if(newFragment==null){
            // The Intent extras become the fragment arguments. They may be null, which
            // onCreateView allows for.
            NewNavigationFragment fragment = NewNavigationFragment.newInstance(getIntent().getExtras());
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment, "newHelper").commit();
            Logger2.d(TAG,"add fragment");
        }else{
            // Re-commits the restored fragment into the same container under the same tag instead
            // of building a new one.
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, newFragment, "newHelper").commit();
            Logger2.d(TAG,"replace fragment");
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only forward to super, between NBS agent calls keyed by this
        // class name.
        NBSAppInstrumentation.activityRestartBeginIns(IntroducedFunctionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(IntroducedFunctionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(IntroducedFunctionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(IntroducedFunctionActivity.class.getName());
        super.onStop();
    }

    /**
     * 新手引导页面Fragment
     */
    @NBSInstrumented
    public static class NewNavigationFragment extends Fragment {

        /**
         * Created in onCreateView and given the child-fragment pager adapter there.
         */
        public ViewPager viewPager;

        //需要显示的图片资源ID
        public static int[] drawableIds;

        public NBSTraceUnit traceUnit;

        /**
         * The framework needs this empty public constructor to recreate the fragment after process
         * death; pass data through newInstance instead.
         */
        public NewNavigationFragment() {
        }

        /**
         * Stores args as the fragment arguments, which survive recreation, unlike constructor
         * parameters.
         */
        public static NewNavigationFragment newInstance(Bundle args) {
            NewNavigationFragment f = new NewNavigationFragment();
            f.setArguments(args);
            return f;
        }

        /**
         * 需要显示的图片资源ID
         */
        static public int[] getDrawableIds() {
            // Returns the static array shared by every instance and by the adapter; it is null
            // until some instance's onCreate has run.
            return drawableIds;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            NBSTraceEngine.startTracingInFragment(NewNavigationFragment.class.getName());
            super.onCreate(savedInstanceState);
            // Rebuilds the shared array from the resource on every onCreate, one slot per array
            // entry; an entry that is not a resource reference becomes -1. For an array of four
            // drawables, the result holds four ids at indexes 0 to 3.
            TypedArray typedArray = getResources().obtainTypedArray(R.array.introduce_function_drawables);
            drawableIds = new int[typedArray.length()];
            for (int i = 0; i < typedArray.length(); i++) {
                drawableIds[i] = typedArray.getResourceId(i, -1);
            }
            // The TypedArray is recycled only after every id has been copied out, since it must
            // not be read after recycling.
            typedArray.recycle();
            NBSFragmentSession.fragmentOnCreateEnd(NewNavigationFragment.class.getName());
        }

        @Override
        public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
            NBSFragmentSession.fragmentOnCreateViewBegin(NewNavigationFragment.class.getName(),
                    "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment", container);
            // Inflated without attaching, because the caller attaches the returned view. The root
            // must be a RelativeLayout because the close button is added below with RelativeLayout
            // rules.
            RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_new_navigation, container, false);
            viewPager = (ViewPager) rootView.findViewById(R.id.myContentContainer);

            // The child fragment manager is used because the pages are nested inside this
            // fragment. FragmentStatePagerAdapter destroys pages far from the current one and
            // keeps only their saved state.
            FragmentManager childFragmentManager = getChildFragmentManager();
            viewPager.setAdapter(new NavigationPagerAdapter(childFragmentManager));
            viewPager.setOnPageChangeListener(new NavigationPageListener());
            Bundle arguments = getArguments();
            // A true "fromLast" argument opens the pager on the last page; with four drawables
            // that is index 3.
            if (arguments!=null&&arguments.getBoolean("fromLast")) {
                viewPager.setCurrentItem(getDrawableIds().length  - 1);
            }

            //添加关闭按钮
            ImageButton closeBtn = new ImageButton(getActivity());
            // A transparent background means only the button image shows over the pages.
            closeBtn.setBackgroundResource(android.R.color.transparent);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    getActivity().finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            closeBtn.setImageResource(R.drawable.function_out_btn);
            // 22 dp is converted to pixels for the screen density and used as padding on all four
            // sides, which enlarges the touch area around the image.
            int padding = DensityUtils.dp2px(getActivity(), 22);
            closeBtn.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Added after the pager, so it is drawn on top of it, pinned to the top-right corner.
            rootView.addView(closeBtn, params);
            NBSFragmentSession.fragmentOnCreateViewEnd(NewNavigationFragment.class.getName(),
                    "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment");
            return rootView;
        }

        @Override
        public void onPause() {
            NBSFragmentSession.getInstance().fragmentSessionPause(NewNavigationFragment.class.getName(), this);
            super.onPause();
        }

        @Override
        public void onResume() {
            NBSFragmentSession.fragmentSessionResumeBegin(NewNavigationFragment.class.getName(),
                    "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment");
            super.onResume();
            NBSFragmentSession.fragmentSessionResumeEnd(NewNavigationFragment.class.getName(),
                    "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment");
        }

        @Override
        public void onStart() {
            NBSFragmentSession.getInstance()
                    .fragmentSessionStarted(NewNavigationFragment.class.getName(),
                    "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment", this);
            super.onStart();
            NBSFragmentSession.fragmentStartEnd(NewNavigationFragment.class.getName(),
                    "com.elnoren.mobile.settings.IntroducedFunctionActivity$NewNavigationFragment");
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NewNavigationFragment.class.getName());
            super.setUserVisibleHint(isVisibleToUser);
        }

        /**
         * 导航页面Listener
         */
        @NBSInstrumented
        public class NavigationPageListener implements ViewPager.OnPageChangeListener {

            /**
             * Latest scroll state reported by the ViewPager. It starts at 0, which is
             * ViewPager.SCROLL_STATE_IDLE.
             */
            public int scrollState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page selection only reports to the NBS agent; nothing else changes when a page
                // is selected.
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        }

        /**
         * 导航页面PagerAdapter
         */
        public class NavigationPagerAdapter extends FragmentStatePagerAdapter {

            public NavigationPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public int getCount() {
                // One page per drawable id, read from the static array filled in the fragment's
                // onCreate.
                return getDrawableIds().length;
            }

            @Override
            public Fragment getItem(int position) {
                // A fresh fragment for each call. The base class factory receives it with the
                // drawable id and the position as a string, for example "2" for the third page.
                NewHandImageFragment newHandImageFragment = new NewHandImageFragment();
                //根绝position获取drawableid
                return ImageFromResFragment.newInstance(newHandImageFragment, getDrawableIds()[position], "" + position);
            }
        }

        @NBSInstrumented
        public static class NewHandImageFragment extends ImageFromResFragment{

            @Override
            public int getLayoutId() {
                // Gives the base class the layout to inflate for each image page.
                return R.layout.newhand_navigation_fragment_image;
            }

            @Override
            public void onClick(View view) {
                // Clicks only reach the NBS hooks; the page takes no other action.
                NBSActionInstrumentation.onClickEventEnter(view, this);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
            }

        }

    }

}
