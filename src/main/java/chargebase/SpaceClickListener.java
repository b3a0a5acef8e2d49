package chargebase;

import android.view.View;

import jp.belvevio.edyapp.android.view.charge.PointCharge;

/** A tap on the space around the point charge popup closes it to the top page, as the back key. */
public final class SpaceClickListener implements View.OnClickListener {
    private final PointCharge charge;

    public SpaceClickListener(PointCharge charge) {
        this.charge = charge;
    }

    @Override
    public void onClick(View v) {
        charge.navigateToTopPage();
    }
}
