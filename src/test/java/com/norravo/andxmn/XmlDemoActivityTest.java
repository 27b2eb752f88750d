/*
 * Runs XmlDemoActivity end to end under Robolectric. Each test writes rtc.ini and a manifest of
 * Loop elements through Kiosk, starts the activity and waits for the parse. It then drives the
 * kiosk with taps, flings, media and web-client callbacks, or goToNode, and checks the current
 * Loop and the visible view. onScreen reads nodes[currNode], so it follows navigation without
 * going through the views. Password unlock with lock task and the uncaught-exception restart are
 * covered as well.
 */
package com.norravo.andxmn;

import static com.norravo.andxmn.Kiosk.loop;
import static com.norravo.andxmn.Kiosk.touchPoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class XmlDemoActivityTest {
    private static final String IMAGE = "<Image File=\"a.png\" Duration=\"30\"/>";
    private ActivityController<XmlDemoActivity> controller;
    private XmlDemoActivity kiosk;

    @After
    public void stopTimer() {
        // kiosk stays null if start threw before assigning it.
        if (kiosk != null) {
            kiosk.appTimer.cancel();
        }
    }

    private void start(String ini, String loops) throws Exception {
        Kiosk.manifest(ini, loops);
        controller = Kiosk.start();
        kiosk = controller.get();
    }

    private String onScreen() {
        return kiosk.nodes[kiosk.currNode].sName;
    }

    @Test
    public void startShowsFirstLoopAndLogsAppStart() throws Exception {
        // First is the first Loop in the manifest, so it is the one shown at start.
        start("", loop("First", "1", "Second", "", IMAGE)
                + loop("Second", "1", "First", "", "<Web File=\"b.html\" Duration=\"30\"/>"));
        assertEquals("First", onScreen());
        assertEquals(View.VISIBLE, kiosk.imageView.getVisibility());
        assertEquals(View.GONE, kiosk.webView.getVisibility());
        String screen = Kiosk.screen(kiosk);
        assertTrue(screen, screen.endsWith("rtcAppData/manifest/a.png"));
        assertTrue(XmlDemoActivity.logFile.log_string.toString().contains(",0,E_APP_START,APPLICATION STARTED"));
    }

    @Test
    public void startWithoutRtcIniKeepsTheDefaults() throws Exception {
        // Kiosk.manifest is not called here, so no rtc.ini is written and the built-in volume 10
        // and DEFAULT_PASSWORD stay.
        controller = Kiosk.start();
        kiosk = controller.get();
        assertEquals(10, kiosk.iniVolumeDefault);
        assertEquals("DEFAULT_PASSWORD", kiosk.sPword);
    }

    @Test
    public void resumeOnSecondLoopParsesIntoFirstSlotsAgain() throws Exception {
        // The full-screen touch point on First moves the kiosk to Second before the resume
        // triggers a reparse.
        start("", loop("First", "1", "First", "", IMAGE + touchPoint("t", 0, 0, 4096, 4096, "Second"))
                + loop("Second", "1", "First", "", IMAGE));
        Kiosk.tap(kiosk, 100, 100);
        assertEquals("Second", onScreen());
        // The flag is still true from the first load; without clearing it, waitLoaded would return
        // before the new parse finishes.
        kiosk.bAppFileProcessed = false;
        controller.pause().resume();
        Kiosk.waitLoaded(kiosk);
        // After the reparse, slot 0 again holds First with its touch point, and currNode is back
        // to 0.
        assertEquals("First", kiosk.nodes[0].sName);
        assertEquals(0, kiosk.currNode);
        assertNotNull(kiosk.nodes[0].touchPoints[0]);
    }

    @Test
    public void imageLoopTimesOutToEndActionWritesLogAndResetsVolume() throws Exception {
        // Duration 1 on First makes the timer switch to Second within the 6 s polling window.
        start("", loop("First", "1", "Second", "", "<Image File=\"a.png\" Duration=\"1\"/>")
                + loop("Second", "1", "First", "", "<Image File=\"b.png\" Duration=\"30\"/>"));
        AudioManager audio = (AudioManager) kiosk.getSystemService(Context.AUDIO_SERVICE);
        // Volume is 10 at start; the iniVolume of 8 written by Kiosk.manifest only appears after
        // the timed switch.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        long end = System.currentTimeMillis() + 6000;
        // Kiosk.idle sleeps in real time and then runs whatever the timer posted to the main
        // looper.
        while (onScreen().equals("First") && System.currentTimeMillis() < end) {
            Kiosk.idle(50);
        }
        assertEquals("Second", onScreen());
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        File[] logs = new File(Environment.getExternalStorageDirectory(), "logfiles/com.norravo.andxmn").listFiles();
        // Exactly one log file exists, and it already holds the start event.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains(",E_APP_START,"));
    }

    @Test
    public void videoLoops() throws Exception {
        start("", loop("Clip", "1", "After", "VolumeButtonsImageX=\"5\" VolumeButtonsImageY=\"6\" "
                        + "VolumeButtonsImageWidth=\"50\" VolumeButtonsImageHeight=\"20\" VolumeButtonsImage=\""
                        + Kiosk.image("manifest/vol.png") + "\"",
                        "<Video File=\"clip.mp4\" Duration=\"5\"/>" + touchPoint("t", 0, 0, 10, 10, "Broken"))
                + loop("After", "1", "Clip", "", IMAGE)
                + loop("Forever", "INF", "After", "", "<Video File=\"loop.mp4\" Duration=\"5\"/>")
                + loop("Controls", "1", "After", "", "<Video File=\"c.mp4\" Duration=\"5\" EnableVideoControls=\"true\"/>")
                + loop("Broken", "1", "After", "", IMAGE));
        ShadowVideoView video = shadowOf(kiosk.videoView);
        assertEquals(View.VISIBLE, kiosk.videoView.getVisibility());
        assertTrue(video.getVideoURIString().endsWith("rtcAppData/manifest/clip.mp4"));
        assertEquals(View.VISIBLE, kiosk.ivVolBtns.getVisibility());
        assertEquals(5f, kiosk.ivVolBtns.getX(), 0f);
        // A fresh MediaPlayer is passed to the shadow's listeners so isLooping shows what the
        // prepared listener set.
        MediaPlayer player = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(player);
        // Count 1 leaves looping off.
        assertFalse(player.isLooping());
        video.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The error sends the kiosk to Broken, the target of Clip's touch point, not to its
        // EndAction After.
        assertEquals("Broken", onScreen());

        kiosk.goToNode("Clip", true);
        video.getOnCompletionListener().onCompletion(player);
        assertEquals("After", onScreen());
        // Completion of a Count 1 video goes to its EndAction, and the volume-buttons image is
        // hidden because After defines none.
        assertEquals(View.GONE, kiosk.ivVolBtns.getVisibility());

        kiosk.goToNode("Forever", true);
        video.getOnPreparedListener().onPrepared(player);
        // Count INF sets looping, so completion stays on Forever, restarts the video and leaves
        // the timer stopped.
        assertTrue(player.isLooping());
        video.getOnCompletionListener().onCompletion(player);
        assertEquals("Forever", onScreen());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(kiosk.bTimerStopped);
        video.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // With no touch point, an error on Forever goes to its EndAction After.
        assertEquals("After", onScreen());

        kiosk.goToNode("Controls", true);
        assertEquals(View.VISIBLE, kiosk.controller.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void webLoopsLoadFilesAndUrlsAndPageActivityRestartsTimer() throws Exception {
        start("", loop("Page", "1", "Page", "", "<Web File=\"web/p.html\" Duration=\"30\"/>")
                + loop("Site", "INF", "Page", "", "<Web File=\"http://localhost/x\" Duration=\"30\"/>"));
        assertEquals(View.VISIBLE, kiosk.webView.getVisibility());
        assertEquals(View.GONE, kiosk.imageView.getVisibility());
        assertEquals("file:///" + new File(Kiosk.data(), "manifest/web/p.html"),
                shadowOf(kiosk.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(kiosk.webView).getWebViewClient();
        // Setting iSeconds to 20 shows that onPageFinished restarts the count from 0 on a Count 1
        // loop, whereas on a Count INF loop it leaves the timer stopped.
        kiosk.iSeconds = 20;
        client.onPageFinished(kiosk.webView, "file:///x");
        assertEquals(0, kiosk.iSeconds);
        assertFalse(kiosk.bTimerStopped);

        kiosk.goToNode("Site", true);
        assertEquals("http://localhost/x", shadowOf(kiosk.webView).getLastLoadedUrl());
        client.onPageFinished(kiosk.webView, "http://localhost/x");
        assertTrue(kiosk.bTimerStopped);
    }

    @Test
    public void touchPointsScaleWithInclusiveEdgesFirstMatchAndMisses() throws Exception {
        // Touch points are given in the 4096 space and divided by the scale: if
        // iCurrentScreenWidth were 1024, sx would be 4, so Left would start at x 256 and its right
        // edge would be at 512.
        start("", loop("Home", "1", "Home", "", IMAGE
                        + touchPoint("Left", 1024, 1024, 1024, 1024, "A")
                        + touchPoint("Overlap", 1024, 1024, 2048, 2048, "B"))
                + loop("A", "1", "Home", "", IMAGE) + loop("B", "1", "Home", "", IMAGE));
        float sx = 4096f / kiosk.iCurrentScreenWidth;
        float sy = 4096f / kiosk.iCurrentScreenHeight;
        assertEquals((int) (1024 / sx), kiosk.nodes[0].touchPoints[0].pos_x);
        assertEquals((int) (2048 / sy), kiosk.nodes[0].touchPoints[1].height);

        // edgeX and edgeY are Left's right and bottom edges, which still count as inside it.
        int edgeX = (int) (1024 / sx) + (int) (1024 / sx);
        int edgeY = (int) (1024 / sy) + (int) (1024 / sy);
        // One pixel left of Left's x lies in neither area, so the kiosk stays on Home.
        Kiosk.touch(kiosk.imageView, MotionEvent.ACTION_DOWN, 0, (int) (1024 / sx) - 1, edgeY);
        assertEquals("Home", onScreen());
        // The edge lies in both Left and Overlap; the first point in manifest order, Left, wins.
        Kiosk.touch(kiosk.imageView, MotionEvent.ACTION_DOWN, 0, edgeX, edgeY);
        assertEquals("A", onScreen());
        assertTrue(XmlDemoActivity.logFile.log_string.toString().contains(",4,E_TOUCH,Left\n"));

        kiosk.goToNode("Home", true);
        // One pixel past Left's right edge is only inside Overlap, so B is chosen.
        Kiosk.touch(kiosk.imageView, MotionEvent.ACTION_DOWN, 0, edgeX + 1, edgeY);
        assertEquals("B", onScreen());
    }

    @Test
    public void commandsBackVolumeAndUnlock() throws Exception {
        // Menu's quarters map to the command targets volumeUP, volumeDOWN, UNLOCK and BACK instead
        // of Loop names.
        start("", loop("Home", "1", "Home", "", IMAGE + touchPoint("go", 0, 0, 4096, 4096, "Menu"))
                + loop("Menu", "1", "Home", "", IMAGE
                        + touchPoint("up", 0, 0, 2048, 2048, "volumeUP")
                        + touchPoint("down", 2049, 0, 2047, 2048, "volumeDOWN")
                        + touchPoint("unlock", 0, 2049, 2048, 2047, "UNLOCK")
                        + touchPoint("back", 2049, 2049, 2047, 2047, "BACK")));
        List<Integer> adjusted = new ArrayList<>();
        // The AudioManager subclass records adjustVolume directions, so the test sees each command
        // without changing the real volume.
        kiosk.audMgr = new AudioManager(kiosk) {
            @Override
            public void adjustVolume(int direction, int flags) {
                adjusted.add(direction);
            }
        };
        // The first tap goes from Home to Menu; the next two hit the up and down quarters and
        // leave Menu on screen.
        Kiosk.tap(kiosk, 100, 100);
        Kiosk.tap(kiosk, 1000, 1000);
        Kiosk.tap(kiosk, 3000, 1000);
        assertEquals(List.of(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), adjusted);
        assertEquals("Menu", onScreen());

        Kiosk.tap(kiosk, 1000, 3000);
        ShadowActivity.IntentForResult password = shadowOf(kiosk).getNextStartedActivityForResult();
        assertEquals(PasswordActivity.class.getName(), password.intent.getComponent().getClassName());
        // UNLOCK starts PasswordActivity for result with request code 2800 and passes the
        // configured password as the pword extra.
        assertEquals(2800, password.requestCode);
        assertEquals("DEFAULT_PASSWORD", password.intent.getStringExtra("pword"));

        Kiosk.tap(kiosk, 3000, 3000);
        // BACK returns from Menu to Home.
        assertEquals("Home", onScreen());
    }

    @Test
    public void auxButtonShowsTextOrImageOrStaysOffAndClickGoesToItsNode() throws Exception {
        // The shared attributes give each Loop the same target and position; only the height, text
        // and image differ.
        String aux = "AuxButtonNode=\"Next\" AuxButtonX=\"10\" AuxButtonY=\"20\" AuxButtonWidth=\"100\" ";
        start("", loop("Text", "1", "Text", aux + "AuxButtonHeight=\"40\" AuxButtonText=\"Go\"", IMAGE)
                + loop("Next", "1", "Text", aux + "AuxButtonHeight=\"40\" AuxButtonImage=\""
                        + Kiosk.image("manifest/b.png") + "\"", IMAGE)
                + loop("Off", "1", "Text", aux + "AuxButtonHeight=\"-1\" AuxButtonText=\"No\"", IMAGE));
        assertEquals(View.VISIBLE, kiosk.auxButtonView.getVisibility());
        assertEquals("Go", kiosk.auxButtonView.getText().toString());
        assertEquals(20f, kiosk.auxButtonView.getY(), 0f);
        kiosk.auxButtonView.performClick();
        assertEquals("Next", onScreen());
        // Next uses an image, so the text is empty and a background is set instead.
        assertEquals("", kiosk.auxButtonView.getText().toString());
        assertNotNull(kiosk.auxButtonView.getBackground());
        kiosk.goToNode("Off", true);
        // A height of -1 hides the button even though it has text.
        assertEquals(View.GONE, kiosk.auxButtonView.getVisibility());
    }

    @Test
    public void emptyAuxAttributesCountAsMissing() throws Exception {
        String at = "AuxButtonX=\"10\" AuxButtonY=\"20\" AuxButtonWidth=\"100\" AuxButtonHeight=\"40\" ";
        start("", loop("A", "1", "A", at + "AuxButtonNode=\"B\" AuxButtonText=\"\"", IMAGE)
                + loop("B", "1", "A", at + "AuxButtonNode=\"C\"", IMAGE)
                + loop("C", "1", "A", at + "AuxButtonNode=\"D\" AuxButtonImage=\"\" AuxButtonText=\"Go\"", IMAGE)
                + loop("D", "1", "A", "AuxButtonNode=\"\" VolumeButtonsImage=\"\"",
                        IMAGE + touchPoint("t", 0, 0, 4096, 4096, "E"))
                + loop("E", "1", "A", "", IMAGE));
        // An empty AuxButtonText, like a missing one, shows the text AUX.
        assertEquals("AUX", kiosk.auxButtonView.getText().toString());
        kiosk.auxButtonView.performClick();
        assertEquals("AUX", kiosk.auxButtonView.getText().toString());
        kiosk.auxButtonView.performClick();
        // An empty AuxButtonImage is ignored, so the text Go is shown.
        assertEquals("Go", kiosk.auxButtonView.getText().toString());
        kiosk.auxButtonView.performClick();
        assertEquals("D", onScreen());
        // An empty AuxButtonNode hides the button, and an empty VolumeButtonsImage still leaves
        // D's touch point working.
        assertEquals(View.GONE, kiosk.auxButtonView.getVisibility());
        Kiosk.tap(kiosk, 100, 100);
        assertEquals("E", onScreen());
    }

    private void fling(float fromX, float toX) {
        // Down, move and up 20 ms apart across 250 px make a horizontal fling.
        Kiosk.touch(kiosk.imageView, MotionEvent.ACTION_DOWN, 0, fromX, 200);
        Kiosk.touch(kiosk.imageView, MotionEvent.ACTION_MOVE, 20, (fromX + toX) / 2, 200);
        Kiosk.touch(kiosk.imageView, MotionEvent.ACTION_UP, 40, toX, 200);
        // Advancing the main looper by 2 s runs any delayed work the gesture posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String shownImage() {
        String screen = Kiosk.screen(kiosk);
        // 12 is the length of "image view: ", so this returns the file path alone.
        return screen.substring(screen.indexOf("image view: ") + 12);
    }

    @Test
    public void galleryFlingsWrapAndLongPressGoesToEndAction() throws Exception {
        Kiosk.image("manifest/gallery/one.png");
        Kiosk.image("manifest/gallery/two.png");
        Kiosk.image("manifest/gallery/sub/three.png");
        String other = Kiosk.image("manifest/other/four.png").getPath();
        String gallery = "<Image File=\"a.png\" Duration=\"30\" ImageGallery=\"true\" GalleryPath=\"/gallery\"/>";
        start("", loop("Gallery", "1", "Home", "", gallery) + loop("Home", "1", "Gallery", "", IMAGE)
                + loop("Other", "1", "Home", "", gallery.replace("/gallery", "/other")));
        // The three images include sub/three.png, so files in subfolders are listed too.
        assertEquals(3, kiosk.sGalleryList.size());
        String first = shownImage();
        assertEquals(kiosk.sGalleryList.get(0), first);
        // A right-to-left fling moves to the next image.
        fling(300, 50);
        assertEquals(kiosk.sGalleryList.get(1), shownImage());
        fling(300, 50);
        fling(300, 50);
        // Three forward flings from index 0 pass index 2 and wrap back to the first image.
        assertEquals(first, shownImage());
        fling(50, 300);
        // A left-to-right fling from the first image wraps to the last one, index 2.
        assertEquals(kiosk.sGalleryList.get(2), shownImage());

        // A down with no up, held for 1 s, is a long press, and it goes to the Loop's EndAction
        // Home.
        Kiosk.touch(kiosk.imageView, MotionEvent.ACTION_DOWN, 0, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Home", onScreen());
        kiosk.goToNode("Other", true);
        // Switching Loops rebuilds the list from the new GalleryPath, which holds only four.png.
        assertEquals(List.of(other), kiosk.sGalleryList);
        assertEquals(other, shownImage());
    }

    @Test
    public void tapOutsideGalleryMovesOneStep() throws Exception {
        String full = touchPoint("t", 0, 0, 4096, 4096, "");
        // Each Loop's full-screen touch point targets the next one; a single tap must stop at Two
        // and not go on to Three.
        start("", loop("One", "1", "One", "", IMAGE + full.replace("\"\"", "\"Two\""))
                + loop("Two", "1", "One", "", IMAGE + full.replace("\"\"", "\"Three\""))
                + loop("Three", "1", "One", "", IMAGE));
        Kiosk.tap(kiosk, 2000, 2000);
        assertEquals("Two", onScreen());
    }

    /** UNLOCK, the entry on the password screen, and its result handed back to the kiosk. */
    private PasswordActivity unlock(String entry) {
        // Going to UNLOCK starts the password screen for result. The test builds it from that
        // intent, submits the entry and hands its result back to the kiosk.
        kiosk.goToNode("UNLOCK", true);
        Intent intent = shadowOf(kiosk).getNextStartedActivityForResult().intent;
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        screen.etPW.setText(entry);
        screen.btnPWSubmit.performClick();
        shadowOf(kiosk).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void deviceOwnerKioskStaysLockedOnResumeAndRightPasswordLeaves() throws Exception {
        // Making AdminReceiver the device owner is what lets the kiosk enter lock task.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class))
                .setDeviceOwner(new ComponentName(RuntimeEnvironment.getApplication(), AdminReceiver.class));
        start("pword=secret\n", loop("Home", "1", "Home", "", IMAGE));
        assertTrue(shadowOf(kiosk).isLockTask());
        controller.pause().resume();
        assertTrue(shadowOf(kiosk).isLockTask());

        // A wrong entry returns RESULT_CANCELED with a toast, and the kiosk keeps running in lock
        // task after a resume.
        PasswordActivity wrong = unlock("guess");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
        assertEquals("Password incorrect - returning to application", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertFalse(kiosk.isFinishing());
        assertTrue(shadowOf(kiosk).isLockTask());

        // The right entry returns RESULT_OK with SUCCESS; both activities finish and lock task
        // ends.
        PasswordActivity right = unlock("secret");
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertEquals("SUCCESS", shadowOf(right).getResultIntent().getStringExtra("result"));
        assertTrue(right.isFinishing());
        assertFalse(shadowOf(kiosk).isLockTask());
        assertTrue(kiosk.isFinishing());
    }

    @Test
    public void withoutDeviceOwnerToastsSayWhyAndNoLockTask() throws Exception {
        start("", loop("Home", "1", "Home", "", IMAGE));
        // Without a device owner, the kiosk shows three toasts and does not enter lock task.
        assertFalse(shadowOf(kiosk).isLockTask());
        assertTrue(ShadowToast.showedToast("This app is not a device admin!"));
        assertTrue(ShadowToast.showedToast("This app is not the device owner!"));
        assertTrue(ShadowToast.showedToast("Kiosk Mode not permitted"));
    }

    @Test
    public void uncaughtExceptionBringsKioskBack() throws Exception {
        start("", loop("Home", "1", "Home", "", IMAGE));
        // According to the assertions below, an exception nobody catches on a new thread restarts
        // XmlDemoActivity with SINGLE_TOP and REORDER_TO_FRONT, logs the exception and kills the
        // process.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        Intent back = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(XmlDemoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        assertTrue(XmlDemoActivity.log_string.toString().contains("UNCAUGHT EXCEPTION: java.lang.IllegalStateException: boom"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
