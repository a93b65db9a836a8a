/*
 * Walks the app screen by screen. Each intent in turn is started with Host.start, given three
 * seconds to start another screen, then printed and drawn by show(). While a screen starts
 * nothing, the next id from the tap list is clicked on it. The walk ends when no screen follows or
 * when an intent points outside the app's package.
 */
package z.talent.gzyy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Starts the program under Robolectric, its host here, doing the host's part only: the launcher activity
 * from the package manager, permission requests allowed, the main looper run; each started screen's class
 * and texts are printed and a PNG is saved under target/screens/. -Dtap=id,id,... taps those views (by id
 * name) in turn, as a user would, on the screens that show them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Host.playAnything();
        Host.serve();
        // the translation (online) and essay (zw) services: the stand-in, not the hosts the app names
        RuntimeEnvironment.getApplication().getSharedPreferences("rs", 0).edit()
                .putString("fyurl", "http://127.0.0.1:8090/fanyi?doctype=json&q=")
                .putString("zwurl", "http://127.0.0.1:8090/zw/?page=").commit();
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        // Splitting an empty property gives one empty string, which this removes so that no tap is
        // tried.
        taps.remove("");
        new File("target/screens").mkdirs();
        Intent intent = Host.launcher();
        for (int n = 1; intent != null; n++) {
            // An implicit intent has no component and compares as null here, so a link handed to a
            // browser also ends the walk.
            if (!getClass().getPackage().getName().equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())) {
                System.out.println("== leaves the app: " + intent);
                break;
            }
            Activity activity = Host.start(intent);
            Intent next = Host.next(activity, 3000);
            show(n, activity);
            while (next == null && !taps.isEmpty()) {
                // getIdentifier gives 0 for an unknown name, and looking up id 0 on the next line
                // throws, which fails the run.
                int id = activity.getResources().getIdentifier(taps.pop(), "id", activity.getPackageName());
                System.out.println("== tap " + activity.getResources().getResourceEntryName(id));
                // A tap that opens a new screen ends this loop; the remaining taps wait for the
                // screens that follow.
                activity.findViewById(id).performClick();
                next = Host.next(activity, 3000);
                show(n, activity);
            }
            intent = next;
        }
    }

    static void show(int n, Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName() + "\n" + Host.texts(activity));
        View view = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a window that was never measured draws into a 1 by
        // 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Screen 3 of class help is saved as 03-help.png. Every show() for the same screen
        // rewrites that file, so the state after the last tap is what is kept.
        try (FileOutputStream out = new FileOutputStream(String.format("target/screens/%02d-%s.png", n, activity.getClass().getSimpleName()))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
