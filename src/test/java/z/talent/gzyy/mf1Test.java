/*
 * Opens MainActivity01 with what=1 after a first launch and checks its home content. The word
 * notice starts with one of the five exam words, and the headline shows the newest title. Tapping
 * the headline starts a page whose WebView loads the url extra with the action bar hidden, and
 * ivsp sends a video play intent whose videoUrl sits in the extraData bundle.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class mf1Test {
    @Test
    public void homeShowsAnExamWordAndTheNewestHeadlineThatOpensDetailAndVideo() throws Exception {
        Host.firstLaunch();
        MainActivity01 main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity01.class).putExtra("what", "1"));
        String word = ((TextView) main.findViewById(R.id.gonggaomsg)).getText().toString();
        // The word must come first, then a line break, then anything else, which (?s) lets span
        // several lines.
        assertTrue(word, word.matches("(?s)(abandon|ability|absent|accept|achieve)\n.*"));
        TextView headline = (TextView) main.findViewById(R.id.zixunmsg);
        assertEquals("高考英语复习计划：每天30个单词", headline.getText().toString());

        headline.performClick();
        // The click starts the detail screen directly, so the next started activity holds the url
        // extra.
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8090/files/plan.html", detailIntent.getStringExtra("url"));
        AppCompatActivity page = Host.start(detailIntent);
        assertEquals("http://127.0.0.1:8090/files/plan.html", shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
        assertFalse(page.getSupportActionBar().isShowing());

        main.findViewById(R.id.ivsp).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.smtt.tbs.video.PLAY", video.getAction());
        assertEquals("http://127.0.0.1:8090/files/lesson1.mp4", video.getBundleExtra("extraData").getString("videoUrl"));
    }
}
