package com.hv.galsarel.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import widget.WidgetManager;

/**
 * The player widgets: WidgetManager draws every one of them whenever the home screen asks.
 */
public abstract class PlayerWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetManager.updateAllWidgets(context, getClass().getSimpleName() + ".onUpdate");
    }
}
