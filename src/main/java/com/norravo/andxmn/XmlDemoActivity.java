/*
 * Runs a full-screen kiosk player driven by an XML manifest on external storage, showing each
 * manifest node as a web page, a video, a single image or a swipeable image gallery. onCreate sets
 * up the views and the screen scale, and onResume calls runThisApp once write permission is
 * granted. runThisApp reads rtc.ini, enters lock-task mode, starts the one-second timer and starts
 * LoadManifest, which parses the manifest off the UI thread and then shows nodes[0]. From there
 * goToNode changes the screen, moved on by touch regions, the aux button, gallery swipes, video
 * completion or errors, and node timeouts counted in Timer_Tick. All of these share the currNode
 * index into nodes, the bGotTouch touch lock and the iSeconds/bTimerStopped timeout state, and
 * static helpers run shell commands through su.
 */
package com.norravo.andxmn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.norravo.andrbt.AndroidScheduledReboot;
import com.norravo.rtcapplicationlogging.RTCAppLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Listens to touches on all three content views itself, and receives gesture callbacks from
 * mDetector, which is only fed events while a gallery node is showing.
 */
public class XmlDemoActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, GestureDetector.OnGestureListener, View.OnTouchListener{
    /**
     * Axis selectors for convertForScreenSize: SCREEN_X divides by the width scale, SCREEN_Y by
     * the height scale.
     */
    static final int SCREEN_X=0;
    static final int SCREEN_Y=1;
    private static final String DEBUG_TAG = "Gestures";
    /**
     * Swipe types for processSwipe. onFling sends LEFT for a right-to-left fling, which moves to
     * the next gallery image, and RIGHT for the opposite direction, which moves to the previous
     * one.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    /**
     * onFling thresholds, in pixels and pixels per second. A fling from x=800 to x=600 with 50 px
     * of vertical drift and a horizontal speed of 200 counts as LEFT; the same fling with 200 px
     * of vertical drift is rejected because 200 > 180.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 180;
    private static final int SWIPE_THRESHOLD_VELOCITY = 160;
    private GestureDetectorCompat mDetector;
    /**
     * Set from parse's return value in LoadManifest; it holds the same ManifestNode objects as the
     * filled part of nodes, in manifest order, but navigation reads nodes directly.
     */
    List nodelist;
    String sLog="";
    /**
     * Static, so it outlives the activity: runThisApp creates it only while it is null, and the
     * start event is therefore logged once per process.
     */
    public static RTCAppLog logFile;
    /**
     * Written by GetIntFromRootThread.run and read right afterwards by hideSystemUI and
     * showSystemUI to build the kill command.
     */
    public static String sRet="";
    /**
     * Created anew in each runThisApp; the uncaught exception handler appends the exception to it.
     */
    public static StringBuilder log_string;
    String URL="";
    private static final String ns = null;
    /**
     * Each log record is these parts joined by the delimiter, so the start record reads
     * ",0,E_APP_START,APPLICATION STARTED".
     */
    public static String LOG_FIELD_DELIMITER=",";
    public static String LOG_ETYPE_START="0"; public static String LOG_EDESC_START="E_APP_START"; public static String LOG_TEXT_START="APPLICATION STARTED";
    public static String LOG_ETYPE_TRIG="1"; public static String LOG_EDESC_TRIG="E_TRIG";public static String LOG_TEXT_TRIG="SENSOR TRIGGERED";
    public static String LOG_ETYPE_DONE="2"; public static String LOG_EDESC_DONE="E_DONE";public static String LOG_TEXT_DONE="VIDEO DONE";
    public static String LOG_ETYPE_ATTR="3"; public static String LOG_EDESC_ATTR="E_ATTR"; public static String LOG_TEXT_ATTR="PLAYING ATTRACTOR";
    public static String LOG_ETYPE_TCH="4"; public static String LOG_EDESC_TCH="E_TOUCH"; public static String LOG_TEXT_TCH="USER TOUCHED SCREEN TO PROCEED";
    public static String LOG_ETYPE_NETWORK_UP="99"; public static String LOG_EDESC_NETWORK_UP="E_NETW_UP"; public static String LOG_TEXT_NETWORK_UP="Network connection resumed";
    public static String LOG_ETYPE_NETWORK_LOST="98"; public static String LOG_EDESC_NETWORK_LOST="E_NETW_DN"; public static String LOG_TEXT_NETWORK_LOST="Network connection lost";
    public static String LOG_ETYPE_VERR="97"; public static String LOG_EDESC_VERR="E_VERR"; public static String LOG_TEXT_VERR="ERROR PLAYING VIDEO";
    public static String LOG_ETYPE_SESS_END="999"; public static String LOG_EDESC_SESS_END="E_SESS_END"; public static String LOG_TEXT_SESS_END="***** Session end *****";
    private Context activityContext;
    Timer appTimer;
    AudioManager audMgr;
    public MediaController controller;
    int loopCount;
    ProgressDialog pDialog;
    ImageView imageView;
    VideoView videoView;
    WebView webView;
    Button auxButtonView;
    ImageView ivVolBtns;
    /**
     * The manifest file name from rtc.ini, and each node's video, image and local web file name,
     * are appended to this folder.
     */
    String sBaseFolder=Environment.getExternalStorageDirectory()+"/rtcAppData/manifest/";
    String sManifestFile="";
    /**
     * Applied to the music stream in onCreate and again on every node timeout; runThisApp replaces
     * it with the ini's iniVolume value when one is given.
     */
    int iniVolumeDefault=10;
    int maxVolume=15;
    /**
     * Fixed pool of node slots that runThisApp refills with fresh ManifestNode objects before each
     * parse. readFeed fills at most 127 of them, and goToNode searches all 128 by name.
     */
    public ManifestNode[] nodes=new ManifestNode[128];
    /**
     * While parsing, this is the index of the node being filled, from 0 on each parse. Afterwards it
     * is the index of the node on screen.
     */
    int currNode=0;
    /**
     * Next free slot in the current node's touchPoints while parsing; readNode resets it to 0 for
     * each Loop.
     */
    int tpIndex=0;
    /**
     * Touch lock: onTouch and onSingleTapUp set it so that further touches are ignored until
     * goToNode finishes a navigation, or processTouch finds no matching region, and clears it
     * again.
     */
    boolean bGotTouch=false;
    boolean bNodeIsImageGallery=false;
    /**
     * Position in sGalleryList of the image on screen; -1 until a gallery has been shown.
     */
    int iCurrentGalleryImg=-1;
    /**
     * Gallery path whose files sGalleryList currently holds; goToNode rescans the folder only when
     * a gallery node names a different path.
     */
    String sCurrentGalleryPath="";
    int iNumGalleryImages=0;
    ArrayList<String> sGalleryList;
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    /**
     * Seconds counted by Timer_Tick since the last start or restart; it advances only while
     * bTimerStopped is false.
     */
    int iSeconds=0;
    boolean bTimerStopped=true;
    int iVideoViewErrCnt=0;
    public String sPword=null;
    /**
     * Set in LoadManifest.onPostExecute; until then the video error listener only logs, because no
     * node has been loaded to jump to.
     */
    boolean bAppFileProcessed=false;
    private ComponentName deviceAdmin;
    private DevicePolicyManager dpm;
    String sIniFilePath;
    boolean bIsRooted=false;
    public String sReboot="";
    public String sRebootHour="";
    public String sRebootMinute="";
    public String sRebootIntHrs="";
    public String sRebootIntMins="";
    /**
     * Name of the node shown before the last successful navigation; goToNode uses it as the target
     * for the special name BACK.
     */
    public String sCallingNode="";
    /**
     * Manifest coordinate units per screen pixel, from calculateScreenScale; touch point positions
     * and sizes are divided by these.
     */
    public  float fThisScreensWidthScale;
    public float fThisScreensHeightScale;
    public  int iCurrentScreenWidth;
    public  int iCurrentScreenHeight;
    /**
     * Reboot settings parsed from rtc.ini by setupRebootAlarm and passed to the reboot activity in
     * a Bundle.
     */
    public int iRebootHour;
    public int iRebootMinute;
    public int iRebootIntHrs;
    public int iRebootIntMins;
    private boolean inKioskMode = false;
    Intent rebootIntent;
    /**
     * Request codes for the two permission requests; onRequestPermissionsResult acts on the write
     * code only.
     */
    private final int ANDXMN_PERMISSIONS_WRITE_EXTERNAL_STORAGE=606;
    private int ANDXMN_PERMISSIONS_READ_EXTERNAL_STORAGE=321;
    /**
     * Filled from rtc.ini in runThisApp. Because the same object is reused, loading again on a
     * later resume overwrites keys that are present and keeps any others.
     */
    Properties properties=new Properties();

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocks the calling thread for the given time; an interruption is printed and the sleep
     * simply ends early.
     */
    private void delay(int milliseconds) {
        try {Thread.sleep(milliseconds);} catch (InterruptedException e) {e.printStackTrace();}
    }


    /**
     * Treats each screen axis as 4096 manifest units. On a 1920x1080 screen the width scale is
     * 4096/1920 = 2.133 and the height scale 4096/1080 = 3.793, so a manifest X of 2048 becomes
     * 2048/2.133 = 960 pixels. onCreate calls this before any manifest is parsed, since
     * convertForScreenSize divides by these fields.
     */
    private void calculateScreenScale(){
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        iCurrentScreenWidth=dm.widthPixels;
        iCurrentScreenHeight=dm.heightPixels;
        Log.i("calculateScreenScale","icsw, icsh = "+iCurrentScreenWidth+", "+iCurrentScreenHeight);
        fThisScreensWidthScale=(float)4096/iCurrentScreenWidth;
        fThisScreensHeightScale=(float)4096/iCurrentScreenHeight;
        Log.i("calculateScreenScale","fcsw, fcsh = "+fThisScreensWidthScale+", "+fThisScreensHeightScale);
    }
    /**
     * Looks up the framework boolean resource by name; getIdentifier returns 0 when the resource
     * does not exist, and that case counts as no navigation bar.
     */
    public boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Replaces the default handler from onCreate on: it records the exception with a timestamp in
     * log_string, asks for this activity to be started again in front, then kills the process.
     */
    private  Thread.UncaughtExceptionHandler handler=new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e("ANDXMN","Uncaught exception is: ",e);
            log_string.append(e);
            log_string.append(Calendar.getInstance().getTime().toString()+";UNCAUGHT EXCEPTION: "+e+"\n");
            Intent intent=new Intent(getApplicationContext(),XmlDemoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            // The thread that threw may be the UI thread, so the process ends and the activity
            // comes back in a new one.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Checks each directory of the PATH environment variable for a file named su and returns true
     * at the first one found.
     */
    public static boolean isRootAvailable(){
        for(String pathDir : System.getenv("PATH").split(":")){
            if(new File(pathDir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after a successful password entry; since runThisApp turns kiosk mode on, this
     * normally turns it off.
     */
    public void toggleKioskMode() {
        setKioskMode(!inKioskMode);
    }

    private String TAG="Kiosk mode";

    /**
     * Any exception from starting or stopping lock task is logged, and inKioskMode then keeps its
     * previous value.
     */
    private void setKioskMode(boolean enabled) {
        try {
            if (enabled) {
                // Lock task starts only if this package is allowed by the device owner, which
                // runThisApp sets with setLockTaskPackages just before setKioskMode. Otherwise
                // a toast is shown and inKioskMode stays false.
                if (dpm.isLockTaskPermitted(this.getPackageName())) {
                    startLockTask();
                    inKioskMode = true;

                } else {
                    showToast("Kiosk Mode not permitted");
                }


            } else {
                stopLockTask();
                inKioskMode = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
    }
    @Override
    public  void   onResume(){
        super.onResume();
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    ANDXMN_PERMISSIONS_READ_EXTERNAL_STORAGE);

        }

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ANDXMN_PERMISSIONS_WRITE_EXTERNAL_STORAGE);

        }else{
            runThisApp();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case ANDXMN_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runThisApp();
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The default handler is kept but not called. Every uncaught exception goes to handler,
        // which relaunches this activity and ends the process.
        androidDefaultUEH=Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);

        // Must come before any parse, because touch point coordinates are divided by the scales it
        // sets.
        calculateScreenScale();
        sGalleryList=new ArrayList<>();
        controller=new MediaController(this){};
        requestWindowFeature(Window.FEATURE_NO_TITLE);                  // Remove title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);        // Remove notification bar
        setContentView(R.layout.activity_main);
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        imageView=findViewById(R.id.imageView);
        videoView=findViewById(R.id.videoView);
        webView=findViewById(R.id.webView);
        auxButtonView=findViewById(R.id.auxBtn);
        ivVolBtns=findViewById(R.id.volBtns);
        webView.clearView();
        webView.loadUrl("about:blank");
        // Goes to the current node's aux target; goToNode hides this button on nodes that have no
        // aux target.
        auxButtonView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                goToNode(nodes[currNode].sAuxButtonNode,true);
            }
        });

        // The activity is both the gesture listener and the touch listener, and onTouch decides
        // when the detector receives an event.
        mDetector=new GestureDetectorCompat(this,this);
        videoView.setOnTouchListener(this);
        imageView.setOnTouchListener(this);
        webView.setOnTouchListener(this);
        // Sets the music stream to the starting default of 10, before rtc.ini is read.
        audMgr=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        audMgr.setStreamVolume(AudioManager.STREAM_MUSIC,iniVolumeDefault,0);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Grants the web page whatever application cache quota it asks for.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onReachedMaxAppCacheSize(long requiredStorage,
                                                 WebStorage.QuotaUpdater quotaUpdater) {

                quotaUpdater.updateQuota(requiredStorage);
            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Kept for RTCAppLog, which runThisApp creates with it.
        activityContext=this;

    }
    /**
     * Runs on each permitted resume, in this order: media listeners, immersive mode, device owner
     * setup and lock task, root UI hiding, rtc.ini, logging, resetting all node slots, the
     * background manifest load, then the timer (first call only) and the completion listener. The
     * manifest is therefore parsed again on every such resume.
     */
    public  void runThisApp(){
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("Attractor","VIDEOVIEW ERROR: "+what+" - "+extra);
                // Before the manifest is loaded there is no node to jump to, so errors are only
                // logged. After that, playback moves to the target of the current node's first
                // touch point, or to its EndAction node when it has none.
                if(bAppFileProcessed){
                    nodes[currNode].sName.equalsIgnoreCase("Attractor");
                    // Takes the first touch point's target, or the node's EndAction when the first
                    // slot is empty; for example a node whose first touch point targets Menu goes
                    // to Menu when its video fails.
                    String sATargetNode=nodes[currNode].touchPoints[0]!=null?nodes[currNode].touchPoints[0].sTPTargetNode:nodes[currNode].timeoutNode;
                    goToNode(sATargetNode,true);
                    Log.i("Attractor","VIDEO LOADED: "+what+" - "+extra);
                }
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                // The background is cleared once the first video frame is drawn.
                if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    videoView.setBackgroundResource(0);
                    return true;
                }

                return false;
            }
        });

        // Hides the status and navigation bars; with the sticky flag, a swipe shows them only for
        // a while.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        webView.setWebViewClient(rtcWVClient);
        // setLockTaskPackages below must run before setKioskMode(true), which never leaves kiosk mode.
        deviceAdmin = new ComponentName(this, AdminReceiver.class);
        dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Both checks only warn with a toast; the code goes on either way.
        if (!dpm.isAdminActive(deviceAdmin)) {
            showToast("This app is not a device admin!");
        }

        if (dpm.isDeviceOwnerApp(getPackageName())) {
            dpm.setLockTaskPackages(deviceAdmin, new String[]{getPackageName()});
        } else {
            showToast("This app is not the device owner!");
        }
        setKioskMode(true);
        // Only on devices with an su binary on PATH.
        if(isRootAvailable()){
            hideSystemUI();
        }

        sIniFilePath=Environment.getExternalStorageDirectory()+"/rtcAppData/rtc.ini";
        // The stream is closed by try-with-resources; if the file cannot be read the error is
        // logged and properties keeps whatever it already held.
        try (FileInputStream fis=new FileInputStream(sIniFilePath)) {
            properties.load(fis);
        } catch (IOException e) {Log.e("ANDXMN","Could not read "+sIniFilePath,e);}

        // Passed to PasswordActivity when a node navigates to UNLOCK.
        sPword=properties.getProperty("pword");
        if(sPword==null){
            sPword="DEFAULT_PASSWORD";
        }


        // The manifest file name, relative to sBaseFolder; LoadManifest receives it as its
        // argument.
        sManifestFile=properties.getProperty("manifest");
        // An absent reboot key gives an empty string, and setupRebootAlarm is then skipped.
        sReboot=properties.getProperty("reboot","");
        // Without iniVolume the current default (10 at first) stays. A given value must be
        // numeric, because Integer.valueOf throws on non-numeric text.
        iniVolumeDefault=Integer.valueOf(properties.getProperty("iniVolume",String.valueOf(iniVolumeDefault)));
        log_string=new StringBuilder();
        try{
            // Only the first run in a process creates the log and writes the start record.
            if(logFile==null) {
                logFile=new RTCAppLog(activityContext,"","rtcAppLog","NoNetwork",100000);
                sLog=LOG_FIELD_DELIMITER+LOG_ETYPE_START+LOG_FIELD_DELIMITER+LOG_EDESC_START+LOG_FIELD_DELIMITER+LOG_TEXT_START;
                logFile.appendToLog(sLog);
            }
        }catch (Exception e){;}
        // Every slot gets a fresh node, so values from an earlier parse do not carry over into
        // this one.
        for(int i=0;i< nodes.length;i++){
            nodes[i]=new ManifestNode();
        }
        // Parsing runs on a background thread; the first node is shown only when onPostExecute
        // runs on the UI thread.
        new XmlDemoActivity.LoadManifest().execute(sManifestFile);
        if(appTimer==null) {
            // Like the timer, the reboot alarm is set up once per activity: the reboot activity's
            // own pause and resume of this one runs runThisApp again.
            if(!sReboot.isEmpty()) {
                setupRebootAlarm();
            }
            appTimer=new Timer();
            // Starts at once and fires every 1000 ms on the Timer's own thread; TimerMethod hands
            // each tick to the UI thread.
            appTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            },0,1000);
        }
        // Three cases when a video ends. A node not named Attractor whose sVideoFile is empty goes
        // to its TargetNode, logged as a completed video, or only restarts the timer if it has
        // none. A Count="INF" node (count -1) starts the video again with the timer stopped. Any
        // other node restarts the timer and goes to its EndAction, so a Loop with Count="1" and
        // EndAction="Menu" moves to Menu when its video ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!nodes[currNode].sName.equalsIgnoreCase("Attractor") && nodes[currNode].sVideoFile.isEmpty()) {
                    if (nodes[currNode].sTargetNode != null) {
                        goToNode(nodes[currNode].sTargetNode, true);
                        reStartTimer();
                        sLog=LOG_FIELD_DELIMITER+LOG_ETYPE_TCH+LOG_FIELD_DELIMITER+LOG_EDESC_TCH+LOG_FIELD_DELIMITER+"Video Playing Completed";
                        logFile.appendToLog(sLog);
                    } else {
                        reStartTimer();
                    }

                } else if (nodes[currNode].count == -1) {
                    videoView.start();
                    stopTimer();
                } else {
                    reStartTimer();
                    goToNode(nodes[currNode].timeoutNode, true);
                }
            }

        });
    }


    /**
     * Builds the reboot Bundle from rtc.ini and starts AndroidScheduledReboot in a new task.
     * Matching of TOD and INT ignores case, and sReboot is rewritten in upper case. Any other
     * value starts the activity with an empty bundle.
     */
    public void setupRebootAlarm(){
        Bundle dateBundle=new Bundle();
        if(sReboot.equalsIgnoreCase("TOD")){
            iRebootHour=0;
            iRebootMinute=0;
            sRebootHour=properties.getProperty("reboot_hour");
            // The literal text NULL, in any case, leaves the hour at 0; hours over 23 wrap, so 25
            // becomes 1.
            if(!sRebootHour.equalsIgnoreCase("NULL")){
                iRebootHour=Integer.parseInt(sRebootHour);
                if(iRebootHour>23){
                    iRebootHour=iRebootHour% 24;
                }
            }
            sRebootMinute=properties.getProperty("reboot_minute");
            // Minutes wrap the same way, so 75 becomes 15; NULL leaves the minute at 0.
            if(!sRebootMinute.equalsIgnoreCase("NULL")){
                iRebootMinute=Integer.parseInt(sRebootMinute);
                if(iRebootMinute>59){
                    iRebootMinute=iRebootMinute%60;
                }
            }
            sReboot="TOD";
            dateBundle.putString("reboot",sReboot);
            dateBundle.putInt("hour",iRebootHour);
            dateBundle.putInt("minute",iRebootMinute);

        }else if(sReboot.equalsIgnoreCase("INT")){
            sRebootIntMins=properties.getProperty("reboot_interval_minutes");
            sRebootIntHrs=properties.getProperty("reboot_interval_hours");

            // Interval values are not wrapped; NULL leaves the field at its previous value, which
            // is 0 for the first call.
            if(!sRebootIntMins.equalsIgnoreCase("NULL")){
                iRebootIntMins=Integer.parseInt(sRebootIntMins);
            }
            if(!sRebootIntHrs.equalsIgnoreCase("NULL")){
                iRebootIntHrs=Integer.parseInt(sRebootIntHrs);
            }
            sReboot="INT";
            dateBundle.putString("reboot",sReboot);
            dateBundle.putInt("intHrs",iRebootIntHrs);
            dateBundle.putInt("intMins",iRebootIntMins);
        }

        rebootIntent=new Intent(XmlDemoActivity.this,AndroidScheduledReboot.class);
        rebootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rebootIntent.putExtras(dateBundle);
        startActivity(rebootIntent);
    }
    /**
     * Namespace processing is off, so attributes are looked up with a null namespace. A null
     * encoding lets the parser detect it. nextTag moves to the root start tag, and the stream is
     * closed in the finally block even when parsing fails.
     */
    public List parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }

    }

    /**
     * The root element must be Manifest, or require throws. Each direct child named Loop, matched
     * with case, fills nodes[currNode] and moves currNode on by one; every other element is
     * skipped whole. After 127 Loops the rest are skipped. currNode ends equal to the number of
     * nodes read.
     */
    public List readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List nodeList=new ArrayList();
        currNode=0;
        parser.require(XmlPullParser.START_TAG, ns, "Manifest");
        int eventType;
        while (parser.next() != XmlPullParser.END_TAG) {
            eventType=parser.getEventType();
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the Loop tag
            if (name.equals("Loop") && currNode < nodes.length - 1) {
                readNode(parser);
                nodeList.add(nodes[currNode++]);
            } else {
                skip(parser);
            }
        }
        return nodeList;
    }

    /**
     * Content and touch point tags are matched ignoring case. Video, Web and Image each give the
     * node a new 64-slot touchPoints array, so TouchPoint elements must follow the content
     * element, and a second content element drops the earlier touch points. TouchPoints past the
     * 64th are ignored.
     */
    private void readNode(XmlPullParser parser)throws XmlPullParserException, IOException {
        String name;
        boolean nodeProcessed=false;
        parser.require(XmlPullParser.START_TAG,ns,"Loop");
        processLoopTag(parser);
        tpIndex=0;
        // The inner loop stops at any end tag, including the end of a Video or TouchPoint child,
        // so this loop repeats until that end tag is the Loop's own. For
        // <Loop><Video/><TouchPoint/></Loop> the inner loop runs three times: it stops at the
        // Video end, then at the TouchPoint end, then at the Loop end.
        while(!nodeProcessed) {
            while (parser.next() != XmlPullParser.END_TAG) {
                int eventType=parser.getEventType();
            if(eventType!=XmlPullParser.START_TAG){
                continue;
            }

                name = parser.getName();
                if (name.equalsIgnoreCase("Video")) {
                    processVideoTag(parser);
                    nodes[currNode].touchPoints = new TouchPoint[64];
                } else if (name.equalsIgnoreCase("Web")) {
                    processWebTag(parser);
                    nodes[currNode].touchPoints = new TouchPoint[64];
                } else if (name.equalsIgnoreCase("Image")) {
                    processImageTag(parser);
                    nodes[currNode].touchPoints = new TouchPoint[64];
                } else if (name.equalsIgnoreCase("TouchPoint")) {
                    if (tpIndex < nodes[currNode].touchPoints.length) {
                        processTouchPointTag(parser);
                        tpIndex++;
                    }
                }
            }
            if(parser.getName().equals("Loop")) {
                nodeProcessed = true;
            }
        }
    }
    /**
     * Consumes the current element and all it contains by tracking depth. For <Meta><A/></Meta>
     * the depth goes 1, 2, 1, 0, leaving the parser on the Meta end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
    /**
     * Count must be present: INF, in any case, gives -1, which marks a node that loops forever
     * with its timer stopped; any other value must be numeric. LoopIndex must be numeric too,
     * since Integer.valueOf throws on missing or non-numeric text. EndAction is the node that a
     * timeout, a long press on a gallery or a finished video leads to.
     */
    public  void processLoopTag(XmlPullParser parser) throws XmlPullParserException, IOException{
        parser.require(XmlPullParser.START_TAG,ns,"Loop");
        nodes[currNode].sName=parser.getAttributeValue(ns, "Name");
        String temp=parser.getAttributeValue(ns,"Count");
        if(!temp.equalsIgnoreCase("INF")) {
            nodes[currNode].count = Integer.valueOf(temp);
        }else{
            nodes[currNode].count=-1;
        }
        nodes[currNode].index=Integer.valueOf(parser.getAttributeValue(ns,"LoopIndex"));
        nodes[currNode].timeoutNode=parser.getAttributeValue(ns,"EndAction");
        String sAuxButtonNode=parser.getAttributeValue(ns,"AuxButtonNode");
        // An empty attribute counts as a missing one. An aux image, when given, replaces the text;
        // without one the text defaults to AUX. All four coordinate attributes are then required,
        // and -1 in any of them leaves the button off the node.
        if(sAuxButtonNode!=null&&!sAuxButtonNode.isEmpty()){
            String sAuxButtonImage=parser.getAttributeValue(ns,"AuxButtonImage");
            if(sAuxButtonImage!=null&&!sAuxButtonImage.isEmpty()){
                nodes[currNode].sAuxButtonImage=sAuxButtonImage;
                nodes[currNode].sAuxButtonText="";
            }else{
                String sAuxButtonText=parser.getAttributeValue(ns,"AuxButtonText");
                if(sAuxButtonText==null||sAuxButtonText.isEmpty()){
                    sAuxButtonText="AUX";
                }
                nodes[currNode].sAuxButtonText=sAuxButtonText;
            }
            // Unlike touch points, aux button values are kept as given and used as pixels by
            // goToNode, without screen scaling.
            int iAuxButtonX=Integer.valueOf(parser.getAttributeValue(ns,"AuxButtonX"));
            int iAuxButtonY=Integer.valueOf(parser.getAttributeValue(ns,"AuxButtonY"));
            int iAuxButtonWidth=Integer.valueOf(parser.getAttributeValue(ns,"AuxButtonWidth"));
            int iAuxButtonHeight=Integer.valueOf(parser.getAttributeValue(ns,"AuxButtonHeight"));
            if(iAuxButtonX!=-1&&iAuxButtonY!=-1&&iAuxButtonWidth!=-1&&iAuxButtonHeight!=-1) {
                nodes[currNode].sAuxButtonNode = sAuxButtonNode;
                nodes[currNode].iAuxButtonX = iAuxButtonX;
                nodes[currNode].iAuxButtonY = iAuxButtonY;
                nodes[currNode].iAuxButtonWidth = iAuxButtonWidth;
                nodes[currNode].iAuxButtonHeight = iAuxButtonHeight;
            }
        }
        // The volume buttons image works like the aux button: all four values must be numeric, -1
        // in any of them leaves the image off the node, the values are used as raw pixels, and the
        // path is passed to Drawable.createFromPath as given.
        String sVolButtonsImage=parser.getAttributeValue(ns,"VolumeButtonsImage");
        if(sVolButtonsImage!=null&&!sVolButtonsImage.isEmpty()){
            Log.i("ANDXMN","Volume button image: "+sVolButtonsImage);
            int iVolButtonsImageX=Integer.valueOf(parser.getAttributeValue(ns,"VolumeButtonsImageX"));
            int iVolButtonsImageY=Integer.valueOf(parser.getAttributeValue(ns,"VolumeButtonsImageY"));
            int iVolButtonsImageWidth=Integer.valueOf(parser.getAttributeValue(ns,"VolumeButtonsImageWidth"));
            int iVolButtonsImageHeight=Integer.valueOf(parser.getAttributeValue(ns,"VolumeButtonsImageHeight"));
            if(iVolButtonsImageX!=-1&&iVolButtonsImageY!=-1&&iVolButtonsImageWidth!=-1&&iVolButtonsImageHeight!=-1){
                nodes[currNode].sVolButtonsImage=sVolButtonsImage;
                nodes[currNode].iVolButtonsImageX=iVolButtonsImageX;
                nodes[currNode].iVolButtonsImageY=iVolButtonsImageY;
                nodes[currNode].iVolButtonsImageWidth=iVolButtonsImageWidth;
                nodes[currNode].iVolButtonsImageHeight=iVolButtonsImageHeight;
                Log.i("ANDXMN","Volume button image: "+nodes[currNode].sVolButtonsImage+" processed");
            }
        }

    }
    /**
     * File is relative to sBaseFolder. Duration is required and is the timeout in seconds that
     * Timer_Tick compares against; 0 or less never times out. EnableVideoControls is true only for
     * the text true, in any case; any other value gives false, and an absent one leaves the
     * default.
     */
    public void processVideoTag(XmlPullParser parser) throws XmlPullParserException, IOException{
        parser.require(XmlPullParser.START_TAG,ns,"Video");
        nodes[currNode].sVideoFile=parser.getAttributeValue(ns,"File");
        nodes[currNode].timeout=Integer.valueOf(parser.getAttributeValue(ns,"Duration"));
        String _volume=parser.getAttributeValue(ns, "Volume");
        if(_volume!=null){
            nodes[currNode].volume=Integer.valueOf(_volume);
        }
        nodes[currNode].sTargetNode=parser.getAttributeValue(ns,"TargetNode");
        String sEnableVideoControls=parser.getAttributeValue(ns,"EnableVideoControls");
        if(sEnableVideoControls!=null){
            if(sEnableVideoControls.equalsIgnoreCase("true")){
                nodes[currNode].bEnableVideoControls=true;
            }else{
                nodes[currNode].bEnableVideoControls=false;
            }

        }
    }

    /**
     * The web file is either a full address containing http or a name relative to sBaseFolder, and
     * goToNode builds the URL from it. Duration is required here as well.
     */
    public void processWebTag(XmlPullParser parser) throws XmlPullParserException, IOException{
        parser.require(XmlPullParser.START_TAG,ns,"Web");
        nodes[currNode].sWebFile=parser.getAttributeValue(ns,"File");
        nodes[currNode].timeout=Integer.valueOf(parser.getAttributeValue(ns,"Duration"));
        String _volume=parser.getAttributeValue(ns,"Volume");
        if(_volume!=null){
            nodes[currNode].volume=Integer.valueOf(_volume);
        }
    }

    /**
     * ImageGallery set to true, in any case, makes a gallery node, whose GalleryPath is later
     * appended to rtcAppData/manifest under the storage root, so a value such as /gallery1 names
     * that subfolder.
     */
    public void processImageTag(XmlPullParser parser) throws XmlPullParserException, IOException{
        parser.require(XmlPullParser.START_TAG,ns,"Image");
        nodes[currNode].sImageFile=parser.getAttributeValue(ns,"File");
        nodes[currNode].timeout=Integer.valueOf(parser.getAttributeValue(ns,"Duration"));
        String sImageGallery=parser.getAttributeValue(ns,"ImageGallery");
        if(sImageGallery!=null) {
            if(sImageGallery.equalsIgnoreCase("true")){
                nodes[currNode].bGalleryNode=true;
                nodes[currNode].sGalleryPath=parser.getAttributeValue(ns,"GalleryPath");
            }
        }
    }
    /**
     * Manifest coordinates are in 4096 units per axis and are converted to pixels here; on a
     * 1920-pixel-wide screen X="1024" becomes 480. Every numeric attribute must be present and
     * numeric.
     */
    public  void processTouchPointTag(XmlPullParser parser) throws XmlPullParserException, IOException{
        parser.require(XmlPullParser.START_TAG,ns,"TouchPoint");
        nodes[currNode].touchPoints[tpIndex]=new TouchPoint();
        nodes[currNode].touchPoints[tpIndex].sTPName=parser.getAttributeValue(ns,"Name");
        nodes[currNode].touchPoints[tpIndex].pos_x= convertForScreenSize(SCREEN_X,Integer.valueOf(parser.getAttributeValue(ns,"X")));
        nodes[currNode].touchPoints[tpIndex].pos_y=convertForScreenSize(SCREEN_Y,Integer.valueOf(parser.getAttributeValue(ns, "Y")));
        nodes[currNode].touchPoints[tpIndex].width=convertForScreenSize(SCREEN_X,Integer.valueOf(parser.getAttributeValue(ns,"Width")));
        nodes[currNode].touchPoints[tpIndex].height=convertForScreenSize(SCREEN_Y,Integer.valueOf(parser.getAttributeValue(ns,"Height")));
        nodes[currNode].touchPoints[tpIndex].sTPTargetNode=parser.getAttributeValue(ns,"TargetNode");
    }
    /**
     * Divides by the axis scale and truncates toward zero; a selector other than SCREEN_X or
     * SCREEN_Y gives 0.
     */
    public int convertForScreenSize(int x_or_y,int pos){
        int iRetVal=0;
        float f_pos=pos;
        if(x_or_y==SCREEN_X) {
            iRetVal = (int)(f_pos/fThisScreensWidthScale);
        }else if(x_or_y==SCREEN_Y) {
            iRetVal = (int) (f_pos / fThisScreensHeightScale);
        }
        return iRetVal;
    }



    /**
     * Every URL load, resource load and page finish either stops the timer for an INF node or
     * restarts the count, so a web node times out only after Duration seconds without page
     * activity. Returning false lets the WebView load the URL itself.
     */
    private WebViewClient rtcWVClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            Log.i("#####", "What's the URL: " + url);
            if(nodes[currNode].count==-1){
                stopTimer();
            }else{
                reStartTimer();
            }
            return false;
        }
        public void onLoadResource(WebView view,String url){
            super.onLoadResource(view,url);
            if(nodes[currNode].count==-1){
                stopTimer();
            }else{
                reStartTimer();
            }
        }
        public void onPageFinished(WebView view, String url){
            if(nodes[currNode].count==-1){
                stopTimer();
            }else{
                reStartTimer();
            }
        }
        public void onPageStarted(WebView view,String url) {
            reStartTimer();
            Log.i("Listener","Start");
        }

    };

    /**
     * Runs on the Timer thread; posting Timer_Tick to the UI thread keeps all view changes on the
     * UI thread.
     */
    private void TimerMethod(){
        this.runOnUiThread(Timer_Tick);
    }
    /**
     * With a Duration of 30, a restart sets iSeconds to 0 and the 31st tick makes it 31, which is
     * greater than 30. The log is then flushed, the volume is reset to the ini default and the
     * node's EndAction is shown.
     */
    private Runnable Timer_Tick=new Runnable() {
        @Override
        public void run() {
            if(!bTimerStopped) {
                iSeconds++;
                if(nodes[currNode].timeout>0 && iSeconds>nodes[currNode].timeout){
                    logFile.AppendToLogFile();
                    audMgr.setStreamVolume(AudioManager.STREAM_MUSIC,iniVolumeDefault,0);
                    goToNode(nodes[currNode].timeoutNode,true);
                    iSeconds=0;
                }
            }
        }
    };

    /**
     * stopTimer halts counting and clears the seconds, startTimer resumes without clearing them,
     * and reStartTimer clears them and resumes.
     */
    public void stopTimer(){
        bTimerStopped=true;
        iSeconds=0;
    }
    public void startTimer(){
        bTimerStopped=false;
    }
    public void reStartTimer(){
        bTimerStopped=false;
        iSeconds=0;
    }
    /**
     * Special names come first: volumeUP and volumeDOWN change the volume, and UNLOCK opens
     * PasswordActivity with request code 2800; each of these then returns without changing the
     * node. EXIT ends the process, and BACK turns into the last calling node. Otherwise the first
     * node whose name matches exactly becomes current and is shown. When no name matches, nothing
     * on screen changes.
     */
    public void goToNode(String sNode,boolean pStopPlayback) {
        String sTargetNode = sNode;
        if(sNode.equals("volumeUP")){
            volumeUP();
            bGotTouch = false;
            return;
        }
        if(sNode.equals("volumeDOWN")){
            volumeDOWN();
            bGotTouch = false;
            return;
        }

        if(sNode.equals("UNLOCK")){
            Intent intent=new Intent(XmlDemoActivity.this,PasswordActivity.class);
            intent.putExtra("pword",sPword);
            startActivityForResult(intent,2800);
            bGotTouch = false;
            return;
        }
        if(sNode.equals("EXIT")){
            finish();
            System.exit(0);
        }
        if(sNode.equals("BACK")){
          sTargetNode=sCallingNode;
        }
        // The slot's index becomes currNode and the old node's name is kept for BACK, before the
        // content is chosen.
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].sName.equals(sTargetNode)) {
                sCallingNode=nodes[currNode].sName;
                currNode = i;
                if (nodes[currNode].count == -1) {
                    stopTimer();
                }
                if(pStopPlayback){
                    videoView.stopPlayback();
                }

                // Content is checked in the order web, video, image; the branch taken makes its
                // own view visible and hides the others.
                if (nodes[i].sWebFile != "") {
                    imageView.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    controller.setVisibility(View.GONE);
                    ivVolBtns.setVisibility(View.GONE);
                    String sPath="";
                    if(nodes[i].sWebFile.contains("http")){
                        sPath=nodes[i].sWebFile;
                        Log.i("AS_ANDXMN","Loading URI: "+nodes[i].sWebFile);
                    }else {
                        sPath = "file:///" + sBaseFolder + nodes[i].sWebFile;
                    }
                    webView.loadUrl(sPath);

                } else if (nodes[i].sVideoFile != "") {
                    webView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    ivVolBtns.setVisibility(View.VISIBLE);
                    iVideoViewErrCnt=0;
                    String videoPath = sBaseFolder + nodes[i].sVideoFile;
                    Uri myVideoUri = Uri.parse(videoPath);
                    videoView.setVideoURI(myVideoUri);
                    videoView.setClickable(true);

                    // The timer is stopped so that Duration does not cut the video short; the
                    // completion and error listeners decide what comes next.
                    stopTimer();
                    // With controls the video starts at once; without them it starts when it is
                    // prepared, looping only for INF nodes.
                    if(nodes[i].bEnableVideoControls) {
                        controller.setVisibility(View.VISIBLE);
                        controller.setAnchorView(videoView);
                        controller.setMediaPlayer(videoView);
                        videoView.setMediaController(controller);
                        controller.show();
                        videoView.start();

                    }else{
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoView.start();
                                if(nodes[currNode].count==-1){
                                    mp.setLooping(true);
                                }else{
                                    mp.setLooping(false);
                                }
                            }
                        });
                    }
                    // The image is placed with the node's raw pixel values and shown over the
                    // video.
                    if(!nodes[i].sVolButtonsImage.isEmpty()){ // if there's an image for the volume buttons, show them
                        Log.i("ANDXMN","Volume button image: "+nodes[i].sVolButtonsImage);
                        ivVolBtns.setMinimumWidth(nodes[i].iVolButtonsImageWidth);
                        ivVolBtns.setMinimumHeight(nodes[i].iVolButtonsImageHeight);
                        Log.i("ANDXMN","Sized volume button");
                        ivVolBtns.setX(nodes[i].iVolButtonsImageX);
                        ivVolBtns.setY(nodes[i].iVolButtonsImageY);
                        Log.i("ANDXMN","Placed volume button");
                        if(nodes[i].sVolButtonsImage!=""&&nodes[i].sVolButtonsImage!=null) {
                            Drawable d = Drawable.createFromPath(nodes[i].sVolButtonsImage);
                            ivVolBtns.setBackground(d);
                        }
                        ivVolBtns.setVisibility(View.VISIBLE);
                        Log.i("ANDXMN","Volume button is active");
                    }else{
                        ivVolBtns.setVisibility(View.GONE);
                    }

                } else {
                    videoView.setVisibility(View.GONE);
                    controller.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    ivVolBtns.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    String sPath="";
                    if (nodes[i].bGalleryNode) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if(sCurrentGalleryPath.equals(nodes[i].sGalleryPath)){
                        }else{
                            // Another gallery replaces the list and starts at its first image.
                            sGalleryList.clear();
                            iCurrentGalleryImg=-1;
                            File galleryPath=Environment.getExternalStorageDirectory();
                            String path="rtcAppData/manifest"+nodes[i].sGalleryPath;
                            File gallery=new File(galleryPath,path);
                            // Only one level is scanned: files directly in the gallery folder, and
                            // files inside its immediate subfolders. listFiles gives no guaranteed
                            // order, so the image order follows the file system.
                            File scanFiles[]=gallery.listFiles();
                            for(File file:scanFiles){
                                if (file.isFile()) {
                                    sPath=Environment.getExternalStorageDirectory()+"/"+path+"/"+file.getName();
                                    sGalleryList.add(sPath);
                                }else if (file.isDirectory()) {
                                    String newPath=file.getName();
                                    File galleryPath1=Environment.getExternalStorageDirectory();
                                    File galPath=new File(galleryPath1, path + "/" + newPath);
                                    File filesFound[]=galPath.listFiles();
                                    for(File file1:filesFound){
                                        if(file1.isFile()){
                                            sGalleryList.add(galleryPath1+"/"+path+"/"+newPath+"/"+file1.getName());
                                            iNumGalleryImages++;
                                        }
                                    }
                                }
                            }
                            // remember the loaded gallery so its images are not added again
                            sCurrentGalleryPath=nodes[i].sGalleryPath;
                        }
                        // -1 means no gallery image has been shown yet. The first visit starts at
                        // index 0; later visits to the same gallery resume at the last image viewed.
                        if (iCurrentGalleryImg == -1) {
                            iCurrentGalleryImg = 0;
                        }
                        // The image is shown from the gallery list, and a toast tells the user how
                        // to swipe between images.
                        sPath = sGalleryList.get(iCurrentGalleryImg);
                        CharSequence text="Swipe left or right to change image";
                        int duration=Toast.LENGTH_LONG;
                        Toast toast=Toast.makeText(getApplicationContext(),text,duration);
                        toast.show();
                    }else{
                        sPath = sBaseFolder + nodes[i].sImageFile;
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    // decodeFile returns null for a file it cannot read, and the image view is
                    // then left empty.
                    Bitmap bImage = BitmapFactory.decodeFile(sPath);
                    imageView.setImageBitmap(bImage);
                    // Image nodes start their timeout count as soon as they are shown.
                    reStartTimer();
                }
                // The touch lock is released once a navigation has finished.
                bGotTouch = false;
                // The aux button is placed with the node's raw pixel values; an image, when
                // present, replaces the text.
                if(!nodes[i].sAuxButtonNode.isEmpty()) {
                    auxButtonView.setWidth(nodes[i].iAuxButtonWidth);
                    auxButtonView.setHeight(nodes[i].iAuxButtonHeight);
                    auxButtonView.setX(nodes[i].iAuxButtonX);
                    auxButtonView.setY(nodes[i].iAuxButtonY);
                    if (nodes[i].sAuxButtonImage != "" && nodes[i].sAuxButtonImage != null) {
                        Drawable d = Drawable.createFromPath(nodes[i].sAuxButtonImage);
                        auxButtonView.setBackground(d);
                        auxButtonView.setText("");
                    } else {
                        auxButtonView.setText(nodes[i].sAuxButtonText);
                    }
                    auxButtonView.setVisibility(View.VISIBLE);
                }else{
                    auxButtonView.setVisibility(View.GONE);
                }
                // Only the first node with a matching name is used.
                break;
            }

        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("onTouch()","bGotTouch = "+bGotTouch);
        // Gallery gestures (fling, long press) only: elsewhere onSingleTapUp would process a tap
        // that ACTION_DOWN below has already processed.
        if(nodes[currNode].bGalleryNode){
            mDetector.onTouchEvent(event);
        }
        if(!bGotTouch) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bGotTouch = true;
                reStartTimer();
                v.setClickable(false);
                int iX = (int) event.getX();
                int iY = (int) event.getY();
                Log.i("onTouch()", "Calling processTouch()...");
                processTouch(iX, iY);
                if(v.getId()==webView.getId()){
                    return super.onTouchEvent(event);
                }
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onDown(MotionEvent event) {
        Log.d(DEBUG_TAG,"onDown: " + event.toString());
        return true;
    }
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        Log.d(DEBUG_TAG, "onFling: " + event1.toString()+event2.toString());
        try {
            if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            // right to left swipe
            if(event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                processSwipe(LEFT);
            }  else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                processSwipe(RIGHT);
            }
        } catch (Exception e) {
        }
        return true;
    }
    @Override
    public void onLongPress(MotionEvent event) {
        Log.d(DEBUG_TAG, "onLongPress: " + event.toString());
        if (nodes[currNode].bGalleryNode) {
            goToNode(nodes[currNode].timeoutNode,true);
            iSeconds=0;
        }
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        Log.d(DEBUG_TAG, "onScroll: " + e1.toString()+e2.toString());
        return true;
    }
    @Override
    public void onShowPress(MotionEvent event) {
        Log.d(DEBUG_TAG, "onShowPress: " + event.toString());

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Log.d(DEBUG_TAG,"onSingleTapUp: " + event.toString());
        bGotTouch=true;
        reStartTimer();
        int iX=(int)event.getX();
        int iY=(int)event.getY();
        processTouch(iX,iY);
        return true;
    }

    public boolean onDoubleTap(MotionEvent event) {
        Log.d(DEBUG_TAG,"onDoubleTap: " + event.toString());
        return true;
    }
    public boolean onDoubleTapEvent(MotionEvent event) {
        Log.d(DEBUG_TAG,"onDoubleTapEvent: " + event.toString());
        return true;
    }
    public boolean onSingleTapConfirmed(MotionEvent event) {
        Log.d(DEBUG_TAG,"onSingleTapConfirmed: " + event.toString());
        return true;
    }


    /**
     * LEFT moves forward and RIGHT moves back, wrapping at both ends: with five images, LEFT from
     * index 4 gives 0 and RIGHT from 0 gives 4. Each swipe restarts the timeout count.
     */
    public void processSwipe(int iSwipeType){
        if(iSwipeType==LEFT){
            String sPath="";
            iCurrentGalleryImg++;
            if(iCurrentGalleryImg>=sGalleryList.size()){
                iCurrentGalleryImg=0;
            }
            sPath=sGalleryList.get(iCurrentGalleryImg);
            Bitmap bImage=BitmapFactory.decodeFile(sPath);
            ImageViewAnimatedChange(this,imageView,bImage);
            reStartTimer();
        }else if(iSwipeType==RIGHT){
            String sPath="";
            iCurrentGalleryImg--;
            if(iCurrentGalleryImg<0){
                iCurrentGalleryImg=sGalleryList.size()-1;
            }
            sPath=sGalleryList.get(iCurrentGalleryImg);
            Bitmap bImage=BitmapFactory.decodeFile(sPath);
            ImageViewAnimatedChange(this,imageView,bImage);
            reStartTimer();

        }else{
            Toast toast=Toast.makeText(getApplicationContext(),"UNHANDLED SWIPE DETECTED",Toast.LENGTH_SHORT);
            toast.show();
        }

    }
    /**
     * Fades the view out, swaps in the new bitmap when the fade-out ends, then fades back in; it
     * uses only its arguments, so it can be static.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in  = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }
    /**
     * Scans the current node's touch points until the first empty slot. Edges are inclusive, so a
     * region with pos_x 100 and width 50 matches x from 100 to 150. The first region that matches,
     * and whose sTPTargetProcess check passes, is logged with its name and navigated to. When
     * nothing is taken, the touch lock is released so the next touch is handled.
     */
    public void processTouch(int iX,int iY){
        Log.i("processTouch()","X:Y = "+iX+":"+iY);
        boolean bNodeFound=false;
        for(int i=0;i<nodes[currNode].touchPoints.length;i++){
            if(nodes[currNode].touchPoints[i]==null){

                break;
            }
            Log.i("processTouch()","X:Y:W:H="+nodes[currNode].touchPoints[i].pos_x+":"+nodes[currNode].touchPoints[i].pos_y+":"+nodes[currNode].touchPoints[i].width+":"+nodes[currNode].touchPoints[i].height);
            if(iX>=nodes[currNode].touchPoints[i].pos_x &&iX<=nodes[currNode].touchPoints[i].pos_x+nodes[currNode].touchPoints[i].width &&iY>=nodes[currNode].touchPoints[i].pos_y&&iY<=nodes[currNode].touchPoints[i].pos_y+nodes[currNode].touchPoints[i].height){
                if(nodes[currNode].touchPoints[i].sTPTargetProcess==""){
                    bNodeFound=true;
                    String sTPNode=nodes[currNode].touchPoints[i].sTPTargetNode;
                    sLog=LOG_FIELD_DELIMITER+LOG_ETYPE_TCH+LOG_FIELD_DELIMITER+LOG_EDESC_TCH+LOG_FIELD_DELIMITER+nodes[currNode].touchPoints[i].sTPName;
                    logFile.appendToLog(sLog);
                    Log.i("processTouch()","Calling goToNode() - node: "+nodes[currNode].touchPoints[i].sTPTargetNode);
                    goToNode(nodes[currNode].touchPoints[i].sTPTargetNode,true);
                    break;
                }else{
                    Log.i("processTouch()","Target node is empty");
                }
            }

        }
        if(!bNodeFound){
            Log.i("processTouch()","Target node not found");
            bGotTouch=false;
        }

    }
    /**
     * adjustVolume changes the most relevant stream by one step, with no flags, so no volume panel
     * is shown.
     */
    public void volumeUP(){
        audMgr.adjustVolume(AudioManager.ADJUST_RAISE,0);
    }
    public void volumeDOWN(){
        audMgr.adjustVolume(AudioManager.ADJUST_LOWER,0);
    }
    /**
     * Runs one command in an su shell on the calling thread: it writes the command and then exit,
     * reads standard output in 16-character chunks into commandOutput, waits for the shell to end,
     * and stores text from the read buffer in the static sRet.
     */
    public static class GetIntFromRootThread implements Runnable{
        private StringBuffer commandOutput;
        public String[] cmds;
        private volatile int iRetVal;
        private String sPSOutput;
        private InputStreamReader reader;
        private BufferedReader bufferedReader;
        private int numRead;

        public GetIntFromRootThread(String sShellCommand){
            sPSOutput="";
            numRead=0;
            cmds=new String[1];
            cmds[0]=sShellCommand;
        }
        public int getIRetVal(){return iRetVal;}
        public void run(){
            Process p=null;
            try {
                p=Runtime.getRuntime().exec("su");
            } catch (IOException e) { e.printStackTrace();}
            DataOutputStream dos = new DataOutputStream(p.getOutputStream());

            Log.d("ANDXMN", "Executing shell command: "+cmds[0]);
            try { dos.writeBytes(cmds[0] + "\n");} catch (IOException e) { e.printStackTrace();}
            try { dos.writeBytes("exit\n");} catch (IOException e) { e.printStackTrace();}
            try { dos.flush();} catch (IOException e) { e.printStackTrace();}

            reader=new InputStreamReader(p.getInputStream());
            bufferedReader=new BufferedReader(reader);
            char[] buff=new char[16];
            commandOutput = new StringBuffer();
            try {
                while ((numRead = bufferedReader.read(buff)) > 0) {
                    commandOutput.append(buff, 0, numRead);
                }
            }catch (IOException e){e.printStackTrace();}
            try { bufferedReader.close();} catch (IOException e) {e.printStackTrace();}
            try { p.waitFor(); } catch (InterruptedException e){ e.printStackTrace();}

            sRet=String.valueOf(buff);

        }
    }
    public static int GetIntFromRoot(String sShellCommand){
        // The command runs on the calling thread, so sRet holds its output when this returns 0.
        new GetIntFromRootThread(sShellCommand).run();
        return 0;
    }

    /**
     * Gets the systemui PID into sRet first, since the kill command is built from it. RunAsRoot
     * starts a separate thread and su process for each command, so the setting change and the kill
     * are not ordered with respect to each other.
     */
    public static void hideSystemUI(){
        String sCmd="busybox pgrep systemui";
        GetIntFromRoot(sCmd);
        Log.d("ANDXMN","systemui PID: "+sRet);
        sCmd="settings put global hide_systembar_on 1";
        RunAsRoot(sCmd);
        sCmd="kill "+sRet;
        RunAsRoot(sCmd);
        Log.d("ANDXMN","systemui should be killed");

    }
    /**
     * Sets the setting back to 0, then kills systemui by the PID that GetIntFromRoot leaves in
     * sRet.
     */
    public static void showSystemUI(){
        String sCmd="settings put global hide_systembar_on 0";
        RunAsRoot(sCmd);
        sCmd="busybox pgrep systemui";
        GetIntFromRoot(sCmd);
        sCmd="kill "+sRet;
        RunAsRoot(sCmd);
    }

    /**
     * Wraps a single command in an array; every call starts its own thread and su process.
     */
    public static void RunAsRoot(String sShellCommand){
        String sCmds[]=new String[1];
        sCmds[0]=sShellCommand;
        new RunAsRootThread(sCmds).start();
    }
    public static void RunAsRoot(String sCmds[]){
        new RunAsRootThread(sCmds).start();
    }
    /**
     * Writes each command on its own line followed by exit, waits for the shell and returns its
     * exit code. run discards that code and any exception.
     */
    public static class RunAsRootThread extends Thread{
        String[] cmds;
        public RunAsRootThread(String[]cmds){
            this.cmds=cmds;
        }
        private int runAsRoot() throws Exception{
            Process p=Runtime.getRuntime().exec("su");
            DataOutputStream dos=new DataOutputStream(p.getOutputStream());
            for(int i=0;i<cmds.length;i++){
                dos.writeBytes(cmds[i]+"\n");
            }
            dos.writeBytes("exit\n");
            dos.flush();
            p.waitFor();
            return p.exitValue();
        }
        public void run(){
            super.run();
            try{
                runAsRoot();
            }catch (Exception e){

            }
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is made once per activity, so it ends with it.
        if(appTimer!=null){
            appTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if ( requestCode == 2800 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                toggleKioskMode();
                finish();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                inKioskMode=false;
            }
        }
    }

    public class Entry {
        public final String title;
        public final String summary;
        public final String link;

        private Entry(String title, String summary, String link) {
            this.title = title;
            this.summary = summary;
            this.link = link;
        }
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground parses the manifest on
     * a worker thread, and onPostExecute dismisses the dialog and shows the first node.
     */
    private class LoadManifest extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(XmlDemoActivity.this);
            pDialog.setTitle("RTC Demo App");
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... args) {

            try {
                // args[0] is the manifest name from rtc.ini, taken relative to sBaseFolder.
                String path=sBaseFolder+args[0];
                File f=new File(path);
                // parse closes this stream in its finally block. Any failure here is logged and
                // swallowed, so onPostExecute still runs.
                FileInputStream fis=new FileInputStream(f);
                nodelist=parse(fis);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            pDialog.dismiss();
            // The timer is stopped before the first node is shown. Setting bAppFileProcessed lets
            // the video error listener navigate, and the first Loop in the manifest is always the
            // starting node.
            stopTimer();
            bAppFileProcessed=true;
            goToNode(nodes[0].sName,true);
        }

    }
}
