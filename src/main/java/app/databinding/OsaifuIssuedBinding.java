/*
 * Keeps the views of one inflated layout in final fields, each set once by the constructor.
 * getRoot hands back the outermost frame, so a caller can attach or show the whole tree.
 */
package app.databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.belvevio.edyapp.android.common.view.CustomCountingTextView;

/**
 * View binding of the chip tab when the e-money is issued (layout osaifu_issued): the balance
 * counter, the auto-charge state, the charge / details / send / settings buttons and the two notice
 * images.
 */
public final class OsaifuIssuedBinding {

    public final FrameLayout rootView;
    public final LinearLayout tutorialArea;
    /**
     * Declared as a TextView despite its name, so only TextView methods reach it without a cast.
     */
    public final TextView autoChargeButton;
    public final CustomCountingTextView pointCountText;
    public final Button sendButton;
    public final Button chargeButton;
    public final ImageView gemView;
    public final ImageView goldView;
    public final Button detailsButton;
    public final ImageButton settingsButton;

    /**
     * Takes the views in the same order as the fields.
     */
    public OsaifuIssuedBinding(FrameLayout rootView, LinearLayout tutorialArea, TextView autoChargeButton,
            CustomCountingTextView pointCountText, Button sendButton, Button chargeButton, ImageView gemView,
            ImageView goldView, Button detailsButton, ImageButton settingsButton) {
        // Arguments are stored as given, with no null check, so a missing view only fails where a
        // caller dereferences that field.
        this.rootView = rootView;
        this.tutorialArea = tutorialArea;
        this.autoChargeButton = autoChargeButton;
        this.pointCountText = pointCountText;
        this.sendButton = sendButton;
        this.chargeButton = chargeButton;
        this.gemView = gemView;
        this.goldView = goldView;
        this.detailsButton = detailsButton;
        this.settingsButton = settingsButton;
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
