/*
 * Checks that the chooser sbitem titles its support action bar and that its four book buttons are
 * AppCompatButtons, which they become when the layout is inflated through AppCompat.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class sbitemTest {
    @Test
    public void chooserIsInflatedThroughAppCompatUnderItsToolbar() throws Exception {
        sbitem books = Host.start(new Intent(RuntimeEnvironment.getApplication(), sbitem.class));
        assertEquals("选择课本教材", books.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt5}) {
            // The actual class name is the failure message, so a plain Button shows up in the
            // report.
            assertTrue(books.findViewById(id).getClass().getName(), books.findViewById(id) instanceof AppCompatButton);
        }
    }
}
