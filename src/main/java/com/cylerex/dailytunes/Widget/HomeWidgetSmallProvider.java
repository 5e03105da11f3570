package com.cylerex.dailytunes.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.alarm.repository.PreferenceRepository;
import app.widget.RadioWidget;

import com.cylerex.dailytunes.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small variant: the same flow as HomeWidgetProvider, built with false and the small layout.
 */
public class HomeWidgetSmallProvider extends AppWidgetProvider {
    public RadioWidget widgetUpdater;
    /**
     * Broadcasts are handled one after another, in the order they arrive, so the widget ends on
     * the last state sent.
     */
    public static final ExecutorService broadcastWork = Executors.newSingleThreadExecutor();

    /**
     * Built only on the first call; the hasMediaControls from that call stays for this instance's
     * lifetime.
     */
    public final void initWidget(boolean hasMediaControls)
    {
        if(this.widgetUpdater == null)
            widgetUpdater = new RadioWidget(
                    HomeWidgetSmallProvider.class.getName(),
                    false,
                    R.layout.home_widget_small,
                    hasMediaControls);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No super.onReceive here, so the base class does not dispatch this broadcast to onUpdate.
        // The broadcast stays open until the work is done.
        final PendingResult result = goAsync();
        broadcastWork.execute(() -> {
            initWidget(new PreferenceRepository(context).getWidgetPreference() != null);
            widgetUpdater.handleIntent(context,intent);
            result.finish();
        });
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Executors.newCachedThreadPool().execute(() -> {
            this.initWidget(new PreferenceRepository(context).getWidgetPreference() != null);
            widgetUpdater.updateAllWidgets(context,appWidgetManager,appWidgetIds);
        });
    }
}
