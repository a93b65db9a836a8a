/*
 * A word-list screen for one unit. onCreate reads the unit key from the "s" intent extra. For keys
 * 1–40, inp fills the list from the dic table of an SQLite database on external storage and loads
 * that unit's looping audio. For keys 41–55, ihnp shows a raw text resource instead. Meanwhile a
 * Bmob query fills url with the download links that inp's dialog indexes by unit number, and a
 * self-restarting PlayProgressThread/handler loop copies the player position into the seek bar and
 * can scroll the list. Tapping a row plays that word's clip from assets through a separate
 * wordPlayer, and onDestroy releases the players and the database.
 */
package z.talent.gzyy;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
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

public class word extends AppCompatActivity{
    /**
     * selection holds the "s" extra that chooses the unit in onCreate's switch.
     */
    String selection, str1, str3;
    File f, yy;
    RelativeLayout rl1;

    RadioButton re1, re2, re3, re4, re5, re6, reYW1, reYW2;
    /**
     * mp is read only by SeekProgressThread and onDestroy; wordPlayer plays single-word clips and
     * is released and replaced on each row tap.
     */
    MediaPlayer mp, wordPlayer;
    /**
     * The unit audio player, null until inp or the download callback prepares a file, and set back
     * to null when prepare throws IOException; the switch, seek bar, progress loop and onDestroy
     * all check it for null first.
     */
    MediaPlayer mediaPlayer = null;
    PopupWindow popupWindow;
    CheckBox cbo;
    SQLiteDatabase db;
    AssetManager assetManager;
    /**
     * One map per Bmob result, with keys "lj" and "km", in createdAt order and filled
     * asynchronously; the download button reads entry unitNumber - 1, so entry order has to match
     * the unit numbering.
     */
    List<HashMap<String, Object>> url = new ArrayList<HashMap<String, Object>>();
    Switch swi;
    Typeface typeface;

    Button bt, dc, kw, stp, stt, tbbt;
    ClipboardManager cbb;
    EmailUtils em;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    LinearLayout lo1;
    InputMethodManager m_imm;
    RadioGroup rg1,rg2,rgYW;
    ListView lv;
    View v;
    SeekBar sb;
    SeekBar sk;
    boolean needdown=false;
    ScrollView view;
    TextView textView ;
    TextView text1;
    int state = 1;// 1：未加载音频,0:已加载
    String loadedString ;
    String[] stz;
    /**
     * inp fills both lists in the same loop, so index i in each belongs to the same database row;
     * the adapter shows chineseList while the click listener reads englishList by the same
     * position.
     */
    List<String> englishList = new ArrayList<String>();
    List<String> chineseList = new ArrayList<String>();
    StringBuilder stringBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordlayout);
        setc.setColor(this, getResources().getColor(android.R.color.holo_blue_light));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Bmob has to be initialized before the BmobQuery below runs.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        text1=(TextView)findViewById(R.id.wkstv);
        sb=(SeekBar)findViewById(R.id.pb);
        lo1 = (LinearLayout) findViewById(R.id.llo);
        swi = (Switch) findViewById(R.id.swi);
        lv = (ListView) findViewById(R.id.lv);
        cbo=(CheckBox)findViewById(R.id.cbo);
        cbo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

            }
        });
        // The database and the unit audio files share this folder; inp looks for <key>.mp3 beside
        // newbook.db.
        String appDir=Environment.getExternalStorageDirectory().getAbsolutePath()+ "/高中英语单词";
        db= SQLiteDatabase.openOrCreateDatabase(appDir + "/newbook.db", null);
        assetManager = this.getAssets();
        typeface =Typeface.createFromAsset(assetManager, "segoeui.ttf");
        sp = getSharedPreferences("rs", Context.MODE_PRIVATE);
        editor = sp.edit();

        // Acts as play/pause for the unit audio; both branches do nothing while mediaPlayer is
        // null, so toggling before audio is loaded has no effect.
        swi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                } else {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                }
            }
        });
        // Only the release of a drag acts. The bar's max was set to the player's duration, so its
        // progress is a position the player can seek to. Checking the switch afterwards starts
        // playback through the switch listener.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    swi.setChecked(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        // Fetches up to 50 rows whose lb is "人教版新", oldest first. The callback arrives later, so
        // url can still be empty when inp shows its download dialog; the dialog reads url only
        // when its button is pressed.
        BmobQuery<bdxz> bmobQuery = new BmobQuery<bdxz>();
        bmobQuery.order("createdAt");
        bmobQuery.addWhereEqualTo("lb", "人教版new");
        bmobQuery.setLimit(50);
        bmobQuery.findObjects(new FindListener<bdxz>() {
            @Override
            public void done(List<bdxz> list, BmobException e) {
                // On an error url stays empty and a toast is shown.
                if (e == null) {
                    for (bdxz v : list) {
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("lj", v.getlj());
                        item.put("km", v.getkm());
                        url.add(item);
                    }
                    needdown=true;
                } else {
                    Toast.makeText(word.this, "网络出错", Toast.LENGTH_SHORT).show();
                    needdown=false;
                }
            }
        });
        Intent intent = getIntent();
        selection= intent.getStringExtra("s");
        // Keys "1" to "40" become dic types "dc1" to "dc40" for inp, and keys "41" to "55" become
        // raw resources dc41 to dc55 for ihnp. Any other key matches no case and leaves the list
        // empty, and a missing extra makes the string switch throw NullPointerException.
        switch (selection) {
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
        // Starts the polling chain: each thread posts what=3, and the handler starts the next
        // thread, so a single chain keeps running while the activity lives.
        new PlayProgressThread().start();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                String englishWord = englishList.get(pos)
                        .toString();
                // The asset name is the English entry with "(", ")" and "△" removed, e.g.
                // "(a)bout△" gives "about", which plays "audio/about.mp3".
                String clipName = englishWord.replaceAll("\\(", "");
                String noBrackets = clipName.replaceAll("\\)", "");
                clipName=noBrackets.replaceAll("△", "");
                try {
                    // The previous clip is released first, so only one wordPlayer is held at a
                    // time.
                    if (wordPlayer != null) {
                        wordPlayer.release();
                    }

                    AssetFileDescriptor fileDescriptor = assetManager.openFd("audio/" + clipName + ".mp3");
                    wordPlayer = new MediaPlayer();
                    // The offset and length locate the clip inside the asset file; setDataSource
                    // has already taken the descriptor, so it can be closed before prepare.
                    wordPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    fileDescriptor.close();
                    wordPlayer.prepare();
                    wordPlayer.start();
                }catch (Exception e){
                    Toast.makeText(word.this, "这单词真没读音"+e.toString(), 500).show();
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // The back-key branch is empty, so every key goes to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
        }
        return super.onKeyDown(keyCode,event);
    }
    /**
     * Fills both lists from dic rows whose type equals dcn and binds the adapter, then handles the
     * unit audio only while state is 1. In that case it either prepares <dcn>.mp3 from the
     * external folder or offers to download it.
     */
    public void inp(String dcn) {
        Cursor cursor = db.rawQuery("select*from dic where type=?", new String[]{dcn});
        // Clearing first means a second call replaces the list rather than appending to it.
        englishList.clear();
        chineseList.clear();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String english = cursor.getString(cursor.getColumnIndex("yys"));
            englishList.add(english);
            String phonetic = cursor.getString(cursor.getColumnIndex("yb"));
            // Rows with a null yb leave out the phonetic, so the row becomes "word<br/>meaning"
            // instead of "word        phonetic<br/>meaning".
            if (phonetic==null){
                String row = english + "<br/>" + cursor.getString(cursor.getColumnIndex("ys"));
                chineseList.add(row);
            }else {
                String row = english + "        " + phonetic + "<br/>" + cursor.getString(cursor.getColumnIndex("ys"));
                chineseList.add(row);
            }
        }
        cursor.close();
        lv.setAdapter(new ItemAdapter(word.this, R.layout.item1, chineseList) {
        });
        // Only case 1 does anything: once a file prepares, state becomes 0, and later inp calls
        // load the word list but no new audio.
        switch (state) {
            case 1:
                // The file must both exist and have nonzero length; a zero-length file counts as
                // missing and brings up the download dialog.
                boolean audioExists=new File(Environment.getExternalStorageDirectory() + "/高中英语单词/" + dcn + ".mp3").exists();
                boolean audioNotEmpty=(new File(Environment.getExternalStorageDirectory() + "/高中英语单词/" + dcn + ".mp3").length()>0);
                 if (audioExists&audioNotEmpty) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/" + dcn + ".mp3");
                        mediaPlayer.prepare();
                        mediaPlayer.setLooping(true);
                        // The seek bar uses the player's own position units, so getCurrentPosition
                        // values can be set on it directly.
                        sb.setMax(mediaPlayer.getDuration());
                        state = 0;
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalStateException e) {
                    } catch (IOException e) {
                        // A file that fails to prepare is released, so the switch and onDestroy
                        // never use an unprepared player.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        Toast.makeText(word.this, "出错", Toast.LENGTH_LONG).show();
                    } catch (SecurityException e) {
                    }
                } else {
                    needdown=true;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("下载提醒！");
                    dialog.setMessage("缺少该单元的音频文件，是否下载！");
                    dialog.setPositiveButton("下载",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2,int which) {
                            // The unit number comes from the key, e.g. "dc12" gives substring
                            // "12", which gives 12 and reads url entry 11.
                            String unitDigits = dcn.substring(2, dcn.length());
                            int unitNumber = Integer.parseInt(unitDigits);
                            Toast.makeText(word.this, "下载中，请稍等" + unitNumber, Toast.LENGTH_LONG).show();
                            try {
                            // Ion writes to the same path inp checks. On success the callback
                            // prepares that file exactly as the direct branch does, setting the
                            // bar's max and state 0.
                            Ion.with(word.this)
                                    .load((String) url.get(unitNumber - 1).get("lj"))
                                    .write(new File(Environment.getExternalStorageDirectory() + "/高中英语单词/" + dcn + ".mp3") )
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File file) {
                                            if (e == null) {
                                                Toast.makeText(word.this, Html.fromHtml("下载完成,点击<font color=\"yellow\" size=\"15\">播放</font>即可播放"), 3300).show();
                                                mediaPlayer = new MediaPlayer();
                                                try {
                                                    mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/" + dcn + ".mp3");
                                                    mediaPlayer.prepare();
                                                    mediaPlayer.setLooping(true);
                                                    sb.setMax(mediaPlayer.getDuration());
                                                    state = 0;
                                                } catch (IllegalArgumentException e2) {
                                                } catch (IllegalStateException e2) {
                                                } catch (IOException e2) {
                                                    mediaPlayer.release();
                                                    mediaPlayer = null;
                                                    Toast.makeText(word.this, "出错", Toast.LENGTH_LONG).show();
                                                } catch (SecurityException e2) {
                                                }
                                            } else {
                                                Toast.makeText(word.this, "出错", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                            }catch (Exception e){
                                Toast.makeText(word.this, "网络出错下载失败", Toast.LENGTH_LONG).show();
                            }
                            // The dialog closes whether or not the request started; a started
                            // download keeps running and reports through its callback.
                            dialog2.dismiss();
                        }
                    }).setNeutralButton("下次下载",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog3,int which) {
                                    // Closing here leaves state at 1, so the next inp call checks
                                    // for the file again.
                                    dialog3.dismiss();
                                }
                            }).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the players so no audio keeps playing after the screen closes, and closes the
        // database.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (wordPlayer != null) {
            wordPlayer.release();
            wordPlayer = null;
        }
        // The database opened in onCreate is closed after the players, as the last step before the
        // superclass call.
        db.close();
        super.onDestroy();
    }

    
    /**
     * usage:加载无音频的文本
     * @param id:raw 资源 id
     */
    public void ihnp(int id){
        InputStream inputStream= null;
        loadedString ="";
        // Raw-text units show text1 and hide the llo layout instead of using the list view.
        text1.setVisibility(View.VISIBLE);
        lo1.setVisibility(View.GONE);
        try {
            inputStream = getResources().openRawResource(id);
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            loadedString = EncodingUtils.getString(buffer, "utf-8");
            inputStream.close();
            text1.setText(loadedString);
        } catch (IOException e) {

        }
    }

    /*
       同步播放进度到进度条
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each SeekProgressThread waits 100 ms, then posts what=1 again while mp is
                    // non-null, or what=2 to reset sk.
                    SeekProgressThread s = new SeekProgressThread();
                    s.start();
                    break;
                case 2:
                    sk.setProgress(0);
                    break;
                case 3:
                      // While nothing is playing, the loop still restarts, so polling never stops
                      // while the activity lives; once it is destroyed, the loop ends here.
                      if (isDestroyed()) break;
                      // While audio plays, the next poll thread is started and the bar gets
                      // playPosition, which was written by the thread that posted this message.
                      if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
                      PlayProgressThread PP = new PlayProgressThread();
                    PP.start();
                    sb.setProgress(playPosition);
                    if (cbo.isChecked()) {
                        // The row index is the position divided by 4100, e.g. 8200 gives row 2.
                        lv.smoothScrollToPosition(mediaPlayer.getCurrentPosition() / 4100);
                    }
                } else {
                    // When nothing is playing, polling continues without touching the views.
                    PlayProgressThread PP = new PlayProgressThread();
                    PP.start();
                }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Written by PlayProgressThread on its own thread and read by the handler on the main thread.
     */
    int playPosition = 0;

    /**
     * Posts what=3 before reading the position, with no sleep, so the loop's pace is set only by
     * thread start-up and message handling.
     */
    class PlayProgressThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
            if (mediaPlayer != null) {
                try {
                    playPosition = mediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                }
            }
            super.run();
        }

    }

    /**
     * Sleeps 100 ms between polls; an interrupted sleep is ignored and the poll still runs.
     */
    class SeekProgressThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(100);
            } catch (Exception e) {
            }
            if (mp != null) {
                sk.setProgress(mp.getCurrentPosition());
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            super.run();
        }

    }

    /**
     * Shows each chineseList entry as HTML, so the "<br/>" added by inp splits the word from its
     * meaning.
     */
    class ItemAdapter extends ArrayAdapter<String> {
        int layoutId;

        public ItemAdapter(Context context, int textViewResourceId,
                           List<String> objects) {
            super(context, textViewResourceId, objects);
            layoutId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String content = getItem(position);
            Log.i("yy", content);
            LayoutInflater lf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = new LinearLayout(getContext());
            lf.inflate(layoutId, view, true);
            TextView tv1 = (TextView) view.findViewById(R.id.tvfl4);
            tv1.setText(Html.fromHtml(content));
            return view;
        }
    }
}
