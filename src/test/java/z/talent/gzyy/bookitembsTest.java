/*
 * Drives the unit screen reached from sbitem through bddyi. unit() clicks through to the chosen
 * unit, and the test then opens the word list, dictation, spelling test and lesson from that same
 * bookitembs activity, one after another. Each sub-screen is started from the intent that
 * bookitembs fired, so the unit activity stays the starting point for all four checks. message()
 * reads the text of the latest dialog so that results can be compared.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class bookitembsTest {
    /** sbitem -> bddyi -> bookitembs for the unit of the given row. */
    static bookitembs unit(int row) throws Exception {
        Host.firstLaunch();
        sbitem books = Host.start(new Intent(RuntimeEnvironment.getApplication(), sbitem.class));
        books.findViewById(R.id.bt2).performClick();
        bddyi units = Host.start(Host.next(books, 1000));
        // The unit list must show exactly these two units before a row is tapped, so row can only
        // be 0 or 1.
        assertEquals("第1单元\n第2单元\n", Host.texts(units.findViewById(R.id.lsls1)));
        wordTest.tap((ListView) units.findViewById(R.id.lsls1), row);
        return Host.start(Host.next(units, 1000));
    }

    @Test
    public void unitWordsSoundsDictationTestAndLesson() throws Exception {
        Host.playAnything();
        bookitembs item = unit(1);
        item.findViewById(R.id.word).performClick();
        wordbsb words = Host.start(Host.next(item, 1000));
        ListView list = (ListView) words.findViewById(R.id.lsls1);
        // Each row holds the word, three spaces, its phonetics, a line break and the meaning, and
        // rows are joined with line breaks.
        assertEquals("hero   [ˈhɪərəʊ]\nn.英雄\nearn   [ɜːn]\nv.赢得\n", Host.texts(list));
        wordTest.tap(list, 0);
        assertTrue(words.wordPlayer.isPlaying());
        // The second word, earn, has no sound, so tapping it shows a toast instead of starting
        // playback.
        wordTest.tap(list, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("这单词真没读音"));

        item.findViewById(R.id.wordtest).performClick();
        wordtestbs dictation = Host.start(Host.next(item, 1000));
        // The dictation picks either of the unit's two words at random, so the test types back
        // whichever word it shows.
        String word = dictation.currentWord;
        assertTrue(word.equals("hero") || word.equals("earn"));
        ((EditText) dictation.findViewById(R.id.txw)).setText(word);
        ((EditText) dictation.findViewById(R.id.txm)).setText("(");
        dictation.findViewById(R.id.check).performClick();
        assertEquals("单词拼写正确\n意思错误", message());

        item.findViewById(R.id.wordcs).performClick();
        txcsbs test = Host.start(Host.next(item, 1000));
        // The test screen shows position/total and the meaning, so the first word reads 1/2 with
        // n.英雄.
        assertEquals("1/2  n.英雄", ((TextView) test.findViewById(R.id.tv)).getText().toString());
        assertTrue(test.mediaPlayer.isPlaying());
        ((EditText) test.findViewById(R.id.et)).setText("hero");
        test.findViewById(R.id.bt).performClick();
        assertTrue(ShadowToast.showedToast("正确"));
        assertEquals("2/2  v.赢得", ((TextView) test.findViewById(R.id.tv)).getText().toString());
        // A right answer moves on to earn, and because earn has no audio the latest toast is the
        // no-sound notice.
        assertEquals("这单词真没读音", ShadowToast.getTextOfLatestToast());
        ((EditText) test.findViewById(R.id.et)).setText("Earn");
        test.findViewById(R.id.bt).performClick();
        assertEquals("答对 1 个，共 2 个", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertTrue(test.isFinishing());

        item.findViewById(R.id.passage).performClick();
        Intent lesson = Host.next(item, 1000);
        assertEquals(passage.class.getName(), lesson.getComponent().getClassName());
        passage p = Host.start(lesson);
        assertTrue(Host.texts(p).contains("课文：English around the World"));
    }

    /**
     * This assumes the latest dialog has a TextView under android.R.id.message, which
     * AlertDialog's default layout provides.
     */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
