package res;

import jp.belvevio.edyapp.R;

/**
 * The layout attributes of jp.belvevio.edyapp.android.common.view.CustomCountingTextView:
 * index 0 is the count-up animation duration in ms (app:countingDuration).
 */
public final class CountingTextViewAttrs {

    public static final int[] ATTRS = R.styleable.CustomCountingTextView;

    private CountingTextViewAttrs() {
    }
}
