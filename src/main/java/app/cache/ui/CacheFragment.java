/*
 * Shows cached items in a list, lets the user tick items and clears the ticked ones after a
 * confirmation dialog. Items come from a CacheService bound in onActivityCreated; once it
 * connects, its binder is handed to CacheViewModel and the item list is observed, refreshing the
 * adapter. Ticking a row adds or removes it in the view model's selection. That selection's
 * LiveData drives the row check marks and the toolbar clear button's label and enablement.
 * Lifecycle methods also report to the NBS tracing session.
 */
package app.cache.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.base2.util.StringUtils2;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.settings.cache.CacheFileActivity;
import com.elnoren.study.settings.cache.CacheItem;
import com.elnoren.study.settings.cache.CacheService;
import com.elnoren.study.settings.cache.CacheViewModel;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class CacheFragment extends BaseFragment {

    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public View loadingView;

    public CacheViewModel viewModel;
    public CacheItemAdapter adapter;

    /**
     * Null until onServiceConnected; onDestroyView uses it to decide whether to unbind.
     */
    public CacheService.CacheBinder service;

    public NBSTraceUnit traceUnit;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar ctoolbar, View view) {
            // Taps rejected by isFastClick are dropped before either action runs.
            if (StringUtils2.isFastClick()) return;
            if (view == ctoolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == ctoolbar.getRightAction()) {
                // The right action is clickable only while the selection is non-empty, as set by
                // updateClearButton.
                showClearDialog();
            }
        }
    };

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            CacheItem item = adapter.getItem(holder.getAdapterPosition());
            // Only detail items open the file screen; taps on other rows are ignored.
            if (item.isDetails()) {
                openCacheFile(item);
            }
        }
    };

    public ItemCheckListener itemCheckListener = new ItemCheckListener() {
        @Override
        public void onItemChecked(RecyclerView.ViewHolder holder, boolean checked) {
            CacheItem item = adapter.getItem(holder.getAdapterPosition());
            // Selection lives in the view model, not the adapter; the change reaches the screen
            // through the observer registered in observeSelection.
            if (checked) viewModel.addItem(item);
            else viewModel.removeItem(item);
        }
    };

    public CacheItemAdapter.SelectionPredicate selectionFilter = new CacheItemAdapter.SelectionPredicate() {
        @Override
        public boolean isSelected(CacheItem item) {
            // Lets the adapter read each row's check state from the view model's selection.
            return viewModel.containsItem(item);
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The view model receives its source only here, so the item list is observed after
            // connection rather than in onActivityCreated.
            service = (CacheService.CacheBinder) binder;
            viewModel.setSource(service);
            observeCacheItems();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // do nothing...
        }
    };


    public CacheFragment() {
    }

    public static CacheFragment newInstance() {
        return new CacheFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CacheFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment; selection observing starts before binding, so
        // the clear button follows the selection from the start.
        viewModel = ViewModelProviders.of(this).get(CacheViewModel.class);

        observeSelection();
        bindCacheService();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CacheFragment.class.getName(), "com.elnoren.study.settings.cache.CacheFragment", container);
        View view = inflater.inflate(R.layout.fragment_cache, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(CacheFragment.class.getName(), "com.elnoren.study.settings.cache.CacheFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_cleanCache);
        // On first creation this runs before onActivityCreated sets viewModel, so it shows the
        // zero-count state until the selection observer fires.
        updateClearButton();
        toolbar.setOnActionClickListener(toolbarListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cache_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CacheItemAdapter();
        adapter.setClickListener(itemClickListener);
        adapter.setCheckListener(itemCheckListener);
        adapter.setSelectionPredicate(selectionFilter);
        recyclerView.setAdapter(adapter);

        // The loading overlay comes from another resource package and stays hidden until a clear
        // starts.
        loadingView = view.findViewById(com.gartetor.R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        if (service != null) {
            // Unbinds with the same connection object that was passed to bindService.
            getContext().unbindService(serviceConnection);
        }
        super.onDestroyView();
    }


    private void openCacheFile(CacheItem item) {
        Intent intent = new Intent(getContext(), CacheFileActivity.class);
        // Only the item's key is passed, under cacheItemKey.
        intent.putExtra("cacheItemKey", item.getKey());
        startActivity(intent);
    }

    private void bindCacheService() {
        Intent intent = new Intent(getContext(), CacheService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives in serviceConnection.
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    private void observeCacheItems() {
        viewModel.observeItems().observe(this, new Observer<List<CacheItem>>() {
            @Override
            public void onChanged(@Nullable List<CacheItem> items) {
                updateAdapter();
            }
        });
    }

    private void updateAdapter() {
        List<CacheItem> items = viewModel.observeItems().getValue();
        // The adapter gets the whole list and then redraws every row.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }


    private void observeSelection() {
        viewModel.getItems().observe(this, new Observer<List<CacheItem>>() {
            @Override
            public void onChanged(@Nullable List<CacheItem> items) {
                // Every selection change relabels the clear button and rebinds all rows, so check
                // boxes match the view model.
                updateClearButton();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateClearButton() {
        // Example: three selected items give the clean_btn text followed by (3), in blue and
        // clickable; zero gives the plain text in grey, not clickable.
        int count = viewModel != null ? viewModel.getItems().getValue().size() : 0;
        if (count > 0) {
            toolbar.getRightAction().setActionText(getString(R.string.clean_btn) + "(" + count + ")");
            toolbar.getRightAction().setTextColor(0xFF0099FF);
            toolbar.getRightAction().setClickable(true);
        } else {
            toolbar.getRightAction().setActionText(R.string.clean_btn);
            toolbar.getRightAction().setTextColor(0xFF999999);
            toolbar.getRightAction().setClickable(false);
        }
    }

    private void showClearDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(R.string.clear_cache_tip)
                .setOkButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button starts clearing; cancel leaves the selection as it
                        // is.
                        observeClearing();
                    }
                })
                .setCancelButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing...
                    }
                });
        dialog.show();
    }

    private void observeClearing() {
        // The button stays disabled and the loading view shown until the cache-size LiveData
        // emits.
        toolbar.getRightAction().setClickable(false);
        loadingView.setVisibility(View.VISIBLE);

        // When getCacheSize emits, the button and loading view are restored and then clearCache is
        // called on the view model.
        viewModel.getCacheSize().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {
                toolbar.getRightAction().setClickable(true);
                loadingView.setVisibility(View.GONE);
                viewModel.clearCache();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the session is told after it; onStart and
        // onResume wrap their super calls the same way.
        NBSTraceEngine.startTracingInFragment(CacheFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(CacheFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CacheFragment.class.getName(), "com.elnoren.study.settings.cache.CacheFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CacheFragment.class.getName(), "com.elnoren.study.settings.cache.CacheFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CacheFragment.class.getName(), "com.elnoren.study.settings.cache.CacheFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CacheFragment.class.getName(), "com.elnoren.study.settings.cache.CacheFragment");
    }

    @Override
    public void onPause(){
        // The pause is reported to the session before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(CacheFragment.class.getName(), this);
        super.onPause();
    }
}
