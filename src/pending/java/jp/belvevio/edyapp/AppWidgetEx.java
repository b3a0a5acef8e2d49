package jp.belvevio.edyapp;

import app.widget.WidgetBase;
import widget.WidgetType;

/**
 * A widget provider fixed to LEGACY_WIDGET. All behaviour comes from WidgetBase.
 */
public class AppWidgetEx extends WidgetBase {
    public AppWidgetEx() {
        super(WidgetKind.LEGACY_WIDGET);
    }
}
