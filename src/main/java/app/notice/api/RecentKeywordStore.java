/*
 * Keeps search keywords in memory in one lazily created shared instance, adding a keyword only
 * when it is absent and dropping the oldest entries once the list grows large.
 */
package app.notice.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentKeywordStore {
    public static RecentKeywordStore instance;

    public List<String> keywords = new ArrayList<>();

    public static RecentKeywordStore getInstance() {
        if (instance == null) {
            instance = new RecentKeywordStore();
        }

        return instance;
    }

    public boolean hasKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }

        return keywords.contains(keyword);
    }

    public void addKeyword(String keyword) {
        if (!keywords.contains(keyword)) {
            // 超过上限时移除最早的若干条记录
            if (keywords.size() > 99) {
                // Above 99 entries, indices 10 down to 0 are removed, which is the eleven oldest;
                // going downward keeps the lower indices in place. Example: 100 entries drop to
                // 89, and the new keyword makes 90.
                for (int i = 10; i >= 0; i--) {
                    keywords.remove(i);
                }
            }

            keywords.add(keyword);
        }
    }
}
