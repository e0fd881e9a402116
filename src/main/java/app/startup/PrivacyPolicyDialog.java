/*
 * Shows the privacy-policy prompt as a dialog fragment: a message whose middle part is a coloured,
 * tappable link that opens the agreement page through the web-link router, plus reject and accept
 * buttons. onCreateView inflates the layout, builds the styled message and wires both buttons to
 * one shared listener. onActivityCreated then replaces the dialog's window background. Reject
 * dismisses the dialog and tells PrivacyPolicyHelper's listeners of the refusal; accept dismisses
 * it, records acceptance through PrivacyPolicyHelper and then notifies listeners. Each lifecycle
 * override brackets its superclass call with NBS session hooks keyed by this class's name.
 */
package app.startup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.webkit.WebLink;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import text.span.SpanBuilder;
import text.span.SpanItem;
import text.span.SpanText;
import app.lib.weblink.route.WebLinkRouter;

/**
 * 隐私政策对话框
 */
@NBSInstrumented
public class PrivacyPolicyDialog extends AppCompatDialogFragment {

    /**
     * These views are looked up in onCreateView and stay null until it has run.
     */
    public AppCompatTextView messageView;
    public AppCompatTextView notAcceptButton;
    public AppCompatTextView acceptButton;
    public NBSTraceUnit traceUnit;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point the dialog and its window exist, so the theme's window background can be
        // swapped for the privacy_policy_dialog_background drawable.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.privacy_policy_dialog_background);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end hooks bracket all view creation; the end call sits just before the
        // return, so an exception while building the view skips it.
        NBSFragmentSession.fragmentOnCreateViewBegin(PrivacyPolicyDialog.class.getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyPromptDialogFragment", container);
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_dialog_privacy_policy_prompt, container, false);
        messageView = view.findViewById(R.id.tv_prompt_message);

        // The message is three string resources joined in order; only the second carries spans, so
        // only that part is drawn in colour 0xFF0099FF and reacts to taps.
        SpannableString spannableString = SpanBuilder.create()
                .append(getString(R.string.privacy_policy_prompt_message1))
                .append(SpanText.builder(getString(R.string.privacy_policy_prompt_message2))
                        .addSpan(
                                new SpanItem(new ForegroundColorSpan(0xFF0099FF)),
                                new SpanItem(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View view) {
                                        // The enter and exit hooks bracket the click; the exit
                                        // call is skipped if opening the link throws.
                                        NBSActionInstrumentation.onClickEventEnter(view, this);
                                        // getContext() is read at click time, not when the span is
                                        // built.
                                        WebLinkRouter.getInstance().getRouter().open(getContext(),
                                                new WebLink().setUrl("http://home.example/agree/agreement?appId=YOUR_APP_ID&type=1"));
                                        NBSActionInstrumentation.onClickEventExit();
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        // The superclass call applies the default link styling
                                        // first; turning the underline off afterwards keeps
                                        // everything except the underline.
                                        ds.setUnderlineText(false);
                                    }
                                }))
                        .build())
                .append(getString(R.string.privacy_policy_prompt_message3))
                .toSpannableString();

        messageView.setText(spannableString);
        // Without LinkMovementMethod the TextView ignores touches on ClickableSpan, so the link
        // would never fire.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod paints the pressed span with the highlight colour; a transparent
        // colour hides that flash.
        messageView.setHighlightColor(Color.TRANSPARENT);

        notAcceptButton = view.findViewById(R.id.tv_not_accept);
        // Both buttons share clickListener, which tells them apart by view id.
        notAcceptButton.setOnClickListener(clickListener);

        acceptButton = view.findViewById(R.id.tv_accept);
        acceptButton.setOnClickListener(clickListener);

        NBSFragmentSession.fragmentOnCreateViewEnd(PrivacyPolicyDialog.class.getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyPromptDialogFragment");
        return view;
    }

    /**
     * The field initialiser runs when the fragment is constructed, so the listener already exists
     * when onCreateView attaches it to the buttons.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Only the two button ids are handled; any other id falls through and does nothing.
            switch (view.getId()) {
                case R.id.tv_not_accept:
                    // dismiss runs before the helper calls, so listeners are notified while the
                    // dialog is already closing.
                    dismiss();
                    PrivacyPolicyHelper.notifyListenersRejected();
                    break;
                case R.id.tv_accept:
                    dismiss();
                    // acceptPolicy runs before notifyListenersAccepted, so whatever it records is
                    // in place when the listeners run.
                    PrivacyPolicyHelper.acceptPolicy(getContext());
                    PrivacyPolicyHelper.notifyListenersAccepted();
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the superclass work falls inside the traced
        // section.
        NBSTraceEngine.startTracingInFragment(PrivacyPolicyDialog.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PrivacyPolicyDialog.class.getName());
    }

    @Override
    public void onPause() {
        // The pause is reported before the superclass handles it.
        NBSFragmentSession.getInstance().fragmentSessionPause(PrivacyPolicyDialog.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end hooks surround super.onResume so the resume work is measured.
        NBSFragmentSession.fragmentSessionResumeBegin(PrivacyPolicyDialog.class.getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyPromptDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PrivacyPolicyDialog.class.getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyPromptDialogFragment");
    }

    @Override
    public void onStart() {
        // The session start is reported before super.onStart, and the end hook after it.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(PrivacyPolicyDialog.class.getName(),
                        "com.elnoren.mobile.activity.PrivacyPolicyPromptDialogFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PrivacyPolicyDialog.class.getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyPromptDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported before the superclass records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PrivacyPolicyDialog.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
