/*
 * Exercises the unit word screens. unit walks sbitem, bookword and bookitem by tapping bt1 and a
 * row of one of three lists, and the tests open word either from there or directly with an "s"
 * extra. They check which words a unit lists, the dialog offering to download a missing unit
 * recording, playback through mediaPlayer and wordPlayer, a text unit with llo hidden, and a unit
 * whose download fails. A last test checks that a broken recording leaves mediaPlayer null and
 * that handler message 3 stops being queued once the screen is destroyed.
 */
package z.talent.gzyy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class wordTest {
    /** Clicks row pos of a list the way a tap does. */
    static void tap(ListView list, int pos) {
        // getView builds a row for pos, so performItemClick gets a real view even before the list
        // has laid that row out.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** sbitem -> bookword -> bookitem: the unit screen for book list k, row p. */
    static bookitem unit(int list, int row) throws Exception {
        Host.firstLaunch();
        sbitem books = Host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), sbitem.class));
        books.findViewById(R.id.bt1).performClick();
        bookword units = Host.start(Host.next(books, 1000));
        int[] ids = {R.id.lsls1, R.id.lsls2, R.id.lsls3};
        // list is 1-based: 1 picks lsls1, 3 picks lsls3.
        tap((ListView) units.findViewById(ids[list - 1]), row);
        return Host.start(Host.next(units, 1000));
    }

    @Test
    public void unitWordsSoundsAndUnitAudioDownload() throws Exception {
        Host.serve();
        Host.playAnything();
        bookitem item = unit(1, 1);
        // Row 1 of the first list leads to unit "2".
        assertEquals("2", item.getIntent().getStringExtra("s"));
        item.findViewById(R.id.word).performClick();
        word screen = Host.start(Host.next(item, 1000));
        String shown = Host.texts(screen);
        // The △ belongs to how achieve is shown in this unit; survey must not appear in unit 2's
        // list.
        assertTrue(shown, shown.contains("official") && shown.contains("voyage") && shown.contains("achieve△") && !shown.contains("survey"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("缺少该单元的音频文件，是否下载！", org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File mp3 = new File(Environment.getExternalStorageDirectory(), "高中英语单词/dc2.mp3");
        // Polls up to 300 times 100 until mediaPlayer is set, which is the signal that the
        // download finished.
        for (int i = 0; i < 300 && screen.mediaPlayer == null; i++) Host.run(100);
        // An equal length to the served file shows the whole recording was written.
        assertEquals(new File("stubs/www/dc2.mp3").length(), mp3.length());
        assertEquals("下载完成,点击播放即可播放", ShadowToast.getTextOfLatestToast());
        ((Switch) screen.findViewById(R.id.swi)).setChecked(true);
        assertTrue(screen.mediaPlayer.isPlaying());
        ListView words = (ListView) screen.findViewById(R.id.lv);
        // Tapping a word row plays it through wordPlayer, a player separate from the unit
        // recording's mediaPlayer.
        tap(words, 2);
        assertTrue(screen.wordPlayer.isPlaying());
    }

    @Test
    public void textUnitsAndAUnitWithoutALink() throws Exception {
        Host.firstLaunch();
        word text = Host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), word.class).putExtra("s", "41"));
        assertEquals(View.GONE, text.findViewById(R.id.llo).getVisibility());
        assertTrue(Host.texts(text).contains("wisdom n. 智慧"));
        word noLink = Host.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), word.class).putExtra("s", "3"));
        // Accepting the download for unit 3 must end in the network-failure toast and leave no
        // player.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(200);
        assertEquals("网络出错下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(noLink.mediaPlayer);
    }

    @Test
    public void aBrokenUnitRecordingIsReportedAndTheScreenStopsPollingWhenClosed() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        passageTest.brokenRecording("dc2.mp3");
        ActivityController<word> c = Robolectric.buildActivity(word.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), word.class).putExtra("s", "2")).setup().visible();
        word screen = c.get();
        // The "出错" toast shows that setting up the broken dc2.mp3 reports the error before any
        // playback.
        Host.run(100);
        assertEquals("出错", ShadowToast.getTextOfLatestToast());
        ((Switch) screen.findViewById(R.id.swi)).setChecked(true);
        assertNull(screen.mediaPlayer);
        // A real-time sleep gives time for message 3 to be queued, proving polling runs while the
        // screen is alive.
        Thread.sleep(100);
        assertTrue(screen.handler.hasMessages(3));
        c.pause().stop().destroy();
        Host.run(200);
        Thread.sleep(100);
        // After pause, stop and destroy, no message 3 remains queued, so polling has stopped.
        assertFalse(screen.handler.hasMessages(3));
    }
}
