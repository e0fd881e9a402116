/*
 * Lets the user pick one class item by keyword from a list passed in through fragment arguments,
 * with the keyword highlighted in each match. newInstance stores the Bundle, and onCreateView
 * copies its "classInfos" list into allClasses before building the views. search stores the
 * keyword and then filters on a worker thread, posting the hits back to the UI thread into
 * matchedClasses, which ClassAdapter reads. Each bound row highlights the keyword through
 * highlightMatch. search touches loadingView, so onCreateView must have run first.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import app.base.BaseFragment;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class CourseGroupClassSearchFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public View loadingView;
    public View emptyMessageView;
    public ClassAdapter adapter;
    /**
     * Full set of items, filled once from the arguments and only read afterwards, including from
     * the worker thread.
     */
    public List<CourseGroupClassItem> allClasses = new ArrayList<>();
    /**
     * Rows the adapter shows, replaced as a whole on the UI thread after each search.
     */
    public List<CourseGroupClassItem> matchedClasses = new ArrayList<>();
    /**
     * Read at bind time for highlighting, so it is set before filtering starts.
     */
    public String keyword;

    public CourseGroupClassSearchFragment() {
        // Required empty public constructor
    }

    public static CourseGroupClassSearchFragment newInstance(Bundle args) {
        CourseGroupClassSearchFragment fragment = new CourseGroupClassSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_group_class_search, null);
        // With no arguments the fragment returns no view at all, and initView never runs.
        if (!loadClassInfos()) {
            return null;
        }
        initView(view);
        return view;
    }

    private boolean loadClassInfos() {
        Bundle arg = getArguments();
        if (arg == null) {
            return false;
        }
        ArrayList<? extends CourseGroupClassItem> classItems = arg.getParcelableArrayList("classInfos");
        // A missing list is treated as empty, so every later search ends with the empty message.
        if (classItems == null) {
            classItems = new ArrayList();
        }
        allClasses.addAll(classItems);
        return true;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rvClassList);
        loadingView = view.findViewById(R.id.mAdaptermAdapter);
        emptyMessageView = view.findViewById(R.id.tvEmptyMEssage);
        // Both overlays start hidden, and the list stays empty until the first search.
        emptyMessageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ClassAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void search(String kw) {
        keyword = kw;
        filterClasses(kw);
    }

    private void filterClasses(String kw) {
        // A blank keyword returns before touching any view, so the previous results stay on screen
        // even though keyword already holds the new value.
        if (StringUtils3.isBlank(kw)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Matching runs on a worker thread into a local list; matchedClasses, which the adapter
        // reads, is replaced with it on the UI thread through post. The match is
        // case-sensitive, unlike the highlighting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CourseGroupClassItem> result = new ArrayList<>();
                for (CourseGroupClassItem item : allClasses) {
                    if (item == null) {
                        continue;
                    }
                    String name = item.getbName();
                    if (StringUtils3.isBlank(name)) {
                        continue;
                    }
                    if (name.contains(kw)) {
                        result.add(item);
                    }
                }
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        matchedClasses.clear();
                        matchedClasses.addAll(result);
                        if (matchedClasses.isEmpty()) {
                            emptyMessageView.setVisibility(View.VISIBLE);
                        } else {
                            emptyMessageView.setVisibility(View.GONE);
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public class ClassAdapter extends RecyclerView.Adapter<ClassViewHolder> {

        @NonNull
        @Override
        public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_group_class_search, null);
            return new ClassViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ClassViewHolder classViewHolder, int i) {
            // Rows for a null or blank-named item are left unbound; the filter never admits such
            // items, so this is only a guard.
            CourseGroupClassItem item = matchedClasses.get(i);
            if (item == null || StringUtils3.isBlank(item.getbName())) {
                return;
            } else {
                SpannableString content = new SpannableString(matchedClasses.get(i).getbName());
                highlightMatch(item.getbName(), keyword, content);
                classViewHolder.nameView.setText(content);
            }
            // The listener captures this row's item and places it in the result Intent under
            // "selectClass". The host activity then finishes with RESULT_OK, which hands the
            // choice to whoever started that activity.
            classViewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("selectClass", item);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return matchedClasses.size();
        }
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View itemRoot;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            itemRoot = itemView.findViewById(R.id.llRootView);
        }
    }

    private void highlightMatch(String content,
                                String match,
                                SpannableString s) {
        if (content == null) {
            content = "";
        }
        if (StringUtils3.isEmpty(match)) {
            return;
        }
        // Match positions are found case-insensitively. For content "Class A1" and keyword "a",
        // the search yields 2 and 6, and each position gets a one-character blue span.
        List<Integer> matchIndex = findMatchIndices(content, match, 0, new ArrayList<Integer>());
        // Spaces are dropped the same way findMatchIndices drops them from its search string, so
        // the span length equals the length of the text actually matched.
        int matchLength = match.replaceAll(" ", "").length();
        for (Integer i : matchIndex) {
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), i, i + matchLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Upper-cases both strings and records each occurrence of the space-stripped match, recursing
     * from one past the last hit so that overlapping hits count: "AA" in "AAA" gives 0 and 1. The
     * recursive call passes the already upper-cased strings, and indexList serves as both the
     * accumulator and the result.
     */
    public static List<Integer> findMatchIndices(String text, String match, int startIndex, List<Integer> indexList) {
        String upperMatch = match.replaceAll(" ", "").toUpperCase();
        String upperText = text.toUpperCase();
        startIndex = upperText.indexOf(upperMatch, startIndex);
        if (startIndex >= 0) {
            indexList.add(startIndex);
        }
        // Stops once no further match exists or the hit sits on the last character, where no later
        // start is possible.
        if (startIndex >= 0 && startIndex != text.length() - 1) {
            return findMatchIndices(upperText, upperMatch, startIndex + 1, indexList);
        } else {
            return indexList;
        }
    }

}
