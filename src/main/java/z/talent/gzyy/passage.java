/*
 * Shows one textbook lesson, chosen by the string extra "s" that onCreate maps to a raw text
 * resource, and for lessons 1 to 40 also sets up looping audio from an mp3 file in external
 * storage. When that file is missing, iinp offers to download it with Ion from the URL in
 * audioList, which a Bmob query fills in the background while the lesson loads. The user controls
 * the resulting musicPlayer with autoPlaySwitch (play or pause) and progressBar (seek). A settings
 * popup changes text size and colours. onDestroy releases the players. The handler and the two
 * thread classes form self-reposting polling loops over the players' positions.
 */
package z.talent.gzyy;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cyvevo.emailutils.EmailUtils;

import org.apache.http.util.EncodingUtils;

public class passage extends AppCompatActivity {

    Button keywordButton; TextView lessonTextView; TextView linkTextView; Button speakButton; String lessonText;
    SQLiteDatabase database; String lessonCode; String secondaryText; String tertiaryText; StringBuilder stringBuilder;
    RadioGroup textSizeGroup; RadioGroup themeGroup; ClipboardManager clipboardManager; SharedPreferences.Editor prefsEditor;
    RadioButton smallTextRadio; RadioButton mediumTextRadio; RadioButton largeTextRadio; PopupWindow popupWindow; MediaPlayer mainPlayer;
    RadioButton dayThemeRadio; RadioButton nightThemeRadio; RadioButton greenThemeRadio; SharedPreferences sharedPrefs; View view;
    Button listButton; LinearLayout rootLayout; InputMethodManager inputMethodManager; File file; String[] lessonNames; RadioGroup gradeGroup;
    /**
     * playMode starts at 1, which lets iinp prepare audio. iinp sets it to 0 once a player is
     * prepared, so audio setup only happens while it is still 1.
     */
    RadioButton gradeRadio1; RadioButton gradeRadio2; boolean listLoaded = false; int playMode = 1; MediaPlayer musicPlayer = null;
    /**
     * Each map holds the "lj" and "km" values of one query row, in the order the rows were
     * created.
     */
    SeekBar progressBar; ScrollView scrollView; List<HashMap<String, Object>> audioList = new ArrayList<>(); Switch autoPlaySwitch;
    LinearLayout contentLayout; Typeface typeface; MediaPlayer backupPlayer; EmailUtils emailUtils; File cacheFile; Button dictButton;
    List<String> lessonTitles = new ArrayList<>(); ListView listView; int playPosition = 0; Button stopButton;
    AssetManager assetManager; List<String> alternateLessonTitles = new ArrayList<>(); SeekBar playbackSeekBar; Button settings;
    /**
     * The handler is built during activity construction with the no-argument Handler constructor,
     * so it binds to the main thread's looper and handleMessage runs there.
     */
    Button toolbarButton; Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // The hread thread sleeps about 100 ms and then posts what 1 again while
                    // mainPlayer is non-null, so one message keeps a polling loop alive.
                    hread hread = new hread(); hread.start();
                    break;
                case 2:
                    // hread posts what 2 once mainPlayer is null, which ends the loop with the bar
                    // back at zero.
                    playbackSeekBar.setProgress(0);
                    break;
                case 3:
                    // Both branches start a new PositionUpdater, and that thread posts what 3
                    // again, so once started this loop never stops. The bar is moved only while
                    // the player is playing, and it shows the playPosition stored by the previous
                    // updater.
                    if(musicPlayer!=null && musicPlayer.isPlaying()){
                        PositionUpdater positionUpdater = new PositionUpdater();
                        positionUpdater.start();
                        progressBar.setProgress(playPosition);
                    } else{
                        PositionUpdater pu = new PositionUpdater();
                        pu.start();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState); setContentView(R.layout.passagelayout);

        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        scrollView = (ScrollView)findViewById(R.id.svv);
        rootLayout = (LinearLayout)findViewById(R.id.ll);
        lessonTextView = (TextView)findViewById(R.id.wkstv);
        progressBar = (SeekBar)findViewById(R.id.pb);
        contentLayout = (LinearLayout)findViewById(R.id.llo);
        // The switch acts as play and pause for musicPlayer. While no player is prepared, toggling
        // it does nothing.
        autoPlaySwitch = (Switch)findViewById(R.id.swi); autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(musicPlayer!=null){
                        musicPlayer.start();
                    }
                } else {
                    if(musicPlayer!=null){
                        if(musicPlayer.isPlaying()){
                            musicPlayer.pause();
                        }
                    }
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // progressBar's max is the duration in milliseconds, so the progress value passes
                // straight to seekTo. For example, a 180000 ms track dragged to the middle gives
                // progress 90000 and seekTo(90000).
                if (musicPlayer != null) {
                    musicPlayer.seekTo(seekBar.getProgress());
                    // Unchecking fires the switch listener, which pauses a playing track, so
                    // playback waits after a seek until the switch is turned on again. If the
                    // switch is already off, no change event fires.
                    autoPlaySwitch.setChecked(false);
                }
            }
        });

        // Loads the download list in the background: up to 50 "passagemp3" entries, oldest first,
        // so entry h-1 is lesson h. If the query fails, audioList stays empty.
        BmobQuery<bdxz> bq = new BmobQuery<>();
        bq.order("createdAt");
        bq.addWhereEqualTo("lb", "passagemp3");
        bq.setLimit(50);
        bq.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                if(e==null){
                    for (bdxz row : list){
                        HashMap<String ,Object> entry = new HashMap<>();
                        entry.put("lj", row.getlj()); entry.put("km", row.getkm());
                        audioList.add(entry);
                    }
                    // iinp sets listLoaded to true on its own when the audio file is missing, so
                    // after that this flag does not show whether the query has finished.
                    listLoaded = true;
                }else{
                    listLoaded = false;
                }
            }
        });

        // The extra must be present, because a switch on a null String throws
        // NullPointerException. Codes run in groups of five: for example, "7" is the second entry
        // of the second group, so it maps to d22. A code outside 1 to 55 leaves the layout as
        // inflated.
        lessonCode = getIntent().getStringExtra("s");
        switch (lessonCode){
            case "1":
                iinp(R.raw.d11);
                break;
            case "2":
                iinp(R.raw.d12);
                break;
            case "3":
                iinp(R.raw.d13);
                break;
            case "4":
                iinp(R.raw.d14);
                break;
            case "5":
                iinp(R.raw.d15);
                break;
            case "6":
                iinp(R.raw.d21);
                break;
            case "7":
                iinp(R.raw.d22);
                break;
            case "8":
                iinp(R.raw.d23);
                break;
            case "9":
                iinp(R.raw.d24);
                break;
            case "10":
                iinp(R.raw.d25);
                break;
            case "11":
                iinp(R.raw.d31);
                break;
            case "12":
                iinp(R.raw.d32);
                break;
            case "13":
                iinp(R.raw.d33);
                break;
            case "14":
                iinp(R.raw.d34);
                break;
            case "15":
                iinp(R.raw.d35);
                break;
            case "16":
                iinp(R.raw.d41);
                break;
            case "17":
                iinp(R.raw.d42);
                break;
            case "18":
                iinp(R.raw.d43);
                break;
            case "19":
                iinp(R.raw.d44);
                break;
            case "20":
                iinp(R.raw.d45);
                break;
            case "21":
                iinp(R.raw.d51);
                break;
            case "22":
                iinp(R.raw.d52);
                break;
            case "23":
                iinp(R.raw.d53);
                break;
            case "24":
                iinp(R.raw.d54);
                break;
            case "25":
                iinp(R.raw.d55);
                break;
            case "26":
                iinp(R.raw.d61);
                break;
            case "27":
                iinp(R.raw.d62);
                break;
            case "28":
                iinp(R.raw.d63);
                break;
            case "29":
                iinp(R.raw.d64);
                break;
            case "30":
                iinp(R.raw.d65);
                break;
            case "31":
                iinp(R.raw.d71);
                break;
            case "32":
                iinp(R.raw.d72);
                break;
            case "33":
                iinp(R.raw.d73);
                break;
            case "34":
                iinp(R.raw.d74);
                break;
            case "35":
                iinp(R.raw.d75);
                break;
            case "36":
                iinp(R.raw.d81);
                break;
            case "37":
                iinp(R.raw.d82);
                break;
            case "38":
                iinp(R.raw.d83);
                break;
            case "39":
                iinp(R.raw.d84);
                break;
            case "40":
                iinp(R.raw.d85);
                break;
            case "41":
                // Codes 41 to 50 use itnp, which shows text only and hides the audio controls.
                itnp(R.raw.d91);
                break;
            case "42":
                itnp(R.raw.d92);
                break;
            case "43":
                itnp(R.raw.d93);
                break;
            case "44":
                itnp(R.raw.d94);
                break;
            case "45":
                itnp(R.raw.d95);
                break;
            case "46":
                itnp(R.raw.d01);
                break;
            case "47":
                itnp(R.raw.d02);
                break;
            case "48":
                itnp(R.raw.d03);
                break;
            case "49":
                itnp(R.raw.d04);
                break;
            case "50":
                itnp(R.raw.d05);
                break;
            case "51":
                // Codes 51 to 55 have no lesson text. They show a fixed notice and hide the
                // controls.
                contentLayout.setVisibility(View.GONE); lessonTextView.setText("抱歉地说：“本单元不提供课文！”");
                break;
            case "52":
                lessonTextView.setText("抱歉地说：“本单元不提供课文！”"); contentLayout.setVisibility(View.GONE);
                break;
            case "53":
                lessonTextView.setText("抱歉地说：“本单元不提供课文！”"); contentLayout.setVisibility(View.GONE);
                break;
            case "54":
                lessonTextView.setText("抱歉地说：“本单元不提供课文！”"); contentLayout.setVisibility(View.GONE);
                break;
            case "55":
                lessonTextView.setText("抱歉地说：“本单元不提供课文！”"); contentLayout.setVisibility(View.GONE);
                break;
        }

        // Starts the ccser service on every creation of this activity.
        Intent serviceIntent = new Intent(this, ccser.class); startService(serviceIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.passageword, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId(); boolean isHandled = false;
        if(id == R.id.action_settings){

            int availableW = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            int availableH = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            // The popup is sized from the display: for a 1080 by 1920 screen it is 880 wide and
            // 960 high.
            popupWindow = new PopupWindow(null, availableW - 200, availableH / 2);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dia, null);
            popupWindow.setOutsideTouchable(true);
            // The popup is outside-touchable and has a background drawable.
            popupWindow.setContentView(view); popupWindow.update(); popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(-1);

            // The popup is anchored to the window holding lessonTextView, at the bottom and lifted
            // 50 pixels.
            popupWindow.showAtLocation(lessonTextView, Gravity.BOTTOM, 0, 50);

            // These lookups search the popup's own view, so after each menu tap the fields refer
            // to the newest popup's controls.
            textSizeGroup = (RadioGroup)view.findViewById(R.id.rg1); themeGroup = (RadioGroup)view.findViewById(R.id.rg2);
            smallTextRadio = (RadioButton)view.findViewById(R.id.rb1); mediumTextRadio = (RadioButton)view.findViewById(R.id.rb2);
            largeTextRadio = (RadioButton)view.findViewById(R.id.rb3); dayThemeRadio = (RadioButton)view.findViewById(R.id.rb4);
            nightThemeRadio = (RadioButton)view.findViewById(R.id.rb5); greenThemeRadio = (RadioButton)view.findViewById(R.id.rb6);

            RadioGroup.OnCheckedChangeListener textSizeChangeListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // setTextSize(float) takes scaled pixels, so the three choices are 15, 22 and
                    // 29 sp. Changes apply at once and last only while this activity's text view
                    // exists.
                    switch (checkedId){
                        case R.id.rb1:
                            lessonTextView.setTextSize(15.0f);
                            break;
                        case R.id.rb2:
                            lessonTextView.setTextSize(22.0f);
                            break;
                        case R.id.rb3:
                            lessonTextView.setTextSize(29.0f);
                            break;
                    }
                }
            };
            textSizeGroup.setOnCheckedChangeListener(textSizeChangeListener);
            RadioGroup.OnCheckedChangeListener themeChangeListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each theme sets both text colour and background, so switching themes never
                    // leaves a mismatched pair.
                    switch (checkedId){
                        case R.id.rb4:
                            lessonTextView.setTextColor(getResources().getColorStateList(android.R.color.black));
                            rootLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                            break;
                        case R.id.rb5:
                            lessonTextView.setTextColor(getResources().getColorStateList(android.R.color.white));
                            rootLayout.setBackgroundColor(Color.BLACK);
                            break;
                        case R.id.rb6:
                            lessonTextView.setTextColor(getResources().getColorStateList(android.R.color.holo_green_light));
                            rootLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                            break;
                    }
                }
            };
            themeGroup.setOnCheckedChangeListener(themeChangeListener);

            isHandled = true;
        } else {
            // Items other than settings fall through to the default handling, such as the
            // toolbar's up navigation.
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    /**
     * Loads a lesson's GBK text into the view, then, while playMode is 1, either prepares the
     * lesson's mp3 or asks to download it.
     */
    public void iinp(int rawId){
        lessonText = "";
        try{
            InputStream in = getResources().openRawResource(rawId);
            // The buffer is sized from available() and filled by a single read call.
            int length = in.available(); byte[] buffer = new byte[length]; in.read(buffer);
            // If an IOException occurs, lessonText stays empty and the text view keeps its
            // previous content.
            lessonText = EncodingUtils.getString(buffer, "gbk"); in.close(); lessonTextView.setText(lessonText);
        } catch (IOException e) {

        }
        switch (playMode) {
            case 1:
                // The file is kw plus the lesson code, inside an app folder at the root of
                // external storage. For example, code "12" gives kw12.mp3.
                boolean audioExists = (new File(Environment.getExternalStorageDirectory() + "/高中英语单词/kw" +
                        getIntent().getStringExtra("s") + ".mp3").exists());
                boolean audioNonEmpty = new File(Environment.getExternalStorageDirectory() + "/高中英语单词/kw" +
                        getIntent().getStringExtra("s") + ".mp3").length() > 0;
                // The non-short-circuit & evaluates both checks, and audio is prepared only when
                // both hold. A zero-length file counts as missing and leads to the download
                // prompt.
                if (audioNonEmpty & audioExists) {
                    musicPlayer = new MediaPlayer();
                    try {
                        musicPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/kw" +
                                getIntent().getStringExtra("s") + ".mp3");
                        musicPlayer.prepare();
                        // Looping restarts the track at the end, so playback continues until the
                        // switch pauses it.
                        musicPlayer.setLooping(true);

                        // playMode becomes 0 only after a successful prepare. If setup fails,
                        // playMode stays 1, the bar's max is left unchanged and the player is
                        // released, so the switch and onDestroy see no player.
                        progressBar.setMax(musicPlayer.getDuration()); playMode = 0;
                    } catch (IllegalArgumentException | IllegalStateException | IOException | SecurityException e) {
                        musicPlayer.release(); musicPlayer = null;
                        Toast.makeText(passage.this, "出错", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // listLoaded is forced to true here, before the user answers the dialog.
                    listLoaded = true;
                    new AlertDialog.Builder(passage.this)
                            .setTitle("下载提醒！")
                            .setMessage("缺少该单元的音频文件，是否下载！")
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {//设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // h is the numeric lesson code, used both to pick the list
                                    // entry and to name the file in the callback.
                                    final int h = Integer.parseInt(getIntent().getStringExtra("s"));
                                    Toast.makeText(passage.this, "下载中，请稍等" + h, Toast.LENGTH_LONG).show();
                                    try {
                                        // Lesson h uses entry h-1 of audioList: lesson 7 takes the
                                        // seventh-oldest record. If the query has not filled that
                                        // many entries, get throws, and the catch below shows the
                                        // network-failure toast.
                                        Builders.Any.B b = Ion.with(passage.this).load(
                                                (String) audioList.get(h - 1).get("lj"));
                                        // The download is written to the same path that iinp
                                        // checks, so the file is found directly on the next visit.
                                        b.write(new File(Environment.getExternalStorageDirectory() + "/高中英语单词/kw" +
                                                getIntent().getStringExtra("s") + ".mp3")).setCallback(new FutureCallback<File>() {
                                            @Override
                                            public void onCompleted(Exception e, File result) {
                                                if (e == null) {
                                                    Toast.makeText(passage.this, Html.fromHtml("下载完成,点击<font color=\"yellow\" size=\"15\">播放</font>即可播放"), 3300).show();
                                                    // After a successful download the player is prepared
                                                    // here as iinp would prepare it, setting the bar's
                                                    // max and playMode 0. The user then turns on the
                                                    // switch to play.
                                                    musicPlayer = new MediaPlayer();
                                                    try {
                                                        musicPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/kw" +
                                                                h + ".mp3");
                                                        musicPlayer.prepare();
                                                        musicPlayer.setLooping(true);
                                                        progressBar.setMax(musicPlayer.getDuration()); playMode = 0;
                                                    } catch (IllegalArgumentException | IllegalStateException | IOException | SecurityException e1) {
                                                        musicPlayer.release(); musicPlayer = null;
                                                        Toast.makeText(passage.this, "出错", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(passage.this, "出错", Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        });
                                    } catch (Exception e) {
                                        Toast.makeText(passage.this, "网络出错下载失败，请重试", Toast.LENGTH_LONG).show();
                                    }
                                    // The dialog closes at once. The download continues and
                                    // reports through the callback.
                                    dialog.dismiss();
                                }
                            }).setNeutralButton("下次下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only closes the dialog. Because playMode is still 1, the
                            // next time this activity opens it checks for the file and asks again.
                            dialog.dismiss();
                        }
                    }).show();

                }
                break;
        }
    }
    /**
     * Used for text-only lessons. It hides the audio controls, so the switch and bar cannot be
     * reached, and it leaves musicPlayer unset.
     */
    public void itnp(int rawId){
        lessonText = "";
        contentLayout.setVisibility(View.GONE);
        try{
            InputStream in = getResources().openRawResource(rawId);
            int length = in.available(); byte[] buffer = new byte[length]; in.read(buffer);
            lessonText = EncodingUtils.getString(buffer, "gbk"); in.close(); lessonTextView.setText(lessonText);
        } catch (IOException e) {

        }
    }

    /**
     * Reads a raw resource as UTF-8 into lessonText without touching the view. An IOException
     * leaves lessonText empty.
     */
    public void ihnp(int rawId){
        lessonText = "";
        try{
            InputStream in = getResources().openRawResource(rawId);
            int length = in.available(); byte[] buffer = new byte[length]; in.read(buffer);
            lessonText = EncodingUtils.getString(buffer, "utf-8"); in.close();
        } catch (IOException e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Each player is stopped, released and nulled, so the handler loops and threads see null
        // rather than a released player.
        if(mainPlayer!=null){
            mainPlayer.stop(); mainPlayer.release(); mainPlayer = null;
        }
        if(musicPlayer!=null){
            musicPlayer.stop(); musicPlayer.release(); musicPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Posts what 3 before reading the position, so the handler always shows the value saved by an
     * earlier updater. The read is skipped while musicPlayer is null.
     */
    class PositionUpdater extends Thread {
        @Override
        public void run(){
            android.os.Message ms = new android.os.Message(); ms.what = 3;
            messageHandler.sendMessage(ms);
            if(musicPlayer!=null){
                playPosition = musicPlayer.getCurrentPosition();
            }
            super.run();
        }
    }

    /**
     * Polls mainPlayer about every 100 ms. Each run posts what 1 to schedule the next run, or what
     * 2 once the player is gone.
     */
    class hread extends Thread {
        @Override
        public void run(){
            try{
                sleep(100);
            } catch (Exception e) {}
            if(mainPlayer!=null){
                playbackSeekBar.setProgress(mainPlayer.getCurrentPosition());
                android.os.Message ms = new android.os.Message(); ms.what = 1;
                messageHandler.sendMessage(ms);
            } else{
                android.os.Message ms = new android.os.Message(); ms.what = 2;
                messageHandler.sendMessage(ms);
            }
            super.run();
        }
    }

}
