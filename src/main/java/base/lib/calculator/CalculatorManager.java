package base.lib.calculator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the answers of calculator dialogs to every registered listener.
 */
public class CalculatorManager {

    public interface ResultListener {
        void onResult(String result);

        void onFailure(String error);
    }

    private static volatile CalculatorManager instance;

    public final List<ResultListener> listeners = new CopyOnWriteArrayList<>();

    public static CalculatorManager getInstance() {
        if (instance == null) {
            synchronized (CalculatorManager.class) {
                if (instance == null) {
                    instance = new CalculatorManager();
                }
            }
        }
        return instance;
    }

    public void addListener(ResultListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ResultListener listener) {
        listeners.remove(listener);
    }

    public void dispatchResult(String result) {
        for (ResultListener listener : listeners) {
            listener.onResult(result);
        }
    }

    public void dispatchFailure(String error) {
        for (ResultListener listener : listeners) {
            listener.onFailure(error);
        }
    }
}
