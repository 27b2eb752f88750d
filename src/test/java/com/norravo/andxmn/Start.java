package com.norravo.andxmn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not part of the test run): copies the rtcAppData folder named by -Drtc.data (the
 * example by default) into external storage, launches the kiosk and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Kiosk.copy(new File(System.getProperty("rtc.data")).getAbsoluteFile(), Kiosk.data());
        XmlDemoActivity activity = Kiosk.start().get();
        System.out.println(Kiosk.screen(activity));
        activity.appTimer.cancel();
    }
}
