/*
 * Shows the category list and opens a category's files when a row is tapped. onCreate builds a
 * view model from the activity's files view model, which requires the host to be a FilesActivity;
 * onViewCreated then sets up the recycler before any observer starts, because the category
 * observer writes into the adapter. Counts from a shared category files source flow into the view
 * model, its categories refill the adapter, and each resume asks that source to reload. The
 * lifecycle overrides also wrap each step in tracing calls.
 */
package app.files;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.files.CategoryFileFragment;
import com.elnoren.files.CategoryFiles;
import com.elnoren.files.CategoryViewModel;
import com.elnoren.files.FilesActivity;
import com.elnoren.files.FilesViewModel;
import com.elnoren.files.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CategoryFragment extends Fragment {
    public CategoryViewModel viewModel;
    public CategoryAdapter adapter;
    public RecyclerView categoryList;
    public NBSTraceUnit traceUnit;

    /**
     * Builds params from the tapped row's category and pushes a new category file screen onto the
     * parent fragment's stack; with no parent fragment the tap does nothing. After a push, a
     * FilesActivity host is asked to refresh its back icon.
     */
    public ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            CategoryFileFragment.Params params = CategoryFileFragment.Params.create(adapter.getItem(holder.getAdapterPosition()));
            CategoryFileFragment fragment = CategoryFileFragment.newInstance(params);
            StackedFragment stacked = (StackedFragment) getParentFragment();
            if (stacked != null) {
                stacked.pushFragment(fragment);
                if (getActivity() instanceof FilesActivity)
                    ((FilesActivity) getActivity()).updateBackIcon();
            }
        }
    };

    private void setUp() {
        applyWindowPadding();
        observeCategories();
        observeFiles();
    }

    private void initRecycler() {
        categoryList = getView().findViewById(R.id.rv_categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        categoryList.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter();
        adapter.setListener(itemListener);
        categoryList.setAdapter(adapter);
    }

    /**
     * Each emission replaces the whole list and redraws every row, as setCategories itself
     * notifies nothing.
     */
    private void observeCategories() {
        viewModel.getCategories().observe(this, categories -> {
            adapter.setCategories(categories);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Forwards each counts update from the activity-wide category files source into the view
     * model.
     */
    private void observeFiles() {
        CategoryFiles.getInstance(requireActivity()).getCounts()
                .observe(this, counts -> viewModel.updateCounts(counts));
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(CategoryFragment.class.getName());
        super.onCreate(savedInstanceState);
        FilesViewModel filesViewModel = ((FilesActivity) getActivity()).getFilesViewModel();
        // A custom factory is needed because the view model takes the application and the
        // activity's files view model in its constructor; the provider calls it only when no
        // instance exists yet for this fragment.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CategoryViewModel(requireActivity().getApplication(), filesViewModel);
            }
        }).get(CategoryViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(CategoryFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CategoryFragment.class.getName(), "com.elnoren.files.CategoryFragment", container);
        View view = inflater.inflate(R.layout.cx_files_fragment_category, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(CategoryFragment.class.getName(), "com.elnoren.files.CategoryFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler();
        // Must follow initRecycler, because setUp starts the category observer that writes into
        // the adapter initRecycler creates.
        setUp();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CategoryFragment.class.getName(), "com.elnoren.files.CategoryFragment");
        super.onResume();
        // Reloading on each resume refreshes the source whose counts feed observeFiles.
        CategoryFiles.getInstance(getActivity()).reload();
        NBSFragmentSession.fragmentSessionResumeEnd(CategoryFragment.class.getName(), "com.elnoren.files.CategoryFragment");
    }

    private void applyWindowPadding() {
        // The layout's bottom padding is captured once, so each insets update adds the inset to it
        // instead of stacking: with 16px padding and a 48px inset the bottom becomes 64, and stays
        // 64 on a repeated update.
        int initialPadding = getView().getPaddingBottom();
        // Hosts that don't own window insets leave the padding unchanged.
        if (getActivity() instanceof WindowInsetsOwner) {
            ((WindowInsetsOwner) getActivity()).getWindowInsets().observe(this, data -> {
                Rect insets = data.insets;
                getView().setPadding(getView().getPaddingStart(), getView().getPaddingTop(), getView().getPaddingRight(), initialPadding + insets.bottom);
            });
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CategoryFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(CategoryFragment.class.getName(), "com.elnoren.files.CategoryFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CategoryFragment.class.getName(), "com.elnoren.files.CategoryFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CategoryFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
