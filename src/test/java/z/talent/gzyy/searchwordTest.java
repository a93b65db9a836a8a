package z.talent.gzyy;

import android.content.Intent;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static z.talent.gzyy.dcTest.*;

@RunWith(RobolectricTestRunner.class)
public class searchwordTest {
    @Test
    public void pickedSuggestionShowsTheWordPlaysItAndGoesToTheHistory() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        searchword search = Host.start(new Intent(RuntimeEnvironment.getApplication(), searchword.class));
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.atv);
        box.setText("abs");
        Host.run(500);
        ListAdapter suggestions = box.getAdapter();
        assertEquals(2, suggestions.getCount());
        box.showDropDown();
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(box)).getListView().performItemClick(null, 1, 0);
        Host.run(100);
        assertEquals("absorb", text(search, R.id.word));
        assertEquals("v.吸收\n使专心\n", text(search, R.id.mean));
        assertEquals("[əbˈsɔːb]", text(search, R.id.yb));
        assertEquals("ab-(离开)+sorb(吸)", text(search, R.id.root));
        assertEquals("例句:be absorbed in 专心于", text(search, R.id.sen));
        assertEquals("", box.getText().toString());
        assertEquals("yes", column("absorb", "cxjl"));

        click(search, R.id.au);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "高中英语单词/audio/absorb").exists());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(search.mediaPlayer).getState());

        click(search, R.id.yzz);
        assertEquals("中文->英文", text(search, R.id.yzz));
        box.setText("口音");
        Host.run(500);
        assertEquals(1, box.getAdapter().getCount());

        click(search, R.id.cxjl);
        cxjlac history = Host.start(Host.next(search, 2000));
        ListView words = (ListView) history.findViewById(R.id.lsls1);
        assertEquals(1, words.getAdapter().getCount());
        shadowOf(words).performItemClick(0);
        cxjlshow card = Host.start(Host.next(history, 2000));
        assertEquals("absorb", text(card, R.id.word));
        click(card, R.id.llbt);
        assertTrue(card.isFinishing());

        click(search, R.id.api);
        assertEquals(online.class.getName(), Host.next(search, 2000).getComponent().getClassName());
    }

    @Test
    public void theSoundButtonBeforeAnyPickSaysThereIsNoSound() throws Exception {
        Host.playAnything();
        Host.firstLaunch();
        searchword search = Host.start(new Intent(RuntimeEnvironment.getApplication(), searchword.class));
        click(search, R.id.au);
        assertEquals("对不起，本单词没有读音", ShadowToast.getTextOfLatestToast());
        assertNull(search.mediaPlayer);
        assertFalse(search.isFinishing());
    }
}
