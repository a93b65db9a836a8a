/*
 * Checks that zyj lists uploaded materials as uploader lines followed by titles, and that tapping
 * the first row opens xq. xq shows the title in xm, the link in sr, a donation line in dh, and qq
 * text carrying a red ForegroundColorSpan and an UnderlineSpan over given fragments. The second
 * test clicks re first and checks that, after the refresh, a tapped row still carries the dh line.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class zyjTest {
    static String text(xq detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void resourcesListAndATapShowsTheStyledDetail() throws Exception {
        zyj list = Host.start(new Intent(RuntimeEnvironment.getApplication(), zyj.class));
        Host.run(300);
        // (?s) lets the dots match newlines, so the expected four lines may sit anywhere within
        // the screen's text.
        assertTrue(Host.texts(list).matches("(?s).*上传者：李老师\n高一英语语法笔记\n上传者：王同学\n高考英语高频词汇表\n.*"));
        ListView rows = (ListView) list.findViewById(R.id.lv);
        // The first visible child is passed as the clicked view for position 0.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent open = Host.next(list, 1000);
        assertEquals(xq.class.getName(), open.getComponent().getClassName());

        xq detail = Host.start(open);
        Host.run(200);
        assertEquals("高一英语语法笔记", text(detail, R.id.xm));
        assertEquals("下载链接:http://127.0.0.1:8090/files/zss-grammar.txt", text(detail, R.id.sr));
        assertEquals("觉得资料不错，捐赠上传者支付宝li.laoshi@example.com", text(detail, R.id.dh));
        Spanned styled = (Spanned) ((TextView) detail.findViewById(R.id.qq)).getText();
        assertEquals("定语从句要点：关系代词 that/which/who 的用法和区别。", styled.toString());
        // Only the first span of each kind is checked; indexing [0] throws if the text has none.
        ForegroundColorSpan red = styled.getSpans(0, styled.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        // The text between the span's start and end must be exactly the highlighted phrase.
        assertEquals("定语从句", styled.subSequence(styled.getSpanStart(red), styled.getSpanEnd(red)).toString());
        UnderlineSpan line = styled.getSpans(0, styled.length(), UnderlineSpan.class)[0];
        assertEquals("that/which/who", styled.subSequence(styled.getSpanStart(line), styled.getSpanEnd(line)).toString());
    }

    @Test
    public void afterARefreshATapShowsTheUploadersAccountToo() throws Exception {
        zyj list = Host.start(new Intent(RuntimeEnvironment.getApplication(), zyj.class));
        Host.run(300);
        // re is clicked and given time before the rows are read again.
        list.findViewById(R.id.re).performClick();
        Host.run(300);
        ListView rows = (ListView) list.findViewById(R.id.lv);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        xq detail = Host.start(Host.next(list, 1000));
        Host.run(200);
        assertEquals("高一英语语法笔记", text(detail, R.id.xm));
        // The same dh line after a refresh shows the uploader's account still reaches xq.
        assertEquals("觉得资料不错，捐赠上传者支付宝li.laoshi@example.com", text(detail, R.id.dh));
    }
}
