/*
 * Reports which recommended topics and notes have been viewed, in five-second batches. start gives
 * the caller's list of shown resources and its list of pending resources to a RefreshTask on a
 * java.util.Timer. On each run the task takes every pending item plus each topic or note whose
 * time tag is at least one second old. It joins their key and cataid into one comma-separated
 * string and sends it through RecommendRepository.reportAnalysis. The task removes these items
 * from the caller's own lists. stop cancels the Timer, which otherwise keeps its thread and keeps
 * firing.
 */
package app.home.recommend.cache;

import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;

import app.cache.store.Logger2;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每5秒上报已看过的推荐
 */
public class RecommendRefreshTimer {

    public Timer timer;
    public RefreshTask refreshTask;

    public RecommendRefreshTimer() {
    }

    /**
     * Calls stop first, so a second start replaces the old timer instead of leaving two running.
     * The first run comes 5000 ms after scheduling and then every 5000 ms. The two lists are
     * stored by reference, so the task works on the caller's lists.
     */
    public void start(List<Resource> resources, List<Resource> pendingResources) {
        stop();
        timer = new Timer();
        refreshTask = new RefreshTask();
        refreshTask.setResources(resources, pendingResources);
        timer.schedule(refreshTask, 5000,5000);
    }

    /**
     * Cancels both the task and its Timer and clears the fields. Calling it twice or before start
     * does nothing, and start can be called again afterwards.
     */
    public void stop() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static class RefreshTask extends TimerTask {

        /**
         * Both lists belong to the caller; the task removes reported items from them on the Timer
         * thread.
         */
        public List<Resource> resources;
        public List<Resource> pendingResources;

        public RefreshTask(){}

        public void setResources(List<Resource> resources, List<Resource> pendingResources) {
            this.resources = resources;
            this.pendingResources = pendingResources;
        }

        @Override
        public void run() {
            // Exceptions are caught here because an exception that escapes a TimerTask ends the
            // Timer thread, and every later run would be lost.
            try {
                flushTimedResources();
            }catch (Exception e) {
               e.printStackTrace();
            }
        }

        private void flushTimedResources() {
            // Collects this round's items; if the list ends up empty, no request is sent.
            List<Resource> reportResources = new ArrayList<>();
            // 待上报列表直接加入上报
            if (pendingResources != null && !pendingResources.isEmpty()) {
                // Pending items are reported whatever their time tag, and the list is cleared so
                // each is sent once.
                reportResources.addAll(pendingResources);
                pendingResources.clear();
            }

            // 收集已到时的资源
            if (resources != null && !resources.isEmpty()) {
                ListIterator<Resource> iterator = resources.listIterator();
                while (iterator.hasNext()) {
                    Resource resource = iterator.next();
                    if (resource.getContents() instanceof RecommendTopic) {
                        RecommendTopic contents = (RecommendTopic) resource.getContents();
                        // A tag set at time T expires once now - T >= 1000 ms. Resetting it to 0
                        // makes isTimeTagExpired answer false for this object until a new positive
                        // tag is set. Resources with any other content type stay in the list
                        // untouched.
                        if (isTimeTagExpired(contents.getTimeTag())) {
                            contents.setTimeTag(0);
                            iterator.remove();
                            reportResources.add(resource);
                        }
                    } else if (resource.getContents() instanceof RecommendNote) {
                        RecommendNote contents = (RecommendNote) resource.getContents();
                        if (isTimeTagExpired(contents.getTimeTag())) {
                            contents.setTimeTag(0);
                            iterator.remove();
                            reportResources.add(resource);
                        }
                    }

                }
            }
            // 组装展示的key和类型
            if (!reportResources.isEmpty()) {
                reportRecommendsAnalysis(buildKeys(reportResources));
            }
        }

        /**
         * Joins key_cataid pairs with commas. For example, keys a1 and b2 with cataids x and y
         * give a1_x,b2_y. The final comma is cut off, and an empty list yields an empty string,
         * which reportRecommendsAnalysis ignores. Pending items whose contents are neither a topic
         * nor a note are skipped here.
         */
        private String buildKeys(List<Resource> reportResources) {
            StringBuilder builder = new StringBuilder();
            Iterator<Resource> iterator = reportResources.iterator();
            while (iterator.hasNext()) {
                Resource resource = iterator.next();
                if (!(resource.getContents() instanceof RecommendTopic || resource.getContents() instanceof RecommendNote)) {
                    continue;
                }
                builder.append(resource.getKey());
                builder.append("_");
                builder.append(resource.getCataid());
                builder.append(",");
            }
            if (builder.length() > 0) {
                return builder.substring(0,builder.length() - 1);
            }else {
                return builder.toString();
            }
        }
    }

    /**
     * Removes only the first element that is the same object (==), not an equal one; nothing
     * happens if none matches.
     */
    public static void removeResource(List<Resource> dataList, Resource resource) {
        ListIterator<Resource> iterator = dataList.listIterator();
        while (iterator.hasNext()) {
            Resource current = iterator.next();
            if (current == resource) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Builds the key as cataid_key, the reverse of buildKeys' order. It observes the result with
     * observeForever, so no lifecycle owner is needed, and the observer only logs on each change.
     */
    public static void logRecommendView(String key, String cataid) {
        String keys = cataid + "_" + key;
        RecommendRepository.getInstance().observeAnalysis(keys).observeForever(new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringResource2) {
                Logger2.getLogger().d("analysis_home:", "recommend");
            }
        });
    }

    /**
     * Keys that StringUtils2 treats as empty send nothing. The call is enqueued asynchronously and
     * both outcomes are only logged. The reported items were already removed from the lists before
     * this request.
     */
    public static void reportRecommendsAnalysis(String keys) {
        if (StringUtils2.isEmpty(keys)) {
            return;
        }
        RecommendRepository.getInstance().reportAnalysis(keys).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Logger2.getLogger().d("analysis_home:", "recommends");
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
                Logger2.getLogger().d("analysis_home:", "recommends fail");
            }
        });
    }

    /**
     * Zero or negative tags never expire, so a tag of 0 marks an item as untimed or already
     * reported. Example: a tag 1500 ms old returns true, and one 400 ms old returns false.
     */
    public static boolean isTimeTagExpired(long timeTag) {
        if (timeTag <= 0) {
            return false;
        }
        return System.currentTimeMillis() - timeTag >= 1000;
    }
}
