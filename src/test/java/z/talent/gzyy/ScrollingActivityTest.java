/*
 * Tests the library screen against the local server's rows and the Billing records. page()
 * switches the ViewPager and returns that page's fragment view, and rows() counts records the app
 * wrote into its private databases. One test checks each category page's titles. The other buys
 * the first paper, which is refused until paid through the chosen channel, then checks the bought
 * mark and the link it opens. Payments are refunded in finally so every run starts unpaid.
 */
package z.talent.gzyy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Billing;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityTest {
    static final String PAPER = "2026高考英语全国卷模拟试题";
    static final String PAPER_LINK = "http://127.0.0.1:8090/files/zl-gzsjj.txt";

    /** Picks an item of the latest list dialog (setItems). */
    static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Clicks through the list view of the most recent dialog, then runs the looper so the
        // choice takes effect.
        Host.run(100);
    }

    /** The shown view whose text is exactly the given one. */
    static View find(View view, String text) {
        // Searches depth-first and returns the first visible match, or null when nothing shown has
        // exactly that text.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** How many rows of table in files/db have the given name. */
    static int rows(String db, String table, String name) {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), db);
        // Checked first because openOrCreateDatabase would otherwise create an empty file.
        if (!file.exists()) return 0;
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(file, null);
        try (Cursor cursor = sql.rawQuery("SELECT * FROM " + table + " WHERE name = ?", new String[]{name})) {
            return cursor.getCount();
        } finally {
            sql.close();
        }
    }

    static ScrollingActivity library() throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), ScrollingActivity.class));
    }

    static View page(ScrollingActivity library, int index) {
        ((ViewPager) library.findViewById(R.id.vp)).setCurrentItem(index);
        Host.run(300);
        // pages holds the fragments by position. The fragment's view is read after the 300 ms run
        // lets the ViewPager attach it.
        Fragment fragment = library.pages[index];
        return fragment.getView();
    }

    @Test
    public void eachCategoryPageListsItsRows() throws Exception {
        ScrollingActivity library = library();
        String[] expected = {PAPER, "人教版高一英语必修一课本录音", "高考生物必背知识点", "高考历史大事年表",
                "高考政治主观题答题模板", "高考地理等高线专题", "高考志愿填报指南"};
        for (int i = 0; i < expected.length; i++) {
            String shown = Host.texts(page(library, i));
            assertTrue(i + ": " + shown, shown.contains(expected[i]));
            // Nothing is bought yet, so no card may carry the bought label.
            assertFalse(shown, shown.contains("已购买"));
        }
        // newest first, both rows of the category
        assertTrue(Host.texts(page(library, 0)).matches("(?s).*" + PAPER + ".*2025高考英语真题汇编.*"));
    }

    @Test
    public void boughtOnlyWhenPaidThenTheCardOpensItsLink() throws Exception {
        ScrollingActivity library = library();
        RecyclerView grid = (RecyclerView) page(library, 0).findViewById(R.id.recycle);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Item 0 of the dialog is the zfb channel, as the which extra below confirms.
        choose(0);
        Intent pay = Host.next(library, 1000);
        assertEquals(payy.class.getName(), pay.getComponent().getClassName());
        assertEquals(PAPER, pay.getStringExtra("zll"));
        assertEquals(PAPER_LINK, pay.getStringExtra("ljjj"));
        assertEquals("zfb", pay.getStringExtra("which"));
        assertEquals("zlxz", pay.getStringExtra("what"));
        payy payment = Host.start(pay);
        try {
            // unpaid, or paid through the other channel: refused, nothing recorded
            Billing.pay("wx", PAPER);
            payment.findViewById(R.id.bt).performClick();
            assertEquals("还没有收到付款，请付款后再点击", ShadowToast.getTextOfLatestToast());
            assertFalse(payment.isFinishing());
            assertEquals(0, rows("down.db", "source", PAPER));
            Billing.pay("zfb", PAPER);
            payment.findViewById(R.id.bt).performClick();
            // The zfb payment lets the confirm button finish the screen and record exactly one
            // source row.
            assertTrue(payment.isFinishing());
            assertEquals(1, rows("down.db", "source", PAPER));
        } finally {
            Billing.refund("wx", PAPER);
            Billing.refund("zfb", PAPER);
        }
        // A fresh library reads the new purchase: only the bought card shows yz, and tapping it
        // sends its link as a VIEW intent.
        library = library();
        grid = (RecyclerView) page(library, 0).findViewById(R.id.recycle);
        View card = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.yz).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.yz).getVisibility());
        card.performClick();
        Intent open = Host.next(library, 1000);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PAPER_LINK, open.getDataString());
        // the points account row (no id set) is made once, however often the library opens
        assertEquals(1, rows("down.db", "source", "高中资料库积分"));
    }
}
