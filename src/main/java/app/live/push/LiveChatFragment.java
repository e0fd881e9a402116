/*
 * Builds the tabbed panel beside a live stream: a chat page always comes first, then optionally a
 * course web page, an introduction page and web pages for labels, up to five tabs in all.
 * onCreateView reads the arguments, looks up the pager and indicator, then requests the live
 * detail. The tabs are built only once that request succeeds or fails, using the fetched
 * parameters when they parse and the argument parameters otherwise. The fragments and titles lists
 * run in parallel and are shared by the pager adapter and the indicator adapter, so index i of one
 * always matches index i of the other. A time source set from outside is handed to the chat page
 * on demand.
 */
package app.live.push;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.live.LiveCXIMFragment;
import com.elnoren.mobile.live.LiveChatViewPager;
import com.elnoren.mobile.live.LiveLabel;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;

import app.base.BaseFragment;
import app.imaging.GsonProvider;
import app.api.ApiUrls;
import app.json.GsonFactory;
import app.net.Resource2;
import app.net.ApiClient;
import d.g.w.e1.liveapi.LiveApi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:直播互动，资料页
 * 包含互动、课程、几个常驻tab
 */
public class LiveChatFragment extends BaseFragment {
    private LiveChatViewPager viewPager;

    /**
     * Optional. It is read each time the chat page asks for a danmaku time, so it can be set
     * before or after the tabs are built.
     */
    private DanmuTimeSource danmuTimeSource;

    public static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The empty body means the base adapter's removal and state saving for pages scrolled out
         * of range never runs, and their fragments stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    //直播基本信息参数，子页面要用
    private LiveParams liveParams;
    private int liveType;

    private InputMethodManager inputMethodManager;
    private View contentView;
    /**
     * Keeps its value across setupTabs rebuilds, so setupIndicator re-highlights the last selected
     * page; onPageSelected updates it.
     */
    private int currentPage = 0;//默认选中第一个item
    /**
     * Both flags are computed once in initArguments from the argument parameters. setupTabs reads
     * them even when it is given the fetched parameters.
     */
    private boolean hasIntroduction;
    private boolean showCourseTab;

    private MagicIndicator indicator;

    /**
     * Runs in parallel with titles. addTab is the only place that adds to them, and it adds to
     * both or neither, which keeps title indices aligned for getTitleView.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * 设置弹幕时间源
     *
     * @param danmuTimeSource 弹幕时间源
     */
    public void setDanmuTimeSource(DanmuTimeSource danmuTimeSource) {
        this.danmuTimeSource = danmuTimeSource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_live_chat, container, false);
        // Must run before loadLiveInfo, which reads liveParams. findViews must also come first,
        // because the request callback builds tabs into viewPager and indicator.
        initArguments();
        findViews();
        loadLiveInfo();
        return contentView;
    }


    /**
     * Compares the stream owner's puid, turned into a string by concatenation, against the current
     * account's puid. A null params gives false.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        String myPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
        return liveParams != null && TextUtils.equals(liveParams.getPuid() + "", myPuid);
    }


    private void initArguments() {
        if (getArguments() != null) {
            liveParams = getArguments().getParcelable("liveParams");
            liveType = getArguments().getInt("type");
        }

        String liveTitle = liveParams.getLiveTitle();
        String introduction = liveParams.getLiveIntroduce();
        // One non-empty field is enough: a title with an empty introduction still yields an
        // introduction tab.
        hasIntroduction = !TextUtils.isEmpty(liveTitle) || !TextUtils.isEmpty(introduction);
        //来源为课程、模式为1且不是自己的直播时，显示课程tab
        showCourseTab = "19".equals(liveParams.getSource()) && liveParams.getModeType() == 1 && !isOwnLive(liveParams);


        if (getContext() != null) {
            // Looked up once here and used later by hideKeyboard when the user leaves the first
            // page.
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    private LiveCXIMFragment createChatFragment(int showUserCountInLivingRoom) {
        LiveCXIMFragment liveCXIMFragment = new LiveCXIMFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("liveParams", liveParams);
        bundle.putInt("type", liveType);
        // The user count is shown only for the exact value 1; 0, 2 or any other value gives false.
        bundle.putBoolean("showUserCount", showUserCountInLivingRoom == 1 ? true : false);
        liveCXIMFragment.setArguments(bundle);
        liveCXIMFragment.setDanMuProvider(new LiveCXIMFragment.DanMuTimeProvider() {
            @Override
            public String getDanMuTime() {
                // Called by the chat page whenever it needs a time. It returns an empty string
                // while no time source has been set.
                return danmuTimeSource != null ? danmuTimeSource.currentTime() : "";
            }
        });
        return liveCXIMFragment;
    }

    private WebAppViewerFragment createCourseFragment() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        // The course page URL is derived from the stream name, and the client tool flag is turned
        // off, as it is for label pages.
        params.setUrl(ApiUrls.coursewareUrl(liveParams.getStreamName()));
        return WebAppViewerFragment.create2(params);
    }

    private LiveIntroductionFragment createIntroFragment() {
        LiveIntroductionFragment liveIntroductionFragment = new LiveIntroductionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("liveParams", liveParams);
        liveIntroductionFragment.setArguments(bundle);
        return liveIntroductionFragment;
    }

    private void findViews() {
        viewPager = contentView.findViewById(com.elnoren.mobile.R.id.live_viewpager);
        indicator = contentView.findViewById(com.elnoren.mobile.R.id.indicator);
    }

    private void loadLiveInfo() {
        // The observer is tied to this fragment's lifecycle. Any emission that is neither success
        // nor error is ignored and leaves the tabs as they were.
        ApiClient.create("https://live.example/").create(LiveApi.class).getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid()).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource == null) {
                    return;
                }
                if (resource.isSuccess()) {
                    try {
                        // A null body becomes an empty string, which makes the JSONObject
                        // constructor throw and lands in the fallback branch. The data field is
                        // read as a string and parsed again, and its description field holds
                        // LiveParams as JSON.
                        JSONObject jsonObject = new JSONObject(Objects.toString(resource.data, ""));
                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                        String description = dataObject.optString("description");
                        // A missing description gives an empty string, for which Gson returns
                        // null, so the argument parameters are used instead.
                        LiveParams liveParamsTemp = GsonProvider.getGson().fromJson(description, LiveParams.class);
                        setupTabs(liveParamsTemp != null ? liveParamsTemp : liveParams);
                    } catch (JSONException | com.google.gson.JsonParseException e) {
                        e.printStackTrace();
                        setupTabs(liveParams);
                    }
                } else if (resource.isError()) {
                    setupTabs(liveParams);
                }
            }
        });
    }

    /**
     * Can run more than once if the observer fires again, so both lists are cleared first and the
     * adapter and page listener are replaced rather than added to.
     */
    private void setupTabs(LiveParams liveParams) {
        fragments.clear();
        titles.clear();
        String defaultChatTitle = getResources().getString(com.elnoren.mobile.R.string.live_chat);
        String chatTitle = !TextUtils.isEmpty(liveParams.getChatName()) ? liveParams.getChatName() :
                defaultChatTitle;
        // Added first so the chat tab always sits at page 0, which is the one page where
        // onPageSelected leaves the keyboard alone.
        addTab(createChatFragment(liveParams.getShowUserCountInLivingRoom()), chatTitle);

        if (showCourseTab) {
            String courseTitle = getResources().getString(com.elnoren.mobile.R.string.course_lesson);
            addTab(createCourseFragment(),courseTitle);
        }

        if (hasIntroduction) {
            String defaultIntroductionTitle = getResources().getString(com.elnoren.mobile.R.string.live_introduction);
            String intoductionTitle = !TextUtils.isEmpty(liveParams.getIntroductionName()) ? liveParams.getIntroductionName() :
                    defaultIntroductionTitle;
            addTab(createIntroFragment(), intoductionTitle);
        }
        String labelUrls = liveParams.getLabelURL();
        if (!TextUtils.isEmpty(labelUrls)) {
            // labelURL holds Base64 text that decodes to a UTF-8 JSON array of labels. Each label
            // with a non-empty URL becomes a web tab named by its label name, in array order.
            String jsonString = new String(Base64.decode(labelUrls, Base64.DEFAULT), StandardCharsets.UTF_8);
            List<LiveLabel> labelList = GsonFactory.fromJson(jsonString, new com.google.gson.reflect.TypeToken<List<LiveLabel>>() {
            }.getType());
            if (labelList != null) {
                for (LiveLabel liveLabel : labelList) {
                    if (!TextUtils.isEmpty(liveLabel.getLabelUrl())) {
                        addTab(createWebFragment(liveLabel.getLabelUrl()), liveLabel.getLabelName());
                    }
                }
            }
        }

        // With only the chat tab, the indicator row is hidden.
        if (fragments.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Clearing first keeps a rebuilt set of tabs from stacking a second listener on the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Moving to any page but chat hides the soft keyboard; returning to page 0 does
                // not reopen it.
                if (currentPage != 0) {
                    hideKeyboard();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupIndicator();
    }


    private WebAppViewerFragment createWebFragment(String labelUrl) {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(0);
        webViewerParams.setUrl(labelUrl);
        return WebAppViewerFragment.create2(webViewerParams);
    }


    private void addTab(Fragment fragment, String title) {
        // Tabs past the fifth are dropped silently. For example, with chat, course, introduction
        // and three labels, only the first two labels are kept.
        if (fragments.size() < 5) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    private void hideKeyboard() {
        // With HIDE_NOT_ALWAYS, the keyboard stays up if it was shown with the forced flag.
        inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(navigatorAdapter);
        // Adjust mode spreads the titles evenly across the indicator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setIndicatorOnTop(true);
        indicator.setNavigator(commonNavigator);
        // Binding forwards pager scrolls and selections to the indicator. The onPageSelected call
        // that follows restores the highlight for currentPage on the new navigator.
        ViewPagerHelper.bind(indicator, viewPager);
        indicator.onPageSelected(currentPage);
    }

    //用户点击tab跳转
    private final CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Each title is wrapped in a badge view. Tapping it moves the pager, and the pager
            // then updates the indicator through the binding.
            BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
            simplePagerTitleView.setText(titles.get(index));
            simplePagerTitleView.setTextSize(15);
            simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_333333));
            simplePagerTitleView.setSelectedColor(getResources().getColor(com.elnoren.mobile.R.color.tab_live_chat));
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
            // Places the badge at the right of the title content, offset by the negative of the
            // value UIUtil.dip2px gives for -4.0, and 20 above the content top.
            badgePagerTitleView.setXBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UIUtil.dip2px(context, -4.0)));
            badgePagerTitleView.setYBadgeRule(new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule(BadgeAnchor.CONTENT_TOP, -20));
            // Badges stay in place after their tab is selected instead of clearing themselves.
            badgePagerTitleView.setAutoCancelBadge(false);
            return badgePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setColors(getResources().getColor(com.elnoren.mobile.R.color.tab_live_chat));
            linePagerIndicator.setMode(1);
            linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 4.0));
            return linePagerIndicator;
        }

    };

    /**
     * Supplies the string the chat page uses as a danmaku time; see createChatFragment for the
     * empty-string fallback.
     */
    public interface DanmuTimeSource {
        String currentTime();
    }
}
