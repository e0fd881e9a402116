/*
 * Shows guide steps one at a time and records dismissed names in SharedPreferences, one int per
 * name. The Builder fixes the declared names, ordering and completion listener. Steps are then
 * registered with addGuide, which calls showCurrent to run the first registered step. start() only
 * sets a flag, so display begins on the next addGuide after it. The running step stays in current
 * until markShown or dismissCurrent records it. It is then removed and the next step is shown, or
 * onComplete is called once no declared name is left unshown.
 */
package d.g.c.guide;

import android.content.Context;

import app.clipboard.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 引导管理：按名称登记引导步骤，并把已显示的引导记录到 SharedPreferences 中
 */
public class GuideManager {

    public final Context context;
    public final String prefsName;
    public final OnCompleteListener onComplete;
    public final List<String> guideNames = new ArrayList<>();
    public final Map<GuideStep, OnStepListener> guides = new LinkedHashMap<>();
    public final boolean ordered;
    /**
     * While this is non-null, showCurrent does nothing, so only one step runs at a time.
     */
    public GuideStep current;
    public boolean started;

    public GuideManager(GuideManager.Builder builder) {
        this.context = builder.context;
        this.prefsName = builder.prefsName;
        this.guideNames.addAll(builder.guideNames);
        this.ordered = builder.ordered;
        this.onComplete = builder.onComplete;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private void showCurrent() {
        if ((current != null)) return;
        // Copied to a local so the ordered check can hold off this call without clearing the flag
        // itself.
        boolean started = this.started;
        // In ordered mode nothing is shown until every declared name not yet shown has a registered
        // step, so a missing step keeps the whole sequence waiting.
        if (this.ordered) {
            final Iterator<String> iterator = guideNames.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                GuideStep step = findGuide(name);
                if (step == null && !hasShown(name)) started = false;
            }
        }
        if (!started || guides.isEmpty()) return;
        Iterator iterator = guides.entrySet().iterator();
        // Takes the first registered step, which in ordered mode is the earliest declared one.
        GuideStep step = (GuideStep) (((Map.Entry<?, ?>) iterator.next()).getKey());
        current = step;
        step.run();
    }

    public boolean hasShown(String name) {
        // A stored value above zero means shown, and a missing key reads as 0.
        if (!guideNames.contains(name)) throw new RuntimeException(name + " 引导不存在");
        return PrefsHelper.prefs(context, prefsName).getInt(name, 0) > 0;
    }

    public String nextPending() {
        // With names [a, b, c] and only a stored, this returns b. With all three stored it returns
        // null.
        Iterator<String> guideNames = this.guideNames.iterator();
        for (; guideNames.hasNext(); ) {
            String name = guideNames.next();
            boolean shown = PrefsHelper.prefs(context, prefsName).getInt(name, 0) > 0;
            if (shown) continue;
            return name;
        }
        return null;
    }

    public void start() {
        started = true;
    }

    public void addGuide(GuideStep step, OnStepListener listener) {
        // In ordered mode the map is rebuilt in declared order. For names [a, b, c] with b
        // registered, adding c gives b, c, and a later a gives a, b, c. A step whose name was
        // never declared is not kept.
        if (ordered) {
            Map<GuideStep, OnStepListener> ordered = new LinkedHashMap<>();
            Iterator<String> iterator = guideNames.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (Objects.equals(name, step.name)) ordered.put(step, listener);
                else {
                    Iterator<Map.Entry<GuideStep, OnStepListener>> iterator2
                            = guides.entrySet().iterator();
                    while (iterator2.hasNext()) {
                        Map.Entry<GuideStep, OnStepListener> entry = iterator2.next();
                        boolean isSame = Objects.equals(entry.getKey().name, name);
                        if (isSame) {
                            ordered.put(entry.getKey(), entry.getValue());
                            iterator2.remove();
                        }
                    }
                }
            }
            guides.clear();
            guides.putAll(ordered);
        } else {
            guides.put(step, listener);
        }
        showCurrent();
    }

    private GuideStep findGuide(String name) {
        Iterator<Map.Entry<GuideStep, OnStepListener>> iterator = guides.entrySet().iterator();
        for (; iterator.hasNext(); ) {
            Map.Entry<GuideStep, OnStepListener> entry = iterator.next();
            if (Objects.equals(entry.getKey().name, name)) return entry.getKey();
        }
        return null;
    }

    public boolean hasPending() {
        return nextPending() != null;
    }

    public void dismissCurrent() {
        String name = current != null ? current.name : null;
        if (name != null) {
            markShown(name);
        }
    }

    public void markShown(String name) {
        if (!guideNames.contains(name)) throw new RuntimeException(name + " 引导不存在");
        // apply() writes asynchronously. Removing and clearing the step before showCurrent lets
        // the next step take its place.
        PrefsHelper.prefs(context, prefsName).edit().putInt(name, 1).apply();
        guides.remove(current);
        current = null;
        if (hasPending()) showCurrent();
        else {
            if (onComplete != null) onComplete.onComplete();
        }
    }

    public interface OnStepListener {

        void onStep(String name);
    }

    public interface OnCompleteListener {

        void onComplete();
    }

    public static class Builder {

        public Context context;
        public String prefsName;
        public OnCompleteListener onComplete;
        public List<String> guideNames = new ArrayList<>();
        public boolean ordered;

        public Builder(Context context) {
            // Keeps only the application context, so the manager holds no shorter-lived context
            // such as an Activity.
            this.context = context.getApplicationContext();
        }

        public GuideManager.Builder addGuide(String guideName) {
            guideNames.add(guideName);
            return this;
        }

        public GuideManager.Builder setPrefsName(String name) {
            this.prefsName = name;
            return this;
        }

        public GuideManager.Builder setOnComplete(OnCompleteListener l) {
            this.onComplete = l;
            return this;
        }

        public GuideManager.Builder setOrdered() {
            this.ordered = true;
            return this;
        }

        public GuideManager build() {
            return new GuideManager(this);
        }
    }
}
