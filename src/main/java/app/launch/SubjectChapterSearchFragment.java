/*
 * Lets the user search one subject's chapters by name and open the chapter editor for a tapped
 * result. The full chapter list arrives once through CacheManager under the "subjectChapters" key
 * and is cut down to layer-2 chapters in allChapters. filteredChapters is the list the adapter
 * shows. The public searchChapters filters allChapters on an IO thread, then replaces
 * filteredChapters on the main thread before notifying the adapter. A tap builds the editor's
 * config and params JSON plus a URL and hands them to ChapterNavigator.
 */
package app.launch;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Card;
import com.elnoren.mobile.resource.CardData;
import com.elnoren.mobile.resource.Chapter;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.popup2.CacheManager;
import app.base2.util.StringUtils2;
import app.course.ChapterNavigator;
import app.config.ApiHosts;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class SubjectChapterSearchFragment extends BaseFragment {

    /**
     * Request code handed to ChapterNavigator.openEditor on every editor launch.
     */
    public static final int EDIT_REQUEST_CODE = 0x6601;
    public String subjectId;

    public TextView emptyView;
    public RecyclerView chapterList;
    public ChapterSearchAdapter adapter;
    public View loadingView;
    public NBSTraceUnit traceUnit;

    /**
     * Holds every layer-2 chapter received. It is filled once in onActivityCreated and only read
     * after that.
     */
    public List<Chapter> allChapters = new ArrayList<>();
    /**
     * The same list instance the adapter holds, so it is cleared and refilled in place, never
     * reassigned.
     */
    public List<Chapter> filteredChapters = new ArrayList<>();


    private void initView(View view) {
        chapterList = view.findViewById(R.id.rv_chapter);
        chapterList.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = view.findViewById(R.id.tv_empty_list_tip);
        loadingView = view.findViewById(com.gartetor.R.id.loading);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must carry subjectId; it is later written as courseid in the editor
        // params.
        subjectId = getArguments().getString("subjectId");
        Object o = CacheManager.getInstance().get("subjectChapters");
        // The cache entry is removed right after it is read, so a recreated fragment finds nothing
        // and finishes its activity.
        CacheManager.getInstance().remove("subjectChapters");
        if (o == null) {
            getActivity().finish();
            return;
        }
        // The cached Object is cast to List<Chapter> without a check; only its layer-2 entries are
        // kept.
        List<Chapter> chapterList = filterLayer2((List<Chapter>) o);
        allChapters.addAll(chapterList);
        // The adapter starts with the empty filteredChapters, so no rows show until searchChapters
        // delivers a result.
        adapter = new ChapterSearchAdapter(getContext(), filteredChapters);
        adapter.setListener(new ChapterSearchAdapter.ChapterClickListener() {
            @Override
            public void onChapterClick(Chapter chapter) {
                openChapterEditor(chapter);
            }
        });
        this.chapterList.setAdapter(adapter);
    }

    /**
     * Keeps chapters whose layer equals 2, in their original order, and drops the rest.
     */
    private List<Chapter> filterLayer2(List<Chapter> chapters) {
        List<Chapter> filteredList = new ArrayList<>();
        for (Chapter chapter : chapters) {
            if (chapter.getLayer() == 2) {
                filteredList.add(chapter);
            }
        }
        return filteredList;
    }

    private int getCardId(Chapter chapter) {
        CardData cardData = chapter.getCard();
        // The card id is the id of the first card. A chapter with no card data, or with an empty
        // card list, gives 0.
        if (cardData != null && cardData.getData() != null && !cardData.getData().isEmpty()) {
            Card card = cardData.getData().get(0);
            return card.getId();
        }
        return 0;
    }

    /**
     * Produces the JSON text of a ten-name tools array, plus a nojob flag only when nojob is true.
     * If building fails, the empty string is returned.
     */
    private String buildConfigJson(boolean nojob) {
        String str = "";
        try {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            array.put("image");
            array.put("camera");
            array.put("audio");
            array.put("video");
            array.put("cloud");
            array.put("file");
            array.put("work");
            array.put("qa");
            array.put("note");
            array.put("chapter");
            if(nojob)
            {
                obj.put("nojob", nojob);
            }
            obj.put("tools", array);
            str = NBSJSONObjectInstrumentation.toString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private void openChapterEditor(Chapter chapter) {
        try {
            int cardid = getCardId(chapter);
            // The editor config always asks for nojob set to true.
            String conf = buildConfigJson(true);
            JSONObject object = new JSONObject();
            object.put("courseid", subjectId);
            object.put("knowledgeid", chapter.getId());
            object.put("cardid", cardid);
            String params = NBSJSONObjectInstrumentation.toString(object);
            // Both JSON strings are URL-encoded so that their quotes and braces survive inside the
            // query string.
            String encodeC = URLEncoder.encode(conf, "UTF-8");
            String encodeP = URLEncoder.encode(params, "UTF-8");
            // The current millisecond time is added as t, so URLs built at different moments
            // differ.
            String url = String.format(ApiHosts.baseUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s",
                    encodeC, encodeP, System.currentTimeMillis() + "");
            // The plain params and conf strings are passed along with the encoded URL. Any
            // exception, for example from building the JSON, is only logged, and no editor opens.
            ChapterNavigator.getInstance().openEditor(getActivity(), url, getString(R.string.course_chapter_edit_title), EDIT_REQUEST_CODE, params, conf);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SubjectChapterSearchFragment.class.getName(), "com.elnoren.mobile.resource.SubjectChapterSearchFragment", container);

        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.layout_subject_chapter_search, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(SubjectChapterSearchFragment.class.getName(), "com.elnoren.mobile.resource.SubjectChapterSearchFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As in the other lifecycle overrides here, instrumentation reports wrap the super call
        // and add no behaviour.
        NBSTraceEngine.startTracingInFragment(SubjectChapterSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SubjectChapterSearchFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SubjectChapterSearchFragment.class.getName(), SubjectChapterSearchFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SubjectChapterSearchFragment.class.getName(), "com.elnoren.mobile.resource.SubjectChapterSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SubjectChapterSearchFragment.class.getName(), "com.elnoren.mobile.resource.SubjectChapterSearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SubjectChapterSearchFragment.class.getName(), "com.elnoren.mobile.resource.SubjectChapterSearchFragment", SubjectChapterSearchFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SubjectChapterSearchFragment.class.getName(), "com.elnoren.mobile.resource.SubjectChapterSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SubjectChapterSearchFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void searchChapters(String keyword) {
        // filter on a background thread, publish the result on the main thread
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<List<Chapter>>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<List<Chapter>> emitter) throws Exception {
                // Matching is a case-sensitive substring test, and chapters with an empty name
                // never match. For example, "Ang" matches "Angles" but not "angles", and an empty
                // keyword matches every named chapter.
                List<Chapter> result = new ArrayList<>();
                for (Chapter chapter : allChapters) {
                    String chapterName = chapter.getName();
                    if (!StringUtils2.isEmpty(chapterName)) {
                        if (chapterName.contains(keyword)) {
                            result.add(chapter);
                        }
                    }
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<Chapter>>() {

            // This Consumer runs on the main thread, so the list change and notifyDataSetChanged
            // happen on the thread where the RecyclerView reads the list.
            @Override
            public void accept(List<Chapter> chapters) throws Exception {
                // The list is refilled in place because the adapter holds this exact list object.
                filteredChapters.clear();
                if (filteredChapters != null) {
                    filteredChapters.addAll(chapters);
                }
                // The keyword is set before notifying, so rebound rows tint the new term.
                adapter.setKeyword(keyword);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
