/*
 * Shows one word-study card at a time from a SQLite dictionary on external storage. The first card
 * is the word passed in the launching intent, and the next button loads random rows of type "gk".
 * Each card fills the phonetic, meaning, root and sentence views from fixed cursor columns, marks
 * the row as read, bumps a shared-preferences counter and plays the word's audio. Audio comes from
 * an external file or from a blob copied into app storage. User comments for the shown word are
 * loaded from and saved to Bmob into danmakuList, and a sleeping thread plus a main-thread handler
 * rotate them through three text views.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.ContentValues;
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

public class cxjlshow extends AppCompatActivity {

    TextView wordText,meaningView,rootView,sentenceView,seenHintView,phoneticView,spellResult,progressView;
    EditText answerInput;
    Button nextButton,spellCheckButton,spellAgainButton,showRootButton,showSentenceButton,audioButton;
    Button danmakuListButton,postDanmakuButton,backButton,listButton,meaningButton,revealButton,collectButton;
    LinearLayout overlayLayout;
    FrameLayout containerLayout;
    TextView danmakuText1,danmakuText2,danmakuText3;
    Typeface phoneticFont;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Key for every per-word lookup: the dc column in queries, the audio file names and the
     * spelling check. It starts as the "wor" intent extra and is replaced by each press of the
     * next button.
     */
    String currentWord;
    SQLiteDatabase database;
    SQLiteDatabase database2;

    /**
     * One map per loaded comment, holding its text under "km". Each successful Bmob load clears
     * and refills it, and danmakuHandler reads random entries from it.
     */
    List<HashMap<String,Object>> danmakuList = new ArrayList<HashMap<String, Object>>();
    int pendingCount = 0;
    AssetManager assets;
    /**
     * The current MediaPlayer, or null before any playback. The audio and next handlers release it
     * before making a new one, and onDestroy releases it.
     */
    MediaPlayer player = null;
    /**
     * Full HTML behind the "more" buttons, rebuilt for each card. rootTotal is the tip column plus
     * the cg column, and sentenceTotal is the highlighted example sentence plus the jj column.
     */
    String rootTotal,sentenceTotal;
    /**
     * Zero until the comment-list button is pressed; once it is 1, every press of the next button
     * reloads comments for the new word.
     */
    int danmakuMode = 0;
    /**
     * True while a DanmakuThread/handler chain is alive. Loaders check it before starting a
     * thread, so a reload only swaps the list contents instead of starting a second loop.
     */
    boolean danmakuRunning = false;
    int uiState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older releases keep the default
        // status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        setContentView(R.layout.dc);

        // Bmob has to be initialized here, before any BmobQuery or save in the click handlers
        // below can run.
        Bmob.initialize(cxjlshow.this,"YOUR_BMOB_APP_ID");



        wordText=(TextView)findViewById(R.id.word);
        meaningView=(TextView)findViewById(R.id.mean);
        rootView=(TextView)findViewById(R.id.root);
        danmakuText1=(TextView)findViewById(R.id.tmtv1);
        danmakuText2=(TextView)findViewById(R.id.tmtv2);
        danmakuText3=(TextView)findViewById(R.id.tmtv3);
        sentenceView=(TextView)findViewById(R.id.sen);
        seenHintView=(TextView)findViewById(R.id.yd);
        phoneticView=(TextView)findViewById(R.id.yb);
        spellResult=(TextView)findViewById(R.id.jctv);
        answerInput=(EditText)findViewById(R.id.jcet);
        containerLayout=(FrameLayout)findViewById(R.id.fll);


        spellCheckButton=(Button)findViewById(R.id.jcqr);
        postDanmakuButton=(Button)findViewById(R.id.tmbt);

        spellAgainButton=(Button)findViewById(R.id.jcau);
        danmakuListButton=(Button)findViewById(R.id.tmkq);
        nextButton=(Button)findViewById(R.id.bt);
        meaningButton=(Button)findViewById(R.id.zd);
        revealButton=(Button)findViewById(R.id.bzd);

        showRootButton=(Button)findViewById(R.id.cggd);
        listButton=(Button)findViewById(R.id.lbt);
        backButton=(Button)findViewById(R.id.llbt);
        showSentenceButton=(Button)findViewById(R.id.sengd);
        audioButton=(Button)findViewById(R.id.au);
        overlayLayout=(LinearLayout)findViewById(R.id.dcll);
        progressView=(TextView)findViewById(R.id.yds);
        collectButton=(Button)findViewById(R.id.scb);

        // The first card opens with meaning, root and sentence shown. The next button later hides
        // them for each new card until a reveal button is pressed.
        meaningView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        sentenceView.setVisibility(View.VISIBLE);

        // The seen hint, next, meaning, reveal and collect buttons and the progress text start
        // hidden; their click handlers are still registered below.
        seenHintView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        meaningButton.setVisibility(View.GONE);
        revealButton.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        prefs = getSharedPreferences("rs",MODE_PRIVATE);
        prefsEditor = prefs.edit();

        assets = getAssets();
        phoneticFont = Typeface.createFromAsset(assets, "phonetic.ttf");


        prefsEditor = prefs.edit();
        // Shows the stored counter before this card's own increment further down. For example, a
        // stored 10 displays "10/3385" and is then saved as 11.
        progressView.setText(prefs.getInt("dc",0)+"/3385");
        // The database lives at a fixed folder under external storage root. The queries below
        // expect a "word" table there with columns dc, yb, ys, cg, jj, yd, tip, osen, au and sc.
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
        currentWord = getIntent().getStringExtra("wor");
        // The code below reads columns by position in this projection: 1 dc, 2 yb, 3 ys, 4 cg, 5
        // jj, 6 yd, 8 tip, 9 osen. Reordering the array shifts every getString index. moveToFirst
        // assumes a row matches the word.
        Cursor cs = database.query("word",new String[]{"_id", "dc", "yb", "ys", "cg","jj","yd","pic","tip","osen","cxjl"},"dc=?",new String[]{currentWord},null,null,null);
        cs.moveToFirst();
        // The asset phonetic font is applied only when the yb column holds text; otherwise the
        // view is simply cleared.
        if(cs.getString(2)!=null){
            phoneticView.setTypeface(phoneticFont);
            phoneticView.setText(cs.getString(2));
        }else{
            phoneticView.setText("");
        }
        wordText.setText(cs.getString(1));
        meaningView.setText(cs.getString(3));
         if(cs.getString(8)!=null){
            // The root view shows only the tip column, while rootTotal keeps tip and cg joined by
            // a line break. For example, tip "A" and cg "B" give "A<br/>B". When tip is null,
            // rootTotal is the cg column alone.
            rootView.setText(Html.fromHtml(cs.getString(8)));
                rootTotal=cs.getString(8)+"<br/>"+cs.getString(4);
            }else{
                rootView.setText("");
                rootTotal=cs.getString(4);
            }
            if(cs.getString(9)!=null){
                sentenceView.setText(Html.fromHtml("例句:<br/>" + cs.getString(9).replaceAll(currentWord, "<FONT color=red>" +currentWord+ "</FONT>")));
                sentenceTotal=cs.getString(9).replaceAll(currentWord, "<FONT color=red>" +currentWord+ "</FONT>")+"<br/>"+cs.getString(5);
            }else{
                sentenceView.setText("");
                sentenceTotal=cs.getString(5);
            }
            // A non-null yd column means the word was shown before, so the hint asks whether it
            // was remembered. Otherwise "已读" is written into yd, so the hint appears the next time
            // this word is shown.
            if(cs.getString(6)!=null){
                seenHintView.setText("这个单词你已经见过了！记住了吗？换一组？");
            }else{
                seenHintView.setText("");
                ContentValues cv=new ContentValues();
                cv.put("yd","已读");
                database.update("word",cv,"dc=?",new String[]{cs.getString(1)});
            }
            cs.close();


        // A second, unprojected query is needed because the au blob column is not in the
        // projection above. If the external wcc_ file is missing, the blob is written to
        // <word>.mp3 in the app files folder and played from there. Any exception, including a
        // null blob failing on bh.length or a missing row, ends in the no-audio toast.
        try{
            Cursor cj;
            byte[] bh=null;
            String sg="SELECT * FROM word WHERE dc= ?";
            cj=database.rawQuery(sg,new String[]{currentWord});
            cj.moveToFirst();
            bh = cj.getBlob(cj.getColumnIndex("au"));
            File f = new File(Environment.getExternalStorageDirectory() + "/高中英语单词/audio/wcc_" + currentWord);
            if(!f.exists()){
                FileOutputStream fos = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                fos.write(bh, 0, bh.length);
                fos.close();
                player=new MediaPlayer();
                player.reset();
                player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                player.prepare();
                player.start();
            }else{
                player=new MediaPlayer();
                player.reset();
                player.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/audio/wcc_" + currentWord);
                player.prepare();
                player.start();
            }
        }catch(Exception e1){
            Toast.makeText(cxjlshow.this,"对不起，本单词没有读音",Toast.LENGTH_SHORT).show();
        }

        // The counter goes up once per card shown, the launched word included. commit writes
        // synchronously, so the next card's progress text reads the new value.
        int hc = prefs.getInt("dc", 0);
        prefsEditor.putInt("dc", hc + 1);
        prefsEditor.commit();

        // Switches comment reloading on for later cards and fetches up to 50 bdxz records whose lb
        // equals the displayed word, newest first by createdAt.
        danmakuListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                danmakuMode=1;
                BmobQuery<bdxz> bmobQuery1=new BmobQuery<>();
                bmobQuery1.order("-createdAt");
                bmobQuery1.addWhereEqualTo("lb",wordText.getText().toString());
                bmobQuery1.setLimit(50);
                bmobQuery1.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> list, BmobException e) {
                        if (e==null){
                            // An empty but successful result still clears the list and starts the
                            // loop. After the first ten-second wait the handler finds no entries
                            // and shows the "be the first to post" prompt.
                            danmakuList.clear();
                            for (bdxz bdd:list
                            ) {
                                HashMap<String,Object> hs=new HashMap<>();
                                hs.put("km",bdd.getkm());
                                danmakuList.add(hs);
                            }
                            // A successful load starts the display loop unless one already runs;
                            // the loop ends when it finds the list empty or the screen destroyed.
                            if(!danmakuRunning){danmakuRunning=true;new DanmakuThread().start();}
                        }else{
                            Toast.makeText(cxjlshow.this,"没网络弹幕无法加载...",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        postDanmakuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A no-title dialog with a text field. The sl button just dismisses it, and the fb
                // button saves the text as a new comment for the displayed word.
                final Dialog dd=new Dialog(cxjlshow.this);
                View dv=LayoutInflater.from(cxjlshow.this).inflate(R.layout.diaet,null);
                final EditText etd=(EditText)dv.findViewById(R.id.etd);
                Button sl=(Button)dv.findViewById(R.id.sl);
                Button fb=(Button)dv.findViewById(R.id.fb);
                sl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dd.dismiss();
                    }
                });
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The record stores the displayed word in lb and the typed text in km, the
                        // same fields the list queries filter on and read.
                        bdxz bd=new bdxz();
                        bd.setlb(wordText.getText().toString());
                        bd.setkm(etd.getText().toString());
                        bd.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                if(e==null){
                                    Toast.makeText(cxjlshow.this,"发表成功了",Toast.LENGTH_SHORT).show();
                                    // After a successful save, the list for this word is reloaded
                                    // the same way as with the list button, so the new comment
                                    // joins the pool. danmakuMode is not set here.
                                    BmobQuery<bdxz> bmobQuery1=new BmobQuery<>();
                                    bmobQuery1.order("-createdAt");
                                    bmobQuery1.addWhereEqualTo("lb",wordText.getText().toString());
                                    bmobQuery1.setLimit(50);
                                    bmobQuery1.findObjects(new FindListener<bdxz>() {
                                        @Override
                                        public void done(List<bdxz> list, BmobException e) {
                                            if (e==null){
                                                danmakuList.clear();
                                                for (bdxz bdd:list
                                                     ) {
                                                    HashMap<String,Object> hs=new HashMap<>();
                                                    hs.put("km",bdd.getkm());
                                                    danmakuList.add(hs);
                                                }
                                                if(!danmakuRunning){danmakuRunning=true;new DanmakuThread().start();}
                                            }else{
                                                Toast.makeText(cxjlshow.this,"没网络弹幕无法加载...",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }else{
                                    Toast.makeText(cxjlshow.this,"发表失败了",Toast.LENGTH_SHORT).show();
                                };
                            }
                        });
                        // The dialog closes and the "posting" toast shows at once, before the save
                        // result arrives; a failed save is reported then.
                        dd.dismiss();
                        Toast.makeText(cxjlshow.this,"发表中，请稍候",Toast.LENGTH_SHORT).show();
                    }
                });
                // requestFeature must run before setContentView on the dialog, or the platform
                // throws, so the title removal comes first.
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dd.setContentView(dv);
                dd.show();
            }
        });

        // Like the next button, this handler releases any previous player before creating a new
        // one.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks for audio in three places in turn. It uses the external wcc_ file if
                // present, else the cached <word>.mp3 in app files, else writes the au blob into
                // that cache first. A cache file from an earlier play is reused without touching
                // the database blob.
                try{
                    Cursor cs;
                    byte[] bh=null;
                    String sg="SELECT * FROM word WHERE dc= ?";
                    cs=database.rawQuery(sg,new String[]{currentWord});
                    cs.moveToFirst();
                    bh = cs.getBlob(cs.getColumnIndex("au"));
                    File f = new File(Environment.getExternalStorageDirectory() + "/高中英语单词/audio/wcc_" + currentWord);
                    // Playback failures below are ignored silently; only lookup/write failures show a message
                    if(!f.exists()){
                        File cachedFile=new File(getFilesDir() + "/" + currentWord + ".mp3");
                        if(!cachedFile.exists()){
                            FileOutputStream fos = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                            fos.write(bh, 0, bh.length);
                            fos.close();
                            try{
                                if(player!=null){
                                    player.release();
                                    player=new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }else{
                                    player=new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                            }catch(Exception e){
                            }
                        }else{
                            try{
                                if(player!=null){
                                    player.release();
                                    player=new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }else{
                                    player=new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                            }catch(Exception e){
                            }
                        }
                    }else{
                        try{
                            if(player!=null){
                                player.release();
                                player=new MediaPlayer();
                                player.reset();
                                player.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/audio/wcc_" + currentWord);
                                player.prepare();
                                player.start();
                            }else{
                                player=new MediaPlayer();
                                player.reset();
                                player.setDataSource(Environment.getExternalStorageDirectory() + "/高中英语单词/audio/wcc_" + currentWord);
                                player.prepare();
                                player.start();
                            }
                        }catch(Exception e){
                        }
                    }
                }catch(Exception e2){
                    Toast.makeText(cxjlshow.this,"对不起，本单词没有读音",Toast.LENGTH_SHORT).show();
                }
            }
        });


        spellCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact, case-sensitive match with no trimming; for example, "Apple" typed for
                // "apple" shows red. Either way the correct spelling is displayed, only its color
                // differs.
                String ss=answerInput.getText().toString();
                if(ss.equals(currentWord))
                {
                    spellResult.setTextColor(Color.GREEN);
                    spellResult.setText(currentWord);
                }else{
                    spellResult.setTextColor(Color.RED);
                    spellResult.setText(currentWord);
                }
            }
        });

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null sc column marks a word already in the stubborn-word list. Otherwise
                // "是" is written into sc and a toast points to where that list is reviewed.
                Cursor cr=database.rawQuery("SELECT * FROM word WHERE dc = ? ",new String[]{currentWord});
                cr.moveToFirst();
                if(cr.getString(cr.getColumnIndex("sc"))!=null){
                    Toast.makeText(cxjlshow.this,"早已加入过，忘了？",500).show();
                }else {
                    seenHintView.setText("");
                    ContentValues cv=new ContentValues();
                    cv.put("sc","是");
                    database.update("word",cv,"dc=?",new String[]{currentWord});
                    Toast.makeText(cxjlshow.this,"已加入顽固词汇列表，请到更多——顽固词汇复习！",1000).show();
                }

            }
        });

        // Reveals only the meaning, leaving root and sentence hidden after the next button has
        // hidden them.
        meaningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                meaningView.setVisibility(View.VISIBLE);
            }
        });

        // Reveals all three views that the next button hides.
        revealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                meaningView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                sentenceView.setVisibility(View.VISIBLE);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ORDER BY RANDOM() over rows with type "gk", taking the first, picks a random
                // word each press, and repeats are possible. The projection keeps the same
                // positions 1 to 9 as the opening query, so the index-based reads below stay
                // valid.
                Cursor cs = database.query("word",new String[]{"_id", "dc", "yb", "ys", "cg","jj","yd","pic","tip","osen"},"type=?",new String[]{"gk"},null,null,"RANDOM()");
                cs.moveToFirst();
                // currentWord must be updated before the highlighting and audio code below, which
                // both use it.
                currentWord = cs.getString(1);
                // Shows the counter value before this card's increment at the end of the handler.
                progressView.setText(prefs.getInt("dc",0)+"/3385");
                answerInput.setText("");
                spellResult.setText("");
                wordText.setText(cs.getString(cs.getColumnIndex("dc")));

                if(cs.getString(2)!=null){
                    phoneticView.setTypeface(phoneticFont);
                    phoneticView.setText(cs.getString(2));
                }else{
                    phoneticView.setText("");
                }
                meaningView.setText(cs.getString(3));
                if(cs.getString(8)!=null){
                    rootView.setText(Html.fromHtml(cs.getString(8)));
                    rootTotal=cs.getString(8)+"<br/>"+cs.getString(4);
                }else{
                    rootView.setText("");
                    rootTotal=cs.getString(4);
                }

                if(cs.getString(9)!=null){
                    sentenceView.setText(Html.fromHtml("例句:<br/>" + cs.getString(9).replaceAll(currentWord, "<FONT color=red>" +currentWord+ "</FONT>")));
                    sentenceTotal=cs.getString(9).replaceAll(currentWord, "<FONT color=red>" +currentWord+ "</FONT>")+"<br/>"+cs.getString(5);
                }else{
                    sentenceView.setText("");
                    sentenceTotal=cs.getString(5);
                }
                if(cs.getString(6)!=null){
                    seenHintView.setText("这个单词你已经见过了！记住了吗？换一组？");
                }else{
                    seenHintView.setText("");
                    ContentValues cv=new ContentValues();
                    cv.put("yd","已读");
                    database.update("word",cv,"dc=?",new String[]{cs.getString(1)});
                }

                try{
                    Cursor cj;
                    byte[] bh=null;
                    String sg="SELECT * FROM word WHERE dc= ?";
                    cj=database.rawQuery(sg,new String[]{currentWord});
                    cj.moveToFirst();
                    bh = cj.getBlob(cj.getColumnIndex("au"));
                    // Unlike onCreate and the audio button, this path checks only the cached file
                    // in app storage and never the external wcc_ file. The blob lookup runs before
                    // the old player is released, so a failed lookup leaves the previous player in
                    // place.
                    File f = new File(getFilesDir() + "/" + currentWord + ".mp3");
                    if(player!=null){
                        player.release();
                    }
                    if(!f.exists()){
                        FileOutputStream fos = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                        fos.write(bh, 0, bh.length);
                        fos.close();
                        player=new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                        player.prepare();
                        player.start();
                    }else{
                        player=new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                        player.prepare();
                        player.start();
                    }
                }catch(Exception e1){
                    Toast.makeText(cxjlshow.this,"对不起，本单词没有读音",Toast.LENGTH_SHORT).show();
                }
                // Each new card hides meaning, root and sentence so the learner recalls them
                // first; the meaning and reveal buttons bring them back.
                meaningView.setVisibility(View.INVISIBLE);
                rootView.setVisibility(View.INVISIBLE);
                sentenceView.setVisibility(View.INVISIBLE);
                int hc = prefs.getInt("dc", 0);
                prefsEditor.putInt("dc", hc + 1);
                prefsEditor.commit();

                // Only after the list button was pressed (mode 1) are comments refetched for the
                // new word. In mode 0 the comment views are left as they are.
                switch(danmakuMode){
                    case 1:
                        BmobQuery<bdxz> bmobQuery1=new BmobQuery<>();
                        bmobQuery1.order("-createdAt");
                        bmobQuery1.addWhereEqualTo("lb",wordText.getText().toString());
                        bmobQuery1.setLimit(50);
                        bmobQuery1.findObjects(new FindListener<bdxz>() {
                            @Override
                            public void done(List<bdxz> list, BmobException e) {
                                if (e==null){
                                    danmakuList.clear();
                                    for (bdxz bdd:list
                                    ) {
                                        HashMap<String,Object> hs=new HashMap<>();
                                        hs.put("km",bdd.getkm());
                                        danmakuList.add(hs);
                                    }
                                    if(!danmakuRunning){danmakuRunning=true;new DanmakuThread().start();}
                                }else{
                                    Toast.makeText(cxjlshow.this,"没网络弹幕无法加载...",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        showRootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the short tip text with rootTotal, which adds the cg column below it.
                // It has no toggle back.
                rootView.setText(Html.fromHtml(rootTotal));
            }
        });

        showSentenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the highlighted example with sentenceTotal, which adds the jj column
                // below it.
                sentenceView.setText(Html.fromHtml(sentenceTotal));
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the overlay and hides the three comment lines and the comment and list
                // buttons. Back in onKeyDown reverses exactly these changes.
                overlayLayout.setVisibility(View.VISIBLE);
                danmakuText1.setVisibility(View.GONE);
                danmakuText2.setVisibility(View.GONE);
                danmakuText3.setVisibility(View.GONE);
                postDanmakuButton.setVisibility(View.GONE);
                danmakuListButton.setVisibility(View.GONE);
                listButton.setVisibility(View.GONE);
            }
        });

        // Consume all touches so views beneath the overlay do not receive them
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes directly, whatever the overlay state, unlike the back key, which first
                // closes a visible overlay.
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only if any playback was ever set up. A sleeping DanmakuThread may
        // still post afterwards, which is why the handler checks isDestroyed.
        if(player!=null){
            player.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled=false;
        // Back with the overlay visible closes it and restores the controls. handled stays false, so
        // the event is not reported as handled. With the overlay GONE, back finishes the activity.
        // Other keys, or an INVISIBLE overlay, go to the default handling.
        if((keyCode== KeyEvent.KEYCODE_BACK&&overlayLayout.getVisibility()==View.VISIBLE)&&event.getAction()== KeyEvent.ACTION_DOWN){
            overlayLayout.setVisibility(View.GONE);
            danmakuText1.setVisibility(View.VISIBLE);
            danmakuText2.setVisibility(View.VISIBLE);
            danmakuText3.setVisibility(View.VISIBLE);
            postDanmakuButton.setVisibility(View.VISIBLE);
            danmakuListButton.setVisibility(View.VISIBLE);
            listButton.setVisibility(View.VISIBLE);
        }else if(keyCode== KeyEvent.KEYCODE_BACK&&overlayLayout.getVisibility()==View.GONE&&event.getAction()== KeyEvent.ACTION_DOWN){
            finish();
            handled=true;
        }
        else {
            handled=super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Only waits: it sleeps ten seconds, then posts message 3. All view changes happen in
     * danmakuHandler on the main thread. An interrupt cuts the wait short but still posts the
     * message.
     */
    class DanmakuThread extends Thread{
        @Override
        public void run() {
            try{
                Thread.sleep(10000);
            }catch (InterruptedException ed ){

            }
            Message ms=new Message();
            // 3 is the only code danmakuHandler acts on; any other value falls through to default
            // and does nothing.
            ms.what=3;
            danmakuHandler.sendMessage(ms);
            super.run();
        }
    }


    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and can touch views.
     */
    Handler danmakuHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 3:
                    if(danmakuList.size()>0&&!isDestroyed()){
                    // The three fade-ins last 1, 2 and 3 seconds, so the lines settle one after
                    // another. Each line picks its own index as (int)(Math.random()*size), which
                    // is always 0 to size-1. For example, size 5 and 0.87 give index 4. Two lines
                    // may show the same comment.
                    AlphaAnimation al=new AlphaAnimation(0.1f,1.0f);
                    al.setDuration(1000);
                    AlphaAnimation al2=new AlphaAnimation(0.1f,1.0f);
                    al2.setDuration(2000);
                    AlphaAnimation al3=new AlphaAnimation(0.1f,1.0f);
                    al3.setDuration(3000);
                    danmakuText1.setText(Html.fromHtml((String)danmakuList.get((int)(Math.random()*(danmakuList.size()))).get("km")));
                    danmakuText1.setAnimation(al);
                    danmakuText2.setText(Html.fromHtml((String)danmakuList.get((int)(Math.random()*(danmakuList.size()))).get("km")));
                    danmakuText2.setAnimation(al2);
                    danmakuText3.setText(Html.fromHtml((String)danmakuList.get((int)(Math.random()*(danmakuList.size()))).get("km")));
                    danmakuText3.setAnimation(al3);
                    // Re-arming here keeps one rotation about every 10 seconds for as long as the
                    // list is non-empty and the screen not destroyed.
                    new DanmakuThread().start();
                }else{
                        // An empty list (or a destroyed screen) shows the prompt and starts no
                        // thread, which ends this loop.
                        danmakuRunning=false;
                        danmakuText1.setText("无弹幕，你来发表第一条吧！");
                        danmakuText2.setText("");
                        danmakuText3.setText("");
                }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
