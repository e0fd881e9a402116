/*
 * Hosts a keyword search screen in which one text field switches a shared container between a
 * history fragment and a result fragment. The result page comes from createResultFragment and must
 * also be a Fragment. The history page records keywords and reports taps back through
 * onKeywordSelected and onRangeSelected. Text changes reach afterTextChanged, which in live mode
 * filters results on every change, while submitSearch records the trimmed keyword in history
 * before showing results. An empty keyword shows history and hides results, and any other keyword
 * does the reverse. Back presses go to the result page first; if it does not take them, the
 * activity finishes with a canceled result carrying that page's arguments.
 */
package app.list;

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
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.search.history.SearchExtendedView;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.util2.Logger2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, TextWatcher,
        SearchHistoryFragment.SearchKeywordListener, SearchHistoryFragment.SearchRangeListener,
        SearchCallback, TitleProvider {

    public static final String KEYWORD_KEY = "keyword";
    public static final int SEARCH_REQUEST_CODE = 0xF999;

    /**
     * Put into the shared fragment arguments under "searchType" by initFragments. It is never
     * assigned in this class, so it stays 0 unless other code sets it before initFragments runs.
     */
    public int searchType;//搜索类型
    public SearchHistoryDao historyManager;//搜索历史管理
    /**
     * Same object as resultFragment, seen as a Fragment. It is null when createResultFragment
     * returns null, and then showSearchResult does nothing.
     */
    public Fragment searchFragment;
    public SearchHistoryFragment historyFragment;//历史搜索展示的fragment
    public SearchBaseView resultFragment;

    /**
     * Initial keyword from the intent extras. initFragments also uses it to decide whether history
     * or results show first.
     */
    public String keyword;
    /**
     * When false, results change only on submit, or when the field is emptied, which brings
     * history back.
     */
    public boolean liveSearch = true;//实时搜索
    public Button titleLeftButton;
    public Button toolbarLeftButton;
    public EditText keywordInput;//关键字输入框
    public Button rightButton;
    public ImageView clearButton;
    /**
     * True only while onCreate copies the extras keyword into the field.
     */
    private boolean applyingPresetKeyword;

    /**
     * Read from the "choiceModel" extra. When true, the right button shows a selected count and
     * confirms the choice.
     */
    public Boolean choiceMode = false;
    public View toolbar;
    public View titleBar;

    /**
     * Reads the extras before anything else so the keyboard mode can follow the keyword: the
     * keyboard opens for an empty keyword and stays hidden when one is given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            keyword = extras.getString(KEYWORD_KEY);
            choiceMode = extras.getBoolean("choiceModel",false);
        }
        if (StringUtils3.isEmpty(keyword)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher2);
        initViews();
        keywordInput.requestFocus();
        if (!StringUtils3.isEmpty(keyword)) {
            // Setting the text here does not trigger live search, because afterTextChanged returns
            // early while the preset is applied.
            applyingPresetKeyword = true;
            keywordInput.setText(keyword);
            applyingPresetKeyword = false;
            // Puts the cursor after the preset text; for "abc" the selection moves to index 3.
            keywordInput.setSelection(keywordInput.length());
        }
        historyManager = SearchHistoryDao.getInstance(this);
        // Runs after the preset text is in place and uses keyword to choose the first page shown.
        initFragments();
        if(choiceMode){
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    confirmChoice();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            initSelectCount();
        }
        String hintText = getHintText();
        if (!TextUtils.isEmpty(hintText)){
            keywordInput.setHint(hintText);
        }
    }

    /**
     * Returns null in this class, so the layout's hint is kept unless an overriding method returns
     * text.
     */
    public String getHintText(){
        return null;
    }

    /**
     * Turns searching while typing on or off; set before onCreate.
     */
    public void setSearchEnabled(boolean enabled) {
        this.liveSearch = enabled;
    }


    /**
     * Reads the initial count from the "selCount" extra, which is 0 if absent, and shows it
     * through onSearchTypeChanged. That method only acts in choice mode.
     */
    private void initSelectCount(){
        int selCount = getIntent().getIntExtra("selCount",0);
        onSearchTypeChanged(selCount);
    }

    /**
     * Shows the toolbar instead of the title bar. Both back buttons call onBackPressed, so the
     * result page can take the press first. The clear button starts hidden and afterTextChanged
     * then toggles it.
     */
    private void initViews(){
        toolbar = findViewById(R.id.toolbar);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        titleLeftButton = (Button) findViewById(R.id.btn_left);
        toolbarLeftButton = (Button) findViewById(R.id.btnLeft);
        toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        keywordInput = (EditText) findViewById(R.id.et_keyword);
        keywordInput.setOnEditorActionListener(this);
        keywordInput.addTextChangedListener(this);
        rightButton = (Button) findViewById(R.id.btn_right);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Emptying the field runs afterTextChanged, which hides this button and returns to
                // the history page in both live and submit modes.
                keywordInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 获取关键字的位置
     *
     * @param keyword 搜索词
     * @param list    集合
     * @return 如果包含关键字则返回索引，否则返回-1
     */
    public static int indexOfKeyword(String keyword, List<SearchHistoryItem> list) {
        // Matches exactly and case-sensitively, in list order. For keywords ["cat", "dog"], "dog"
        // gives 1 and "Dog" gives -1. An item with a null keyword throws.
        int i = 0;
        for (SearchHistoryItem item : list) {
            if (item.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Adds the result fragment again if it is not attached, then picks the page and asks the
     * results to filter. An empty newSearch shows history but still passes "" to
     * filterSuggestions. Any exception is printed and not rethrown.
     */
    public void showSearchResult(String newSearch) {
        try {
            if (searchFragment == null) {
                return;
            }
            if (!searchFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().
                        add(R.id.container, searchFragment).commitAllowingStateLoss();
            }
            switchFragment(newSearch);
            filterResult(newSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索动作的执行
     */
    public void submitSearch() {
        //1.隐藏软键盘，执行查询
        CommonUtils2.hideSoftInput(this, keywordInput);
        // The text is trimmed, so "  cat " is recorded and searched as "cat", and a field holding
        // only spaces submits nothing.
        final String newSearch = keywordInput.getText().toString().trim();
        if (!StringUtils3.isEmpty(newSearch)) {
            // History is updated before the results show, so the keyword's count and time change
            // on every submit.
            notifyHistoryFragment(newSearch);
            showSearchResult(newSearch);
        }
    }

    /**
     * 通知搜索结果Fragment过滤搜索消息
     */
    public void filterResult(final String newSearch) {
        if (resultFragment != null) {
            resultFragment.filterSuggestions(newSearch);
        }
    }

    /**
     * 切换Fragment
     *
     * @param newSearch 新的查询词
     */
    public void switchFragment(String newSearch) {
        // Empty text selects history, and any other text selects results.
        Fragment showFragment = StringUtils3.isEmpty(newSearch) ? historyFragment : searchFragment;
        Fragment hideFragment = StringUtils3.isEmpty(newSearch) ? searchFragment : historyFragment;
        // Hide and show run in separate transactions. Each is committed allowing state loss, so
        // neither throws when run after the activity state has been saved.
        getSupportFragmentManager().beginTransaction().hide(hideFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().show(showFragment).commitAllowingStateLoss();
    }

    public void notifyHistoryFragment(String keyword) {
        if (historyFragment != null) {
            historyFragment.addKeywordAndRefresh(keyword);
        }
    }

    //历史搜索的Fragment选中某个关键字
    @Override
    public void onKeywordSelected(String keyword) {
        //1. 将关键词加入历史搜索
        notifyHistoryFragment(keyword);
        //2.显示关键字
        keywordInput.setText(keyword);
        keywordInput.setSelection(keywordInput.length());
        //3.隐藏键盘
        CommonUtils2.hideSoftInput(this, keywordInput);
        // In live mode the setText above has already shown results through afterTextChanged.
        // Otherwise submitSearch runs, and it records the trimmed keyword in history a second
        // time.
        if (!liveSearch) {//非实时搜索，则直接执行查询
            submitSearch();
        }
    }

    @Override
    public void onSearchTypeChanged(int searchType) {
        // The value is passed on as the count shown on the right button, as initSelectCount does
        // with "selCount". Outside choice mode it is ignored.
        if (!choiceMode) return;
        ActionViewUtils.showSelectedCount(this,rightButton,searchType);
    }

    @Override
    public boolean onEditorAction(TextView textView, int code, KeyEvent keyEvent) {
        // The Search, Done and Next IME actions submit, as does a hardware Enter on key release.
        // An Enter key-down matches nothing and is only consumed, so one press submits once.
        if ((code == EditorInfo.IME_ACTION_SEARCH || code == EditorInfo.IME_ACTION_DONE
                || code == EditorInfo.IME_ACTION_NEXT)
                || ((keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            submitSearch();
        }
        // Returning true for every action consumes it, so the editor never runs its default
        // handling, such as moving focus on Next.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable editable) {
        // The change made by setting a keyword from extras neither updates the clear button nor
        // triggers a search. Later changes are handled normally.
        if (applyingPresetKeyword) {
            return;
        }
        String newSearch = editable.toString();
        // Blank text hides the clear button, and any other text shows it.
        if (StringUtils3.isBlank(newSearch)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        // Live mode passes the untrimmed text on every change, so typing "ab" filters with "a" and
        // then with "ab". Submit mode reacts only when the field becomes empty, to go back to
        // history.
        if (liveSearch) {
            showSearchResult(editable.toString());
        } else if (StringUtils3.isEmpty(newSearch)) {
            showSearchResult(newSearch);
        }
    }

    @Override
    public void onRangeSelected(int range) {
        Logger2.debug("onSelectRange..range = " + range);
        // Only an extended result page accepts a range, and other result pages ignore it. The
        // trimmed field text is searched again with the chosen range.
        if (resultFragment instanceof SearchExtendedView) {
            ((SearchExtendedView) resultFragment).search(keywordInput.getText().toString().trim(), range);
        }
    }

    @Override
    public void finish() {
        // Every finish path, finishWithResult included, hides the keyboard first.
        CommonUtils2.hideSoftInput(this, keywordInput);
        super.finish();
    }

    @Override
    public void onSearchFinished() {
        // Uses the untrimmed text, unlike submitSearch, so "cat " is recorded as typed.
        String text = keywordInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            notifyHistoryFragment(text);
        }
    }

    /**
     * 创建搜索结果页面
     */
    public SearchBaseView createResultFragment() {
        // Returns null in this class, which leaves no result page, so showSearchResult and
        // filterResult do nothing. An overriding method must return an object that is also a
        // Fragment, because initFragments casts it.
        return null;
    }

    /**
     * Builds both pages and gives them one shared Bundle: the intent extras, or an empty bundle,
     * plus searchType, which the history fragment reads on attach. The history fragment gets this
     * activity as range listener only when the result page is an extended view. Both pages go into
     * the same container, and switchFragment then shows history for an empty keyword. An exception
     * is printed and skips the remaining steps.
     */
    public void initFragments() {
        try {
            resultFragment = createResultFragment();
            //1. 创建SearchFragment
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            //设置查询类别
            bundle.putInt("searchType", searchType);
            if (resultFragment != null) {
                resultFragment.setCallback(this);
                searchFragment = (Fragment) resultFragment;
                searchFragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment).commitAllowingStateLoss();

            //2. 创建History Fragment
            historyFragment = new SearchHistoryFragment();
            if (resultFragment instanceof SearchExtendedView) {
                if (historyFragment != null) {
                    historyFragment.setRangeListener(this);
                }
            }
            historyFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, historyFragment).commitAllowingStateLoss();

            switchFragment(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void setLiveSearch(boolean liveSearch) {
        this.liveSearch = liveSearch;
    }

    /**
     * In choice mode the right button ends here and hands the confirmation to the result page's
     * showSearchHistory.
     */
    public void confirmChoice() {
        if (resultFragment != null) {
            resultFragment.showSearchHistory();
        }
    }

    /**
     * The result page gets the press first. If it returns true the activity stays; otherwise it
     * finishes with a result.
     */
    @Override
    public void onBackPressed() {
        if (resultFragment != null) {
            if (resultFragment.onBackPressed()) {
                return;
            }
        }
        finishWithResult();
    }


    @Override
    public void onSwipeToCloseBefore() {
        if (resultFragment != null) {
            resultFragment.onBackPressed();
        }
    }

    @Override
    public String getTitleText() {
        return keywordInput.getText().toString();
    }

    /**
     * Sends RESULT_CANCELED with the result page's arguments as extras; initFragments built those
     * from the intent extras plus searchType. With no result page, or no arguments, no result is
     * set before finishing.
     */
    public void finishWithResult() {
        if (searchFragment != null && searchFragment.getArguments() != null) {
            Intent intent = new Intent();
            intent.putExtras(searchFragment.getArguments());
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }
}
