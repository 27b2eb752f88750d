/*
 * Tests RTCAppLog under Robolectric: creating the CSV file under external storage, named after the
 * device ID; timestamped header and entry lines held in log_string until AppendToLogFile writes
 * them; and rollover to a numbered file once the size limit is passed. Other tests cover choosing
 * the device ID from the Wi-Fi MAC, with ANDROID_ID as the fallback, and the three-argument
 * constructor. setUp fixes ANDROID_ID so that fallback file names are predictable.
 */
package com.norravo.rtcapplicationlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class RTCAppLogTest {
    /**
     * Matches the 19-character date-and-time prefix of each buffered line: a four-digit year,
     * two-digit fields, and a space between date and time.
     */
    private static final String STAMP = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    private final Context app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "logfiles/com.norravo.andxmn");

    @Before
    public void setUp() {
        // Makes the fallback device ID "a1b2c3", so the file is named rtcAppLog_a1b2c3.csv.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void createsFileWithHeaderWritesTimestampedLinesAndRollsOver() throws Exception {
        RTCAppLog log = new RTCAppLog(app, "", "rtcAppLog", "NoNetwork", 400);
        File file = new File(folder, "rtcAppLog_a1b2c3.csv");
        assertTrue(file.exists());
        log.appendToLog(",4,E_TOUCH,Start");
        String buffered = log.log_string.toString();
        // (?s) lets .* span the lines between the header and the new entry.
        assertTrue(buffered, buffered.matches("(?s)" + STAMP + ",Log file created\n" + STAMP
                + ",Device ID = a1b2c3\n" + STAMP + ", Package Name: com.norravo.andxmn, SW Version: 1.0\n.*"
                + STAMP + ",4,E_TOUCH,Start\n"));

        log.AppendToLogFile();
        // Flushing writes the buffer to the file and then empties it.
        assertEquals(0, log.log_string.length());
        assertTrue(read(file).startsWith(buffered));

        // A payload of more than 300 characters pushes the file past its 400-byte limit. The flush
        // then moves the content to the _1 file, empties the main file and starts the buffer again
        // with a fresh header.
        log.appendToLog(",1,E_TRIG," + "x".repeat(300));
        log.AppendToLogFile();
        File rolled = new File(folder, "rtcAppLog_a1b2c3_1.csv");
        assertTrue(read(rolled).contains(",1,E_TRIG,xxx"));
        assertEquals(0, file.length());
        assertTrue(log.log_string.toString().contains(",Log file created\n"));
    }

    @Test
    public void deviceIdComesFromWifiMac() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts disabled so the later assertion shows that the constructor turned it on.
        wifi.setWifiEnabled(false);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:AA:BB:CC");
        shadowOf(wifi).setConnectionInfo(info);
        new RTCAppLog(app, "", "rtcAppLog", "wifi", 1000);
        // The colons are removed from the MAC to form the ID, which is kept in a static field.
        assertEquals("021122AABBCC", RTCAppLog.deviceID);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(new File(folder, "rtcAppLog_021122AABBCC.csv").exists());
        // With this MAC the constructor uses the ANDROID_ID from setUp instead.
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        new RTCAppLog(app, "", "rtcAppLog", "wifi", 1000);
        assertEquals("a1b2c3", RTCAppLog.deviceID);
    }

    @Test
    public void firstConstructorWritesItsFileWithoutRollingAndTimesUseTheDayClock() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset makes the local hour 14. For example, with a UTC hour of 9 the offset is +5
        // hours.
        TimeZone.setDefault(new SimpleTimeZone((14 - utcHour) * 3600_000, "afternoon"));
        File file = new File(Environment.getExternalStorageDirectory(), "plain.csv");
        RTCAppLog log = new RTCAppLog(app, "", file.getPath());
        log.appendToLog(",1,E_TRIG," + "x".repeat(100_001));
        TimeZone.setDefault(zone);
        // Characters 11 to 13 hold the hour of the first buffered timestamp. A value of at least
        // 12 shows a 24-hour clock.
        assertTrue(Integer.parseInt(log.log_string.substring(11, 13)) >= 12);
        log.AppendToLogFile();
        // The 100,001-character entry ends up in the path given to the constructor.
        assertTrue(read(file).contains(",1,E_TRIG,xxx"));
    }
}
