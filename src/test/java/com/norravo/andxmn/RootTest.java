/*
 * Runs XmlDemoActivity's root helpers against the su found first on PATH, which records its input
 * in the file named by the SU_STUB_LOG environment variable. waitForSuLog polls that file because
 * the commands are written from background threads.
 */
package com.norravo.andxmn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Root helpers through the stand-in su, which surefire puts first on PATH. */
@RunWith(RobolectricTestRunner.class)
public class RootTest {
    /**
     * new File throws NullPointerException when SU_STUB_LOG is unset, so the class fails to
     * initialise without that variable.
     */
    static final File SU_LOG = new File(System.getenv("SU_STUB_LOG"));

    @Before
    public void clearLog() {
        SU_LOG.delete();
    }

    static String waitForSuLog(String text) throws Exception {
        // Polls every 20 ms for up to 5 s and returns the last content read even on timeout, so a
        // failed assertion shows what was logged.
        long end = System.currentTimeMillis() + 5000;
        String log = "";
        while (!log.contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            log = SU_LOG.exists() ? new String(Files.readAllBytes(SU_LOG.toPath()), "UTF-8") : "";
        }
        return log;
    }

    @Test
    public void runAsRootSendsCommandsAndExitAndEnds() throws Exception {
        assertTrue(XmlDemoActivity.isRootAvailable());
        Thread root = new XmlDemoActivity.RunAsRootThread(new String[]{"id", "ls /"});
        root.start();
        root.join(5000);
        assertFalse(root.isAlive());
        assertTrue(waitForSuLog("exit").contains("su \nid\nls /\nexit\n"));
    }

    @Test
    public void hideAndShowSystemUiSendTheirCommands() throws Exception {
        // A leftover value is put in sRet so the test can show that the kill command uses a
        // freshly read pid, not "stale".
        XmlDemoActivity.sRet = "stale";
        XmlDemoActivity.hideSystemUI();
        waitForSuLog("kill");
        String log = waitForSuLog("settings put global hide_systembar_on 1");
        assertTrue(log, log.contains("busybox pgrep systemui") && log.contains("kill") && !log.contains("kill stale"));
        XmlDemoActivity.showSystemUI();
        assertTrue(waitForSuLog("settings put global hide_systembar_on 0").contains("hide_systembar_on 0"));
    }
}
