/*
 * Exercises wordtest for a unit given by the "s" extra. bt draws a random word, txw and txm take
 * the typed spelling and meaning, check grades them in a dialog and reveals mean, root and sen,
 * bzd reveals without grading, llbt grades a spoken attempt, and lbt opens the dcll spelling
 * panel. nextUntil keeps drawing because the order is random. The tests pin down the grading:
 * spelling is compared with case, an extra character in the meaning fails it, a word missing from
 * the dictionary blanks sen and root instead of keeping the previous word's, and back first closes
 * dcll and only then the screen.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class wordtestTest {
    static String text(wordtest t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    static void type(wordtest t, int id, String s) {
        ((EditText) t.findViewById(id)).setText(s);
    }

    /** The message of the latest support-library dialog. */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads android.R.id.message, where an AlertDialog puts its message; a dialog without that
        // view would throw NullPointerException.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Draws next words until the given one shows (the draw is random). */
    static void nextUntil(wordtest t, String word) {
        // Stops after 200 draws; if the word never came up, the assertion below fails.
        for (int i = 0; i < 200 && !text(t, R.id.word).equals(word); i++) t.findViewById(R.id.bt).performClick();
        assertEquals(word, text(t, R.id.word));
    }

    @Test
    public void dictationCheckDontKnowNextAndSpeech() throws Exception {
        Host.playAnything();
        bookitem item = wordTest.unit(1, 1);
        item.findViewById(R.id.wordtest).performClick();
        wordtest t = Host.start(Host.next(item, 1000));
        assertEquals(View.VISIBLE, t.findViewById(R.id.txw).getVisibility());
        // In dictation mode, word is hidden with INVISIBLE, which keeps its space, while txw is
        // shown for typing.
        assertEquals(View.INVISIBLE, t.findViewById(R.id.word).getVisibility());
        // The shown word carries △, yet typing plain "achieve" is graded correct, so the mark
        // takes no part in the spelling check.
        nextUntil(t, "achieve△");
        type(t, R.id.txw, "achieve");
        type(t, R.id.txm, "达到");
        t.findViewById(R.id.check).performClick();
        assertEquals("单词拼写正确\n意思正确", message());
        assertEquals(View.VISIBLE, t.findViewById(R.id.mean).getVisibility());
        assertEquals("a-(to)+chieve(头)：到头", text(t, R.id.root));
        t.findViewById(R.id.bt).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.txw).getVisibility());
        // bt clears txw for the next word.
        assertEquals("", text(t, R.id.txw));
        nextUntil(t, "achieve△");
        t.findViewById(R.id.bzd).performClick();
        // bzd hides txw and reveals sen without any grading.
        assertEquals(View.GONE, t.findViewById(R.id.txw).getVisibility());
        assertEquals("achieve one's goal 实现目标", text(t, R.id.sen));
        t.findViewById(R.id.llbt).performClick();
        android.app.AlertDialog speech = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) speech.findViewById(android.R.id.input)).setText("achieve");
        speech.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertEquals("读音很棒哦", message());
    }

    @Test
    public void gradingRulesListenCheckAndWordsWithoutSound() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        wordtest t = Host.start(new Intent(RuntimeEnvironment.getApplication(), wordtest.class).putExtra("s", "2"));
        nextUntil(t, "achieve△");
        // "Achieve" differs from "achieve" only in case and is graded wrong; "达到(" differs from
        // "达到" by one character and is graded wrong too.
        type(t, R.id.txw, "Achieve");
        type(t, R.id.txm, "达到(");
        t.findViewById(R.id.check).performClick();
        assertEquals("单词拼写错误\n意思错误", message());
        t.findViewById(R.id.bt).performClick();
        nextUntil(t, "voyage");
        type(t, R.id.txw, "voyage");
        t.findViewById(R.id.check).performClick();
        // A correct spelling with an empty meaning still gets "意思错误".
        assertEquals("单词拼写正确\n意思错误", message());
        t.findViewById(R.id.llbt).performClick();
        android.app.AlertDialog speech = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) speech.findViewById(android.R.id.input)).setText("Voyage");
        speech.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertEquals("读音还不行哦，得多练", message());

        t.findViewById(R.id.lbt).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.dcll).getVisibility());
        type(t, R.id.jcet, "voyag");
        t.findViewById(R.id.jcqr).performClick();
        // A wrong "voyag" shows the correct spelling in red; the right spelling turns it green.
        assertEquals("voyage", text(t, R.id.jctv));
        assertEquals(Color.RED, ((TextView) t.findViewById(R.id.jctv)).getCurrentTextColor());
        type(t, R.id.jcet, "voyage");
        t.findViewById(R.id.jcqr).performClick();
        assertEquals(Color.GREEN, ((TextView) t.findViewById(R.id.jctv)).getCurrentTextColor());
        // The first back only hides dcll and the screen stays; the second back finishes it.
        t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, t.findViewById(R.id.dcll).getVisibility());
        assertFalse(t.isFinishing());
        t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(t.isFinishing());

        wordtest one = Host.start(new Intent(RuntimeEnvironment.getApplication(), wordtest.class).putExtra("s", "1"));
        // In unit "1", "add up" has no recording: a toast says so, txw is gone and mean stays
        // invisible.
        nextUntil(one, "add up");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("这单词真没读音"));
        assertEquals(View.GONE, one.findViewById(R.id.txw).getVisibility());
        assertEquals(View.INVISIBLE, one.findViewById(R.id.mean).getVisibility());
    }

    @Test
    public void aWordMissingFromTheDictionaryShowsNoEarlierWordsDetails() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        wordtest t = Host.start(new Intent(RuntimeEnvironment.getApplication(), wordtest.class).putExtra("s", "2"));
        // Both reveal paths, check and bzd, must blank details the same way.
        int[] reveal = {R.id.check, R.id.bzd};
        for (int button : reveal) {
            nextUntil(t, "achieve△");
            t.findViewById(button).performClick();
            assertEquals("achieve one's goal 实现目标", text(t, R.id.sen));
            assertEquals("a-(to)+chieve(头)：到头", text(t, R.id.root));
            nextUntil(t, "voyage");
            t.findViewById(button).performClick();
            // voyage has no example or root, so a toast appears and sen and root are emptied; sen
            // stays VISIBLE and achieve's text is gone.
            assertEquals("没查询到例句和词根", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, t.findViewById(R.id.sen).getVisibility());
            assertEquals("", text(t, R.id.sen));
            assertEquals("", text(t, R.id.root));
        }
    }
}
