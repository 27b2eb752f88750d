/*
 * Follows the kiosk's scheduled reboot from rtc.ini settings to AlarmManager, reading what was
 * scheduled through Robolectric's shadow alarm manager. startKiosk writes the manifest and ini,
 * starts XmlDemoActivity and returns the intent it launched for AndroidScheduledReboot. Each test
 * then creates that reboot activity itself, because creating it is what sets the alarm. When the
 * interval alarm's PendingIntent fires, the result is checked in the su log that RootTest reads.
 * The log is cleared before each test, and the kiosk's appTimer is cancelled after it so the timer
 * does not run on into later tests.
 */
package com.norravo.andxmn;

import static com.norravo.andxmn.Kiosk.loop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.norravo.andrbt.Alarm;
import com.norravo.andrbt.AndroidScheduledReboot;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RebootTest {
    private static final String LOOP = loop("Home", "1", "Home", "", "<Image File=\"a.png\" Duration=\"30\"/>");
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private ActivityController<XmlDemoActivity> controller;

    @Before
    public void clearSuLog() {
        // Clearing the log means waitForSuLog only matches commands sent during this test.
        RootTest.SU_LOG.delete();
    }

    @After
    public void stopTimer() {
        // Every test here sets controller through startKiosk, so it is set by the time this runs.
        controller.get().appTimer.cancel();
    }

    /** Starts the kiosk with the rtc.ini lines and returns the reboot activity it started. */
    private Intent startKiosk(String ini) throws Exception {
        Kiosk.manifest(ini, LOOP);
        controller = Kiosk.start();
        // Returns null when the kiosk started no activity, which is what the empty-ini case
        // asserts.
        return shadowOf(app).getNextStartedActivity();
    }

    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Fails on any count other than one, so it catches a missing alarm as well as an extra
        // one.
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    @Test
    public void timeOfDaySetsDailyAlarmOnceAndResumeStartsNoSecondRebootActivity() throws Exception {
        // Two minutes ahead keeps today's trigger in the future: at 10:58:30 the ini gets 11:00,
        // and the alarm fires at 11:00:00, 90 s later and within the 120,000 ms bound.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        int hour = soon.get(Calendar.HOUR_OF_DAY);
        int minute = soon.get(Calendar.MINUTE);
        Intent reboot = startKiosk("reboot=tod\nreboot_hour=" + hour + "\nreboot_minute=" + minute + "\n");
        assertEquals(AndroidScheduledReboot.class.getName(), reboot.getComponent().getClassName());
        Robolectric.buildActivity(AndroidScheduledReboot.class, reboot).create();

        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(String.valueOf(ahead), ahead > 0 && ahead <= 120_000);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Alarm.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("com.norravo.andrbt.EDGE_REBOOT", broadcast.getAction());

        // The first reboot intent was already taken by startKiosk, so null here means resuming
        // started no second reboot activity.
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void intervalAlarmIsKeptOnSecondStartAndFiringRebootsThroughSu() throws Exception {
        Intent reboot = startKiosk("reboot=INT\nreboot_interval_hours=2\nreboot_interval_minutes=30\n");
        Robolectric.buildActivity(AndroidScheduledReboot.class, reboot).create();
        ScheduledAlarm first = onlyAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, first.getType());
        // 2 h 30 min is 9,000,000 ms, counted on the elapsed-realtime clock because the alarm type
        // is ELAPSED_REALTIME_WAKEUP.
        assertEquals(SystemClock.elapsedRealtime() + 9_000_000, first.getTriggerAtMs());

        // If the second create had rescheduled, the trigger would move 600,000 ms later; an equal
        // trigger shows the first alarm was kept.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        Robolectric.buildActivity(AndroidScheduledReboot.class, reboot).create();
        assertEquals(first.getTriggerAtMs(), onlyAlarm().getTriggerAtMs());

        // Idling the main looper delivers the fired broadcast, and the reboot command it sends
        // shows up in the su log.
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RootTest.waitForSuLog("su -c reboot").contains("su -c reboot\n"));

        AndroidScheduledReboot.rebootAlarm.CancelAlarm(app);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /** The reboot activity's alarm for hh:mm, cancelled again: how far ahead it fires. */
    private long timeOfDayAhead(int hour, int minute) {
        // The extras are built directly, with uppercase "TOD", so rtc.ini parsing is bypassed.
        Bundle extras = new Bundle();
        extras.putString("reboot", "TOD");
        extras.putInt("hour", hour);
        extras.putInt("minute", minute);
        Robolectric.buildActivity(AndroidScheduledReboot.class,
                new Intent(app, AndroidScheduledReboot.class).putExtras(extras)).create();
        long ahead = onlyAlarm().getTriggerAtMs() - System.currentTimeMillis();
        AndroidScheduledReboot.rebootAlarm.CancelAlarm(app);
        return ahead;
    }

    @Test
    public void rebootSettingsWrapTakeNullAndPastTimesMoveToTomorrow() throws Exception {
        assertNull(startKiosk(""));
        XmlDemoActivity kiosk = controller.get();
        // The values wrap instead of carrying: hour 25 becomes 25 % 24 = 1 and minute 75 becomes
        // 75 % 60 = 15, with no extra hour added.
        kiosk.sReboot = "tod";
        kiosk.properties.setProperty("reboot_hour", "25");
        kiosk.properties.setProperty("reboot_minute", "75");
        kiosk.setupRebootAlarm();
        Bundle extras = shadowOf(kiosk).getNextStartedActivity().getExtras();
        assertEquals(1, extras.getInt("hour"));
        assertEquals(15, extras.getInt("minute"));

        kiosk.sReboot = "INT";
        // The text NULL is read as 0 hours, while the 45 minutes are kept.
        kiosk.properties.setProperty("reboot_interval_hours", "NULL");
        kiosk.properties.setProperty("reboot_interval_minutes", "45");
        kiosk.setupRebootAlarm();
        extras = shadowOf(kiosk).getNextStartedActivity().getExtras();
        assertEquals(0, extras.getInt("intHrs"));
        assertEquals(45, extras.getInt("intMins"));

        Calendar now = Calendar.getInstance();
        // The current minute has already begun, so hh:mm:00 today is not ahead of now and the
        // alarm moves to tomorrow, between 23 and 24 hours away.
        long sameMinute = timeOfDayAhead(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(String.valueOf(sameMinute), sameMinute > 23 * 3600_000L && sameMinute <= 24 * 3600_000L);
        now.add(Calendar.MINUTE, -2);
        // A time two minutes past also goes to tomorrow, so it lands strictly under 24 hours
        // ahead.
        long past = timeOfDayAhead(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(String.valueOf(past), past > 23 * 3600_000L && past < 24 * 3600_000L);
    }
}
