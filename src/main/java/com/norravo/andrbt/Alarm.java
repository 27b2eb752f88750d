/*
 * Schedules and performs a device reboot. SetAlarmTOD and SetAlarmINT register a broadcast pending
 * intent for this receiver, and when the alarm fires, onReceive calls forceReboot, which asks su
 * to run reboot. All three alarm methods build the same intent (this class, action EDGE_REBOOT,
 * request code 1001). A later call therefore replaces or cancels the alarm an earlier call set.
 */
package com.norravo.andrbt;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public class Alarm extends BroadcastReceiver {
  private static final String TAG = "Alarm.java";

  @SuppressLint("Wakelock")
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "Alarm onReceive");
    // Acquire temporary wakeLock
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
    wakeLock.acquire();
    wakeLock.release(); // release wakelock;

    Log.d(TAG, "Rebooting now....");
    forceReboot();
  }

  public void forceReboot() {
    try {
      // Runs "reboot" as root through su and blocks until that process exits. A failed exit, or
      // any exception such as a missing su binary, is logged.
      int iExit = Runtime.getRuntime().exec(new String[]{"su","-c","reboot"}).waitFor();
      if (iExit != 0) {
        Log.e(TAG, "su -c reboot exited with " + iExit);
      }
    } catch (Exception e) {
      Log.e(TAG, "su -c reboot failed", e);
    };

  }

  public void SetAlarmTOD(Context context, Calendar Rtime) {
	// 1000 * 60 * 60 * 24 = 86,400,000 ms, so the alarm repeats once a day.
	long repeatTime = 1000 * 60 * 60 * 24;  // milliseconds

    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent myIntent = new Intent(context, Alarm.class);
    myIntent.setAction("com.norravo.andrbt.EDGE_REBOOT");
    // FLAG_CANCEL_CURRENT cancels any existing pending intent with the same component, action and
    // request code before it creates this one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	// RTC_WAKEUP follows wall-clock time and wakes the device. Inexact repeating lets the system
	// shift each delivery.
	manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, Rtime.getTimeInMillis(), repeatTime, pendingIntent);
    Log.d(TAG, "TOD Alarm setup complete");
  }

  public void SetAlarmINT(Context context, int hh, int mm) {
    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent myIntent = new Intent(context, Alarm.class);
    myIntent.setAction("com.norravo.andrbt.EDGE_REBOOT");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    // The delay is computed in int milliseconds. For example, hh=2 and mm=30 gives (7200 + 1800) *
    // 1000 = 9,000,000 ms. An int holds at most about 596 hours before wrapping.
    int delaySum = (hh * 3600 + mm * 60) * 1000;
    long futureInMillis = SystemClock.elapsedRealtime() + delaySum;
    // This is a single alarm, not a repeating one. It is measured from boot time and still fires
    // if the device is asleep.
    manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    Log.d(TAG, "INT Alarm setup complete");
  }

  public void CancelAlarm(Context context) {
    Intent intent = new Intent(context, Alarm.class);
    intent.setAction("com.norravo.andrbt.EDGE_REBOOT");
    // The request code, action and component must match the ones used by the set methods, or
    // cancel would find nothing to remove.
    PendingIntent sender = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(sender);
    // Cancelling the pending intent itself makes the FLAG_NO_CREATE lookups in
    // AndroidScheduledReboot return null, so a new alarm can be set.
    sender.cancel();
  }
}
