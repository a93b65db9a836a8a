/*
 * Exercises the dc screen opened from english3500. The tests cover a random exam word being
 * played, checked, collected and followed by the next one; the spelling panel and the speech
 * check; posting a comment; how a meaning is split and matched; and a missing word book. open()
 * and openFromHome() start from the home screen, and open() performs the first launch itself.
 * update() and column() write and read rows of the word table in dic3500.db on external storage,
 * and running() counts live inner threads bound to an activity. NoNetwork is a Robolectric shadow
 * that liTest applies so that every BmobObject save fails.
 */
package z.talent.gzyy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class dcTest {
    /**
     * These are the five words and meanings the first test expects; currentWord must be one of the
     * keys.
     */
    static final Map<String, String> MEANING = new HashMap<>();
    static {
        MEANING.put("abandon", "放弃");
        MEANING.put("ability", "能力");
        MEANING.put("absent", "缺席");
        MEANING.put("accept", "接受");
        MEANING.put("achieve", "达到");
    }

    /** First launch, then english3500's button with the given id opens the next screen. */
    static <T extends Activity> T open(int button) throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        english3500 home = Host.start(new Intent(RuntimeEnvironment.getApplication(), english3500.class));
        home.findViewById(button).performClick();
        return Host.start(Host.next(home, 2000));
    }

    /** english3500's button with the given id opens the next screen, the first launch done before. */
    static <T extends Activity> T openFromHome(int button) throws Exception {
        english3500 home = Host.start(new Intent(RuntimeEnvironment.getApplication(), english3500.class));
        home.findViewById(button).performClick();
        return Host.start(Host.next(home, 2000));
    }

    /** Sets one column of the word book's rows where the given column has the given value. */
    static void update(String column, String value, String where, String is) {
        // The database is opened with flags 0, which means read-write. The where argument is
        // pasted in as a column name and only the is argument is bound. For example, update("ys",
        // v, "type", "gk") sets ys on every row whose type is gk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/高中英语单词/dic3500.db", null, 0);
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        db.update("word", cv, where + "=?", new String[]{is});
        db.close();
    }

    /** The threads of the given kind that the given activity started and that still run. */
    static int running(Activity a, Class<? extends Thread> kind) throws Exception {
        // This reads this$0, the field that ties an inner Thread subclass to its enclosing
        // instance. kind must therefore be a non-static inner class of the activity, or
        // getDeclaredField throws.
        java.lang.reflect.Field outer = kind.getDeclaredField("this$0");
        outer.setAccessible(true);
        int n = 0;
        // A thread counts only while it is alive and bound to a, so threads left over from other
        // activities or earlier tests are ignored.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (kind.isInstance(t) && t.isAlive() && outer.get(t) == a) n++;
        return n;
    }

    /** Bmob without a network: every save answers with an error, as the SDK does offline. */
    @Implements(BmobObject.class)
    public static class NoNetwork {
        @Implementation
        public void save(final SaveListener<String> listener) {
            // The callback is posted to the main looper instead of being called inside save(), so
            // the listener runs on a later looper turn, just as an asynchronous answer would.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.done(null, new BmobException(9016, "The network is not available,please check your network!"));
                }
            });
        }
    }

    static String column(String word, String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/高中英语单词/dic3500.db", null, 0);
        // This reads the first row whose dc equals word. If the word is missing, moveToFirst fails
        // and getString throws.
        Cursor c = db.rawQuery("SELECT " + column + " FROM word WHERE dc=?", new String[]{word});
        c.moveToFirst();
        String value = c.getString(0);
        db.close();
        return value;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // After the click, Host.run(100) gives queued work time to finish before the caller
        // asserts.
        Host.run(100);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String dialogText(Dialog dialog) {
        // The text of the whole decor view is collected, so the match holds whichever child view
        // carries the result.
        return Host.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void randomExamWordIsPlayedCheckedCollectedAndNext() throws Exception {
        dc d = open(R.id.bt2);
        String word = d.currentWord;
        assertTrue(MEANING.containsKey(word));
        // Opening the screen must already have played the word, stored its mp3 in the files
        // folder, and marked the row read (已读) in the yd column.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(d.mp3mp).getState());
        assertTrue(new File(d.getFilesDir(), word + ".mp3").exists());
        assertTrue(shown(d, R.id.txw) && !shown(d, R.id.word) && !shown(d, R.id.mean));
        assertEquals("已读", column(word, "yd"));
        // The progress stays at 0 until the test moves on with bt.
        assertEquals("进度:0/3385", text(d, R.id.yds));

        type(d, R.id.txw, word);
        type(d, R.id.txm, MEANING.get(word));
        click(d, R.id.check);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("单词拼写正确\n意思正确"));
        assertTrue(shown(d, R.id.word) && shown(d, R.id.mean) && shown(d, R.id.sen) && !shown(d, R.id.txw));
        // The sentence view shows jj with all tags stripped; for example, "<b>x</b> y" becomes "x
        // y".
        assertEquals(column(word, "jj").replaceAll("<[^>]+>", ""), text(d, R.id.sen));
        click(d, R.id.cggd);
        // After cggd, the root view begins with the word's tip column.
        assertTrue(text(d, R.id.root).startsWith(column(word, "tip")));

        // The first click on scb sets sc to 是, and the second only shows a toast saying the word
        // was already added.
        click(d, R.id.scb);
        assertEquals("是", column(word, "sc"));
        click(d, R.id.scb);
        assertEquals("早已加入过，忘了？", ShadowToast.getTextOfLatestToast());

        // Clicking bt raises progress to 1/3385, shows the next word, and brings back an empty
        // input box.
        click(d, R.id.bt);
        String next = d.currentWord;
        assertEquals("进度:1/3385", text(d, R.id.yds));
        assertEquals(next, text(d, R.id.word));
        assertTrue(shown(d, R.id.txw) && text(d, R.id.txw).isEmpty());
        // Appending "x" to the word makes the spelling wrong, and the meaning is wrong as well.
        type(d, R.id.txw, next + "x");
        type(d, R.id.txm, "不是这个意思");
        click(d, R.id.check);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("单词拼写错误\n意思错误"));
        click(d, R.id.bt);
        // After bt, the bzd click shows all four views: mean, root, sen and word.
        click(d, R.id.bzd);
        assertTrue(shown(d, R.id.mean) && shown(d, R.id.root) && shown(d, R.id.sen) && shown(d, R.id.word));
    }

    @Test
    public void spellingPanelAndSpeechCheck() throws Exception {
        dc d = open(R.id.bt2);
        // lbt swaps the comment text tmtv1 for the dcll panel.
        click(d, R.id.lbt);
        assertTrue(shown(d, R.id.dcll) && !shown(d, R.id.tmtv1));
        type(d, R.id.jcet, d.currentWord);
        click(d, R.id.jcqr);
        // jcqr colours jctv green for a right spelling; after a wrong one it turns red and shows
        // the correct word.
        assertEquals(Color.GREEN, ((TextView) d.findViewById(R.id.jctv)).getCurrentTextColor());
        type(d, R.id.jcet, "wrong");
        click(d, R.id.jcqr);
        assertEquals(Color.RED, ((TextView) d.findViewById(R.id.jctv)).getCurrentTextColor());
        assertEquals(d.currentWord, text(d, R.id.jctv));
        // While the panel is open, the back key only closes the panel and does not finish dc.
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!shown(d, R.id.dcll) && shown(d, R.id.tmtv1) && !d.isFinishing());

        // The speech dialog's input stands in for what was heard. The current word earns the
        // praise message, and "apple" earns the keep-practising message.
        for (String heard : new String[]{d.currentWord, "apple"}) {
            click(d, R.id.llbt);
            Dialog speech = ShadowDialog.getLatestDialog();
            ((EditText) speech.findViewById(android.R.id.input)).setText(heard);
            ((android.app.AlertDialog) speech).getButton(Dialog.BUTTON_POSITIVE).performClick();
            Host.run(100);
            assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(heard.equals(d.currentWord) ? "读音很棒哦" : "读音还不行哦，得多练"));
        }
    }

    @Test
    public void postedCommentIsAmongTheWordsComments() throws Exception {
        dc d = open(R.id.bt2);
        // nanoTime makes the comment unique, so it can be found and then removed by exact match.
        String comment = "测试评论 " + System.nanoTime();
        try {
            click(d, R.id.tmbt);
            Dialog box = ShadowDialog.getLatestDialog();
            ((EditText) box.findViewById(R.id.etd)).setText(comment);
            box.findViewById(R.id.fb).performClick();
            Host.run(300);
            assertEquals("发表成功了", ShadowToast.getTextOfLatestToast());
            boolean found = false;
            // Right after posting, danmakuList must already hold the new comment under km.
            for (Map<String, Object> item : d.danmakuList) found |= comment.equals(item.get("km"));
            assertTrue(found);
            // After 10500, whatever tmtv1 shows must be one of the listed comments once its tags
            // are stripped.
            Host.run(10500);
            String shownComment = text(d, R.id.tmtv1);
            found = false;
            for (Map<String, Object> item : d.danmakuList) found |= shownComment.equals(item.get("km").toString().replaceAll("<[^>]+>", ""));
            assertTrue(shownComment, found);
        } finally {
            // The finally block removes the posted row from Bmob's bdxz table through its private
            // static table method. It holds the lock on Bmob.class and walks backwards, so each
            // removal cannot shift the indices still to be visited.
            Method table = Bmob.class.getDeclaredMethod("table", String.class);
            table.setAccessible(true);
            synchronized (Bmob.class) {
                List<Map<String, String>> rows = (List<Map<String, String>>) table.invoke(null, "bdxz");
                for (int i = rows.size() - 1; i >= 0; i--) if (comment.equals(rows.get(i).get("km"))) rows.remove(i);
            }
        }
    }

    @Test
    public void meaningIsSplitAndCheckedAsPlainText() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        // Every gk row gets the meaning "conj.如果 n.条件(计)", so whichever word comes up carries it.
        update("ys", "conj.如果 n.条件(计)", "type", "gk");
        dc d = openFromHome(R.id.bt2);
        // The meaning is split before each part-of-speech mark, giving two lines with the space
        // kept before the line break.
        assertEquals("conj.如果 \nn.条件(计)", text(d, R.id.mean));
        type(d, R.id.txw, d.currentWord);
        // "条件(" has an unmatched parenthesis and still counts as right, so the meaning is matched
        // as plain text.
        type(d, R.id.txm, "条件(");
        click(d, R.id.check);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("单词拼写正确\n意思正确"));
        click(d, R.id.bt);
        // Because every gk row was changed, the next word shows the same split meaning.
        assertEquals("conj.如果 \nn.条件(计)", text(d, R.id.mean));
    }

    @Test
    public void missingWordBookIsReported() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        // The database is deleted only after the first launch copied it. dc must then report the
        // failed read in a toast and finish.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "高中英语单词/dic3500.db").delete());
        dc d = openFromHome(R.id.bt2);
        assertEquals("对不起，词库读取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
    }
}
