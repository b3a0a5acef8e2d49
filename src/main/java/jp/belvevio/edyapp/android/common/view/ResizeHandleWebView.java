/*
 * WebView that calls one registered listener each time its size changes, after WebView's own
 * handling has run; ResizeTarget pairs a view with a size value for callers that track resized
 * views.
 */
package jp.belvevio.edyapp.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * サイズ変更をリスナーに通知するWebView
 */
public class ResizeHandleWebView extends WebView {

    public interface OnSizeChangedListener {
        void onResize();
    }

    /**
     * リサイズ対象のViewとサイズ
     */
    public static final class ResizeTarget {

        public View view;

        public int size;
    }

    public OnSizeChangedListener sizeChangedListener = null;

    public ResizeHandleWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener registered, WebView alone handles the resize; setting a new listener
        // replaces the previous one.
        if (sizeChangedListener != null) {
            sizeChangedListener.onResize();
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }
}
