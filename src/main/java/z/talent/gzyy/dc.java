/*
 * Runs a vocabulary drill screen. Each round draws one random word of type gk from a SQLite word
 * table on external storage, shows its phonetics, meaning, root hint and example, marks it read
 * and adds one to a progress counter kept in shared preferences. When the word's audio plays, the
 * word and meaning are hidden and the user must write both from hearing; otherwise the word stays
 * visible and only the inputs are hidden. Audio comes from an external file if one exists, else
 * from an app-private cache file written from the table's au blob. Learners' comments on the word
 * are fetched from and posted to Bmob, and a sleeping worker thread plus a main-thread Handler
 * cycle random ones through three views every 10 seconds.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class dc extends AppCompatActivity {
    /**
     * The three danmaku views show learners' comments on the current word. meaningView, wordView
     * and ybView are hidden while the user writes the word from hearing, and shown again when the
     * answer is revealed.
     */
    TextView meaningView,wordView,sentenceGd,rootforgd,progressTextView,danmakuView1,danmakuView2,danmakuView3,checkResultView,seenHintView;
    EditText wordEdit,meanEdit,spellInput;
    Button  check,collectButton, postDanmakuButton,  giveUpButton,showRootButton,audioButton,nextWordButton
            ,showMeanButton,senGdButton,tmkqButton,checkConfirmButton,spellingPanelButton,inputButton;
    LinearLayout spellingLayout;
    FrameLayout bjTMfl;
    /**
     * sql is opened once in onCreate and every listener below reads and updates the word table
     * through it, always keyed by the dc column equal to currentWord.
     */
    SQLiteDatabase sql,sql2;
    SharedPreferences.Editor editor;
    Typeface phoneticFont;//音标字体
    /**
     * Holds the HTML the root button shows: the tip column, a line break, then the cg column, or
     * cg alone when tip is null. It is rebuilt for each new word.
     */
    String realyCgSt;
    /**
     * currentWord is the dc spelling of the word on screen and is the key for every later query,
     * cache file name and answer check. sentenceGdSt holds the example sentence with the word
     * highlighted, followed by the jj column.
     */
    String currentWord,sentenceGdSt;
    int flush_sentence_counter=0;
    AssetManager am;//读取assets文件夹所需的环境变量
    /**
     * Keeps the first candidate of the latest speech result, compared against currentWord.
     */
    String recognition_result="";
    /**
     * Each map has a single key, km, holding one comment's text. The list is cleared and refilled
     * on every successful fetch and read by the Handler on each tick.
     */
    List<HashMap<String, Object>> danmakuList=new ArrayList<HashMap<String, Object>>();
    /**
     * One player shared by all audio paths. Each later playback releases it before creating a new
     * one, so two words do not play at once.
     */
    MediaPlayer mp3mp=null;
    SharedPreferences prefs;
    int tmms=0;//1表示已开启弹幕
    /**
     * Guards against starting a second timer chain: it is set true just before a timer thread
     * starts and set false only by the Handler when it finds no comments.
     */
    boolean tmRunning=false;//弹幕刷新已在进行
    int ui_counter=0;
    //弹幕刷新
    Handler tmhd = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what=3 is handled; it is the value danmakuTimerThread sends.
            switch(msg.what){
                case 3:
                    // With comments present, each tick fills the three views and starts another
                    // timer, so the refresh repeats every 10 s. With an empty list, or once the
                    // screen is destroyed, it shows the placeholder and does not schedule again,
                    // which ends that cycle; the next fetch starts a new one.
                    if (danmakuList.size()>0&&!isDestroyed()){
                        // The three views fade in over 1, 2 and 3 seconds, so the comments appear
                        // one after another rather than together.
                        AlphaAnimation cartoon1=new AlphaAnimation(0.1f, 1f);
                        cartoon1.setDuration(1000);
                        AlphaAnimation cartoon2=new AlphaAnimation(0.1f, 1f);
                        cartoon2.setDuration(2000);
                        AlphaAnimation cartoon3=new AlphaAnimation(0.1f, 1f);
                        cartoon3.setDuration(3000);
                        // The index is (int)(Math.random()*size), always in 0..size-1; with 4
                        // comments a draw of 0.9 gives 3.6, which is cut to 3. The three views
                        // draw on their own, so they may show the same comment, and the text is
                        // rendered as HTML.
                        danmakuView1.setText(Html.fromHtml((String)danmakuList.get((int)(Math.random()*danmakuList.size())).get("km")));danmakuView1.setAnimation(cartoon1);
                        danmakuView2.setText(Html.fromHtml((String)danmakuList.get((int)(Math.random()*danmakuList.size())).get("km")));danmakuView2.setAnimation(cartoon2);
                        danmakuView3.setText(Html.fromHtml((String)danmakuList.get((int)(Math.random()*danmakuList.size())).get("km")));danmakuView3.setAnimation(cartoon3);
                        // Each tick schedules the next by starting a fresh sleeping thread, which
                        // keeps the refresh going while the list has entries.
                        new danmakuTimerThread().start();
                    }else {
                        // Clearing the flag lets the next successful fetch start a new timer
                        // chain.
                        tmRunning=false;
                        danmakuView1.setText("无弹幕，你来发表第一条吧！");
                        danmakuView2.setText("");
                        danmakuView3.setText("");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    TextView ybView;
    Button check_audio_bt;

    /**
     * Builds the screen for the first random word, plays its audio, picks dictation mode or plain
     * display, adds one to the progress counter and wires all buttons. The database must open and
     * return a row here; otherwise the screen shows a toast and closes before any listener is set.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The translucent status bar flag exists from API 19 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dc);
        // Bmob is initialised before any listener below can run a Bmob query or save.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        //构造
        wordView=(TextView)findViewById(R.id.word);
        meaningView=(TextView)findViewById(R.id.mean);
        rootforgd=(TextView)findViewById(R.id.root);
        danmakuView1=(TextView)findViewById(R.id.tmtv1);
        danmakuView2=(TextView)findViewById(R.id.tmtv2);
        danmakuView3=(TextView)findViewById(R.id.tmtv3);
        spellInput=(EditText)findViewById(R.id.jcet);
        checkResultView=(TextView)findViewById(R.id.jctv);
        bjTMfl=(FrameLayout)findViewById(R.id.fll);
        sentenceGd=(TextView)findViewById(R.id.sen);
        seenHintView=(TextView)findViewById(R.id.yd);
        ybView=(TextView)findViewById(R.id.yb);
        checkConfirmButton=(Button)findViewById(R.id.jcqr);
        postDanmakuButton=(Button)findViewById(R.id.tmbt);
        check_audio_bt=(Button)findViewById(R.id.jcau);
        tmkqButton=(Button)findViewById(R.id.tmkq);
        //抽词默写
        wordEdit=(EditText)findViewById(R.id.txw);
        meanEdit=(EditText)findViewById(R.id.txm);
        check=(Button)findViewById(R.id.check);
        nextWordButton=(Button)findViewById(R.id.bt);
        giveUpButton=(Button)findViewById(R.id.zd);
        showMeanButton=(Button)findViewById(R.id.bzd);
        showRootButton=(Button)findViewById(R.id.cggd);
        spellingPanelButton=(Button)findViewById(R.id.lbt);
        inputButton=(Button)findViewById(R.id.llbt);
        senGdButton=(Button)findViewById(R.id.sengd);
        audioButton=(Button)findViewById(R.id.au);
        spellingLayout=(LinearLayout)findViewById(R.id.dcll);
        collectButton=(Button)findViewById(R.id.scb);
        // The prefs file rs keeps the progress counter under key dc, read for display and written
        // after each new word.
        prefs=getSharedPreferences("rs",MODE_PRIVATE);
        editor = prefs.edit();//写
        am = getAssets();
        // The phonetic font is applied to ybView only when a word has a yb value.
        phoneticFont = Typeface.createFromAsset(am, "phonetic.ttf");
        progressTextView=(TextView)findViewById(R.id.yds);
        editor = prefs.edit();//写
        // The count shown is the value stored before this word is counted, since the increment
        // happens at the end of onCreate; a stored 10 shows 进度:10/3385 and 11 is saved.
        progressTextView.setText("进度:"+prefs.getInt("dc",0)+"/3385");
        try{
            // openOrCreateDatabase creates an empty file if none exists. The query then fails for
            // lack of a "word" table, and the catch reports it and closes the screen.
            sql= SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
            // Later lines read this cursor by position, so the projection order matters: 1 dc, 2
            // yb, 3 ys, 4 cg, 5 jj, 6 yd, 8 tip, 9 osen. Ordering by RANDOM() and taking only the
            // first row picks one random gk word per call.
            Cursor c = sql.query("word", new String[]{"_id","dc","yb","ys","cg","jj","yd","pic","tip","osen"}, "type=?", new String[]{"gk"},null, null, "RANDOM()");
            c.moveToFirst();

            // Set before any listener exists, so every handler has a word to work on.
            currentWord = c.getString(1);//单词拼写
            //设置音标样式
            if (c.getString(2)!=null){
                ybView.setTypeface(phoneticFont);
                ybView.setText(c.getString(2));
            }else {
                ybView.setText("");
            }
            //单词
            wordView.setText(c.getString(1));
            //意思
            meaningView.setText(c.getString(3).replace("n.","\nn.").replace("v.","\nv.").replace("adj.","\nadj.").replace("ad\nv.","\nadv."));
            //词根
            if (c.getString(8)!=null){
                rootforgd.setText(Html.fromHtml(c.getString(8)));
                realyCgSt=c.getString(8)+"<br/>"+c.getString(4);
            }else {
                rootforgd.setText("");
                realyCgSt=c.getString(4);
            }
            //例句
            if (c.getString(9)!=null){
                sentenceGd.setText(Html.fromHtml("例句:<br/>"+c.getString(9).replaceAll(currentWord, "<FONT color=red>" + currentWord + "</FONT>")));
                sentenceGdSt=c.getString(9).replaceAll(currentWord, "<FONT color=red>" + currentWord + "</FONT>")+"<br/>"+c.getString(5);
            }else {
                sentenceGd.setText("");
                sentenceGdSt=c.getString(5);
            }
            //已读提示，未读过则标记为已读
            if (c.getString(6)!=null){
                seenHintView.setText("这个单词你已经见过了！记住了吗？换一组？");
            }else {
                seenHintView.setText("");
                ContentValues cv=new ContentValues();
                cv.put("yd","已读");
                sql.update("word",cv,"dc=?",new String[]{c.getString(1)});
            }
            //关闭游标
            c.close();
        }catch (Exception e){
            Toast.makeText(dc.this, "对不起，词库读取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Any exception in this block, from a missing row to a failed write or playback, takes the
        // catch. That path keeps the word visible instead of entering dictation mode.
        try{
            //内置朗读单词功能
            String sql_search2 = "SELECT * FROM word WHERE dc= ?";
            Cursor c85 = sql.rawQuery(sql_search2, new String[] {currentWord});
            c85.moveToFirst();
            byte[] audio= c85.getBlob(c85.getColumnIndex("au"));
            //如果本地单词目录(高中英语单词/audio)有音频，播放里面文件。没有播放内置缓存，都没有提醒无音频。
            File file = new File(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
            if (!file.exists()){
                //读取缓存里面的mp3
                File mp3outfile=new File(getFilesDir()+"/"+currentWord+".mp3");
                // The cache file is written from the blob only on first use and reused after that.
                // If the blob is null, audio.length throws and the catch below takes over.
                if (!mp3outfile.exists()){
                    //缓存也没有
                    FileOutputStream outputStream2= new FileOutputStream(getFilesDir()+"/"+currentWord+".mp3");
                    outputStream2.write(audio, 0, audio.length);
                    outputStream2.close();
                    mp3mp=new MediaPlayer();
                    mp3mp.reset();
                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                    mp3mp.prepare();
                    mp3mp.start();
                }else {
                    //缓存有
                    mp3mp=new MediaPlayer();
                    mp3mp.reset();
                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                    mp3mp.prepare();
                    mp3mp.start();
                }
            }else {
                //本地有声音，就优先播放本地声音。
                mp3mp=new MediaPlayer();
                mp3mp.reset();
                mp3mp.setDataSource(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                mp3mp.prepare();
                mp3mp.start();
            }
            //拼写单词模式：
            wordEdit.setVisibility(View.VISIBLE);meanEdit.setVisibility(View.VISIBLE);check.setVisibility(View.VISIBLE);
            meaningView.setVisibility(View.INVISIBLE);wordView.setVisibility(View.INVISIBLE);ybView.setVisibility(View.INVISIBLE);
        }catch (Exception e){
            Toast.makeText(dc.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
            // meaningView is made visible here but hidden again right after this block, so this
            // path shows the word and phonetics without the meaning.
            wordView.setVisibility(View.VISIBLE);ybView.setVisibility(View.VISIBLE);meaningView.setVisibility(View.VISIBLE);
            wordEdit.setVisibility(View.GONE);meanEdit.setVisibility(View.GONE);check.setVisibility(View.GONE);
        }
        //检查应答(拼写核对)
        check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int meaningFound=0,meaningRight=0;String spellingResult="";
                // The typed meaning is matched as literal text. It counts as correct if it occurs
                // anywhere in the displayed meaning.
                Pattern p=Pattern.compile(Pattern.quote(meanEdit.getText().toString()));//规则
                // The search runs over the displayed meaning, including the newlines added above;
                // typing 书 matches \nn. 书.
                Matcher m=p.matcher(meaningView.getText().toString());//查找的对象
                if (m.find()){//找到
                    meaningFound=1;//意思包含此字符
                }
                // The spelling must match exactly, case included, so Book is wrong for book.
                if (currentWord.equals(wordEdit.getText().toString())){
                    spellingResult="单词拼写正确";
                }else {
                    spellingResult="单词拼写错误";
                }
                // A quoted empty pattern is found in any text, so an empty meaning input would
                // always pass without this check.
                if ((meaningFound==1)&meanEdit.getText().toString().equals("")==false){
                    meaningRight=1;
                }
                String meaningResult="";
                if (meaningRight==1){
                    meaningResult="意思正确";
                }else {
                    meaningResult="意思错误";
                }
                // The dialog does not block, so the reveal below runs at once and the answer sits
                // behind the result dialog.
                new AlertDialog.Builder(dc.this) .setTitle("听写结果") .setMessage(spellingResult+"\n"+meaningResult).show();
                //抽取词组
                try{
                    String sql_search3 = "SELECT * FROM word WHERE dc= ?";
                    Cursor mcl=sql.rawQuery(sql_search3,new String[]{currentWord});
                    mcl.moveToFirst();
                    sentenceGd.setText(Html.fromHtml(mcl.getString(mcl.getColumnIndex("jj"))));
                    rootforgd.setText(Html.fromHtml(mcl.getString(mcl.getColumnIndex("cg"))));
                    wordView.setVisibility(View.VISIBLE);
                    ybView.setVisibility(View.VISIBLE);
                    wordEdit.setVisibility(View.GONE);meanEdit.setVisibility(View.GONE);check.setVisibility(View.GONE);
                    sentenceGd.setVisibility(View.VISIBLE);
                    rootforgd.setVisibility(View.VISIBLE);
                }catch (Exception e){
                }
                // Repeats the reveal outside the try, so the word and meaning show even when
                // loading jj or cg fails. In that case the sentence and root views stay hidden.
                wordView.setVisibility(View.VISIBLE);
                ybView.setVisibility(View.VISIBLE);
                meaningView.setVisibility(View.VISIBLE);
                wordEdit.setVisibility(View.GONE);meanEdit.setVisibility(View.GONE);check.setVisibility(View.GONE);
            }
        });
        // Runs after both audio outcomes: whatever the path, the meaning, root and sentence start
        // hidden until the user asks for them.
        meaningView.setVisibility(View.INVISIBLE);rootforgd.setVisibility(View.INVISIBLE);sentenceGd.setVisibility(View.INVISIBLE);
        //进度加一
        int zs=prefs.getInt("dc",0);
        editor.putInt("dc",zs+1);editor.commit();
        //弹幕按钮
        tmkqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tmms=1;
                BmobQuery<bdxz> bmobQuery = new BmobQuery<bdxz>();
                //查询lb字段为当前单词的数据
                bmobQuery.order("-createdAt");
                bmobQuery.addWhereEqualTo("lb",wordView.getText().toString());
                //返回50条数据
                bmobQuery.setLimit(50);
                //执行查询方法
                bmobQuery.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> object, BmobException e) {
                        if(e==null){
                            // The list is replaced, not appended to, so only the current word's
                            // comments are shown.
                            danmakuList.clear();
                            for (bdxz bdd : object) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("km", bdd.getkm());
                                danmakuList.add(map);
                            }
                            //启动弹幕线程
                            if (!tmRunning){tmRunning=true;new danmakuTimerThread().start();}
                        }else{
                            Toast.makeText(dc.this, "没网络弹幕无法加载...",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        //发送弹幕
        postDanmakuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A small untitled dialog with a text field: one button cancels, the other posts
                // the text as a comment on the current word.
                final Dialog dd=new Dialog(dc.this);
                LayoutInflater inflater=LayoutInflater.from(dc.this);
                final View dialogView=inflater.inflate(R.layout.diaet, null);
                final EditText etd=(EditText)dialogView.findViewById(R.id.etd);
                Button sl=(Button)dialogView.findViewById(R.id.sl);
                Button fb=(Button)dialogView.findViewById(R.id.fb);
                //事件
                sl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dd.dismiss();
                    }
                });
                fb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record stores the word shown on screen as lb and the typed text as
                        // km; empty text is saved as it is.
                        bdxz bd=new bdxz();

                        bd.setlb(wordView.getText().toString());
                        bd.setkm(etd.getText().toString());

                        bd.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                if(e==null){
                                    Toast.makeText(dc.this, "发表成功了",Toast.LENGTH_SHORT).show();
                                    //查询弹幕
                                    BmobQuery<bdxz> bmobQuery = new BmobQuery<bdxz>();
                                    //查询lb字段为当前单词的数据
                                    bmobQuery.order("-createdAt");
                                    bmobQuery.addWhereEqualTo("lb",wordView.getText().toString());
                                    //返回50条数据
                                    bmobQuery.setLimit(50);
                                    //执行查询方法
                                    bmobQuery.findObjects(new FindListener<bdxz>() {
                                        @Override
                                        public void done(List<bdxz> object, BmobException e) {
                                            if(e==null){
                                                danmakuList.clear();
                                                for (bdxz bdd : object) {
                                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                                    map.put("km", bdd.getkm());
                                                    danmakuList.add(map);
                                                }
                                                //启动弹幕线程
                                                if (!tmRunning){tmRunning=true;new danmakuTimerThread().start();}
                                            }else{
                                                Toast.makeText(dc.this, "没网络弹幕无法加载...",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }else{
                                    Toast.makeText(dc.this, "发表失败了",Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // The dialog closes right away without waiting for the save result. A
                        // failed save is reported when its result arrives.
                        dd.dismiss();
                        Toast.makeText(dc.this, "发表中，请稍候",Toast.LENGTH_SHORT).show();
                    }
                });
                // Window features must be requested before content is set, so this call comes
                // before setContentView.
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dd.setContentView(dialogView);
                dd.show();
            }
        });
        //内置朗读
        audioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String sql_search = "SELECT * FROM word WHERE dc= ?";
                    Cursor c8= sql.rawQuery(sql_search, new String[] {currentWord});
                    // If no row matches, moveToFirst fails and getBlob throws; the outer catch
                    // then shows the no-audio toast.
                    c8.moveToFirst();
                    //获取音频
                    byte[] au= c8.getBlob(c8.getColumnIndex("au"));

                    //如果本地单词目录(高中英语单词/audio)有音频，播放里面文件。没有播放内置缓存，都没有提醒无音频。
                    File file = new File(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                    // The inner try blocks swallow playback errors silently; only failures before
                    // playback, such as a null blob when the cache must be written, reach the
                    // toast.
                    if (!file.exists()){
                        //读取缓存里面的mp3
                        File mp3outfile=new File(getFilesDir()+"/"+currentWord+".mp3");
                        if (!mp3outfile.exists()){
                            //缓存也没有
                            FileOutputStream outputStream2= new FileOutputStream(getFilesDir()+"/"+currentWord+".mp3");
                            outputStream2.write(au, 0, au.length);
                            outputStream2.close();
                            // The old player is released before a new one is created, so a replay
                            // stops any sound still playing.
                            if (mp3mp!=null){
                                try{
                                    mp3mp.release();
                                    mp3mp=new MediaPlayer();
                                    mp3mp.reset();
                                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    mp3mp.prepare();
                                    mp3mp.start();
                                } catch (Exception e) {
                                }
                            }else{
                                try {
                                    mp3mp=new MediaPlayer();
                                    mp3mp.reset();
                                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    mp3mp.prepare();
                                    mp3mp.start();
                                } catch (Exception e) {
                                }
                            }
                        }else {
                            //缓存有
                            if (mp3mp!=null){
                                try{
                                    mp3mp.release();
                                    mp3mp=new MediaPlayer();
                                    mp3mp.reset();
                                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    mp3mp.prepare();
                                    mp3mp.start();
                                } catch (Exception e) {
                                }
                            }else{
                                try {
                                    mp3mp=new MediaPlayer();
                                    mp3mp.reset();
                                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    mp3mp.prepare();
                                    mp3mp.start();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }else {
                        //本地有声音，就优先播放本地声音。
                        if (mp3mp!=null){
                            try{
                                mp3mp.release();
                                mp3mp=new MediaPlayer();
                                mp3mp.reset();
                                mp3mp.setDataSource(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                                mp3mp.prepare();
                                mp3mp.start();
                            } catch (Exception e) {
                            }
                        }else{
                            try {
                                mp3mp=new MediaPlayer();
                                mp3mp.reset();
                                mp3mp.setDataSource(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                                mp3mp.prepare();
                                mp3mp.start();
                            } catch (Exception e) {
                            }
                        }
                    }

                }catch (Exception e){
                    Toast.makeText(dc.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //拼写核对处的朗读
        check_audio_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String sql_search = "SELECT * FROM word WHERE dc= ?";
                    Cursor c8= sql.rawQuery(sql_search, new String[] {currentWord});
                    // Reads the au blob the same way, keyed by currentWord, so it always plays the
                    // word now on screen.
                    c8.moveToFirst();
                    //获取音频
                    byte[] au= c8.getBlob(c8.getColumnIndex("au"));

                    //如果本地单词目录(高中英语单词/audio)有音频，播放里面文件。没有播放内置缓存，都没有提醒无音频。
                    File file = new File(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                    if (!file.exists()){
                        //读取缓存里面的mp3
                        File mp3outfile=new File(getFilesDir()+"/"+currentWord+".mp3");
                        if (!mp3outfile.exists()){
                            //缓存也没有
                            FileOutputStream outputStream2= new FileOutputStream(getFilesDir()+"/"+currentWord+".mp3");
                            outputStream2.write(au, 0, au.length);
                            outputStream2.close();
                            if (mp3mp!=null){
                                try{
                                    mp3mp.release();
                                    mp3mp=new MediaPlayer();
                                    mp3mp.reset();
                                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    mp3mp.prepare();
                                    mp3mp.start();
                                } catch (Exception e) {
                                }
                            }else{
                                try {
                                    mp3mp=new MediaPlayer();
                                    mp3mp.reset();
                                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    mp3mp.prepare();
                                    mp3mp.start();
                                } catch (Exception e) {
                                }
                            }
                        }else {
                            //缓存有
                            if (mp3mp!=null){
                                try{
                                    mp3mp.release();
                                    mp3mp=new MediaPlayer();
                                    mp3mp.reset();
                                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    mp3mp.prepare();
                                    mp3mp.start();
                                } catch (Exception e) {
                                }
                            }else{
                                try {
                                    mp3mp=new MediaPlayer();
                                    mp3mp.reset();
                                    mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    mp3mp.prepare();
                                    mp3mp.start();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }else {
                        //本地有声音，就优先播放本地声音。
                        if (mp3mp!=null){
                            try{
                                mp3mp.release();
                                mp3mp=new MediaPlayer();
                                mp3mp.reset();
                                mp3mp.setDataSource(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                                mp3mp.prepare();
                                mp3mp.start();
                            } catch (Exception e) {
                            }
                        }else{
                            try {
                                mp3mp=new MediaPlayer();
                                mp3mp.reset();
                                mp3mp.setDataSource(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                                mp3mp.prepare();
                                mp3mp.start();
                            } catch (Exception e) {
                            }
                        }
                    }

                }catch (Exception e){
                    Toast.makeText(dc.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //拼写filish
        checkConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String ss=spellInput.getText().toString();
                if (ss.equals(currentWord)){
                    checkResultView.setTextColor(Color.GREEN);
                    checkResultView.setText(currentWord);
                }else {
                    checkResultView.setTextColor(Color.RED);
                    checkResultView.setText(currentWord);
                }

            }
        });
        //收藏
        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read by currentWord, so it always matches the word on screen.
                Cursor cr=sql.rawQuery("SELECT * FROM word WHERE dc = ? ", new String[]{currentWord});
                cr.moveToFirst();
                if(cr.getString(cr.getColumnIndex("sc"))!=null){
                    Toast.makeText(dc.this, "早已加入过，忘了？",500).show();
                }else {
                    //没被收藏过才加入
                    seenHintView.setText("");
                    ContentValues cv=new ContentValues();
                    cv.put("sc","是");
                    sql.update("word",cv,"dc=?",new String[]{currentWord});
                    Toast.makeText(dc.this, "已加入顽固词汇列表，请到更多——顽固词汇复习！",1000).show();
                }
            }
        });
        //投降
        giveUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wordView.setVisibility(View.VISIBLE);ybView.setVisibility(View.VISIBLE);
                wordEdit.setVisibility(View.GONE);meanEdit.setVisibility(View.GONE);check.setVisibility(View.GONE);
                meaningView.setVisibility(View.VISIBLE);
            }
        });
        //查看答案
        showMeanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wordView.setVisibility(View.VISIBLE);ybView.setVisibility(View.VISIBLE);
                meaningView.setVisibility(View.VISIBLE);
                wordEdit.setVisibility(View.GONE);meanEdit.setVisibility(View.GONE);check.setVisibility(View.GONE);
                //抽取例句
                try{
                    String sql_search3 = "SELECT * FROM word WHERE dc= ?";
                    Cursor mcl=sql.rawQuery(sql_search3,new String[]{currentWord});
                    mcl.moveToFirst();
                    sentenceGd.setText(Html.fromHtml(mcl.getString(mcl.getColumnIndex("jj"))));
                    rootforgd.setText(Html.fromHtml(mcl.getString(mcl.getColumnIndex("cg"))));
                    wordView.setVisibility(View.VISIBLE);
                    ybView.setVisibility(View.VISIBLE);
                    wordEdit.setVisibility(View.GONE);meanEdit.setVisibility(View.GONE);check.setVisibility(View.GONE);
                    sentenceGd.setVisibility(View.VISIBLE);
                    rootforgd.setVisibility(View.VISIBLE);
                }catch (Exception e){
                }
                // Repeated outside the try so all the views show even when the row lookup fails;
                // the sentence and root then keep their earlier text.
                wordView.setVisibility(View.VISIBLE);ybView.setVisibility(View.VISIBLE);
                meaningView.setVisibility(View.VISIBLE);
                sentenceGd.setVisibility(View.VISIBLE);
                rootforgd.setVisibility(View.VISIBLE);
                wordEdit.setVisibility(View.GONE);meanEdit.setVisibility(View.GONE);check.setVisibility(View.GONE);
            }
        });
        //下一个
        nextWordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //随机抽取单词
                Cursor c= sql.query("word", new String[]{"_id","dc","yb","ys","cg","jj","yd","pic","tip","osen"}, "type=?", new String[]{"gk"},null, null, "RANDOM()");
                c.moveToFirst();
                // Updated first, because the highlight, audio lookup, read mark and later handlers
                // all key on it.
                currentWord = c.getString(1);
                //提示
                progressTextView.setText("进度:"+prefs.getInt("dc",0)+"/3385");
                // The old spelling-panel input and result are cleared so they do not carry over to
                // the new word.
                spellInput.setText("");
                checkResultView.setText("");
                wordView.setText(c.getString(c.getColumnIndex("dc")));
                //设置音标样式
                if (c.getString(2)!=null){
                    ybView.setTypeface(phoneticFont);
                    ybView.setText(c.getString(2));
                }else {
                    ybView.setText("");
                }
                // Same splitting as onCreate plus a prep. rule. The adv. repair runs before adj.,
                // which the v. step does not touch, so the order still gives \nadv.
                meaningView.setText(c.getString(3).replace("n.","\nn.").replace("v.","\nv.").replace("ad\nv.","\nadv.").replace("adj.","\nadj.").replace("prep.","\nprep."));

                if (c.getString(8)!=null){
                    rootforgd.setText(Html.fromHtml(c.getString(8)));
                    realyCgSt=c.getString(8)+"<br/>"+c.getString(4);
                }else {
                    rootforgd.setText("");
                    realyCgSt=c.getString(4);
                }

                //例句
                if (c.getString(9)!=null){
                    sentenceGd.setText(Html.fromHtml("例句:<br/>"+c.getString(9).replaceAll(currentWord, "<FONT color=red>" + currentWord + "</FONT>")));
                    sentenceGdSt=c.getString(9).replaceAll(currentWord, "<FONT color=red>" + currentWord + "</FONT>")+"<br/>"+c.getString(5);
                }else {
                    sentenceGd.setText("");
                    sentenceGdSt=c.getString(5);
                }
                // The dictation inputs are emptied for the new word.
                wordEdit.setText("");
                meanEdit.setText("");
                //提示那个单词已经读过了

                if (c.getString(6)!=null){
                    seenHintView.setText("这个单词你已经见过了！记住了吗？换一组？");
                }else {
                    seenHintView.setText("");
                    ContentValues cv=new ContentValues();
                    cv.put("yd","已读");
                    sql.update("word",cv,"dc=?",new String[]{c.getString(1)});
                }
                //内置朗读单词功能
                try{
                    String sql_search2 = "SELECT * FROM word WHERE dc= ?";
                    Cursor c85 = sql.rawQuery(sql_search2, new String[] {currentWord});
                    c85.moveToFirst();
                    byte[] audio= c85.getBlob(c85.getColumnIndex("au"));
                    //如果本地单词目录(高中英语单词/audio)有音频，播放里面文件。没有播放内置缓存，都没有提醒无音频。
                    File file = new File(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                    // Unlike the audio buttons, this path writes the blob to the cache file each
                    // time the external file is absent, replacing any earlier copy.
                    if (!file.exists()){
                        //写入到本地音频文件(字节转换MP3文件到本地)
                        FileOutputStream outputStream= new FileOutputStream(getFilesDir()+"/"+currentWord+".mp3");
                        outputStream.write(audio, 0, audio.length);
                        outputStream.close();
                        if (mp3mp!=null){
                            try{
                                mp3mp.release();
                                mp3mp=new MediaPlayer();
                                mp3mp.reset();
                                mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                mp3mp.prepare();
                                mp3mp.start();
                            } catch (Exception e) {
                            }
                        }else{
                            try {
                                mp3mp=new MediaPlayer();
                                mp3mp.reset();
                                mp3mp.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                mp3mp.prepare();
                                mp3mp.start();
                            } catch (Exception e) {
                            }
                        }
                    }else {
                        //本地优先
                        if (mp3mp!=null){
                            try{
                                mp3mp.release();
                                mp3mp=new MediaPlayer();
                                mp3mp.reset();
                                mp3mp.setDataSource(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                                mp3mp.prepare();
                                mp3mp.start();
                            } catch (Exception e) {
                            }
                        }else{
                            try {
                                mp3mp=new MediaPlayer();
                                mp3mp.reset();
                                mp3mp.setDataSource(Environment.getExternalStorageDirectory()+ "/高中英语单词/audio/wcc_"+currentWord);
                                mp3mp.prepare();
                                mp3mp.start();
                            } catch (Exception e) {
                            }
                        }
                    }
                    //拼写单词模式：
                    wordEdit.setVisibility(View.VISIBLE);meanEdit.setVisibility(View.VISIBLE);check.setVisibility(View.VISIBLE);
                    meaningView.setVisibility(View.INVISIBLE);wordView.setVisibility(View.INVISIBLE);ybView.setVisibility(View.INVISIBLE);
                }catch (Exception e){
                    Toast.makeText(dc.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                    meaningView.setVisibility(View.INVISIBLE);
                    wordView.setVisibility(View.VISIBLE);ybView.setVisibility(View.VISIBLE);
                    wordEdit.setVisibility(View.GONE);meanEdit.setVisibility(View.GONE);check.setVisibility(View.GONE);
                }
                // Hides meaning, root and sentence on both audio outcomes, so a new word never
                // shows the previous word's answer.
                meaningView.setVisibility(View.INVISIBLE);rootforgd.setVisibility(View.INVISIBLE);sentenceGd.setVisibility(View.INVISIBLE);
                //每新查看一次单词，进度加一
                int zs=prefs.getInt("dc",0);
                editor.putInt("dc",zs+1);editor.commit();
                // Comments are fetched for the new word only after the user has turned danmaku on.
                switch (tmms){
                    case 1:
                        //查询弹幕
                        BmobQuery<bdxz> bmobQuery2 = new BmobQuery<bdxz>();
                        //查询lb字段为当前单词的数据
                        bmobQuery2.order("-createdAt");
                        // wordView already holds the new word at this point, so the query targets
                        // it and not the previous one.
                        bmobQuery2.addWhereEqualTo("lb",wordView.getText().toString());
                        //返回50条数据
                        bmobQuery2.setLimit(50);
                        //执行查询方法
                        bmobQuery2.findObjects(new FindListener<bdxz>() {
                            @Override
                            public void done(List<bdxz> object, BmobException e) {
                                if(e==null){
                                    danmakuList.clear();
                                    for (bdxz bdd : object) {
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("km", bdd.getkm());
                                        danmakuList.add(map);
                                    }
                                    //启动弹幕线程
                                    if (!tmRunning){tmRunning=true;new danmakuTimerThread().start();}
                                }else{
                                    Toast.makeText(dc.this, "没网络弹幕无法加载...",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        //显示词根
        showRootButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rootforgd.setText(Html.fromHtml(realyCgSt));
            }
        });
        //显示例句
        senGdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sentenceGd.setText(Html.fromHtml(sentenceGdSt));
            }
        });
        //打开
        spellingPanelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spellingLayout.setVisibility(View.VISIBLE);
                danmakuView1.setVisibility(View.GONE);danmakuView2.setVisibility(View.GONE);danmakuView3.setVisibility(View.GONE);
                postDanmakuButton.setVisibility(View.GONE);
                tmkqButton.setVisibility(View.GONE);spellingPanelButton.setVisibility(View.GONE);
            }
        });
        // Returning true consumes every touch on the panel, so taps do not reach views under it.
        spellingLayout.setOnTouchListener(new OnTouchListener() {
            //消费触摸事件，不让其传到下层
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return true;
            }
        });
        //语音识别
        inputButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("open_api_key", "YOUR_BAIDU_API_KEY");
                params.putString("open_secret_key", "YOUR_BAIDU_SECRET_KEY");
                params.putString("BaiduASRDigitalDialog_tips", "BaiduASRDigitalDialog_showHelp"); // 提示文本的资源名
                params.putString("language", "en-GB"); // 设置搜索语种
                params.putInt("BaiduASRDigitalDialog_theme", 16777219);

                BaiduASRDigitalDialog mDialog = new BaiduASRDigitalDialog(dc.this, params);
                DialogRecognitionListener mRecognitionListener = new DialogRecognitionListener() {

                    @Override
                    public void onResults(Bundle results) {
                        // A null bundle or empty list gives no dialog at all, so a failed
                        // recognition shows nothing.
                        ArrayList<String> rs = results != null ? results.getStringArrayList("results_recognition") : null;
                        if (rs != null && rs.size() > 0) {
                            recognition_result=rs.get(0);
                            // Exact, case-sensitive match: a result of Book does not count as
                            // book.
                            if (recognition_result.equals(currentWord)){
                                new AlertDialog.Builder(dc.this)
                                        .setTitle("读音结果") .setMessage("读音很棒哦")
                                        .setPositiveButton("关闭" , new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog,int  which) {
                                                dialog .dismiss();
                                            }
                                        })
                                        .show();
                            }else {
                                new AlertDialog.Builder(dc.this)
                                        .setTitle("读音结果") .setMessage("读音还不行哦，得多练")
                                        .setPositiveButton("恩恩" , new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog,int  which) {
                                                dialog .dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }

                };
                mDialog.setDialogRecognitionListener(mRecognitionListener);
                mDialog.show();
            }
        });
    }
    /**
     * 监听虚拟按钮返回键，并自行处理
     * */
    @Override

    public  boolean onKeyDown(int  keyCode, KeyEvent event) {
        // Back closes the spelling panel when it is open and restores the hidden comment views and
        // buttons, instead of leaving the screen. With the panel gone, back closes the activity;
        // any other key or panel state gets the default handling.
        if  (keyCode == KeyEvent. KEYCODE_BACK && spellingLayout.getVisibility()==View.VISIBLE&& event.getAction() == KeyEvent.ACTION_DOWN) {
            spellingLayout.setVisibility(View.GONE);
            danmakuView1.setVisibility(View.VISIBLE);danmakuView2.setVisibility(View.VISIBLE);danmakuView3.setVisibility(View.VISIBLE);
            postDanmakuButton.setVisibility(View.VISIBLE);
            tmkqButton.setVisibility(View.VISIBLE);spellingPanelButton.setVisibility(View.VISIBLE);
            return  false ;
        }else if (keyCode == KeyEvent. KEYCODE_BACK && spellingLayout.getVisibility()==View.GONE&& event.getAction() == KeyEvent.ACTION_DOWN) {

            //由于复写了onKeyDown方法，所以需要自己加入以下代码
            finish();
            return  true ;
        }else {
            return  super.onKeyDown(keyCode,event);
        }

    }
    /**
     * Sleeps on a background thread so the UI never waits, then posts what=3 for the Handler to
     * refresh the comments on the main thread.
     */
    class danmakuTimerThread extends Thread {
        @Override
        public void run() {
            try {
                // An interrupt ends the sleep early, and the message is still sent.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            }
            Message ms = new Message();
            ms.what = 3;
            tmhd.sendMessage(ms);
            super.run();
        }
    }

}
