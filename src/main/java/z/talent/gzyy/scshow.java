/*
 * Shows one vocabulary entry at a time from a SQLite "word" table on external storage. It starts
 * with the word passed in the intent, and each next press moves to a random row of type "gk". Each
 * display reads the row for currentWord and fills the meaning, root and sentence views. It also
 * marks the row as read in "yd", counts it in the "dc" preference, and plays audio from an
 * external file or from the row's "au" blob cached in app storage. User comments (bdxz objects)
 * for the displayed word are loaded from and saved to Bmob; once loaded, a DanmakuThread and
 * danmakuHandler redraw three comment views about every 10 s. currentWord, player, danmakuList and
 * danmakuThread are shared by all these handlers, and each handler reads currentWord at click
 * time.
 */
package z.talent.gzyy;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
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

public class scshow extends AppCompatActivity {

    /**
     * Bound by findViewById in onCreate after setContentView; each listener below reads these
     * fields when it fires.
     */
    Button knowButton, dontKnowButton, nextButton, moreButton, showSentenceButton, showRootButton, listButton, collectButton, audioButton, checkAudioButton, checkConfirmButton, sendDanmakuButton, danmakuOpenButton;
    TextView progressView, meanView, rootView, sentenceView, wordView, phoneticView, readMarkView;
    TextView checkTextView, danmakuView1, danmakuView2, danmakuView3;
    EditText checkEditText;

    /**
     * currentWord is the key for every dc=? query, the audio file names and the check comparison;
     * rootTotal and sentenceTotal hold the full HTML that showRootButton and showSentenceButton
     * swap in, built for the word currently displayed.
     */
    String currentWord, sentenceTotal, rootTotal;
    /**
     * Each entry is a one-key map whose "km" value is a comment text; it is cleared and refilled
     * on every successful Bmob load and read at random by danmakuHandler.
     */
    List<HashMap<String,Object>> danmakuList = new ArrayList<>();

    int sessionCount = 0;

    /**
     * Holds the current player; the click handlers release a non-null instance before building a
     * new one, and onDestroy releases the last.
     */
    MediaPlayer player = null;
    /**
     * Preferences file "rs" holds the int "dc", incremented once per word shown and displayed as
     * the progress count.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    AssetManager assets;
    Typeface typeface;
    /**
     * database holds the "word" table that is read and written on every display; it is opened in
     * onCreate and used by all the listeners.
     */
    SQLiteDatabase database, database2;
    FrameLayout frameLayout;
    LinearLayout dictLayout;
    /**
     * 0 until danmakuOpenButton is pressed, then 1 for the rest of the activity; nextButton
     * reloads comments only when it is 1.
     */
    int danmakuEnabled = 0;
    int uiState = 0;
    /**
     * Identifies the one DanmakuThread allowed to post; each new load replaces it and onDestroy
     * nulls it. volatile makes the main-thread write visible to the sleeping thread's identity
     * check.
     */
    volatile DanmakuThread danmakuThread;

    /**
     * Handles message 3 on the main thread. With entries present, it fills the three views and
     * starts another DanmakuThread, so the refresh repeats about every 10 s. With an empty list it
     * shows the placeholder and does not start a thread, which ends that cycle. Every successful
     * load elsewhere starts a new cycle in place of the running one, as only the latest
     * DanmakuThread posts.
     */
    Handler danmakuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (danmakuList.size() > 0) {
                        // Three fade-ins of 1, 2 and 3 s, so the three lines appear one after
                        // another.
                        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnimation1.setDuration(1000);
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnimation2.setDuration(2000);
                        AlphaAnimation alphaAnimation3 = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnimation3.setDuration(3000);
                        // Picks an index in 0..size-1: with 5 entries and Math.random() = 0.93,
                        // 0.93*5 = 4.65 truncates to 4. Each view picks on its own, so two or
                        // three views can show the same comment, and the text is parsed as HTML.
                        danmakuView1.setText(Html.fromHtml((String) danmakuList.get((int) (Math.random()*danmakuList.size())).get("km")));
                        danmakuView1.setAnimation(alphaAnimation1);
                        danmakuView2.setText(Html.fromHtml((String) danmakuList.get((int) (Math.random()*danmakuList.size())).get("km")));
                        danmakuView2.setAnimation(alphaAnimation2);
                        danmakuView3.setText(Html.fromHtml((String) danmakuList.get((int) (Math.random()*danmakuList.size())).get("km")));
                        danmakuView3.setAnimation(alphaAnimation3);
                        (danmakuThread = new DanmakuThread()).start();
                    }
                    else {
                        // Reached when a load succeeded with zero comments for this word; the
                        // first line invites a post and the other two are blanked.
                        danmakuView1.setText("无弹幕，你来发表第一条吧！");
                        danmakuView2.setText("");
                        danmakuView3.setText("");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the views, shows the intent's word, plays its audio and counts it, then registers
     * every listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {    //状态栏透明实现
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Must precede the findViewById calls below, which search this layout and would return
        // null before it is set.
        setContentView(R.layout.dc);

        // Initializes the Bmob SDK; it has to run before any BmobQuery or save in the listeners
        // below.
        Bmob.initialize(scshow.this, "YOUR_BMOB_APPLICATION_ID");

        wordView = (TextView)findViewById(R.id.word);
        meanView = (TextView)findViewById(R.id.mean);
        rootView = (TextView)findViewById(R.id.root);
        danmakuView1 = (TextView)findViewById(R.id.tmtv1);
        danmakuView2 = (TextView)findViewById(R.id.tmtv2);
        danmakuView3 = (TextView)findViewById(R.id.tmtv3);
        sentenceView = (TextView)findViewById(R.id.sen);
        readMarkView = (TextView)findViewById(R.id.yd);
        phoneticView = (TextView)findViewById(R.id.yb);
        checkTextView = (TextView)findViewById(R.id.jctv);
        checkEditText = (EditText)findViewById(R.id.jcet);
        frameLayout = (FrameLayout)findViewById(R.id.fll);
        checkConfirmButton = (Button)findViewById(R.id.jcqr);
        sendDanmakuButton = (Button)findViewById(R.id.tmbt);
        checkAudioButton = (Button)findViewById(R.id.jcau);
        danmakuOpenButton = (Button)findViewById(R.id.tmkq);
        nextButton = (Button)findViewById(R.id.bt);
        knowButton = (Button)findViewById(R.id.zd);
        dontKnowButton = (Button)findViewById(R.id.bzd);
        showRootButton = (Button)findViewById(R.id.cggd);
        listButton = (Button)findViewById(R.id.lbt);
        moreButton = (Button)findViewById(R.id.llbt);
        showSentenceButton = (Button)findViewById(R.id.sengd);
        audioButton = (Button)findViewById(R.id.au);
        dictLayout = (LinearLayout)findViewById(R.id.dcll);
        progressView = (TextView)findViewById(R.id.yds);
        collectButton = (Button)findViewById(R.id.scb);

        // Initial state shows meaning, root and sentence at once. nextButton later sets them
        // INVISIBLE, which hides them but keeps their layout space, so knowButton and
        // dontKnowButton can reveal them without the layout shifting.
        meanView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        sentenceView.setVisibility(View.VISIBLE);
        readMarkView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        knowButton.setVisibility(View.GONE);
        dontKnowButton.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        prefs = getSharedPreferences("rs",Context.MODE_PRIVATE);
        editor = prefs.edit();
        assets = getAssets();
        // The phonetic column is drawn with this asset font; it is applied only when a phonetic
        // value exists.
        typeface = Typeface.createFromAsset(assets,"phonetic.ttf");
        editor = prefs.edit();

        // Shows the count before this word is counted: with a stored "dc" of 5 the view reads
        // "5/3385" and the commit below stores 6.
        progressView.setText(prefs.getInt("dc",0)+"/3385");
        // openOrCreateDatabase creates an empty file if none exists at this path, in which case
        // the "word" query below fails; the dictionary file has to be in place first.
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/高中英语单词/dic3500.db",null);
        // The extra "wor" must be non-null and equal a dc value. SQLite rejects a null bind
        // argument, and moveToFirst's result is not checked, so the getString calls below need a
        // matching row.
        currentWord = getIntent().getStringExtra("wor");
        // This projection fixes the indexes used below: 1 dc, 2 yb, 3 ys, 4 cg, 5 jj, 6 yd, 8 tip,
        // 9 osen.
        Cursor cursor = database.query("word", new String[] {"_id", "dc", "yb", "ys", "cg", "jj", "yd", "pic", "tip", "osen", "cxjl" }, "dc=?", new String[] { currentWord }, null, null, null);

        cursor.moveToFirst();

        if (cursor.getString(2) != null) {
            phoneticView.setTypeface(typeface);
            phoneticView.setText(cursor.getString(2));
        }
        else {
            phoneticView.setText("");
        }

        wordView.setText(cursor.getString(1));
        meanView.setText(cursor.getString(3));

        // A "tip" value fills the root view now, and rootTotal appends "cg" after a line break for
        // showRootButton. Without "tip", the view is empty and rootTotal is just "cg".
        if (cursor.getString(8) != null ) {
            rootView.setText(Html.fromHtml(cursor.getString(8)));
            rootTotal = cursor.getString(8) + "<br/>" + cursor.getString(4);
        }
        else {
            rootView.setText("");
            rootTotal = cursor.getString(4);
        }

        if (cursor.getString(9) != null ) {
            // replaceAll reads currentWord as a regular expression and wraps each case-sensitive
            // match in red, including matches inside longer words: for "run", in "Run, running
            // man" only the "run" inside "running" is colored.
            sentenceView.setText(Html.fromHtml("例句:<br/>"+cursor.getString(9).replaceAll(currentWord,"<FONT color=red>" + currentWord +"</FONT>")));
            // sentenceTotal is the same highlighted sentence without the "例句:" prefix, followed by
            // "jj" after a line break; showSentenceButton shows it.
            sentenceTotal = cursor.getString(9).replaceAll(currentWord,"<FONT color=red>" + currentWord +"</FONT>") + "<br/>" + cursor.getString(5);
        }
        else {
            sentenceView.setText("");
            sentenceTotal = cursor.getString(5);
        }

        //判断是否已读
        if (cursor.getString(6) != null) {
            // A non-null "yd" means an earlier display already marked this row, so only the notice
            // is set.
            readMarkView.setText("这个单词你已经见过了！记住了吗？换一组？");
        }
        else {
            readMarkView.setText("");

            // First display of this row stores "已读" in "yd", so later displays take the branch
            // above.
            ContentValues values=new ContentValues();
            values.put("yd","已读");
            database.update("word", values, "dc=?", new String[]{cursor.getString(1)});
        }

        cursor.close();

        //取音频
        try {
            // A second query fetches every column because "au" was not in the projection above;
            // the blob is read even when the external file will be played instead.
            String sql = "SELECT * FROM word WHERE dc= ?";
            Cursor cursor2 = database.rawQuery(sql, new String[]{currentWord});
            // Any exception in this block, such as no matching row, a failed file write or a
            // player that cannot prepare, ends at the no-audio toast below.
            cursor2.moveToFirst();

            byte[] audioBlob = cursor2.getBlob(cursor2.getColumnIndex("au"));
            cursor2.close();

            // An external file named "wcc_" plus the word, with no extension, takes priority over
            // the blob.
            File f = new File(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);

            if (!f.exists()){
                // Otherwise the blob is cached as <word>.mp3 in app files. It is written only when
                // that file is absent, so later displays play the cached copy; a null blob fails
                // at its length and gives the toast.
                File f2 = new File(getFilesDir()+"/"+currentWord+".mp3");
                if(!f2.exists()) {
                    FileOutputStream fos = new FileOutputStream(getFilesDir()+"/"+currentWord+".mp3");

                    fos.write(audioBlob, 0, audioBlob.length);
                    fos.close();

                    // player is still null on first entry, so nothing needs releasing before this
                    // assignment.
                    player = new MediaPlayer();
                    player.reset();
                    player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                    player.prepare();
                    player.start();
                }
                else {
                    player = new MediaPlayer();
                    player.reset();
                    player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                    player.prepare();
                    player.start();
                }
            }
            else {

                player = new MediaPlayer();
                player.reset();
                player.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                player.prepare();
                player.start();
            }
        }
        catch (Exception e) {
            Toast.makeText(scshow.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
        }

        // Counts this word as shown; commit writes synchronously, so the next word's progress text
        // reads the new value.
        int m =prefs.getInt("dc",0);
        editor.putInt("dc",m+1);
        editor.commit();

        // Loads this word's comments and turns on reloading for later words.
        danmakuOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the query, so nextButton reloads comments even if this first load
                // fails.
                danmakuEnabled = 1;
                BmobQuery<bdxz> query2 = new BmobQuery<bdxz>();
                // Newest first, up to 50 comments whose "lb" equals the displayed word.
                query2.order("-createdAt");
                query2.addWhereEqualTo("lb",wordView.getText().toString());
                query2.setLimit(50);

                query2.findObjects(new FindListener<bdxz>() {
                    @Override
                    public void done(List<bdxz> list, BmobException e) {
                        if (e==null) {
                            // Clears and refills only on success; on failure the previous list and
                            // any running refresh cycle are left as they were.
                            danmakuList.clear();
                            // The new DanmakuThread started after this loop replaces
                            // danmakuThread, which makes any older sleeping thread skip its post;
                            // the first redraw comes about 10 s after the load.
                            for (bdxz comment : list) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("km", comment.getkm());
                                danmakuList.add(map);
                            }
                            (danmakuThread = new DanmakuThread()).start();
                        } else {
                            Toast.makeText(scshow.this, "没网络弹幕无法加载...", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

        sendDanmakuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh untitled dialog is built on each press; its two buttons use dialog and
                // dmEditText from inside listeners, hence the final locals.
                final Dialog dialog = new Dialog(scshow.this);
                LayoutInflater inflater = LayoutInflater.from(scshow.this);
                View dialogView = inflater.inflate(R.layout.diaet,null);

                final EditText dmEditText = (EditText)dialogView.findViewById(R.id.etd);
                Button quxiaoButton = (Button)dialogView.findViewById(R.id.sl);
                Button fabiaoButton = (Button)dialogView.findViewById(R.id.fb);

                quxiaoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Publishing saves a bdxz with "lb" set to the displayed word and "km" set to the
                // typed text as is, empty included. The dialog closes and the posting toast shows
                // at once, before the save finishes.
                fabiaoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        bdxz feedbackRecord = new bdxz();
                        feedbackRecord.setlb(wordView.getText().toString());
                        feedbackRecord.setkm(dmEditText.getText().toString());
                        feedbackRecord.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                // On success the list is reloaded and a new refresh cycle starts,
                                // even if danmakuOpenButton was never pressed; danmakuEnabled is
                                // not changed here. A failed save shows nothing.
                                if (e == null) {
                                    Toast.makeText(scshow.this, "发表成功了", Toast.LENGTH_SHORT).show();

                                    BmobQuery<bdxz> query2 = new BmobQuery<bdxz>();
                                    query2.order("-createdAt");
                                    query2.addWhereEqualTo("lb",wordView.getText().toString());
                                    query2.setLimit(50);

                                    query2.findObjects(new FindListener<bdxz>() {
                                        @Override
                                        public void done(List<bdxz> list, BmobException e) {
                                            if (e==null) {
                                                danmakuList.clear();
                                                for (bdxz comment : list) {
                                                    HashMap<String, Object> map = new HashMap<>();
                                                    map.put("km", comment.getkm());
                                                    danmakuList.add(map);
                                                }
                                                (danmakuThread = new DanmakuThread()).start();
                                            } else {
                                                Toast.makeText(scshow.this, "没网络弹幕无法加载...", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        dialog.dismiss();
                        Toast.makeText(scshow.this, "发表中，请稍候", Toast.LENGTH_SHORT).show();
                    }
                });
                // requestFeature must come before setContentView; a window rejects a feature
                // request once content has been set.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });

        // Plays the current word with the same file priority as onCreate: the external "wcc_"
        // file, else the cached mp3, written from the blob if absent. Failures inside the inner
        // try blocks are swallowed, so only query, blob or write errors reach the toast.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String sql = "SELECT * FROM word WHERE dc= ?";
                    Cursor cursor2 = database.rawQuery(sql,new String[]{currentWord});

                    cursor2.moveToFirst();
                    byte[] audioBlob = cursor2.getBlob(cursor2.getColumnIndex("au"));
                    cursor2.close();
                    File f = new File(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                    File f2 = new File(getFilesDir()+"/"+currentWord+".mp3");

                    if (!f.exists()){
                        if(!f2.exists()) {
                            FileOutputStream fos = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                            fos.write(audioBlob, 0, audioBlob.length);
                            fos.close();

                            // Releasing stops the previous sound and frees its native resources; a
                            // released player cannot be reused, so a new one is built.
                            if (player!=null) {
                                try {
                                    player.release();
                                    player = new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                player.prepare();
                                player.start();
                                }
                                catch (Exception e) {  }
                            }
                            else {
                                try {
                                    player = new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                                catch (Exception e) {  }
                            }
                        }
                        else {
                            if (player != null){
                                try {
                                    player.release();
                                    player = new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                                catch (Exception e) {  }
                            }
                            else {
                                try {
                                    player = new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                                catch (Exception e) {  }
                            }
                        }
                    }
                    else {
                        // External-file branch: same release-then-create steps, pointed at the
                        // "wcc_" file.
                        if (player != null){
                            try {
                                player.release();
                                player = new MediaPlayer();
                                player.reset();
                                player.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);

                                player.prepare();
                                player.start();
                            }
                            catch (Exception e) { }
                        }
                        else {
                            try {
                                player = new MediaPlayer();
                                player.reset();
                                player.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);

                                player.prepare();
                                player.start();
                            }
                            catch (Exception e) { }
                        }
                    }
                }
                catch (Exception e) {
                    Toast.makeText(scshow.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same steps as audioButton, so the word can be heard from the check panel; since
        // currentWord is read at click time, after nextButton it plays the new word.
        checkAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String sql = "SELECT * FROM word WHERE dc= ?";
                    Cursor cursor2 = database.rawQuery(sql,new String[]{currentWord});

                    cursor2.moveToFirst();
                    byte[] audioBlob = cursor2.getBlob(cursor2.getColumnIndex("au"));
                    cursor2.close();
                    File f = new File(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);
                    File f2 = new File(getFilesDir()+"/"+currentWord+".mp3");

                    if (!f.exists()){
                        if(!f2.exists()) {
                            FileOutputStream fos = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                            fos.write(audioBlob, 0, audioBlob.length);
                            fos.close();

                            if (player!=null) {
                                try {
                                    player.release();
                                    player = new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                                catch (Exception e) {  }
                            }
                            else {
                                try {
                                    player = new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                                catch (Exception e) {  }
                            }
                        }
                        else {
                            if (player != null){
                                try {
                                    player.release();
                                    player = new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                                catch (Exception e) {  }
                            }
                            else {
                                try {
                                    player = new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir() + "/" + currentWord + ".mp3");
                                    player.prepare();
                                    player.start();
                                }
                                catch (Exception e) {  }
                            }
                        }
                    }
                    else {
                        if (player != null){
                            try {
                                player.release();
                                player = new MediaPlayer();
                                player.reset();
                                player.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);

                                player.prepare();
                                player.start();
                            }
                            catch (Exception e) { }
                        }
                        else {
                            try {
                                player = new MediaPlayer();
                                player.reset();
                                player.setDataSource(Environment.getExternalStorageDirectory()+"/高中英语单词/audio/wcc_"+currentWord);

                                player.prepare();
                                player.start();
                            }
                            catch (Exception e) { }
                        }
                    }
                }
                catch (Exception e) {
                    Toast.makeText(scshow.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Exact, case-sensitive comparison with no trimming: for "apple", typing "apple " or
        // "Apple" shows red. Either way the correct spelling is revealed, and only the color tells
        // the result.
        checkConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = checkEditText.getText().toString();
                if (typed.equals(currentWord)){
                    checkTextView.setTextColor(Color.GREEN);
                    checkTextView.setText(currentWord);
                }
                else {
                    checkTextView.setTextColor(Color.RED);
                    checkTextView.setText(currentWord);
                }
            }
        });

        // Flags the row by writing "是" to column "sc"; a non-null "sc" means it was already
        // flagged, so a second press only shows a toast.
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cursor = database.rawQuery("SELECT * FROM word WHERE dc = ? ", new String[] { currentWord });
                cursor.moveToFirst();

                if (cursor.getString(cursor.getColumnIndex("sc"))!= null) {
                    Toast.makeText(scshow.this, "早已加入过，忘了？", 500).show();
                }
                else {
                    readMarkView.setText("");

                    ContentValues values=new ContentValues();
                    values.put("sc","是");
                    database.update("word", values, "dc=?", new String[]{currentWord});
                    Toast.makeText(scshow.this, "已加入顽固词汇列表，请到更多——顽固词汇复习！", 1000).show();
                }
            }
        });

        //认识：显示释义
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meanView.setVisibility(View.VISIBLE);
            }
        });

        // Not knowing reveals all three hidden parts, while knowing reveals only the meaning.
        dontKnowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meanView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                sentenceView.setVisibility(View.VISIBLE);
            }
        });

        // ORDER BY RANDOM() shuffles the "gk" rows and the first is taken, so the same or an
        // already-read word can come back, which the "yd" check below reports.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cursor = database.query("word", new String[] {"_id", "dc", "yb", "ys", "cg", "jj", "yd", "pic", "tip", "osen" }, "type=?", new String[] { "gk" }, null, null, "RANDOM()");

                cursor.moveToFirst();

                // currentWord changes first, so the audio query, the highlight, the check panel
                // and collect all use the new word.
                currentWord = cursor.getString(1);
                // Same lag as in onCreate: the stored count is shown, then incremented for this
                // word, e.g. "6/3385" is shown and 7 stored.
                progressView.setText(prefs.getInt("dc",0)+"/3385");
                // Clears the previous word's typed text and check result.
                checkEditText.setText("");
                checkTextView.setText("");
                wordView.setText(cursor.getString(cursor.getColumnIndex("dc")));

                if (cursor.getString(2) != null){
                    phoneticView.setTypeface(typeface);
                    phoneticView.setText(cursor.getString(2));
                }
                else {
                    phoneticView.setText("");
                }

                meanView.setText(cursor.getString(3));

                if (cursor.getString(8) != null ) {
                    rootView.setText(Html.fromHtml(cursor.getString(8)));
                    rootTotal = cursor.getString(8) + "<br/>" + cursor.getString(4);
                }
                else {
                    rootView.setText("");
                    rootTotal = cursor.getString(4);
                }

                if (cursor.getString(9) != null ) {
                    sentenceView.setText(Html.fromHtml("例句:<br/>"+cursor.getString(9).replaceAll(currentWord,"<FONT color=red>" + currentWord +"</FONT>")));
                    sentenceTotal = cursor.getString(9).replaceAll(currentWord,"<FONT color=red>" + currentWord +"</FONT>") + "<br/>" + cursor.getString(5);
                }
                else {
                    sentenceView.setText("");
                    sentenceTotal = cursor.getString(5);
                }

                if (cursor.getString(6) != null) {
                    readMarkView.setText("这个单词你已经见过了！记住了吗？换一组？");
                }
                else {
                    readMarkView.setText("");

                    ContentValues values=new ContentValues();
                    values.put("yd","已读");
                    database.update("word", values, "dc=?", new String[]{cursor.getString(1)});
                }
                cursor.close();

                //取音频
                try {
                    String sql = "SELECT * FROM word WHERE dc= ?";
                    Cursor cursor2 = database.rawQuery(sql, new String[]{currentWord});
                    cursor2.moveToFirst();

                    byte[] audioBlob = cursor2.getBlob(cursor2.getColumnIndex("au"));
                    cursor2.close();

                    // Only the app-files mp3 is used on this path; the external "wcc_" file is not
                    // checked.
                    File f = new File(getFilesDir()+"/"+currentWord+".mp3");
                    // Releases the previous word's player before writing or playing the new one.
                    if (player != null) player.release();
                    if (!f.exists()){
                        FileOutputStream fos = new FileOutputStream(getFilesDir()+"/"+currentWord+".mp3");

                        fos.write(audioBlob, 0, audioBlob.length);
                        fos.close();

                        player = new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                        player.prepare();
                        player.start();
                    }
                    else {
                        player = new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                        player.prepare();
                        player.start();
                    }
                }
                catch (Exception e) {
                    Toast.makeText(scshow.this, "对不起，本单词没有读音", Toast.LENGTH_SHORT).show();
                }

                // INVISIBLE hides meaning, root and sentence but keeps their space; knowButton and
                // dontKnowButton bring them back.
                meanView.setVisibility(View.INVISIBLE);
                rootView.setVisibility(View.INVISIBLE);
                sentenceView.setVisibility(View.INVISIBLE);

                int m = prefs.getInt("dc",0);

                editor.putInt("dc",m+1);
                editor.commit();

                // Comments are reloaded for the new word only after danmakuOpenButton has set
                // danmakuEnabled to 1; otherwise any running cycle keeps showing the previous
                // list.
                switch(danmakuEnabled) {
                    case 1:
                        BmobQuery<bdxz> query2 = new BmobQuery<bdxz>();
                        query2.order("-createdAt");
                        // wordView already shows the new word here, so the query targets it.
                        query2.addWhereEqualTo("lb",wordView.getText().toString());
                        query2.setLimit(50);

                        query2.findObjects(new FindListener<bdxz>() {
                            @Override
                            public void done(List<bdxz> list, BmobException e) {
                                if (e==null) {
                                    danmakuList.clear();
                                    for (bdxz comment : list) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("km", comment.getkm());
                                        danmakuList.add(map);
                                    }
                                    (danmakuThread = new DanmakuThread()).start();
                                } else {
                                    Toast.makeText(scshow.this, "没网络弹幕无法加载...", Toast.LENGTH_LONG).show();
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
            public void onClick(View v) {
                // Replaces the short "tip" text with rootTotal, which adds "cg"; it stays until
                // the next word resets the view.
                rootView.setText(Html.fromHtml(rootTotal));
            }
        });

        showSentenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the marked sentence with sentenceTotal, which adds "jj" below it.
                sentenceView.setText(Html.fromHtml(sentenceTotal));
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dictLayout overlay and hides the comment lines and their buttons;
                // onKeyDown restores exactly this set on back.
                dictLayout.setVisibility(View.VISIBLE);
                danmakuView1.setVisibility(View.GONE);
                danmakuView2.setVisibility(View.GONE);
                danmakuView3.setVisibility(View.GONE);
                sendDanmakuButton.setVisibility(View.GONE);
                danmakuOpenButton.setVisibility(View.GONE);
                listButton.setVisibility(View.GONE);
            }
        });

        dictLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so presses do not reach the
                // views beneath it.
                return true;
            }
        });
    }

    /**
     * Waits 10 s off the main thread, then posts message 3. The handler was created on the main
     * thread and delivers the message there. An interrupt is ignored and the message is still
     * sent, unless a newer thread has replaced this one or the activity is destroyed.
     */
    class DanmakuThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) { }
            Message msg2 = new Message();
            msg2.what = 3;
            if (this == danmakuThread) danmakuHandler.sendMessage(msg2);
            // This thread was built without a Runnable, so super.run() does nothing.
            super.run();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling first makes any sleeping DanmakuThread fail its identity check; removeMessages
        // then drops a message 3 already queued.
        danmakuThread = null;
        danmakuHandler.removeMessages(3);
        // Releases the last player, which may still be playing.
        if (player != null) player.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back on key down with the overlay open closes it and restores the views listButton hid;
        // super is not called for this press and ret stays false.
        if (keyCode == KeyEvent.KEYCODE_BACK && dictLayout.getVisibility() == View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN ) {
            dictLayout.setVisibility(View.GONE);
            danmakuView1.setVisibility(View.VISIBLE);
            danmakuView2.setVisibility(View.VISIBLE);
            danmakuView3.setVisibility(View.VISIBLE);
            sendDanmakuButton.setVisibility(View.VISIBLE);
            danmakuOpenButton.setVisibility(View.VISIBLE);
            listButton.setVisibility(View.VISIBLE);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && dictLayout.getVisibility() == View.GONE && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back with the overlay gone closes the activity directly and reports the key as
            // handled.
            finish();
            ret = true;
        }

        else {
            // Other keys, other actions, and back while dictLayout is neither VISIBLE nor GONE go
            // to the default handling.
            return super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
