package z.talent.gzyy;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class scbookTest {
    /** Drags a finger across the list's row from one x to another in the given time. */
    static void swipe(ListView list, int row, float fromX, float toX, long millis) {
        View child = list.getChildAt(row);
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * i / 4, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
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
        assertEquals("对不起，本单词没有读音", ShadowToast.getTextOfLatestToast());

        int width = words.getWidth();
        swipe(words, 0, 10, width / 4f, 2000);
        assertEquals(2, words.getAdapter().getCount());
        swipe(words, 0, 10, width - 10, 300);
        assertEquals(1, words.getAdapter().getCount());
        assertEquals("accent     [ˈæksent]\nn.口音；重音", words.getAdapter().getItem(0));
        assertNull(column("absorb", "sc"));
        assertEquals("是", column("accent", "sc"));
    }

    @Test
    public void aWordSwipedOffTheListCanBeCollectedAgain() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        Intent card = new Intent(RuntimeEnvironment.getApplication(), shows.class).putExtra("w", 0).putExtra("h", 0).putExtra("zc", 0);
        shows abandon = Host.start(card);
        click(abandon, R.id.scb);
        scbook book = Host.start(new Intent(RuntimeEnvironment.getApplication(), scbook.class));
        ListView words = (ListView) book.findViewById(R.id.lsls1);
        assertTrue(words.getAdapter().getItem(0).toString().startsWith("abandon"));
        swipe(words, 0, 10, words.getWidth() - 10, 300);
        assertEquals(2, words.getAdapter().getCount());
        click(abandon, R.id.scb);
        assertEquals("已加入顽固词汇列表，请到更多——顽固词汇复习！", ShadowToast.getTextOfLatestToast());
        assertEquals("是", column("abandon", "sc"));
    }
}
