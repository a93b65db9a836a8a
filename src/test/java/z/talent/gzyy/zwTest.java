/*
 * Pages through the list screen reached from english3500's yyzw button, which builds its page
 * addresses from the zwurl key in the "rs" preferences. page clicks next or main (0 clicks
 * nothing), waits for progressDialog to close and returns the RecyclerView's text. The first test
 * walks three pages and then an empty fourth, goes back to the first with main, and taps row 1 to
 * open detail with a url extra. The second points zwurl at a page without the list and expects an
 * IndexOutOfBoundsException toast with the dialog closed.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class zwTest {
    static String page(zw screen, int button) {
        if (button != 0) click(screen, button);
        // Waits at most 100 times 50 for the dialog to close, then runs once more so the list can
        // update before its text is read.
        for (int i = 0; i < 100 && screen.progressDialog.isShowing(); i++) Host.run(50);
        Host.run(100);
        return Host.texts(screen.findViewById(R.id.recycle));
    }

    @Test
    public void essaysPageByPageAndATapOpensOne() throws Exception {
        Host.serve();
        // commit writes synchronously, so zw reads the new prefix as soon as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("rs", 0).edit()
                .putString("zwurl", "http://127.0.0.1:8090/zw/?page=").commit();
        english3500 home = Host.start(new Intent(RuntimeEnvironment.getApplication(), english3500.class));
        click(home, R.id.yyzw);
        zw screen = Host.start(Host.next(home, 2000));
        String first = page(screen, 0);
        assertTrue(first, first.startsWith("My Dream\n\n谈谈我的梦想\n2026-09-01\nA Letter to a Friend"));
        // The first page yields three summaries.
        assertEquals(3, screen.summaryList.size());
        assertTrue(page(screen, R.id.next).startsWith("My Summer Holiday"));
        assertTrue(page(screen, R.id.next).startsWith("The Person I Admire"));
        // The page after the last one is empty; main returns to the first page, and next then
        // gives the second page again, so the page counter starts over.
        assertEquals("", page(screen, R.id.next));
        assertEquals(first, page(screen, R.id.main));
        assertTrue(page(screen, R.id.next).startsWith("My Summer Holiday"));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle);
        // getChildAt(1) is the second row on screen, and its intent carries that row's link.
        list.getChildAt(1).performClick();
        Intent essay = Host.next(screen, 2000);
        assertEquals(detail.class.getName(), essay.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/zw/essay?id=5", essay.getStringExtra("url"));
    }

    @Test
    public void aPageWithoutTheListSaysSoAndTakesTheLoadingDialogAway() throws Exception {
        Host.serve();
        RuntimeEnvironment.getApplication().getSharedPreferences("rs", 0).edit()
                .putString("zwurl", "http://127.0.0.1:8090/files/plan.html?page=").commit();
        english3500 home = Host.start(new Intent(RuntimeEnvironment.getApplication(), english3500.class));
        click(home, R.id.yyzw);
        zw screen = Host.start(Host.next(home, 2000));
        // Polls up to 100 times 50 until the failure toast appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) Host.run(50);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("IndexOutOfBoundsException"));
        assertFalse(screen.progressDialog.isShowing());
        // After the failure the list stays empty.
        assertEquals("", page(screen, 0));
    }
}
