/*
 * Opens zdc through dcTest.open with bt1, taps row 2 of lsls1 and follows the intent into shows.
 * It checks the extras w, h and zc, that the card plays at once and sets yd to "已读", that zd and
 * bzd reveal in stages, that scb writes "是" to sc, that the lbt spelling panel grades input, and
 * that bt steps to the next two words in list order.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class zdcTest {
    @Test
    public void tappedWordOpensItsCard() throws Exception {
        zdc list = open(R.id.bt1);
        ListView words = (ListView) list.findViewById(R.id.lsls1);
        // The list holds five rows; each item's text is the word followed by a newline.
        assertEquals(5, words.getAdapter().getCount());
        assertTrue(words.getAdapter().getItem(2).toString().startsWith("absent\n"));
        shadowOf(words).performItemClick(2);
        Intent intent = Host.next(list, 2000);
        // w carries the tapped position 2, and both h and zc are 0.
        assertEquals(2, intent.getIntExtra("w", -1));
        assertEquals(0, intent.getIntExtra("h", -1));
        assertEquals(0, intent.getIntExtra("zc", -1));
        shows card = Host.start(intent);
        assertEquals("absent", text(card, R.id.word));
        // The player is already STARTED right after the card opens, before any click.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(card.player).getState());
        assertEquals("已读", column("absent", "yd"));
        assertFalse(shown(card, R.id.mean));
        click(card, R.id.zd);
        // zd reveals mean only; bzd then adds root and sen.
        assertTrue(shown(card, R.id.mean) && !shown(card, R.id.root));
        click(card, R.id.bzd);
        assertTrue(shown(card, R.id.root) && shown(card, R.id.sen));
        click(card, R.id.scb);
        assertEquals("是", column("absent", "sc"));
        click(card, R.id.lbt);
        assertTrue(shown(card, R.id.dcll));
        type(card, R.id.jcet, "absent");
        click(card, R.id.jcqr);
        assertEquals(android.graphics.Color.GREEN, ((android.widget.TextView) card.findViewById(R.id.jctv)).getCurrentTextColor());
        click(card, R.id.lbt);
        click(card, R.id.bt);
        // bt follows list order from the tapped word: absent, then accept, then achieve.
        assertEquals("accept", text(card, R.id.word));
        click(card, R.id.bt);
        assertEquals("achieve", text(card, R.id.word));
    }
}
