/*
 * Checks that AppLogUtils reports Wi-Fi as available only when Wi-Fi is enabled and the connection
 * info carries a BSSID, and that a toast appears when it is not. The test works on the Robolectric
 * shadow WifiManager, and AppLogUtils reads that same system service.
 */
package com.norravo.loggingutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppLogUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final AppLogUtils utils = new AppLogUtils(app);

    @Test
    public void wifiAvailableOnlyWhenEnabledAndAssociated() {
        // A new shadow WifiInfo has no BSSID, so the device counts as not associated until one is
        // set below.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setConnectionInfo(info);
        utils.setWifiEnabled(false);
        assertFalse(utils.isWifiEnabled());
        assertFalse(utils.isWiFiAvailable());
        assertEquals("*** Network is temporarily unavailable ***", ShadowToast.getTextOfLatestToast());

        utils.setWifiEnabled(true);
        assertTrue(utils.isWifiEnabled());
        assertFalse(utils.isWiFiAvailable());
        // Two toasts have now been shown after two unavailable checks.
        assertEquals(2, ShadowToast.shownToastCount());

        shadowOf(info).setBSSID("00:11:22:33:44:55");
        assertTrue(utils.isWiFiAvailable());
        // The count stays at two, so a check that succeeds shows no toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("00:11:22:33:44:55", utils.getWifiInfo().getBSSID());
    }
}
