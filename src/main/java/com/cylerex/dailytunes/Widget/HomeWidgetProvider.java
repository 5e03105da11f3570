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
 * Full-size widget provider; it differs from HomeWidgetSmallProvider only in the true flag and
 * layout passed to RadioWidget.
 */
public class HomeWidgetProvider extends AppWidgetProvider {
    public RadioWidget widgetUpdater;
    /**
     * Broadcasts are handled one after another, in the order they arrive, so the widget ends on
     * the last state sent.
     */
    public static final ExecutorService broadcastWork = Executors.newSingleThreadExecutor();

    /**
     * Builds the updater only once per provider instance, so the hasMediaControls from the first
     * call stays even if the widget purchase is recorded later.
     */
    public final void initWidget(boolean hasMediaControls)
    {
        if(widgetUpdater == null)
            this.widgetUpdater = new RadioWidget(
                    HomeWidgetProvider.class.getName(),
                    true,
                    R.layout.home_widget,
                    hasMediaControls);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive is not called, so the base class never routes this broadcast to
        // onUpdate; every intent goes only to handleIntent. The broadcast stays open until the
        // work is done.
        final PendingResult result = goAsync();
        broadcastWork.execute(() ->
        {
            this.initWidget(new PreferenceRepository(context).getWidgetPreference() != null);
            widgetUpdater.handleIntent(context,intent);
            result.finish();
        });
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Executors.newCachedThreadPool().execute(() -> {
            this.initWidget(new PreferenceRepository(context).getWidgetPreference()!= null);
            widgetUpdater.updateAllWidgets(context, appWidgetManager, appWidgetIds);
        });
    }

}
