/*
 * Holds final references to the point charge content area's views, all supplied at construction
 * and never changed afterwards.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/** Views of the point charge's content area (charge_popup_point, id content). */
public final class ChargeInfoBinding {
    public final View cifWithoutCardSpacer;
    public final LinearLayout rootView;
    public final RelativeLayout cardImageArea;
    public final LinearLayout rakutencashAnnouncementArea;
    public final View withoutRakutencashSpacer;

    /**
     * Arguments follow the field order, with the spacer shown when there is no card coming before
     * the root, so callers must pass them in that order; each is stored as given, without null
     * checks.
     */
    public ChargeInfoBinding(View cifWithoutCardSpacer, LinearLayout rootView, RelativeLayout cardImageArea,
            LinearLayout rakutencashAnnouncementArea, View withoutRakutencashSpacer) {
        this.cifWithoutCardSpacer = cifWithoutCardSpacer;
        this.rootView = rootView;
        this.cardImageArea = cardImageArea;
        this.rakutencashAnnouncementArea = rakutencashAnnouncementArea;
        this.withoutRakutencashSpacer = withoutRakutencashSpacer;
    }
}
