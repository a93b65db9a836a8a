/*
 * Shows one vocabulary entry from the SQLite file dic3500.db on external storage, starting with
 * the row whose "dc" equals the "wor" intent extra, then stepping to random rows of type "gk".
 * Pronunciation comes from a file in an external audio folder, or from the "au" blob, which is
 * extracted once to an mp3 in the app's files directory. Barrage comments for the displayed word
 * are read from and saved to Bmob as bdxz objects. A chain of one-shot BarrageThread timers posts
 * to the handler every ten seconds, and the handler shows three random comments. currentWord keys
 * every query and audio path, rootTotal and sentenceTotal are built when a word loads and read by
 * the expand buttons, and barrageRunning keeps at most one timer chain alive.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Leaving by the back key, while the list overlay is hidden, opens li and finishes this activity
 * instead of returning to the previous screen.
 */
public class jyshow extends AppCompatActivity {
    /**
     * Each map holds one key, "km", with the text of one bdxz comment; every successful fetch
     * clears the list and refills it, and the handler only reads it.
     */
    List<HashMap<String, Object>> barrageList = new ArrayList<HashMap<String, Object>>();
    Button listBackButton,unknownButton,barrageButton,showMeaningButton,showRootButton,showSentenceButton,listButton,collectButton;
    LinearLayout dictLayout;
    Button sendBarrageButton,nextWordButton,checkAudioButton,playAudioButton,confirmSpellButton;
    TextView wordView,meaningView,rootView,spellResultView,sentenceView,yds,phoneticView,seenHintView;
    /**
     * database is opened in onCreate and serves every query and update below; each click handler
     * reads the row for currentWord again instead of caching it.
     */
    SQLiteDatabase database,database2;
    /**
     * currentWord is both the query key for table word and the base of the audio file names;
     * rootTotal and sentenceTotal hold HTML that the root and sentence buttons show in full.
     */
    String currentWord,rootTotal,sentenceTotal;
    FrameLayout frameLayout;
    TextView barrageView1,barrageView2,barrageView3;
    EditText jcet;
    AssetManager am;
    int gh = 0;
    int ui = 0;
    Typeface phoneticFont;
    /**
     * Stays null until the first playback; the button handlers and the next-word handler release
     * any previous instance before creating a new one, and onDestroy releases the last one.
     */
    MediaPlayer myPlayer = null;
    /**
     * The prefs file "rs" holds the int "dc", the count of words shown so far, displayed in yds as
     * count/3385.
     */
    SharedPreferences prefsShare;
    SharedPreferences.Editor prefsEditor;
    /**
     * The order matters: views are found first, then prefs and the font, then the database, and
     * only then is the row for the intent's word read, because every later step writes into those
     * views. Meaning, root and sentence start visible here, while the next-word handler hides
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // FLAG_TRANSLUCENT_STATUS only exists from API 19, so older devices keep the opaque
            // status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dc);
        //Bmob
        Bmob.initialize(this,"YOUR_BMOB_APP_ID");
        //Fint_View
        wordView = (TextView) findViewById(R.id.word);
        meaningView = (TextView) findViewById(R.id.mean);
        rootView = (TextView) findViewById(R.id.root);
        barrageView1 = (TextView) findViewById(R.id.tmtv1);
        barrageView2 = (TextView) findViewById(R.id.tmtv2);
        barrageView3 = (TextView) findViewById(R.id.tmtv3);
        sentenceView = (TextView) findViewById(R.id.sen);
        seenHintView = (TextView) findViewById(R.id.yd);
        phoneticView = (TextView) findViewById(R.id.yb);
        spellResultView = (TextView) findViewById(R.id.jctv);
        jcet = (EditText) findViewById(R.id.jcet);
        frameLayout = (FrameLayout) findViewById(R.id.fll);
        confirmSpellButton = (Button) findViewById(R.id.jcqr);
        sendBarrageButton = (Button) findViewById(R.id.tmbt);
        checkAudioButton = (Button) findViewById(R.id.jcau);
        barrageButton = (Button) findViewById(R.id.tmkq);
        nextWordButton = (Button) findViewById(R.id.bt);
        showMeaningButton = (Button) findViewById(R.id.zd);
        unknownButton = (Button) findViewById(R.id.bzd);
        showRootButton = (Button) findViewById(R.id.cggd);
        listButton = (Button) findViewById(R.id.lbt);
        listBackButton = (Button) findViewById(R.id.llbt);
        showSentenceButton = (Button) findViewById(R.id.sengd);
        playAudioButton = (Button)findViewById(R.id.au);
        dictLayout = (LinearLayout) findViewById(R.id.dcll);
        yds = (TextView) findViewById(R.id.yds);
        collectButton = (Button) findViewById(R.id.scb);
        //Field_Initial
        meaningView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        sentenceView.setVisibility(View.VISIBLE);
        seenHintView.setVisibility(View.GONE);
        nextWordButton.setVisibility(View.GONE);
        showMeaningButton.setVisibility(View.GONE);
        unknownButton.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);
        yds.setVisibility(View.GONE);
        // Private prefs file shared by the initial load and the next-word handler for the progress
        // counter.
        prefsShare = getSharedPreferences("rs", MODE_PRIVATE);
        prefsEditor = prefsShare.edit();
        am = this.getAssets();
        // The font is applied to phoneticView only when a word has a "yb" value; an empty phonetic
        // keeps whatever typeface the view already had.
        phoneticFont = Typeface.createFromAsset(this.am,"phonetic.ttf");
        //任务计数
        yds = (TextView) findViewById(R.id.yds);
        prefsEditor = prefsShare.edit();
        // The counter is shown before this word is counted: a stored 10 displays "10/3385", and
        // the write below then stores 11.
        yds.setText(prefsShare.getInt("dc", 0) + "/3385");
        //Database_Initial
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/高中英语单词/dic3500.db", null);
        //intent_data
        currentWord = this.getIntent().getStringExtra("wor");
        //WordDetailIndex
        Cursor cs = database.query("word", new String[] {"_id","dc", "yb", "ys", "cg", "jj", "yd", "pic", "tip", "osen", "cxjl" }, "dc=?", new String[]{currentWord}, null, null, null);
        // The result of moveToFirst is not checked. Only the first matching row is used if "dc"
        // has duplicates.
        cs.moveToFirst();
        //phonetic
        if (cs.getString(2) != null) {
            phoneticView.setTypeface(phoneticFont);
            phoneticView.setText(cs.getString(2));
        } else {
            phoneticView.setText("");
        }
        //word
        wordView.setText(cs.getString(1));
        //Mean
        meaningView.setText(cs.getString(3));
        //Root
        if (cs.getString(8) != null) {
            rootView.setText(Html.fromHtml(cs.getString(8)));
            rootTotal = cs.getString(8)+"<br/>"+cs.getString(4);
        } else {
            rootView.setText("");
            rootTotal = cs.getString(4);
        }

        //Sentence
        if (cs.getString(9) != null) {
            sentenceView.setText(Html.fromHtml("例句:<br/>" + cs.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")));
            // The full sentence text is the highlighted "osen" plus a line break plus "jj", or
            // just "jj" when there is no "osen".
            sentenceTotal = cs.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")+"<br/>"+cs.getString(5);
        } else {
            sentenceView.setText("");
            sentenceTotal = cs.getString(5);
        }

        //isRead
        if (cs.getString(6)!=null){
            // A non-null "yd" means an earlier visit already marked this row, so the hint is shown
            // instead of marking it again.
            seenHintView.setText("这个单词你已经见过了！记住了吗？换一组？");
        }
        else {
            seenHintView.setText("");
            // The first visit writes a marker into "yd", keyed by the row's own "dc" value, so the
            // next visit shows the hint.
            ContentValues cv = new ContentValues();
            cv.put("yd","已读");
            database.update("word",cv,"dc=?",new String[]{cs.getString(1)});
        }

        // Closed only after the last column read; moving it earlier would make the getString calls
        // above fail.
        cs.close();

        //Audio
        try {
            // Audio source order: first the external file "wcc_" plus the word, with no extension,
            // then the cached mp3 in getFilesDir(). Any failure anywhere in this block, including
            // a missing "au" column, ends in the same toast.
            String sg = "SELECT * FROM word WHERE dc= ?";
            Cursor cj = database.rawQuery(sg, new String[]{currentWord});
            cj.moveToFirst();
            // getColumnIndex returns -1 when "au" is absent, and getBlob then throws into the
            // catch below. The blob is read even when the external file will be used.
            byte[] bh = cj.getBlob(cj.getColumnIndex("au"));
            File f = new File(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
            // Example: for "apple" without an external file, the blob is written to
            // files/apple.mp3 the first time, and later visits play that file without rewriting
            // it.
            if (f.exists() == false){
                File f1 = new File(this.getFilesDir()+"/"+currentWord+".mp3");
                if (f1.exists() == false) {
                    FileOutputStream fos = new FileOutputStream(getFilesDir() + "/"+currentWord+".mp3");
                    fos.write(bh, 0, bh.length);
                    fos.close();
                    myPlayer = new MediaPlayer();
                    myPlayer.reset();
                    myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                    myPlayer.prepare();
                    myPlayer.start();
                }
                else
                {myPlayer = new MediaPlayer();
                    myPlayer.reset();
                    myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                    myPlayer.prepare();
                    myPlayer.start();}}
                else
                {myPlayer = new MediaPlayer();
                    myPlayer.reset();
                    myPlayer.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                    myPlayer.prepare();
                    myPlayer.start();}}
        catch (Exception e1){
            Toast.makeText(this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
        }

        //进度
        int k = prefsShare.getInt("dc", 0);
        // commit writes synchronously, so the incremented count is stored before the listeners
        // below can fire.
        prefsEditor.putInt("dc", k + 1);
        prefsEditor.commit();


        //开启弹幕
        barrageButton.setOnClickListener(new View.OnClickListener() {
            // Sets barrageMode to 1, which also makes the next-word handler fetch comments for
            // each new word.
            @Override
            public void onClick(View v) {
                barrageMode = 1;

                // Bmob query: comments whose "lb" equals the displayed word, newest first by
                // createdAt, at most 50.
                BmobQuery<bdxz> bq1 = new BmobQuery<bdxz>();
                bq1.order("-createdAt");
                bq1.addWhereEqualTo("lb",wordView.getText().toString());
                bq1.setLimit(50);
                bq1.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> list, BmobException e) {
                        if (e == null) {
                            // Clearing first keeps comments of a previously shown word from mixing
                            // into the list.
                            barrageList.clear();
                            for (bdxz bdd : list) {
                                HashMap<String, Object> hs = new HashMap<String, Object>();
                                hs.put("km", bdd.getkm());
                                barrageList.add(hs);
                            }
                            // The handler restarts the timer itself, so starting a second chain
                            // while one runs would double the update rate; the flag prevents that.
                            if (!barrageRunning) {barrageRunning = true; new BarrageThread().start();}
                        } else {
                            Toast.makeText(jyshow.this, "没网络弹幕无法加载...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            });


        //发表弹幕
        sendBarrageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title-less dialog built from layout diaet: etd takes the text, sl only
                // dismisses, fb publishes.
                final Dialog dd = new Dialog(jyshow.this);
                LayoutInflater l = LayoutInflater.from(jyshow.this);
                final View dv = l.inflate(R.layout.diaet, null);
                final EditText etd = (EditText) dv.findViewById(R.id.etd);
                Button sl = (Button) dv.findViewById(R.id.sl);
                Button fb = (Button) dv.findViewById(R.id.fb);
                sl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dd.dismiss();
                    }
                });
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the comment with "lb" set to the displayed word and "km" set to
                        // the typed text; an empty input is saved as is.
                        bdxz bd = new bdxz();
                        bd.setlb(wordView.getText().toString());
                        bd.setkm(etd.getText().toString());
                        bd.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                if (e == null) {
                                    Toast.makeText(jyshow.this, "发表成功了", Toast.LENGTH_SHORT).show();
                                    // After a successful save the same 50-comment query runs
                                    // again, so the new comment joins barrageList, and a timer
                                    // chain starts if none is running.
                                    BmobQuery<bdxz> bq = new BmobQuery<bdxz>();
                                    bq.order("-createdAt");
                                    bq.addWhereEqualTo("lb",wordView.getText().toString());
                                    bq.setLimit(50);
                                    bq.findObjects(new FindListener<bdxz>() {
                                        @Override
                                        public void done(List<bdxz> list, BmobException e) {
                                            if (e == null) {
                                                barrageList.clear();
                                                for (bdxz bdd : list) {
                                                    HashMap<String, Object> hs = new HashMap<String, Object>();
                                                    hs.put("km", bdd.getkm());
                                                    barrageList.add(hs);
                                                }
                                                if (!barrageRunning) {barrageRunning = true; new BarrageThread().start();}
                                            } else {
                                                Toast.makeText(jyshow.this, "没网络弹幕无法加载...", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });}
                                else {
                                    Toast.makeText(jyshow.this, "发表失败了", Toast.LENGTH_SHORT).show();}}
                        });
                        // The dialog closes and the "publishing" toast appears at once, before the
                        // save callback reports success or failure.
                        dd.dismiss();
                        Toast.makeText(jyshow.this, "发表中，请稍候", Toast.LENGTH_SHORT).show();
                    }
                });
                // requestFeature must come before setContentView on the dialog's window, or
                // Android throws.
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // 设置布局
                dd.setContentView(dv);
                dd.show();
            }
        });


        //播放读音
        playAudioButton.setOnClickListener(new View.OnClickListener() {
            // Uses the same source order as the initial playback, but releases the previous player
            // first so that repeated taps never leave several players running. Player errors are
            // swallowed by the inner catches, and blob or file errors reach the toast.
            @Override
            public void onClick(View v) {
            try {
                String sg = "SELECT * FROM word WHERE dc= ?";
                Cursor cs = database.rawQuery(sg, new String[]{currentWord});
                cs.moveToFirst();
                // The blob is read on every tap, even when a cached or external file will be
                // played.
                byte[] bh = cs.getBlob(cs.getColumnIndex("au"));
                File f = new File(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                if (f.exists() == false){
                    File f1 = new File(getFilesDir()+"/"+currentWord+".mp3");
                    if (f1.exists() == false) {
                        FileOutputStream fos = new FileOutputStream(getFilesDir() + "/"+currentWord+".mp3");
                        fos.write(bh, 0, bh.length);
                        fos.close();
                        // release frees the old player, and a fresh instance is created rather
                        // than reusing the released one.
                        if (myPlayer != null) {
                            try {
                                myPlayer.release();
                                myPlayer = new MediaPlayer();
                                myPlayer.reset();
                                myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                myPlayer.prepare();
                                myPlayer.start();}
                            catch (Exception e2){}
                        } else {
                            try {
                                myPlayer = new MediaPlayer();
                                myPlayer.reset();
                                myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                myPlayer.prepare();
                                myPlayer.start();}
                            catch (Exception e2){}
                        }
                    }
                    else
                    {if (myPlayer != null) {
                        try {
                            myPlayer.release();
                            myPlayer = new MediaPlayer();
                            myPlayer.reset();
                            myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                            myPlayer.prepare();
                            myPlayer.start();}
                        catch (Exception e2){}
                    } else {
                        try {
                            myPlayer = new MediaPlayer();
                            myPlayer.reset();
                            myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                            myPlayer.prepare();
                            myPlayer.start();}
                        catch (Exception e2){}
                    }}
                }
                else
                {if (myPlayer != null) {
                    try {
                        myPlayer.release();
                        myPlayer = new MediaPlayer();
                        myPlayer.reset();
                        myPlayer.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                        myPlayer.prepare();
                        myPlayer.start();}
                    catch (Exception e2){}
                } else {
                    try {
                        myPlayer = new MediaPlayer();
                        myPlayer.reset();
                        myPlayer.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                        myPlayer.prepare();
                        myPlayer.start();}
                    catch (Exception e2){}
                }}}
        catch (Exception e1){
            Toast.makeText(jyshow.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
        }
            }
        });

        //拼写听读音
        checkAudioButton.setOnClickListener(new View.OnClickListener() {

            // Performs the same lookup and playback as playAudioButton, offered next to the
            // spelling input.
            @Override
            public void onClick(View v) {
                try {
                    String sg = "SELECT * FROM word WHERE dc= ?";
                    Cursor cs = database.rawQuery(sg, new String[]{currentWord});
                    cs.moveToFirst();
                    byte[] bh = cs.getBlob(cs.getColumnIndex("au"));
                    File f = new File(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                    if (f.exists() == false){
                        File f1 = new File(getFilesDir()+"/"+currentWord+".mp3");
                        if (f1.exists() == false) {
                            FileOutputStream fos = new FileOutputStream(getFilesDir() + "/"+currentWord+".mp3");
                            fos.write(bh, 0, bh.length);
                            fos.close();
                            if (myPlayer != null) {
                                try {
                                    myPlayer.release();
                                    myPlayer = new MediaPlayer();
                                    myPlayer.reset();
                                    myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    myPlayer.prepare();
                                    myPlayer.start();}
                                catch (Exception e2){}
                            } else {
                                try {
                                    myPlayer = new MediaPlayer();
                                    myPlayer.reset();
                                    myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    myPlayer.prepare();
                                    myPlayer.start();}
                                catch (Exception e2){}
                            }
                        }
                        else
                        {if (myPlayer != null) {
                            try {
                                myPlayer.release();
                                myPlayer = new MediaPlayer();
                                myPlayer.reset();
                                myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                myPlayer.prepare();
                                myPlayer.start();}
                            catch (Exception e2){}
                        } else {
                            try {
                                myPlayer = new MediaPlayer();
                                myPlayer.reset();
                                myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                myPlayer.prepare();
                                myPlayer.start();}
                            catch (Exception e2){}
                        }}
                    }
                    else
                    {if (myPlayer != null) {
                        try {
                            myPlayer.release();
                            myPlayer = new MediaPlayer();
                            myPlayer.reset();
                            myPlayer.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                            myPlayer.prepare();
                            myPlayer.start();}
                        catch (Exception e2){}
                    } else {
                        try {
                            myPlayer = new MediaPlayer();
                            myPlayer.reset();
                            myPlayer.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                            myPlayer.prepare();
                            myPlayer.start();}
                        catch (Exception e2){}
                    }}}
                catch (Exception e1){
                    Toast.makeText(jyshow.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //确认拼写
        confirmSpellButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String ss = jcet.getText().toString();
                // The comparison is exact and case-sensitive. Either way the correct spelling is
                // shown, green on a match and red otherwise, so a wrong attempt reveals the
                // answer.
                if (ss.equals(currentWord)==true) {
                    spellResultView.setTextColor(Color.GREEN);
                    spellResultView.setText(currentWord);
                } else {
                    spellResultView.setTextColor(Color.RED);
                    spellResultView.setText(currentWord);
                }
            }
        });

        //加入顽固词汇
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A non-null "sc" means the word was already added; otherwise "sc" is set so the
               // word counts as collected, and repeated taps only show the reminder toast.
               Cursor cr = database.rawQuery("SELECT * FROM word WHERE dc = ? ",new String[]{currentWord});
               cr.moveToFirst();
               if (cr.getString(cr.getColumnIndex("sc"))!=null){
                   Toast.makeText(jyshow.this, "早已加入过，忘了？", 500).show();
               }
               else {
                   // Clears the seen hint once the word is collected.
                   seenHintView.setText("");
                   ContentValues cv = new ContentValues();
                   cv.put("sc","是");
                   database.update("word",cv,"dc=?",new String[]{currentWord});
                   Toast.makeText(jyshow.this, "已加入顽固词汇列表，请到更多——顽固词汇复习！", 1000).show();
               }
            }
        });

        //查看释义
        showMeaningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals only the meaning that the next-word handler hid; root and sentence stay
                // hidden.
                meaningView.setVisibility(View.VISIBLE);
            }
        });

        //不知道
        unknownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals all three hidden parts at once.
                meaningView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                sentenceView.setVisibility(View.VISIBLE);
            }
        });

        //下一个
        nextWordButton.setOnClickListener(new View.OnClickListener() {
            // Loads a random row into the same views as onCreate, resets the spelling area, plays
            // audio, hides the answers and counts the word. The column array matches onCreate's
            // positions 1 to 9, so the same indexes apply.
            @Override
            public void onClick(View v) {
               //Wordwall_Random
               Cursor cs = database.query("word", new String[] {"_id","dc", "yb", "ys", "cg", "jj", "yd", "pic", "tip", "osen" }, "type=?", new String[]{"gk"}, null, null, "RANDOM()");
               //Random_Finished
               cs.moveToFirst();
               // ORDER BY RANDOM() on rows with type "gk" takes the first row, so the same word
               // can come up again, and currentWord is replaced before any audio path is built.
               currentWord = cs.getString(1);
               //任务计数
               yds.setText(prefsShare.getInt("dc", 0) + "/3385");
               //清空
                jcet.setText("");
                // Clears the previous attempt so its colour and answer don't carry over to the new
                // word.
                spellResultView.setText("");
               //word
               wordView.setText(cs.getString(cs.getColumnIndex("dc")));
               //phonetic
                if (cs.getString(2) != null) {
                    phoneticView.setTypeface(phoneticFont);
                    phoneticView.setText(cs.getString(2));
                } else {
                    phoneticView.setText("");
                }
               //Mean
                meaningView.setText(cs.getString(3));
               //Root
                if (cs.getString(8) != null) {
                    rootView.setText(Html.fromHtml(cs.getString(8)));
                    rootTotal = cs.getString(8)+"<br/>"+cs.getString(4);
                } else {
                    rootView.setText("");
                    rootTotal = cs.getString(4);
                }
               //Sentence
                if (cs.getString(9) != null) {
                    sentenceView.setText(Html.fromHtml("例句:<br/>" + cs.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")));
                    sentenceTotal = cs.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")+"<br/>"+cs.getString(5);
                } else {
                    sentenceView.setText("");
                    sentenceTotal = cs.getString(5);
                }

                //isRead
                if (cs.getString(6)!=null){
                    seenHintView.setText("这个单词你已经见过了！记住了吗？换一组？");
                }
                else {
                    seenHintView.setText("");
                    ContentValues cv = new ContentValues();
                    cv.put("yd","已读");
                    database.update("word",cv,"dc=?",new String[]{cs.getString(1)});
                }
                // Unlike the initial load and the buttons, this path checks only the cached mp3 in
                // getFilesDir() and never the external audio folder.
                try {
                    String sg = "SELECT * FROM word WHERE dc= ?";
                    Cursor cj = database.rawQuery(sg, new String[]{currentWord});
                    cj.moveToFirst();
                    byte[] bh = cj.getBlob(cj.getColumnIndex("au"));
                    File f = new File(getFilesDir()+"/"+currentWord+".mp3");
                    // The old player is released before the file check, so whichever branch runs
                    // starts from a new instance.
                    if (myPlayer != null) {
                        myPlayer.release();
                    }
                    if (f.exists() == false){
                        FileOutputStream fos = new FileOutputStream(getFilesDir() + "/"+currentWord+".mp3");
                        fos.write(bh, 0, bh.length);
                        fos.close();
                    myPlayer = new MediaPlayer();
                    myPlayer.reset();
                    myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                    myPlayer.prepare();
                     myPlayer.start();}
                    else
                    {myPlayer = new MediaPlayer();
                     myPlayer.reset();
                     myPlayer.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                     myPlayer.prepare();
                   myPlayer.start();}
                }
                catch (Exception e1){
                    Toast.makeText(jyshow.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                }
               // Hides the answers so the user recalls them first; showMeaningButton or
               // unknownButton reveal them again.
               meaningView.setVisibility(View.INVISIBLE);
               rootView.setVisibility(View.INVISIBLE);
               sentenceView.setVisibility(View.INVISIBLE);
               //记录
               int k = prefsShare.getInt("dc", 0);
               // The next word is counted the same way as the first one, after its count was
               // displayed.
               prefsEditor.putInt("dc", k + 1);
               prefsEditor.commit();
               // wordView already holds the new word at this point, so the refetch loads comments
               // for it; with barrageMode 0 no request is made.
               switch (barrageMode){
                   case 1:
                       BmobQuery<bdxz> bq1 = new BmobQuery<bdxz>();
                       bq1.order("-createdAt");
                       bq1.addWhereEqualTo("lb",wordView.getText().toString());
                       bq1.setLimit(50);
                       bq1.findObjects(new FindListener<bdxz>() {
                           @Override
                           public void done(List<bdxz> list, BmobException e) {
                               if (e == null) {
                                   barrageList.clear();
                                   for (bdxz bdd : list) {
                                       HashMap<String, Object> hs = new HashMap<String, Object>();
                                       hs.put("km", bdd.getkm());
                                       barrageList.add(hs);
                                   }
                                   if (!barrageRunning) {barrageRunning = true; new BarrageThread().start();}
                               } else {
                                   Toast.makeText(jyshow.this, "没网络弹幕无法加载...", Toast.LENGTH_LONG).show();
                               }
                           }
                       });
                       break;
                   default:break;
               }
            }
        });

        //查看词根词缀
        showRootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the root view from the tip alone to tip plus "cg", as built when the
                // word loaded.
                rootView.setText(Html.fromHtml(rootTotal));
            }
        });

        //查看所有例句
        showSentenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the short sentence view with the highlighted "osen" plus "jj".
                sentenceView.setText(Html.fromHtml(sentenceTotal));
            }
        });

        //目录
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Shows the list overlay and hides the barrage texts and buttons; the back key in
              // onKeyDown reverses exactly these changes.
              dictLayout.setVisibility(View.VISIBLE);
                            barrageView1.setVisibility(View.GONE);
                            barrageView2.setVisibility(View.GONE);
                            barrageView3.setVisibility(View.GONE);
                            sendBarrageButton.setVisibility(View.GONE);
               barrageButton.setVisibility(View.GONE);
               listButton.setVisibility(View.GONE);
            }
        });

        //拦截listview点击事件
        dictLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so taps don't reach the
                // views beneath it.
                return true;
            }
        });

    }

    /**
     * One-shot timer: each thread sleeps ten seconds, posts one message and ends. The handler
     * starts the next thread, which forms the chain.
     */
    class BarrageThread extends Thread{
        @Override
        public void run() {
            try {
                // An interrupt only cuts the wait short, and the message is still sent.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            }
            Message m = new Message();
            // 3 is the only code handleMessage acts on.
            m.what = 3;
            handler.sendMessage(m);
            super.run();
        }
    }

    // 处理消息
    int barrageMode = 0;
    /**
     * barrageRunning is true while a timer chain exists; the handler clears it when the list is
     * empty, so the next successful fetch can start a new chain. barrageMode above is set to 1 by
     * barrageButton and never reset.
     */
    boolean barrageRunning = false;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper, where touching the views is allowed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // The chain continues only while comments exist and the activity is alive, so
                    // a destroyed activity stops rescheduling.
                    if (barrageList.size()>0 && !isDestroyed()) {
                        // The three fades from 0.1 to full alpha last one, two and three seconds,
                        // staggering the views.
                        AlphaAnimation al1 = new AlphaAnimation(0.1f, 1.0f);
                        al1.setDuration(1000);
                        AlphaAnimation al2 = new AlphaAnimation(0.1f, 1.0f);
                        al2.setDuration(2000);
                        AlphaAnimation al3 = new AlphaAnimation(0.1f, 1.0f);
                        al3.setDuration(3000);
                        //弹幕1
                        barrageView1.setText(Html.fromHtml((String) barrageList.get((int) (Math.random() * barrageList.size())).get("km")));
                        barrageView1.setAnimation(al1);
                        //弹幕2
                        barrageView2.setText(Html.fromHtml((String) barrageList.get((int) (Math.random() * barrageList.size())).get("km")));
                        barrageView2.setAnimation(al2);
                        //弹幕3
                        barrageView3.setText(Html.fromHtml((String) barrageList.get((int) (Math.random() * barrageList.size())).get("km")));
                        barrageView3.setAnimation(al3);
                        // Schedules the next update about ten seconds later while keeping
                        // barrageRunning true.
                        new BarrageThread().start();
                    }
                    else
                    {barrageRunning = false;
                    barrageView1.setText("无弹幕，你来发表第一条吧！");
                    barrageView2.setText("");
                    barrageView3.setText("");}
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last player, which keeps playing otherwise.
        if (myPlayer != null) {
            myPlayer.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the list overlay is visible only closes it and restores the barrage controls.
        if (keyCode == KeyEvent.KEYCODE_BACK && dictLayout.getVisibility() == View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN){
        dictLayout.setVisibility(View.GONE);
            barrageView1.setVisibility(View.VISIBLE);
            barrageView2.setVisibility(View.VISIBLE);
            barrageView3.setVisibility(View.VISIBLE);
            sendBarrageButton.setVisibility(View.VISIBLE);
            barrageButton.setVisibility(View.VISIBLE);
            listButton.setVisibility(View.VISIBLE);
            return false;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && dictLayout.getVisibility() == View.GONE && event.getAction() == KeyEvent.ACTION_DOWN)
        {startActivity(new Intent(this, li.class));
            finish();
        return true;}

        // Other keys, and back while the overlay is INVISIBLE rather than GONE, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
