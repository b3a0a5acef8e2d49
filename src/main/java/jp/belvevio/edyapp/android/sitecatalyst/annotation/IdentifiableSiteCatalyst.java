package jp.belvevio.edyapp.android.sitecatalyst.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.belvevio.edyapp.android.sitecatalyst.type.SiteCatalystAction;

/**
 * 識別子によって特定ができるタグ送信実行処理に付随する計測タグを表すアノテーションである。<br>
 * アノテーションを付与した処理の中で同一のメソッドへのSiteCatalyst送信処理が複数存在する場合、<br>
 * 如何なる時もどのSiteCatalyst送信処理が実行されたかを識別しなければならない。<br>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IdentifiableSiteCatalyst {

    /**
     * このアノテーションが付与されたタグ送信パターンの出力タイプを返す。
     *
     * @return このアノテーションが付与されたタグ送信パターンの出力タイプを返す
     */
    SiteCatalystAction type() default SiteCatalystAction.NONE;

    /**
     * このアノテーション自身を複数要素の中から識別可能なSiteCatalystアノテーションを取得する。
     *
     * @return 複数要素の中から識別可能なSiteCatalystアノテーション
     */
    SiteCatalyst siteCatalyst();
}
