/*
 * Colors the status bar. Below API level 21 the call does nothing, since setStatusBarColor only
 * exists from level 21.
 */
package z.talent.gzyy;

import android.app.Activity;
import android.os.Build;

// 状态栏染色
public class setc {
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
