package z.talent.gzyy;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class liTest {
    @Test
    public void readWordsListOpensTheWordsCard() throws Exception {
        li list = open(R.id.li);
        ListView words = (ListView) list.findViewById(R.id.lsls1);
        assertEquals(1, words.getAdapter().getCount());
        assertEquals("ache     [eɪk]\nv.疼痛 n.疼痛", words.getAdapter().getItem(0));
        shadowOf(words).performItemClick(0);
        Intent intent = Host.next(list, 2000);
        assertEquals("ache", intent.getStringExtra("wor"));
        assertTrue(list.isFinishing());
        jyshow card = Host.start(intent);
        assertEquals("ache", text(card, R.id.word));
        assertEquals("这个单词你已经见过了！记住了吗？换一组？", text(card, R.id.yd));
        assertTrue(shown(card, R.id.mean) && shown(card, R.id.sen));
        click(card, R.id.sengd);
        assertTrue(text(card, R.id.sen).endsWith("have a headache 头疼"));
    }
}
