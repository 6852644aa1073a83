/*
 * Drives the message settings screen through its two switches. slipBtn keeps the environment alert
 * flag under "environment" in the telrara preferences. slipBtn1 shows the time picker and
 * schedules a daily alarm at the picked time. The first test checks that the state survives a
 * reopened screen and that firing the alarm starts ColokTipActivity. The second checks that a time
 * already past is scheduled for tomorrow, and the third that switching the reminder off on a
 * reopened screen cancels its alarm. Expected trigger times are rebuilt with Calendar from the
 * current clock.
 */
package com.telrara.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telrara.Looping;
import com.telrara.R;
import com.telrara.usercenter.ColokTipActivity;
import com.telrara.usercenter.FragmentClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Message settings: the environment-alert switch and the daily beauty reminder at its time. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingsTest {

    @Test
    public void switchesKeepTheirStateAndTheReminderOpensAtItsTime() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("telrara", Context.MODE_PRIVATE);
        ActivityController<FragmentClock> first = Robolectric.buildActivity(FragmentClock.class).setup();
        FragmentClock screen = first.get();
        assertEquals("消息设定", ((TextView) screen.findViewById(R.id.title_bar_text)).getText().toString());
        CompoundButton alerts = (CompoundButton) screen.findViewById(R.id.slipBtn);
        CompoundButton reminder = (CompoundButton) screen.findViewById(R.id.slipBtn1);
        // a fresh install shows the alerts on, as the alarms read them
        assertTrue(alerts.isChecked());
        assertFalse(reminder.isChecked());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time).getVisibility());

        alerts.performClick();
        // The read defaults to true, so a false result proves the click wrote false rather than
        // the key being absent.
        assertFalse(prefs.getBoolean("environment", true));
        reminder.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time).getVisibility());
        TimePicker picker = (TimePicker) screen.findViewById(R.id.timePic1);
        picker.setCurrentHour(23);
        picker.setCurrentMinute(5);
        // The label joins hour and minute without padding, so 23 and 5 read as "23:5".
        assertEquals("23:5", ((TextView) screen.findViewById(R.id.tvtime)).getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm is taken to be the reminder that the picker changes above have
        // set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 5);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Mirrors the rule under test: if 23:05 today is not after now, the first trigger moves to
        // the next day. Run at 23:30, for example, the expected time is 23:05 tomorrow.
        if (at.getTimeInMillis() <= System.currentTimeMillis())
            at.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // Repeat interval of one day, 86,400,000 ms.
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
        // The first screen is destroyed before a second one is built, so the second can only show
        // what was persisted.
        first.pause().stop().destroy();

        // Opened again, the screen shows the alerts off, the reminder on and the stored time.
        screen = Robolectric.buildActivity(FragmentClock.class).setup().get();
        assertFalse(((CompoundButton) screen.findViewById(R.id.slipBtn)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.slipBtn1)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time).getVisibility());
        assertEquals(23, (int) ((TimePicker) screen.findViewById(R.id.timePic1)).getCurrentHour());

        // At that time the reminder opens the tip screen.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Looping.idle(100);
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ColokTipActivity.class.getName(), tip.getComponent().getClassName());
        // Setting up the tip screen from the intent checks that it opens from what the alarm
        // started.
        Robolectric.buildActivity(ColokTipActivity.class, tip).setup();

        // Alerts on is kept where the app reads it.
        ((CompoundButton) screen.findViewById(R.id.slipBtn)).performClick();
        // This read defaults to false, so true proves the switch wrote it.
        assertTrue(prefs.getBoolean("environment", false));
    }

    @Test
    public void aReminderTimeAlreadyPastStartsTomorrow() {
        FragmentClock screen = Robolectric.buildActivity(FragmentClock.class).setup().get();
        screen.findViewById(R.id.slipBtn1).performClick();
        TimePicker picker = (TimePicker) screen.findViewById(R.id.timePic1);
        picker.setCurrentHour(1); // 1:01 first, so that 0:00 is a change whatever the time now
        picker.setCurrentMinute(1);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(0);

        // Expected trigger is 0:00 of the following day, because 0:00 today has always passed when
        // the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void turningTheReminderOffOnAReopenedScreenCancelsItsAlarm() {
        ActivityController<FragmentClock> first = Robolectric.buildActivity(FragmentClock.class).setup();
        first.get().findViewById(R.id.slipBtn1).performClick();
        TimePicker picker = (TimePicker) first.get().findViewById(R.id.timePic1);
        Calendar now = Calendar.getInstance();
        // Setting the next hour first forces a change, so setting the current hour on the next
        // line fires the callback even if the picker already shows it; % 24 wraps 23 to 0.
        picker.setCurrentHour((now.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY)); // the time now, as the screen opens on it
        picker.setCurrentMinute(now.get(Calendar.MINUTE));
        // The alarm is set while the first screen lives; the second screen, built from persisted
        // state, must cancel it.
        first.pause().stop().destroy();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        FragmentClock screen = Robolectric.buildActivity(FragmentClock.class).setup().get();
        screen.findViewById(R.id.slipBtn1).performClick();
        // A null peek means no alarm remains scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
