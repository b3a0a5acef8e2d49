package app.widgettarget;

/**
 * A home-screen widget kind as the view helpers see it: the provider class whose instances get the views.
 */
public interface WidgetTarget {

    /** The AppWidgetProvider class of this widget kind (the views go to all its instances). */
    Class<?> getDefinedClass();
}
