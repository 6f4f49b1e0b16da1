/*
 * Refreshes the widgets whose ids arrive in the alarm's "ids" extra by running MainWidget's update
 * directly, which keeps the chain of timed refreshes going.
 */
package de.quavilia.vodafone.calenderwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // refresh the widgets of the alarm, which also sets the next alarm
        new MainWidget().onUpdate(context, AppWidgetManager.getInstance(context), intent.getIntArrayExtra("ids"));
    }
}
