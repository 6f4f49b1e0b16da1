/*
 * Drives MainWidget under Robolectric: placed widgets must show the date and weekday in the
 * default locale and schedule one exact wake-up alarm a minute ahead. Firing that alarm must
 * refresh the text and schedule the next one. place must run first, because the other helpers read
 * the ids it stores.
 */
package de.quavilia.vodafone.calenderwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MainWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    private int[] ids;

    // places two widgets at 2024-03-05 23:59:30 local time, German
    private long place() {
        // Set before createWidget, because creating a widget already runs the provider's update
        // and renders the German text.
        Locale.setDefault(Locale.GERMANY);
        Calendar c = Calendar.getInstance();
        // Clearing zeroes the milliseconds, so trigger times compare exactly.
        c.clear();
        // This is thirty seconds before midnight, so the alarm at +60000 ms falls at 00:00:30 on
        // March 6, a Wednesday.
        c.set(2024, Calendar.MARCH, 5, 23, 59, 30);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        ids = new int[] {widgets.createWidget(MainWidget.class, R.layout.main_widget),
                widgets.createWidget(MainWidget.class, R.layout.main_widget)};
        return c.getTimeInMillis();
    }

    // the one exact alarm, a minute after time, for the receiver with both ids
    private ShadowAlarmManager.ScheduledAlarm alarmAfter(long time) {
        // There must be only one alarm, because both widgets share a single schedule rather than
        // one each.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // getNextScheduledAlarm also removes the alarm, so a later call sees only alarms set after
        // this one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(time + 60000, alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmBroadcastReceiver.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(ids, intent.getIntArrayExtra("ids"));
        return alarm;
    }

    private void assertShown(String upper, String lower) {
        for (int id : ids) {
            TextView upperView = widgets.getViewFor(id).findViewById(R.id.appwidget_upper);
            TextView lowerView = widgets.getViewFor(id).findViewById(R.id.appwidget_lower);
            assertEquals(upper + " " + lower, upperView.getText() + " " + lowerView.getText());
        }
    }

    @Test
    public void updateShowsDateAndWeekdayAndSetsAlarm() {
        alarmAfter(place());
        assertShown("5. März", "Dienstag");
        // Updating again after the switch shows that the text follows the locale current at each
        // update.
        Locale.setDefault(Locale.US);
        new MainWidget().onUpdate(context, manager, ids);
        assertShown("March 5", "Tuesday");
    }

    @Test
    public void minuteTickShowsNewDayAndSetsNextAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmAfter(place());
        // The clock moves to the trigger time first, so the next alarm lands at 00:01:30.
        SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
        alarm.operation.send();
        // Idling the main looper delivers the broadcast to AlarmBroadcastReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown("6. März", "Mittwoch");
        alarmAfter(alarm.getTriggerAtMs());
    }
}
