/*
 * Tests the more screen: the update check, the download and install hand-off, the update notes,
 * the about page, feedback through fk, and two switches that start and stop services. Some tests
 * change shared Bmob rows, either the updateapp km through setNewestVersion or row labels through
 * MainActivity01Test.relabel. They restore the rows in finally because later tests read the same
 * rows. feedback() lists the km of every row with lb=fk, which is how the test sees what fk saved.
 */
package z.talent.gzyy;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class moreTest {
    static more open() throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), more.class));
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Sets the km of the newest "updateapp" row, as the server's owner would. */
    static void setNewestVersion(String km) {
        // Only the row with id updateapp11 is changed. The listener asserts that no error came
        // back, and Host.run(50) lets that callback run before the method returns.
        bdxz row = new bdxz();
        row.setObjectId("updateapp11");
        row.setkm(km);
        row.update(new UpdateListener() {
            public void done(BmobException e) {
                assertNull(e);
            }
        });
        Host.run(50);
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // The test starts more directly without a first launch, so it creates the folder itself
        // before downloading.
        Host.serve();
        new File(Environment.getExternalStorageDirectory(), "高中英语单词").mkdirs(); // firstlaunch makes it
        more m = open();
        m.findViewById(R.id.gxrj).performClick();
        Host.run(200);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("检测到有新版本，是否下载", text(d, R.id.tv));
        d.findViewById(R.id.btxz).performClick();
        assertEquals("在下载完成之前请不要关闭此窗口!", text(d, R.id.tv));
        // The test polls at most 100 times, running 100 each time, while the status still starts
        // with 在下载, so a stalled download fails instead of hanging.
        for (int i = 0; i < 100 && text(d, R.id.tv).startsWith("在下载"); i++) Host.run(100);
        assertEquals("下载完成，马上跳转到安装界面", text(d, R.id.tv));
        // new.apk must land in the app's external files folder, never in the shared folder, and
        // match stubs/www/new.apk byte for byte.
        File apk = new File(m.getExternalFilesDir(null), "new.apk"); // the app's own folder
        assertFalse(new File(Environment.getExternalStorageDirectory(), "高中英语单词/new.apk").exists());
        assertArrayEquals(Files.readAllBytes(new File("stubs/www/new.apk").toPath()), Files.readAllBytes(apk.toPath()));
        ProgressBar pbb = (ProgressBar) d.findViewById(R.id.pbb);
        // The bar must have moved and ended exactly at its maximum.
        assertTrue(pbb.getProgress() > 0 && pbb.getProgress() == pbb.getMax());
        // The installer is handed a VIEW intent with the APK type and the path of the downloaded
        // file.
        Intent install = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        d.findViewById(R.id.btgb).performClick();
        assertFalse(d.isShowing());
        // The APK is deleted so that the next test starts without it.
        apk.delete();
    }

    @Test
    public void aDownloadThatCannotBeWrittenSaysSo() throws Exception {
        Host.serve();
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "new.apk");
        apk.delete();
        assertTrue(apk.mkdirs()); // where the file should go a folder stands: the write fails
        try {
            failedDownload();
        } finally {
            // The folder made above is empty, so delete() removes it and later downloads can write
            // the file again.
            apk.delete();
        }
    }

    /**
     * With the file unwritable, the status must end at 下载出错 and no installer may be started.
     */
    void failedDownload() throws Exception {
        more m = open();
        m.findViewById(R.id.gxrj).performClick();
        Host.run(200);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btxz).performClick();
        for (int i = 0; i < 100 && text(d, R.id.tv).startsWith("在下载"); i++) Host.run(100);
        assertEquals("下载出错", text(d, R.id.tv));
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void sameVersionIsToldItIsCurrent() throws Exception {
        // With km set to 1.0, the alert reports that the app is already up to date. finally puts
        // back 1.1, which the download tests need so that a newer version is found.
        setNewestVersion("1.0");
        try {
            open().findViewById(R.id.gxrj).performClick();
            Host.run(200);
            AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("当前已是最新版本", shadowOf(a).getMessage().toString());
            assertEquals("软件更新", shadowOf(a).getTitle().toString());
        } finally {
            setNewestVersion("1.1");
        }
    }

    @Test
    public void noUpdateRowIsTheLatestVersionAndNoNoticeRowAnEmptyNotice() throws Exception {
        // Without an updateapp row, the app counts as the latest version. Without a gzgxsm row,
        // the notes dialog still opens but shows an empty text.
        MainActivity01Test.relabel("updateapp", "updateapp-off");
        MainActivity01Test.relabel("gzgxsm", "gzgxsm-off");
        try {
            more m = open();
            m.findViewById(R.id.gxrj).performClick();
            Host.run(200);
            assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            m.findViewById(R.id.gxsm).performClick();
            Host.run(200);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("", text(d, R.id.tv));
        } finally {
            MainActivity01Test.relabel("updateapp-off", "updateapp");
            MainActivity01Test.relabel("gzgxsm-off", "gzgxsm");
        }
    }

    @Test
    public void updateNotesAndAboutPage() throws Exception {
        more m = open();
        m.findViewById(R.id.gxsm).performClick();
        Host.run(200);
        Dialog d = ShadowDialog.getLatestDialog();
        // The notes must begin with the 1.1 heading and its first item, and the dialog's bt closes
        // it.
        assertTrue(text(d, R.id.tv), text(d, R.id.tv).startsWith("1.1 版更新说明\n1. 新增每小时一词通知"));
        d.findViewById(R.id.bt).performClick();
        assertFalse(d.isShowing());

        m.findViewById(R.id.gy).performClick();
        // The about dialog loads the bundled about.html asset, and the asset's source must contain
        // the app's title heading.
        WebView wvv = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wvv);
        assertEquals("file:///android_asset/about.html", shadowOf(wvv).getLastLoadedUrl());
        String page = new String(Files.readAllBytes(new File("src/main/assets/about.html").toPath()), "UTF-8");
        assertTrue(page.contains("<h3>高中英语单词</h3>"));
    }

    static List<String> feedback() {
        final List<String> found = new ArrayList<>();
        BmobQuery<bdxz> q = new BmobQuery<>();
        q.addWhereEqualTo("lb", "fk");
        // The query answers asynchronously, so Host.run(50) lets the listener fill found before it
        // is returned.
        q.findObjects(new FindListener<bdxz>() {
            public void done(List<bdxz> rows, BmobException e) {
                for (bdxz row : rows) found.add(row.getkm());
            }
        });
        Host.run(50);
        return found;
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        more m = open();
        m.findViewById(R.id.fk).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        // fk is started with no extras at all.
        assertNull(next.getExtras());
        fk f = Host.start(next);
        int before = feedback().size();
        ((EditText) f.findViewById(R.id.et)).setText("  ");
        f.findViewById(R.id.bt).performClick();
        Host.run(100);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, feedback().size());
        assertFalse(f.isFinishing());

        ((EditText) f.findViewById(R.id.et)).setText("希望加上词根记忆");
        // Real text is saved as an fk row, thanks the user, and finishes fk.
        f.findViewById(R.id.bt).performClick();
        Host.run(100);
        assertEquals("反馈成功，谢谢你的建议！", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback().contains("希望加上词根记忆"));
        assertTrue(f.isFinishing());
    }

    @Test
    public void switchesAreRememberedAndStartAndStopTheirServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        more m = open();
        // Both switches start unchecked. Checking cb starts tzser and checking spcb starts sprec.
        assertFalse(((CheckBox) m.findViewById(R.id.cb)).isChecked());
        assertFalse(((CheckBox) m.findViewById(R.id.spcb)).isChecked());
        m.findViewById(R.id.cb).performClick();
        assertEquals(tzser.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        m.findViewById(R.id.spcb).performClick();
        assertEquals(sprec.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A new more instance reads both switches back as checked without starting the services
        // again. Unchecking them stops the services, and a third instance shows them off.
        more again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.cb)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.spcb)).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        again.findViewById(R.id.cb).performClick();
        assertEquals(tzser.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        again.findViewById(R.id.spcb).performClick();
        assertEquals(sprec.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(((CheckBox) open().findViewById(R.id.cb)).isChecked());
        assertFalse(((CheckBox) open().findViewById(R.id.spcb)).isChecked());
    }
}
