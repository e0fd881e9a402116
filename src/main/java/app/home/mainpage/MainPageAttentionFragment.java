/*
 * Shows the signed-in user's note groups as pager pages, one NoteGroupFragment per group, with an
 * indicator for the titles and a pull-to-refresh wrapper. Data comes from a fragment-scoped view
 * model: lazyLoad subscribes to its note-group and person-group streams, and every change ends in
 * updatePages. updatePages pushes the view model's current list into the adapter and returns to
 * the first page. Account callbacks and two event-bus events, scroll-to-top and friend updates,
 * feed the same path. Views and listeners are set up in onCreateView, the bus registration is
 * undone in onDestroyView, and lifecycle overrides call the tracing agent's hooks around super.
 */
package app.home.mainpage;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageAttentionViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.MainPageIndicator;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.contacts.ContactManager2;
import app.contacts.person.PersonGroupFragment;
import account.AccountCallback;
import account.AccountStateListener;
import app.base.lifecycle.ActivityLauncher;
import app.home.recommend.LazyLoadFragment;
import study.home.mainpage.holder.callback.RecommendRefreshCallback;
import note.detail.NoteGroupFragment;
import app.contacts.event.FriendUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MainPageAttentionFragment extends LazyLoadFragment implements OnRefreshListener {
    public SmartRefreshLayout refreshLayout;
    public MainPageIndicator indicator;
    public NoScrollViewPager viewPager;
    /**
     * Captured in onAttach and used as the launch context for the person-group screen.
     */
    public Activity hostActivity;
    /**
     * Created in initView, so it is null before the view exists; onVisible checks for that, while
     * the other users assume a view.
     */
    public AttentionPagerAdapter pagerAdapter;
    public MainPageAttentionViewModel viewModel;

    public MainPageAttentionFragment() {
    }

    public static MainPageAttentionFragment newInstance() {
        return new MainPageAttentionFragment();
    }

    /**
     * The indicator's more action opens the person-group screen with the localized title passed as
     * the "title" argument.
     */
    public MainPageIndicator.OnIndicatorCallback indicatorCallback = new MainPageIndicator.OnIndicatorCallback() {
        @Override
        public void onMoreClick(View indexView) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.pcenter_message_my_Persongroup));
            ActivityLauncher.launch(hostActivity, PersonGroupFragment.class, bundle);
        }
    };

    /**
     * onStart3 reloads only if data was loaded once already, so a tab that was never loaded still
     * waits for its first lazy load. onSuccess2 empties the view model's group list and rebuilds,
     * which leaves the pager with zero pages until new data arrives.
     */
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onStart3() {
            if (isDataLoaded()) {
                lazyLoad();
            }
        }

        @Override
        public void onSuccess2() {
            viewModel.getNoteGroups().clear();
            updatePages();
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.pcenter_message_my_Persongroup));
            ActivityLauncher.launch(hostActivity, PersonGroupFragment.class, bundle);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Guests get no subscriptions and therefore no pages. For everyone else, note groups are
     * observed first and person groups second; both observers are bound to this fragment, so they
     * stop when it is destroyed.
     */
    @Override
    public void lazyLoad() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        observeNotes();
        observeGroupChanges();
    }

    private void observeGroupChanges() {
        // A null emission is ignored. refreshNoteGroups reports whether the note groups changed,
        // and the pages are rebuilt only then, so an unchanged list does not send the pager back
        // to page 0.
        viewModel.fetchPersonGroups().observe(this, personGroups -> {
            if (personGroups != null) {
                boolean changed = viewModel.refreshNoteGroups(personGroups);
                if (changed) {
                    updatePages();
                }
            }
        });
    }

    private void observeNotes() {
        // Every emission rebuilds the pages from the view model's list; the emitted list itself is
        // not read.
        viewModel.loadNoteGroups().observe(this, new Observer<List<NoteGroup>>() {
            @Override
            public void onChanged(@Nullable List<NoteGroup> noteGroups) {
                updatePages();
            }
        });
    }

    @Override
    public void onVisible() {
        if (pagerAdapter != null) {
            // Only a NoteGroupFragment page can reload. It is told to load its notes and is given
            // a callback whose result ends the pull-refresh spinner, whether or not the load
            // succeeded. Any other page, or no page, leaves the spinner alone, which is why
            // onRefresh ends it itself in that case.
            Fragment current = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (current instanceof NoteGroupFragment) {
                NoteGroupFragment noteGroupFragment = (NoteGroupFragment) current;
                noteGroupFragment.loadNotes();
                noteGroupFragment.setRefreshCallback(new RecommendRefreshCallback() {
                    @Override
                    public void onRefreshResult(boolean success) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onRefreshRequested() {

                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MainPageAttentionFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Scoping the view model to this fragment keeps it across configuration changes without
        // sharing it with the host activity; it exists before any view or load callback uses it.
        viewModel = ViewModelProviders.of(this).get(MainPageAttentionViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageAttentionFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageAttentionFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment", container);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_main_page_attention, container, false);
        // initView must run before registerListeners, which attaches listeners to the refresh
        // layout and indicator that initView finds.
        initView(view);
        registerListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageAttentionFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
        return view;
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(com.elnoren.mobile.R.id.srf_main_attention);
        // Only pull-down refresh stays enabled; load-more, auto load-more and over-scroll drag are
        // turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        indicator = view.findViewById(com.elnoren.mobile.R.id.indicator_attention);
        viewPager = view.findViewById(com.elnoren.mobile.R.id.vp_main_attention);
        viewPager.setNoScroll(true);
        // The child fragment manager nests the note pages inside this fragment, so they are
        // removed together with it.
        pagerAdapter = new AttentionPagerAdapter(getChildFragmentManager());
        // Up to four pages on each side of the current one are kept alive, so their holders stay
        // filled and getFragment finds them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        indicator.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private void registerListeners() {
        // Registered here and unregistered in onDestroyView. The event bus rejects a second
        // registration of the same subscriber, so the two calls must stay paired with the view
        // lifecycle.
        EventBus.getDefault().register(this);
        refreshLayout.setOnRefreshListener(this);
        indicator.setOnIndicatorCallback(indicatorCallback);
        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent toTopClickEvent) {
        // Only scroll-to-top clicks from the attention tab are handled, and only when the current
        // page is a note group page.
        if (toTopClickEvent.from == MainToTopClickEvent.From.Attention) {
            Fragment current = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (current instanceof NoteGroupFragment) {
                ((NoteGroupFragment) current).scrollToTop();
            }
        }
    }

    @Subscribe
    public void refreshGroupTab(FriendUpdateEvent event) {
        // Ignored until the tab has loaded once. After that the contact manager's groups go to the
        // view model, and the pages are rebuilt only if the view model reports a change.
        if (isDataLoaded()) {
            List<PersonGroup> groups = ContactManager2.getGroupsCopy();
            boolean refresh = viewModel.refreshNoteGroups(groups);
            if (refresh) {
                updatePages();
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull-refresh reloads the current page the same way becoming visible does; with no note
        // page to report a result, the refresh ends at once.
        if (!(pagerAdapter.getFragment(viewPager.getCurrentItem()) instanceof NoteGroupFragment)) {
            refreshLayout.finishRefresh();
        }
        onVisible();
    }

    private void updatePages() {
        // Each rebuild returns the pager and the indicator to page 0, and the indicator is
        // refreshed after the adapter so that it reads the new titles. Example: with groups A, B
        // and C and page 2 showing, a change to B recreates all three pages and shows A.
        pagerAdapter.setData(viewModel.getNoteGroups());
        viewPager.setCurrentItem(0);
        indicator.refresh();
        indicator.setCurrentItem(0);
    }

    /**
     * Builds one NoteGroupFragment per group. Because the state adapter does not expose its live
     * fragments, each instantiated fragment is recorded in holders by position.
     */
    public static class AttentionPagerAdapter extends FragmentStatePagerAdapter {
        public List<NoteGroup> groups = new ArrayList<>();
        public List<PageHolder> holders = new ArrayList<>();

        public AttentionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for an out-of-range position or for a page whose fragment was destroyed.
         */
        public Fragment getFragment(int position) {
            if (position >= 0 && position < holders.size()) {
                PageHolder holder = holders.get(position);
                return holder == null ? null : holder.fragment;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot is cleared before the base class removes the fragment, so getFragment stops
            // returning that page.
            holders.set(position, null);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Fragment getItem(int position) {
            return NoteGroupFragment.newInstance(groups.get(position), false);
        }

        // Pages are rebuilt whenever the data set changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position >= 0) {
                if (groups != null && groups.size() > position) {
                    return groups.get(position).getName();
                }
            }
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pads holders with nulls so that set works at any position; for example, an empty
            // list and position 2 give three slots, and slot 2 is then filled.
            while (holders.size() <= position) {
                holders.add(null);
            }
            // The base class may hand back a fragment it already holds instead of calling getItem,
            // so the holder records whatever it returns.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            PageHolder holder = new PageHolder(fragment, position);
            holders.set(position, holder);
            return fragment;
        }

        public void setData(List<NoteGroup> newItems) {
            // The items are copied into the adapter's own list, so clearing the view model's list,
            // as onSuccess2 does, changes nothing until the next setData. A null argument leaves
            // zero pages.
            groups.clear();
            if (newItems != null) {
                groups.addAll(newItems);
            }
            // Because getItemPosition returns POSITION_NONE, this drops and recreates every page,
            // which refills holders through instantiateItem.
            notifyDataSetChanged();
        }

        public static class PageHolder {
            public Fragment fragment;
            public int position;

            public PageHolder(Fragment fragment, int position) {
                this.fragment = fragment;
                this.position = position;
            }
        }
    }


    public NBSTraceUnit _nbs_trace;

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageAttentionFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
NBSFragmentSession.fragmentSessionResumeBegin(MainPageAttentionFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageAttentionFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageAttentionFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageAttentionFragment.class.getName(),"com.elnoren.mobile.study.home.mainpage2.MainPageAttentionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,MainPageAttentionFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
