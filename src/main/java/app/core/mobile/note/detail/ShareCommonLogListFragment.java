package app.core.mobile.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.api.ApiUrls;
import app.attachment.convert.PraiseRequest;
import app.base2.task.TaskCallback;
import app.datalist.ListRequestCodes;
import app.list.BaseActionFragment;
import app.net.ApiClient;
import app.net.Resource2;
import app.note.remote.NoteApi;
import app.startup.api.AttachmentConverter;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import note.detail.ShareLogAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The common logs shared with the user, page by page: between the "startTime" and "endTime"
 * dates of the arguments when given, and matching the keyword when it is a search result.
 */
public class ShareCommonLogListFragment extends BaseActionFragment
        implements AdapterView.OnItemClickListener, ShareNoteItemView.ContentItemListener {

    public static final int PAGE_SIZE = 20;

    public ListView listView;
    public View loadingView;
    public TextView emptyText;
    public Activity hostActivity;
    public ShareLogAdapter adapter;
    public List<Parcelable> logList = new ArrayList<>();
    public Date startTime;
    public Date endTime;
    public String searchKeyword;
    public int totalCount;
    public boolean loading;
    /**
     * Counts the loads, so that a page that comes back after a new search is dropped.
     */
    public int loadSerial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_commonlog_list, container, false);
        listView = view.findViewById(R.id.lv_common_log);
        loadingView = view.findViewById(R.id.pb_common_log);
        emptyText = view.findViewById(R.id.tv_common_log_empty);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            startTime = (Date) args.getSerializable("startTime");
            endTime = (Date) args.getSerializable("endTime");
        }
        adapter = new ShareLogAdapter(hostActivity);
        adapter.setItems(logList);
        adapter.setContentItemListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the next page is asked for once the last row shows
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && logList.size() < totalCount && !loading) {
                    loadLogs();
                }
            }
        });
        // a search result waits for its keyword
        if (searchCallback == null) {
            loadLogs();
        }
    }

    @Override
    public void filterSuggestions(String keyword) {
        super.filterSuggestions(keyword);
        searchKeyword = keyword;
        logList.clear();
        totalCount = 0;
        adapter.notifyDataSetChanged();
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        loadLogs();
    }

    private String formatDay(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private void loadLogs() {
        if (!AccountManager.getInstance().isLoginVerified()) {
            hostActivity.finish();
            return;
        }
        loading = true;
        final int serial = ++loadSerial;
        if (logList.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        emptyText.setVisibility(View.GONE);
        int pageNum = logList.size() / PAGE_SIZE + 1;
        ApiClient.forBaseUrl("https://social.example/")
                .getService(NoteApi.class)
                .getCommonLogActivity(AccountManager.getInstance().getCurrentAccount().getPuid(), searchKeyword,
                        formatDay(startTime), formatDay(endTime), pageNum, PAGE_SIZE)
                .observe(this, new Observer<Resource2<TShareNoteDataList>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TShareNoteDataList> resource) {
                        if (resource == null || resource.isLoading() || serial != loadSerial) {
                            return;
                        }
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                        TShareNoteDataList result = resource.data;
                        if (result != null && result.getResult() == 1 && result.getData() != null) {
                            totalCount = result.getData().getAllCount();
                            if (result.getData().getList() != null) {
                                logList.addAll(result.getData().getList());
                            }
                            adapter.notifyDataSetChanged();
                            if (logList.isEmpty()) {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(StringUtils3.isEmpty(result.getMsg())
                                        ? getString(R.string.notes5_common_log_empty) : result.getMsg());
                            }
                        } else {
                            // paging stops until the next search or a new screen
                            totalCount = logList.size();
                            if (logList.isEmpty()) {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(R.string.notes5_common_log_load_failed);
                            }
                            String errorMsg = result == null ? null : result.getErrorMsg();
                            ToastUtils2.showMessage(hostActivity, StringUtils3.isBlank(errorMsg)
                                    ? getString(R.string.notes5_common_log_load_failed) : errorMsg);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = parent.getItemAtPosition(position);
        if (data instanceof NoteInfo) {
            openLog((NoteInfo) data);
        }
    }

    private void openLog(NoteInfo note) {
        Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
        startActivity(intent);
    }

    /**
     * 添加或取消赞
     */
    @Override
    public void onPraiseClick(final NoteInfo note) {
        String url;
        if (note.getIsPraise() == 0) {
            url = ApiUrls.getPraiseUrl(hostActivity, note.getCid());
            note.setIsPraise(1);
            note.setPraise_count(note.getPraise_count() + 1);
        } else {
            url = ApiUrls.getCancelPraiseUrl(hostActivity, note.getCid());
            note.setIsPraise(0);
            note.setPraise_count(note.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        new PraiseRequest(hostActivity).execute(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onError(Throwable exception) {
            }

            @Override
            public void onComplete(TData<PraiseResult> data) {
                if (data.getResult() == 1) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onEditClick(NoteInfo note) {
        openLog(note);
    }

    @Override
    public void onLastReplyClick(NoteInfo note) {
        openLog(note);
    }

    /**
     * 转发日志
     */
    @Override
    public void onShareClick(NoteInfo note) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentConverter.toChatAttachment(hostActivity, note));
        AttachmentConverter.forward(hostActivity, sourceData);
    }

    @Override
    public void onNoteBookClick(String noteBookCid, String noteBookName) {
        Intent intent = new Intent(hostActivity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        startActivity(intent);
    }
}
