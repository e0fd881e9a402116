/*
 * Shows a picker for country calling codes: onCreate reads a JSON asset into allCodes,
 * groupCodesByLetter rebuilds displayCodes as the fixed common codes followed by A–Z sections, and
 * the adapter draws displayCodes in place. A vertical strip of letter views scrolls the list to
 * the header row of the touched section. Tapping a row, or getting a pick back from the search
 * screen, returns the chosen code to the caller under the "nationalCode" extra and finishes. The
 * search screen receives allCodes, which after grouping holds only the grouped entries, with no
 * header rows or common codes.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.util.lang.StringUtil;
import app.json.GsonFactory;
import app.base.lifecycle.BaseActivity;
import account.login.NationalCodeAdapter;
import account.login.NationalCodeEnComparator;
import account.login.NationalCodeInitialsComparator;
import app.list.LocaleManager;
import app.person.list.HeaderWrapperAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@NBSInstrumented
public class NationalCodeActivity extends BaseActivity {
    /**
     * Used both to launch the search screen and to recognise its reply in onActivityResult.
     */
    public static final int REQUEST_CODE_SEARCH = 0x9901;

    /**
     * Shared by every instance and filled once by the static block; groupCodesByLetter puts these
     * entries ahead of the lettered sections each time it runs.
     */
    public static List<NationalCode> commonCodes = new ArrayList<>();
    /**
     * The order of this array sets both the order of the index strip and the order of the
     * sections, since groupCodesByLetter walks it from first to last.
     */
    public static char[] indicatorLetters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P'
            , 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z'};

    public TextView titleView;
    public Button backButton;
    public RecyclerView recyclerView;
    public HeaderWrapperAdapter adapter;
    /**
     * Holds the parsed entries before grouping and only the grouped, header-free entries
     * afterwards; this is the list passed to the search screen.
     */
    public ArrayList<NationalCode> allCodes = new ArrayList<>();
    /**
     * This is the same list object the NationalCodeAdapter was built with, so it is changed in
     * place with clear and addAll rather than replaced, and the adapter is then notified.
     */
    public ArrayList<NationalCode> displayCodes = new ArrayList<>();
    public StiffSearchBar searchBar;
    /**
     * Chooses whether sections use the initials field or the English name, and is passed to the
     * adapter, so it must be set before either of them runs.
     */
    public boolean isChineseUi;
    public NBSTraceUnit traceUnit;

    public NationalCodeAdapter.OnItemClickListener codeSelectListener = new NationalCodeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(NationalCode code) {
            finishWithCode(code);
        }
    };

    public LinearLayout indicatorLayout;
    /**
     * Last letter scrolled to, so moving a finger within one letter does not scroll again on every
     * move event.
     */
    public String selectedLetter;
    /**
     * Returns true for every action so the strip keeps receiving the move events that follow a
     * down event; up and other actions do nothing.
     */
    public View.OnTouchListener indicatorTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    handleTouch(event.getRawX(), event.getRawY());
                    break;
                default:
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    };

    public int[] location = new int[2];// 索引条中字母视图在屏幕上的位置
    /**
     * Reused for each hit test, so touch moves do not allocate a new rectangle.
     */
    public RectF rect = new RectF();

    /**
     * Tests the raw screen point against each child's on-screen bounds; both are in screen
     * coordinates, so they compare directly. The first child that contains the point wins, and its
     * text is taken as the letter.
     */
    private void handleTouch(float x, float y) {
        final int childCount = indicatorLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = indicatorLayout.getChildAt(i);
            child.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + child.getWidth(),
                    location[1] + child.getHeight());
            if (rect.contains(x, y)) {
                String letter = ((TextView) child).getText().toString();
                if (!letter.equals(selectedLetter)) {
                    selectedLetter = letter;
                    scrollToLetter(letter);
                }
                break;
            }
        }
    }

    static {
        // Built once when the class loads; because the list is static, these entries are the same
        // for every picker opened.
        commonCodes.add(new NationalCode("86", "China", "中国", "ZG"));
        commonCodes.add(new NationalCode("852", "Hong Kong", "中国香港", "ZGXG"));
        commonCodes.add(new NationalCode("853", "Macau", "中国澳门", "ZGHM"));
        commonCodes.add(new NationalCode("886", "Taiwan", "中国台湾", "ZGTW"));
        commonCodes.add(new NationalCode("1", "United States", "美国", "MG"));
        commonCodes.add(new NationalCode("1", "Canada", "加拿大", "JND"));
        commonCodes.add(new NationalCode("65", "Singapore", "新加坡", "XJP"));
        commonCodes.add(new NationalCode("60", "Malaysia", "马来西亚", "MLXY"));
        commonCodes.add(new NationalCode("44", "United Kingdom", "英国", "YG"));
        commonCodes.add(new NationalCode("49", "Germany", "德国", "DG"));
        commonCodes.add(new NationalCode("81", "Japan", "日本", "RB"));
    }

    private TextView createLetterView(String letter) {
        TextView textView = new TextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        // Padding is 8 dp on the left, 2 dp on the right and 1 dp top and bottom, each rounded up
        // to whole pixels by dpToPx.
        final int px = dpToPx(2);
        final int px2 = dpToPx(8);
        textView.setPadding(px2, dpToPx(1), px, dpToPx(1));
        textView.setTextSize(12);
        textView.setTextColor(0xff0099ff);
        textView.setText(letter);
        return textView;
    }

    /**
     * Joins the asset's lines with no separator, which suits JSON because line breaks between its
     * tokens are only whitespace. An IOException is printed and the result stays the empty string,
     * which parseCommonCodes treats as no data.
     */
    private String readCodesJson() {
        String json = "";
        AssetManager assets = getResources().getAssets();
        try {
            InputStream is = assets.open("nationalcode.json");
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            reader.close();
            is.close();
            json = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Finds the first header row for the letter, meaning a row whose code is null and whose
     * indicator equals the letter, and scrolls it to the top with zero offset. A letter with no
     * section finds nothing and the list stays where it is.
     */
    private void scrollToLetter(String letter) {
        int index = -1;
        for (int i = 0; i < displayCodes.size(); i++) {
            NationalCode nationalCode = displayCodes.get(i);
            if (nationalCode.getCode() == null && Objects.equals(nationalCode.getIndicator(), letter)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // 滚动到目标索引
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    /**
     * Rounds up: with a density of 2.75, dpToPx(2) gives 5.5, which becomes 6.
     */
    private int dpToPx(int dp) {
        float f = getResources().getDisplayMetrics().density;
        return (int) Math.ceil(f * dp);
    }

    /**
     * Needs adapter to exist already, because the search bar is added as its header view; tapping
     * the bar opens the search screen instead of taking input here.
     */
    private void setupSearchBar() {
        searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                launchSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter.addHeaderView(searchBar);
    }

    private void groupCodesByLetter() {
        // 将实际数据按首字母分组排序，得到需要显示的分组分割符和数据集合
        Map<Character, List<NationalCode>> map = new LinkedHashMap<>();
        List<NationalCode> codes = new ArrayList<>();
        codes.addAll(allCodes);
        // For each letter in turn, moves matching entries out of a working copy, so each entry
        // lands in at most one section. In an English UI with Argentina, Bahamas and Brazil, A
        // takes Argentina, B takes the other two, and the copy is then empty, so the loop stops
        // before C.
        for (int i = 0; i < indicatorLetters.length; i++) {
            List<NationalCode> sections = new ArrayList<>();
            for (Iterator<NationalCode> iterator = codes.iterator(); iterator.hasNext(); ) {
                NationalCode code = iterator.next();
                if (isChineseUi) {
                    // The first character is compared exactly, so only entries whose initials or
                    // English name start with one of the uppercase letters A–Z are grouped; the
                    // rest stay in the copy and are left out of both lists below.
                    if (code.getInitials().charAt(0) == indicatorLetters[i]) {
                        sections.add(code);
                        iterator.remove();
                    }
                } else {
                    if (code.getEn().charAt(0) == indicatorLetters[i]) {
                        sections.add(code);
                        iterator.remove();
                    }
                }
            }
            if (isChineseUi) {
                // 中文地区首字母排序
                Collections.sort(sections, new NationalCodeInitialsComparator());
            } else {
                // 其他地区按英文拼写排序
                Collections.sort(sections, new NationalCodeEnComparator());
            }
            map.put(indicatorLetters[i], sections);
            // Once every entry is placed, later letters would only add empty sections, which the
            // loop below skips anyway.
            if (codes.isEmpty()) {
                // 待分组数据为空时直接退出
                break;
            }
        }
        List<NationalCode> itemCodes = new ArrayList<>();
        List<NationalCode> searchCodes = new ArrayList<>();
        Set<Map.Entry<Character, List<NationalCode>>> entries = map.entrySet();
        // LinkedHashMap keeps the letters in array order, so sections come out A to Z. Each
        // non-empty section gets a header row, a bare NationalCode that carries only its letter as
        // indicator.
        for (Map.Entry<Character, List<NationalCode>> entry : entries) {
            List<NationalCode> value = entry.getValue();
            if (!value.isEmpty()) {
                NationalCode itemCode = new NationalCode();
                itemCode.setIndicator(entry.getKey() + "");
                itemCodes.add(itemCode);
                itemCodes.addAll(value);
                searchCodes.addAll(value);
            }
        }
        // The adapter shows displayCodes, with the common codes first and then headers and
        // entries. allCodes is refilled with the grouped entries only, which is what launchSearch
        // hands on.
        displayCodes.clear();
        allCodes.clear();
        displayCodes.addAll(commonCodes);
        displayCodes.addAll(itemCodes);
        allCodes.addAll(searchCodes);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the code back as a parcelable under "nationalCode" with RESULT_OK; both a row tap and
     * a search result end here.
     */
    private void finishWithCode(NationalCode code) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("nationalCode", code);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void launchSearch() {
        Intent intent = new Intent(NationalCodeActivity.this, NationalCodeSearchActivity.class);
        Bundle bundle = new Bundle();
        // The list goes as a parcelable ArrayList under "nationalCodes"; the search activity
        // forwards its extras to its result fragment.
        bundle.putParcelableArrayList("nationalCodes", allCodes);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    /**
     * Returns null when reading the asset yields an empty string, and otherwise the JSON parsed as
     * a list of NationalCode.
     */
    private List<NationalCode> parseCommonCodes() {
        String codesJson = readCodesJson();
        if (StringUtil.isEmpty(codesJson)) {
            return null;
        } else {
            Type listType = new TypeToken<List<NationalCode>>() {
            }.getType();
            return (List<NationalCode>) GsonFactory.fromJson(codesJson, listType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search reply that carries extras is forwarded; this screen then closes
        // and passes the picked code to its own caller.
        if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        NationalCode code = bundle.getParcelable("nationalCode");
                        finishWithCode(code);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NationalCodeActivity.class.getName());//NBSTrace
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national_code);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.choose_nationalcode);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_code_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Read before the adapter is built and before grouping, because both depend on it.
        isChineseUi = LocaleManager.isChineseLocale(getApplicationContext());
        NationalCodeAdapter adapter1 = new NationalCodeAdapter(displayCodes, isChineseUi);
        adapter1.setOnItemClickListener(codeSelectListener);
        // Wrapped so a header view can sit above the code rows; setupSearchBar on the next line
        // relies on this wrapper.
        adapter = new HeaderWrapperAdapter(adapter1);
        setupSearchBar();// 添加搜索框
        recyclerView.setAdapter(adapter);
        indicatorLayout = (LinearLayout) findViewById(R.id.alphabet_indicator_layout);
        indicatorLayout.setOnTouchListener(indicatorTouchListener);
        // Adds one letter view per array entry, in array order; handleTouch reads each view's text
        // back as the letter to scroll to.
        for (int i = 0; i < indicatorLetters.length; i++) {
            TextView letterView = createLetterView(indicatorLetters[i] + "");
            indicatorLayout.addView(letterView);
        }
        List<NationalCode> codes = parseCommonCodes();
        // With no parsed data, grouping is skipped, so displayCodes stays empty and not even the
        // common codes are shown.
        if (codes != null && !codes.isEmpty()) {
            allCodes.addAll(codes);
            groupCodesByLetter();
            // Only the parsed list is cleared; allCodes was filled by addAll and keeps its own
            // entries.
            codes.clear();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The result arrives in the caller's onActivityResult with the given request code; on success
     * the intent holds the code under "nationalCode".
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NationalCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), NationalCodeActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 按键按下时回调
     *
     * @param keyCode 输入按键的标识
     * @param event   所触发事件相关属性的封装
     * @return true-消耗掉该事件 false-按键事件继续派发、回调
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
        // These lifecycle overrides only wrap the superclass calls in the monitoring agent's begin
        // and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(NationalCodeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NationalCodeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NationalCodeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NationalCodeActivity.class.getName());
        super.onStop();
    }

}
