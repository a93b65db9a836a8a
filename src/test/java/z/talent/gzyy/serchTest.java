/*
 * Drives the search screen end to end under Robolectric. pickAndTap selects spinner index 8, types
 * a query, takes the single suggestion, taps the result card and answers the dialog with its
 * negative button. account reads points rows through BmobQuery, and giveAccount seeds one through
 * save and also writes the id into the local down.db source table. The tests compare account "0"
 * holding "0" points, where nothing is stored and a "获取积分" control leads to user, with an account
 * holding 120 points, where the material is recorded, 50 points are taken and the card then opens
 * a link.
 */
package z.talent.gzyy;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class serchTest {
    static final String BIOLOGY = "高考生物必背知识点";

    /** The points account rows (lx = id) as the Bmob stand-in holds them now. */
    static List<bdxz> account(String id) {
        // A one-element array lets the anonymous listener hand its list out, because a captured
        // local must be effectively final; if done has not run by the time Host.run returns, the
        // method returns null.
        final List<bdxz>[] found = new List[1];
        BmobQuery<bdxz> query = new BmobQuery<>();
        query.addWhereEqualTo("lx", id);
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                found[0] = list;
            }
        });
        // The result is read only after this call, so findObjects' callback must have fired within
        // it or callers get null and fail on get(0).
        Host.run(50);
        return found[0];
    }

    /** A points account given by the test: a Bmob row with these points, set as this install's id. */
    static void giveAccount(String id, String points) {
        bdxz row = new bdxz();
        row.setlx(id);
        row.setkm(points);
        row.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
            }
        });
        // Only the row named "高中资料库积分" gets its lj column set to id; if no such row exists, update
        // changes nothing and the app keeps its previous id.
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(), "down.db"), null);
        ContentValues cv = new ContentValues();
        cv.put("lj", id);
        sql.update("source", cv, "name=?", new String[]{"高中资料库积分"});
        sql.close();
    }

    /** Opens serch, picks the biology category and the material from the search box, and taps its card. */
    static serch pickAndTap() throws Exception {
        serch search = Host.start(new Intent(RuntimeEnvironment.getApplication(), serch.class));
        ((Spinner) search.findViewById(R.id.sp)).setSelection(8);
        Host.run(200);
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.atv);
        box.setText("必背");
        Host.run(300);
        ListAdapter titles = box.getAdapter();
        // The query "必背" must yield exactly one suggestion, and that suggestion must be BIOLOGY.
        assertEquals(1, titles.getCount());
        assertEquals(BIOLOGY, titles.getItem(0));
        // the user taps the suggestion
        box.setText((String) titles.getItem(0), false);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Host.run(200);
        assertTrue(Host.texts(search).contains(BIOLOGY));
        search.findViewById(R.id.card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(300);
        return search;
    }

    @Test
    public void tooFewPointsIsRefusedAndOffersUser() throws Exception {
        serch search = pickAndTap();
        // With the default account "0" holding "0" points, no BIOLOGY row reaches source and the
        // points stay "0".
        assertEquals(0, ScrollingActivityTest.rows("down.db", "source", BIOLOGY));
        assertEquals("0", account("0").get(0).getkm());
        View getPoints = ScrollingActivityTest.find(search.getWindow().getDecorView(), "获取积分");
        assertNotNull(Host.texts(search), getPoints);
        getPoints.performClick();
        assertEquals(user.class.getName(), Host.next(search, 1000).getComponent().getClassName());
    }

    @Test
    public void withPointsTheMaterialIsBoughtForFiftyAndOpens() throws Exception {
        ScrollingActivity.down(RuntimeEnvironment.getApplication());
        giveAccount("serch-test", "120");
        serch search = pickAndTap();
        assertEquals(1, ScrollingActivityTest.rows("down.db", "source", BIOLOGY));
        // 120 seeded points minus 50 leaves "70", and the single BIOLOGY row shows the material
        // was recorded in down.db.
        assertEquals("70", account("serch-test").get(0).getkm());
        assertEquals(View.VISIBLE, search.findViewById(R.id.yz).getVisibility());
        search.findViewById(R.id.card).performClick();
        // A second tap on card, now that yz is visible, fires an intent whose data is the
        // material's file link rather than the dialog.
        assertEquals("http://127.0.0.1:8090/files/zl-gksww.txt", Host.next(search, 1000).getDataString());
    }
}
