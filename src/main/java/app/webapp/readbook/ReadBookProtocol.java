package app.webapp.readbook;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.fanya.aphone.ui.webapp.JobInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.widget.ReaderEx4Phone;
import com.elnoren.widget.readerex.JobBookEvent;
import com.elnoren.widget.readerex.JobBookEvent2;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.book.util.BookUtils;
import app.net.ApiClient;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.course.detail.state.CourseViewState;
import chapter.detail.card.ChapterCardFragment;
import app.assistant.CourseApi;
import app.core.mobile.webapp.WebViewerParamsParser;
import app.core.reader.common.BookReaderInfo;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

@Protocol(name = "CLIENT_READ_BOOK")
@NBSInstrumented
public class ReadBookProtocol extends BookProtocolUtils {

    /**
     * Replaced only when a request carries jobInfor; requests without it keep the previous job.
     */
    public JobInfo jobInfo;
    /**
     * Guards reportJobFinish so a job is sent at most once; it is cleared again when the server
     * answers with a false status or when a call brings a job with another jobid.
     */
    public boolean submitted = false;

    public ReadBookProtocol(Activity activity, WebClient client) {
        super(activity, client);
        // Registration here must be paired with destory, which unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the request's ext object as a JSON string, or "" when the key is absent or the JSON
     * is invalid.
     */
    private String extractExt(String json) {
        String ext = "";
        try {
            JSONObject object = new JSONObject(json);
            JSONObject jo = object.optJSONObject("ext");
            ext = jo != null ? NBSJSONObjectInstrumentation.toString(jo) : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    @Override
    public void handle(final String json) {
        // Calls within 100 ms of the inherited lastClickTime are retried after 100 ms instead of
        // dropped. For example, a call 40 ms after a click runs its check again at 140 ms.
        if ((System.currentTimeMillis() - lastClickTime) >= 100) {
            handleBookJob(json);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handle(json);
                }
            }, 100);
        }
    }

    @Override
    public void destory() {
        EventBus.getDefault().unregister(this);
        super.destory();
    }

    /**
     * Returns true when the book was opened or its download started. It returns false for an
     * unparsed book, a negative type, an unusable protocol, or a cache path outside the cache
     * directory.
     */
    public boolean handleBookJob(final String json) {
        Book book = WebViewerParamsParser.parseBook(json);
        try {
            JSONObject jobInfoObject = new JSONObject(json).optJSONObject("jobInfor");
            if (jobInfoObject != null) {
                Gson gson = GsonProvider.getGson();
                JobInfo newJobInfo = NBSGsonInstrumentation.fromJson(gson, NBSJSONObjectInstrumentation.toString(jobInfoObject), JobInfo.class);
                // The flag stays set only when the incoming job has the same jobid as the stored
                // one, so reopening the same job does not report twice.
                if (jobInfo == null || newJobInfo == null || !TextUtils.equals(jobInfo.getJobid(), newJobInfo.getJobid())) {
                    submitted = false;
                }
                jobInfo = newJobInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ext = extractExt(json);
        if (book != null && book.getBookType() >= 0) {
            int startPage = -1;
            int lastPage = -1;
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optInt yields 0 for missing keys, so the -1 starting values remain only if this
                // parse throws.
                startPage = jsonObject.optInt("startPage");
                lastPage = jsonObject.optInt("lastPage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
                book.bookProtocol = BookProtocolUtils.normalizeProtocol(book.bookProtocol);
                if(startPage==-1&&lastPage==-1){
                openBook(book.bookProtocol, 0, 0);
                }else{
                    openBookAt(book.bookProtocol, 0,lastPage,startPage);
                }
                return true;
            } else if (!TextUtils.isEmpty(book.bookProtocol) && StringUtils3.isUrl(book.bookProtocol)
                    && book.bookType < Book.exts.length) {
                book.bookProtocol = BookProtocolUtils.normalizeProtocol(book.bookProtocol);
                book.pdzUrl = book.bookProtocol;
                // statisticFrom is 1 when hosted in a ChapterCardFragment and 0 otherwise.
                book.statisticFrom = fragment instanceof ChapterCardFragment ? 1 : 0;
                book.statisticExt = ext;
                File cacheDir = activity.getExternalCacheDir();
                File localTempFile = new File(cacheDir, book.ssid + Book.exts[book.bookType]);
                // The file name is built from ssid. A name that resolves outside the cache
                // directory, such as one containing ../, stops the open and returns false.
                if (!isInsideDir(cacheDir, localTempFile)) {
                    return false;
                }
                File localSaveFile = BookUtils.getStoredBookFile(getContext(), book);
                // The cached temp copy is preferred, then the stored copy. Only when neither
                // exists is a download started, with the page notified and ssid shared.
                if (localTempFile.exists()) {
                    openLocalBook(book, localTempFile);
                } else if (localSaveFile.exists()) {
                    openLocalBook(book, localSaveFile);
                } else {
                    bookLoader.download(book);
                    client.notifyDownloadStarted();
                    WebAppViewerFragment.sharedValue = book.ssid;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the job only when the reader's current page equals the page count reported for this
     * protocol's ssid; an event for another book, or with no book info, never reports.
     */
    @Subscribe
    public void onFinishReadBookJob(JobBookEvent event) {
        // Only reading inside ChapterDetailActivity can report, since the course state comes from
        // its view model.
        if (!(activity instanceof ChapterDetailActivity)) {
            return;
        }
        ChapterDetailActivity detailActivity = (ChapterDetailActivity) activity;
        ChapterDetailViewModel viewModel = ViewModelProviders.of(detailActivity).get(ChapterDetailViewModel.class);
        CourseViewState courseState = viewModel.getCourseState();
        String role = courseState.getRole();
        // Only the student role reports progress.
        if (!TextUtils.equals("student", role)) {
            return;
        }
        // A job must exist, have a jobid and not already be passed before any page check is made.
        if (jobInfo != null && !TextUtils.isEmpty(jobInfo.getJobid()) && !jobInfo.isPass()) {
            BookReaderInfo bookReaderInfo = event.getBookReaderInfo();
            if (TextUtils.isEmpty(ssid)) {
                return;
            }
            int pageNum = 0;
            int curPage = 0;
            if (bookReaderInfo != null && TextUtils.equals(ssid, bookReaderInfo.ssid)) {
                pageNum = bookReaderInfo.pageInfo != null ? bookReaderInfo.pageInfo.pageNo : 0;
                curPage = bookReaderInfo.currentPage;
            } else {
                return;
            }
            // For example, pageNo 120 and currentPage 120 reports, while 119 does not.
            if (pageNum == curPage) {
                reportJobFinish(courseState);
            }
        }
    }

    @Subscribe
    public void onFinishReadBookJob2(JobBookEvent2 event) {
        if (!(activity instanceof ChapterDetailActivity)) {
            return;
        }
        ChapterDetailActivity detailActivity = (ChapterDetailActivity) activity;
        ChapterDetailViewModel viewModel = ViewModelProviders.of(detailActivity).get(ChapterDetailViewModel.class);
        CourseViewState courseState = viewModel.getCourseState();
        String role = courseState.getRole();
        if (!TextUtils.equals("student", role)) {
            return;
        }
        if (jobInfo != null && !TextUtils.isEmpty(jobInfo.getJobid()) && !jobInfo.isPass()) {
            JobBookEvent2.JobBook jobBook = event.getJobBook();
            if (TextUtils.isEmpty(ssid)) {
                return;
            }
            if (jobBook != null && TextUtils.equals(ssid, jobBook.getSsid())
                    && jobBook.getCurPageNo() == jobBook.getPages()) {
                reportJobFinish(courseState);
            }
        }
    }

    /**
     * Compares canonical paths so that .. segments and links are resolved first. Adding the
     * separator keeps /cache from accepting /cache2/x. A null dir is treated as the current
     * directory, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void openLocalBook(Book book, File localFile) {
        // Types 6 to 11 are handed to another app by MIME type and skipped when none is known.
        if (book.bookType >= 6 && book.bookType <= 11) {
            String mimeType = BookUtils.getMimeType(book.bookType);
            if (!StringUtils3.isEmpty(mimeType)) {
                BookUtils.openFile(activity, localFile, mimeType);
            }
        } else {
            // Other types open in CReader when a CBook can be built, otherwise in ReaderEx4Phone
            // with the file URI.
            CBook localBook = BookUtils.createCBook(getContext(), book, localFile);
            if (localBook != null) {
                CReader.openBook(activity, localBook);
            } else {
                Intent intent = new Intent(activity, ReaderEx4Phone.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.fromFile(localFile));
                activity.startActivity(intent);
            }
        }
    }

    private void reportJobFinish(CourseViewState courseState) {
        if (submitted) {
            return;
        }
        // The flag is set before the jobid and jtoken checks, so a job missing either one also
        // blocks later attempts until the flag is reset.
        submitted = true;
        if (TextUtils.isEmpty(jobInfo.getJobid())) {
            return;
        }
        if (TextUtils.isEmpty(jobInfo.getJtoken())) {
            return;
        }
        String url = ApiUrls.jobUrl(
                jobInfo.getJobid(),
                courseState.getNodeId(),
                courseState.getCourseId(),
                courseState.getRemark(),
                jobInfo.getJtoken()
        );
        // The request runs asynchronously, and the flag is only changed again inside the response.
        ApiClient.forBaseUrl(ApiHosts.SCHOOL_API).a(CourseApi.class).fetchText(url).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        boolean status = jsonObject.optBoolean("status");
                        // If the fragment has been detached, the response is ignored and submitted
                        // stays true.
                        if (getFragment() != null && !getFragment().isAdded()) return;
                        // A true status refreshes the page. A false one clears the flag so a later
                        // page event can report again.
                        if (status) {
                            submitted = true;
                            client.dispatchEvent("CLIENT_REFRESH_EVENT");
                        } else {
                            submitted = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {

            }
        });
    }
}
