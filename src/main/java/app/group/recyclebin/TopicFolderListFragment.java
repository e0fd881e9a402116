/*
 * Lets the user pick a destination in a group's topic folder tree, then either moves something
 * there or returns the pick. The option argument chooses the behaviour: OPTION_MOVE_FOLDER moves
 * selectedFolder on the server, OPTION_MOVE_TOPIC returns the chosen folder as the activity
 * result, and any other value moves the single topic on the server. onAttach takes the
 * FolderManager singleton, onCreateView validates arguments, builds views and starts an
 * asynchronous load, and the load callback calls showFolder, which refills folderItems, the list
 * the adapter shares. Row clicks reach FolderClickHandler, whose server moves report to
 * folderMoveListener, and back navigation climbs parentFolder links.
 */
package app.group.recyclebin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicFolderListFragment extends BaseFragment implements BackHandler, View.OnClickListener {

    public static final int OPTION_SELECT_TOPIC = 0;
    public static final int OPTION_MOVE_FOLDER = 1;
    public static final int OPTION_MOVE_TOPIC = 2;

    public static final String KEY_OPTION = "option";
    public static final String KEY_FOLDER = "folder";
    public static final String KEY_MOVED_FOLDER_LIST = "movedFolderList";
    public static final String KEY_MOVED_TOPIC_LIST = "movedTopicList";
    public static final int REQUEST_CREATE_FOLDER = 240;

    public NBSTraceUnit traceUnit;
    private Topic topic;
    private Group group;
    private TopicFolder movingFolder;
    private TopicFolder selectedFolder;
    private TopicFolder currentFolder;
    private Button backButton;
    private Button createButton;
    private TextView titleView;
    private TextView emptyTagView;
    private RecyclerView folderList;
    private View loadView;
    private Activity hostActivity;
    private List<TopicFolder> folderItems = new ArrayList<>();
    private FolderManager folderManager;
    private ArrayList<TopicFolder> movedFolders;
    private ArrayList<Topic> movedTopics;
    private TopicFolderAdapter adapter;
    private CourseGroupClassItem courseGroupClass;
    private boolean tagsDiffer = false;
    private String topicTags = "";
    /**
     * Load results can arrive after the fragment has left its activity, so the success and failure
     * paths touch views only while isAdded is true.
     */
    private FolderManager.FolderLoadCallback folderQueryListener = new FolderManager.FolderLoadCallback() {
        @Override
        public void onLoadStart() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadSuccess(TopicFolder topicFolder) {
            if (isAdded()){
                loadView.setVisibility(View.GONE);
                showFolder(topicFolder);
                // The create button stays hidden from initViews until the first successful load.
                createButton.setVisibility(View.VISIBLE);//显示创建文件夹按钮
            }
        }

        @Override
        public void onLoadFailed(TopicFolder currentFolder, String message) {
            if (isAdded()){
                loadView.setVisibility(View.GONE);
                ToastUtils2.showMessage(hostActivity,message);
            }
        }
    };
    private int option;
    private FolderManager.FolderLoadListener folderMoveListener = new FolderManager.FolderLoadListener() {
        // After the server confirms, the local tree is updated to match before the host activity
        // closes; any option other than OPTION_MOVE_FOLDER is applied as a topic move.
        @Override
        public void onMoveSuccess(TopicFolder currentFolder, String message) {
            if (isAdded()){
                loadView.setVisibility(View.GONE);
                ToastUtils2.showMessage(hostActivity,message);
                if (option == OPTION_MOVE_FOLDER) {
                    folderManager.applyFolderMove(movingFolder, currentFolder,selectedFolder);
                    getActivity().finish();
                }else{
                    folderManager.applyTopicMove(movingFolder, currentFolder,topic);
                    getActivity().finish();
                }
            }


        }

        @Override
        public void onStart() {
            loadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMoveFailed(String message) {
            if (isAdded()){
                loadView.setVisibility(View.GONE);
                ToastUtils2.showMessage(hostActivity,message);
            }

        }
    };
    public static TopicFolderListFragment newInstance(Bundle args) {
        TopicFolderListFragment fragment = new TopicFolderListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * 跳转到新建文件夹页面
     */
    private void startCreateFolderActivity() {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", courseGroupClass);
        // The new folder is created under whichever folder is shown now, which is why
        // currentFolder is set in loadArguments before any view exists.
        bundle.putInt("rootFolderId", currentFolder.getId());
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Reads the launch arguments into fields and returns false when they do not fit the option,
     * after which onCreateView finishes the activity. It uses folderManager, so it must run after
     * onAttach.
     */
    private boolean loadArguments() {
        Bundle args = getArguments();
        if (args == null) return false;

        topic = args.getParcelable("topic");
        group = args.getParcelable("group");
        movingFolder = args.getParcelable("mfolder");
        movedFolders = args.getParcelableArrayList(KEY_MOVED_FOLDER_LIST);
        movedTopics = args.getParcelableArrayList(KEY_MOVED_TOPIC_LIST);
        courseGroupClass = args.getParcelable("courseGroupClassInfo");
        selectedFolder = args.getParcelable(KEY_FOLDER);
        option = args.getInt(KEY_OPTION, OPTION_SELECT_TOPIC);
        // For a batch of topics the tag parameter comes from the first topic when every topic has
        // the same tags, and falls back to a type-based parameter when they differ; a single topic
        // uses its own tags.
        if (movedTopics != null && movedTopics.size() > 0) {
            if (movedTopics.size() > 1) {
                if (allTagsSame(movedTopics)) {
                    topicTags = CourseGroupClassHelper.buildTagParam(courseGroupClass, movedTopics.get(0).getTags());
                    tagsDiffer = false;
                } else {
                    tagsDiffer = true;
                    topicTags = CourseGroupClassHelper.buildTagParamOfType(courseGroupClass, 3);
                }
            } else {
                topicTags = CourseGroupClassHelper.buildTagParam(courseGroupClass, movedTopics.get(0).getTags());
                tagsDiffer = false;
            }
        }

        // With no moving folder given, the root folder takes its place, so isMovingFolder grays
        // the root row.
        if (movingFolder == null) movingFolder = folderManager.getRootFolder();

        if (group == null) return false;
        // Each option needs its own subject: moving a folder needs selectedFolder, and the default
        // option needs a topic.
        if (option == OPTION_MOVE_FOLDER && (selectedFolder == null)) return false;
        if (option == OPTION_SELECT_TOPIC && topic == null) return false;

        // Batch mode needs a moving folder and at least one of the two moved lists.
        if (isMoveTopicMode()) {
            if (movingFolder == null) return false;
            if (movedFolders == null && movedTopics == null) return false;
        }

        // Browsing starts at the root so that currentFolder is non-null before the first load
        // returns.
        currentFolder = folderManager.getRootFolder();

        return true;
    }

    /**
     * 是否是批量移动模式
     */
    private boolean isMoveTopicMode() {
        return OPTION_MOVE_TOPIC == option;
    }

    private void requestFolders() {
        // For a single topic its own tags replace any parameter built in loadArguments.
        if (topic != null) {
            topicTags = CourseGroupClassHelper.buildTagParam(courseGroupClass, topic.getTags());
        }
        folderManager.loadFolders(hostActivity.getApplicationContext(), group, topicTags, folderQueryListener);
    }

    private void setupCreateFolderLink(){
        String longString = getString(R.string.topiclist_createfolder);
        String shortString =  getString(R.string.topiclist_createfolder_tag);
        // Only the short phrase inside the longer message becomes the link; the span runs from its
        // first occurrence to its end.
        int start = longString.indexOf(shortString);
        SpannableString spannableString = new SpannableString(longString);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                startCreateFolderActivity();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#0099ff"));
                // The link is drawn in its own colour without an underline.
                ds.setUnderlineText(false);
            }
        }, start,start+shortString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyTagView.setText(spannableString);
        emptyTagView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyTagView.setVisibility(View.VISIBLE);
    }
    /**
     * Matches by id rather than object identity, using a linear scan; with no moved-folder list
     * nothing is excluded.
     */
    private boolean isInMovedFolders(TopicFolder topicFolder) {
        if (movedFolders == null) {
            return false;
        }
        for (TopicFolder folder : movedFolders) {
            if (topicFolder.getId() == folder.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects each topic's tags and compares every one with the first; the caller passes at least
     * two topics.
     */
    private boolean allTagsSame(List<Topic> topics) {
        List<String> tags = new ArrayList<>();
        for (Topic topic : topics) {
            tags.add(topic.getTags());
        }
        String str = tags.get(0);
        for (String s : tags) {
            if (!s.equals(str)) return false;
        }

        return true;
    }
    private void setTitle(String title){
        titleView.setText(title);

    }
    /**
     * Makes topicFolder current and rebuilds the shared row list. At id 0 the root folder leads
     * when it has children; with none, an empty child list is stored on the folder so a later
     * insert in onActivityResult has a list to add to, and the create-folder link is shown. Below
     * the root the folder itself leads, so it can be chosen as the target. Example: folder 5 with
     * children A and B gives rows 5, A, B.
     */
    private void showFolder(TopicFolder topicFolder) {
        currentFolder = topicFolder;
        List<TopicFolder> folders = topicFolder.getFolders();
        if (folders == null) folders = new ArrayList<>();

        folderItems.clear();

        if (currentFolder.getId() == 0) {
            if (folders.isEmpty()) {
                currentFolder.setFolders(folders);
                setupCreateFolderLink();
            } else {
                folderItems.add(folderManager.getRootFolder());
            }
        }else{
            folderItems.add(currentFolder);
        }
        // The empty-state link is hidden only when there are children to list.
        if (!folders.isEmpty()){
            emptyTagView.setVisibility(View.GONE);
        }
        folderItems.addAll(folders);
        adapter.notifyDataSetChanged();
    }

    /**
     * Parent and child links are cleared first so the extra carries only this node rather than the
     * tree around it; this changes the shared folder object itself.
     */
    private void finishWithFolder(TopicFolder topicFolder) {
        topicFolder.setParentFolder(null);
        topicFolder.setFolders(null);
        Intent intent = new Intent();
        intent.putExtra("selectFolder", topicFolder);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }

    @Override
    public boolean hasPrevious() {
        // True only at the level with id 0; onBackPressed reads the negation as there being a
        // parent to go back to.
        if (currentFolder.getId() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only create-folder results that carry data are handled, and of those only folder type 1
        // is added to the list.
        if (requestCode == REQUEST_CREATE_FOLDER && data != null) {
            Bundle bundle = data.getExtras();
            int type = bundle.getInt("folderType");
            if (type == 1) {
                TopicFolder topicFolder = bundle.getParcelable("topicFolder");
                if (topicFolder == null) return;
                // The new folder is linked into the current level and inserted at position 0 so it
                // shows first among the children, then refreshFolder and cacheFolder are called on
                // the manager with the updated level.
                topicFolder.setCircleId(Integer.parseInt(group.getId()));
                topicFolder.setParentFolder(currentFolder);
                topicFolder.setPid(currentFolder.getId());
                currentFolder.getFolders().add(0 ,topicFolder);
                showFolder(currentFolder);
                FolderManager.getInstance().refreshFolder(currentFolder);
                FolderManager.getInstance().cacheFolder(currentFolder);
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        // Taken here so loadArguments, called later from onCreateView, can already ask for the
        // root folder.
        folderManager = FolderManager.getInstance();
    }

    @Override
    public boolean onBackPressed() {
        // Below the root, back climbs one level and consumes the press; at the root it closes the
        // host activity and returns false.
        if (!hasPrevious()) {
            showFolder(currentFolder.getParentFolder());
            return true;
        }
        getActivity().finish();
        return false;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            startCreateFolderActivity();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicFolderListFragment.class.getName(),"com.elnoren.mobile.group.topic.TopicFolderListFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_topicfolder_list, null);
        // When arguments are unusable the activity is closed and no view is returned; the trace
        // end call is still issued so the begin and end calls stay paired.
        if (!loadArguments()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(TopicFolderListFragment.class.getName(),"com.elnoren.mobile.group.topic.TopicFolderListFragment");
            return null;
        }
        initViews(rootView);
        requestFolders();

        NBSFragmentSession.fragmentOnCreateViewEnd(TopicFolderListFragment.class.getName(),"com.elnoren.mobile.group.topic.TopicFolderListFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        folderManager.release();
    }



    private void initViews(View rootView) {
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        createButton = (Button) rootView.findViewById(R.id.btnRight);
        titleView = (TextView) rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        folderList = (RecyclerView) rootView.findViewById(R.id.rvTopicFolderList);
        loadView = rootView.findViewById(R.id.loadView);
        // The adapter gets folderItems itself, so showFolder's changes appear after
        // notifyDataSetChanged.
        adapter = new TopicFolderAdapter(folderItems);
        adapter.setListener(new FolderClickHandler());
        folderList.setLayoutManager(new LinearLayoutManager(hostActivity));
        folderList.setAdapter(adapter);
        setTitle(getString(R.string.common_move_to));

        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        createButton.setBackgroundResource(R.drawable.note_create_folder);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) createButton.getLayoutParams();
        // Gives the create button a 15 dp right margin, converted to pixels.
        lp.setMargins(0, 0, DensityUtils.dp2px(this.getContext(), 15f), 0);

        // Both the create button and the empty-state link stay hidden until the first load decides
        // what to show.
        createButton.setVisibility(View.GONE);
        emptyTagView = (TextView) rootView.findViewById(R.id.tvEmptyTag);
        emptyTagView.setVisibility(View.GONE);
    }

    /**
     * 目录列表条目的点击处理
     */
    private class FolderClickHandler implements TopicFolderAdapter.FolderActionListener {

        /**
         * 当前所在的文件夹
         */
        @Override
        public boolean isCurrentFolder(TopicFolder topicFolder) {
            // Compared by id, so a different instance of the same folder still counts as current.
            return currentFolder.getId() == topicFolder.getId();
        }

        /**
         * 是否还有子文件夹
         */
        @Override
        public boolean hasSubFolders(TopicFolder topicFolder) {
            return topicFolder.getFolders() != null && !topicFolder.getFolders().isEmpty();
        }

        /**
         * 进入文件夹
         */
        @Override
        public void enterFolder(TopicFolder topicFolder) {
           showFolder(topicFolder);
        }

        /**
         * 判断是否不可点击
         */
        @Override
        public boolean isDisabled(TopicFolder topicFolder) {
            if (topicFolder == null) return false;
            // When moving a folder, that folder cannot be its own target; in batch mode every
            // folder in the moved list is excluded.
            if (option == OPTION_MOVE_FOLDER) {
                return selectedFolder.getId() == topicFolder.getId();
            } else if (isMoveTopicMode()) {
                return isInMovedFolders(topicFolder);
            } else {
                return false;
            }
        }

        /**
         * 判断是否是正在移动的文件夹
         */
        @Override
        public boolean isMovingFolder(TopicFolder topicFolder) {
            // Compared by id, so the moving folder's row is drawn gray and cannot be clicked.
            return movingFolder.getId() == topicFolder.getId();
        }

        /**
         * 点击响应
         */
        @Override
        public void onFolderClick(TopicFolder targetFolder) {
                // Moving a folder and the default single-topic case go to the server and finish
                // through folderMoveListener; batch mode returns the clicked folder at once.
                if (option == OPTION_MOVE_FOLDER) {
                    folderManager.moveFolder(hostActivity, AccountManager.getInstance().getCurrentAccount(), targetFolder, selectedFolder, group, folderMoveListener);
                }else if(isMoveTopicMode()){
                    finishWithFolder(targetFolder);
                }else {
                    folderManager.moveTopic(hostActivity, AccountManager.getInstance().getCurrentAccount(), targetFolder, topic, folderMoveListener);
                }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override here brackets its super call with the NBS tracing hooks for this
        // class.
        NBSTraceEngine.startTracingInFragment(TopicFolderListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicFolderListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicFolderListFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicFolderListFragment.class.getName(),"com.elnoren.mobile.group.topic.TopicFolderListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicFolderListFragment.class.getName(),"com.elnoren.mobile.group.topic.TopicFolderListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicFolderListFragment.class.getName(),"com.elnoren.mobile.group.topic.TopicFolderListFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicFolderListFragment.class.getName(),"com.elnoren.mobile.group.topic.TopicFolderListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicFolderListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
