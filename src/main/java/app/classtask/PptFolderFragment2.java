/*
 * Hosts a PptFolderFragment built from this fragment's own arguments and keeps the shared list of
 * picked ClassPPT items. Callers change that list through addPpt, addPpts and removePpt. Each of
 * these then calls onChanged on every registered ChangeListener, even when the list did not
 * actually change. The listener set is emptied in onDestroy, and the remaining lifecycle overrides
 * only wrap their super calls with NBS tracing calls.
 */
package app.classtask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.fanya.ClassPPT;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.FragmentHub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class PptFolderFragment2 extends FragmentHub {
    
    // 内嵌的PPT文件夹Fragment
    public PptFolderFragment source;
    
    public NBSTraceUnit traceUnit;
    
    // 存储PPT列表
    public List<ClassPPT> pptList = new ArrayList<>();
    
    // 变化监听器集合
    public Set<ChangeListener> listeners = new HashSet<>();
    
    /**
     * 变化监听器接口
     */
    public interface ChangeListener {
        void onChanged();
    }
    
    /**
     * 创建Fragment实例
     */
    public static PptFolderFragment2 newInstance(Bundle args) {
        PptFolderFragment2 fragment = new PptFolderFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PptFolderFragment2.class.getName(),
                "com.elnoren.mobile.fanya.ui.PptFolderHubFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new child is created on each onCreateView call, and the field then refers to that
        // newest child.
        source = PptFolderFragment.newInstance(getArguments());
        addFragment(source, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(PptFolderFragment2.class.getName(),
                "com.elnoren.mobile.fanya.ui.PptFolderHubFragment");
        return view;
    }
    
    @Override
    public void onDestroy() {
        // Once the set is cleared, any later add or remove call still updates the list but
        // notifies no one.
        listeners.clear();
        super.onDestroy();
    }
    
    /**
     * 过滤掉已在列表中的PPT
     */
    private List<ClassPPT> removeDuplicates(List<ClassPPT> list) {
        // Works on the caller's list in place: matching items are removed from it, and the same
        // list is returned. Only items whose aid already occurs in pptList are removed, so repeats
        // inside the incoming list itself stay. For pptList aids 1 and 2 and incoming aids 2, 3,
        // 3, the list becomes 3, 3, and both are then appended.
        Iterator<ClassPPT> iterator = list.iterator();
        while (iterator.hasNext()) {
            ClassPPT candidate = iterator.next();
            for (ClassPPT ppt : pptList) {
                // The loop stops at the first match, so the candidate is removed once even when
                // pptList holds a repeated aid.
                if (ppt.getAid() == candidate.getAid()) {
                    iterator.remove();
                    break;
                }
            }
        }
        return list;
    }
    
    /**
     * 批量添加已选PPT
     */
    public void addPpts(List<ClassPPT> list) {
        List<ClassPPT> pure = removeDuplicates(list);
        pptList.addAll(pure);
        notifyListeners();
    }
    
    /**
     * 添加已选PPT
     */
    public void addPpt(ClassPPT ppt) {
        // Unlike addPpts, this checks for duplicates with equals rather than by aid.
        if (!pptList.contains(ppt)) {
            pptList.add(ppt);
        }
        notifyListeners();
    }
    
    /**
     * 添加变化监听器
     */
    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }
    
    /**
     * 遍历监听器通知状态变化
     */
    private void notifyListeners() {
        // A listener must not add or remove listeners from inside onChanged, since changing the
        // HashSet during this loop can make its iterator throw ConcurrentModificationException.
        for (ChangeListener cl : listeners) {
            cl.onChanged();
        }
    }
    
    /**
     * 移除已选PPT
     */
    public void removePpt(ClassPPT ppt) {
        pptList.remove(ppt);
        notifyListeners();
    }
    
    /**
     * 获取已选PPT列表
     */
    public List<ClassPPT> getPptList() {
        // Returns the live list, so changes made through it skip the listener notifications.
        return pptList;
    }
    
    /**
     * 移除监听器
     */
    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(PptFolderFragment2.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PptFolderFragment2.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PptFolderFragment2.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PptFolderFragment2.class.getName(),
                "com.elnoren.mobile.fanya.ui.PptFolderHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PptFolderFragment2.class.getName(),
                "com.elnoren.mobile.fanya.ui.PptFolderHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(PptFolderFragment2.class.getName(), "com.elnoren.mobile.fanya.ui.PptFolderHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PptFolderFragment2.class.getName(), "com.elnoren.mobile.fanya.ui.PptFolderHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PptFolderFragment2.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
