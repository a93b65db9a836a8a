/*
 * Tests the collected-word list scbook and its card scshow, and the player handling of both and of
 * the shows word card. swipe() fakes a horizontal drag across one row with a down event, four
 * moves and an up event, then idles the main looper. commentRefreshes() finds live
 * scshow.DanmakuThread threads by scanning every JVM thread, and tenSecondsLater() wakes and joins
 * them. The lifecycle tests keep ActivityControllers so they can destroy screens. They expect each
 * replaced or closed MediaPlayer to reach END and no refresh thread to survive its card.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class scbookTest {
    /** Drags a finger across the list's row from one x to another in the given time. */
    static void swipe(ListView list, int row, float fromX, float toX, long millis) {
        View child = list.getChildAt(row);
        // y is the middle of the row in list coordinates, so every event hits that row; a row with
        // top 0 and height 100 gives y 50.
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Move i lands at i/4 of both the distance and the time; from 10 to 410 in 300 ms the
            // moves are at 110, 210, 310 and 410, at 75, 150, 225 and 300 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * i / 4, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, y, 0));
        // Idling the main looper for a second lets posted work from the gesture run before the
        // test reads the adapter.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The comment refresh threads of word cards that are waiting now. */
    static List<Thread> commentRefreshes() {
        List<Thread> waiting = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // getAllStackTraces covers every thread in the JVM, so threads of earlier screens in
            // the same run are counted too; isAlive drops the ones that ended.
            if (t instanceof scshow.DanmakuThread && t.isAlive()) waiting.add(t);
        }
        return waiting;
    }

    /** Lets the waiting refreshes reach their ten seconds at once (they post all the same when woken). */
    static void tenSecondsLater() throws InterruptedException {
        for (Thread t : commentRefreshes()) {
            // Each thread gets up to 2000 ms to finish after the interrupt; Host.run(100) then
            // lets what the woken threads posted run on the main looper.
            t.interrupt();
            t.join(2000);
        }
        Host.run(100);
    }

    @Test
    public void collectedWordsOpenTheirCardAndSwipingOneRemovesIt() throws Exception {
        scbook book = open(R.id.sc);
        ListView words = (ListView) book.findViewById(R.id.lsls1);
        assertEquals(2, words.getAdapter().getCount());
        shadowOf(words).performItemClick(1);
        Intent intent = Host.next(book, 2000);
        assertEquals("accent", intent.getStringExtra("wor"));
        scshow card = Host.start(intent);
        assertEquals("accent", text(card, R.id.word));
        // The opened word accent has no recording, so the card reports that instead of playing.
        assertEquals("对不起，本单词没有读音", ShadowToast.getTextOfLatestToast());

        int width = words.getWidth();
        // A short slow drag (a quarter of the width over 2 s) keeps the row, while a nearly
        // full-width drag in 300 ms removes it.
        swipe(words, 0, 10, width / 4f, 2000);
        assertEquals(2, words.getAdapter().getCount());
        swipe(words, 0, 10, width - 10, 300);
        assertEquals(1, words.getAdapter().getCount());
        assertEquals("accent     [ˈæksent]\nn.口音；重音", words.getAdapter().getItem(0));
        // The removed absorb has its sc column cleared, while accent is still marked 是.
        assertNull(column("absorb", "sc"));
        assertEquals("是", column("accent", "sc"));
    }

    @Test
    public void aWordSwipedOffTheListCanBeCollectedAgain() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        // With w, h and zc all 0 the card opens on abandon, the word collected through scb.
        Intent card = new Intent(RuntimeEnvironment.getApplication(), shows.class).putExtra("w", 0).putExtra("h", 0).putExtra("zc", 0);
        shows abandon = Host.start(card);
        click(abandon, R.id.scb);
        scbook book = Host.start(new Intent(RuntimeEnvironment.getApplication(), scbook.class));
        ListView words = (ListView) book.findViewById(R.id.lsls1);
        assertTrue(words.getAdapter().getItem(0).toString().startsWith("abandon"));
        swipe(words, 0, 10, words.getWidth() - 10, 300);
        // Two rows remain after abandon is swiped off; collecting it again from the card must
        // still work and set sc back to 是.
        assertEquals(2, words.getAdapter().getCount());
        click(abandon, R.id.scb);
        assertEquals("已加入顽固词汇列表，请到更多——顽固词汇复习！", ShadowToast.getTextOfLatestToast());
        assertEquals("是", column("abandon", "sc"));
    }

    @Test
    public void theListAndTheCardReleaseTheirPlayersAndTheCardEndsItsCommentRefreshWhenClosed() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        english3500 home = Host.start(new Intent(RuntimeEnvironment.getApplication(), english3500.class));
        click(home, R.id.sc);
        ActivityController<scbook> list = Robolectric.buildActivity(scbook.class, Host.next(home, 2000)).setup().visible();
        scbook book = list.get();
        shadowOf((ListView) book.findViewById(R.id.lsls1)).performItemClick(0);
        ActivityController<scshow> opened = Robolectric.buildActivity(scshow.class, Host.next(book, 2000)).setup().visible();
        scshow card = opened.get();
        Host.run(100);
        assertEquals("absorb", text(card, R.id.word));
        MediaPlayer cardPlayer = card.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(cardPlayer).getState());

        // tmkq and tmbt lead to the post dialog, where 吸收 is typed into etd and sent with fb.
        click(card, R.id.tmkq);
        click(card, R.id.tmbt);
        Dialog post = ShadowDialog.getLatestDialog();
        ((EditText) post.findViewById(R.id.etd)).setText("吸收");
        post.findViewById(R.id.fb).performClick();
        Host.run(200);
        assertEquals("发表成功了", ShadowToast.getTextOfLatestToast());
        tenSecondsLater();
        // After one refresh the shown comment is either the new post or the existing one, and
        // exactly one refresh thread is alive.
        assertTrue(java.util.Arrays.asList("吸收", "be absorbed in 专心于").contains(text(card, R.id.tmtv1)));
        assertEquals(1, commentRefreshes().size());

        // Closing the card must release its player, and once woken its refresh thread must end
        // rather than wait again.
        opened.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(cardPlayer).getState());
        tenSecondsLater();
        assertEquals(0, commentRefreshes().size());

        click(book, R.id.au);
        MediaPlayer first = book.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        // A second tap on au releases the first player before starting a new one, so the list
        // holds one player at a time.
        click(book, R.id.au);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(book.player).getState());
        list.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(book.player).getState());
    }

    @Test
    public void theWordCardReleasesEachPlayerAtTheNextWordAndTheNextTapAndWhenClosed() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        Intent card = new Intent(RuntimeEnvironment.getApplication(), shows.class).putExtra("w", 0).putExtra("h", 0).putExtra("zc", 0);
        ActivityController<shows> opened = Robolectric.buildActivity(shows.class, card).setup().visible();
        shows words = opened.get();
        MediaPlayer abandon = words.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(abandon).getState());
        // Moving to the next word with bt releases the previous word's player, and a tap on au
        // replaces the current one the same way.
        click(words, R.id.bt);
        assertEquals("ability", text(words, R.id.word));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(abandon).getState());
        MediaPlayer ability = words.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ability).getState());
        click(words, R.id.au);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ability).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(words.player).getState());
        opened.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(words.player).getState());
    }
}
