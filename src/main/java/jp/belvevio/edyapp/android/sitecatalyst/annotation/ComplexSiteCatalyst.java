package jp.belvevio.edyapp.android.sitecatalyst.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.belvevio.edyapp.android.sitecatalyst.type.SiteCatalystCategory;

/**
 * 行う可能性のあるすべてのパターンのタグ送信処理に付随する計測タグを表現するアノテーションである。<br>
 * このアノテーションは、1つのタグの送信処理だけではなく、送信対象となるパターンが存在しうるタグ送信処理を表す。<br>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ComplexSiteCatalyst {

    /**
     * このアノテーションが付与されたタグの送信パターンのカテゴリタイプを取得する。
     *
     * @return 送信パターンのカテゴリタイプ
     */
    SiteCatalystCategory type() default SiteCatalystCategory.NONE;

    /**
     * 子要素となる複雑でないSiteCatalystアノテーションを取得する。
     *
     * @return 子要素の複雑でないSiteCatalystアノテーション
     */
    IdentifiableSiteCatalyst[] children() default {};
}
