/*
 * Builds and pushes RemoteViews for a home screen widget whose provider class comes from a
 * WidgetTarget. Callers wire clicks with setClickIntent, toggle views with setVisibility and push
 * the result with pushUpdate. resetViews combines these to return the widget to a logo-only state.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;

import app.widgettarget.WidgetTarget;

public final class WidgetViews {
    /**
     * Ids of the five digit views, in order from first to fifth; resetViews hides all of them.
     */
    public static final int[] toggleViewIds;

    static {
        int[] ids = new int[5];
        ids[0] = R.id.view_digit_1;
        ids[1] = R.id.view_digit_2;
        ids[2] = R.id.view_digit_3;
        ids[3] = R.id.view_digit_4;
        ids[4] = R.id.view_digit_5;
        toggleViewIds = ids;
    }

    public static void setClickIntent(RemoteViews remoteViews, String action, int viewId, Context context, WidgetTarget widgetTarget) {
        // A click fires a broadcast to the target's class carrying the given action.
        Intent intent = new Intent(context, widgetTarget.getDefinedClass());
        intent.setAction(action);
        int flags = 0;
        // From API 31 a PendingIntent must declare its mutability.
        if (EnvironmentUtil.isSdkAtLeast(31)) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        // The layout id serves as request code, so clicks on one layout are told apart only by
        // their action; different actions give different PendingIntents.
        remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, remoteViews.getLayoutId(), intent, flags));
    }

    public static void setVisibility(RemoteViews remoteViews, int viewId, boolean visible) {
        if (visible) {
            // 0 and 4 are View.VISIBLE and View.INVISIBLE; hidden views keep their space in the
            // layout, so sibling views do not shift.
            remoteViews.setViewVisibility(viewId, 0);
        } else {
            remoteViews.setViewVisibility(viewId, 4);
        }
    }

    public static void resetViews(Context context, RemoteViews remoteViews, WidgetTarget widgetTarget) {
        setVisibility(remoteViews, R.id.widget_bg_layout, false);
        setVisibility(remoteViews, R.id.frame_logo, true);
        for (int i : toggleViewIds) {
            setVisibility(remoteViews, i, false);
        }
        setVisibility(remoteViews, R.id.frame_charge, false);
        setVisibility(remoteViews, R.id.view_hyphen, false);
        pushUpdate(context, remoteViews, widgetTarget);
    }

    public static void pushUpdate(Context context, RemoteViews remoteViews, WidgetTarget widgetTarget) {
        // Updates every instance of the widget at once, because the update targets the provider
        // component rather than individual widget ids.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, widgetTarget.getDefinedClass()), remoteViews);
    }
}
