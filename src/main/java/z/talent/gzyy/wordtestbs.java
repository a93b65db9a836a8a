/*
 * An activity that runs a listening dictation over the words of one unit, taken from a word-book
 * database. It picks a random word, plays its bundled audio and hides the word, phonetic and
 * meaning while the learner types a spelling and a meaning. The check, reveal and next buttons
 * then show the answer, looking up an example sentence and root in a second dictionary database. A
 * pop-up panel offers a typed spelling check and a voice pronunciation check. Every listener reads
 * the shared currentWord and mediaPlayer fields, so each acts on whichever word was loaded last.
 */
package z.talent.gzyy;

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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each piece of state lives in fields and anonymous listeners set up in onCreate; the only other
 * override handles the back key for the pop-up panel.
 */
public class wordtestbs extends AppCompatActivity {
    /**
     * Dictionary database, looked up by spelling in column dc; its jj and cg columns fill
     * sentenceView and rootView after an answer is checked or revealed.
     */
    SQLiteDatabase database;
    /**
     * Word-book database whose table word holds ys (meaning), yb (phonetic) and dc (spelling) per
     * unit in column dy; every new word comes from here.
     */
    SQLiteDatabase bookDatabase;
    int uiCounter=0;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Spelling with every "△" removed, while wordView keeps the raw text. For example, a stored
     * "△abc" shows as "△abc" but is compared as "abc" and played from "audio/abc.mp3". It is the
     * key for the audio file, the dictionary lookup and all three answer checks.
     */
    String currentWord;
    Cursor cursor;
    Typeface typeface;
    String dictKey;
    Button audioButton,nextButton,showAnswerButton,voiceButton;
    TextView wordView,meaningView,phoneticView, rootView,sentenceView,checkResultView,progressView,readHintView;
    Button knowButton,collectButton,checkConfirmButton,checkAudioButton,listenButton;
    EditText checkInput;
    FrameLayout contentFrame;
    LinearLayout dictationLayout;
    AssetManager assets;
    /**
     * One player shared by every audio path; each path releases the old one before creating a new
     * one, so only one clip is held at a time.
     */
    MediaPlayer mediaPlayer=null;
    /**
     * Top candidate from the most recent voice recognition.
     */
    String recognitionResult="";
    //听写功能
    EditText spellingInput,meaningInput;
    /**
     * Grades spellingInput and meaningInput; these three views are shown together while dictation
     * is running and hidden together once the answer is out.
     */
    Button checkButton;
    /**
     * Binds the views, opens both databases, loads a first word from the unit named by the "unit"
     * extra and starts dictation on it before any listener can run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tbdccs);
        setc.setColor(this,getResources().getColor(android.R.color.holo_blue_light));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs=this.getSharedPreferences("rs",MODE_PRIVATE);
        prefsEditor=prefs.edit();
        contentFrame=(FrameLayout)findViewById(R.id.fll);
        spellingInput=(EditText)findViewById(R.id.txw);
        meaningInput=(EditText)findViewById(R.id.txm);
        checkButton=(Button)findViewById(R.id.check);
        wordView = (TextView) findViewById(R.id.word);
        meaningView = (TextView) findViewById(R.id.mean);
        phoneticView = (TextView) findViewById(R.id.yb);
        nextButton= (Button) findViewById(R.id.bt);
        rootView= (TextView) findViewById(R.id.root);
        sentenceView= (TextView) findViewById(R.id.sen);
        knowButton=(Button) findViewById(R.id.zd);
        showAnswerButton=(Button)findViewById(R.id.bzd);
        audioButton=(Button)findViewById(R.id.au);
        checkResultView=(TextView)findViewById(R.id.jctv);
        checkInput=(EditText)findViewById(R.id.jcet);
        checkConfirmButton=(Button)findViewById(R.id.jcqr);
        checkAudioButton=(Button)findViewById(R.id.jcau);
        listenButton=(Button)findViewById(R.id.lbt);
        voiceButton=(Button)findViewById(R.id.llbt);
        dictationLayout=(LinearLayout)findViewById(R.id.dcll);
        assets = getAssets();
        dictKey="dc"+getIntent().getStringExtra("s");

        // Applied to phoneticView each time a non-null phonetic is shown.
        typeface = Typeface.createFromAsset(assets, "segoeui.ttf");
        // Both databases are files in a folder on external storage; openOrCreateDatabase creates a
        // file that is absent instead of failing at this point.
        database = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/dic3500.db", null);
        bookDatabase = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/高中英语单词/bsbook.db",null);
        // ORDER BY RANDOM() shuffles the unit's rows and only the first row is read, so each load
        // is a random pick and the same word can come up twice in a row. Column indexes follow the
        // projection: 0 is ys, 1 is yb, 2 is dc.
        final Cursor cursor=bookDatabase.query("word",new String[]{"ys","yb","dc"},"dy=?",new String[]{getIntent().getStringExtra("unit")},null,null,"RANDOM()");
        cursor.moveToFirst();
        currentWord=cursor.getString(2).replaceAll("△","");

        // yb can be null, which would leave stale text, so it is cleared explicitly; otherwise it
        // is parsed as HTML markup.
        if (cursor.getString(1)!=null){
            phoneticView.setTypeface(typeface);
            phoneticView.setText(Html.fromHtml(cursor.getString(1)));
        }else {
            phoneticView.setText("");
        }
        wordView.setText(cursor.getString(2));
        meaningView.setText(cursor.getString(0));
        cursor.close();

        // The meaning stays hidden until the learner checks or reveals it.
        meaningView.setVisibility(View.INVISIBLE);
        wordView.setVisibility(View.VISIBLE);
        phoneticView.setVisibility(View.VISIBLE);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the typed meaning is searched literally in the stored meaning, so "(" or "*" can't break it
                Pattern pattern=Pattern.compile(Pattern.quote(meaningInput.getText().toString()));
                Matcher matcher= pattern.matcher(meaningView.getText().toString());
                // find() is a substring search, so part of the meaning counts. A stored "n. 书; 本"
                // with "书" typed is correct. An empty input matches at position 0, which is why
                // result2 also tests for an empty string.
                boolean meaningR=matcher.find();
                // Exact, case-sensitive comparison with no trimming: "Abc" or "abc " against "abc"
                // is a spelling error.
                boolean wordR=currentWord.equals(spellingInput.getText().toString());
                String result1,result2;
                result1=wordR?"单词拼写正确":"单词拼写错误";
                result2=(meaningR&!(meaningInput.getText().toString().equals("")))?"意思正确":"意思错误";
                new AlertDialog.Builder(wordtestbs.this).setTitle("听写结果").setMessage(result1+"\n"+result2).show();
                // Cleared first so a failed lookup leaves them blank rather than showing the
                // previous word's sentence and root.
                sentenceView.setText("");
                rootView.setText("");
                String sql = "SELECT * FROM word WHERE dc= ?";
                // try-with-resources closes the cursor. When no row matches, reading from it
                // throws, and the catch shows a toast instead of crashing.
                try (Cursor cursor = database.rawQuery(sql, new String[]{currentWord})) {
                    cursor.moveToFirst();
                    sentenceView.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("jj"))));
                    rootView.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("cg"))));
                    wordView.setVisibility(View.VISIBLE);
                    phoneticView.setVisibility(View.VISIBLE);
                    spellingInput.setVisibility(View.GONE);
                    meaningInput.setVisibility(View.GONE);
                    checkButton.setVisibility(View.GONE);
                    sentenceView.setVisibility(View.VISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Toast.makeText(wordtestbs.this, "没查询到例句和词根", 500).show();
                }

                // Repeated after the try so the answer is shown even when the lookup failed.
                wordView.setVisibility(View.VISIBLE);
                phoneticView.setVisibility(View.VISIBLE);
                meaningView.setVisibility(View.VISIBLE);
                spellingInput.setVisibility(View.GONE);
                meaningInput.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
                sentenceView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
            }
        });

        // Starts dictation: the inputs are shown and the answer hidden, then the audio plays. If
        // the asset is missing, openFd throws and the catch falls back to a plain card with word
        // and phonetic visible, inputs hidden and meaning still hidden.
        try{
            spellingInput.setVisibility(View.VISIBLE);
            meaningInput.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
            meaningView.setVisibility(View.INVISIBLE);
            wordView.setVisibility(View.INVISIBLE);
            phoneticView.setVisibility(View.INVISIBLE);
            // Null on the first load; later this frees the clip of the previous word.
            if (mediaPlayer!=null) {mediaPlayer.release();}//停止之前的音频
            AssetFileDescriptor assetFileDescriptor;
            assetFileDescriptor = assets.openFd("audio/" + currentWord + ".mp3");
            mediaPlayer=new MediaPlayer();
            // An asset descriptor can point into the packaged archive, so the start offset and
            // length limit playback to this one entry.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch (Exception ex){
            Toast.makeText(wordtestbs.this,"这单词真没读音,没得听写",500).show();
            spellingInput.setVisibility(View.GONE);
            meaningInput.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            meaningView.setVisibility(View.INVISIBLE);
            wordView.setVisibility(View.VISIBLE);
            phoneticView.setVisibility(View.VISIBLE);
        }


        // Replays the current word's audio without changing what is visible.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mediaPlayer!=null) {mediaPlayer.release();}//停止之前的音频
                    AssetFileDescriptor assetFileDescriptor;
                    assetFileDescriptor = assets.openFd("audio/" + currentWord + ".mp3");
                    mediaPlayer=new MediaPlayer();
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception exception) {
                    Toast.makeText(wordtestbs.this,"这单词真没读音",500).show();
                }
            }
        });

        // Reveals the word and meaning with no grading and no dictionary lookup, so sentence and
        // root keep whatever they last showed.
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordView.setVisibility(View.VISIBLE);
                phoneticView.setVisibility(View.VISIBLE);
                spellingInput.setVisibility(View.GONE);
                meaningInput.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
                meaningView.setVisibility(View.VISIBLE);
            }
        });

        // Same reveal as the check button, including the sentence and root lookup, but with no
        // grading dialog.
        showAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordView.setVisibility(View.VISIBLE);
                phoneticView.setVisibility(View.VISIBLE);
                meaningView.setVisibility(View.VISIBLE);
                spellingInput.setVisibility(View.GONE);
                meaningInput.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
                sentenceView.setText("");
                rootView.setText("");
                String sql = "SELECT * FROM word WHERE dc= ?";
                try (Cursor cursor = database.rawQuery(sql, new String[]{currentWord})) {
                    cursor.moveToFirst();
                    sentenceView.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("jj"))));
                    rootView.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("cg"))));
                    sentenceView.setVisibility(View.VISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    Toast.makeText(wordtestbs.this, "没查询到例句和词根", 500).show();
                }
                sentenceView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                wordView.setVisibility(View.VISIBLE);
                phoneticView.setVisibility(View.VISIBLE);
                meaningView.setVisibility(View.VISIBLE);
                spellingInput.setVisibility(View.GONE);
                meaningInput.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the spelling-check panel so its result does not carry over to the new
                // word.
                checkResultView.setText("");
                checkInput.setText("");

                // Hides the previous word's sentence and root; a later check or reveal refills
                // them.
                sentenceView.setVisibility(View.INVISIBLE);
                rootView.setVisibility(View.INVISIBLE);
                // Same random pick as in onCreate, run again for the unit extra on each press.
                final Cursor cursor=bookDatabase.query("word",new String[]{"ys","yb","dc"},"dy=?",new String[]{getIntent().getStringExtra("unit")},null,null,"RANDOM()");
                cursor.moveToFirst();
                currentWord=cursor.getString(2).replaceAll("△","");
                if (cursor.getString(1)!=null){
                    phoneticView.setTypeface(typeface);
                    phoneticView.setText(Html.fromHtml(cursor.getString(1)));
                }else {
                    phoneticView.setText("");
                }
                wordView.setText(cursor.getString(2));
                meaningView.setText(cursor.getString(0));
                cursor.close();
                meaningView.setVisibility(View.INVISIBLE);
                wordView.setVisibility(View.VISIBLE);
                phoneticView.setVisibility(View.VISIBLE);
                // Clears the typed answers so the next check grades only new input.
                spellingInput.setText("");
                meaningInput.setText("");

                    // Same dictation start as in onCreate; on a missing clip the catch also hides
                    // the inputs and shows the word, since nothing can be heard.
                    try{
                        spellingInput.setVisibility(View.VISIBLE);
                        meaningInput.setVisibility(View.VISIBLE);
                        checkButton.setVisibility(View.VISIBLE);
                        meaningView.setVisibility(View.INVISIBLE);
                        wordView.setVisibility(View.INVISIBLE);
                        phoneticView.setVisibility(View.INVISIBLE);
                        if (mediaPlayer!=null) {mediaPlayer.release();}//停止之前的音频
                        AssetFileDescriptor assetFileDescriptor;
                        assetFileDescriptor = assets.openFd("audio/" + currentWord + ".mp3");
                        mediaPlayer=new MediaPlayer();
                        mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }catch (Exception ex){
                        Toast.makeText(wordtestbs.this,"这单词真没读音",500).show();
                        meaningView.setVisibility(View.INVISIBLE);
                        wordView.setVisibility(View.VISIBLE);
                        phoneticView.setVisibility(View.VISIBLE);
                        spellingInput.setVisibility(View.GONE);
                        meaningInput.setVisibility(View.GONE);
                        checkButton.setVisibility(View.GONE);
                    }

            }
        });

        // Replay button inside the spelling-check panel; it shares mediaPlayer with the main audio
        // button.
        checkAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mediaPlayer!=null) {mediaPlayer.release();}//停止之前的音频
                    AssetFileDescriptor assetFileDescriptor;
                    assetFileDescriptor = assets.openFd("audio/" + currentWord + ".mp3");
                    mediaPlayer=new MediaPlayer();
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception exception) {
                    Toast.makeText(wordtestbs.this,"这单词真没读音",500).show();
                }
            }
        });

        // The correct word is shown either way; only the colour tells the result, opaque green for
        // an exact match and opaque red otherwise.
        checkConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result=checkInput.getText().toString();
                if(result.equals(currentWord)){
                    checkResultView.setTextColor(0xFF00FF00);
                    checkResultView.setText(currentWord);
                }else {
                    checkResultView.setTextColor(0xFFFF0000);
                    checkResultView.setText(currentWord);

                }
            }
        });

        // Opens the check panel in place of the button that opened it; the back key reverses this.
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenButton.setVisibility(View.GONE);
                dictationLayout.setVisibility(View.VISIBLE);
            }
        });

        // consume touches so they don't reach the views underneath
        dictationLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Builds the options for the speech-recognition dialog, with British English as the
        // recognition language.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params=new Bundle();
                params.putString("open_api_key","YOUR_API_KEY");
                params.putString("open_secret_key","YOUR_SECRET_KEY");
                params.putString("BaiduASRDigitalDialog_tips","BaiduASRDigitalDialog_showHelp");
                params.putString("language","en-GB");
                params.putInt("BaiduASRDigitalDialog_theme",16777219);
                BaiduASRDigitalDialog dialog=new BaiduASRDigitalDialog(wordtestbs.this,params);
                dialog.setDialogRecognitionListener(new DialogRecognitionListener() {
                    @Override
                    public void onResults(Bundle mResults) {
                        // The result bundle or its list can be absent; in that case no dialog is
                        // shown.
                        ArrayList<String> resultArray=null;
                        if (mResults !=null){
                            resultArray=mResults.getStringArrayList("results_recognition");
                        }
                        // Only the first candidate is compared, exactly and case-sensitively, with
                        // currentWord; an empty list leaves the screen unchanged.
                        if (resultArray !=null&&resultArray.size()>0){
                            recognitionResult=resultArray.get(0);
                            if (recognitionResult.equals(currentWord)){
                                new AlertDialog.Builder(wordtestbs.this)
                                        .setTitle("读音结果")
                                        .setMessage("读音很棒哦")
                                        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }else {
                                new AlertDialog.Builder(wordtestbs.this)
                                        .setTitle("读音结果")
                                        .setMessage("读音还不行哦，得多练")
                                        .setPositiveButton("恩恩", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Back with the panel visible closes it and brings the listen button back instead of leaving.
     * Back with the panel gone ends the activity. Other keys, and the panel left INVISIBLE, go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK&&dictationLayout.getVisibility()==View.VISIBLE&&event.getAction()==KeyEvent.ACTION_DOWN){
            dictationLayout.setVisibility(View.GONE);
            listenButton.setVisibility(View.VISIBLE);
            return false;
        }else if (keyCode==KeyEvent.KEYCODE_BACK&&dictationLayout.getVisibility()==View.GONE&&event.getAction()==KeyEvent.ACTION_DOWN){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
