/*
 * Lets the user search a fixed list of class items passed in the fragment arguments and return the
 * tapped one to the hosting activity as a result. onCreateView loads the list, then initView sets
 * up the recycler, adapter, loading view and empty view. search stores the key and filters on a
 * worker thread, then swaps in the matches and refreshes on the main thread. The adapter reads
 * matchedClasses and searchKey from the fragment and colours occurrences of the key in each title.
 * search relies on the views that onCreateView creates, so it cannot run before them.
 */
package app.classtask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.util2.StringUtils3;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CourseClassSearchFragment extends BaseFragment  {
    private SwipeRecyclerView recyclerView;
    private CourseClassAdapter adapter;
    /**
     * allClasses is filled once from the arguments, while matchedClasses is the list the adapter
     * and the click handler index into.
     */
    private List<ClazzItem> allClasses=new ArrayList<>();
    private List<ClazzItem> matchedClasses=new ArrayList<>();
    /**
     * Read at bind time for highlighting, which is why search stores it before the filtered
     * refresh runs.
     */
    private String searchKey;
    private View loadingView;
    private View emptyView;

    /**
     * 搜索班级
     */
    public void search(String key){
        searchKey=key;
        filterClasses(key);
    }

    /**
     * 筛选班级
     */
    private void filterClasses(String key){
        // An empty key returns at once, so the previous matches and the loading and empty views
        // stay as they were.
        if(StringUtils3.isEmpty(key)){return;}
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread and collects into a local list; the list the adapter
                // reads is only replaced on the main thread in the posted refresh below.
                final List<ClazzItem> result=new ArrayList<>();
                for(ClazzItem clazzItem:allClasses){
                    if(clazzItem==null){continue;}
                    String title = clazzItem.getTitle();
                    // The filter is case-sensitive even though highlighting ignores case; key
                    // "math" does not match the title "Math 101".
                    if(!StringUtils3.isEmpty(title) && title.contains(key)){
                        result.add(clazzItem);
                    }
                }
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        matchedClasses.clear();
                        matchedClasses.addAll(result);
                        // The empty view appears only when no title contained the key.
                        if(matchedClasses.isEmpty()){
                            emptyView.setVisibility(View.VISIBLE);
                        }else {
                            emptyView.setVisibility(View.GONE);
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    private boolean loadClassInfos(){
        Bundle bundle=getArguments();
        // Without arguments this returns false, so onCreateView returns null and no views are set
        // up; a missing list becomes empty, so every search finds nothing.
        if(bundle==null){return false;}
        ArrayList<ClazzItem> data = bundle.getParcelableArrayList("classInfos");
        if(data==null){
            data=new ArrayList<>();
        }
        allClasses.addAll(data);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_class_window_search,null);
        if(!loadClassInfos()){
            return null;
        }
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView){
        recyclerView=rootView.findViewById(R.id.rvClassList);
        loadingView=rootView.findViewById(R.id.mAdaptermAdapter);
        emptyView=rootView.findViewById(R.id.tvEmptyMEssage);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CourseClassAdapter();
        // The click position indexes matchedClasses. The chosen item goes back under "selectClass"
        // with RESULT_OK, and the activity then closes.
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClazzItem clazzItem = matchedClasses.get(position);
                Intent intent=new Intent();
                intent.putExtra("selectClass",clazzItem);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }


    private class CourseClassAdapter extends RecyclerView.Adapter<ClassItemViewHolder>{

        @NonNull
        @Override
        public ClassItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_list_class, null);
            return new ClassItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ClassItemViewHolder holder, int position) {
            ClazzItem clazzItem = matchedClasses.get(position);
            // Null items and items without a title are skipped, so their rows are not filled.
            if(clazzItem==null || StringUtils3.isEmpty(clazzItem.getTitle())){
                return;
            }
            // The span is built over the same title string that the match indices are computed
            // from, so the offsets line up.
            SpannableString spannableString = new SpannableString(clazzItem.getTitle());
            applyHighlight(clazzItem.getTitle(),searchKey,spannableString);
            holder.titleView.setText(spannableString);
            holder.subtitleView.setText(clazzItem.getSubtitle());
        }

        @Override
        public int getItemCount() {
            return matchedClasses.size();
        }
    }


    private class ClassItemViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private TextView subtitleView;

        public ClassItemViewHolder(View itemView) {
            super(itemView);
            titleView=itemView.findViewById(com.elnoren.ocr.R.id.tvTitle);
            subtitleView=itemView.findViewById(R.id.tvSubtitle);
        }
    }
    /**
     * 高亮搜索关键词
     */
    private void applyHighlight(String content,String key,SpannableString spannableString){
        // A null title is treated as empty, and a blank key means nothing is highlighted.
        if(content==null){content="";}
        if(StringUtils3.isBlank(key)){return;}
        //匹配到的关键词变色
        List<Integer> temList = new ArrayList<>();
        findMatchIndices(content,key,0,temList);
        // The key "ab c" becomes "ABC", length 3; in the title "xabcx" the match at index 1 is
        // coloured from 1 to 4.
        int keyLength=key.replaceAll(" ","").toUpperCase().length();
        for(Integer index:temList){
            // Each span uses the length of the key with spaces removed, the same key the indices
            // come from.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),index,index+keyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 找到KEY在CONTENT的位置索引
     * @param indices  收集下标存储 返回
     */
    public  static List<Integer> findMatchIndices(String content,String key,int index,List<Integer> indices){
        // Matching ignores case and removes spaces from the key. Each call records the next hit at
        // or after index and then continues from hit plus one, so overlapping hits count: "AAA"
        // with key "aa" gives 0 then 1.
        String replaceKey=key.replaceAll(" ","").toUpperCase();
        String upperCaseContent=content.toUpperCase();
        index=upperCaseContent.indexOf(replaceKey,index);
        if(index>=0){
            indices.add(index);
        }
        // Stops when no further match exists or when a match starts at the last character.
        if(index<0 || index==content.length()-1){
            return indices;
        }
        index=index+1;
        // Passes the already normalised strings, so later calls repeat the normalisation
        // harmlessly; recursion depth grows with the number of matches.
        return findMatchIndices(upperCaseContent,replaceKey,index,indices);
    }

    /**
     * The bundle is expected to carry a parcelable ClazzItem list under "classInfos", which
     * loadClassInfos reads.
     */
    public static CourseClassSearchFragment newInstance(Bundle bundle){
        CourseClassSearchFragment courseClassWindowSearchFragment = new CourseClassSearchFragment();
        courseClassWindowSearchFragment.setArguments(bundle);
        return courseClassWindowSearchFragment;
    }

}
