/*
 * Hosts the listen fragment in a plain FragmentActivity and follows a purchase from start to
 * finish. Tapping the first category starts spshow with lx and qq, and unpaid videos only show a
 * toast. The buy button goes through ScrollingActivityTest.choose(1) to payy, which writes a
 * spk.db row only once Billing.pay has recorded the payment. The refund in finally removes that
 * payment record but not the row, so a reopened spshow shows the item as bought and opens the
 * second video's page.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Billing;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class listenTest {
    /**
     * The holder must already be laid out for the position; findViewHolderForAdapterPosition
     * returns null otherwise, and the click then throws.
     */
    static void tap(android.app.Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void videosOpenTheirCategoryWhoseBuyGoesToPayyAndUnlocksTheVideos() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        // commitNow attaches the fragment at once, so its views exist before Host.run lets loading
        // finish.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new listen()).commitNow();
        Host.run(300);
        assertTrue(Host.texts(host).contains("高一英语同步视频"));
        tap(host, 0);
        Intent category = Host.next(host, 1000);
        assertEquals(spshow.class.getName(), category.getComponent().getClassName());
        assertEquals("spgy", category.getStringExtra("lx"));
        assertEquals("10000001", category.getStringExtra("qq"));

        spshow videos = Host.start(category);
        String shown = Host.texts(videos);
        // With (?s), "." also matches line breaks. The pattern requires the buy text first, then
        // the Unit 2 lesson, then the Unit 1 words, in that order.
        assertTrue(shown, shown.matches("(?s)购买\n.*Unit 2 English around the world 课文精讲.*Unit 1 Friendship 单词讲解.*"));
        tap(videos, 0);
        // Before a purchase, a video tap starts nothing and points the user to buy first.
        assertNull(Host.next(videos, 200));
        assertEquals("请先点击“购买”，有问题联系QQ10000001", ShadowToast.getTextOfLatestToast());

        videos.findViewById(R.id.buy).performClick();
        ScrollingActivityTest.choose(1);
        Intent pay = Host.next(videos, 1000);
        assertEquals(payy.class.getName(), pay.getComponent().getClassName());
        assertEquals("spgy", pay.getStringExtra("zll"));
        assertEquals("wx", pay.getStringExtra("which"));
        assertEquals("sp", pay.getStringExtra("what"));
        payy payment = Host.start(pay);
        // The first bt click comes before any payment and must write no spk row.
        payment.findViewById(R.id.bt).performClick();
        assertEquals(0, ScrollingActivityTest.rows("spk.db", "spk", "spgy"));
        try {
            Billing.pay("wx", "spgy");
            payment.findViewById(R.id.bt).performClick();
        } finally {
            Billing.refund("wx", "spgy");
        }
        // Only the click made after Billing.pay leaves exactly one spgy row, and it remains after
        // the refund.
        assertEquals(1, ScrollingActivityTest.rows("spk.db", "spk", "spgy"));

        videos = Host.start(category);
        assertEquals("已购买", ((Button) videos.findViewById(R.id.buy)).getText().toString());
        tap(videos, 1);
        assertEquals("http://127.0.0.1:8090/files/spgy-1.html", Host.next(videos, 1000).getDataString());
    }
}
