// Stand-in for the XPermission library's XPermissionActivity (not served by a registry): asks the
// framework for runtime permissions, one request at a time, and reports each answer to its handler.
package cn.xdeveloper.xpermission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayDeque;
import java.util.Queue;

public class XPermissionActivity extends AppCompatActivity {
    private final Queue<Object[]> pending = new ArrayDeque<>();
    private PermissionHandler asking;

    public abstract static class PermissionHandler {
        public abstract void onGranted();

        /** The user said never ask again; returns whether this handler dealt with it. */
        public boolean onNeverAsk() {
            return false;
        }

        public void onDenied() {
        }
    }

    /** May be called from any thread; the handler is called on the main thread. */
    public void requestPermission(final String[] permissions, final PermissionHandler handler) {
        runOnUiThread(new Runnable() {
            public void run() {
                pending.add(new Object[]{permissions, handler});
                next();
            }
        });
    }

    private void next() {
        while (asking == null && !pending.isEmpty()) {
            Object[] request = pending.remove();
            String[] permissions = (String[]) request[0];
            PermissionHandler handler = (PermissionHandler) request[1];
            boolean granted = true;
            for (String permission : permissions) {
                granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted || Build.VERSION.SDK_INT < 23) {
                handler.onGranted();
            } else {
                asking = handler;
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHandler handler = asking;
        if (handler == null) return;
        asking = null;
        boolean granted = grantResults.length > 0;
        boolean neverAsk = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                neverAsk |= !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        if (granted) {
            handler.onGranted();
        } else if (!(neverAsk && handler.onNeverAsk())) {
            handler.onDenied();
        }
        next();
    }
}
