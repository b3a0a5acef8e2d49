/*
 * Holds the settings for a count-up number animation: start and end values, duration, a format
 * string, an interpolator and an animator field. The constructor reads the duration from the first
 * entry of CountingTextViewAttrs.ATTRS, falling back to 1200 when the layout does not set it, and
 * installs an accelerate-decelerate interpolator. The accessors only read and replace these
 * fields.
 */
package jp.belvevio.edyapp.android.common.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import res.CountingTextViewAttrs;

/**
 * 数値のカウントアップ演出を行うTextView
 */
public class CustomCountingTextView extends AppCompatTextView {

    public int startValue = 0;

    public int endValue = 0;

    /**
     * This default matches the constructor's fallback, so a view built from XML without the
     * attribute keeps the same value.
     */
    public int duration = 1200;

    public String format = "%d";

    public ValueAnimator animator;

    public TimeInterpolator interpolator;

    public CustomCountingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, CountingTextViewAttrs.ATTRS, 0, 0);
        // Index 0 is the attribute's position within CountingTextViewAttrs.ATTRS, not a resource
        // id.
        int t = typedArray.getInt(0, 1200);
        // The TypedArray is recycled right after the single read and must not be used afterwards.
        typedArray.recycle();

        duration = t;

        interpolator = new AccelerateDecelerateInterpolator();
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

}
