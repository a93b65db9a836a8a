/*
 * Checks the tzser service that the cb switch on the more screen starts and stops. On start it
 * posts notification 200 titled with a word from EXAM and keeps a timer thread alive. Message 1 on
 * reminderHandler posts the next word and replaces the thread. Turning the switch off stops the
 * service, ends the thread and removes the notification. The test edits the yd column of the word
 * table in dic3500.db on external storage, so it saves the rows marked "已读" first and restores
 * them in a finally block.
 */
package z.talent.gzyy;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class tzserTest {
    static final java.util.List<String> EXAM = Arrays.asList("abandon", "ability", "absent", "accept", "achieve");

    static String title(Notification n) {
        // Throws NullPointerException if the notification carries no title.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void theSwitchStartsAnHourlyWordShownAsNotification200() throws Exception {
        Host.firstLaunch();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/高中英语单词/dic3500.db", null, 0);
        // A TEMP table exists only for this connection, so the saved ids vanish once db is closed
        // in the finally block.
        db.execSQL("CREATE TEMP TABLE readbefore AS SELECT _id FROM word WHERE yd=?", new Object[]{"已读"});
        // With no word marked read, the first word cannot come from the read-first rule that the
        // second half of the test relies on.
        db.execSQL("UPDATE word SET yd=NULL WHERE yd=?", new Object[]{"已读"});
        try {
            hourlyWord(db);
        } finally {
            // Marks are cleared again before restoring, so the mark the test put on "apple" does
            // not survive, and only the saved ids get theirs back.
            db.execSQL("UPDATE word SET yd=NULL WHERE yd=?", new Object[]{"已读"});
            db.execSQL("UPDATE word SET yd=? WHERE _id IN (SELECT _id FROM readbefore)", new Object[]{"已读"});
            db.close();
        }
    }

    void hourlyWord(SQLiteDatabase db) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        more m = moreTest.open();
        m.findViewById(R.id.cb).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<tzser> c = Robolectric.buildService(tzser.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(200);
        // The title is the word, two spaces, then the rest; splitting on two spaces keeps just the
        // word.
        String word = title(n).split("  ")[0];
        assertTrue(title(n), EXAM.contains(word));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);
        assertTrue(c.get().timer.isAlive());

        // A read word comes first: "apple" is no exam word, so only the read-first rule picks it.
        db.execSQL("UPDATE word SET yd=? WHERE dc=?", new Object[]{"已读", "apple"});
        // The old thread is kept so the test can show the handler replaced it and then stop it.
        Thread hour = c.get().timer;
        c.get().reminderHandler.sendEmptyMessage(1); // what the timer sends when its hour is up
        Host.run(50);
        assertEquals("apple  [ˈæpl]", title(shadowOf(nm).getNotification(200)));
        assertEquals("n.苹果", shadowOf(nm).getNotification(200).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotSame(hour, c.get().timer);
        // The service no longer holds the replaced thread, so the test interrupts that thread
        // itself.
        hour.interrupt();

        m.findViewById(R.id.cb).performClick();
        assertEquals(tzser.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Thread timer = c.get().timer;
        c.destroy();
        // join waits up to two seconds; isAlive being false afterwards shows that destroy ended
        // the current timer thread.
        timer.join(2000);
        assertFalse(timer.isAlive());
        assertNull(shadowOf(nm).getNotification(200));
    }
}
