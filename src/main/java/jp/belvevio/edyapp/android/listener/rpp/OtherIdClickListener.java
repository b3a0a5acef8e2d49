/*
 * Opens the link screen for a typed member ID from the member-select screen. A click is dropped
 * when the screen is gone or finishing, or when it comes too soon after the last guarded click.
 */
package jp.belvevio.edyapp.android.listener.rpp;

import android.view.View;

import java.lang.ref.WeakReference;

import app.charge.AppUtils;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkRakutenIdSelect;
import util.ClickGuard;

/** The member select's "another member ID" link: the link with a typed member ID and password (RppEdyLink). */
public class OtherIdClickListener implements View.OnClickListener {
    public final WeakReference<RppEdyLinkRakutenIdSelect> selectRef;

    public OtherIdClickListener(RppEdyLinkRakutenIdSelect activity) {
        this.selectRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        RppEdyLinkRakutenIdSelect activity = selectRef.get();
        if (activity == null || activity.isFinishing() || !AppUtils.isClickIntervalElapsed(ClickGuard.lastClickTime)) {
            return;
        }
        // This timestamp is a static that the login button's listener also reads and sets, so a
        // click here holds that button off for the same interval.
        ClickGuard.lastClickTime = System.currentTimeMillis();
        RppEdyLinkRakutenIdSelect.openRppEdyLink(activity);
    }
}
