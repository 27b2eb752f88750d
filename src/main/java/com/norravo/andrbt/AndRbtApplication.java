/*
 * Holds process-wide static state for the app: the application context, the current activity, a
 * settings folder on external storage, and a Properties object that getSettings fills from
 * rtc.ini. onCreate must run before getSettings or getAppContext are used, because it stores the
 * context, builds the folder path and creates the Properties. onDestroy cancels the reboot alarm
 * that AndroidScheduledReboot last created, if there is one.
 */
package com.norravo.andrbt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public class AndRbtApplication extends Application {
	
	/**
	 * Formatted once, when the application object is constructed.
	 */
	String mydate = java.text.DateFormat.getDateTimeInstance().format(
            Calendar.getInstance().getTime());
	private static final String TAG = "AndRbtApplication";
	private static String sCurrentDateTime;
	public static String sIniFolder;
	public static Properties properties;
	public static Boolean bDebugMode;
	
	/**
	 * Formats the current time afresh on each call, in the default locale's date-time style, and
	 * caches it in sCurrentDateTime.
	 */
	public static String getCurrentDateTime(){
		sCurrentDateTime = java.text.DateFormat.getDateTimeInstance().format(
            Calendar.getInstance().getTime());
		return sCurrentDateTime;
	}

	/**
	 * A static reference that keeps the last activity passed in until it is replaced.
	 */
	private static Activity mCurrentActivity = null;

	public static void setCurrentActivity(Activity currentActivity) {
		mCurrentActivity = currentActivity;
	}

	public static Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	@Override
	public void onCreate() {
		AndRbtApplication.context = getApplicationContext();

		// The result has the form <external storage>/rtcAppData/<package name>/ and ends with a
		// separator, so file names can be appended directly.
		sIniFolder = Environment.getExternalStorageDirectory() + "/rtcAppData/"
				+ getPackageName() + File.separator;
	
		bDebugMode = true;
		properties = new Properties();
	  
	}

	public void onDestroy() {
		if (AndroidScheduledReboot.rebootAlarm != null) {
			AndroidScheduledReboot.rebootAlarm.CancelAlarm(this);
		}
		
	}

	private static Context context;

	public static Context getAppContext() {
		return AndRbtApplication.context;
	}


	/**
	 * If rtc.ini is missing or unreadable, the IOException is swallowed and properties keeps
	 * whatever it held before.
	 */
	public void getSettings() {

		String iniFile = sIniFolder + "rtc.ini";
		
		// try-with-resources closes the stream even when load throws.
		try (FileInputStream fis = new FileInputStream(iniFile)) {
			properties.load(fis);
		} catch (IOException e) {
		}

	}

	/**
	 * Changes the locale only in this application's Resources configuration.
	 */
	public void setLocale(String lang) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.setLocale(new Locale(lang));
		res.updateConfiguration(conf, dm);
	}

}
