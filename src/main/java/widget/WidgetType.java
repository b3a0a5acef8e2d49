package widget;

import app.widgettarget.WidgetTarget;

import jp.belvevio.edyapp.AppWidgetEx;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.widget.AppWidgetService;

/**
 * The app's home-screen balance widgets: each has its provider class, its layout and the images of the
 * balance digits and of the hyphen shown when the chip cannot be read.
 */
public enum WidgetType implements WidgetTarget {
    /** The balance widget (provider {@link AppWidgetService}). */
    STANDARD_WIDGET("standard", AppWidgetService.class, R.layout.widget_balance),
    /** The widget of older app versions, still placed on some home screens (provider {@link AppWidgetEx}). */
    LEGACY_WIDGET("legacy", AppWidgetEx.class, R.layout.widget_balance_legacy);

    private static final int[] DIGITS = {
            R.drawable.widget_digit_0, R.drawable.widget_digit_1, R.drawable.widget_digit_2, R.drawable.widget_digit_3,
            R.drawable.widget_digit_4, R.drawable.widget_digit_5, R.drawable.widget_digit_6, R.drawable.widget_digit_7,
            R.drawable.widget_digit_8, R.drawable.widget_digit_9};

    private final String name;
    private final Class<?> definedClass;
    private final int layout;

    WidgetType(String name, Class<?> definedClass, int layout) {
        this.name = name;
        this.definedClass = definedClass;
        this.layout = layout;
    }

    /** The kind saved under this name (e.g. in a worker's input); an unknown or missing name gives the standard widget. */
    public static WidgetType getWidgetType(String name) {
        for (WidgetType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return STANDARD_WIDGET;
    }

    public String getName() {
        return name;
    }

    @Override
    public Class<?> getDefinedClass() {
        return definedClass;
    }

    public int getLayout() {
        return layout;
    }

    /** Image of one balance digit (0 to 9). */
    public int getDigitLayout(int digit) {
        return DIGITS[digit];
    }

    /** Image shown in place of the balance when the chip could not be read. */
    public int getHyphenDrawable() {
        return R.drawable.widget_hyphen;
    }
}
