/*
 * Activity base that adds a toggleable search bar. injectViews wires the search button, whose
 * first tap inflates the bar from a ViewStub with the injected history list and registers this
 * class as its listener. Subclasses handle submitted keywords, and a cancel collapses the bar.
 */
package app.book;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.swipeback.BaseActivity;
import app.swipeback.ResourceUtils;

import java.util.List;

public abstract class SearchableFragment extends BaseActivity implements SearchBarView.SearchBarListener {

	public ImageButton searchButton;
	
	public SearchBarView searchBar;
	
	
	@Inject
	@Named("cloudSearchHistory")
	public List historyList;
	
	/**
	 * The button and stub are looked up by resource name, so the layout that contains them has to
	 * be in place before this runs.
	 */
	public void injectViews() {
		searchButton = (ImageButton) view(ResourceUtils.getIdentifier(SearchableFragment.this, "id", "search"));
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// A ViewStub inflates only once, so the bar is created on the first tap and reused
				// afterwards; later taps only flip its expanded state.
				if (searchBar == null) {
					ViewStub stub = (ViewStub) view(ResourceUtils.getIdentifier(SearchableFragment.this, "id", "bookshelf_search_bar_stub"));
					View searchBarRoot = stub.inflate();
					searchBar = new SearchBarView(searchBarRoot, historyList);
					searchBar.setListener(SearchableFragment.this);
				}
				searchBar.setExpanded(!searchBar.isExpanded());
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSearchCancel(SearchBarView searchBar) {
		searchBar.setExpanded(false);
	}

	@Override
	public abstract void onSearchSubmit(SearchBarView searchBar, String keyword);
}
