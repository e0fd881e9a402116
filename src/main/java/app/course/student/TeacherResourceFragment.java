package app.course.student;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.CourseArgs;
import com.elnoren.fanya.aphone.ui.course.CourseResourceDataAdapter;
import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.Resource;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.config.ApiHosts;
import app.image3.CollectionUtils;
import app.imaging.GsonProvider;
import app.launch.ResourceCache;
import app.launch.ResourceHelper;
import app.launch.ResourceOpener;
import app.mooc.course.net.api.ApiUrls;
import app.net.ApiClient;
import app.net.Resource2;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.util2.StringUtils3;
import app.verify.VerifiedResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 教师课程资料列表（extra courseArgs）。In search mode it lists the teacher's course data for a key;
 * with a select mode in courseArgs the items can be picked, the picks are kept in ResourceCache and
 * reported through ResourceListener, and finishWithSelection hands them to the waiting callback.
 */
public class TeacherResourceFragment extends BaseFragment {

    private SwipeRecyclerView resourceList;
    private CourseResourceDataAdapter adapter;
    private LoadMoreFooter loadMoreFooter;
    private TextView noDataText;

    private List<Resource> resources = new ArrayList<>();

    private CourseArgs courseArgs;
    private String courseId, searchKey, rootId;
    private int nextPage = 1;
    private boolean searchMode;
    private boolean selectMode;
    private String titleText;
    private ResourceOpener resourceOpener = new ResourceOpener();
    private ResourceListener resourceListener;

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Resource resource = resources.get(position);
            if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_FOLDER.ordinal()) {
                switchResourceSource(courseId, "", String.valueOf(ResourceHelper.toFolder(resource).getCfid()));
            } else if (!selectMode) {
                resourceOpener.openResourceWithLogin(getContext(), TeacherResourceFragment.this, resource);
            }
        }
    };

    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            requestResources();
        }
    };

    public interface ResourceListener {
        void onResourcesChanged(List<Resource> mSelectList);
    }

    public static TeacherResourceFragment newInstance(CourseArgs courseArgs) {
        TeacherResourceFragment fragment = new TeacherResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseArgs", courseArgs);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseArgs = bundle.getParcelable("courseArgs");
        }
        if (courseArgs == null) {
            courseArgs = new CourseArgs();
        }
        courseId = courseArgs.getCourseId();
        searchKey = courseArgs.getSearchKey();
        rootId = StringUtils3.isBlank(courseArgs.getRootId()) ? "0" : courseArgs.getRootId();
        nextPage = Math.max(courseArgs.getmNextPage(), 1);
        selectMode = courseArgs.getSelectMode() != 0;
        if (courseArgs.isSearch()) {
            searchMode = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(com.elnoren.mobile.R.layout.student_course_data_resource_fragment, container, false);
        initViews(layout);
        // A search list waits for the first key; a normal list loads at once.
        if (!searchMode) {
            requestResources();
        }
        return layout;
    }

    private void initViews(View view) {
        resourceList = view.findViewById(com.elnoren.mobile.R.id.resourceList);
        noDataText = view.findViewById(com.elnoren.mobile.R.id.noDataTv);
        view.findViewById(com.elnoren.mobile.R.id.tipsView).setVisibility(View.GONE);
        resourceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadMoreFooter = new LoadMoreFooter(getContext());
        resourceList.addFooterView(loadMoreFooter);
        resourceList.setLoadMoreView(loadMoreFooter);
        resourceList.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        resourceList.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
        resourceList.setOnItemClickListener(itemClickListener);
        adapter = new CourseResourceDataAdapter(getActivity(), resources);
        adapter.setSelectMode(selectMode);
        resourceList.setAdapter(adapter);
        adapter.setOnItemActionListener(new CourseResourceDataAdapter.OnItemActionListener() {

            @Override
            public boolean isSelected(Resource resource) {
                for (Resource selected : ResourceCache.getInstance().getSelected()) {
                    if (StringUtils3.isEqual(resource.getCataid(), selected.getCataid())
                            && StringUtils3.isEqual(resource.getKey(), selected.getKey())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onShowRelated(Resource resource) {
                resourceOpener.openResourceWithLogin(getContext(), TeacherResourceFragment.this, resource);
            }

            @Override
            public void onSelectChanged(boolean checked, Resource resource) {
                if (checked) {
                    ResourceCache.getInstance().addSelected(resource);
                } else {
                    ResourceCache.getInstance().removeSelected(resource);
                }
                if (resourceListener != null) {
                    resourceListener.onResourcesChanged(ResourceCache.getInstance().getSelected());
                }
            }
        });
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setResourceListener(ResourceListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        FragmentActivity activity = getActivity();
        if (activity != null && !StringUtils3.isEmpty(titleText)) {
            activity.setTitle(titleText);
        }
    }

    /**
     * Lists another folder or another key from page 1.
     */
    public void switchResourceSource(String courseId, String searchKey, String rootId) {
        this.courseId = courseId;
        this.searchKey = searchKey;
        this.rootId = StringUtils3.isBlank(rootId) ? "0" : rootId;
        this.nextPage = 1;
        resources.clear();
        adapter.notifyDataSetChanged();
        loadMoreFooter.hideFootView();
        requestResources();
    }

    /**
     * Hands the picked resources to the waiting callback and closes the screen with RESULT_OK.
     */
    public void finishWithSelection() {
        ResourceCache.getInstance().finishSelection(new ArrayList<>(ResourceCache.getInstance().getSelected()));
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void requestResources() {
        String url = ApiUrls.teacherDataListUrl(courseId, rootId, StringUtils3.isEmpty(searchKey) ? "" : searchKey,
                nextPage, courseArgs.getPersonId(), courseArgs.getUnitId(), courseArgs.isBusiness());
        new NetworkBuilder()
            .setResponseParser(new VerifiedResponseParser<CourseResourceDataListResponse>(this, () -> requestResources()) {
                @Override
                public CourseResourceDataListResponse parseContent(String content) throws IOException {
                    return GsonProvider.getGson().fromJson(content, CourseResourceDataListResponse.class);
                }
            })
            .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_DATA_HOST)
            .createApi(CourseApi.class)
            .fetchCourseResources(url)
            .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                    if (response.isSuccess()) {
                        handleResponse(response.data);
                    }
                }
            });
    }

    private void handleResponse(CourseResourceDataListResponse response) {
        if (nextPage == 1) resources.clear();
        if (response.getResult() == 1) {
            List<Resource> data = response.getData();
            boolean hasMore = !CollectionUtils.isEmpty(data);
            if (hasMore) {
                resources.addAll(data);
                nextPage++;
            }
            resourceList.loadMoreFinish(!hasMore, hasMore);
            loadMoreFooter.onLoadFinish(!hasMore, hasMore);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (searchMode) {
            noDataText.setText(com.gartetor.R.string.common_no_search_result);
        } else {
            noDataText.setText(getString(com.elnoren.mobile.R.string.no_upload_material));
        }
        noDataText.setVisibility(adapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
    }
}
