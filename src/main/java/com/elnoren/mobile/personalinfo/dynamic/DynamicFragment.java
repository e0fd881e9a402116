/*
 * Shows a person's content as pager tabs: a note tab is inserted first, then video and subject
 * tabs are inserted only when the view model's counters report positive counts. newInstance stores
 * Params under PARAMS_KEY; onViewCreated builds the adapter and a hidden tab strip;
 * onActivityCreated passes the params to the view model, adds the note tab, observes the counters
 * and starts loading them. Each counter emission runs addCountedTabs, and TabPagerAdapter reads
 * the shared tabs list on every call. onViewCreated must run before onActivityCreated, since the
 * tab-adding methods use adapter and tabLayout.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.ZhiVideoListParams;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.home.video.tab.ZhiVideoListFragment;
import app.subject.TabEntry;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DynamicFragment extends BaseFragment {

    public static final String PARAMS_KEY = "params";
    /**
     * Tab order in this list is the page order: note at 0, then video, then subject; the adapter
     * reads it directly, so every change must be followed by notifyDataSetChanged.
     */
    public List<TabEntry> tabs = new ArrayList<>();
    public DynamicViewModel viewModel;
    public TabPagerAdapter adapter;
    public MainPageTabLayout tabLayout;
    public ViewPager pager;
    public NBSTraceUnit traceUnit;

    /**
     * Static accessor used by the counter observer to rebuild the counted tabs.
     */
    public static void reloadTabs(DynamicFragment fragment) {
        fragment.addCountedTabs();
    }

    /**
     * Returns the live list itself, not a copy, so the adapter always sees current entries.
     */
    public static List getTabs(DynamicFragment fragment) {
        return fragment.tabs;
    }

    /**
     * Each add method inserts one entry, tells the adapter, and asks the tab strip to recompute
     * its adjust mode for the new tab count.
     */
    private void addNoteTab() {
        NoteListFragment fragment = NoteListFragment.newInstance(NoteListFragment.Params.create(viewModel.getParams().puid));
        TabEntry entry = new TabEntry(viewModel.getNoteTitle(), fragment);
        tabs.add(0, entry);
        adapter.notifyDataSetChanged();
        tabLayout.updateAdjustMode();
    }

    private void addSubjectTab() {
        SubjectListFragment fragment = SubjectListFragment.newInstance(SubjectListFragment.Params.create(viewModel.getParams().puid));
        TabEntry entry = new TabEntry(viewModel.getSubjectTitle(), fragment);
        // placed after the note tab and, if present, the video tab
        int index = tabs.size() > 1 ? 2 : tabs.size() > 0 ? 1 : 0;
        // Example: with only the note tab the size is 1, giving index 1; after a video tab the
        // size is 2, giving index 2; an empty list gives 0.
        tabs.add(index, entry);
        adapter.notifyDataSetChanged();
        tabLayout.updateAdjustMode();
    }

    private void addZhiVideoTab() {
        ZhiVideoListFragment fragment = ZhiVideoListFragment.newInstance(ZhiVideoListParams.create4PersonInfo(viewModel.getParams().puid));
        TabEntry entry = new TabEntry(viewModel.getZhiVideoTitle(), fragment);
        // Video sits right after the note tab, or at 0 if the list is empty.
        tabs.add(tabs.size() > 0 ? 1 : 0, entry);
        adapter.notifyDataSetChanged();
        tabLayout.updateAdjustMode();
    }

    /**
     * Adds the video and subject tabs once both counts are known, and shows the tab strip when
     * there is more than the note tab; a null counter leaves both at -1 and adds nothing.
     */
    private void addCountedTabs() {
        TabDataCounter counter = viewModel.getCounterData().getValue();
        int video = -1;
        int subject = -1;
        if (counter != null) {
            video = counter.getZhiVideoCount();
            subject = counter.getSubjectCount();
        }

        // A missing counter or a -1 count returns before the visibility line, so the strip keeps
        // its earlier state.
        if (video == -1 || subject == -1) {
            return;
        }
        if (tabs.size() == 1) {
            // Video is inserted before subject so the subject index computes past it; e.g. counts
            // video 3, subject 5 give note, video, subject, while both 0 leave only the note tab
            // and the strip hidden.
            if (video > 0) {
                addZhiVideoTab();
            }
            if (subject > 0) {
                addSubjectTab();
            }
        }
        tabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void observeCounters() {
        // Counted tabs are appended only while the note tab is alone, so a repeated emission adds
        // no duplicates.
        viewModel.getCounterData().removeObservers(this);
        viewModel.getCounterData().observe(this, new Observer<TabDataCounter>() {
            @Override
            public void onChanged(@Nullable TabDataCounter counter) {
                // The emitted value is ignored; addCountedTabs reads the current value back from
                // the LiveData.
                reloadTabs(DynamicFragment.this);
            }
        });
    }

    /**
     * Does nothing before the view exists, when pager is still null.
     */
    public void refreshNotes() {
        if (pager != null) {
            // instantiateItem returns the fragment already attached for the current page or
            // creates it through getItem, and finishUpdate commits the transaction the adapter
            // opened; only a note page is refreshed.
            Fragment fragment = (Fragment) adapter.instantiateItem(pager, pager.getCurrentItem());
            adapter.finishUpdate(pager);
            if (fragment instanceof NoteListFragment) {
                NoteListFragment listFragment = (NoteListFragment) fragment;
                listFragment.refresh();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        Params params = null;
        if (arguments != null) {
            // With no arguments params stays null and is handed to the view model as such.
            params = arguments.getParcelable(PARAMS_KEY);
        }
        // The view model is scoped to this fragment and outlives view recreation, so counters and
        // params survive it.
        viewModel = ViewModelProviders.of(this).get(DynamicViewModel.class);
        viewModel.setParams(params);
        // The tabs list lives on the fragment, so when the view is rebuilt the entries already
        // exist and only the strip's adjust mode needs recomputing.
        if (tabs.isEmpty()) {
            addNoteTab();
        } else {
            tabLayout.updateAdjustMode();
        }
        observeCounters();
        // Loading starts after the observer is attached so the first result reaches it.
        viewModel.loadCounters();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The NBS begin and end calls bracket the inflation so its time is recorded.
        NBSFragmentSession.fragmentOnCreateViewBegin(DynamicFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment", container);
        View view = inflater.inflate(R.layout.fragment_personal_dynamic_tab, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(DynamicFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tab_layout);
        pager = view.findViewById(R.id.dynamic_pager);

        // The child manager is used because the tab fragments live inside this fragment.
        adapter = new TabPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // The tab strip starts hidden; it shows once the counted tabs join the note tab.
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Fragment tracing starts before super.onCreate and its end is marked after it.
        NBSTraceEngine.startTracingInFragment(DynamicFragment.class.getName());
        super.onCreate(bundle);
        NBSFragmentSession.fragmentOnCreateEnd(DynamicFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DynamicFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DynamicFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DynamicFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(DynamicFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DynamicFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.DynamicFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DynamicFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Answers every query from the tabs list, so it reflects inserts as soon as
     * notifyDataSetChanged is called.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return DynamicFragment.getTabs(DynamicFragment.this).size();
        }

        @Override
        public Fragment getItem(int position) {
            return ((TabEntry) DynamicFragment.getTabs(DynamicFragment.this).get(position)).getFragment();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Matches by identity; returning the new index lets existing pages shift when a tab is
            // inserted before them, and POSITION_NONE lets the pager drop a fragment no longer
            // listed.
            for (int i = 0; i < getTabs(DynamicFragment.this).size(); i++) {
                if (((TabEntry) getTabs(DynamicFragment.this).get(i)).getFragment() == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The entry's tag is used as the visible tab title.
            return ((TabEntry) DynamicFragment.getTabs(DynamicFragment.this).get(position)).getTag();
        }
    }

    /**
     * Carries the puid of the person whose content is shown; writeToParcel and the Parcel
     * constructor read and write that single string in the same order.
     */
    public static class Params implements Parcelable {
        public String puid;

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.puid);
        }

        public Params() {
        }

        public Params(Parcel in) {
            this.puid = in.readString();
        }

        /**
         * Required by Parcelable so getParcelable can rebuild Params from the arguments bundle.
         */
        public final static Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    /**
     * Stores params under PARAMS_KEY, where onActivityCreated reads them back.
     */
    public static DynamicFragment newInstance(Params params) {
        DynamicFragment fragment = new DynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(bundle);
        return fragment;
    }
}
