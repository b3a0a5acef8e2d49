package jp.belvevio.edyapp.widget;

import app.widget.WidgetBase;

import widget.WidgetType;

/**
 * The home-screen balance widget's provider (its broadcasts are named after it:
 * jp.belvevio.edyapp.widget.AppWidgetService.ACTION_BTNCLICK / ACTION_BTNRELOAD).
 */
public class AppWidgetService extends WidgetBase {
    public AppWidgetService() {
        super(WidgetType.STANDARD_WIDGET);
    }
}
