/*
 * Shows one directory's entries in a list and lets the user open subdirectories and pick files
 * into a selection shared across the host activity. onCreate builds a per-fragment
 * PathFileViewModel around the FilesActivity's FilesViewModel. onViewCreated binds the views,
 * wires the adapter through four callback objects, then loads the start directory taken from the
 * Params argument. Loading runs in the view model and reaches the list through its files LiveData,
 * while any change to the shared selection redraws every row. Opening a directory pushes a new
 * instance onto the parent StackedFragment instead of reloading this one.
 */
package com.elnoren.files;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.files.FileListAdapter;
import app.files.HolderPredicate;
import app.files.ItemCheckListener;
import app.files.ItemClickListener;
import app.files.StackedFragment;
import app.files.ToggleItem;
import app.files.WindowInsetsOwner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 按路径选择文件
 */
@NBSInstrumented
public class PathFileFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores Params and onViewCreated reads them back.
     */
    public static final String PARAMS_KEY = "params";
    /**
     * Request code matched in onActivityResult for a document-tree pick result.
     */
    public static final int REQUEST_OPEN_TREE = 0xff01;

    public RecyclerView recyclerView;
    public View loadingView;
    public PathFileViewModel viewModel;
    public FileListAdapter adapter;
    public NBSTraceUnit _nbs_trace;

    /**
     * Row-state callbacks for the adapter: accepts gates a row by the extension filter, and
     * matches reports whether the row's file is already in the shared selection.
     */
    public HolderPredicate selectionChecker = new HolderPredicate() {
        @Override
        public boolean accepts(@NonNull RecyclerView.ViewHolder holder) {
            // Both methods resolve the row to its UriFile through the adapter position, so they
            // assume the holder is still bound to a row.
            int position = holder.getAdapterPosition();
            UriFile current = adapter.getItem(position);
            return viewModel.matchesFilter(current);
        }

        @Override
        public boolean matches(@NonNull RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            UriFile current = adapter.getItem(position);
            return viewModel.getFilesViewModel().containsFile(current);
        }
    };

    /**
     * Applies a checkbox toggle to the shared selection. Selecting goes through checkSelectable,
     * which may refuse and give a reason that is shown as a toast; deselecting always removes.
     */
    public ItemCheckListener checkListener = new ItemCheckListener() {
        @Override
        public void onItemChecked(@NonNull RecyclerView.ViewHolder holder, boolean select) {
            int position = holder.getAdapterPosition();
            UriFile current = adapter.getItem(position);
            if (select) {
                ToggleItem state = viewModel.checkSelectable(current);
                if (state.isEnabled()) {
                    viewModel.getFilesViewModel().addFile(current);
                } else {
                    Toast.makeText(getContext(), state.getTitle(), Toast.LENGTH_SHORT).show();
                }
            } else {
                viewModel.getFilesViewModel().removeFile(current);
            }

            // Redraws the row in every branch, so a refused selection springs back to the
            // unchecked state the model still holds.
            adapter.notifyItemChanged(position);
        }
    };


    /**
     * Directories open as a new pushed fragment; a file row toggles its selection, the same as
     * tapping its checkbox.
     */
    public ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onItemClick(@NonNull RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            UriFile current = adapter.getItem(position);
            if (current.isDirectory()) {
                // A file-scheme entry is wrapped from its path; any other URI is treated as a
                // document tree URI.
                if (current.isFileUri()) {
                    pushDirectory(DocumentFile.fromFile(new File(current.getUri().getPath())));
                } else {
                    pushDirectory(DocumentFile.fromTreeUri(requireContext(), current.getUri()));
                }
            } else if (current.isFile()) {
                // Passes the opposite of the current membership, so a selected file is deselected
                // and an unselected one goes through the selectable check.
                checkListener.onItemChecked(holder, !selectionChecker.matches(holder));
            }
        }
    };

    /**
     * Checkbox selection mode is off only when the max count is exactly 1.
     */
    public FileListAdapter.SelectionChecker selectionEnabledProvider = new FileListAdapter.SelectionChecker() {
        @Override
        public boolean isSelectionMode() {
            return !viewModel.isSingleSelect();
        }
    };

    /**
     * Must run after bindViews and before any loadDirectory, because loadDirectory and both
     * observers use adapter and loadingView.
     */
    private void setupList() {
        adjustBottomPadding();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileListAdapter();
        adapter.setSelectionState(selectionChecker);
        adapter.setSelectionListener(checkListener);
        adapter.setFolderClickListener(clickListener);
        adapter.setSelectionChecker(selectionEnabledProvider);
        recyclerView.setAdapter(adapter);

        // Hidden here; loadDirectory shows it again until the first listing arrives.
        loadingView.setVisibility(View.GONE);

        // Registered against the view lifecycle, so a listing already held by a retained view
        // model is delivered as soon as the view starts.
        observeFiles();
        observeSelection();
    }

    private void bindViews() {
        recyclerView = getView().findViewById(R.id.rv_files);
        loadingView = getView().findViewById(R.id.loading_view);
    }

    private void observeFiles() {
        // Any new listing, even an empty one, replaces the whole adapter content and hides the
        // loading view.
        viewModel.getFiles().observe(getViewLifecycleOwner(), new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> uriFiles) {
                loadingView.setVisibility(View.GONE);
                applyFiles();
            }
        });
    }

    private void observeSelection() {
        // A change to the shared selection may affect the check state of any row, so the whole
        // list is rebound.
        viewModel.getFilesViewModel().getLiveFiles().observe(getViewLifecycleOwner(), new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> selections) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the current LiveData value rather than the observer argument; a null value is shown as
     * an empty list.
     */
    private void applyFiles() {
        List<UriFile> files = viewModel.getFiles().getValue();
        if (files == null) {
            files = new ArrayList<>();
        }
        adapter.setFiles(files);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the view's bottom padding equal to its layout padding plus the current bottom window
     * inset; a host that is not a WindowInsetsOwner leaves the padding unchanged.
     */
    private void adjustBottomPadding() {
        // Captured once so repeated inset updates replace rather than accumulate: padding 16 with
        // inset 48 gives 64, and a later inset of 0 gives 16 again.
        int originalBottomPadding = getView().getPaddingBottom();
        if (getActivity() instanceof WindowInsetsOwner) {
            ((WindowInsetsOwner) getActivity()).getWindowInsets().observe(getViewLifecycleOwner(), insets -> {
                getView().setPadding(getView().getPaddingStart(), getView().getPaddingTop(), getView().getPaddingRight(),
                        originalBottomPadding + insets.insets.bottom);
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the chosen tree is loaded here; a cancel or other result ends the whole
        // activity with RESULT_CANCELED. An OK result without a URI does nothing.
        if (requestCode == REQUEST_OPEN_TREE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    loadDirectory(DocumentFile.fromTreeUri(getContext(), uri));
                }

            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing begin and end calls here and in the other lifecycle overrides bracket the
        // superclass work.
        NBSTraceEngine.startTracingInFragment(PathFileFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The host must be a FilesActivity; its FilesViewModel holds the selection and options
        // shared by every path fragment.
        final FilesViewModel filesViewModel = ((FilesActivity) requireActivity()).getFilesViewModel();
        // A factory is needed because PathFileViewModel takes the shared view model as a
        // constructor argument; scoping it to this fragment gives each pushed level its own
        // listing.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new PathFileViewModel(getActivity().getApplication(), filesViewModel);
            }
        }).get(PathFileViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(PathFileFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment", container);
        View rootView = inflater.inflate(R.layout.cx_files_fragment_path_files, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and adapter must exist before loadDirectory, which clears the adapter and shows
        // the loading view.
        bindViews();
        setupList();
        Bundle args = getArguments();
        Params params = args != null ? args.getParcelable(PARAMS_KEY) : null;

        Uri startDirectoryUri = null;
        if (params != null) {
            startDirectoryUri = params.directoryUri;
        }

        DocumentFile startDirectory = null;
        // A content URI in Params is opened as a document tree; any other URI is read as a file
        // path. With no params, the external storage root is used.
        if (startDirectoryUri != null) {
            startDirectory = ContentResolver.SCHEME_CONTENT.equals(startDirectoryUri.getScheme())
                    ? DocumentFile.fromTreeUri(requireContext(), startDirectoryUri)
                    : DocumentFile.fromFile(new File(startDirectoryUri.getPath()));
        }
        // Also falls back to external storage when either factory call above returns null.
        if (startDirectory == null) {
            startDirectory = DocumentFile.fromFile(Environment.getExternalStorageDirectory());
        }
        loadDirectory(startDirectory);
    }

    /**
     * Requires the parent fragment to be a StackedFragment. The new level receives only the URI,
     * and its onViewCreated reopens it as a tree for a content URI and as a file path otherwise.
     */
    private void pushDirectory(DocumentFile directory) {
        PathFileFragment nextFragment = newInstance(Params.create(directory.getUri()));
        ((StackedFragment) getParentFragment()).pushFragment(nextFragment);
    }

    @NonNull
    public static PathFileFragment newInstance(Params params) {
        PathFileFragment fragment = new PathFileFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the background listing, then empties the list right away so the old directory's rows
     * are not shown while the new one loads.
     */
    private void loadDirectory(DocumentFile directory) {
        viewModel.loadFiles(directory);

        // The count is taken before setFiles so the removal notice covers the old rows: with 12
        // rows shown, items 0 to 11 are removed.
        int oldCount = adapter.getItemCount();
        adapter.setFiles(new ArrayList<>());
        adapter.notifyItemRangeRemoved(0, oldCount);
        loadingView.setVisibility(View.VISIBLE);

        // The back icon is refreshed only when the stack has a level below this one and the host
        // is a FilesActivity.
        if (((StackedFragment) getParentFragment()).hasPrevious() && getActivity() instanceof FilesActivity) {
            ((FilesActivity) getActivity()).updateBackIcon();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PathFileFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PathFileFragment.class.getName(), "com.elnoren.files.PathFileFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PathFileFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Parcelable argument for newInstance that carries the directory to open; a null URI makes the
     * fragment start at external storage.
     */
    public static class Params implements Parcelable {
        public Uri directoryUri;

        public Params() {
        }

        @NonNull
        public static Params create(@Nullable Uri directoryUri) {
            Params params = new Params();
            params.directoryUri = directoryUri;
            return params;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable accepts a null URI, which the constructor below reads back as null;
            // if fields are added, both sides must keep the same order.
            dest.writeParcelable(directoryUri, flags);
        }

        public Params(Parcel in) {
            // Uri's class loader is needed for readParcelable to rebuild the stored Uri subclass.
            directoryUri = in.readParcelable(Uri.class.getClassLoader());
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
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
}
