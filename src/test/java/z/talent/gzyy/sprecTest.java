/*
 * Checks the sprec service that the spcb switch on the more screen starts. Each ACTION_SCREEN_ON
 * broadcast should add exactly one toast with a word card, ACTION_SCREEN_OFF adds none, and after
 * destroy a screen-on adds nothing more. The toast count is taken as a baseline first, so toasts
 * from earlier steps do not affect the assertions.
 */
package z.talent.gzyy;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class sprecTest {
    @Test
    public void whileOnEveryScreenOnShowsAnExamWord() throws Exception {
        Host.firstLaunch();
        Application app = RuntimeEnvironment.getApplication();
        moreTest.open().findViewById(R.id.spcb).performClick();
        // The intent the switch started is replayed into a ServiceController, because Robolectric
        // records startService calls without running the service.
        ServiceController<sprec> c = Robolectric.buildService(sprec.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        int shown = ShadowToast.shownToastCount();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.run(50);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        String card = ShadowToast.getTextOfLatestToast();
        // Expected card form: one of the five words, two spaces, a bracketed part, a newline, then
        // at least one more character.
        assertTrue(card, card.matches("(abandon|ability|absent|accept|achieve)  \\[.+\\]\\n.+"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.run(50);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // Once destroyed, the service must no longer react to screen-on, so the count stays at
        // shown + 1.
        c.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.run(50);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }
}
