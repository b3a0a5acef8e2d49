/*
 * Wraps a FontCallback so that a loaded typeface is first applied to one TextPaint, with any
 * missing bold or italic faked and the text size set, before the wrapped callback receives it;
 * failures pass straight through.
 */
package app.typography;

import android.graphics.Typeface;
import android.text.TextPaint;

import app.font.FontCallback;

/**
 * フォント処理コールバックをラップし、テキストスタイルを反映する責務を持ちます。
 */
public final class TextAppearanceCallback extends FontCallback {

    public final TextAppearance textAppearance;
    public final TextPaint paint;
    public final FontCallback callback;

    public TextAppearanceCallback(TextAppearance textAppearance, TextPaint paint, FontCallback callback) {
        this.textAppearance = textAppearance;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Typeface typeface, boolean async) {
        textAppearance.applyTypeface(paint, typeface);
        callback.onSuccess(typeface, async);
    }

    @Override
    public final void onFailed(int e) {
        callback.onFailed(e);
    }
}
