/*
 * Drives the main screen as a user would. main() goes from the launcher through help's start
 * button, tab() clicks a tab and returns the shared container, and open() clicks a view and
 * asserts which activity its intent names before starting it. The tests cover the study, listen,
 * news and materials tabs and the options menu, using rows the local server serves. relabel()
 * edits those rows through Bmob, and a finally block undoes the edit so other tests see them
 * unchanged.
 */
package z.talent.gzyy;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivity01Test {
    /** From the launcher through help to the main screen, as a user goes. */
    static MainActivity01 main() throws Exception {
        // The first launch is expected to land on help; the cast fails otherwise.
        help first = Host.start(Host.firstLaunch());
        first.findViewById(R.id.start).performClick();
        return Host.start(Host.next(first, 1000));
    }

    static View tab(MainActivity01 main, int index) {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(index).performClick();
        // The tab bar's children are clicked by position, and 300 ms lets the new page build its
        // views.
        Host.run(300);
        return main.findViewById(R.id.container);
    }

    /** Taps the view and starts the screen it opens, as the program joins them. */
    static Activity open(Activity from, View view, Class<?> expected) throws Exception {
        view.performClick();
        Intent intent = Host.next(from, 1000);
        // A missing intent throws here, which fails the test as plainly as a wrong class would.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Host.start(intent);
    }

    /** Sets lb to the given value on the Bmob rows that have lb = from, as the server's owner would. */
    static void relabel(String from, final String to) {
        BmobQuery<bdxz> query = new BmobQuery<>();
        query.addWhereEqualTo("lb", from);
        // The query and the updates report through callbacks, and the short looper run lets them
        // arrive before the caller goes on.
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                for (bdxz row : list) {
                    row.setlb(to);
                    row.update(new UpdateListener() {
                        public void done(BmobException e) {
                            assertNull(e);
                        }
                    });
                }
            }
        });
        Host.run(50);
    }

    @Test
    public void studyTabOpensEachOfItsScreens() throws Exception {
        MainActivity01 main = main();
        View page = tab(main, 1);
        // screens[i] is the activity that buttons[i] must open, so the two arrays must stay in the
        // same order.
        Class<?>[] screens = {sbitem.class, english3500.class, searchword.class, zw.class, ScrollingActivity.class};
        int[] buttons = {R.id.kb, R.id.gk, R.id.cx, R.id.zw, R.id.zl};
        for (int i = 0; i < buttons.length; i++) {
            // An activity that finishes during its own start fails here.
            assertFalse(open(main, page.findViewById(buttons[i]), screens[i]).isFinishing());
        }
    }

    @Test
    public void listenAndNewsTabsListTheirRowsAndOpenThem() throws Exception {
        MainActivity01 main = main();
        RecyclerView videos = (RecyclerView) tab(main, 2).findViewById(R.id.recycle);
        assertTrue(videos.getAdapter().getItemCount() > 0);

        RecyclerView news = (RecyclerView) tab(main, 3).findViewById(R.id.recycle);
        assertEquals(2, news.getAdapter().getItemCount());
        // Measuring and laying out make the RecyclerView create its row views, which texts() and
        // getChildAt need.
        news.measure(0, 0);
        news.layout(0, 0, 320, 480);
        assertTrue(Host.texts(news).startsWith("高考英语听力技巧十条"));
        news.getChildAt(0).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("android.intent.action.VIEW", link.getAction());
        assertEquals("http://127.0.0.1:8090/files/plan.html", link.getDataString());
    }

    @Test
    public void materialsTabSavesItsPromoAndOpensDetailAndTheLibrary() throws Exception {
        MainActivity01 main = main();
        View page = tab(main, 4);
        // Opening the tab stores the promo page address under zlymurl.
        assertEquals("http://127.0.0.1:8090/files/plan.html", main.getSharedPreferences("rs", 0).getString("zlymurl", null));
        page.findViewById(R.id.iv).performClick();
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(detail.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/files/plan.html", detailIntent.getStringExtra("url"));
        open(main, page.findViewById(R.id.open), ScrollingActivity.class);
    }

    @Test
    public void materialsTabWithNoPromoOnTheServerStillOpensTheLibrary() throws Exception {
        MainActivity01 main = main();
        // With no row labelled zlym left, the tab must store no address and still open the
        // library.
        relabel("zlym", "zlym-off");
        try {
            View page = tab(main, 4);
            assertNull(main.getSharedPreferences("rs", 0).getString("zlymurl", null));
            open(main, page.findViewById(R.id.open), ScrollingActivity.class);
        } finally {
            relabel("zlym-off", "zlym");
        }
    }

    @Test
    public void menuOpensSearchResourcesAndMore() throws Exception {
        MainActivity01 main = main();
        Class<?>[] screens = {serch.class, zyj.class, more.class};
        for (int i = 0; i < screens.length; i++) {
            // Menu items 0 to 2 must open the search, resources and more screens, in that order.
            assertTrue(shadowOf(main).clickMenuItem(i));
            Intent intent = Host.next(main, 1000);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Host.start(intent);
        }
    }
}
