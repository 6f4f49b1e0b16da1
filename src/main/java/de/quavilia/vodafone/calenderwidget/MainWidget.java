package de.quavilia.vodafone.calenderwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Locale;

public class MainWidget extends AppWidgetProvider {

    private static int [] ids;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MainWidget.class));
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private static String getUpper(Calendar c, String language) {
        String upper = "";

        // Both names are rendered in the default locale, so this matches only when the default
        // language is German, e.g. "5. März" instead of "March 5".
        if (language.equals(Locale.GERMAN.getDisplayLanguage())) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM");
            upper = dateFormat.format(c.getTime());
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d");
            upper = dateFormat.format(c.getTime());
        }

        return upper;
    }

    private static String getLower(Calendar c, String language) {
        String lower = "";

        if (language.equals(Locale.GERMAN.getDisplayLanguage())) {
            // Weekday name comes out in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
            lower = dateFormat.format(c.getTime());
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
            lower = dateFormat.format(c.getTime());
        }

        return lower;
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // using an alarm for updating the widget

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // Holds the array from the last onUpdate in this process; it is null until onUpdate has
        // run.
        intent.putExtra("ids", ids); // all ids
        // With request code 0, every call resolves to the same PendingIntent, so each new alarm
        // replaces the pending one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar now = Calendar.getInstance();

        // Set the alarm to execute the next minute
        Calendar nexMin = (Calendar) now.clone();
        // Calendar is lenient, so minute 59 rolls into the next hour: 10:59:30 becomes 11:00:30.
        // Seconds are kept, so the alarm fires a minute after now, not on the minute boundary.
        nexMin.set(Calendar.MINUTE, nexMin.get(Calendar.MINUTE) + 1);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // Older Android versions can do it with a repeating alarm
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nexMin.getTimeInMillis(), 60000L, pendingIntent);
        }
        else
        {
            // Newer versions need an exact alarm that is set again on each update
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nexMin.getTimeInMillis(), pendingIntent);
        }

        Calendar c = Calendar.getInstance();

        String defaultLanguage = Locale.getDefault().getDisplayLanguage();

        // get interesting strings for display
        String upper = getUpper(c, defaultLanguage);
        String lower = getLower(c, defaultLanguage);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main_widget);

        views.setTextViewText(R.id.appwidget_upper, upper);
        views.setTextViewText(R.id.appwidget_lower, lower);

        // time to update
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
