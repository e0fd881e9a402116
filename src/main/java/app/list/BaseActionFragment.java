/*
 * Base fragment for one part of a search screen: it stores the keyword and callback it is given
 * and reports finished searches. For action controls it forwards the search type to the callback
 * when one is set, and binds the view itself when none is.
 */
package app.list;

import android.widget.Button;

import com.elnoren.library.widget.ActionView;

import app.base.BaseFragment;
import app.image3.ActionViewUtils;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;

public class BaseActionFragment extends BaseFragment implements SearchBaseView {

    public String keyword;
    public boolean hasListener = false;
    public SearchCallback searchCallback;

    @Override
    public void setCallback(SearchCallback callback) {
        this.searchCallback = callback;
        if (searchCallback != null) {
            hasListener = true;
        }
    }

    public void refreshSearch() {
        if (searchCallback != null) {
            searchCallback.onSearchFinished();
        }
    }

    @Override
    public void filterSuggestions(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void showSearchHistory() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * With a callback the button is left untouched and only the type is forwarded; without one, a
     * null button is ignored.
     */
    public void bindButtonAction(Button tvAction, int type) {
        if (searchCallback != null) {
            searchCallback.onSearchTypeChanged(type);
        } else {
            if (tvAction != null) {
                ActionViewUtils.bindButton(getActivity(), tvAction, type);
            }
        }
    }

    public void bindActionView(ActionView viewAction, int type) {
        if (searchCallback != null) {
            searchCallback.onSearchTypeChanged(type);
        } else {
            if (viewAction != null) {
                ActionViewUtils.bindView(getActivity(), viewAction, type);
            }
        }
    }
}
