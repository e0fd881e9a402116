/*
 * Shows a group's topic folders as a list the user can move through, and lets the user pick one as
 * the target. onCreateView reads the group from the arguments, builds the views and asks
 * FolderManager to load folders. The load callback passes the loaded folder to showFolder, which
 * refills the folderItems list that backs the adapter. Opening a folder, going back and adding a
 * newly created folder all go through showFolder, so currentFolder always names the folder on
 * screen. Picking a row reports the group and folder to GroupSelectorLauncher's listener and
 * finishes the activity.
 */
package group.forward.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.group.listing.GroupSelectorLauncher;
import app.group.recyclebin.CourseGroupClassHelper;
import app.group.recyclebin.FolderManager;
import app.group.recyclebin.TopicFolderAdapter;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a topic folder of a group as the forward target.
 */
@NBSInstrumented
public class TopicFolderListFragment extends BaseFragment implements BackHandler, View.OnClickListener {
    public static final int OPTION_NONE = 0; //未点击按钮
    public static final int OPTION_CREATE_TOP_RIGHT = 1; //右上角创建文件夹
    public static final int OPTION_CREATE_CENTER = 2;//中间创建文件夹
    public static final String KEY_OPTION = "option";
    /**
     * Request code that onActivityResult checks to recognize the folder-creation result.
     */
    public static final int REQUEST_CREATE_FOLDER = 240;
    public static final String KEY_FOLDER = "folder";
    public static final String KEY_MOVED_FOLDER_LIST = "movedFolderList";
    public Activity activity;
    public Group group;
    public CourseGroupClassItem courseGroupClass;
    /**
     * The folder whose children are on screen. It is null until the first successful load, and a
     * folder with id 0 is treated as the top level.
     */
    public TopicFolder currentFolder;
    public ArrayList<TopicFolder> movedFolders;
    /**
     * Same list object the adapter was built with. showFolder therefore clears and refills it in
     * place and then notifies the adapter.
     */
    public List<TopicFolder> folderItems = new ArrayList<>();
    public View loadView;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public RecyclerView folderList;
    public TextView emptyTagView;
    public TopicFolderAdapter adapter;
    /**
     * Shared FolderManager taken in onAttach. It loads folders, supplies the all-topics header row
     * and is released in onDestroy.
     */
    public FolderManager presenter;
    public NBSTraceUnit traceUnit;

    /**
     * Adapter callbacks. Selecting a row ends the screen with that folder as the choice, and
     * opening a row shows that row's children.
     */
    public class FolderSelectCallback implements TopicFolderAdapter.FolderActionListener {

        public FolderSelectCallback() {
        }

        @Override
        public void selectFolder(TopicFolder tf) {
            // Hands the owning group and the chosen folder to the listener held by
            // GroupSelectorLauncher, then closes the hosting activity.
            GroupSelectorLauncher.getInstance().getTopicFolderListener().onFolderSelected(group, tf);
            getActivity().finish();
        }

        @Override
        public void openFolder(TopicFolder tf) {
            showFolder(tf);
        }

        @Override
        public boolean isCurrentFolder(TopicFolder topicFolder) {
            return false;
        }

        @Override
        public boolean isParentFolder(TopicFolder topicFolder) {
            // Matches rows whose id equals currentFolder's id. Below the top level this is the
            // first row, which is the current folder itself.
            return currentFolder.getId() == topicFolder.getId();
        }

        @Override
        public boolean hasSubFolders(TopicFolder tf) {
            // A null child list and an empty one both count as having no subfolders.
            return tf.getFolders() != null && !tf.getFolders().isEmpty();
        }

        @Override
        public boolean isDisabled(TopicFolder topicFolder) {
            return false;
        }
    }

    public FolderManager.FolderLoadListener loadListener = new FolderManager.FolderLoadListener() {
        @Override
        public void onStart() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(String err) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, err);
            }
        }

        @Override
        public void onFolderError(TopicFolder pf, String err) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, err);
            }
        }
    };


    /**
     * Receives the result of loadFolderData. On success the loaded folder becomes the shown folder
     * through showFolder.
     */
    public FolderManager.FolderLoadCallback folderListener = new FolderManager.FolderLoadCallback() {
        @Override
        public void onLoadStart() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadError(TopicFolder folder, String err) {
            // Touches views and shows the toast only while the fragment is still added, because a
            // load can finish after the fragment is detached.
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, err);
            }
        }

        @Override
        public void onLoadSuccess(TopicFolder folder) {
            if (isAdded()) {
                loadView.setVisibility(View.GONE);
                showFolder(folder);
            }
        }
    };

    /**
     * True means there is nothing to go up to: either no folder has loaded yet, or the current
     * folder is the top level with id 0.
     */
    @Override
    public boolean hasPrevious() {
        return currentFolder == null || currentFolder.getId() == 0;
    }

    /**
     * Below the top level, back shows the parent folder and returns true. At the top level it
     * finishes the activity and returns false. Example: in folder id 5, back shows its parent; at
     * id 0 the screen closes.
     */
    @Override
    public boolean onBackPressed() {
        if (!hasPrevious()) {
            showFolder(currentFolder.getParentFolder());
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int viewId = v.getId();
        // The left button acts as back; onBackPressed's return value is not used here.
        if (viewId == R.id.btnLeft) {
            onBackPressed();
        } else if (viewId == R.id.btnRight) {
            createFolder();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicFolderListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicFolderListFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicFolderListFragment.class.getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_topicfolder_list, null);
        // Without a group argument there is nothing to list, so the activity is finished and null
        // is returned instead of a view.
        if (!loadArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(TopicFolderListFragment.class.getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
            return null;
        }
        // The views must exist before loading starts, because the load callbacks use loadView and
        // showFolder uses the adapter and emptyTagView.
        initViews(contentView);
        loadFolderData();
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicFolderListFragment.class.getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
        return contentView;
    }

    /**
     * The presenter is fetched here, before onCreateView, because loadFolderData needs it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        presenter = FolderManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    /**
     * The bundle must hold a parcelable under "group", or onCreateView closes the activity.
     */
    public static TopicFolderListFragment newInstance(Bundle bundle) {
        TopicFolderListFragment f = new TopicFolderListFragment();
        f.setArguments(bundle);
        return f;
    }

    private void initViews(View contentView) {
        leftButton = contentView.findViewById(R.id.btnLeft);
        rightButton = contentView.findViewById(R.id.btnRight);
        titleView = contentView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        folderList = contentView.findViewById(R.id.rvTopicFolderList);
        loadView = contentView.findViewById(R.id.loadView);
        // The adapter wraps folderItems itself, so later changes to that list show up after
        // notifyDataSetChanged.
        adapter = new TopicFolderAdapter(folderItems);
        adapter.setListener(new FolderSelectCallback());
        folderList.setLayoutManager(new LinearLayoutManager(activity));
        folderList.setAdapter(adapter);
        setTitle(getString(R.string.menu_group_list_transfer_to));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.note_create_folder);
        // Gives the create-folder button a 15dp right margin, converted to pixels, and then hides
        // it. The empty hint is also hidden at first.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        layoutParams.setMargins(0, 0, DensityUtils.dp2px(getContext(), 15), 0);
        rightButton.setVisibility(View.GONE);
        emptyTagView = contentView.findViewById(R.id.tvEmptyTag);
        emptyTagView.setVisibility(View.GONE);
    }

    /**
     * Returns false when the arguments are missing or carry no group. movedFolders may still be
     * null after this.
     */
    private boolean loadArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        group = args.getParcelable("group");
        movedFolders = args.getParcelableArrayList(KEY_MOVED_FOLDER_LIST);
        return group != null;
    }

    private void loadFolderData() {
        // The folder type comes from CourseGroupClassHelper and is passed with the group to
        // FolderManager. The result arrives in folderListener.
        String courseFolderType = CourseGroupClassHelper.getCourseFolderType(courseGroupClass, 1);
        presenter.loadFolders(activity.getApplicationContext(),
                group,
                courseFolderType,
                folderListener);
    }

    /**
     * Shows the empty hint with a clickable part that opens folder creation.
     */
    private void showEmptyCreateFolderTip() {
        String text = getString(R.string.topiclist_createfolder);
        String tag = getString(R.string.topiclist_createfolder_tag);
        int start = text.indexOf(tag);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                createFolder();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0099ff"));
                ds.setUnderlineText(false);
            }
        }, start, tag.length() + start, 33);
        emptyTagView.setText(spannable);
        emptyTagView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyTagView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the create-folder screen under the current folder, and currentFolder must already be
     * set because its id becomes rootFolderId. The result comes back with REQUEST_CREATE_FOLDER.
     */
    private void createFolder() {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        bundle.putInt("rootFolderId", currentFolder.getId());
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Makes the folder current and rebuilds the list as one header row followed by its children.
     * Example: the top level (id 0) with children A and B gives [all-topics row, A, B]; opening A
     * (id 5) with child C gives [A, C].
     */
    private void showFolder(TopicFolder folder) {
        currentFolder = folder;
        List<TopicFolder> subFolders = folder.getFolders();
        if (subFolders == null) {
            // A null child list is treated as empty, so the rebuild below works on a real list.
            subFolders = new ArrayList<>();
        }
        folderItems.clear();
        if (currentFolder.getId() == 0) {
            folderItems.add(presenter.getAllTopicFolder());
            if (subFolders.isEmpty()) {
                // At the top level an empty list is stored on the folder, so onActivityResult can
                // later insert a new folder through getFolders().
                currentFolder.setFolders(subFolders);
            }
        } else {
            folderItems.add(currentFolder);
        }

        // Hides the empty hint once there are children; with no children its visibility is left
        // unchanged.
        if (!subFolders.isEmpty()) {
            emptyTagView.setVisibility(View.GONE);
        }
        folderItems.addAll(subFolders);
        adapter.notifyDataSetChanged();
    }

    private void finishWithFolder(TopicFolder folder) {
        folder.setParentFolder(null);
        folder.setFolders(null);
        Intent data = new Intent();
        data.putExtra("selectFolder", folder);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private boolean isMovedFolder(TopicFolder topicFolder) {
        for (TopicFolder folder : movedFolders) {
            if (topicFolder.getId() == folder.getId()) {
                return true;
            }
        }
        return false;
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 创建文件夹走回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is handled when it carries data and the create request code; resultCode is not
        // checked.
        if (requestCode == REQUEST_CREATE_FOLDER && data != null) {
            Bundle bundle = data.getExtras();
            // Only a result with folderType 1 carries a topic folder to add.
            if (bundle.getInt("folderType") == 1) {
                TopicFolder folder = bundle.getParcelable("topicFolder");
                if (folder != null) {
                    // The group id string is parsed as an int for the circle id, so a non-numeric
                    // id throws NumberFormatException.
                    folder.setCircleId(Integer.parseInt(group.getId()));
                    folder.setParentFolder(currentFolder);
                    folder.setPid(currentFolder.getId());
                    // The new folder is linked to the current one and placed first among its
                    // children before showFolder redraws, so it appears right after the header
                    // row. FolderManager then refreshes and stores the updated folder.
                    currentFolder.getFolders().add(0, folder);
                    showFolder(currentFolder);
                    FolderManager.getInstance().refreshFolder(currentFolder);
                    FolderManager.getInstance().saveFolder(currentFolder);
                }
            }
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicFolderListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicFolderListFragment.class.getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicFolderListFragment.class.getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicFolderListFragment.class.getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicFolderListFragment.class.getName(), "com.elnoren.mobile.group.forward.FowordTopicFolderListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicFolderListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
