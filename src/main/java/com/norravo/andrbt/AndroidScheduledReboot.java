package com.norravo.andrbt;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * Activity with no UI. It reads the reboot schedule from the intent extras, schedules the alarm if
 * none is found, then finishes.
 */
public class AndroidScheduledReboot extends Activity {
	
	String mydate = java.text.DateFormat.getDateTimeInstance().format(
            Calendar.getInstance().getTime());
	private static final String TAG = "AndroidScheduledReboot activity";
	private static String sCurrentDateTime;
	public static String sIniFolder;
	public static Properties properties;
	private static Activity mCurrentActivity = null;
	public String sReboot = "";
	public int iRebootHour;
	public int iRebootMinute;
	public int iRebootIntHrs;
	public int iRebootIntMins;
	public static Alarm rebootAlarm;
    private static Context context;
	
	public static String getCurrentDateTime(){
		 sCurrentDateTime = java.text.DateFormat.getDateTimeInstance().format(
	            Calendar.getInstance().getTime());
				return sCurrentDateTime;
	}


	public static void setCurrentActivity(Activity currentActivity) {
		mCurrentActivity = currentActivity;
	}

	public static Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate...");
		setCurrentActivity(this);

		// this is an Activity. no UI here, just get the parameters from the
		// reboot service
	
		Bundle extras = getIntent().getExtras();
		// The extras and a "reboot" value must be present. Only "TOD" or "INT" (any case)
		// schedules anything.
		sReboot = extras.getString("reboot");
		
		
		if (sReboot.equalsIgnoreCase("TOD")) {
			iRebootHour = extras.getInt("hour");
			iRebootMinute = extras.getInt("minute");

			// handle possiblity that we are rebooting tomorrow
			Calendar RTime = Calendar.getInstance();
			RTime.setTimeInMillis(System.currentTimeMillis());
			int hour_now = RTime.get(Calendar.HOUR_OF_DAY);
			int minute_now = RTime.get(Calendar.MINUTE);

			// A target already reached today moves to tomorrow, and the same minute counts as
			// reached. Example: at 14:30, a target of 09:00 or 14:30 gives tomorrow, and 14:31
			// stays today.
			if (iRebootHour < hour_now) {
				RTime.add(Calendar.DAY_OF_YEAR, 1);
			} else if (iRebootHour == hour_now) {
				if (iRebootMinute <= minute_now) { 
					RTime.add(Calendar.DAY_OF_YEAR, 1);
				}
			} 

			// Only hour and minute are set, so seconds and milliseconds keep their current values.
			RTime.set(Calendar.HOUR_OF_DAY, iRebootHour);
			RTime.set(Calendar.MINUTE, iRebootMinute);

			// FLAG_NO_CREATE only looks up an existing matching pending intent: the one Alarm
			// creates, with its component, action and request code 1001. A null result means a
			// new alarm is set.
			Intent intent = new Intent(this, Alarm.class).setAction("com.norravo.andrbt.EDGE_REBOOT");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1001,
					intent,
					PendingIntent.FLAG_NO_CREATE);

			boolean alarmUp = (pendingIntent != null);

			if (alarmUp) {
				Log.d("myTag", "TOD Alarm is already active");
			} else {
				// set up alarm
				Log.d(TAG, "Setting up TOD alarm now...");
				// Kept static so the application's onDestroy can cancel it.
				rebootAlarm = new Alarm();
				rebootAlarm.SetAlarmTOD(this, RTime);
			}

		} else if (sReboot.equalsIgnoreCase("INT")) {
			// set up interval based alarm rather than a time of day
			iRebootIntHrs = extras.getInt("intHrs");
			iRebootIntMins = extras.getInt("intMins");

			// see if the repeating alarm is already running, only one needed
			Intent intent = new Intent(this, Alarm.class).setAction("com.norravo.andrbt.EDGE_REBOOT");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1001,
					intent, PendingIntent.FLAG_NO_CREATE);
			boolean alarmUp = (pendingIntent != null);

			if (alarmUp) {
				Log.d("myTag", "INT Alarm is already active");
			} else {
				Log.d(TAG, "Setting up INT alarm now...");
				rebootAlarm = new Alarm();
				rebootAlarm.SetAlarmINT(this, iRebootIntHrs, iRebootIntMins);
			}
		}

		// The scheduled alarm stays with AlarmManager after this activity ends.
		finish();
	}
}
