/*
 * Inflates a rank panel and shows usable and limited point totals in two RPCSDKTextSwitcher views.
 * setPoints stores the totals, and tapping the usable value toggles a hidden state.
 * refreshPointsDisplay then picks hidden text, formatted numbers or an error string from that
 * state. Help taps and reveal taps are forwarded to a RankActionListener.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.belvevio.edyapp.R;

public class RPCRankLayout extends LinearLayout implements View.OnClickListener {
    private final RPCSDKTextSwitcher usablePointsSwitcher;
    private final RPCSDKTextSwitcher limitedPointsSwitcher;
    private boolean pointsHidden;
    /**
     * Integer.MIN_VALUE marks points as unavailable, so the error text shows until setPoints
     * receives a real value.
     */
    private int usablePoints = Integer.MIN_VALUE;
    private int limitedPoints = Integer.MIN_VALUE;
    private RankActionListener listener;

    public RPCRankLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.rpcsdk_layout_rank, this, true);
        this.findViewById(R.id.rpcsdk_btn_rank_point_help).setOnClickListener(this);

        this.limitedPointsSwitcher = (RPCSDKTextSwitcher) this.findViewById(R.id.rpcsdk_limited_points_value);
        this.usablePointsSwitcher = (RPCSDKTextSwitcher) this.findViewById(R.id.rpcsdk_usable_points_value);
        this.usablePointsSwitcher.setOnClickListener(this);
    }

    void setOnClickListener(RankActionListener listener) {
        this.listener = listener;
    }

    /**
     * usablePoints is the sum of both arguments; for example, setPoints(100, 20) shows 120 usable
     * and 20 limited. Passing Integer.MIN_VALUE as validPoints marks both unavailable, whatever
     * the second argument is.
     */
    final void setPoints(int validPoints, int todaysLimitedPoints) {
        if (validPoints == Integer.MIN_VALUE) {
            this.usablePoints = Integer.MIN_VALUE;
            this.limitedPoints = Integer.MIN_VALUE;
        } else {
            this.usablePoints = validPoints + todaysLimitedPoints;
            this.limitedPoints = todaysLimitedPoints;
        }

        this.refreshPointsDisplay();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rpcsdk_btn_rank_point_help) {
            listener.onHelpClicked();
        } else if (id == R.id.rpcsdk_usable_points_value) {
            this.pointsHidden = !this.pointsHidden;
            // Only the change from hidden to shown notifies the listener; hiding is silent.
            if (!this.pointsHidden) {
                listener.onPointsShown();
            }
            this.refreshPointsDisplay();
        }
    }

    /**
     * The hidden state takes priority, so hidden placeholders show even when the points are
     * unavailable.
     */
    private void refreshPointsDisplay() {
        if (this.pointsHidden) {
            this.usablePointsSwitcher.setTextAnimated(this.getContext().getString(R.string.rpcsdk_usable_points_hidden));
            this.limitedPointsSwitcher.setTextAnimated(this.getContext().getString(R.string.rpcsdk_limited_points_hidden));
        } else if (this.usablePoints != Integer.MIN_VALUE) {
            this.usablePointsSwitcher.setTextAnimated(PointsFormatter.format(this.usablePoints));
            this.limitedPointsSwitcher.setTextAnimated(PointsFormatter.format(this.limitedPoints));
        } else {
            this.usablePointsSwitcher.setTextAnimated(this.getContext().getString(R.string.rpcsdk_error_points));
            this.limitedPointsSwitcher.setTextAnimated(this.getContext().getString(R.string.rpcsdk_error_points));
        }
    }

    interface RankActionListener {
        void onHelpClicked();
        void onPointsShown();
    }
}
