/*
 * Observes a Boolean on the top page and swaps which my-page fragment is visible. A value of true
 * shows the login fragment and hides the point-info fragment; false does the reverse. Tabs are
 * then switched if either card fragment is visible.
 */
package app.click.topmenu;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class TopPageVisibilityObserver implements Observer {
    public final TopPage page;

    public TopPageVisibilityObserver(TopPage topPage) {
        this.page = topPage;
    }

    @Override
    public final void onChanged(Object navTarget) {
        Boolean shouldShowLogin = (Boolean) navTarget;
        TopPage self = this.page;
        FragmentManager fm;
        androidx.fragment.app.FragmentTransaction txn;
        // Unboxing throws on null, so the observed value must be true or false.
        if (shouldShowLogin) {
            fm = self.getSupportFragmentManager();
            txn = fm.beginTransaction();
            txn.show(self.myPageLoginFragment);
            txn.hide(self.myPagePointInfoFragment);
            // commitAllowingStateLoss lets the swap run even after the activity state is saved,
            // but the change may then be lost on restore.
            txn.commitAllowingStateLoss();
        } else {
            fm = self.getSupportFragmentManager();
            txn = fm.beginTransaction();
            txn.show(self.myPagePointInfoFragment);
            txn.hide(self.myPageLoginFragment);
            txn.commitAllowingStateLoss();
        }

        // Tabs are re-synced only when one of the two card fragments is showing.
        if (self.cardFragment.isVisible() || self.notLoggedInCardFragment.isVisible()) {
            self.switchTabFragments();
        }
    }
}
