package com.norravo.andxmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norravo.rtcapplicationlogging.RTCAppLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDemoActivityTest {
    private XmlDemoActivity kiosk;

    @After
    public void stopTimer() {
        if (kiosk != null) {
            kiosk.appTimer.cancel();
        }
    }

    private XmlDemoActivity start(String ini, String loops) throws Exception {
        Kiosk.manifest(ini, loops);
        kiosk = Kiosk.start().get();
        return kiosk;
    }

    @Test
    public void startShowsFirstLoopAndLogsAppStart() throws Exception {
        start("", "<Loop Name=\"First\" Count=\"1\" LoopIndex=\"0\" EndAction=\"Second\">"
                + "<Image File=\"a.png\" Duration=\"30\"/></Loop>"
                + "<Loop Name=\"Second\" Count=\"1\" LoopIndex=\"1\" EndAction=\"First\">"
                + "<Web File=\"b.html\" Duration=\"30\"/></Loop>");
        assertEquals("First", kiosk.nodes[kiosk.currNode].sName);
        assertEquals(View.VISIBLE, kiosk.imageView.getVisibility());
        assertEquals(View.GONE, kiosk.webView.getVisibility());
        assertTrue(Kiosk.screen(kiosk), Kiosk.screen(kiosk).endsWith("rtcAppData/manifest/a.png"));
        assertTrue(RTCAppLog.log_string.toString().contains(",0,E_APP_START,APPLICATION STARTED"));
    }
}
