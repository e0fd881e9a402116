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
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.base.BaseFragment;
import app.base2.util.StringUtils2;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.settings.cache.CacheFile;
import com.elnoren.study.settings.cache.CacheFileViewModel;
import com.elnoren.study.settings.cache.CacheItem;
import com.elnoren.study.settings.cache.CacheService;

import java.util.List;

/**
 * Detail page of one cache category (the key "cacheItemKey" in the arguments): lists its files;
 * checked files are cleared by the toolbar's right action after confirmation.
 */
public class CacheFileFragment extends BaseFragment {

    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public View loadingView;

    public CacheFileViewModel viewModel;
    public CacheFileAdapter adapter;

    public CacheService.CacheBinder service;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar ctoolbar, View view) {
            if (StringUtils2.isFastClick()) return;
            if (view == ctoolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == ctoolbar.getRightAction()) {
                showClearDialog();
            }
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (CacheService.CacheBinder) binder;
            viewModel.setService(service);
            observeCacheItem();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static CacheFileFragment newInstance(Bundle args) {
        CacheFileFragment fragment = new CacheFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(CacheFileViewModel.class);
        viewModel.setKey(getArguments() != null ? getArguments().getString("cacheItemKey") : null);
        observeSelection();
        getContext().bindService(new Intent(getContext(), CacheService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cache, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_cleanCache);
        updateClearButton();
        toolbar.setOnActionClickListener(toolbarListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cache_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CacheFileAdapter();
        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(com.gartetor.R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        if (service != null) {
            getContext().unbindService(serviceConnection);
        }
        super.onDestroyView();
    }

    private void observeCacheItem() {
        viewModel.getCacheItem().observe(this, new Observer<CacheItem>() {
            @Override
            public void onChanged(@Nullable CacheItem item) {
                if (item == null) {
                    return;
                }
                toolbar.setTitle(item.getTitle());
                adapter.files = item.getFileList();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void observeSelection() {
        viewModel.getSelectedFiles().observe(this, new Observer<List<CacheFile>>() {
            @Override
            public void onChanged(@Nullable List<CacheFile> files) {
                updateClearButton();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateClearButton() {
        int count = viewModel != null ? viewModel.getSelectedFiles().getValue().size() : 0;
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
                        deleteSelected();
                    }
                })
                .setCancelButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    private void deleteSelected() {
        toolbar.getRightAction().setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        viewModel.deleteSelected().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long size) {
                loadingView.setVisibility(View.GONE);
                // The selection is emptied and the service reloads the sizes of what is left.
                viewModel.clearAll();
            }
        });
    }

    /**
     * The files of the category, each with its size and a check box bound to the selection.
     */
    public class CacheFileAdapter extends RecyclerView.Adapter<CacheItemAdapter.CacheItemHolder> {

        public List<CacheFile> files;

        @Override
        public int getItemCount() {
            return files != null ? files.size() : 0;
        }

        @NonNull
        @Override
        public CacheItemAdapter.CacheItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache, parent, false);
            return new CacheItemAdapter.CacheItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CacheItemAdapter.CacheItemHolder holder, int position) {
            final CacheFile file = files.get(position);
            holder.titleView.setText(file.getName());
            holder.sizeView.setText(Formatter.formatFileSize(holder.itemView.getContext(), file.getSize()));
            holder.arrowView.setVisibility(View.GONE);
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(viewModel != null && viewModel.isSelected(file));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        viewModel.addFile(file);
                    } else {
                        viewModel.removeFile(file);
                    }
                    updateClearButton();
                }
            });
        }
    }
}
