/*
 * Tests the word search screen searchword, the look-up history cxjlac and its card cxjlshow. The
 * first test picks a suggestion and checks the shown fields, the cxjl column, the cached sound,
 * the direction toggle, the history and the api button. The other tests check the sound button
 * before any pick, and that swiping a history row clears cxjl while repeated plays keep one
 * player. They also check that the card's comment thread starts once and ends with the card.
 * history() marks a word as looked up and opens the history list, giving the last two tests their
 * starting state.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class searchwordTest {
    @Test
    public void pickedSuggestionShowsTheWordPlaysItAndGoesToTheHistory() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        searchword search = Host.start(new Intent(RuntimeEnvironment.getApplication(), searchword.class));
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.atv);
        box.setText("abs");
        Host.run(500);
        ListAdapter suggestions = box.getAdapter();
        // abs yields two suggestions, and absorb is the one at position 1.
        assertEquals(2, suggestions.getCount());
        box.showDropDown();
        // The dropdown's list is reached through the private mPopup field so a row click fires the
        // item listener the screen set, as a tap would.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(box)).getListView().performItemClick(null, 1, 0);
        Host.run(100);
        assertEquals("absorb", text(search, R.id.word));
        assertEquals("v.吸收\n使专心\n", text(search, R.id.mean));
        assertEquals("[əbˈsɔːb]", text(search, R.id.yb));
        assertEquals("ab-(离开)+sorb(吸)", text(search, R.id.root));
        assertEquals("例句:be absorbed in 专心于", text(search, R.id.sen));
        // A pick clears the box and sets the word's cxjl column to yes.
        assertEquals("", box.getText().toString());
        assertEquals("yes", column("absorb", "cxjl"));

        click(search, R.id.au);
        // Playing first stores the sound as audio/absorb in the app folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "高中英语单词/audio/absorb").exists());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(search.mediaPlayer).getState());

        click(search, R.id.yzz);
        // yzz switches the lookup direction, after which the Chinese 口音 matches one word.
        assertEquals("中文->英文", text(search, R.id.yzz));
        box.setText("口音");
        Host.run(500);
        assertEquals(1, box.getAdapter().getCount());

        click(search, R.id.cxjl);
        cxjlac history = Host.start(Host.next(search, 2000));
        ListView words = (ListView) history.findViewById(R.id.lsls1);
        assertEquals(1, words.getAdapter().getCount());
        shadowOf(words).performItemClick(0);
        cxjlshow card = Host.start(Host.next(history, 2000));
        assertEquals("absorb", text(card, R.id.word));
        click(card, R.id.llbt);
        assertTrue(card.isFinishing());

        click(search, R.id.api);
        assertEquals(online.class.getName(), Host.next(search, 2000).getComponent().getClassName());
    }

    @Test
    public void theSoundButtonBeforeAnyPickSaysThereIsNoSound() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        searchword search = Host.start(new Intent(RuntimeEnvironment.getApplication(), searchword.class));
        click(search, R.id.au);
        assertEquals("对不起，本单词没有读音", ShadowToast.getTextOfLatestToast());
        // Without a picked word no player is created and the screen stays open.
        assertNull(search.mediaPlayer);
        assertFalse(search.isFinishing());
    }

    /** The look-up history, with the given word looked up before. */
    static cxjlac history(String word) throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        // Sets cxjl to yes for the word, the same value a pick writes, so it appears in the
        // history.
        update("cxjl", "yes", "dc", word);
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), cxjlac.class));
    }

    @Test
    public void historyPlayKeepsOnePlayer() throws Exception {
        cxjlac history = history("absorb");
        ListView words = (ListView) history.findViewById(R.id.lsls1);
        View row = words.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A full-width drag within 100 ms removes the row and clears its cxjl to an empty string.
        words.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        words.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, words.getWidth() - 10, y, 0));
        words.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, words.getWidth() - 10, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, words.getAdapter().getCount());
        assertEquals("", column("absorb", "cxjl"));
        click(history, R.id.au);
        ShadowMediaPlayer first = shadowOf(history.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        // The second play ends the first player before a new one starts.
        click(history, R.id.au);
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(history.mediaPlayer).getState());
    }

    @Test
    public void cardCommentsRotateOnceAndEndWithTheCard() throws Exception {
        cxjlac history = history("absorb");
        shadowOf((ListView) history.findViewById(R.id.lsls1)).performItemClick(0);
        ActivityController<cxjlshow> controller = Robolectric.buildActivity(cxjlshow.class, Host.next(history, 2000)).setup().visible();
        Host.run(100);
        cxjlshow card = controller.get();
        // Three taps on tmkq still leave a single comment thread running.
        for (int i = 0; i < 3; i++) click(card, R.id.tmkq);
        assertEquals(1, running(card, cxjlshow.DanmakuThread.class));
        click(card, R.id.llbt);
        assertTrue(card.isFinishing());
        controller.pause().stop().destroy();
        // Running the looper past the refresh's ten-second wait lets the thread finish after the
        // card is destroyed; the card's player must also be released.
        Host.run(10500);
        assertEquals(0, running(card, cxjlshow.DanmakuThread.class));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(card.player).getState());
    }
}
