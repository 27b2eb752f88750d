/*
 * Checks the application's static settings state under Robolectric: the ini folder path under
 * external storage, the shared app context, loading rtc.ini into the static properties, and
 * switching the resources locale. The settings test relies on call order: getSettings runs once
 * before rtc.ini exists, so the properties stay empty, and again after the file is written, so its
 * key=value lines are read.
 */
package com.norravo.andrbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndRbtApplicationTest {
    private final AndRbtApplication app = (AndRbtApplication) RuntimeEnvironment.getApplication();

    @Test
    public void getSettingsLoadsRtcIniFromIniFolderOrLeavesThemEmpty() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "rtcAppData/com.norravo.andxmn");
        assertEquals(folder + File.separator, AndRbtApplication.sIniFolder);
        assertSame(app, AndRbtApplication.getAppContext());
        app.getSettings();
        assertTrue(AndRbtApplication.properties.isEmpty());

        // Files.write does not create missing parent folders, so the ini folder is made first.
        folder.mkdirs();
        Files.write(new File(folder, "rtc.ini").toPath(), "pword=abc\nmanifest=m.xml\n".getBytes("UTF-8"));
        app.getSettings();
        assertEquals("abc", AndRbtApplication.properties.getProperty("pword"));
        assertEquals("m.xml", AndRbtApplication.properties.getProperty("manifest"));
    }

    @Test
    public void setLocaleSwitchesResourcesLanguage() {
        app.setLocale("fr");
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
