/*
 * Delivers a font result to the CustomTextView held by its owner, unless this callback has been
 * cancelled. On success the loaded typeface is used, and on failure the typeface given at
 * construction serves as the fallback. In both cases the view's pending callback is marked
 * cancelled, and the view refreshes only if its typeface actually changes.
 */
package app.typography;

import android.graphics.Typeface;

import app.font.FontCallback;
import ui.widget.CustomTextView;
import ui.widget.TextViewOwner;

/**
 * Fonts レイヤー用の TypefaceCallback
 */
public final class TypefaceCallback extends FontCallback {
    public final Typeface typeface;
    /**
     * Set through another callback's pending check; once set, this callback ignores any result it
     * receives.
     */
    public boolean cancelled;
    public final Owner owner;

    public TypefaceCallback(TextViewOwner owner, Typeface typeface) {
        this.typeface = typeface;
        this.owner = owner;
    }

    @Override
    public final void onFailed(int e) {
        if (!cancelled) {
            CustomTextView target = ((TextViewOwner) owner).view;
            TypefaceCallback pending = target.pendingCallback;
            if (pending != null) pending.cancelled = true;
            if (target.typeface != typeface) {
                target.typeface = typeface;
                target.refresh();
            }
        }
    }

    @Override
    public final void onSuccess(Typeface typeface, boolean async) {
        if (!cancelled) {
            CustomTextView target = ((TextViewOwner) owner).view;
            TypefaceCallback pending = target.pendingCallback;
            if (pending != null) pending.cancelled = true;
            if (target.typeface != typeface) {
                target.typeface = typeface;
                target.refresh();
            }
        }
    }

    public interface Owner {}
}
