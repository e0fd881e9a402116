/*
 * Shows one quiz question from a TestItem, with its options in a RecyclerView, and reports back,
 * next and wrong-answer events to a CallBackListener. setTestData stores the item and calls
 * showQuestion, which fills the header texts, hands the options to the option adapter and rebuilds
 * rightAnswers. optionListener updates selectedAnswers as the user taps options. The check button
 * compares the two lists; on a match it swaps in the next button, whose tap clears both lists and
 * calls onNext.
 */
package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.model.TestOptionItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.base.course.test.StudyLauncher;
import app.person.list.HeaderWrapperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器上的随堂测试
 */
public class VideoTestView extends RelativeLayout {

    private CToolbar toolbar;
    private TextView checkAnswerButton, nextButton,
            answerText;
    private RecyclerView testRecycler;
    private TextView titleText, questionText;
    private HeaderWrapperAdapter headerAdapter;
    private StudyLauncher optionAdapter;

    private CallBackListener callBack;

    // view数据
    private TestItem testItem;
    /**
     * Names of the correct options, rebuilt by showQuestion for each question.
     */
    private ArrayList<String> rightAnswers = new ArrayList<>();
    /**
     * Names of the options the user has picked, kept in step by optionListener and cleared on each
     * new question or next tap.
     */
    private ArrayList<String> selectedAnswers = new ArrayList<>();

    public interface CallBackListener {
        public void onBack();

        public void onNext();

        public void onWrongAnswer(TestItem testItem, List<String> answers);
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left toolbar action is handled; taps on any other action do nothing.
            if (v == toolbar.getLeftAction() && callBack != null) {
                callBack.onBack();
            }
        }
    };

    private StudyLauncher.OnOptionCheckListener optionListener = new StudyLauncher.OnOptionCheckListener() {

        @Override
        public void onChecked(int position, boolean single, TestOptionItem item) {
            // When single is false the list is cleared first, so it holds just the latest name;
            // when true, names accumulate. Example: checking A then B with single false leaves
            // [B], with single true leaves [A, B].
            if (!single) {
                selectedAnswers.clear();
            }
            selectedAnswers.add(item.getName());
        }

        @Override
        public void onUnchecked(int position, boolean single, TestOptionItem item) {
            // Removal happens only when single is true; with single false an unchecked name stays
            // until the next check clears the list.
            if (single) {
                selectedAnswers.remove(item.getName());
            }
        }

    };


    public VideoTestView(Context context) {
        this(context, null);
    }

    public void setCallBackListener(CallBackListener callBack) {
        this.callBack = callBack;
    }

    public void setTestData(TestItem testItem) {
        // A null item is ignored, leaving the current question on screen.
        if (testItem == null) return;
        this.testItem = testItem;
        showQuestion();
    }

    public VideoTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initHeader(Context context) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.video_test_header, null);
        titleText = headerView.findViewById(R.id.test_tv_title);
        questionText = headerView.findViewById(R.id.test_tv_question);
        headerAdapter.addHeaderView(headerView);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_video_test, this);

        toolbar = (CToolbar) findViewById(R.id.toolbar);
        if (toolbar.getBottomLine() != null) {
            toolbar.getBottomLine().setVisibility(View.GONE);
        }
        toolbar.setOnActionClickListener(toolbarListener);

        checkAnswerButton = (TextView) findViewById(R.id.btn_check_answer);
        nextButton = (TextView) findViewById(R.id.btn_next);
        answerText = (TextView) findViewById(R.id.tv_answer);
        testRecycler =  findViewById(R.id.rv_test);
        /**
         *  RecyclerView 的初始化
         */
        testRecycler.setLayoutManager(new LinearLayoutManager(context));
        // The option adapter must exist before the header wrapper is built around it, and the
        // wrapper must exist before initHeader adds the header view to it.
        optionAdapter = new StudyLauncher(context);
        optionAdapter.setOnOptionCheckListener(optionListener);
        headerAdapter = new HeaderWrapperAdapter(optionAdapter);
        initHeader(context);
        // Set after initHeader so the wrapper already holds the header when it is attached.
        testRecycler.setAdapter(headerAdapter);

        // 设置监听器
        checkAnswerButton.setOnClickListener(new ButtonClickListener());
        nextButton.setOnClickListener(new ButtonClickListener());

    }

    /**
     * Dereferences testItem without a check, so it expects setTestData to have stored an item
     * first. Each call resets the answer label and buttons to the unanswered state.
     */
    public void showQuestion() {
        titleText.setText(testItem.questionType + ":");
        questionText.setText(testItem.description);
        List<TestOptionItem> optionItems = testItem.getOptions();
        optionAdapter.setData(optionItems, testItem.getQuestionType());

        answerText.setVisibility(GONE);
        checkAnswerButton.setVisibility(VISIBLE);
        nextButton.setVisibility(GONE);

        rightAnswers.clear();
        selectedAnswers.clear();
        // Single-choice and true/false questions take only the first option marked right;
        // multiple-choice takes every right option. Any other type leaves rightAnswers empty.
        if ("单选题".equals(testItem.questionType) || "判断题".equals(testItem.questionType)) {
            for (TestOptionItem optionItem : optionItems) {
                if (optionItem.isRight()) {
                    rightAnswers.add(optionItem.getName());
                    break;
                }
            }
        } else if ("多选题".equals(testItem.questionType)) {
            for (TestOptionItem optionItem : optionItems) {
                if (optionItem.isRight()) {
                    rightAnswers.add(optionItem.getName());
                }
            }
        }
    }

    @NBSInstrumented
    private class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // The enter and exit calls bracket the handler body; exit runs on every path since no
            // branch returns early.
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (view == checkAnswerButton) {
                if (rightAnswers != null) {
                    // Mutual containsAll compares the lists as sets, ignoring order and repeats.
                    // Example: right [A, C] with selected [C, A] matches; selected [A] does not.
                    // With both lists empty the answer counts as right.
                    if (rightAnswers.containsAll(selectedAnswers) && selectedAnswers.containsAll(rightAnswers)) {
                        checkAnswerButton.setVisibility(GONE);
                        nextButton.setVisibility(VISIBLE);
                        answerText.setText(R.string.tv_right_answer);
                        answerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_answer, 0, 0, 0);
                        answerText.setVisibility(VISIBLE);
                    } else {
                        answerText.setText(R.string.tv_wrong_answer);
                        answerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrong_answer, 0, 0, 0);
                        answerText.setVisibility(VISIBLE);
                        if (callBack != null) {
                            // Passes the selectedAnswers field itself, not a copy, so its contents
                            // change when the selection or question changes later.
                            callBack.onWrongAnswer(testItem, selectedAnswers);
                        }
                    }
                }
            } else if (view == nextButton) {
                // Clearing here happens before onNext; showQuestion also clears both lists when
                // the next item arrives.
                selectedAnswers.clear();
                rightAnswers.clear();
                if (callBack != null) {
                    callBack.onNext();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
