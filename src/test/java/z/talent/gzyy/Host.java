/*
 * Gives tests the host side of running the app under Robolectric. run() advances the main looper
 * while real time passes, next() waits for the next screen an activity starts and grants
 * permission requests on the way, and start() builds that screen. launcher() and clear() keep only
 * one test's app folder on disk. playAnything() lets every media source play, texts() flattens a
 * view tree to its visible text, and serve() starts the local web server once.
 */
package z.talent.gzyy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part, shared by the tests and the start runner: permissions, looper, started activities. */
public class Host {
    /** Lets the main looper and the app's worker threads run for about the given time. */
    public static void run(long millis) {
        // The do-while idles at least once, even for 0 ms. The final idle runs tasks posted during
        // the last 20 ms sleep, which is when worker threads post their results.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Answers a runtime-permission request that the activity started, as a user who allows it. */
    public static boolean allow(Activity activity, Intent request) {
        // Any other intent goes back to the caller, which treats it as a real screen.
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) return false;
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Intent result = new Intent();
        result.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions);
        // A fresh int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested name reads as granted.
        result.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return true;
    }

    /** Waits up to the given time for an activity to be started, answering permission requests. */
    public static Intent next(Activity from, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // getNextStartedActivity consumes the intent. Permission requests are answered and
            // dropped, so the first real screen is returned, or null when time runs out.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && !allow(from, intent)) return intent;
            run(50);
        }
        return null;
    }

    /** Starts an activity of this app from the intent it was started with. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; an implicit intent has none and fails here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity to resumed. The 100 ms run then lets its posted work and any
        // started threads deliver.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        run(100);
        return controller.get();
    }

    /** The app folder on the previous test's external storage. */
    private static File lastAppFolder;

    /**
     * The launcher activity, as the package manager names it. A new test's launch first empties the
     * previous test's app folder (firstlaunch copies 66 MB of databases there), so that a run keeps
     * one set on disk instead of one a test until the JVM exits.
     */
    public static Intent launcher() {
        File folder = new File(Environment.getExternalStorageDirectory(), "高中英语单词");
        // A folder path that differs from last time means a new test's storage, so the previous
        // folder is emptied. The same path is never cleared.
        if (lastAppFolder != null && !lastAppFolder.equals(folder)) clear(lastAppFolder);
        lastAppFolder = folder;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        return pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Truncates, then deletes, a file or folder: the space is freed even where leaked handles keep files open. */
    private static void clear(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) clear(child);
        if (file.isFile()) {
            // Setting the length to 0 frees the data even when another handle keeps the file open
            // and delete cannot remove it yet.
            try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
                data.setLength(0);
            } catch (IOException e) {
                // deleted below all the same
            }
        }
        file.delete();
    }

    /** Plays any sound file the app asks for, as a device would (the host's part). */
    public static void playAnything() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source gets a 1000 ms duration and no preparation delay, so the app's
                // prepare() and start() succeed.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** Every text the view tree shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden or gone view cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static Object server;

    /** Starts the stand-in web server of stubs/ on its port once, waiting while another run holds the port. */
    public static void serve() throws Exception {
        // The loop ends once server is set, so later calls return at once. A bind failure retries
        // after one second; the 301st failure is thrown, after about five minutes.
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(StandInServer.PORT);
            } catch (java.net.BindException e) {
                if (i == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Does the first launch, through firstlaunch (and help when not passed yet), to the screen it opens. */
    public static Intent firstLaunch() throws Exception {
        Activity splash = start(launcher());
        // The splash screen gets up to 20 seconds to open its next screen.
        return next(splash, 20000);
    }

}
