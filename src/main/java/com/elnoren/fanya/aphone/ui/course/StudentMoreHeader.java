/*
 * Header view that inflates its own layout and exposes a set of course entries. initViews looks up
 * each entry and attaches a click handler that forwards the tap to the single MoreHeaderListener,
 * so the host receives named callbacks instead of raw views. The host toggles entries one at a
 * time through the show, hide and set-visible methods. showSelfTest also stores the argument that
 * the self-test callback later receives.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class StudentMoreHeader extends LinearLayout {
    /**
     * Assigned from inflate with this view as root, which attaches the layout to this view and
     * returns this view itself.
     */
    public View rootView;
    public View resourceLayout;
    public TextView resourceView;
    public TextView classMemberView;
    public TextView qaView;
    public TextView discussView;
    public TextView chatView;
    public TextView studyRecordView;
    public View divider;
    public TextView certificateView;
    public TextView noteView;
    public View noteLayout;

    public TextView selfTestView;
    /**
     * Stored by showSelfTest and passed to onSelfTestClick at tap time; it stays null until
     * showSelfTest runs.
     */
    public String selfTestParam;

    public View mistakesLayout;
    public View qaLayout;

    /**
     * The single receiver of every entry tap, set through setOnClickListener(MoreHeaderListener).
     */
    public MoreHeaderListener listener;

    /**
     * One callback per entry. Only onSelfTestClick carries data, namely the value last given to
     * showSelfTest.
     */
    public interface MoreHeaderListener {
        void onQaClick();

        void onChatClick();

        void onMistakesClick();

        void onStudyRecordClick();

        void onDiscussClick();

        void onClassMemberClick();

        void onCertificateClick();

        void onNoteClick();

        void onSelfTestClick(String className);

        void onResourceClick();
    }

    public StudentMoreHeader(Context context) {
        this(context, null);
    }

    public StudentMoreHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so views are looked up and listeners attached whether the
     * header is built in code or inflated from XML.
     */
    public StudentMoreHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The inflated layout must define every id looked up below, and the casts assume that each
        // tv_ id is a TextView.
        rootView = LinearLayout.inflate(getContext(), R.layout.student_course_more_header, this);
        divider = findViewById(R.id.divider_study_record);
        qaLayout = findViewById(R.id.ll_qa);
        mistakesLayout = findViewById(R.id.ll_mistakes);
        // For mistakes, taps are taken on the ll_ container itself. For Q&A, taps go to tv_qa
        // while visibility is toggled on ll_qa.
        mistakesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Handlers read listener at tap time, so taps before setOnClickListener are
                // ignored and a later listener takes effect without rewiring.
                if (listener != null) {
                    listener.onMistakesClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        qaView = (TextView) findViewById(R.id.tv_qa);
        qaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onQaClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        discussView = (TextView) findViewById(R.id.tv_discuss);
        discussView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onDiscussClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        chatView = (TextView) findViewById(R.id.tv_chat);
        chatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onChatClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        studyRecordView = (TextView) findViewById(R.id.tv_study_record);
        studyRecordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onStudyRecordClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        resourceLayout = findViewById(R.id.ll_resource);
        resourceView = (TextView) findViewById(R.id.tv_resource);
        resourceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onResourceClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        noteLayout = findViewById(R.id.ll_note);
        noteView = (TextView) findViewById(R.id.tv_study_note);
        noteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onNoteClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        classMemberView = (TextView) findViewById(R.id.tv_class_member);
        classMemberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onClassMemberClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        certificateView = (TextView) findViewById(R.id.tv_course_certificate);
        certificateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCertificateClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        selfTestView = (TextView) findViewById(R.id.tv_course_self_test);
        selfTestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    // Passes whatever showSelfTest last stored, or null if it was never called.
                    listener.onSelfTestClick(selfTestParam);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Each hide and show method null-checks its view and changes only visibility. The click
     * handlers stay attached, so a re-shown entry works again at once.
     */
    public void hideQaLayout() {
        if (qaLayout != null) {
            qaLayout.setVisibility(View.GONE);
        }
    }

    public void hideDiscussView() {
        if (discussView != null) {
            discussView.setVisibility(View.GONE);
        }
    }

    public void hideChatView() {
        if (chatView != null) {
            chatView.setVisibility(View.GONE);
        }
    }


    public void hideResourceLayout() {
        if (resourceLayout != null) {
            resourceLayout.setVisibility(View.GONE);
        }
    }

    public void hideStudyRecordView() {
        if (studyRecordView != null) {
            studyRecordView.setVisibility(View.GONE);
        }
    }

    /**
     * Has the same effect as hideDividerLine; no method in this class shows the divider again.
     */
    public void hideDivider() {
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }


    public void hideClassMemberView() {
        if (classMemberView != null) {
            classMemberView.setVisibility(View.GONE);
        }
    }

    public void showQaLayout() {
        if (qaLayout != null) {
            qaLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showDiscussView() {
        if (discussView != null) {
            discussView.setVisibility(View.VISIBLE);
        }
    }

    public void showChatView() {
        if (chatView != null) {
            chatView.setVisibility(View.VISIBLE);
        }
    }


    public void showResourceLayout() {
        if (resourceLayout != null) {
            resourceLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showStudyRecordView() {
        if (studyRecordView != null) {
            studyRecordView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDividerLine() {
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }


    public void showClassMemberView() {
        if (classMemberView != null) {
            classMemberView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, because the parameter type
     * differs; the view's own click listener is untouched.
     */
    public void setOnClickListener(MoreHeaderListener listener) {
        this.listener = listener;
    }

    public void hideCertificateView() {
        if (certificateView != null) {
            certificateView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a flag and sets GONE or VISIBLE on the container directly, with no null check.
     */
    public void setNoteLayoutVisible(boolean show) {
        if (show) {
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }
    }

    public void setMistakesLayoutVisible(boolean show) {
        if (show) {
            mistakesLayout.setVisibility(View.VISIBLE);
        } else {
            mistakesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is stored first, even when the view is missing, so the next tap passes the new
     * value.
     */
    public void showSelfTest(String className) {
        selfTestParam = className;
        if (selfTestView != null) {
            selfTestView.setVisibility(View.VISIBLE);
        }
    }

    public void showCertificateView() {
        if (certificateView != null) {
            certificateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding leaves selfTestParam unchanged; only a later showSelfTest overwrites it.
     */
    public void hideSelfTestView() {
        if (selfTestView != null) {
            selfTestView.setVisibility(View.GONE);
        }

    }
}
