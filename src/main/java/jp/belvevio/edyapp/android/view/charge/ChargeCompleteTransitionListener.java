/*
 * Logs an analytics event under the charge complete category whenever the charge complete screen's
 * MyNumberPointFragment requests a transition, keeping no state of its own.
 */
package jp.belvevio.edyapp.android.view.charge;

import jp.belvevio.edyapp.android.view.mynumberpoint.fragment.MyNumberPointFragment;

import analytics.AnalyticsTracker;

public final class ChargeCompleteTransitionListener implements MyNumberPointFragment.TransitionListener {
    @Override
    public final void onTransitionRequested() {
        AnalyticsTracker.trackEvent("[Android_app]charge:complete", "charge_comp_maina");
    }
}
