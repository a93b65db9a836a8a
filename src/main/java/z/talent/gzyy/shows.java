/*
 * Shows one vocabulary row at a time from a SQLite file on external storage, and lets the learner
 * reveal its meaning and notes, hear an audio clip and test spelling. onCreate reads the start
 * index, row position and mode from the launching Intent and runs one query over the rows whose
 * type is "gk". It keeps that cursor open as shared state, and the next button walks it forward
 * within a window that depends on the mode. For every word shown the same sequence runs: fill the
 * views, mark the row in column "yd", play the clip, then bump the "dc" counter in the "rs"
 * preferences. Audio blobs are written once to the app's files directory as <word>.mp3 and
 * replayed from there, with the single player field replaced for each playback.
 */
package z.talent.gzyy;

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
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen state lives in fields so the listeners created in onCreate can read and change it.
 * currentWord and cursor must stay in step, because every per-word database lookup and every audio
 * file name uses currentWord.
 */
public class shows extends AppCompatActivity {
    TextView wordText,meaningText,rootText,sentenceText,reviewHint,progressText;
    SQLiteDatabase database,secondDatabase;
    Cursor cursor;
    Button nextButton ,showMeaningButton,showAllButton,audioButton,favoriteButton,rootButton,sentenceButton,spellingAudioButton,spellingCheckButton,toggleSpellingButton,modeButton,check;
    /**
     * position is the cursor row now on screen; startIndex and mode, both from the Intent, bound
     * how far the next button may move it.
     */
    int position,startIndex,mode;
    /**
     * rootHtml and sentenceHtml hold the fuller HTML for the current word. They are built when the
     * word is shown and applied only when rootButton or sentenceButton is pressed.
     */
    String currentWord,rootHtml,sentenceHtml;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    FrameLayout frameLayout;
    AssetManager assetManager;
    LinearLayout spellingLayout,layoutBackground;
    EditText spellingInput,wordInput,meaningInput;
    TextView spellingResult;
    Typeface pronunciationFont;//declaration of font
    /**
     * Is 0 while the spelling panel is hidden and 1 while it is shown; toggleSpellingButton reads
     * it to choose which way to switch.
     */
    int spellingMode = 0;
    TextView phoneticText;
    /**
     * Holds the clip being played; each playback after the first releases the previous instance
     * before creating a new one.
     */
    MediaPlayer player = null;

    /**
     * Builds the whole screen for the word at position, then wires every button. The display,
     * marking, audio and counter steps below are written out again in each mode branch of the next
     * button listener, so a change here must be matched in both copies there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {//4.4及以上使用半透明状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dc);

        //拾取intent里的意图值,w代表该点击单词的实际位置，zc代表点击模式，h代表词汇列表起始位置
        Intent intent=getIntent();
        startIndex=intent.getIntExtra("h",0);
        position=intent.getIntExtra("w",0);
        mode=intent.getIntExtra("zc",0);

        wordText=(TextView)findViewById(R.id.word);
        meaningText=(TextView)findViewById(R.id.mean);
        rootText=(TextView) findViewById(R.id.root);
        sentenceText=(TextView) findViewById(R.id.sen);
        reviewHint=(TextView)findViewById(R.id.yd);
        phoneticText=(TextView)findViewById(R.id.yb);
        nextButton =(Button)findViewById(R.id.bt);
        spellingLayout=(LinearLayout)findViewById(R.id.dcll);
        modeButton=(Button)findViewById(R.id.llbt);
        showMeaningButton =(Button)findViewById(R.id.zd);
        showAllButton=(Button)findViewById(R.id.bzd);
        audioButton=(Button)findViewById(R.id.au);
        favoriteButton=(Button)findViewById(R.id.scb);
        rootButton=(Button)findViewById(R.id.cggd);
        sentenceButton=(Button)findViewById(R.id.sengd);
        spellingResult=(TextView)findViewById(R.id.jctv);
        spellingInput=(EditText)findViewById(R.id.jcet);
        spellingCheckButton=(Button)findViewById(R.id.jcqr);
        spellingAudioButton =(Button)findViewById(R.id.jcau);
        toggleSpellingButton=(Button)findViewById(R.id.lbt);

        // In the code shown, the "rs" preferences hold only the int under "dc", which is read for
        // the progress label and incremented once per word displayed.
        prefs =getSharedPreferences("rs",MODE_PRIVATE);
        prefsEditor=prefs.edit();
        frameLayout=(FrameLayout)findViewById(R.id.fll);
        assetManager=getAssets();

        pronunciationFont =Typeface.createFromAsset(assetManager,"phonetic.ttf");//定义音标字体

        wordInput=(EditText)findViewById(R.id.txw);
        meaningInput=(EditText)findViewById(R.id.txm);
        check=(Button)findViewById(R.id.check);

        meaningInput.setVisibility(View.GONE);
        wordInput.setVisibility(View.GONE);
        check.setVisibility(View.GONE);

        reviewHint.setVisibility(View.INVISIBLE);
        progressText=(TextView)findViewById(R.id.yds);

        prefsEditor=prefs.edit();
        // The label shows the counter before this word's own increment further down. With a stored
        // 10 it reads 10/3385, and the stored value then becomes 11.
        progressText.setText(prefs.getInt("dc",0)+"/3385");

        // Opens the database file at a fixed folder on external storage, creating an empty one if
        // it is absent. The queries below need a table named word with the listed columns.
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath()+"/高中英语单词/dic3500.db", null);
        // The projection order fixes the indices used throughout: 1 dc, 2 yb, 3 ys, 4 cg, 5 jj, 6
        // yd, 8 tip, 9 osen. Index 0 and index 7 are never read by index here. Only rows whose
        // type is "gk" are included.
        cursor=database.query("word",
                new String[]{"_id","dc","yb","ys","cg","jj","yd","pic","tip","osen"},
                "type=?",new String[]{"gk"},null,null,null);
                // position must be a valid row index in this filtered result. If it is not,
                // moveToPosition returns false and the getString calls that follow throw.
                cursor.moveToPosition(position);
                currentWord=cursor.getString(1);
        // Looks the current word up again on each press, so it acts on whichever word is on screen
        // at that moment, even after next has moved on.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches by the word text rather than by _id, so the update below sets "sc" on
                // every row that has the same text.
                Cursor c=database.rawQuery("SELECT * FROM word WHERE dc = ? ",new String[]{currentWord});
                c.moveToFirst();
                // A non-null "sc" means the word was already added, so only a toast is shown.
                // Otherwise the column is set and the hint text is cleared.
                if(c.getString(c.getColumnIndex("sc"))!=null){
                    Toast.makeText(shows.this,"早已加入过，忘了？",500).show();
                }else {
                    reviewHint.setText("");
                    ContentValues cv=new ContentValues();
                    cv.put("sc","是");
                    database.update("word",cv,"dc=?",new String[]{currentWord});
                    Toast.makeText(shows.this,"已加入顽固词汇列表，请到更多——顽固词汇复习！",1000).show();

                }
            }
        });
        // A null phonetic value leaves the label empty; the phonetic font is applied only when
        // there is text to show.
        if(cursor.getString(2)!=null){
            phoneticText.setTypeface(pronunciationFont);
            phoneticText.setText(cursor.getString(2));
        }else {
            phoneticText.setText("");
        }
        wordText.setText(cursor.getString(1));

        meaningText.setText(cursor.getString(3));

        // The tip at index 8 is shown straight away when present. rootHtml puts index 4 beneath
        // the tip, or is index 4 alone when the tip is null, and appears only through rootButton.
        if(cursor.getString(8)!=null){
            rootText.setText(Html.fromHtml(cursor.getString(8)));
            rootHtml=cursor.getString(8)+"<br/>"+cursor.getString(4);
        }else if(cursor.getString(8)==null){
            rootText.setText("");
            rootHtml=cursor.getString(4);
        }
        if(cursor.getString(9)!=null){
            sentenceText.setText(Html.fromHtml("例句:<br/>"+cursor.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")));
            sentenceHtml=(cursor.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")+"<br/>"+cursor.getString(5));
        }else if(cursor.getString(9)==null){
            sentenceText.setText("");
            sentenceHtml=cursor.getString(5);
        }
        // A non-null "yd" means the row has been shown before, so only the hint is set. Otherwise
        // the row is marked in the database, matched by its word text.
        if(cursor.getString(6)!=null){
            reviewHint.setText("这个单词你已经见过了！记住了吗？换一组？");
        }else {
            reviewHint.setText("");
            ContentValues cv=new ContentValues();
            cv.put("yd","已读");
            database.update("word",cv,"dc=?",new String[]{cursor.getString(1)});
        }

        // Loads the row's "au" blob and writes it to <word>.mp3 before playing, but only if that
        // file is not yet in the files directory. When the file already exists, the blob is still
        // read but not used. Any exception, such as a null blob making bh.length throw or a file
        // MediaPlayer cannot prepare, ends in the no-audio toast.
        try {
            String sg="SELECT * FROM word WHERE dc= ?";
            Cursor c=database.rawQuery(sg,new String[]{currentWord});
            c.moveToFirst();
            byte[] bh=c.getBlob(c.getColumnIndex("au"));
            c.close();
             // The file name is the word itself, so all rows with the same text share one cached
             // clip.
             File file = new File(getFilesDir() + "/" + currentWord + ".mp3");
            if (!file.exists()) {
                 FileOutputStream fout = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                fout.write(bh, 0, bh.length);
                fout.close();
                player=new MediaPlayer();
                player.reset();
                player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                // prepare() is synchronous, so start() runs only once the whole file is ready.
                player.prepare();
                player.start();
            }else {//            该文件存在，则直接播放
                player=new MediaPlayer();
                player.reset();
                player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                player.prepare();
                player.start();
            }
        }catch (Exception e){
            Toast.makeText(shows.this,"对不起，本单词没有读音",Toast.LENGTH_SHORT).show();
        }

        // Meaning, root and sentence start hidden for every word. showMeaningButton reveals only
        // the meaning, and showAllButton reveals all three.
        meaningText.setVisibility(View.INVISIBLE);
        rootText.setVisibility(View.INVISIBLE);
        sentenceText.setVisibility(View.INVISIBLE);//隐藏，挑战自我

        // commit() writes synchronously before returning, so the next label update sees the new
        // value.
        int hc=prefs.getInt("dc",0);
        prefsEditor.putInt("dc",hc+1);
        prefsEditor.commit();

        // Replays the clip for whatever word is current, releasing the previous player first so
        // only one instance is held.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String sg="SELECT * FROM word WHERE dc= ?";
                    Cursor c=database.rawQuery(sg,new String[]{currentWord});
                    c.moveToFirst();
                    byte[] bh=c.getBlob(c.getColumnIndex("au"));
                    c.close();
                    File file = new File(getFilesDir() + "/" + currentWord + ".mp3");
                    if (player != null) player.release();
                    if (!file.exists()) {
                        FileOutputStream fout = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                        fout.write(bh, 0, bh.length);
                        fout.close();
                        player=new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                        player.prepare();
                        player.start();
                    }else {//            该文件存在，则直接播放
                        player=new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                        player.prepare();
                        player.start();
                    }
                }catch (Exception e){
                    Toast.makeText(shows.this,"对不起，本单词没有读音",Toast.LENGTH_SHORT).show();
                }
            }
        });

        showMeaningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meaningText.setVisibility(View.VISIBLE);
            }
        });
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meaningText.setVisibility(View.VISIBLE);
                rootText.setVisibility(View.VISIBLE);
                sentenceText.setVisibility(View.VISIBLE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the spelling panel's input and result before moving, so a check result
                // never carries over to the next word.
                spellingResult.setText("");
                spellingInput.setText("");
                // Any mode other than 0 or 1 makes the button do nothing.
                switch (mode){
                    case 0://模式0：从起始位置起最多100个单词
                        // With startIndex 200, position may advance only while it is below 299.
                        // The last row reachable is therefore 299, the window spans rows 200 to
                        // 299, and pressing again there does nothing. The window is counted from
                        // startIndex, not from the position the screen opened at.
                        if(position<startIndex+100-1){
                            position++;
                            // position and the cursor are advanced together, so position stays the
                            // cursor's row index.
                            cursor.moveToNext();
                            currentWord=cursor.getString(1);
                            progressText.setText(prefs.getInt("dc",0)+"/3385");
                            // Reads the word by column name here, which resolves to the same index
                            // 1 that currentWord was taken from.
                            wordText.setText(cursor.getString(cursor.getColumnIndex("dc")));
                            // From here on, the steps match those in onCreate for the first word.
                            if(cursor.getString(2)!=null){
                                phoneticText.setTypeface(pronunciationFont);
                                phoneticText.setText(cursor.getString(2));
                            }else {
                                phoneticText.setText("");
                            }
                            meaningText.setText(cursor.getString(3));
                            if(cursor.getString(8)!=null){
                                rootText.setText(Html.fromHtml(cursor.getString(8)));
                                rootHtml=cursor.getString(8)+"<br/>"+cursor.getString(4);
                            }else if(cursor.getString(8)==null){
                                rootText.setText("");
                                rootHtml=cursor.getString(4);
                            }
                            if(cursor.getString(9)!=null){
                                sentenceText.setText(Html.fromHtml("例句:<br/>"+cursor.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")));
                                sentenceHtml=(cursor.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")+"<br/>"+cursor.getString(5));
                            }else if(cursor.getString(9)==null){
                                sentenceText.setText("");
                                sentenceHtml=cursor.getString(5);
                            }
                            if(cursor.getString(6)!=null){
                                reviewHint.setText("这个单词你已经见过了！记住了吗？换一组？");
                            }else {
                                reviewHint.setText("");
                                ContentValues cv=new ContentValues();
                                cv.put("yd","已读");
                                database.update("word",cv,"dc=?",new String[]{cursor.getString(1)});
                            }

                            try {
                                String sg="SELECT * FROM word WHERE dc= ?";
                                Cursor c=database.rawQuery(sg,new String[]{currentWord});
                                c.moveToFirst();
                                byte[] bh=c.getBlob(c.getColumnIndex("au"));
                                c.close();
                                File file = new File(getFilesDir() + "/" + currentWord + ".mp3");
                                // Unlike the first playback in onCreate, a previous player can
                                // exist here and is released before the new one is built.
                                if (player != null) player.release();
                                if (!file.exists()) {
                                    FileOutputStream fout = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                                    fout.write(bh, 0, bh.length);
                                    fout.close();
                                    player=new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    player.prepare();
                                    player.start();
                                }else {//            该文件存在，则直接播放
                                    player=new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    player.prepare();
                                    player.start();
                                }
                            }catch (Exception e){
                                Toast.makeText(shows.this,"对不起，本单词没有读音",Toast.LENGTH_SHORT).show();
                            }
                            meaningText.setVisibility(View.INVISIBLE);
                            rootText.setVisibility(View.INVISIBLE);
                            sentenceText.setVisibility(View.INVISIBLE);//隐藏，挑战自我

                            int hc=prefs.getInt("dc",0);
                            prefsEditor.putInt("dc",hc+1);
                            prefsEditor.commit();
                        }
                        break;
                    case 1://模式1：从起始位置起最多94个单词
                        // With startIndex 200, the last reachable row is 293, which gives the 94
                        // rows from 200 to 293. The rest of this branch is identical to mode 0.
                        if(position<startIndex+94-1){
                            position++;
                            cursor.moveToNext();
                            currentWord=cursor.getString(1);
                            progressText.setText(prefs.getInt("dc",0)+"/3385");
                            wordText.setText(cursor.getString(cursor.getColumnIndex("dc")));
                            if(cursor.getString(2)!=null){
                                phoneticText.setTypeface(pronunciationFont);
                                phoneticText.setText(cursor.getString(2));
                            }else {
                                phoneticText.setText("");
                            }
                            meaningText.setText(cursor.getString(3));
                            if(cursor.getString(8)!=null){
                                rootText.setText(Html.fromHtml(cursor.getString(8)));
                                rootHtml=cursor.getString(8)+"<br/>"+cursor.getString(4);
                            }else if(cursor.getString(8)==null){
                                rootText.setText("");
                                rootHtml=cursor.getString(4);
                            }
                            if(cursor.getString(9)!=null){
                                sentenceText.setText(Html.fromHtml("例句:<br/>"+cursor.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")));
                                sentenceHtml=(cursor.getString(9).replaceAll(currentWord,"<FONT color=red>"+currentWord+"</FONT>")+"<br/>"+cursor.getString(5));
                            }else if(cursor.getString(9)==null){
                                sentenceText.setText("");
                                sentenceHtml=cursor.getString(5);
                            }
                            if(cursor.getString(6)!=null){
                                reviewHint.setText("这个单词你已经见过了！记住了吗？换一组？");
                            }else {
                                reviewHint.setText("");
                                ContentValues cv=new ContentValues();
                                cv.put("yd","已读");
                                database.update("word",cv,"dc=?",new String[]{cursor.getString(1)});
                            }

                            try {
                                String sg="SELECT * FROM word WHERE dc= ?";
                                Cursor c=database.rawQuery(sg,new String[]{currentWord});
                                c.moveToFirst();
                                byte[] bh=c.getBlob(c.getColumnIndex("au"));
                                c.close();
                                File file = new File(getFilesDir() + "/" + currentWord + ".mp3");
                                if (player != null) player.release();
                                if (!file.exists()) {
                                    FileOutputStream fout = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                                    fout.write(bh, 0, bh.length);
                                    fout.close();
                                    player=new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    player.prepare();
                                    player.start();
                                }else {//            该文件存在，则直接播放
                                    player=new MediaPlayer();
                                    player.reset();
                                    player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                                    player.prepare();
                                    player.start();
                                }
                            }catch (Exception e){
                                Toast.makeText(shows.this,"对不起，本单词没有读音",Toast.LENGTH_SHORT).show();
                            }
                            meaningText.setVisibility(View.INVISIBLE);
                            rootText.setVisibility(View.INVISIBLE);
                            sentenceText.setVisibility(View.INVISIBLE);//隐藏，挑战自我

                            int hc=prefs.getInt("dc",0);
                            prefsEditor.putInt("dc",hc+1);
                            prefsEditor.commit();
                        }
                        break;
                    default:
                            break;
                }
            }
        });
        // Replaces the short tip with rootHtml but leaves visibility unchanged, so the text
        // appears only once showAllButton has been pressed. Moving to the next word restores the
        // short form.
        rootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootText.setText(Html.fromHtml(rootHtml));
            }
        });
        // Swaps in the marked sentence plus index 5. Like rootButton, it does not change
        // visibility, and next resets the short form.
        sentenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sentenceText.setText(Html.fromHtml(sentenceHtml));
            }
        });

        // Same playback as audioButton, offered inside the spelling panel so the word can be heard
        // while the panel is open.
        spellingAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String sg="SELECT * FROM word WHERE dc= ?";
                    Cursor c=database.rawQuery(sg,new String[]{currentWord});
                    c.moveToFirst();
                    byte[] bh=c.getBlob(c.getColumnIndex("au"));
                    c.close();
                    File file = new File(getFilesDir() + "/" + currentWord + ".mp3");
                    if (player != null) player.release();
                    if (!file.exists()) {
                        FileOutputStream fout = new FileOutputStream(getFilesDir() + "/" + currentWord + ".mp3");
                        fout.write(bh, 0, bh.length);
                        fout.close();
                        player=new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                        player.prepare();
                        player.start();
                    }else {//            该文件存在，则直接播放
                        player=new MediaPlayer();
                        player.reset();
                        player.setDataSource(getFilesDir()+"/"+currentWord+".mp3");
                        player.prepare();
                        player.start();
                    }
                }catch (Exception e){
                    Toast.makeText(shows.this,"对不起，本单词没有读音",Toast.LENGTH_SHORT).show();
                }
            }
        });
        spellingCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is exact and case-sensitive with no trimming, so "Apple" or
                // "apple " checked against "apple" counts as wrong. Either way the correct word is
                // shown, green on a match and red otherwise.
                String spellingText=spellingInput.getText().toString();
                if (spellingText.equals(currentWord)){
                    spellingResult.setTextColor(Color.GREEN);
                    spellingResult.setText(currentWord);
                }else {
                    spellingResult.setTextColor(Color.RED);
                    spellingResult.setText(currentWord);
                }
            }
        });

        toggleSpellingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Case 0 opens the panel and hides modeButton. Case 1 reverses that and leaves
                // spellingMode at 0, so the next press opens the panel again.
                switch (spellingMode){
                    case 0:
                        spellingLayout.setVisibility(View.VISIBLE);
                        spellingMode=1;
                        modeButton.setVisibility(View.GONE);
                        toggleSpellingButton.setText("返回");
                        break;
                    case 1:
                        spellingLayout.setVisibility(View.GONE);
                        spellingMode=1;
                        modeButton.setVisibility(View.VISIBLE);
                        toggleSpellingButton.setText("拼写\n检查");
                        spellingMode=0;
                        break;
                }
            }
        });

        spellingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //空实现,作用时只要触摸之就不会发生穿透，消耗掉点击透过的问题
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last player when the screen closes; player may still be null if no clip was
        // ever played.
        if (player != null) player.release();
    }
    //按下返回键，先关闭拼写面板，否则结束页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back with the panel visible only hides the panel and shows toggleSpellingButton. Back
        // with the panel gone finishes the activity. Any other key goes to the default handling.
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.spellingLayout.getVisibility() == View.VISIBLE) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            this.spellingLayout.setVisibility(View.GONE);
            this.toggleSpellingButton.setVisibility(View.VISIBLE);

        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.spellingLayout.getVisibility() == View.GONE) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            finish();
            handled = true;
        }else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
