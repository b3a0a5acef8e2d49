package app.databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.belvevio.edyapp.android.common.view.CustomCountingTextView;

/**
 * View binding of one card tile of the card tab (layout fragment_edy_card): the balance counter,
 * the card picture with the notice images above and under it, the tile's buttons, the block notice
 * and the add-card prompt.
 */
public final class EdyCardBinding {

    public final FrameLayout rootView;
    public final CustomCountingTextView countingText;
    public final ImageView cardImage;
    public final ImageView aboveImage;
    public final ImageView underImage;
    public final Button creditButton;
    public final LinearLayout blockNoticeLayout;
    public final LinearLayout addCardLayout;
    public final Button tertiaryButton;
    public final ImageButton primaryButton;
    public final TextView noticeText;

    public EdyCardBinding(FrameLayout rootView, CustomCountingTextView countingText, ImageView cardImage,
            ImageView aboveImage, ImageView underImage, Button creditButton, LinearLayout blockNoticeLayout,
            LinearLayout addCardLayout, Button tertiaryButton, ImageButton primaryButton, TextView noticeText) {
        this.rootView = rootView;
        this.countingText = countingText;
        this.cardImage = cardImage;
        this.aboveImage = aboveImage;
        this.underImage = underImage;
        this.creditButton = creditButton;
        this.blockNoticeLayout = blockNoticeLayout;
        this.addCardLayout = addCardLayout;
        this.tertiaryButton = tertiaryButton;
        this.primaryButton = primaryButton;
        this.noticeText = noticeText;
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
