/*
 * Runs a keyword search screen that switches between a history fragment and a result fragment,
 * which subclasses supply through createResultFragment. Typed text reaches showSearchResult
 * through afterTextChanged or the keyboard action; switchFragment then picks the visible fragment,
 * and the keyword and searchScope go to the result fragment. Searches and history picks also
 * record the keyword. onCreate must read the extras and build the views before setupFragments adds
 * both fragments. In choice mode a confirm button shows the selection count.
 */
package app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base.lifecycle.BaseActivity;
import app.datalist.TitleProvider;
import app.image3.ActionViewUtils;
import app.list.SearchHistoryFragment;
import app.search.history.SearchCallback;
import app.search.history.SearchHistoryItem;
import app.search.history.SearchView;
import app.search.history.db.SearchHistoryDao;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
        TextWatcher, SearchHistoryFragment.SearchKeywordListener, SearchCallback, TitleProvider {

    public static final int REQUEST_CODE = 0xf999;
    public static final String EXTRA_KEYWORD = "keyword";

    public EditText searchInput;
    public Button confirmButton; // 确定按钮

    public View toolbar;

    public SearchHistoryFragment historyFragment;
    public SearchView resultFragment;

    public Fragment currentFragment;

    public String keyword;
    /**
     * When true, every text edit searches. When false, only the keyboard action or a history pick
     * searches, and an edit just switches back to history once the text is empty.
     */
    public boolean autoSearch = true;
    /**
     * setupFragments copies this into both fragments' arguments, so it must be set before onCreate
     * reaches that call.
     */
    public int searchType;
    public Button backButton;
    public ImageView clearButton;
    public SearchHistoryDao searchManager;
    private boolean applyingPresetKeyword;

    /**
     * 标识是否为选择模式
     */
    public Boolean choiceMode = false;
    public TextView nameTab;
    public TextView titleTab;
    public TextView contentTab;
    /**
     * 搜索范围：姓名、标题、正文
     */
    private static final int SCOPE_NAME = 1;
    private static final int SCOPE_TITLE = 2;
    private static final int SCOPE_CONTENT  = 3;
    /**
     * 0 表示未选择搜索范围
     */
    public int searchScope;
    public View optionContent;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate so the soft input mode can be set first: the
        // keyboard opens when no keyword is passed and stays hidden when one is.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            keyword = bundle.getString(EXTRA_KEYWORD);
            // The extra key is choiceModel; if it is missing, choice mode stays off.
            choiceMode = bundle.getBoolean("choiceModel",false);
        }
        if (StringUtils3.isEmpty(keyword)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_grou_searcher);
        initViews();
        searchInput.requestFocus();
        if (!StringUtils3.isEmpty(keyword)) {
            // setText triggers afterTextChanged, which returns early while the preset is applied.
            applyingPresetKeyword = true;
            searchInput.setText(keyword);
            applyingPresetKeyword = false;
            searchInput.setSelection(searchInput.length());
        }
        searchManager = SearchHistoryDao.getInstance(this);
        // This runs after the input is filled, so switchFragment sees the launch keyword and shows
        // the result fragment for it; setupFragments dispatches no search.
        setupFragments();
        if (choiceMode) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    onConfirmClicked();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Shows the launch extra selCount on the confirm button, or 0 when the extra is
            // absent.
            applySelectionCount();
        }
        String hint = getSearchHint();
        if (!TextUtils.isEmpty(hint)) {
           searchInput.setHint(hint);
        }

    }
    /**
     * 确定按钮点击事件
     */
    public void onConfirmClicked(){
        if (resultFragment != null) {
            // Confirm hands off entirely to the result fragment's showSearchHistory.
            resultFragment.showSearchHistory();
        }
    }
    /**
     * Subclasses return a hint to replace the layout's hint; null keeps the layout's.
     */
    public String getSearchHint(){
        return null;
    }
    @Override
    public void onSwipeToCloseBefore() {
        // Lets the result fragment handle a back step before a swipe closes the screen; its return
        // value is ignored here.
        if (resultFragment != null) {
            resultFragment.onBackPressed();
        }
    }

    private void applySelectionCount() {
        Intent intent = getIntent();
        int size =  intent.getIntExtra("selCount", 0);
        onSearchTypeChanged(size);
    }
    @Override
    public void onBackPressed() {
        if (resultFragment != null) {
            // The result fragment handles back first, and the screen closes only when it returns
            // false.
            if(!resultFragment.onBackPressed()){
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    public void finishWithResult() {
        // The current fragment's arguments, including searchType, go back as extras with
        // RESULT_CANCELED; without arguments no result is set before finishing.
        if (currentFragment != null && currentFragment.getArguments() != null) {
            Intent intent = new Intent();
            intent.putExtras(currentFragment.getArguments());
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        backButton = (Button) findViewById(R.id.btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        searchInput = (EditText) findViewById(R.id.et_keyword);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        confirmButton = (Button) findViewById(R.id.btn_right);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Clearing goes through afterTextChanged, which hides the clear button and
                // switches back to history.
                searchInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        optionContent = findViewById(R.id.ll_option_content);
        nameTab = (TextView) findViewById(R.id.tv_name);
        titleTab = (TextView) findViewById(R.id.tv_title);
        contentTab = (TextView) findViewById(R.id.tv_content);
        nameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Picking a scope hides the options panel and, through updateOptionContent, the
                // history fragment; later searches pass this scope to the result fragment.
                searchScope = SCOPE_NAME;
                searchInput.setHint("搜索姓名");
                updateOptionContent(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                searchScope = SCOPE_TITLE;
                searchInput.setHint("搜索标题");
                updateOptionContent(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                searchScope = SCOPE_CONTENT;
                searchInput.setHint("搜索正文");
                updateOptionContent(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Once a scope is chosen, hiding the panel also hides the history fragment, and switchFragment
     * then toggles only the result fragment.
     */
    private void updateOptionContent(boolean isVisable) {
       if(isVisable) {
           optionContent.setVisibility(View.VISIBLE);
       }else {
           optionContent.setVisibility(View.GONE);
           if(searchScope != 0) {
               if(historyFragment !=null) {
                   getSupportFragmentManager().beginTransaction().hide(historyFragment).commitAllowingStateLoss();
               }
           }

       }
    }
    public void setupFragments() {
        try {
            resultFragment = createResultFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // The same bundle, with searchType added, becomes the arguments of both fragments.
            bundle.putInt("searchType", searchType);
            if (resultFragment != null) {
                resultFragment.setCallback(this);
                currentFragment = (Fragment) resultFragment;
                currentFragment.setArguments(bundle);
            }
            // Both fragments go into the same container, and switchFragment then hides the one
            // that does not match the keyword.
            getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commitAllowingStateLoss();

            historyFragment = new SearchHistoryFragment();
            historyFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().add(R.id.container, historyFragment).commitAllowingStateLoss();

            switchFragment(keyword);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SearchView createResultFragment() {
        return null;
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, done and next actions, or an Enter key release, start a search; the method
        // returns true for every action, so the editor never handles one itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null &&
                        event.getAction() == KeyEvent.ACTION_UP &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            performSearch();
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips only the text set from the launch keyword in onCreate.
        if (applyingPresetKeyword) {
            return;
        }
        String keyword = s.toString();
        // isBlank also hides the clear button for text made only of whitespace.
        if (StringUtils3.isBlank(keyword)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        if (autoSearch) {
            showSearchResult(s.toString());
        } else if (StringUtils3.isEmpty(keyword)) {
            showSearchResult(keyword);
        }
    }

    public void performSearch() {
        CommonUtils2.hideSoftInput(this, searchInput);
        // The trimmed text is used, so whitespace-only input is neither recorded nor searched,
        // although the keyboard is still hidden.
        String keyword = searchInput.getText().toString().trim();
        if (!StringUtils3.isEmpty(keyword)) {
            updateHistory(keyword);
            showSearchResult(keyword);
        }
    }

    public void showSearchResult(String keyword) {
        try {
            if (currentFragment == null) {
                return;
            }
            // Adds the result fragment again if it is not attached before switching to it.
            if (!currentFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commitAllowingStateLoss();
            }

            switchFragment(keyword);

            dispatchSearch(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchSearch(String keyword) {
        if (resultFragment != null) {
            resultFragment.search(keyword,searchScope);
        }
    }

    public void switchFragment(String keyword) {
        // Once a scope is chosen, only the result fragment is toggled: it is shown for a non-empty
        // keyword and hidden for an empty one, and the options panel stays hidden.
        if(searchScope != 0) {
            Fragment fragment = currentFragment;
          if(!TextUtils.isEmpty(keyword)) {
              if(fragment!=null) {
             getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
              }
          }else {
            if(fragment !=null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
          }
            updateOptionContent(false);
            return;
        }
        // Without a scope, an empty keyword shows history and the options panel and hides the
        // results; any other keyword does the reverse. Example: "" shows historyFragment, and "ab"
        // shows currentFragment.
        Fragment show = StringUtils3.isEmpty(keyword) ? historyFragment : currentFragment;
        Fragment hide = StringUtils3.isEmpty(keyword) ? currentFragment : historyFragment;

            getSupportFragmentManager().beginTransaction().hide(hide).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().show(show).commitAllowingStateLoss();


        updateOptionContent(StringUtils3.isEmpty(keyword));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void finish() {
        // Hides the keyboard on every path that finishes the screen, including finishWithResult.
        CommonUtils2.hideSoftInput(this, searchInput);
        super.finish();
    }

    @Override
    public void onKeywordSelected(String keyword) {
        updateHistory(keyword);
        // setText fires afterTextChanged, which searches when autoSearch is on; when it is off,
        // the performSearch call below runs the search instead.
        searchInput.setText(keyword);
        searchInput.setSelection(searchInput.length());
        CommonUtils2.hideSoftInput(this, searchInput);
        if (!autoSearch) {
            performSearch();
        }

    }

    public void updateHistory(String keyword) {
        if (historyFragment != null) {
            historyFragment.addKeywordAndRefresh(keyword);
        }
    }

    @Override
    public void onSearchFinished() {
        // The untrimmed field text is recorded here, unlike performSearch, which trims it.
        String keyword = searchInput.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            updateHistory(keyword);
        }
    }

    @Override
    public void onSearchTypeChanged(int count){
        // Counts are shown only in choice mode, where the confirm button is visible.
        if (!choiceMode) {
            return;
        }
        ActionViewUtils.setConfirmCount(this, confirmButton, count);
    }

    @Override
    public String getTitleText() {
        // The title is the current field text, untrimmed.
        return searchInput.getText().toString();
    }

    /**
     * Returns the position of the first option whose keyword equals the given keyword, or -1 if
     * none does. Example: keywords [a, b, b] with b give 1.
     */
    public static int indexOfOption(String keyword, List<SearchHistoryItem> options) {
        int index = 0;
        for (SearchHistoryItem option : options) {
            if (option.getKeyword().equals(keyword)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Ids of the users the search is limited to, comma-joined, from the launch extra "userIds";
     * empty when the search is not limited.
     */
    public String getUserIdText() {
        String userIds = getIntent().getStringExtra("userIds");
        return userIds == null ? "" : userIds;
    }
}
