/*
 * Covers li and the jyshow card it opens. Picking a row finishes li and starts jyshow with the
 * word in wor, and audio with no word chosen is refused. The barrage thread runs once however
 * often it is switched on, and stops with the card; a failed comment post is reported. The helpers
 * open, openFromHome, update, running, text, shown and click come from dcTest by static import.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class liTest {
    @Test
    public void readWordsListOpensTheWordsCard() throws Exception {
        li list = open(R.id.li);
        ListView words = (ListView) list.findViewById(R.id.lsls1);
        // After the first launch and open, the list holds one row, which is ache, so row 0 is
        // ache.
        assertEquals(1, words.getAdapter().getCount());
        assertEquals("ache     [eɪk]\nv.疼痛 n.疼痛", words.getAdapter().getItem(0));
        shadowOf(words).performItemClick(0);
        Intent intent = Host.next(list, 2000);
        assertEquals("ache", intent.getStringExtra("wor"));
        // li finishes as it starts the card, so going back does not return to the list.
        assertTrue(list.isFinishing());
        jyshow card = Host.start(intent);
        assertEquals("ache", text(card, R.id.word));
        assertEquals("这个单词你已经见过了！记住了吗？换一组？", text(card, R.id.yd));
        assertTrue(shown(card, R.id.mean) && shown(card, R.id.sen));
        click(card, R.id.sengd);
        assertTrue(text(card, R.id.sen).endsWith("have a headache 头疼"));
    }

    @Test
    public void audioWithoutAChosenWordIsReported() throws Exception {
        li list = open(R.id.li);
        click(list, R.id.au);
        assertEquals("对不起，本单词没有读音", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barrageRunsOnceAndEndsWithTheCard() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        // Marking abandon as read in yd adds it to li's list, which the search below depends on;
        // without it, the loop would run past the end of the adapter.
        update("yd", "已读", "dc", "abandon");
        li list = openFromHome(R.id.li);
        ListView words = (ListView) list.findViewById(R.id.lsls1);
        int abandon = 0;
        while (!words.getAdapter().getItem(abandon).toString().startsWith("abandon")) abandon++;
        shadowOf(words).performItemClick(abandon);
        // The card is built through a controller rather than Host.start so that the test can drive
        // pause, stop and destroy itself.
        ActivityController<jyshow> controller = Robolectric.buildActivity(jyshow.class, Host.next(list, 2000)).setup().visible();
        Host.run(100);
        jyshow card = controller.get();
        // Three taps on tmkq must still leave only one BarrageThread bound to this card.
        for (int i = 0; i < 3; i++) click(card, R.id.tmkq);
        assertEquals(1, running(card, jyshow.BarrageThread.class));
        card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(card.isFinishing());
        controller.pause().stop().destroy();
        // After destroy and 10500 of running, no BarrageThread of this card may remain, and
        // myPlayer must be released, which is the END state.
        Host.run(10500);
        assertEquals(0, running(card, jyshow.BarrageThread.class));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(card.myPlayer).getState());
    }

    @Test
    @Config(shadows = dcTest.NoNetwork.class)
    public void failedCommentIsReported() throws Exception {
        li list = open(R.id.li);
        shadowOf((ListView) list.findViewById(R.id.lsls1)).performItemClick(0);
        jyshow card = Host.start(Host.next(list, 2000));
        click(card, R.id.tmbt);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.etd)).setText("没网时的评论");
        box.findViewById(R.id.fb).performClick();
        Host.run(300);
        assertEquals("发表失败了", ShadowToast.getTextOfLatestToast());
    }
}
