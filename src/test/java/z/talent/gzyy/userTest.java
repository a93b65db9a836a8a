/*
 * Drives the user screen. ihd shows the current id, chid opens a dialog whose et box and bt button
 * register or switch ids, dh redeems a code, and get offers two payment apps. Registering creates
 * a points row with "0"; switching to an id that already has a row keeps that single row, and
 * after reopening, its points show in jfmsg. A code is a bdxz row with dh set by reflection, km as
 * its points and lx "true"; redeeming adds km to the account once, and a reused or unknown code is
 * refused with a toast.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class userTest {
    static user open() throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), user.class));
    }

    /** Types into the latest dialog's box and presses its button. */
    static void enter(String text) {
        // Assumes the latest dialog is the one just opened; any dialog shown in between would
        // receive the text instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText(text);
        dialog.findViewById(R.id.bt).performClick();
        // The toasts and rows asserted after enter are read only after this run.
        Host.run(300);
    }

    static String id(user screen) {
        return ((TextView) screen.findViewById(R.id.ihd)).getText().toString();
    }

    @Test
    public void registerThenSwitchToAnExistingId() throws Exception {
        user me = open();
        assertEquals("当前id未设置，点击右侧更换id注册id", id(me));
        me.findViewById(R.id.chid).performClick();
        enter("user-new");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // A fresh registration creates a row whose points are "0".
        assertEquals("0", serchTest.account("user-new").get(0).getkm());
        assertEquals("当前id:user-new", id(me));
        // an id that has an account already: switched to, no second account
        serchTest.giveAccount("user-old", "30");
        me.findViewById(R.id.chid).performClick();
        enter("user-old");
        assertEquals("当前id:user-old", id(me));
        // One row for user-old proves that switching to an existing id makes no second account.
        assertEquals(1, serchTest.account("user-old").size());
        // A new instance still shows user-old and its 30 points, so the switch outlasts the
        // activity.
        me = open();
        assertEquals("当前id:user-old", id(me));
        assertEquals("30", ((TextView) me.findViewById(R.id.jfmsg)).getText().toString());
    }

    @Test
    public void aCodeRedeemsOnceAndAnUnknownOneIsRefused() throws Exception {
        ScrollingActivity.down(RuntimeEnvironment.getApplication());
        serchTest.giveAccount("user-redeem", "10");
        bdxz code = new bdxz();
        // getDeclaredField plus setAccessible writes dh whatever its access modifier.
        Field dh = bdxz.class.getDeclaredField("dh");
        dh.setAccessible(true);
        dh.set(code, "CODE-user-test");
        code.setkm("100");
        code.setlx("true");
        code.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
            }
        });
        user me = open();
        me.findViewById(R.id.dh).performClick();
        enter("CODE-unknown");
        assertEquals("该兑换码不存在无法兑换", ShadowToast.getTextOfLatestToast());
        // There is no dh click before this enter, so the test relies on the dialog staying open
        // after a refused code.
        enter("CODE-user-test");
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // 10 seeded points plus the code's 100 gives "110", both in the stored row and in jfmsg.
        assertEquals("110", serchTest.account("user-redeem").get(0).getkm());
        assertEquals("110", ((TextView) me.findViewById(R.id.jfmsg)).getText().toString());
        me.findViewById(R.id.dh).performClick();
        enter("CODE-user-test");
        // The refused second use leaves the total at "110".
        assertEquals("该兑换码已被使用过", ShadowToast.getTextOfLatestToast());
        assertEquals("110", serchTest.account("user-redeem").get(0).getkm());
    }

    @Test
    public void buyingPointsShowsTheWeChatAndAlipayCodes() throws Exception {
        user me = open();
        int[] images = {R.drawable.wxz, R.drawable.zfz};
        String[] apps = {"微信", "支付宝"};
        // i indexes images and apps together; choose(i) picks entry i from the list that get
        // shows.
        for (int i = 0; i < 2; i++) {
            me.findViewById(R.id.get).performClick();
            ScrollingActivityTest.choose(i);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(((TextView) dialog.findViewById(R.id.tv)).getText().toString().contains("打开" + apps[i] + "扫一扫"));
            ImageView code = (ImageView) dialog.findViewById(R.id.iv);
            // getCreatedFromResId shows the dialog's image came from the expected drawable
            // resource.
            assertEquals(images[i], shadowOf(code.getDrawable()).getCreatedFromResId());
            dialog.findViewById(R.id.bt).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
