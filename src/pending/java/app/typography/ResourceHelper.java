package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import app.intent.IntentExtras;
import app.resources.ResourceCompat;

/**
 * TypedArray をより簡単に扱う為のヘルパークラス
 */
public final class ResourceHelper {

    /**
     * Resolves the attribute through ResourceCompat when it holds a resource id. A literal color
     * (resource id 0) or a null load falls back to TypedArray.getColorStateList.
     */
    public static ColorStateList loadColorStateList(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList colors = ResourceCompat.loadColorStateList(context, resId);
                if (colors != null) {
                    return colors;
                }
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * TypedArray のラッパから、指定されたインデックスの ColorStateList を取得します。
     *
     * <p>リソースから ColorStateList を読み込めなかった場合は、
     * ラッパの ColorStateList 取得処理にフォールバックします。</p>
     *
     * @param context   ColorStateList を生成するためのコンテキスト
     * @param wrapper   ColorStateList を取得する対象の {@link TypedArray} の {@link IntentExtras} ラッパ
     * @param index     ColorStateList が含まれているインデックス
     * @return 対応する ColorStateList オブジェクト
     * @see TypedArray#getColorStateList(int)
     */
    public static ColorStateList loadColorStateListCompat(Context context, IntentExtras wrapper, int index) {
        // Same lookup as loadColorStateList, but the fallback goes through the wrapper rather than
        // the raw TypedArray.
        TypedArray array = wrapper.typedArray;
        if (array.hasValue(index)) {
            int resId = array.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList stateList = ResourceCompat.loadColorStateList(context, resId);
                if (stateList != null) {
                    return stateList;
                }
            }
        }
        return wrapper.getColorStateList(index);
    }

    /**
     * TypedArray から、指定されたインデックスの Drawable を取得します。
     *
     * <p>リソースから Drawable を読み込めなかった場合は
     * {@link TypedArray#getDrawable(int)} にフォールバックします。</p>
     *
     * @param context   Drawable を生成するためのコンテキスト
     * @param a         Drawable を取得する対象の {@link TypedArray}
     * @param index     Drawable が含まれているインデックス
     * @return 対応する Drawable オブジェクト
     * @see TypedArray#getDrawable(int)
     */
    public static Drawable loadDrawable(Context context, TypedArray a, int index) {
        // An attribute without a resource id (0) goes straight to the TypedArray fallback.
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                Drawable drawable = ResourceCompat.loadDrawable(context, resId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return a.getDrawable(index);
    }
}
