/*
 * Handles clicks on the history footer. It logs the click through ClickLogAspect, passes it
 * through the double-tap gate that is shared with CardHistoryFragment.onItemClick, and then calls
 * onSeeMoreClicked on the fragment's activity when that activity implements CardHistoryCallbacks.
 * Every click that passes the gate also sends an analytics event.
 */
package jp.belvevio.edyapp.android.view.details;

import app.analytics.params.Analytics;
import clicklog.ClickLogAspect;
import app.crash.ErrorReporter;
import app.aspect.DoubleTapAspect;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.charge.ViewHelpers;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class SeeMoreClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickSignature;
    /**
     * The activity is looked up from this fragment at click time, not when the listener is built.
     */
    public final CardHistoryFragment fragment;

    static {
        final SignatureFactory factory = new SignatureFactory(SeeMoreClickListener.class, "CardHistoryFragment.java");
        onClickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.details.CardHistoryFragment$1", "android.view.View", "v", "void"));
    }

    public SeeMoreClickListener(CardHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ClickLogAspect.beforeClick(SignatureFactory.createInvocationWithArg(onClickSignature, this, this, v));
        try {
            // A passing click stamps the shared time before doing any work, which also blocks an
            // item click that follows quickly.
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                final FragmentActivity activity = fragment.getActivity();
                if (activity instanceof CardHistoryFragment.CardHistoryCallbacks) {
                    ((CardHistoryFragment.CardHistoryCallbacks) activity).onSeeMoreClicked();
                }
                // Sent for every click that passes the gate, whether or not the activity handled
                // the callback.
                Analytics.trackEvent("[Android_app]top_detail:history", "top_detail_history_seemore");
            } else {
                final long currentTimeMillis = System.currentTimeMillis();
                // 時計が戻った場合は次のタップを受け付ける
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Worked case: with lastClickTime 20,000 and a current time of 19,000, the
                    // stamp becomes 18,500.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            // Any Throwable is reported and swallowed so it does not leave onClick.
            ErrorReporter.getInstance().report(e);
        }
    }

}
