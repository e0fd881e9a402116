/*
 * Shows the privacy policy as a dialog whose body text holds two tappable links and whose two
 * buttons record the user's choice. onCreateView inflates the layout and binds the text view and
 * buttons. onActivityCreated runs after it, styles the dialog window and builds the linked text,
 * so policyText is already set when setupPolicyText uses it. Accepting or rejecting dismisses the
 * dialog, stores the choice through PrivacyPolicyHelper and notifies its listeners. Each lifecycle
 * override wraps the superclass call in tracing instrumentation hooks.
 */
package app.startup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import app.lib.weblink.route.WebLinkRouter;

@NBSInstrumented
public class PrivacyPolicyDialogFragment extends AppCompatDialogFragment {


    /**
     * Body text view, bound in onCreateView and filled by setupPolicyText.
     */
    public AppCompatTextView policyText;

    /**
     * Reject and accept buttons; both share clickListener, which tells them apart by view id.
     */
    public AppCompatTextView notAcceptButton;
    public AppCompatTextView acceptButton;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the dialog window's background with the policy dialog drawable once the view
        // exists.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.privacy_policy_dialog_background);
        setupPolicyText();
    }

    /**
     * Joins five string resources and turns the second and fourth into blue links without
     * underline. Span offsets are cumulative lengths, so with a 10-char part0 and a 6-char part1
     * the first link covers indices 10 to 16.
     */
    private void setupPolicyText() {
        String part0 = getString(R.string.privacy_policy_part0_0);
        String part1 = getString(R.string.privacy_policy_part0_1);
        String part2 = getString(R.string.privacy_policy_part0_2);
        String part3 = getString(R.string.privacy_policy_part0_3);
        String part4 = getString(R.string.privacy_policy_part0_4);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(part0).append(part1).append(part2).append(part3).append(part4);

        // The colour span and the click span share one range. INCLUSIVE_EXCLUSIVE extends the span
        // over text inserted at its start but not over text inserted at its end.
        builder.setSpan(new ForegroundColorSpan(0xff0099ff), part0.length(), (part0 + part1).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Opens the first linked document in the app's web viewer through the router,
                // using the fragment's context.
                WebLinkRouter.getInstance().getNavigator().open(getContext(), new WebLink().setUrl("http://portal.example/agree/agreement?appId=YOUR_APP_ID&type=1"));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the ForegroundColorSpan but drops the default
                // underline.
                ds.setUnderlineText(false);
            }
        }, part0.length(), (part0 + part1).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The second link covers part3 and starts after the combined lengths of part0 to part2.
        builder.setSpan(new ForegroundColorSpan(0xff0099ff), (part0 + part1 + part2).length(), (part0 + part1 + part2 + part3).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                WebLinkRouter.getInstance().getNavigator().open(getContext(), new WebLink().setUrl("https://portal.example/html/agree/userAgreement.html"));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, (part0 + part1 + part2).length(), (part0 + part1 + part2 + part3).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        policyText.setText(builder);
        // Without LinkMovementMethod the ClickableSpans never receive taps; the transparent
        // highlight hides the selection colour shown on tap.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Dismisses first, then stores the choice, then notifies listeners; other ids only pass
     * through the instrumentation calls.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.tv_not_accept) {
                dismiss();
                PrivacyPolicyHelper.revokePolicy(requireContext());
                PrivacyPolicyHelper.notifyListenersRejected();
            } else if (id == R.id.tv_accept) {
                dismiss();
                PrivacyPolicyHelper.acceptPolicy(getContext());
                PrivacyPolicyHelper.notifyListenersAccepted();

            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Begin and end instrumentation calls bracket view creation, with the same class name and
        // fixed name string passed to both.
        NBSFragmentSession.fragmentOnCreateViewBegin(PrivacyPolicyDialogFragment.class.getName(), "com.elnoren.mobile.activity.PrivacyPolicyDialogFragment", container);

        View rootView = inflater.inflate(R.layout.fragment_dialog_privacy_policy, container, false);
        // Views are looked up in the inflated root; the casts assume the layout declares these ids
        // as AppCompatTextView.
        policyText = (AppCompatTextView) rootView.findViewById(R.id.tv_part0);
        notAcceptButton = (AppCompatTextView) rootView.findViewById(R.id.tv_not_accept);
        notAcceptButton.setOnClickListener(clickListener);
        acceptButton = (AppCompatTextView) rootView.findViewById(R.id.tv_accept);
        acceptButton.setOnClickListener(clickListener);

        NBSFragmentSession.fragmentOnCreateViewEnd(PrivacyPolicyDialogFragment.class.getName(), "com.elnoren.mobile.activity.PrivacyPolicyDialogFragment");

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the superclass creation falls inside the traced
        // span.
        NBSTraceEngine.startTracingInFragment(PrivacyPolicyDialogFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PrivacyPolicyDialogFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PrivacyPolicyDialogFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PrivacyPolicyDialogFragment.class.getName(), "com.elnoren.mobile.activity.PrivacyPolicyDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PrivacyPolicyDialogFragment.class.getName(), "com.elnoren.mobile.activity.PrivacyPolicyDialogFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PrivacyPolicyDialogFragment.class.getName(), "com.elnoren.mobile.activity.PrivacyPolicyDialogFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PrivacyPolicyDialogFragment.class.getName(), "com.elnoren.mobile.activity.PrivacyPolicyDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PrivacyPolicyDialogFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
