/*
 * Tests the online translation screen against a served endpoint, which the test points the app at
 * by writing the fyurl preference before the screen opens. translate() types the text, presses the
 * right button and polls the shows view until it no longer starts with 查询中. It then returns
 * whatever the view holds.
 */
package z.talent.gzyy;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class onlineTest {
    static String translate(online screen, String text) {
        type(screen, R.id.fyed, text);
        click(screen, R.id.right);
        // Polling stops after 100 rounds of Host.run(50), so a query that never finishes returns
        // its loading text and fails the assertion instead of hanging.
        for (int i = 0; i < 100 && text(screen, R.id.shows).startsWith("查询中"); i++) Host.run(50);
        return text(screen, R.id.shows);
    }

    @Test
    public void wordsAndPhrasesAreTranslatedThroughTheService() throws Exception {
        Host.serve();
        RuntimeEnvironment.getApplication().getSharedPreferences("rs", 0).edit()
                .putString("fyurl", "http://127.0.0.1:8090/fanyi?doctype=json&q=").commit();
        online screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), online.class));
        assertEquals("\n翻译：\n\u00a0【1】苹果\n\n发音：ˈæpl\n英式发音：ˈæpl\n\n释义：\n\u00a0【1】n. 苹果；苹果树\n", translate(screen, "apple"));
        assertEquals("\n翻译：\n\u00a0【1】放弃；投降\n", translate(screen, "give up"));
        // An unknown word leaves the view empty, while empty input ends in the error text 加载出错.
        assertEquals("", translate(screen, "qwertyuiop"));
        assertEquals("加载出错", translate(screen, ""));
    }
}
