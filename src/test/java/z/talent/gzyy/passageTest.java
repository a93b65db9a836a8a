/*
 * Robolectric tests of the lesson screen passage and the clipboard word-card service ccser. The
 * first test confirms the download dialog, waits for the recording and plays it, then changes text
 * size and colours from the toolbar popup. It then drives a separately built ccser by putting
 * words on the clipboard. The other tests open lessons by the s extra: 46 has text only, 51 has no
 * text and 1 is given a broken recording. They also check that a service started from the screen's
 * intent ignores clips without text and stops reacting once destroyed. brokenRecording must run
 * before the screen is created, because the screen prepares the recording while starting.
 */
package z.talent.gzyy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class passageTest {
    @Test
    public void lessonTextMenuAudioDownloadAndCopiedWordCard() throws Exception {
        Host.serve();
        Host.playAnything();
        bookitem item = wordTest.unit(1, 0);
        item.findViewById(R.id.passage).performClick();
        passage p = Host.start(Host.next(item, 1000));
        TextView lesson = (TextView) p.findViewById(R.id.wkstv);
        assertTrue(lesson.getText().toString().startsWith("课文：Friendship"));
        // Opening a lesson starts ccser; Robolectric only records that start, and the test builds
        // its own instance further down.
        assertEquals(ccser.class.getName(), shadowOf(p).getNextStartedService().getComponent().getClassName());

        // Confirming the alert starts the download. The loop polls up to 300 rounds of
        // Host.run(100) until musicPlayer is set, and then the saved file must have the same
        // length as the served stub.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && p.musicPlayer == null; i++) Host.run(100);
        assertEquals(new File("stubs/www/kw1.mp3").length(), new File(Environment.getExternalStorageDirectory(), "高中英语单词/kw1.mp3").length());
        ((Switch) p.findViewById(R.id.swi)).setChecked(true);
        assertTrue(p.musicPlayer.isPlaying());

        p.onOptionsItemSelected(((android.support.v7.widget.Toolbar) p.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        View menu = p.popupWindow.getContentView();
        menu.findViewById(R.id.rb3).performClick();
        // rb3 sets 29sp, and getTextSize reports pixels, so the expected value is 29 times
        // scaledDensity, for example 58 px at a scaledDensity of 2.
        assertEquals(29f * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity, lesson.getTextSize(), 0.01);
        menu.findViewById(R.id.rb5).performClick();
        assertEquals(Color.WHITE, lesson.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) p.findViewById(R.id.ll).getBackground()).getColor());

        // This instance's clipboard listener is what reacts to the clips set below; it is
        // unrelated to the start recorded above.
        ccser card = Robolectric.buildService(ccser.class).create().get();
        ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("w", "Abandon"));
        Host.run(50);
        // The copied Abandon is shown in lower case with the meaning looked up for it.
        assertEquals("abandon", card.wordView.getText().toString());
        assertEquals("v.放弃；抛弃 n.放任", card.meaningView.getText().toString());
        assertNotNull(card.floatView.getParent());
        card.playButton.performClick();
        assertTrue(card.mediaPlayer.isPlaying());
        card.floatView.findViewById(R.id.btt).performClick();
        assertNull(card.floatView.getParent());
        // Closing the card with btt leaves the cz preference at 0.
        assertEquals(0, card.prefs.getInt("cz", -1));
        clip.setPrimaryClip(ClipData.newPlainText("w", "qwertyuiop"));
        Host.run(50);
        // A word that cannot be found only produces a toast.
        assertEquals("没查询到单词", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textOnlyLessonsAndLessonsWithoutText() throws Exception {
        Host.firstLaunch();
        passage text = Host.start(new Intent(RuntimeEnvironment.getApplication(), passage.class).putExtra("s", "46"));
        assertEquals(View.GONE, text.findViewById(R.id.llo).getVisibility());
        assertTrue(Host.texts(text).contains("课文：Poems"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        passage none = Host.start(new Intent(RuntimeEnvironment.getApplication(), passage.class).putExtra("s", "51"));
        assertEquals("抱歉地说：“本单元不提供课文！”", ((TextView) none.findViewById(R.id.wkstv)).getText().toString());
    }

    @Test
    public void theCardServiceStartsAfreshSkipsClipsWithoutTextAndStopsWatchingWhenDestroyed() throws Exception {
        Host.firstLaunch();
        Context app = RuntimeEnvironment.getApplication();
        // What a process killed while its card showed leaves behind.
        app.getSharedPreferences("rs", Context.MODE_PRIVATE).edit().putInt("cz", 1).commit();
        passage p = Host.start(new Intent(app, passage.class).putExtra("s", "46"));
        // Built from the intent the lesson screen started and given a start command, as the system
        // would start it.
        ServiceController<ccser> c = Robolectric.buildService(ccser.class, shadowOf(p).getNextStartedService()).create().startCommand(0, 1);
        ccser card = c.get();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A URI clip carries no text, and clearing the clip leaves none; neither may bring up the
        // card.
        clip.setPrimaryClip(ClipData.newRawUri("picture", Uri.parse("content://media/external/images/media/1")));
        clip.clearPrimaryClip();
        Host.run(50);
        assertNull(card.floatView.getParent());

        clip.setPrimaryClip(ClipData.newPlainText("w", "Abandon"));
        Host.run(50);
        assertEquals("abandon", card.wordView.getText().toString());
        assertNotNull(card.floatView.getParent());
        card.floatView.findViewById(R.id.btt).performClick();

        // After destroy, a new clip must leave the card hidden with the old word, so the service
        // no longer listens to the clipboard.
        c.destroy();
        clip.setPrimaryClip(ClipData.newPlainText("w", "ability"));
        Host.run(50);
        assertNull(card.floatView.getParent());
        assertEquals("abandon", card.wordView.getText().toString());
        assertEquals(0, card.prefs.getInt("cz", -1));
    }

    /**
     * Puts a broken recording of this name in the app folder, which fails to prepare, and makes every
     * player throw when used in a state that does not allow it, as on a device.
     */
    static void brokenRecording(String name) throws IOException {
        File broken = new File(Environment.getExternalStorageDirectory(), "高中英语单词/" + name);
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // A few header bytes with no audio after them; the registered exception below is what
            // makes preparing it fail.
            out.write(new byte[]{'I', 'D', '3', 0});
        }
        // ShadowMediaPlayer fails prepare for a data source with a registered exception, so this
        // path throws as a device would for a broken file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("Prepare failed.: status=0x1"));
        // ASSERT makes any call in a state MediaPlayer does not allow throw, so the test catches
        // misuse of the failed player at once.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
    }

    @Test
    public void aBrokenLessonRecordingIsReportedAndNeverPlayed() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        brokenRecording("kw1.mp3");
        ActivityController<passage> c = Robolectric.buildActivity(passage.class,
                new Intent(RuntimeEnvironment.getApplication(), passage.class).putExtra("s", "1")).setup().visible();
        passage p = c.get();
        // The failed prepare shows 出错 instead of offering the download dialog.
        assertEquals("出错", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((Switch) p.findViewById(R.id.swi)).setChecked(true);
        // Turning the switch on after the failure must not create a player.
        assertNull(p.musicPlayer);
        c.pause().stop().destroy();
    }
}
