/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The step row's taps.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import androidx.viewpager.widget.ViewPager;

import jp.co.valvilio.pointpartner.sms_auth.widget.SmsAuthTabLayout;

/** Only the phone step can be gone back to from the PIN step; the steps ahead open as the service answers. */
public final class SmsAuthTabSelectListener implements SmsAuthTabLayout.OnTabSelectedListener {
    private final SmsAuthActivity activity;
    private final ViewPager pager;

    public SmsAuthTabSelectListener(SmsAuthActivity activity, ViewPager pager) {
        this.activity = activity;
        this.pager = pager;
    }

    @Override
    public void onTabSelected(int position) {
        if (position == 0 && pager.getCurrentItem() == 1) {
            activity.presenter.navigate(SmsAuthPresenter.BACK_TO_PHONE);
        }
    }
}
