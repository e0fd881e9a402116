package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.fanya.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.verify.VerifyListener;
import chapter.detail.card.BlankCardFragment;
import chapter.detail.card.CardPagerAdapter;
import chapter.detail.card.CardWrapperFragment;
import chapter.detail.card.ChapterCardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节详情: pages through the cards of one chapter; stretching past the first or last card opens
 * the previous or next chapter of the course, unless the page was opened for this chapter only
 * (singleBrowse).
 */
public class ChapterDetailActivity extends BaseActivity implements ChapterViewPager.ChapterLoadListener {

    public ChapterDetailViewModel viewModel;
    public CToolbar toolbar;
    public ChapterViewPager viewPager;
    public CardPagerAdapter adapter;
    public View loadingView;
    public TextView reloadView;
    public boolean singleBrowse;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_detail);
        viewModel = ViewModelProviders.of(this).get(ChapterDetailViewModel.class);
        viewModel.initState(getIntent());
        singleBrowse = getIntent().getBooleanExtra("singleBrowse", false);

        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                if (view == toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        loadingView = findViewById(R.id.pb_loading);
        reloadView = (TextView) findViewById(R.id.tv_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        viewPager = (ChapterViewPager) findViewById(R.id.vp_chapter);
        adapter = new CardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnChapterLoadListener(this);
        loadPage();
    }

    /**
     * A page opened for a class without a course id learns the course first; the chapter list is
     * needed too when the page may move between chapters.
     */
    private void loadPage() {
        if (TextUtils.isEmpty(viewModel.getCourseState().getCourseId())) {
            loadCourse(true);
        } else {
            if (!singleBrowse) {
                loadCourse(false);
            }
            loadKnowledge();
        }
    }

    private void loadCourse(final boolean thenKnowledge) {
        if (thenKnowledge) {
            showLoading();
        }
        viewModel.loadCourse(this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadCourse(thenKnowledge);
            }
        }).observe(this, new Observer<Resource2<Course2>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course2> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                if (resource.isSuccess() && resource.data != null) {
                    viewModel.setCourse(resource.data);
                    if (thenKnowledge) {
                        loadKnowledge();
                    }
                } else if (thenKnowledge) {
                    showLoadFailed();
                }
            }
        });
    }

    private void loadKnowledge() {
        showLoading();
        viewModel.loadKnowledge(this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadKnowledge();
            }
        }).observe(this, new Observer<Resource2<Knowledge2>>() {
            @Override
            public void onChanged(@Nullable Resource2<Knowledge2> resource) {
                if (resource == null || resource.isLoading()) {
                    return;
                }
                if (resource.isSuccess() && resource.data != null) {
                    viewModel.setKnowledge(resource.data);
                    showCards(resource.data);
                } else {
                    showLoadFailed();
                }
            }
        });
    }

    /**
     * One page per card, each loaded when it is first shown; a chapter without cards shows a
     * blank page.
     */
    private void showCards(Knowledge2 knowledge) {
        loadingView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        toolbar.getTitleView().setText(TextUtils.isEmpty(knowledge.label) ? knowledge.name : knowledge.label + " " + knowledge.name);
        List<Fragment> fragments = new ArrayList<>();
        for (KnowledgeCard card : viewModel.getCards()) {
            fragments.add(CardWrapperFragment.newInstance(knowledge.id, card.id));
        }
        if (fragments.isEmpty()) {
            fragments.add(new BlankCardFragment());
        }
        adapter.clearAll();
        adapter.setFragments(fragments);
        adapter.notifyDataSetChanged();
        viewPager.reset();
        viewPager.setCurrentItem(0, false);
        setScrollEnabled(true);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        reloadView.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the shown chapter, e.g. after a note was written on one of its cards.
     */
    public void refreshKnowledge() {
        loadKnowledge();
    }

    public void setScrollEnabled(boolean enabled) {
        viewPager.setScroll(enabled);
    }

    /**
     * Lets the pager scroll only while the shown card's menu is visible; other pages always
     * scroll.
     */
    public void applyFragmentScroll() {
        List<Fragment> fragments = adapter.getFragments();
        int position = viewPager.getCurrentItem();
        if (fragments == null || position < 0 || position >= fragments.size()) {
            return;
        }
        Fragment fragment = fragments.get(position);
        if (fragment instanceof CardWrapperFragment
                && ((CardWrapperFragment) fragment).getCardFragment() instanceof ChapterCardFragment) {
            setScrollEnabled(((ChapterCardFragment) ((CardWrapperFragment) fragment).getCardFragment()).getMenuVisible());
        } else {
            setScrollEnabled(true);
        }
    }

    @Override
    public void loadChapter(boolean after) {
        if (singleBrowse) {
            return;
        }
        Knowledge2 chapter = viewModel.findChapter(after);
        if (chapter == null) {
            ToastUtils2.show(this, R.string.chapter_no_more);
            return;
        }
        viewModel.getCourseState().setNodeId(chapter.id);
        loadKnowledge();
    }

    /**
     * A deliberate drag while paging is held by the card gives paging back.
     */
    @Override
    public void onTriggerDrag(int stretchDirection) {
        setScrollEnabled(true);
    }

    @Override
    public void onPageSelected(int position) {
        applyFragmentScroll();
    }
}
