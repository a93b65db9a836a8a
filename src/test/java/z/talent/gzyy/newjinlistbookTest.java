/*
 * Robolectric tests that walk from the textbook chooser (sbitem) through a unit list to a word
 * screen, then check the word rows, the meaning dialog and pronunciation playback. words() does
 * the navigation the first two tests share and returns the started word screen. row() and
 * meaningDialog() then read or click rows of that screen's ListView lsls1. The third test repeats
 * the navigation by hand so it keeps the ActivityController. It can then drive the screen through
 * pause, stop and destroy and check that its MediaPlayer reached END, the state a released
 * MediaPlayer is in.
 */
package z.talent.gzyy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class newjinlistbookTest {
    /** sbitem -> the list screen of the given button -> the word screen of the given row. */
    static Activity words(int button, int row, String title) throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        sbitem books = Host.start(new Intent(RuntimeEnvironment.getApplication(), sbitem.class));
        books.findViewById(button).performClick();
        // Robolectric only records the activity a click starts, so the Intent fetched by Host.next
        // is launched explicitly through Host.start.
        Activity units = Host.start(Host.next(books, 1000));
        RecyclerView list = (RecyclerView) units.findViewById(R.id.recycle);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so an
        // out-of-range row fails here with a NullPointerException before the title check.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // The cast assumes the row's item view is itself a TextView; checking the title makes a
        // wrong button or row fail here rather than on the word screen.
        assertEquals(title, ((TextView) item).getText().toString());
        item.performClick();
        return Host.start(Host.next(units, 1000));
    }

    /** Row pos of the word list: its text (tvfl) and sound (audio) views. */
    static View row(Activity screen, int pos) {
        ListView list = (ListView) screen.findViewById(R.id.lsls1);
        // getChildAt counts visible children, not adapter positions, so pos matches the list row
        // only while the list is unscrolled.
        return list.getChildAt(pos);
    }

    static String meaningDialog(Activity screen, int pos) {
        row(screen, pos).findViewById(R.id.tvfl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog returns whichever dialog was shown last, so a tvfl click that opens
        // nothing would read an earlier dialog or fail on null.
        return ((TextView) d.findViewById(R.id.tvmes)).getText().toString();
    }

    @Test
    public void newjinUnitWordsMeaningAndSound() throws Exception {
        wordnewjinshow screen = (wordnewjinshow) words(R.id.bt3, 1, "Unit2");
        assertEquals("2", screen.getIntent().getStringExtra("unit"));
        // Non-breaking spaces are replaced so the expected text can use plain spaces; each row
        // gives the word with its phonetics, its meaning and a 读音 line.
        assertEquals("culture [ˈkʌltʃə]\nn. 文化\n读音\nofficial [əˈfɪʃl]\nadj. 官方的；正式的\n读音\n", Host.texts(screen.findViewById(R.id.lsls1)).replace('\u00a0', ' '));
        assertEquals("n. 文化\ncultural adj. 文化的", meaningDialog(screen, 0));
        row(screen, 1).findViewById(R.id.audio).performClick();
        assertTrue(screen.audioPlayer.isPlaying());
        // Row 0 (culture) has no recording, so its audio button shows a toast instead of playing.
        row(screen, 0).findViewById(R.id.audio).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("这单词真没读音"));
    }

    @Test
    public void waiyanUnitWordsMeaningAndSound() throws Exception {
        wordwaiyanshow screen = (wordwaiyanshow) words(R.id.bt5, 0, "必修一\nModule1");
        assertEquals("1", screen.getIntent().getStringExtra("unit"));
        assertTrue(Host.texts(screen).contains("n. 友谊；友情"));
        assertEquals("adj. 心烦的；不安的\nv. 使心烦", meaningDialog(screen, 1));
        row(screen, 0).findViewById(R.id.audio).performClick();
        assertTrue(screen.pronouncePlayer.isPlaying());
    }

    @Test
    public void leavingTheNewjinWordsReleasesTheWordSound() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        sbitem books = Host.start(new Intent(RuntimeEnvironment.getApplication(), sbitem.class));
        books.findViewById(R.id.bt3).performClick();
        Activity units = Host.start(Host.next(books, 1000));
        ((RecyclerView) units.findViewById(R.id.recycle)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Built through an ActivityController, not Host.start, so the test can later step this
        // screen through pause, stop and destroy.
        ActivityController<wordnewjinshow> c = Robolectric.buildActivity(wordnewjinshow.class, Host.next(units, 1000)).setup().visible();
        Host.run(100);
        row(c.get(), 1).findViewById(R.id.audio).performClick();
        MediaPlayer sound = c.get().audioPlayer;
        assertTrue(sound.isPlaying());
        c.pause().stop().destroy();
        // END means the player was released when the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }
}
