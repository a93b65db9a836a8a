/*
 * Checks the firstlaunch screen. A first run must copy both databases into the 高中英语单词 folder on
 * external storage, save the splash link under fmlj in the rs preferences, and then start help;
 * the enter button opens that saved link. The second test relabels the fmgz row so that no splash
 * row exists, and restores the label in finally so that later tests still find the row.
 */
package z.talent.gzyy;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class firstlaunchTest {
    @Test
    public void firstRunCopiesTheDatabasesAndOpensHelp() throws Exception {
        firstlaunch splash = Host.start(Host.launcher());
        // The wait is up to 20000 because the large database is copied first, and the assertion
        // message prints the intent in case it has no component.
        Intent next = Host.next(splash, 20000);
        assertNotNull(String.valueOf(next), next.getComponent());
        assertEquals(help.class.getName(), next.getComponent().getClassName());
        File dir = new File(Environment.getExternalStorageDirectory(), "高中英语单词");
        // Lower bounds on the file sizes catch a copy that stopped partway.
        assertTrue(new File(dir, "dic3500.db").length() > 64000000);
        assertTrue(new File(dir, "wyword.db").length() > 500000);
        assertEquals("http://127.0.0.1:8090/files/splash.png", splash.getSharedPreferences("rs", 0).getString("fmlj", null));
        splash.findViewById(R.id.enter).performClick();
        assertEquals("http://127.0.0.1:8090/files/splash.png", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoSplashRowTheButtonOpensNothing() throws Exception {
        MainActivity01Test.relabel("fmgz", "fmgz-off");
        try {
            firstlaunch splash = Host.start(Host.launcher());
            assertEquals(help.class.getName(), Host.next(splash, 20000).getComponent().getClassName());
            // With no splash row, enter is stored as an empty string.
            assertEquals("", splash.getSharedPreferences("rs", 0).getString("enter", null));
            // With checkActivities(true), starting an activity that nothing resolves would throw,
            // so the click below has to start nothing at all.
            shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
            splash.findViewById(R.id.enter).performClick();
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            MainActivity01Test.relabel("fmgz-off", "fmgz");
        }
    }
}
