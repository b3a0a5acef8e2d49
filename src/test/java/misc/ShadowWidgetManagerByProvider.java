package misc;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget manager applies views given by widget id only; the app hands them over by provider
 * (updateAppWidget(ComponentName, RemoteViews)), which the platform applies to every widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManagerByProvider extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
