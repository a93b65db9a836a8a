/*
 * Passing help must start MainActivity01 with what=1 and store helpo=yes in rs. A second
 * Host.firstLaunch() then yields an intent for MainActivity01 straight away, which shows that the
 * stored flag skips help on later launches.
 */
package z.talent.gzyy;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class helpTest {
    @Test
    public void passingHelpOpensTheMainScreenNowAndOnTheNextLaunch() throws Exception {
        help first = Host.start(Host.firstLaunch());
        first.findViewById(R.id.start).performClick();
        Intent main = Host.next(first, 1000);
        assertEquals(MainActivity01.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("what"));
        assertEquals("yes", first.getSharedPreferences("rs", 0).getString("helpo", null));

        Intent again = Host.firstLaunch();
        assertEquals(MainActivity01.class.getName(), again.getComponent().getClassName());
        assertEquals("1", again.getStringExtra("what"));
    }
}
