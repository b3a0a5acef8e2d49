package app.display;

import android.animation.TypeEvaluator;

/**
 * 整数値評価クラス
 */
public final class IntegerEvaluator implements TypeEvaluator {

    /**
     * Integerの数値から計算を行い、数値を算出します。
     *
     * @param fraction アニメーションの進捗度
     * @param startValue アニメーションの開始値
     * @param endValue   アニメーションの完了値
     *
     * @return 算出した数値
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Integer startInt = (Integer)startValue;
        Integer endInt = (Integer)endValue;

        // From 1 to 4 at fraction 0.25: 1 + 3 × 0.25 = 1.75, which rounds to 2 and is returned
        // boxed as Integer.
        return Math.round(startInt + (endInt - startInt) * fraction);
    }
}
