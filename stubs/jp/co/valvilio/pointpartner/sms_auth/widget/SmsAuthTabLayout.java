/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The row of the check's steps over its pager.
 */
package jp.co.valvilio.pointpartner.sms_auth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** One tab a page of the pager (its title); the current step is the selected one. */
public final class SmsAuthTabLayout extends LinearLayout {
    /** Hears a tap on a step. */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    public final List<Tab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;

    public SmsAuthTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager pager) {
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Tab tab = new Tab(i, pager.getAdapter().getPageTitle(i));
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (Tab tab : tabs) {
                    tab.view.setSelected(tab.position == position);
                }
            }
        });
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** A step. */
    public final class Tab {
        final int position;
        public final TextView view;

        Tab(int position, CharSequence title) {
            this.position = position;
            view = new TextView(getContext());
            view.setText(title);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTabSelected(position);
                }
            });
        }

        /** The step shows as the one being done. */
        public void reset() {
            for (Tab tab : tabs) {
                tab.view.setSelected(tab == this);
            }
        }
    }
}
