/*
 * Shows the word list of one unit, chosen by the "s" intent extra, from a SQLite file on external
 * storage. Each row is rendered as HTML by WordArrayAdapter, while units 41 to 55 show a raw text
 * resource instead. Tapping a row plays that word's MP3 from assets, and a looping unit MP3 from
 * the same external folder is driven by the switch and the seek bar. If that unit MP3 is missing,
 * a dialog offers to download it using paths that a Bmob query put into wordRecords at startup. A
 * chain of ProgressThread runs and handler messages keeps the seek bar following playback until
 * the activity is destroyed, and onDestroy releases the players and the database.
 */
package z.talent.gzyy;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cyvevo.emailutils.EmailUtils;

import org.apache.http.util.EncodingUtils;

public class wordbs extends AppCompatActivity {

    /**
     * Opened in onCreate, read by inp and closed in onDestroy, so queries must not run after
     * onDestroy.
     */
    SQLiteDatabase database;
    AssetManager assetManager;
    Typeface typeface;
    boolean dataReady = false;
    ListView wordListView;
    String unitKey;
    ScrollView scrollView;
    LinearLayout contentLayout;
    Switch playSwitch;

    /**
     * Stays null until a unit MP3 has been prepared, so the switch, the seek bar and the polling
     * code all check for null before using it.
     */
    MediaPlayer unitPlayer = null;
    MediaPlayer backgroundPlayer;
    MediaPlayer wordPlayer;

    String rawText;
    TextView rawTextView;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;

    /**
     * Filled asynchronously in creation order by the Bmob callback; the download dialog reads
     * entry unitNumber - 1, so position in this list stands for the unit number.
     */
    List<HashMap<String, Object>> wordRecords = new ArrayList<>();
    /**
     * Parallel lists indexed by row position: wordLabels keeps the raw yys text used to find the
     * word's audio, and wordDetails keeps the HTML string the adapter displays.
     */
    List<String> wordLabels = new ArrayList<>(), wordDetails = new ArrayList<>();
    String pendingValue, pendingKey;

    /**
     * playbackState 1 means no unit audio has been loaded yet; inp only tries to load while it is
     * 1, and a successful prepare sets it to 0. playPosition is the last position sampled by
     * ProgressThread and is applied to progressBar on the handler's thread.
     */
    int playbackState = 1, playPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordlayout);
        setc.setColor(this,getResources().getColor(android.R.color.holo_blue_light));
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Bmob has to be initialized before the query below is issued.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        rawTextView = (TextView) findViewById(R.id.wkstv);
        progressBar = (SeekBar) findViewById(R.id.pb);
        contentLayout = (LinearLayout) findViewById(R.id.llo);
        playSwitch = (Switch) findViewById(R.id.swi);
        wordListView = (ListView) findViewById(R.id.lv);
        // The same folder also holds the per-unit MP3 files that inp checks for and downloads
        // into.
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/" +
                "newbook.db", null);
        assetManager = getAssets();
        typeface = Typeface.createFromAsset(assetManager, "segoeui.ttf");
        //声明 SharedPreferences 实例
        preferences = getSharedPreferences("rs", Context.MODE_PRIVATE);
        //声明 SharedPreferences 编辑实例
        prefsEditor = preferences.edit();

        // Checking the switch resumes the unit audio and unchecking it pauses it; until a unit MP3
        // has been prepared, toggling does nothing.
        playSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    if (unitPlayer != null) {
                        unitPlayer.start();
                    }

                } else {
                    if (unitPlayer != null && unitPlayer.isPlaying() == true) {
                        unitPlayer.pause();
                    }
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens only when the thumb is released, and the switch is then unchecked,
            // which fires the listener above and pauses playback if it was running.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (unitPlayer != null) {
                    unitPlayer.seekTo(seekBar.getProgress());
                    playSwitch.setChecked(false);
                }

            }
        });
        // Requests up to 50 bdxz records whose lb matches the given value, oldest first. The
        // result arrives later in the callback, so wordRecords can still be empty when the
        // download dialog is used.
        BmobQuery<bdxz> query = new BmobQuery<>();
        query.order("createdAt");
        query.addWhereEqualTo("lb", "人教版");
        query.setLimit(50);
        query.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {

                if (e == null) {
                    for (bdxz helpModel : list) {

                        // Each record becomes a map with keys "lj" and "km"; the download code
                        // later reads "lj" as the path appended to the file host.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("lj", helpModel.getlj());
                        map.put("km", helpModel.getkm());

                        wordRecords.add(map);
                    }
                    dataReady = true;
                } else {
                    Toast.makeText(wordbs.this, "网络出错", Toast.LENGTH_SHORT).show();
                    dataReady = false;
                }

            }
        });
        // Values "1" to "40" load table rows for "dc1" to "dc40" through inp, values "41" to "55"
        // show raw resources through ihnp, and any other value matches no case, so nothing is
        // loaded.
        unitKey = getIntent().getStringExtra("s");
        switch (unitKey) {
            case "1":
                inp("dc1");
                break;
            case "2":
                inp("dc2");
                break;
            case "3":
                inp("dc3");
                break;
            case "4":
                inp("dc4");
                break;
            case "5":
                inp("dc5");
                break;
            case "6":
                inp("dc6");
                break;
            case "7":
                inp("dc7");
                break;
            case "8":
                inp("dc8");
                break;
            case "9":
                inp("dc9");
                break;
            case "10":
                inp("dc10");
                break;
            case "11":
                inp("dc11");
                break;
            case "12":
                inp("dc12");
                break;
            case "13":
                inp("dc13");
                break;
            case "14":
                inp("dc14");
                break;
            case "15":
                inp("dc15");
                break;
            case "16":
                inp("dc16");
                break;
            case "17":
                inp("dc17");
                break;
            case "18":
                inp("dc18");
                break;
            case "19":
                inp("dc19");
                break;
            case "20":
                inp("dc20");
                break;
            case "21":
                inp("dc21");
                break;
            case "22":
                inp("dc22");
                break;
            case "23":
                inp("dc23");
                break;
            case "24":
                inp("dc24");
                break;
            case "25":
                inp("dc25");
                break;
            case "26":
                inp("dc26");
                break;
            case "27":
                inp("dc27");
                break;
            case "28":
                inp("dc28");
                break;
            case "29":
                inp("dc29");
                break;
            case "30":
                inp("dc30");
                break;
            case "31":
                inp("dc31");
                break;
            case "32":
                inp("dc32");
                break;
            case "33":
                inp("dc33");
                break;
            case "34":
                inp("dc34");
                break;
            case "35":
                inp("dc35");
                break;
            case "36":
                inp("dc36");
                break;
            case "37":
                inp("dc37");
                break;
            case "38":
                inp("dc38");
                break;
            case "39":
                inp("dc39");
                break;
            case "40":
                inp("dc40");
                break;
            case "41":
                // Units from this point on are plain text resources, so no list is built and no
                // unit audio is looked for.
                ihnp(R.raw.dc41);
                break;
            case "42":
                ihnp(R.raw.dc42);
                break;
            case "43":
                ihnp(R.raw.dc43);
                break;
            case "44":
                ihnp(R.raw.dc44);
                break;
            case "45":
                ihnp(R.raw.dc45);
                break;
            case "46":
                ihnp(R.raw.dc46);
                break;
            case "47":
                ihnp(R.raw.dc47);
                break;
            case "48":
                ihnp(R.raw.dc48);
                break;
            case "49":
                ihnp(R.raw.dc49);
                break;
            case "50":
                ihnp(R.raw.dc50);
                break;
            case "51":
                ihnp(R.raw.dc51);
                break;
            case "52":
                ihnp(R.raw.dc52);
                break;
            case "53":
                ihnp(R.raw.dc53);
                break;
            case "54":
                ihnp(R.raw.dc54);
                break;
            case "55":
                ihnp(R.raw.dc55);
                break;
        }
        // Starts the polling cycle: each ProgressThread posts message 3, and handling that message
        // starts the next ProgressThread.
        new ProgressThread().start();
        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Removes spaces, parentheses, ellipsis and triangle marks so the label matches an
                // asset file name; for example "(a) lot of" becomes "alotof", which opens
                // dicau/alotof.mp3.
                String clipName = wordLabels.get(position).toString().replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "").
                        replaceAll("…", "").replaceAll("△", "");
                try {

                    // The previous clip is released before a new player is made, so a new tap cuts
                    // off the word that is playing.
                    if (wordPlayer != null) {
                        wordPlayer.release();
                    }
                    AssetFileDescriptor fileDescriptor2 = assetManager.openFd("dicau/" + clipName + ".mp3");
                    wordPlayer = new MediaPlayer();
                    wordPlayer.setDataSource(fileDescriptor2.getFileDescriptor(),
                            fileDescriptor2.getStartOffset(), fileDescriptor2.getLength());
                    // The descriptor can be closed once setDataSource has taken the file
                    // descriptor, offset and length.
                    fileDescriptor2.close();
                    wordPlayer.prepare();
                    wordPlayer.start();
                } catch (Exception e) {
                    // Any failure, including a word that has no asset file, ends here and shows
                    // the exception text.
                    Toast.makeText(wordbs.this, "这单词真没读音" + e.toString(), 500).show();
                }


            }
        });
    }

    RelativeLayout rootLayout;
    ClipboardManager clipboardManager;
    EmailUtils emailUtils;
    InputMethodManager inputMethodManager;
    PopupWindow popupWindow;
    RadioButton radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6;
    RadioButton radioYw1, radioYw2;
    RadioGroup radioGroup1, radioGroup2, radioGroupYw;
    Button stopButton, speakButton, bottomButton, downloadButton, searchButton, toolbarButton;
    View currentView;
    TextView linkText;

    /**
     * Message 1 repeats the SeekThread cycle for backgroundPlayer, message 2 resets
     * playbackSeekBar, and message 3 keeps the ProgressThread cycle going. While the unit audio
     * plays, message 3 also copies playPosition into progressBar.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new SeekThread().start();
                    break;
                case 2:
                    playbackSeekBar.setProgress(0);
                    break;
                case 3:
                    // once the screen is destroyed the loop ends here
                    if (isDestroyed()) break;
                    if (unitPlayer != null && unitPlayer.isPlaying() == true) {
                        new ProgressThread().start();

                        // playPosition was sampled by the thread that posted this message, so the
                        // bar shows the position from the previous cycle.
                        progressBar.setProgress(playPosition);
                    } else {
                        new ProgressThread().start();

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    String[] unitNames;
    SeekBar playbackSeekBar, progressBar;
    File recordFile;
    File cacheFile;
    //stringbuilder
    StringBuilder textBuilder;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The branch for the back key is empty, so every key goes to the default handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.onKeyDown(keyCode, event);
    }

    //listview进行适配显示
    public void inp(String unitName) {

        //sql raw查询数据
        Cursor cursor;
        // Binds the unit name as a parameter, for example "dc3", and returns every row of dic with
        // that type.
        cursor = database.rawQuery("select*from dic where type=?",
                new String[]{unitName});
        wordLabels.clear();
        wordDetails.clear();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            wordLabels.add(cursor.getString(cursor.getColumnIndex("yys")));
            // When yb is null, the detail is yys then ys on the next line; otherwise yb follows
            // yys after spaces. The "<br/>" is used because the adapter renders the text with
            // Html.fromHtml.
            if (cursor.getString(cursor.getColumnIndex("yb")) == null) {
                wordDetails.add(
                        cursor.getString(cursor.getColumnIndex("yys"))
                                + "<br/>"
                                + cursor.getString(cursor.getColumnIndex("ys")));
            } else {
                wordDetails.add(
                        cursor.getString(cursor.getColumnIndex("yys"))
                                + "        " + cursor.getString(cursor.getColumnIndex("yb")) + "<br/>" + cursor.getString(cursor.getColumnIndex("ys")));
            }

            cursor.moveToNext();
        }
        cursor.close();
        //listview设置适配器显示
        wordListView.setAdapter(new WordArrayAdapter(
                this,
                R.layout.item1,
                wordDetails
        ));
        //查看音频是否已经下载
        switch (playbackState) {
            case 1:
                // A file of zero bytes counts as missing, so the dialog is offered again for an
                // empty file.
                boolean audioExists = new File(Environment.getExternalStorageDirectory() + "/高中英语单词/" + unitName + ".mp3").exists(),
                        audioNotEmpty = new File(Environment.getExternalStorageDirectory() + "/高中英语单词/" + unitName + ".mp3").length() > 0;
                if (audioExists & audioNotEmpty) {
                    unitPlayer = new MediaPlayer();
                    try {
                        unitPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/" + unitName + ".mp3");
                        // prepare runs synchronously. Looping keeps the unit audio repeating, and
                        // the seek bar's maximum is the duration in milliseconds so that progress
                        // values equal player positions.
                        unitPlayer.prepare();
                        unitPlayer.setLooping(true);
                        progressBar.setMax(unitPlayer.getDuration());
                        playbackState = 0;
                    } catch (IllegalArgumentException | IllegalStateException | IOException | SecurityException e) {
                        // On failure the player is released and set back to null, so the switch
                        // and seek bar stay inactive and playbackState stays 1.
                        unitPlayer.release();
                        unitPlayer = null;
                        Toast.makeText(wordbs.this, "出错", Toast.LENGTH_LONG).show();
                    }
                } else {
                    dataReady = true;
                    new AlertDialog.Builder(wordbs.this)
                            .setTitle("下载提醒！")
                            .setMessage("缺少该单元的音频文件，是否下载！")
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Takes the digits after the two-letter prefix, for example
                                    // "dc12" gives "12", then 12, which selects wordRecords entry
                                    // 11.
                                    String unitDigits = unitName.substring(2, unitName.length());
                                    int unitNumber = Integer.parseInt(unitDigits);
                                    Toast.makeText(wordbs.this, "下载中，请稍等" + unitNumber, Toast.LENGTH_LONG).show();
                                    try {
                                        // Downloads asynchronously straight to the path checked
                                        // above, so a completed download is found by the existence
                                        // check the next time this unit is opened.
                                        Ion.with(wordbs.this)
                                                .load("http://file.bmob.cn/" + wordRecords.get(unitNumber - 1).get("lj"))
                                                .write(new File(Environment.getExternalStorageDirectory() + "/高中英语单词/" + unitName + ".mp3"))
                                                .setCallback(new FutureCallback<File>() {

                                                    @Override
                                                    public void onCompleted(Exception e, File file) {
                                                        // On success the new file is prepared the same way
                                                        // as an existing one, which sets playbackState to 0
                                                        // and makes the switch usable.
                                                        if (e == null) {
                                                            Toast.makeText(wordbs.this, Html.fromHtml("下载完成,点击<font color=\"yellow\" size=\"15\">播放</font>即可播放"), 3300).show();

                                                            unitPlayer = new MediaPlayer();
                                                            try {
                                                                unitPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/" + unitName + ".mp3");
                                                                unitPlayer.prepare();
                                                                unitPlayer.setLooping(true);
                                                                progressBar.setMax(unitPlayer.getDuration());
                                                                playbackState = 0;
                                                            } catch (IllegalArgumentException | IllegalStateException | IOException | SecurityException ee) {
                                                                unitPlayer.release();
                                                                unitPlayer = null;
                                                                Toast.makeText(wordbs.this, "出错", Toast.LENGTH_LONG).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(wordbs.this, "出错", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                    } catch (Exception e) {
                                        // Errors thrown while building the request land here; for
                                        // example, if wordRecords has fewer than unitNumber
                                        // entries because the Bmob query failed or has not
                                        // finished, get throws.
                                        Toast.makeText(wordbs.this, "网络出错下载失败", Toast.LENGTH_LONG).show();
                                    }

                                    // The dialog closes at once while the download continues in
                                    // the background.
                                    dialog.dismiss();

                                }
                            })
                            .setNeutralButton("下次下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // All three players are stopped and released before the database is closed, so no callback
        // uses a released player.
        if (backgroundPlayer != null) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
        if (unitPlayer != null) {
            unitPlayer.stop();
            unitPlayer.release();
            unitPlayer = null;
        }
        if (wordPlayer != null) {
            wordPlayer.release();
            wordPlayer = null;
        }
        database.close();
        super.onDestroy();
    }

    //listview自定义适应器加载到listview
    class WordArrayAdapter extends ArrayAdapter<String> {

        /**
         * Keeps the item layout id for getView to inflate.
         */
        int layoutRes;

        public WordArrayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            layoutRes = resource;
        }

        /**
         * Inflates a new item into a fresh LinearLayout on every call without reusing convertView,
         * and renders the text as HTML so "<br/>" breaks the line.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String s = getItem(position);
            Log.i("yy", s);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = new LinearLayout(getContext());
            inflater.inflate(layoutRes, linearLayout, true);
            TextView textView = (TextView) linearLayout.findViewById(R.id.tvfl4);
            textView.setText(Html.fromHtml(s));
            return linearLayout;
        }
    }

    /**
     * Reads the whole raw resource into a buffer sized by available(), decodes it as UTF-8, shows
     * it in rawTextView and hides the list layout. If an IOException occurs, the text view is left
     * without text.
     */
    public void ihnp(int rawId) {
        rawText = "";
        rawTextView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        try {
            InputStream in = getResources().openRawResource(rawId);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            rawText = EncodingUtils.getString(buffer, "utf-8");
            in.close();
            rawTextView.setText(rawText);
        } catch (IOException e) {

        }
    }

    /**
     * Posts message 3 before sampling the position. The handler answers by starting another
     * ProgressThread, so the threads run one after another until isDestroyed stops the chain.
     */
    class ProgressThread extends Thread {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 3;
            messageHandler.sendMessage(message);
            if (unitPlayer != null) {
                try {
                    // Exceptions from getCurrentPosition are ignored so the polling chain keeps
                    // running.
                    playPosition = unitPlayer.getCurrentPosition();
                } catch (Exception ie) {

                }
            }
            super.run();
        }
    }

    /**
     * Sleeps about 100 ms. If backgroundPlayer exists, it copies its position into playbackSeekBar
     * and posts message 1 to run again; otherwise it posts message 2 to reset the bar and the
     * cycle ends.
     */
    class SeekThread extends Thread {

        @Override
        public void run() {

            try {
                sleep(100);
            } catch (Exception e) {
            }

            if (backgroundPlayer != null) {
                playbackSeekBar.setProgress(backgroundPlayer
                        .getCurrentPosition());
                Message message = new Message();
                message.what = 1;
                messageHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 2;
                messageHandler.sendMessage(message);
            }
            super.run();
        }
    }


}
