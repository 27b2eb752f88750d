package com.norravo.andxmn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: puts rtcAppData into Robolectric's external storage and starts the kiosk as a
 * device does once the user has granted the storage permissions.
 */
final class Kiosk {
    private Kiosk() {
    }

    static File data() {
        return new File(Environment.getExternalStorageDirectory(), "rtcAppData");
    }

    /** Writes text to rtcAppData/&lt;path&gt;, making its folders. */
    static void write(String path, String text) throws IOException {
        File f = new File(data(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /** Copies the example's placeholder PNG to rtcAppData/&lt;path&gt;. */
    static File image(String path) throws IOException {
        File f = new File(data(), path);
        f.getParentFile().mkdirs();
        Files.copy(new File("examples/rtcAppData/manifest/images/attractor.png").toPath(), f.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /** rtc.ini naming manifest.xml, and that manifest with the given Loops. */
    static void manifest(String ini, String loops) throws IOException {
        write("rtc.ini", "manifest=manifest.xml\niniVolume=8\n" + ini);
        write("manifest/manifest.xml", "<Manifest>" + loops + "</Manifest>");
    }

    static String loop(String name, String count, String end, String attrs, String body) {
        return "<Loop Name=\"" + name + "\" Count=\"" + count + "\" LoopIndex=\"0\" EndAction=\"" + end
                + "\" " + attrs + ">" + body + "</Loop>";
    }

    static String touchPoint(String name, int x, int y, int width, int height, String target) {
        return "<TouchPoint Name=\"" + name + "\" X=\"" + x + "\" Y=\"" + y + "\" Width=\"" + width
                + "\" Height=\"" + height + "\" TargetNode=\"" + target + "\"/>";
    }

    /** Sends a MotionEvent at screen pixels (x, y) to the view, as the device's touch screen does. */
    static void touch(View view, int action, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at manifest coordinates (the 4096 x 4096 space). */
    static void tap(XmlDemoActivity a, int x, int y) {
        float px = x * a.iCurrentScreenWidth / 4096f;
        float py = y * a.iCurrentScreenHeight / 4096f;
        touch(a.imageView, MotionEvent.ACTION_DOWN, 0, px, py);
        touch(a.imageView, MotionEvent.ACTION_UP, 50, px, py);
    }

    static void copy(File from, File to) throws IOException {
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static ActivityController<XmlDemoActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XmlDemoActivity.logFile = null;
        ActivityController<XmlDemoActivity> controller = Robolectric.buildActivity(XmlDemoActivity.class).setup();
        waitLoaded(controller.get());
        return controller;
    }

    /** Runs the main looper until the manifest parse has reached onPostExecute. */
    static void waitLoaded(XmlDemoActivity activity) {
        long end = System.currentTimeMillis() + 10000;
        while (!activity.bAppFileProcessed && System.currentTimeMillis() < end) {
            idle(10);
        }
        if (!activity.bAppFileProcessed) {
            throw new AssertionError("manifest not loaded");
        }
    }

    /** Lets real time pass for background threads, then runs what they posted to the UI thread. */
    static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the screen shows: the Loop's name, the visible view and its file or URL. */
    static String screen(XmlDemoActivity a) {
        String loop = "Loop: " + a.nodes[a.currNode].sName + "\n";
        if (a.webView.getVisibility() == View.VISIBLE) {
            return loop + "web view: " + shadowOf(a.webView).getLastLoadedUrl();
        }
        if (a.videoView.getVisibility() == View.VISIBLE) {
            return loop + "video view: " + shadowOf(a.videoView).getVideoURIString();
        }
        BitmapDrawable d = (BitmapDrawable) a.imageView.getDrawable();
        return loop + "image view: " + (d == null ? "none" : shadowOf(d.getBitmap()).getCreatedFromPath());
    }
}
