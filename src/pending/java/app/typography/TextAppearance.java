/*
 * Reads a text appearance style resource into fields once, then applies size, color, shadow and
 * typeface to a TextPaint. resolveTypeface picks a typeface from the family name or the numeric
 * family, and fetchFont may replace it with a font resource loaded through FontLoader, reporting
 * the result to a FontCallback. applyToPaint sets the resolved typeface first, then starts the
 * fetch through a TextAppearanceCallback that reapplies whatever typeface the fetch reports;
 * resolvedTypeface and fontResolved carry the result across calls.
 */
package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import app.attr.AttrIds;
import app.color.FontLoader;
import app.font.FontCallback;

/**
 * TextAppearance を TextView のテキスト設定から切り離したクラス
 */
public final class TextAppearance {

    public final float textSize;
    public final ColorStateList textColor;
    public final int fontFamily;
    public final String fontFamilyName;
    public final int fontResId;
    public final int textStyle;
    public final ColorStateList shadowColor;
    public final float shadowDx, shadowDy;
    public final float shadowRadius;

    /**
     * Set once a load has finished or failed, or when there is no font resource; after that,
     * fetchFont reports resolvedTypeface at once without loading again.
     */
    public boolean fontResolved = false;
    /**
     * Null until resolveTypeface runs; a successful load replaces it with the loaded font styled
     * with textStyle.
     */
    public Typeface resolvedTypeface;

    public TextAppearance(Context context, int resId) {
        //
        // テキストスタイルの基本情報を読み込み
        //
        final TypedArray a = context.obtainStyledAttributes(resId, AttrIds.TEXT_APPEARANCE);

        // Indices are positions in AttrIds.TEXT_APPEARANCE, not attribute ids; a missing size
        // reads as 0.
        textSize = a.getDimension(0, 0);
        textColor = ResourceHelper.loadColorStateList(context, a, 3);
        ResourceHelper.loadColorStateList(context, a, 4); // 読み込むが値は使用しない
        ResourceHelper.loadColorStateList(context, a, 5); // 読み込むが値は使用しない
        textStyle = a.getInt(2, Typeface.NORMAL);
        // Defaults to 1 when absent, which resolveTypeface maps to sans serif.
        fontFamily = a.getInt(1, 1);
        // Index 12 wins over 10 when present, and the same index supplies both the font resource
        // id and the family string.
        int fontKey = a.hasValue(12) ? 12 : 10;
        fontResId = a.getResourceId(fontKey, 0);
        fontFamilyName = a.getString(fontKey);

        a.getBoolean(14, false);

        //
        // シャドウ情報の読み込み
        //
        shadowColor = ResourceHelper.loadColorStateList(context, a, 6);
        shadowDx = a.getFloat(7, 0.0f);
        shadowDy = a.getFloat(8, 0.0f);
        shadowRadius = a.getFloat(9, 0.0f);

        // The TypedArray must not be read after recycle, so this comes last.
        a.recycle();
    }

    /**
     * A typeface created from the family name is kept; a non-null resolvedTypeface is never
     * recomputed on later calls.
     */
    public final void resolveTypeface() {
        // フォントファミリ名が指定されていた場合は、それを優先して読み込む
        if (resolvedTypeface == null) {
            String familyName = fontFamilyName;
            if (familyName != null) {
                resolvedTypeface = Typeface.create(familyName, textStyle);
            }
        }

        // まだ決まっていない場合は、 fontFamily のインデックスに応じたフォントを使う
        if (resolvedTypeface == null) {
            // Example: no family name and fontFamily 3 give MONOSPACE, which is then re-created
            // with textStyle.
            switch (fontFamily) {
                case 1:
                    resolvedTypeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    resolvedTypeface = Typeface.SERIF;
                    break;
                case 3:
                    resolvedTypeface = Typeface.MONOSPACE;
                    break;
                default:
                    resolvedTypeface = Typeface.DEFAULT;
                    break;
            }
            resolvedTypeface = Typeface.create(resolvedTypeface, textStyle);
        }
    }

    public final void fetchFont(Context context, final FontCallback callback) {
        // まずテキストスタイルが利用するフォントを解決する
        resolveTypeface();

        int familyId = fontResId;
        // Without a font resource there is nothing to load, so the resolved typeface is final.
        if (familyId == 0) {
            fontResolved = true;
        }

        if (fontResolved) {
            // Also reached on repeat calls after a load, so the callback receives the cached
            // typeface with true as its second argument, while onLoaded passes false.
            callback.onSuccess(resolvedTypeface, true);
            return;
        }

        try {
            FontLoader.FontLoadCallback internalCallback = new FontLoader.FontLoadCallback() {
                @Override
                public void onLoadFailed(int e) {
                    fontResolved = true;
                    callback.onFailed(e);
                }

                @Override
                public void onLoaded(Typeface typeface) {
                    resolvedTypeface = Typeface.create(typeface, textStyle);
                    fontResolved = true;
                    callback.onSuccess(resolvedTypeface, false);
                }
            };
            ThreadLocal<TypedValue> typedValueCache = FontLoader.tempTypedValue;
            // A restricted context fails with code -4 without attempting a load.
            if (context.isRestricted()) {
                internalCallback.dispatchFailed(-4);
            } else {
                FontLoader.fetch(context, familyId, new TypedValue(), 0, internalCallback, false);
            }
        } catch (Resources.NotFoundException e1) {
            // Failures while starting the load also set fontResolved, so later calls do not retry;
            // a missing resource reports 1 and anything else reports -3.
            fontResolved = true;
            callback.onFailed(1);
        } catch (Exception e2) {
            fontResolved = true;
            callback.onFailed(-3);
        }
    }

    /**
     * テキストスタイルの設定を Paint に適用します。
     *
     * @param context       コンテキスト
     * @param paint         テキストスタイルを反映する先
     * @param callback      処理結果を通知するコールバック
     */
    public final void applyToPaint(Context context, TextPaint paint, FontCallback callback) {
        resolveTypeface();

        // Applied before fetching, so the paint already has a typeface even if the load finishes
        // later.
        applyTypeface(paint, resolvedTypeface);

        TextAppearanceCallback wrapper = new TextAppearanceCallback(this, paint, callback);
        fetchFont(context, wrapper);

        ColorStateList colors = textColor;
        // The color is chosen for the paint's drawableState and falls back to the list's default;
        // with no text color the paint gets black.
        int textColorInt = colors != null ?
                colors.getColorForState(paint.drawableState, colors.getDefaultColor())
                : Color.BLACK;
        paint.setColor(textColorInt);

        ColorStateList shadowColor = this.shadowColor;
        int shadowColorInt =
                shadowColor != null ? shadowColor.getColorForState(paint.drawableState, shadowColor.getDefaultColor()) : 0;
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorInt);
    }

    public final void applyTypeface(TextPaint ds, Typeface tf) {
        ds.setTypeface(tf);

        // Style bits the typeface lacks are faked: textStyle BOLD_ITALIC (3) on a typeface whose
        // style is BOLD (1) leaves 2, so there is no fake bold but a -0.25 skew for italic.
        int fakeStyle = textStyle & ~tf.getStyle();
        ds.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
        ds.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);
        ds.setTextSize(textSize);
    }
}
