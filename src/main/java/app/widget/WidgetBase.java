package app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import jp.belvevio.edyapp.android.logic.widget.WidgetLogic;

import widget.WidgetType;

/**
 * Provider of one widget kind: a placed or updated widget shows its button view; the widget's own
 * broadcasts (tap, reload, the delayed reset, boot) go to {@link WidgetLogic#handleAction}.
 */
public class WidgetBase extends AppWidgetProvider {

    private final WidgetType widgetType;

    public WidgetBase(WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetLogic.handleAction(context, "ACTION_INIT_WIDGET", widgetType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith("android.appwidget.action.")) {
            // update / enable / delete: the framework's calls (onUpdate above)
            super.onReceive(context, intent);
            return;
        }
        WidgetLogic.handleAction(context, action, widgetType);
    }
}
