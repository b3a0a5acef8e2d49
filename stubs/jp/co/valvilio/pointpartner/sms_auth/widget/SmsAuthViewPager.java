/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The check's pager: it moves only with the check's steps.
 */
package jp.co.valvilio.pointpartner.sms_auth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A pager the member can't swipe. */
public final class SmsAuthViewPager extends ViewPager {
    public SmsAuthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
