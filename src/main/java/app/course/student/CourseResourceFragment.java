/*
 * Shows a student's course materials as a paged list and opens whatever row the user taps.
 * Arguments from newInstance are read in onCreate; onCreateView builds the list with a search-bar
 * header and a load-more footer, then requestResources fetches the page held in nextPage, while
 * onRefresh and search fetch page 1 instead. All three requests parse the reply through
 * VerifiedResponseParser, which repeats the same call after a verification step, and pass success
 * to handleResponse. handleResponse fills the shared resources list and calls updateEmptyView.
 * Taps lead to a folder screen, a cloud image gallery or ResourceOpener, with the _from_ value of
 * the last reply attached as analysis data.
 */
package app.course.student;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.CourseArgs;
import com.elnoren.fanya.aphone.ui.course.CourseResourceDataAdapter;
import com.elnoren.fanya.aphone.ui.course.FolderChildListActivity;
import com.elnoren.fanya.aphone.ui.course.ResourceDataSearchActivity;
import com.elnoren.fanya.model.CourseResourceDataListResponse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.common.ImageObject;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.cloud.audio.DalneTiaFileHelper;
import app.clipboard.PrefsHelper;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.course.track.CourseJsonParams;
import app.image3.CollectionUtils;
import app.imaging.GsonProvider;
import app.launch.ResourceHelper;
import app.launch.ResourceOpener;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.util2.StringUtils3;
import app.verify.VerifiedResponseParser;
import app.verify.VerifyListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

@NBSInstrumented
public class CourseResourceFragment extends BaseFragment {

    private static final String TAG = CourseResourceFragment.class.getSimpleName();

    /**
     * Preferences file that holds the tips flag; getTipsKey builds the key stored in it for each
     * account.
     */
    private static final String PREF_NAME = "sp_course_resource_";
	private static final String TASKS_TIPS_KEY = "student_resource_show_tasks_tips";

	private static final int MAX_INT = Integer.MAX_VALUE;

	private static final int INITIAL_VALUE = 0;

	/**
	 * Set by onRefresh and cleared in handleResponse or on a refresh error, so a second refresh
	 * while one is in flight returns at once.
	 */
	private boolean refreshing;

	private SwipeRecyclerView resourceList;
	private CourseResourceDataAdapter adapter;
	private LoadMoreFooter loadMoreFooter;
	private TextView noDataText;


	/**
	 * Rows shown by the adapter, which receives this same list in initViews; each change here is
	 * followed by notifyDataSetChanged, and item clicks index into it by position.
	 */
	private List<Resource> resources = new ArrayList<>();
	/**
	 * Items of the most recent successful page, replaced on each reply before being appended to
	 * resources.
	 */
	private List<Resource> responseData = new ArrayList<>();

	/**
	 * Becomes false only in search; together with searching it picks the no-result text in
	 * updateEmptyView and decides whether an empty search keeps the list visible.
	 */
	private boolean normalMode = true;
	private boolean searching;
	private ResourceOpener resourceOpener = new ResourceOpener();
	private int clazzState;

    /**
     * fromParam is not an argument; handleResponse copies it from each successful reply, so it is
     * empty until the first page arrives and later feeds the click analysis maps.
     */
    private String courseId, searchKey, rootId, clazzId, personId, fromParam;
	private View tipsView;
	private StiffSearchBar searchBar;

	/**
	 * Folder rows open a nested folder screen. Other rows first send a read report; a resource
	 * with an empty cataid then opens only if its contents are YunPan, and any other resource goes
	 * to ResourceOpener, with analysis data attached when fromParam is set.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View itemView, int position) {
			Resource resource = resources.get(position);
			if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_FOLDER.ordinal()) {
				// The folder's cfid becomes the root id of the child screen, so that screen lists
				// the folder's contents.
				openFolder(courseId, String.valueOf(ResourceHelper.toFolder(resource).getCfid()), ResourceHelper.toFolder(resource).getFolderName());
			} else {
				reportResourceClick(resource);
				if (StringUtils3.isEqual(resource.getCataid(), "")) {
					Object contents = resource.getContents();
					if (contents instanceof YunPan) {
						YunPan yunPan = (YunPan) contents;
						openCloudFile(resource, yunPan);
					}
				} else {
					if (StringUtils2.isNotEmpty(fromParam)) {
						HashMap<String, String> analysisMap = new HashMap<>();
						// If encoding throws, the map keeps only the entries put before the
						// failure and is still attached.
						try {
							analysisMap.put("_from_", URLEncoder.encode(fromParam, "UTF-8"));
							analysisMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
							analysisMap.put("busi", "1");
							analysisMap.put("", getEncodedFrom());
						} catch (Exception e) {
							e.printStackTrace();
						}
						resource.setAnalysisMap(analysisMap);
					}
					resourceOpener.openResourceWithLogin(getContext(), CourseResourceFragment.this, resource);
				}
			}
		}
	};

	/**
	 * Fired both by the list's auto load-more and by the footer, which initLoadMore wires to this
	 * same listener.
	 */
	private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {

		@Override
		public void onLoadMore() {
			requestResources();
		}
	};

	/**
	 * One-based page index sent with every list request; a value of 1 makes handleResponse clear
	 * the list first.
	 */
	private int nextPage = 1;

	/**
	 * Keys written here must match those read back in onCreate; the page number goes under
	 * "mNextPage".
	 */
	public static CourseResourceFragment newInstance(
					String courseId, String clazzId, String rootId, String searchKey, int nextPage, String personId, int clazzState) {
		CourseResourceFragment fragment = new CourseResourceFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("mNextPage", nextPage);
		bundle.putString("courseId", courseId);
		bundle.putString("clazzId", clazzId);
		bundle.putString("searchKey", searchKey);
		bundle.putString("rootId", rootId);
		bundle.putString("personId", personId);
		bundle.putInt("clazzState", clazzState);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(CourseResourceFragment.class.getName());
		super.onCreate(savedInstanceState);
		// Without arguments every id stays null and nextPage keeps its default of 1.
		Bundle bundle = getArguments();
		if (bundle != null) {
			nextPage = bundle.getInt("mNextPage");
			courseId = bundle.getString("courseId");
			searchKey = bundle.getString("searchKey");
            rootId = bundle.getString("rootId");
            clazzId = bundle.getString("clazzId");
            personId = bundle.getString("personId");
			clazzState = bundle.getInt("clazzState");
		}
		NBSFragmentSession.fragmentOnCreateEnd(CourseResourceFragment.class.getName());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(CourseResourceFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment", container);
		View layout = inflater.inflate(com.elnoren.mobile.R.layout.student_course_data_resource_fragment, container, false);
		// Views and adapter must exist before the first request, because handleResponse touches
		// the adapter, the list and the empty text.
		initViews(layout);
		requestResources();
		NBSFragmentSession.fragmentOnCreateViewEnd(CourseResourceFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment");
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Reloads from page 1. The observer either hands the reply to handleResponse, which clears
	 * refreshing, or clears it on error, so the guard above reopens in both cases.
	 */
	public void onRefresh() {
		if (refreshing) return;
		refreshing = true;
		loadMoreFooter.hideFootView();
		nextPage = 1;
		String url = ApiUrls.studentDataListUrl(courseId, rootId, searchKey, nextPage, clazzId, personId);
		new NetworkBuilder()
            .setResponseParser(new VerifiedResponseParser<CourseResourceDataListResponse>(this, () -> onRefresh()) {
                @Override
                public CourseResourceDataListResponse parseContent(String content) throws IOException {
                    return app.imaging.GsonProvider.getGson().fromJson(content, CourseResourceDataListResponse.class);
                }
            })
            .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_DATA_HOST)
            .createApi(CourseApi.class)
            .fetchCourseResources(url)
            .observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                    if (response.isLoading()) {
                    } else if (response.isSuccess()) {
                        handleResponse(response.data);
                    } else if (response.isError()) {
                        refreshing = false;
                    }
                }
            });
	}

	/**
	 * Lets the host mark the list as showing search results, which changes the empty text and
	 * hides the search header in updateEmptyView.
	 */
	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	/**
	 * Finds the views and sets the tips banner. It then attaches the search bar as a header and
	 * the load-more footer, and sets the adapter over resources.
	 */
	private void initViews(View view) {
		resourceList = view.findViewById(com.elnoren.mobile.R.id.resourceList);
		noDataText = view.findViewById(com.elnoren.mobile.R.id.noDataTv);
		tipsView = view.findViewById(com.elnoren.mobile.R.id.tipsView);
		ImageView close = view.findViewById(com.elnoren.mobile.R.id.icon_close);
		updateTipsView();
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
				// Storing false under the per-account key hides the banner for this account from
				// then on, since shouldShowTips defaults to true.
				PrefsHelper.getPreferences(getContext(), PREF_NAME).edit().putBoolean(getTipsKey(), false).apply();
				updateTipsView();
                NBSActionInstrumentation.onClickEventExit();
			}
		});
		resourceList.setLayoutManager(new LinearLayoutManager(getActivity()));
		loadMoreFooter = new LoadMoreFooter(getActivity());
		loadMoreFooter.hideFootView();
		searchBar = new StiffSearchBar(getContext());
		resourceList.addHeaderView(searchBar);
		// The header starts hidden; updateEmptyView shows it only once a page outside search mode
		// has rows.
		searchBar.hide();
		initLoadMore();
		resourceList.setOnItemClickListener(itemClickListener);
		adapter = new CourseResourceDataAdapter(getActivity(), resources);
		resourceList.setAdapter(adapter);
		adapter.setOnItemActionListener(new CourseResourceDataAdapter.OnItemActionListener() {

			// Rows in this student list are never reported as selected.
			@Override
			public boolean isSelected(Resource resource) {
				return false;
			}

			@Override
			public void onShowRelated(Resource resource) {
				openWebResource(resource);
			}

			@Override
			public void onSelectChanged(boolean checked, Resource resource) {
			}
		});
		resourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Checked whenever the scroll state changes, so the footer's visibility follows
				// how far the list has been scrolled.
				updateLoadMoreState();
			}
		});
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
				// Opens the search screen with the same course, class, person and root ids, marked
				// as a non-teacher view.
				Intent intent = new Intent(getContext(), ResourceDataSearchActivity.class);
				CourseArgs courseArgs = new CourseArgs();
				courseArgs.setCourseId(courseId);
                courseArgs.setPersonId(personId);
                courseArgs.setClazzId(clazzId);
                courseArgs.setTeacher(false);
				courseArgs.setRootId(rootId);
				intent.putExtra("courseArgs", courseArgs);
				startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

    /**
     * True when the row list has no items.
     */
    public boolean isResourcesEmpty() {
        if (CollectionUtils.isEmpty(resources)) {
            return true;
        }
        return false;
    }

	/**
	 * Starts a fresh keyword search from page 1. The list is emptied at once, searching is set and
	 * normalMode cleared, so updateEmptyView shows the no-result text when nothing comes back. A
	 * blank rootId is sent as an empty string.
	 */
	public void search(String rootId, String courseId, String searchKey, String clazzId, String personId) {
		this.courseId = courseId;
		this.searchKey = searchKey;
		this.nextPage = 1;
		resources.clear();
		adapter.notifyDataSetChanged();
		searching = true;
		normalMode = false;
		loadMoreFooter.hideFootView();
        if (StringUtils3.isBlank(rootId)) {
            rootId = "";
        }
        String url = ApiUrls.studentDataListUrl(courseId, rootId, searchKey, nextPage, clazzId, personId);
		// rootId is reassigned above, so the retry listener needs this effectively final copy to
		// capture.
		String finalRootId = rootId;
		new NetworkBuilder().setResponseParser(new VerifiedResponseParser<CourseResourceDataListResponse>(this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                // After verification the same search runs again with identical arguments,
                // resetting the page and the list once more.
                CourseResourceFragment.this.search(finalRootId, courseId, searchKey, clazzId, personId);
            }
        }) {
            @Override
            public CourseResourceDataListResponse parseContent(String content) throws IOException {
                return GsonProvider.getGson().fromJson(content, CourseResourceDataListResponse.class);
            }
        }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_DATA_HOST).createApi(CourseApi.class).fetchCourseResources(url).observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                if (response.isLoading()) {
                } else if (response.isSuccess()) {
                    handleResponse(response.data);
                } else if (response.isError()) {
                }
            }
        });
    }

	/**
	 * The banner shows only when the account has not dismissed it and clazzState is not 1; with no
	 * stored value the flag defaults to true.
	 */
	private boolean shouldShowTips() {
		return PrefsHelper.getPreferences(getContext(), PREF_NAME).getBoolean(getTipsKey(), true) && clazzState != 1;
	}

	/**
	 * Returns the URL-encoded JSON object that holds fromParam under "_from_". For example,
	 * fromParam "abc" gives the encoding of {"_from_":"abc"}. An empty fromParam or an exception
	 * yields "".
	 */
	private String getEncodedFrom() {
		try {
			JSONObject object = new JSONObject();
			if (StringUtils2.isNotEmpty(fromParam)) {
				object.put("_from_", fromParam);
				return URLEncoder.encode(object.toString(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * Joins the account puid with the tips key, so puid 123 gives
     * "123_student_resource_show_tasks_tips" and each account on the device keeps its own flag.
     */
    private String getTipsKey() {
        return AccountManager.getInstance().getAccount().getPuid() + "_" + TASKS_TIPS_KEY;
    }

	private void updateTipsView() {
		if (shouldShowTips()) {
			tipsView.setVisibility(View.VISIBLE);
		} else {
			tipsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the page held in nextPage with the current ids and search key; it serves the first
	 * load and each load-more event.
	 */
	private void requestResources() {
		String url = ApiUrls.studentDataListUrl(courseId, rootId, searchKey, nextPage, clazzId, personId);
		new NetworkBuilder()
            .setResponseParser(new VerifiedResponseParser<CourseResourceDataListResponse>(this, () -> requestResources()) {
                @Override
                public CourseResourceDataListResponse parseContent(String content) throws IOException {
                    return app.imaging.GsonProvider.getGson().fromJson(content, CourseResourceDataListResponse.class);
                }
            })
            .setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.COURSE_DATA_HOST)
			.createApi(CourseApi.class)
			.fetchCourseResources(url)
			.observe(this, new Observer<Resource2<CourseResourceDataListResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CourseResourceDataListResponse> response) {
                    if (response.isLoading()) {
                    } else if (response.isSuccess()) {
                        handleResponse(response.data);
                    } else if (response.isError()) {
                    }
                }
            });
    }

	/**
	 * Page 1 replaces the list and later pages append. Only result 1 counts as success: it stores
	 * the reply's _from_ value, ends the load-more state on both list and footer, appends any new
	 * rows and updates the empty view. Any other result leaves the list untouched apart from the
	 * page-1 clear. refreshing is reset either way.
	 */
	private void handleResponse(CourseResourceDataListResponse response) {
		if (nextPage == 1) {
			resources.clear();
			adapter.notifyDataSetChanged();
		}
		refreshing = false;
		if (response.getResult() == 1) {
			fromParam = response.get_from_();
			responseData = response.getData();
			resourceList.loadMoreFinish(false, false);
			loadMoreFooter.onLoadFinish(false, false);
			if (!CollectionUtils.isEmpty(responseData)) {
				resources.addAll(responseData);
				adapter.notifyDataSetChanged();
			}
			updateEmptyView();
		}
	}

	/**
	 * Replaces the footer made in initViews with a new one that serves as both the list's footer
	 * view and its load-more view; footer and list get the same listener.
	 */
	private void initLoadMore() {
		loadMoreFooter = new LoadMoreFooter(getContext());
		resourceList.addFooterView(loadMoreFooter);
		resourceList.setLoadMoreView(loadMoreFooter);
		resourceList.setAutoLoadMore(true);
		loadMoreFooter.onWaitToLoadMore(loadMoreListener);
		resourceList.setLoadMoreListener(loadMoreListener);
		loadMoreFooter.hideFootView();
	}

	/**
	 * Picks the empty text first. It shows no-search-result while searching after search() or
	 * inside the search activity, the shared-file hint when rootId is not blank, and otherwise the
	 * no-upload message. The text is then shown when the adapter reports no items. Otherwise it is
	 * hidden, and the search header shows only outside search mode.
	 */
	private void updateEmptyView() {
		FragmentActivity activity = getActivity();
		if (searching && (!normalMode || activity instanceof ResourceDataSearchActivity)) {
			// 学习资料搜索无资料时
			noDataText.setText(R.string.common_no_search_result);
		} else if (!StringUtils3.isBlank(rootId)) {
			noDataText.setText(com.elnoren.mobile.R.string.no_share_file_tip);
		} else {
			noDataText.setText(getString(com.elnoren.mobile.R.string.no_upload_material));
		}
		if (adapter.getItemCount() < 1) {
			if (searching && !normalMode) {
				resourceList.setVisibility(View.VISIBLE);
				searchBar.hide();
			}
			noDataText.setVisibility(View.VISIBLE);
		} else {
			if (searching) {
				searchBar.hide();
			} else {
				searchBar.show();
			}
			resourceList.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only once the footer reports no more data, and shows the footer only when the content
	 * rows outnumber the visible span. Example: 12 adapter items with one header and one footer
	 * give allItem 10. With rows 0 to 5 visible, 9 > 5 and 5 > 1, so the footer shows. With rows 0
	 * to 10 visible, 9 > 10 fails, so it hides.
	 */
	private void updateLoadMoreState() {
		if (!loadMoreFooter.isHasMore()) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
			int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
			int footerCount = resourceList.getFooterCount();
			int headerCount = resourceList.getHeaderCount();
			// Subtracting the header and footer leaves only resource rows in the count.
			int allItem = resourceList.getAdapter().getItemCount() - headerCount - footerCount;
			if (allItem - 1 > lastVisibleItem - firstVisibleItem && lastVisibleItem > 1) {
				loadMoreFooter.showFootView();
			} else {
				loadMoreFooter.hideFootView();
			}
		}
	}

	/**
	 * Opens the child folder screen with the folder name as title and cfid as root id. It also
	 * carries class, person and clazzState, so the child list gets the same tips and folder
	 * settings.
	 */
	private void openFolder(String courseId, String cfid, String folderName) {
		Intent intent = new Intent(getActivity(), FolderChildListActivity.class);
		CourseArgs courseArgs = new CourseArgs();
		courseArgs.setTitle(folderName);
        courseArgs.setCourseId(courseId);
        courseArgs.setClazzId(clazzId);
        courseArgs.setPersonId(personId);
        courseArgs.setRootId(cfid);
		courseArgs.setClazzState(clazzState);
		intent.putExtra("courseArgs", courseArgs);
		startActivity(intent);
	}

	/**
	 * Sends a read report for the tapped resource in the background; the reply and any failure are
	 * ignored, so opening the resource never waits on it.
	 */
	private void reportResourceClick(Resource resource) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("dataId", resource.getDataId());
        params.put("courseId", courseId);
        params.put("clazzId", clazzId);
        params.put("", personId);
        params.put("", "");
		ApiClient.getClient(ApiHosts.REPORT_HOST).create(CourseApi.class).reportResourceRead(params).enqueue(new Callback<String>() {
			
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
			}
			
			@Override
			public void onFailure(Call<String> call, Throwable t) {
			}
		});
	}


	/**
	 * Opens a web page of related items for a resource; nothing happens when its key is empty. The
	 * title comes from the AppInfo name or the RSS channel name and is set only when non-empty.
	 */
	private void openWebResource(Resource resource) {
		String resId;
		if (StringUtils3.isEmpty(resource.getKey())) {
			return;
		} else {
			resId = resource.getKey();
		}
		String title = "";
		if (resource.getContents() instanceof AppInfo) {
			AppInfo appInfo = (AppInfo) resource.getContents();
			if (StringUtils3.isEqual(appInfo.getCataId(), "") && appInfo.getCataId().length() > 5) {
				// the key carries a five character prefix for this catalog
				resId = resId.substring(5);
			}
			title = appInfo.getName();
		} else if (resource.getContents() instanceof RssChannelInfo) {
			RssChannelInfo rssChannelInfo = (RssChannelInfo) resource.getContents();
			title = rssChannelInfo.getChannel();
		}
		String url = String.format("https://market.example/circlemarket/relative?resourceId=%s&cataid=%s", resId, resource.getCataid());
		Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
		WebViewerParams params = new WebViewerParams();
		params.setUseClientTool(2);
		params.setUrl(url);
		if (!StringUtils3.isEmpty(title)) {
			params.setTitle(title);
		}
		intent.putExtra("webViewerParams", params);
		startActivity(intent);
	}

	/**
	 * Converts the disk entry to a file bean; a file that is not previewable has its resid and
	 * preview blanked before the image check. Images open in a gallery over every image row in the
	 * list. Other files go through ResourceOpener, tagged with source JSON and source-from 1 when
	 * fromParam is set.
	 */
	private void openCloudFile(Resource resource, YunPan yunPan) {
		DalneTiaFile1 dalneTiaFile = DalneTiaFileHelper.toDalneTiaFile(yunPan);
		if (!DalneTiaFileHelper.isPreviewable(dalneTiaFile)) {
			dalneTiaFile.setResid("");
			dalneTiaFile.setPreview("");
		}
		if (DalneTiaFileHelper.isImageCloudFile(dalneTiaFile)) {
			previewCloudImages(yunPan);
		} else {
			if (StringUtils2.isNotEmpty(fromParam)) {
				HashMap<String, String> analysisMap = new HashMap<>();
				try {
					analysisMap.put("", CourseJsonParams.buildSourceJson(fromParam));
				} catch (Exception e) {
					e.printStackTrace();
				}
				resource.setAnalysisMap(analysisMap);
				resource.setSourceFrom(1);
			}
			resourceOpener.openResourceWithLogin(getContext(), this, resource);
		}
	}

	/**
	 * Builds one gallery entry per image file among the YunPan rows in resources, in list order,
	 * and starts at the entry whose resid and objectId both match the tapped file. Example: rows
	 * [document, image A, image B] with B tapped give entries [A, B] and index 1. With no match
	 * the viewer starts at 0.
	 */
	private void previewCloudImages(YunPan yunPan) {
		ArrayList<TopicImage> topicImages = new ArrayList<>();
		int currentIndex = 0;
		for (Resource item : resources) {
			Object contents = item.getContents();
			if (!(contents instanceof YunPan)) {
				continue;
			}
			YunPan unpan = (YunPan) contents;
			if (DalneTiaFileHelper.isImageFile(unpan)) {
				TopicImage topicImage = new TopicImage();
				PreviewConfig previewConfig = new PreviewConfig();
				ImageObject imageObject = new ImageObject();
				previewConfig.setEdit(1);
				imageObject.setNeedLoadUrl(1);
				imageObject.setPreviewName(unpan.getName());
				imageObject.setObjectId(unpan.getObjectId());
				imageObject.setResId(unpan.getResid());
				topicImage.setImageObject(imageObject);
				previewConfig.setShowOpt(1);
				previewConfig.setJustShowOriginImg(1);
				topicImage.setConfig(previewConfig);
				topicImages.add(topicImage);
				// Objects.equals lets null ids match each other without throwing.
				if (Objects.equals(yunPan.getResid(), unpan.getResid()) && Objects.equals(yunPan.getObjectId(), unpan.getObjectId())) {
					currentIndex = topicImages.indexOf(topicImage);
				}
			}
		}
		TopicImageViewerActivity.startWithItems(getContext(), topicImages, currentIndex, true);
	}

	/**
	 * Each lifecycle override below wraps its superclass call with the instrumentation session
	 * hooks, so timings are recorded under this class's name.
	 */
	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(CourseResourceFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(CourseResourceFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(CourseResourceFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(CourseResourceFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(CourseResourceFragment.class.getName(), "com.elnoren.fanya.aphone.ui.course.StudentCourseDataFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, CourseResourceFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
