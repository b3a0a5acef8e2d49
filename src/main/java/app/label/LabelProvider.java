/*
 * Abstract source of one label string, with a static slot for the provider in use.
 */
package app.label;

/*
 * ラベルを提供するためのProviderクラス
 *
 */
public abstract class LabelProvider {
    public static LabelProvider provider;

    public abstract String getLabel();
}
