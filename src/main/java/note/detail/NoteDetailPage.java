package note.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.personalinfo.dynamic.NoteListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;

/**
 * A person's shared notes and topics as a page of its own, opened with the person's puid (and
 * name, gender, title, tag) in the arguments. As a search result page it keeps only the items
 * whose title or text holds the keyword.
 */
public class NoteDetailPage extends NoteListFragment implements SearchBaseView {

    public SearchCallback searchCallback;
    public String keyword;
    private final List<DynamicDataInfo> allItems = new ArrayList<>();
    private final List<DynamicDataInfo> shownItems = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.getParcelable(PARAMS_KEY) == null && !TextUtils.isEmpty(args.getString("puid"))) {
            args.putParcelable(PARAMS_KEY, Params.create(args.getString("puid")));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.searchCallback = callback;
    }

    /**
     * Back to the whole list: the keyword is dropped and the list loads again.
     */
    @Override
    public void showSearchHistory() {
        keyword = null;
        if (viewModel == null || wrapperAdapter == null) {
            return;
        }
        viewModel.getItems().clear();
        allItems.clear();
        viewModel.setUpdateTime(0);
        viewModel.setIndexId(0);
        wrapperAdapter.notifyDataSetChanged();
        loading = false;
        loadNotes();
    }

    @Override
    public void filterSuggestions(String key) {
        keyword = key;
        if (viewModel != null && wrapperAdapter != null && !TextUtils.isEmpty(key)) {
            List<DynamicDataInfo> items = viewModel.getItems();
            // A row shown by the last filter and gone now was removed (a deleted note), so it
            // leaves the whole list too.
            for (DynamicDataInfo item : shownItems) {
                if (!items.contains(item)) {
                    allItems.remove(item);
                }
            }
            for (DynamicDataInfo item : items) {
                if (!allItems.contains(item)) {
                    allItems.add(item);
                }
            }
            items.clear();
            items.addAll(allItems);
            Iterator<DynamicDataInfo> iterator = items.iterator();
            while (iterator.hasNext()) {
                if (!matches(iterator.next(), key)) {
                    iterator.remove();
                }
            }
            shownItems.clear();
            shownItems.addAll(items);
            wrapperAdapter.notifyDataSetChanged();
        }
        if (searchCallback != null) {
            searchCallback.onSearchFinished();
        }
    }

    private boolean matches(DynamicDataInfo info, String key) {
        if (info == null) {
            return false;
        }
        Note note = info.getNote();
        if (note != null && (contains(note.getTitle(), key) || contains(note.getContent(), key))) {
            return true;
        }
        Topic topic = info.getTopic();
        return topic != null && (contains(topic.getTitle(), key) || contains(topic.getContent(), key));
    }

    private static boolean contains(String text, String key) {
        return text != null && text.contains(key);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
