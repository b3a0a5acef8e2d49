/*
 * Wraps a context in the view's materialThemeOverlay theme, then layers any android:theme or
 * AppCompat theme from the same attributes on top, so an explicitly given theme wins over the
 * overlay.
 */
package app.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.belvevio.edyapp.R;
import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlay {

    public static final int[] themeAttrs = {
            android.R.attr.theme, androidx.appcompat.R.attr.theme
    };

    public static final int[] overlayAttrs = {
            R.attr.materialThemeOverlay
    };

    // Wraps the context with the overlay theme unless it is already wrapped with that theme
    public static Context wrapWithThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        // A resource id of 0 means no overlay was found in the attributes, default style attribute
        // or default style, and the context is then returned unchanged.
        int oriniTheme = a.getResourceId(0, 0);
        a.recycle();

        if (oriniTheme != 0 && !(context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == oriniTheme)) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, oriniTheme);
            TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
            int attrTheme = ta.getResourceId(0, 0);
            int appCompatTheme = ta.getResourceId(1, 0);
            ta.recycle();

            // android:theme takes precedence and the AppCompat attribute is used only when it is
            // 0; applyStyle with force true lets the chosen theme's values replace the overlay's.
            int theme = (attrTheme != 0) ? attrTheme : appCompatTheme;
            if (theme != 0) {
                wrapper.getTheme().applyStyle(theme, true);
            }
            return wrapper;
        }
        return context;
    }

}
