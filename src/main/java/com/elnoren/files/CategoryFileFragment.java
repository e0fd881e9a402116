/*
 * Shows the files of one Category as a selectable list, backed by two view models. A
 * fragment-scoped CategoryFileViewModel is built from the Category in the arguments, and an
 * activity-scoped FilesViewModel holds the selection. After the view exists, the RecyclerView and
 * adapter are set up first and observers are attached after them. Each of the six CategoryFiles
 * media lists is converted to UriFile objects on a background thread and posted into the view
 * model, while the view model's category list is copied into the adapter. Adapter callbacks read
 * and change the shared selection, and every selection change redraws the whole list.
 */
package com.elnoren.files;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import app.files.ToggleItem;
import app.files.WindowInsetsOwner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CategoryFileFragment extends Fragment {
    /**
     * The Bundle key under which newInstance stores Params and onCreate reads them back.
     */
    public static final String PARAMS_KEY = "params";

    /**
     * Wraps the Category so the fragment arguments carry it as a single Parcelable.
     */
    public static class Params implements Parcelable {

        public Category category;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.category, flags);
        }

        public Params() {
        }

        public Params(Parcel in) {
            // Category's class loader is given so the nested Parcelable class can be resolved when
            // it is read back.
            this.category = in.readParcelable(Category.class.getClassLoader());
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        public static Params create(Category category) {
            Params params = new Params();
            params.category = category;
            return params;
        }
    }

    public RecyclerView recyclerView;
    public FileListAdapter adapter;
    public CategoryFileViewModel viewModel;

    /**
     * Both checks look up the file at the holder's current adapter position. matches reports
     * whether the file is in the activity-wide selection; accepts reports whether the view model
     * allows selecting it.
     */
    public HolderPredicate selectionPredicate = new HolderPredicate() {

        @Override
        public boolean matches(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            UriFile file = adapter.getItem(position);
            return viewModel.getFilesViewModel().containsFile(file);
        }

        @Override
        public boolean accepts(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            UriFile file = adapter.getItem(position);
            return viewModel.isAcceptable(file);
        }
    };

    /**
     * A check first asks the view model to validate the file: an enabled result adds it to the
     * shared selection, otherwise the result's title is shown as a toast and nothing is added. An
     * uncheck removes the file without validation.
     */
    public ItemCheckListener selectionListener = new ItemCheckListener() {
        @Override
        public void onItemChecked(RecyclerView.ViewHolder holder, boolean checked) {
            int position = holder.getAdapterPosition();
            UriFile file = adapter.getItem(position);
            if (checked) {
                ToggleItem toggleItem = viewModel.validate(file);
                if (toggleItem.isEnabled()) {
                    viewModel.getFilesViewModel().addFile(file);
                } else {
                    Toast.makeText(requireContext(), toggleItem.getTitle(), Toast.LENGTH_SHORT).show();
                }
            } else {
                viewModel.getFilesViewModel().removeFile(file);
            }
            // Runs on every path, a rejected check included, so the row is re-bound from the
            // current selection state.
            adapter.notifyItemChanged(position);
        }
    };

    /**
     * Though registered as the folder click listener, a tap toggles selection by passing the
     * inverse of current membership. A selected file is removed; an unselected one goes through
     * validation.
     */
    public ItemClickListener dragListener = new ItemClickListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            selectionListener.onItemChecked(holder, !selectionPredicate.matches(holder));
        }
    };

    /**
     * The adapter is in multi-selection mode whenever the view model is not in single-select mode.
     */
    public FileListAdapter.SelectionChecker selectionModeChecker = new FileListAdapter.SelectionChecker() {
        @Override
        public boolean isSelectionMode() {
            return !viewModel.isSingleSelect();
        }
    };

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(CategoryFileFragment.class.getName());
        super.onCreate(savedInstanceState);
        // Requires arguments holding Params under PARAMS_KEY, as newInstance sets up; without them
        // getArguments() or params is null and onCreate fails here.
        final Params params = getArguments().getParcelable(PARAMS_KEY);
        // Scoped to the activity, so every fragment of the same activity shares this instance and
        // its selection.
        FilesViewModel filesViewModel = ViewModelProviders.of(getActivity()).get(FilesViewModel.class);
        // Scoped to this fragment. The factory runs only when the store has no
        // CategoryFileViewModel yet, so a reused instance keeps the category it was first built
        // with.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CategoryFileViewModel(requireActivity().getApplication(), params.category, filesViewModel);
            }
        }).get(CategoryFileViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(CategoryFileFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment", container);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.cx_files_fragment_category_files, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before finishViewSetup registers observers whose callbacks call
        // it.
        setupRecyclerView();
        finishViewSetup();
    }

    private void finishViewSetup() {
        applyBottomPadding();
        if (getActivity() instanceof FilesActivity) {
            ((FilesActivity) getActivity()).updateBackIcon();
        }
        observeFileList();
    }

    private void observeFileList() {
        // Observers tied to the view lifecycle are removed when the view is destroyed, so
        // re-creating the view does not stack them. A null list becomes an empty one, and the
        // adapter gets a fresh list followed by a full refresh.
        viewModel.getCategoryFiles().observe(getViewLifecycleOwner(), new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> uriFiles) {
                List<UriFile> files = new ArrayList<>();
                if (uriFiles != null) {
                    files.addAll(uriFiles);
                }
                adapter.setFiles(files);
                adapter.notifyDataSetChanged();
            }
        });
        // These six observers only feed the view model's lists; the rows shown come from
        // getCategoryFiles() above.
        observeImageFiles();
        observeVideoFiles();
        observeAudioFiles();
        observeApkFiles();
        observeDocumentFiles();
        observeZipFiles();
        observeSelectionChanges();
    }

    private void observeImageFiles() {
        // Each change starts its own thread, which builds a UriFile for every column with a
        // non-null data path and skips the rest. For example, three columns with one null path
        // post two files. postValue is used because setValue may only be called on the main
        // thread.
        CategoryFiles.getInstance(getActivity()).getImages().observe(getViewLifecycleOwner(), new Observer<ArrayList<ImageColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<ImageColumns> columns) {
                new Thread(() -> {
                    ArrayList<UriFile> files = new ArrayList<>();
                    for (MediaColumns mediaColumns : columns) {
                        if (mediaColumns.getData() != null)
                            files.add(UriFile.factory().fromFile(new File(mediaColumns.getData())));
                    }
                    viewModel.getImages().postValue(files);
                }).start();
            }
        });
    }

    private void observeVideoFiles() {
        // Same conversion as for images, over VideoColumns, posted to the view model's videos.
        CategoryFiles.getInstance(getActivity()).getVideos().observe(getViewLifecycleOwner(), new Observer<ArrayList<VideoColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<VideoColumns> columns) {
                new Thread(() -> {
                    ArrayList<UriFile> files = new ArrayList<>();
                    for (MediaColumns mediaColumns : columns) {
                        if (mediaColumns.getData() != null)
                            files.add(UriFile.factory().fromFile(new File(mediaColumns.getData())));
                    }
                    viewModel.getVideos().postValue(files);
                }).start();
            }
        });
    }

    private void observeAudioFiles() {
        // Same conversion over AudioColumns, posted to the view model's audios.
        CategoryFiles.getInstance(getActivity()).getAudios().observe(getViewLifecycleOwner(), new Observer<ArrayList<AudioColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<AudioColumns> columns) {
                new Thread(() -> {
                    ArrayList<UriFile> files = new ArrayList<>();
                    for (MediaColumns mediaColumns : columns) {
                        if (mediaColumns.getData() != null)
                            files.add(UriFile.factory().fromFile(new File(mediaColumns.getData())));
                    }
                    viewModel.getAudios().postValue(files);
                }).start();
            }
        });
    }

    private void observeApkFiles() {
        // Same conversion over FileColumns, posted to the view model's apks.
        CategoryFiles.getInstance(getActivity()).getApks().observe(getViewLifecycleOwner(), new Observer<ArrayList<FileColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<FileColumns> columns) {
                new Thread(() -> {
                    ArrayList<UriFile> files = new ArrayList<>();
                    for (MediaColumns mediaColumns : columns) {
                        if (mediaColumns.getData() != null)
                            files.add(UriFile.factory().fromFile(new File(mediaColumns.getData())));
                    }
                    viewModel.getApks().postValue(files);
                }).start();
            }
        });
    }

    private void observeDocumentFiles() {
        // Same conversion over FileColumns, posted to the view model's documents.
        CategoryFiles.getInstance(getActivity()).getDocuments().observe(getViewLifecycleOwner(), new Observer<ArrayList<FileColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<FileColumns> columns) {
                new Thread(() -> {
                    ArrayList<UriFile> files = new ArrayList<>();
                    for (MediaColumns mediaColumns : columns) {
                        if (mediaColumns.getData() != null)
                            files.add(UriFile.factory().fromFile(new File(mediaColumns.getData())));
                    }
                    viewModel.getDocuments().postValue(files);
                }).start();
            }
        });
    }

    private void observeZipFiles() {
        // Same conversion over FileColumns, posted to the view model's zips.
        CategoryFiles.getInstance(getActivity()).getZips().observe(getViewLifecycleOwner(), new Observer<ArrayList<FileColumns>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<FileColumns> columns) {
                new Thread(() -> {
                    ArrayList<UriFile> files = new ArrayList<>();
                    for (MediaColumns mediaColumns : columns) {
                        if (mediaColumns.getData() != null)
                            files.add(UriFile.factory().fromFile(new File(mediaColumns.getData())));
                    }
                    viewModel.getZips().postValue(files);
                }).start();
            }
        });
    }

    private void observeSelectionChanges() {
        // The selection list lives in the activity-scoped view model, so selection changes made
        // elsewhere in the activity also redraw every row here.
        viewModel.getFilesViewModel().getLiveFiles().observe(getViewLifecycleOwner(), new Observer<List<UriFile>>() {
            @Override
            public void onChanged(@Nullable List<UriFile> uriFiles) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void applyBottomPadding() {
        // Keep the layout's own bottom padding and add the bottom window inset on top of it
        int bottomPadding = getView().getPaddingBottom();
        // bottomPadding is read once, before observing, so each inset change is added to the
        // layout's original value instead of accumulating. Padding 16 with inset 48 gives 64, and
        // a later inset of 0 gives 16 again. Hosts that are not a WindowInsetsOwner leave the
        // padding unchanged.
        if (getActivity() instanceof WindowInsetsOwner) {
            ((WindowInsetsOwner) getActivity()).getWindowInsets().observe(getViewLifecycleOwner(), windowInsets -> getView().setPadding(
                    getView().getPaddingStart(),
                    getView().getPaddingTop(),
                    getView().getPaddingRight(),
                    bottomPadding + windowInsets.insets.bottom));
        }
    }

    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.rv_files);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the predicate for drawing selection state, the check listener, the tap
        // toggle and the mode checker. All of them read the view models, which onCreate has
        // already set.
        adapter = new FileListAdapter();
        adapter.setSelectionState(selectionPredicate);
        adapter.setSelectionListener(selectionListener);
        adapter.setFolderClickListener(dragListener);
        adapter.setSelectionChecker(selectionModeChecker);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The supported way to create this fragment, because onCreate reads Params from these
     * arguments.
     */
    public static CategoryFileFragment newInstance(Params params) {
        CategoryFileFragment fragment = new CategoryFileFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onPause() {
        // The NBS session hooks run before or after the super call as shown; the same pattern
        // repeats in onResume, onStart and setUserVisibleHint.
        NBSFragmentSession.getInstance().fragmentSessionPause(CategoryFileFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CategoryFileFragment.class.getName(), "com.elnoren.files.CategoryFileFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CategoryFileFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public NBSTraceUnit _nbs_trace;
}
