/*
 * Each animation frame writes the ValueAnimator's current value into a CustomCountingTextView,
 * formatted with that view's own format string.
 */
package app.display;

import android.animation.ValueAnimator;

import jp.belvevio.edyapp.android.common.view.CustomCountingTextView;

/**
 * 値変更通知リスナー
 */
public final class CountingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final CustomCountingTextView countingView;

    /**
     * コンストラクタ
     *
     * @param countingView 現在値テキスト出力View
     */
    public CountingAnimatorListener(CustomCountingTextView countingView) {
        this.countingView = countingView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The format string is read again on every frame, so changing it mid-animation takes
        // effect at the next update.
        countingView.setText(String.format(
                countingView.getFormat(), valueAnimator.getAnimatedValue()));
    }
}
