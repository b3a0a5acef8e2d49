package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * View binding of layout/non_issue_top: the root, the start button and the three pictures (background,
 * text above, text below). The terms check box and its text are looked up by id.
 */
public final class NonIssueTopBinding {

    public final RelativeLayout rootView;
    public final Button activateButton;
    public final ImageView backgroundImageView;
    public final ImageView bottomTextView;
    public final ImageView topTextView;

    public NonIssueTopBinding(RelativeLayout rootView, Button activateButton, ImageView backgroundImageView,
                              ImageView bottomTextView, ImageView topTextView) {
        this.rootView = rootView;
        this.activateButton = activateButton;
        this.backgroundImageView = backgroundImageView;
        this.bottomTextView = bottomTextView;
        this.topTextView = topTextView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
